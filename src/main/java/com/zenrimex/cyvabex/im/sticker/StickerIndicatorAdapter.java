/*
 * Shows the row of group tabs above the sticker pages, one StickerIndicatorItem per tab, and moves
 * a single selection between them. convert binds each tab's icon, premium badge and selected
 * state. setSelectedPosition scrolls the new tab into view when needed and redraws only the old
 * and new rows.
 */
package com.zenrimex.cyvabex.im.sticker;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.cyvabex.R;

import java.util.List;

public class StickerIndicatorAdapter extends BaseQuickAdapter<StickerIndicatorItem, BaseViewHolder> {

    /**
     * Must match the item created with selected true. buildIndicatorItems marks index 0, so this
     * starts at 0.
     */
    private int selectedPosition = 0;

    public StickerIndicatorAdapter(List<StickerIndicatorItem> data) {
        super(R.layout.item_sticker_indicator, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StickerIndicatorItem item) {
        bindIndicator(helper, item);
    }

    protected void bindIndicator(BaseViewHolder holder, StickerIndicatorItem item) {
        // The badge image is picked by mode: the kids badge when kids mode and the foreground
        // check pass, else the VIP badge in CyvaBex mode, else resource 0. setGone takes a visible
        // flag, so the badge shows only for premium items.
        holder.setImageResource(R.id.iv_stick_indicator, item.getIconRes())
                .setImageResource(R.id.iv_stick_premium, (App.isKidsMode() && App.isForegroundSafe(mContext) ? R.drawable.ic_kids_vip : (App.isCyvaBexMode() ? R.drawable.ic_vip : 0)))
                .setGone(R.id.iv_stick_premium, item.isPremium());
        ((ViewGroup) holder.getView(R.id.iv_stick_layout)).setSelected(item.isSelected());

    }

    public void setSelectedPosition(final int position) {
        RecyclerView mRecyclerView = getRecyclerView();
        // Does nothing when the same tab is chosen again, or before the adapter is attached to a
        // RecyclerView.
        if (position == selectedPosition || mRecyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // scroll only when the new position lies outside the shown range
            if (layoutManager.findFirstVisibleItemPosition() > position || layoutManager.findLastVisibleItemPosition() < position) {
                mRecyclerView.scrollToPosition(position);
            }
        }
        // The new item is flagged before the old one is cleared, and both rows are then redrawn.
        // selectedPosition is updated last because the old index is still needed for the clear and
        // the notify. An index outside mData throws here.
        mData.get(position).setSelected(true);
        mData.get(selectedPosition).setSelected(false);
        notifyItemChanged(position);
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
    }
}
