/*
 * Shows one icon per emoji tab in a RecyclerView, tints it by selected state, and moves the
 * selection from one tab to another on request. setSelectedPosition flips the selected flags
 * stored in the EmojiIndicatorItem list and scrolls the chosen tab into view when needed. It then
 * rebinds only the old and new rows, and bindIndicator draws them from those flags.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.zenrimex.cyvabex.utils.ViewTintUtils;

import java.util.List;

/**
 * 表情指示器Adapter
 */
public class EmojiIndicatorAdapter extends BaseQuickAdapter<EmojiIndicatorItem, BaseViewHolder> {

    /**
     * Index of the item treated as selected. It starts at 0, so item 0 is assumed selected at
     * creation, and a request for 0 is ignored until another tab has been chosen.
     */
    private int currentPosition = 0;

    public EmojiIndicatorAdapter(List<EmojiIndicatorItem> data) {
        super(R.layout.item_emoji_indicator, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiIndicatorItem item) {
        bindIndicator(helper, item);
    }

    /**
     * 绑定指示器 view
     */
    protected void bindIndicator(BaseViewHolder holder, EmojiIndicatorItem item) {
        ImageView imageView = holder.getView(R.id.iv_emoji_indicator);
        imageView.setImageResource(item.getIconRes());

        int color;
        // Both the tint color and the view's selected state follow the item's flag, so a rebind
        // after the flag changes updates the tab's look.
        if (item.getSelected()) {
            color = ContextCompat.getColor(mContext, R.color.emoji_indicator_selected_icon_color);
        } else {
            color = ContextCompat.getColor(mContext, R.color.emoji_indicator_unselected_icon_color);
        }
        ViewTintUtils.tintImage(imageView, color);
        imageView.setSelected(item.getSelected());
    }

    /**
     * 设置选中项
     */
    public void setSelectedPosition(int selectedPosition) {
        RecyclerView rvContainer = getRecyclerView();

        // 已经是当前position、指示器容器不存在 MUST return.
        if (selectedPosition == currentPosition || rvContainer == null) {
            return;
        }

        // The cast requires a LinearLayoutManager or a subclass of it. With no layout manager,
        // scrolling is skipped but the selection still moves. Example: with tabs 0 to 4 visible,
        // selecting 7 scrolls to 7.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvContainer.getLayoutManager();
        if (layoutManager != null) {
            int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

            // 选中项不可见，则滚动靠近
            if (firstVisiblePos > selectedPosition || lastVisiblePos < selectedPosition) {
                // 直接定位
                rvContainer.scrollToPosition(selectedPosition);
            }
        }

        ((EmojiIndicatorItem) mData.get(selectedPosition)).setSelected(true);
        ((EmojiIndicatorItem) mData.get(currentPosition)).setSelected(false);
        // The flags are changed before these calls because convert reads them during the rebinds
        // that follow; an out-of-range index has already failed in mData.get.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(currentPosition);
        //记录新的position
        currentPosition = selectedPosition;
    }

}
