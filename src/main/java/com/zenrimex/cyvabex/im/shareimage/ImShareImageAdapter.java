/*
 * Grid adapter for the share-image media picker, kept in step with the ImageSelection singleton.
 * Adapter positions are shifted by one because a leading item sits at position 0 ahead of mData.
 * For that reason every notifyItemChanged uses index + 1, and the diff callback counts the extra
 * item. setNewData first renumbers the selected items and re-applies stored thumbnail edits onto
 * the incoming list, then diffs it against the old data. toggleSelect adds or removes one item,
 * shifting the numbers of later items so they stay consecutive, and reports each change through
 * ImageSelection.notifyImageChanged.
 */
package com.zenrimex.cyvabex.im.shareimage;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

public class ImShareImageAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

    public ImShareImageAdapter(List<MediaBean> data) {
        super(R.layout.item_share_image, data);
    }

    @Override
    public void setNewData(List<MediaBean> data) {
        // Update ImageSelection before setting data to adapter
        ImageSelection imageSelection = ImageSelection.getInstance();
        // For a non-empty list, items that are still selected get indexes 1..n in selection order
        // and any stored thumbnail overrides copied onto them. A null or empty list clears the
        // whole selection instead, which fires onSelectionCleared if anything had been selected.
        if (data != null && !data.isEmpty()) {
            imageSelection.renumberSelected(data);
            imageSelection.applyUpdates(data);
        } else {
            imageSelection.clear();
        }
        // The diff must run before mData is replaced so the callback can read the old list.
        // Detecting moves is turned on.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MediaDiffCallback(mData, data), true);
        diffResult.dispatchUpdatesTo(this);
        // A null list becomes an empty ArrayList so that the later size() and indexOf() calls on
        // mData stay valid.
        mData = data == null ? new ArrayList<MediaBean>() : data;
    }

    /**
     * Compares lists whose positions are shifted by one for the leading item. A list position p
     * maps to list.get(p - 1).
     */
    private class MediaDiffCallback extends DiffUtil.Callback {
        
        private List<MediaBean> oldList;
        private List<MediaBean> newList;

        MediaDiffCallback(List<MediaBean> oldList, List<MediaBean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return (oldList == null ? 0 : oldList.size()) + 1; // Plus the leading item at position 0
        }

        @Override
        public int getNewListSize() {
            return (newList == null ? 0 : newList.size()) + 1;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The leading item only ever matches the other leading item.
            if (oldItemPosition == 0 && newItemPosition == 0) {
                return true;
            }
            if (oldItemPosition == 0 || newItemPosition == 0) {
                return false;
            }
            MediaBean oldImage = oldList.get(oldItemPosition - 1);
            MediaBean newImage = newList.get(newItemPosition - 1);
            // Two items are the same when both mime type and URI match. getUri() is called on the
            // old item, so it must not be null.
            return TextUtils.equals(oldImage.getMimeType(), newImage.getMimeType()) &&
                    oldImage.getUri().equals(newImage.getUri());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Any field shown in the cell counts as content here: the selection number, the
            // thumbnail override (where both null is equal), the date added and the size.
            if (oldItemPosition == 0 || newItemPosition == 0) {
                return true;
            }
            MediaBean oldImage = oldList.get(oldItemPosition - 1);
            MediaBean newImage = newList.get(newItemPosition - 1);
            return oldImage.getSelectionIndex() == newImage.getSelectionIndex() &&
                    (oldImage.getThumbUri() == null && newImage.getThumbUri() == null || 
                     (oldImage.getThumbUri() != null && oldImage.getThumbUri().equals(newImage.getThumbUri()))) &&
                    oldImage.getDateAdded() == newImage.getDateAdded() &&
                    oldImage.getSize() == newImage.getSize();
        }
    }

    /**
     * Returns false only when an unselected item cannot be added because the selection is full.
     * Otherwise there are three cases. An unselected item is appended with index count + 1. A
     * selected item whose index lies within the selection is removed at index - 1 after the items
     * behind it move down one. An item whose index is past the end is removed by equality.
     */
    public boolean toggleSelect(int position) {
        ImageSelection imageSelection = ImageSelection.getInstance();
        MediaBean mediaBean = mData.get(position);
        if (mediaBean.getSelectionIndex() == 0) {
            if (!imageSelection.addImage(mediaBean)) {
                return false;
            }
            notifyItemChanged(position + 1);
            imageSelection.notifyImageChanged(mediaBean);
        } else if (mediaBean.getSelectionIndex() - 1 < imageSelection.getSelectedCount()) {
            if (mediaBean.getSelectionIndex() < imageSelection.getSelectedCount()) {
                // Takes every selected item after this one down by one number. Item i of the list
                // held number i + 1 and now gets i. For example, with A=1, B=2 and C=3,
                // deselecting A makes B 1 and C 2.
                for (int i = mediaBean.getSelectionIndex(); i < imageSelection.getSelectedCount(); i++) {
                    MediaBean nextImage = imageSelection.getImage(i);
                    int nextImageIndex = mData.indexOf(nextImage);
                    // An item is found in the list only when it is currently loaded in mData; the
                    // others are skipped.
                    if (nextImageIndex != -1) {
                        MediaBean nextImageInList = mData.get(nextImageIndex);
                        nextImageInList.setSelectionIndex(i);
                        notifyItemChanged(nextImageIndex + 1);
                        // The selection holds copies, so the new number is written back onto the
                        // stored copy as well.
                        imageSelection.syncImage(nextImageInList);
                        imageSelection.notifyImageChanged(nextImageInList);
                    }
                }
            }
            imageSelection.removeImageAt(mediaBean.getSelectionIndex() - 1);
            mediaBean.setSelectionIndex(0);
            notifyItemChanged(position + 1);
            imageSelection.notifyImageChanged(mediaBean);
        } else {
            imageSelection.removeImage(mediaBean);
            mediaBean.setSelectionIndex(0);
            notifyItemChanged(position + 1);
            imageSelection.notifyImageChanged(mediaBean);
        }
        return true;
    }

    /**
     * Resets the selection number and thumbnail override on every loaded item, redrawing only the
     * rows that changed. ImageSelection itself is not changed.
     */
    public void clearIndexes() {
        for (int i = 0; i < mData.size(); i++) {
            MediaBean mediaBean = mData.get(i);
            boolean changed = false;
            if (mediaBean.getSelectionIndex() > 0) {
                mediaBean.setSelectionIndex(0);
                changed = true;
            }
            if (mediaBean.getThumbUri() != null) {
                mediaBean.setThumbUri(null);
                changed = true;
            }
            if (changed) {
                notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Stores the new thumbnail in the selection, which has no effect unless the item is selected,
     * then copies it onto the matching list item and redraws that row. Listeners are notified only
     * when the item is in the list.
     */
    public void refreshImage(MediaBean mediaBean) {
        ImageSelection.getInstance().updateImageSelection(mediaBean);
        int pos = mData.indexOf(mediaBean);
        if (pos != -1) {
            mData.get(pos).setThumbUri(mediaBean.getThumbUri());
            notifyItemChanged(pos + 1);
            ImageSelection.getInstance().notifyImageChanged(mediaBean);
        }
    }

    public void refreshIfNotEmpty() {
        if (!mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaBean item) {
        ImageView imageView = helper.getView(R.id.iv_image);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Both the view's layout size and Glide's override size come from getPosition() and
        // getSequence(), so these must hold pixel dimensions.
        lp.width = item.getPosition();
        lp.height = item.getSequence();
        imageView.setLayoutParams(lp);

        ImageLoader.with(mContext).asBitmap().load(item.getDisplayUri()).placeholder(R.drawable.ic_place_holder)
                .override(item.getPosition(), item.getSequence()).into(imageView);
        TextView tvIndex = helper.getView(R.id.tv_index);
        // Selected items show their number on a theme-coloured badge. Unselected items show an
        // empty badge in the fixed index colour.
        if (item.getSelectionIndex() > 0) {
            ViewTintUtils.applyBackground(tvIndex, ThemeDrawables.getThemeColor(mContext),
                    ThemeDrawables.getOverlayColor(mContext),
                    ContextCompat.getColor(mContext, R.color.white), 1.0F, 12);
            tvIndex.setText(String.valueOf(item.getSelectionIndex()));
        } else {
            ViewTintUtils.applyBackground(tvIndex,
                    ContextCompat.getColor(mContext, R.color.im_image_index_solid_color),
                    ContextCompat.getColor(mContext, R.color.im_image_index_solid_color),
                    ContextCompat.getColor(mContext, R.color.white), 1.0F, 12);
            tvIndex.setText("");
        }
        if (item.isVideo()) {
            helper.setText(R.id.tv_duration, TimeUtils.formatDuration(mContext, item.getDuration())).setVisible(R.id.tv_duration, true);
        } else {
            helper.setVisible(R.id.tv_duration, false);
        }
        // Taps on the image and on the index button reach the adapter's child-click listener,
        // where the caller is expected to call toggleSelect.
        helper.addOnClickListener(R.id.iv_image).addOnClickListener(R.id.rl_index_btn);
    }
}
