/*
 * Binds each WallpaperItem into a grid cell. It looks up the drawable by resource name, loads it
 * resized and centre-cropped into the cell's image, and shows the check mark only on the cell at
 * checkedPosition. The activity moves the mark through setCheckedPosition.
 */
package com.zenrimex.cyvabex.ui.wallpaper;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

import java.util.List;

public class ChooseWallpaperAdapter extends BaseQuickAdapter {

    private int checkedPosition;

    ChooseWallpaperAdapter(List<WallpaperItem> data, int checkedPosition) {
        super(R.layout.row_item_choose_wallpaper, data);
        this.checkedPosition = checkedPosition;
    }

    /**
     * Both the old and the new position are refreshed, so the mark leaves one cell and appears on
     * the other. For example, moving from 0 to 3 rebinds cells 0 and 3.
     */
    void setCheckedPosition(int pos) {
        int old = this.checkedPosition;
        this.checkedPosition = pos;
        notifyItemChanged(old);
        notifyItemChanged(pos);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindWallpaper(helper, (WallpaperItem) item);
    }

    protected void bindWallpaper(BaseViewHolder helper, WallpaperItem item) {
        // getIdentifier resolves the name at run time and yields 0 when no drawable of that name
        // exists.
        int resource = mContext.getResources().getIdentifier(item.getResourceName(), "drawable", mContext.getPackageName());

        ImageLoader.with(mContext).load(Integer.valueOf(resource)).override(DensityUtils.dpToPx(mContext, 160), DensityUtils.dpToPx(mContext, 286)).centerCrop().into((ImageView) helper.getView(R.id.iv_wallpaper));
        helper.setVisible(R.id.iv_choice, helper.getAdapterPosition() == checkedPosition);
    }
}
