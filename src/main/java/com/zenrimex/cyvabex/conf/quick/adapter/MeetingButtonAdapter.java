/*
 * Adapts a list of MeetingButtonItem entries into icon-and-label buttons with four visual
 * variants. All four item types use the layout passed to the constructor, so they differ only in
 * what onCreateViewHolder and bindItem apply to the meeting_button_icon view. Backgrounds are set
 * once per view holder when it is created, while the icon image and label are set on every bind.
 */
package com.zenrimex.cyvabex.conf.quick.adapter;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.quick.model.MeetingButtonItem;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ColorUtils;

import java.util.List;

public class MeetingButtonAdapter extends BaseMultiItemQuickAdapter<MeetingButtonItem, BaseViewHolder> {

    /**
     * View type values; the base adapter takes each row's view type from its item, so an item's
     * type selects which branches below apply.
     */
    final static int TYPE_JOIN = 1;
    final static int TYPE_OFF = 0;
    final static int TYPE_ON = 2;
    final static int TYPE_LEAVE = 3;

    /**
     * Registers the single layout for all four types. They still stay distinct view types, so a
     * holder created with one type's background is only recycled for rows of that type.
     */
    public MeetingButtonAdapter(List<MeetingButtonItem> data, int layoutResId) {
        super(data);
        addItemType(TYPE_OFF, layoutResId);
        addItemType(TYPE_JOIN, layoutResId);
        addItemType(TYPE_ON, layoutResId);
        addItemType(TYPE_LEAVE, layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingButtonItem item) {
        bindItem(helper, item);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // JOIN and ON get a ripple over meeting_button_bg, OFF a ripple over
        // meeting_button_off_bg, each built with 16dp converted to pixels; LEAVE uses a fixed
        // drawable instead.
        switch (viewType) {
            case TYPE_JOIN:
                ViewCompat.setBackground(baseViewHolder.getView(R.id.meeting_button_icon),
                        ColorUtils.createRippleBackground(mContext, DensityUtils.dpToPx(mContext, 16.0F),
                                ContextCompat.getColor(mContext, R.color.meeting_button_bg),
                                ColorUtils.getRippleColor(mContext)));
                break;
            case TYPE_OFF:
                ViewCompat.setBackground(baseViewHolder.getView(R.id.meeting_button_icon),
                        ColorUtils.createRippleBackground(mContext, DensityUtils.dpToPx(mContext, 16.0F),
                                ContextCompat.getColor(mContext, R.color.meeting_button_off_bg),
                                ColorUtils.getRippleColor(mContext)));
                break;
            case TYPE_ON:
                ViewCompat.setBackground(baseViewHolder.getView(R.id.meeting_button_icon),
                        ColorUtils.createRippleBackground(mContext, DensityUtils.dpToPx(mContext, 16.0F),
                                ContextCompat.getColor(mContext, R.color.meeting_button_bg),
                                ColorUtils.getRippleColor(mContext)));
                break;
            case TYPE_LEAVE:
                baseViewHolder.getView(R.id.meeting_button_icon)
                        .setBackgroundResource(R.drawable.meeting_button_leave_bg);
                break;
            default:
                break;
        }
        return baseViewHolder;
    }

    protected void bindItem(BaseViewHolder holder, MeetingButtonItem item) {
        // res stays 0 for any view type not listed below.
        int res = 0;
        switch (holder.getItemViewType()) {
            case TYPE_JOIN:
                res = R.drawable.ic_meeting_join;
                break;
            case TYPE_OFF:
                res = R.drawable.ic_meeting_off;
                break;
            case TYPE_ON:
                res = R.drawable.ic_meeting_on;
                break;
            case TYPE_LEAVE:
                res = R.drawable.ic_meeting_leave;
                break;
        }
        // The label comes from the item, while the icon depends only on the holder's view type.
        holder.setImageResource(R.id.meeting_button_icon, res)
                .setText(R.id.meeting_button_text, item.getName());
    }
}
