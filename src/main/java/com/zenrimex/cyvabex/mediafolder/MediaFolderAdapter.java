package com.zenrimex.cyvabex.mediafolder;

import android.widget.ImageView;

import com.bumptech.glide.load.a.j;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.AppRes;

public class MediaFolderAdapter extends BaseQuickAdapter {

    public MediaFolderAdapter() {
        super(AppRes.LayoutIds.itemMediaFolder);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (MediaFolderItem) item);
    }

    /**
     * The same placeholder serves for loading and for failure, so a missing or unreadable cover
     * looks like one still loading.
     */
    protected void bindItem(BaseViewHolder holder, MediaFolderItem item) {
        ImageView ivCover = holder.getView(AppRes.ViewIds.ivFolderCover);
        ImageLoader
                .with(mContext)
                .load(item.getCoverPath())
                .centerCrop()
                .placeholder(AppRes.DrawableIds.mediaFolderPlaceholder)
                .error(AppRes.DrawableIds.mediaFolderPlaceholder)
                .diskCacheStrategy(j.b)
                .into(ivCover);
        // The count is shown as raw digits, with no plural or grouping.
        holder
                .setText(AppRes.ViewIds.tvFolderName, item.getName())
                .setText(AppRes.ViewIds.tvFolderCount, String.valueOf(item.getCount()));
    }
}
