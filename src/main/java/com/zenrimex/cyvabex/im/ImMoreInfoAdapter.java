/*
 * Binds each ImMoreBean in a BaseQuickAdapter list to an icon background color, an icon image and
 * a name, choosing the color and icon from the bean's more type.
 */
package com.zenrimex.cyvabex.im;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.bean.ImMoreBean;
import com.cyvabex.R;

import java.util.List;

public class ImMoreInfoAdapter extends BaseQuickAdapter<ImMoreBean, BaseViewHolder> {


    /**
     * layoutResId must name a layout containing iv_more_icon_bg and tv_more_name, the two views
     * bindMoreItem writes.
     */
    public ImMoreInfoAdapter(List<ImMoreBean> data, int layoutResId) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImMoreBean bean) {
        bindMoreItem(helper, bean);
    }

    /**
     * getMoreType must not return null, since a switch on a null String throws
     * NullPointerException; an unlisted type keeps color 0 and resource id 0.
     */
    protected void bindMoreItem(BaseViewHolder helper, ImMoreBean bean) {
        int backgroundColor = 0x00;
        int resId = 0x00;
        String type = bean.getMoreType();
        switch (type) {
            case "name_card":
                backgroundColor = ContextCompat.getColor(mContext, R.color.bottom_namecard_color);
                resId = R.drawable.ic_im_more_name_card;
                break;
            case "conf_scheduled":
                backgroundColor = ContextCompat.getColor(mContext, R.color.bottom_scheduled_color);
                resId = R.drawable.ic_im_scheduled_meeting;
                break;
            case "location":
                backgroundColor = ContextCompat.getColor(mContext, R.color.bottom_location_color);
                resId = R.drawable.ic_im_more_location;
                break;
            case "game":
                backgroundColor = ContextCompat.getColor(mContext, R.color.bottom_game_color);
                resId = R.drawable.ic_im_more_game;
                break;
            default:
                break;

        }

        // Color and image go on the same view, the color filling the background behind the
        // drawable; color 0 makes that background fully transparent.
        helper.setBackgroundColor(R.id.iv_more_icon_bg, backgroundColor)
                .setImageResource(R.id.iv_more_icon_bg, resId)
                .setText(R.id.tv_more_name, bean.getMoreName());
    }
}
