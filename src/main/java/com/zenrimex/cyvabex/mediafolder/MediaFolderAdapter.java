/*
 * Binds media folder rows: each row shows a cover image loaded from the item's cover path, the
 * folder name, and its item count.
 */
package com.zenrimex.cyvabex.mediafolder;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.R;

public class MediaFolderAdapter extends BaseQuickAdapter {

    public MediaFolderAdapter() {
        super(R.layout.itemMediaFolder);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (MediaFolderItem) item);
    }

    protected void bindItem(BaseViewHolder holder, MediaFolderItem item) {
        ImageView ivCover = holder.getView(R.id.ivFolderCover);
        // Disk caching is turned off, so each bind reads the cover again from its path. The same
        // placeholder is used while loading and on error.
        ImageLoader
                .with(mContext)
                .load(item.getCoverPath())
                .centerCrop()
                .placeholder(R.drawable.mediaFolderPlaceholder)
                .error(R.drawable.mediaFolderPlaceholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivCover);
        // The count is converted to a String because an int passed to setText would be read as a
        // string resource id.
        holder
                .setText(R.id.tvFolderName, item.getName())
                .setText(R.id.tvFolderCount, String.valueOf(item.getCount()));
    }
}
