/*
 * Drives the horizontal strip of sticker category tabs. Type 0 rows are single category icons; the
 * type 1 row shows either a collapsed emoji icon or, when expanded, a nested horizontal list of
 * emoji categories. One nested DoodleEmojiIndicatorAdapter is built in the constructor and reused
 * by every type 1 binding, and its clicks reach ItemClickListener as emoji category positions.
 * selectItem moves the selected flag among type 0 items and scrolls when needed, while selectEmoji
 * passes selection down to the nested adapter.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.cyvabex.R;
import com.zenrimex.cyvabex.emojikeyboard.EmojiKeyboard;

import java.util.List;

public class DoodleIndicatorAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Starts at 1, so selectItem(1) is a no-op until another index has been chosen.
     */
    private int selectedPosition = 1;
    private ItemClickListener itemClickListener;
    private DoodleEmojiIndicatorAdapter emojiAdapter;

    public DoodleIndicatorAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.doodle_sticker_indicator_item);
        addItemType(1, R.layout.doodle_emoji_list_indicator_item);
        // Created once, so the emoji selection state survives each rebind of the type 1 row.
        emojiAdapter = new DoodleEmojiIndicatorAdapter(EmojiKeyboard.getIndicatorItems());
        emojiAdapter.setOnItemClickListener(this::onEmojiItemClick);
    }

    /**
     * The position is the index inside the nested emoji category list, not inside this adapter's
     * data.
     */
    private void onEmojiItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0: {
                DoodleIndicatorItem indicatorItem = (DoodleIndicatorItem) item;
                // The background uses the primary or the secondary drawable depending on the
                // device style, and resource 0 when neither style applies.
                helper.setImageResource(R.id.doodle_sticker_item_category_bg_iv,
                        DeviceUtils.isPrimaryStyle() ? R.drawable.doodle_indicator_bg_primary
                                : DeviceUtils.isSecondaryStyle() ? R.drawable.doodle_indicator_bg_secondary : 0)
                        .setImageResource(R.id.doodle_sticker_item_category_iv, indicatorItem.getIconRes())
                        .setGone(R.id.doodle_sticker_item_indicator_iv, indicatorItem.isSelected())
                        .setGone(R.id.doodle_sticker_item_category_bg_iv, indicatorItem.isBackgroundVisible());
                break;
            }
            case 1: {
                DoodleEmojiListItem emojiItem = (DoodleEmojiListItem) item;
                // Collapsed, the row shows only the emoji category icon; expanded, it shows only
                // the nested list.
                helper.setImageResource(R.id.doodle_sticker_item_category_iv, R.drawable.doodle_emoji_category)
                        .setGone(R.id.doodle_sticker_item_category_iv, !emojiItem.isExpanded())
                        .setGone(R.id.doodle_emoji_item_indicator_rv, emojiItem.isExpanded());
                RecyclerView recyclerView = helper.getView(R.id.doodle_emoji_item_indicator_rv);
                // A new animator and layout manager are attached on every bind. Change animations
                // are off, so a selection's notifyItemChanged redraws without a crossfade.
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                itemAnimator.setSupportsChangeAnimations(false);
                recyclerView.setItemAnimator(itemAnimator);
                recyclerView.setLayoutManager(new FixLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(emojiAdapter);
                break;
            }
        }
    }

    public void selectItem(int position) {
        RecyclerView recyclerView = getRecyclerView();
        // getRecyclerView can return null before the adapter is attached, and the selection is
        // then left unchanged.
        if (position != selectedPosition && recyclerView != null) {
            LinearLayoutManager lm = ((LinearLayoutManager) recyclerView.getLayoutManager());
            // Scrolls only when the target is not fully visible. For example, with indexes 3 to 7
            // fully visible, 9 scrolls and 5 does not. If nothing is fully visible, the first
            // index is -1 and the last check alone decides.
            if (lm != null && (lm.findFirstCompletelyVisibleItemPosition() > position
                    || lm.findLastCompletelyVisibleItemPosition() < position)) {
                recyclerView.scrollToPosition(position);
            }
            // Type 0 entries are the only ones holding the flag, so the emoji entry is skipped
            // here. selectedPosition still moves to it.
            if (mData.get(position) instanceof DoodleIndicatorItem) {
                ((DoodleIndicatorItem) mData.get(position)).setSelected(true);
                notifyItemChanged(position);
            }
            if (mData.get(selectedPosition) instanceof DoodleIndicatorItem) {
                ((DoodleIndicatorItem) mData.get(selectedPosition)).setSelected(false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
        }
    }

    /**
     * The position indexes the emoji category list from EmojiKeyboard.getIndicatorItems().
     */
    public void selectEmoji(int position) {
        if (emojiAdapter != null) {
            emojiAdapter.setSelectedPosition(position);
        }
    }

}
