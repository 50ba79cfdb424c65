/*
 * Backs a grid of media thumbnails with a camera tile, and keeps each row's 1-based selection
 * number in step with the shared ImageSelection singleton. setNewData first reconciles
 * ImageSelection with the incoming list, then diffs old rows against new rows and swaps the list
 * in. toggleSelection adds or removes one item and renumbers the later picks that are on this
 * page. bindMediaItem draws a row from its MediaBean. DiffCallback decides which rows need a
 * rebind, using MediaBean.equals for identity.
 */
package com.zenrimex.cyvabex.avatar;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.im.shareimage.ImageSelection;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

    /**
     * A quarter of the screen width minus 2dp, so four tiles fit per row; for example, a 1080px
     * screen at density 3 gives 270 - 6 = 264px, which is passed to override() for every load.
     */
    public static int thumbnailSize = UiUtils.getScreenWidth(App.getInstance()) / 4 - DensityUtils.dpToPx(App.getInstance(), 2.0F);
    /**
     * Compared against 2 in bindMediaItem; in that mode the selection-number button is hidden.
     */
    private int displayMode;

    MediaAdapter(List<MediaBean> data, int displayMode) {
        super(R.layout.row_item_media, data);
        this.displayMode = displayMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaBean item) {
        bindMediaItem(helper, item);
    }

    @Override
    public void setNewData(List<MediaBean> data) {
        // On empty or null data, all selection state is cleared; otherwise ImageSelection is
        // reconciled against the new list through four calls in a fixed order.
        ImageSelection imageSelection = ImageSelection.getInstance();
        if (data == null || data.isEmpty()) {
            // 没数据的时候 清除缓存
            imageSelection.clear();
        } else {
            imageSelection.renumberSelected(data);
            imageSelection.applyUpdates(data);
            imageSelection.pruneSelected(data);
            imageSelection.pruneUpdates(data);
        }
        // The diff runs against the current mData before it is replaced; detectMoves is true, so
        // reordered items animate as moves rather than as remove-and-insert.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(mData, data), true);
        result.dispatchUpdatesTo(this);
        // A null list becomes an empty one, so later size(), get() and indexOf() calls on mData
        // never meet null.
        mData = data == null ? new ArrayList<MediaBean>() : data;
    }

    /**
     * selectionIndex 0 means unselected; n > 0 means the n-th pick. Returns false only when
     * ImageSelection.addImage refuses the item; every other path changes state and returns true.
     */
    public boolean toggleSelection(int pos) {
        ImageSelection imageSelection = ImageSelection.getInstance();
        MediaBean mediaBean = mData.get(pos);
        // 选中
        if (mediaBean.getSelectionIndex() == 0) {
            if (!imageSelection.addImage(mediaBean)) {
                return false;
            }
            notifyItemChanged(pos);
            imageSelection.notifyImageChanged(mediaBean);

            // 取消，判断是否有后续有选项，有则更新后续选项
        } else if ((mediaBean.getSelectionIndex() - 1) < imageSelection.getSelectedCount()) {
            if (mediaBean.getSelectionIndex() < imageSelection.getSelectedCount()) {
                // getImage(i) is 0-based, so it returns the pick that holds number i+1; it is
                // renumbered to i. For example, with three picks and number 1 removed, the loop
                // runs for i = 1 and 2, and picks 2 and 3 become 1 and 2.
                for (int i = mediaBean.getSelectionIndex(); i < imageSelection.getSelectedCount(); i++) {
                    MediaBean media = imageSelection.getImage(i);
                    // indexOf relies on MediaBean.equals: type, MIME type and origin uri.
                    int selectedPos = mData.indexOf(media);
                    if (selectedPos == -1) {
                        // 删除时不一定当前页面就有这个图片
                        continue;
                    }
                    // This local shadows the field mData; from here to the end of the loop body,
                    // the name refers to the row being renumbered.
                    MediaBean mData = this.mData.get(selectedPos);
                    mData.setSelectionIndex(i);
                    notifyItemChanged(selectedPos);
                    imageSelection.syncImage(mData);
                    imageSelection.notifyImageChanged(mData);
                }
            }
            // Runs after the renumbering loop; the removed item's 0-based slot is its old number
            // minus one.
            imageSelection.removeImageAt(mediaBean.getSelectionIndex() - 1);
            mediaBean.setSelectionIndex(0);
            notifyItemChanged(pos);
            imageSelection.notifyImageChanged(mediaBean);

        } else {
            // The item's number is past the end of the selection, so it is removed by equality
            // instead of by slot.
            imageSelection.removeImage(mediaBean);
            mediaBean.setSelectionIndex(0);
            notifyItemChanged(pos);
            imageSelection.notifyImageChanged(mediaBean);
        }

        return true;
    }

    /**
     * Resets only this adapter's rows: it clears each number and thumbnail override and rebinds
     * just the rows that changed. ImageSelection is not touched.
     */
    public void clearSelections() {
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
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Finds the row by MediaBean.equals, so the passed object may be a different instance; only
     * its thumbUri is copied onto the row. ImageSelection is updated even when no row matches.
     */
    public void updateMediaItem(MediaBean media) {
        ImageSelection.getInstance().updateImageSelection(media);
        int pos = mData.indexOf(media);
        if (pos != -1) {
            MediaBean child = mData.get(pos);
            child.setThumbUri(media.getThumbUri());
            notifyItemChanged(pos);
            ImageSelection.getInstance().notifyImageChanged(media);
        }
    }

    protected void bindMediaItem(BaseViewHolder helper, MediaBean media) {
        ImageView iv = helper.getView(R.id.media);
        // The camera tile loads a bundled drawable. Other rows load getDisplayUri(), so a
        // thumbnail override wins over the origin uri. Disk caching is off in both branches.
        if (media.isCameraItem()) {
            ImageLoader.with(mContext)
                .load(R.drawable.ic_message_camera)
                .override(thumbnailSize)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
        } else {
            ImageLoader.with(mContext)
                .load(media.getDisplayUri())
                .override(thumbnailSize)
                .centerCrop()
                .placeholder(R.drawable.ic_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
        }

        // The duration label's visibility follows isVideo(), and the number button's follows
        // displayMode == 2; the button's clicks go to the adapter's child-click listener.
        helper.setText(R.id.tvDuration, TimeUtils.formatDuration(mContext, media.getDuration()))
            .setGone(R.id.tvDuration, media.isVideo())
            .addOnClickListener(R.id.rl_index_btn)
            .setGone(R.id.rl_index_btn, displayMode == 2);

        TextView tvIndex = helper.getView(R.id.tv_index);
        // The selected state on tv_index drives its styling; the empty text and false state must
        // be set explicitly, because recycled views keep the last values they were given.
        if (media.getSelectionIndex() > 0) {
            tvIndex.setText(String.valueOf(media.getSelectionIndex()));
            tvIndex.setSelected(true);
        } else {
            tvIndex.setText("");
            tvIndex.setSelected(false);
        }

        ViewCompat.setBackground(tvIndex, ThemeDrawables.createElevatedCardBackground(mContext));
    }

    private static class DiffCallback extends DiffUtil.Callback {

        DiffCallback(List<MediaBean> oldList, List<MediaBean> data) {
            this.oldList = oldList;
            this.newList = data;
        }

        private List<MediaBean> oldList;
        private List<MediaBean> newList;

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MediaBean oldBean = oldList.get(oldItemPosition);
            MediaBean newBean = newList.get(newItemPosition);
            // Same rule as MediaBean.equals: type, MIME type and origin uri.
            return oldBean.equals(newBean);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MediaBean oldBean = oldList.get(oldItemPosition);
            MediaBean newBean = newList.get(newItemPosition);
            // The camera tile never rebinds because of a diff.
            if (oldBean.isCameraItem()) {
                return true;
            }
            // Equal when the selection number, date and size match and the thumbUris are both null
            // or equal. For example, null vs X differs, X vs null differs, and X vs X matches.
            return oldBean.getSelectionIndex() == newBean.getSelectionIndex()
                && !((oldBean.getThumbUri() != null || newBean.getThumbUri() != null)
                    && (oldBean.getThumbUri() == null || !oldBean.getThumbUri().equals(newBean.getThumbUri())))
                && oldBean.getDateAdded() == newBean.getDateAdded()
                && oldBean.getSize() == newBean.getSize();
        }
    }

}
