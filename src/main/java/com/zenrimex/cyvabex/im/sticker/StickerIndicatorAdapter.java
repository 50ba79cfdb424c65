package com.zenrimex.cyvabex.im.sticker;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.cyvabex.AppResources;

import java.util.List;

public class StickerIndicatorAdapter extends BaseQuickAdapter<StickerIndicatorItem, BaseViewHolder> {

    private int selectedPosition = 0;

    public StickerIndicatorAdapter(List<StickerIndicatorItem> data) {
        super(AppResources.LayoutIds.item_sticker_indicator, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StickerIndicatorItem item) {
        bindIndicator(helper, item);
    }

    protected void bindIndicator(BaseViewHolder holder, StickerIndicatorItem item) {
        holder.setImageResource(AppResources.ViewIds.iv_stick_indicator, item.getIconRes())
                .setImageResource(AppResources.ViewIds.iv_stick_premium, (App.isKidsMode() && App.isForegroundSafe(mContext) ? AppResources.IdRes.ic_kids_vip : (App.isCyvaBexMode() ? AppResources.IdRes.ic_vip : 0)))
                .setGone(AppResources.ViewIds.iv_stick_premium, item.isPremium());
        ((ViewGroup) holder.getView(AppResources.ViewIds.iv_stick_layout)).setSelected(item.isSelected());

    }

    public void setSelectedPosition(final int position) {
        RecyclerView mRecyclerView = getRecyclerView();
        if (position == selectedPosition || mRecyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // scroll only when the new position lies outside the shown range
            if (layoutManager.o() > position || layoutManager.q() < position) {
                mRecyclerView.scrollToPosition(position);
            }
        }
        mData.get(position).setSelected(true);
        mData.get(selectedPosition).setSelected(false);
        notifyItemChanged(position);
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
    }
}
