/*
 * Adapter for the background menu that inflates a spacer layout for type 1 items and a labelled
 * row for type 2 items, taking each item's type from BackgroundCategoryItem.getItemType.
 */
package com.zenrimex.cyvabex.ui.background;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;

import java.util.List;

public class BackgroundCategoryAdapter extends BaseMultiItemQuickAdapter<BackgroundCategoryItem, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, BackgroundCategoryItem item) {
        bindItem(helper, item);
    }

    BackgroundCategoryAdapter(List<BackgroundCategoryItem> mData) {
        super(mData);
        // Each registered type must match a value returned by getItemType; items of another type
        // would have no layout.
        addItemType(1, R.layout.row_item_list_space);
        addItemType(2, R.layout.row_item_background_category);
    }

    /**
     * Only type 2 rows have a text view; spacer rows have nothing to bind. getLabel is a string
     * resource id.
     */
    protected void bindItem(BaseViewHolder helper, BackgroundCategoryItem item) {
        switch (item.getItemType()) {
            case 2:
                helper.setText(R.id.tvContent, item.getLabel());
                break;
            default:
                break;
        }
    }
}
