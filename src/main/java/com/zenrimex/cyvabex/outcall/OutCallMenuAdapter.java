/*
 * Binds OutCallMenuItem entries to adapter_call_menu cells and replaces whole menus through
 * DiffUtil, so only cells that differ are rebound. An item with nameRes 0 gets an empty label, and
 * one with iconRes 0 gets a fully transparent button with no click registration. Such items act as
 * blank spacers in the grid.
 */
package com.zenrimex.cyvabex.outcall;

import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

import java.util.List;

public class OutCallMenuAdapter extends BaseQuickAdapter<OutCallMenuItem, BaseViewHolder> {
    public OutCallMenuAdapter(List<OutCallMenuItem> data) {
        super(R.layout.adapter_call_menu, data);
    }

    /**
     * The diff runs against the current mData before the swap, with move detection on. The
     * caller's list object itself becomes the adapter's data.
     */
    public void replaceItems(List<OutCallMenuItem> items) {
        DiffUtil.Callback callback = new MenuDiffCallback(mData, items);
        DiffUtil.calculateDiff(callback, true).dispatchUpdatesTo(this);
        // DiffUtil has already read both lists through the callback, so swapping afterwards leaves
        // the positions consistent for the rebinds it dispatched.
        mData = items;
    }

    @Override
    protected void convert(BaseViewHolder helper, OutCallMenuItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, OutCallMenuItem item) {
        // The label is lowercased with the default locale; spacers get an empty string rather than
        // a resource lookup with id 0.
        helper.setText(R.id.tv_call_menu, item.getNameRes() == 0 ? "" : mContext.getString(item.getNameRes()).toLowerCase());
        // A label is disabled when the item has no name or is itself disabled.
        helper.getView(R.id.tv_call_menu).setEnabled(item.getNameRes() != 0 && item.isEnabled());
        CircleButton cb = helper.getView(R.id.cib_call_button);
        if (item.getIconRes() != 0) {
            // Alpha is reset because view holders are recycled; a cell that last showed a spacer
            // would otherwise stay invisible.
            cb.setAlpha(1f);
            CircleButtonStyles.styleCallButton(cb, item.getIconRes());
            cb.setSelected(item.isSelected());
            cb.setEnabled(item.isEnabled());
            // Registers the button for onItemChildClick, which is how OutCallOverlay receives menu
            // taps; spacers skip this.
            helper.addOnClickListener(R.id.cib_call_button);
        } else {
            cb.setAlpha(0f);
        }
    }

    private static class MenuDiffCallback extends DiffUtil.Callback {
        List<OutCallMenuItem> oldItems;
        List<OutCallMenuItem> newItems;

        public MenuDiffCallback(List<OutCallMenuItem> oldItems, List<OutCallMenuItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            OutCallMenuItem oldItem = oldItems.get(oldItemPosition);
            OutCallMenuItem newItem = newItems.get(newItemPosition);
            // Identity is the item id alone; the two landscape spacers share id 5, so they match
            // each other.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            OutCallMenuItem oldItem = oldItems.get(oldItemPosition);
            OutCallMenuItem newItem = newItems.get(newItemPosition);
            // The enabled flag is not compared, so a change of enabled alone does not rebind
            // through replaceItems; setTopMenuVisible uses notifyDataSetChanged for that.
            return oldItem.getIconRes() == newItem.getIconRes() &&
                    oldItem.getNameRes() == newItem.getNameRes() &&
                    oldItem.isSelected() == newItem.isSelected();
        }
    }
}
