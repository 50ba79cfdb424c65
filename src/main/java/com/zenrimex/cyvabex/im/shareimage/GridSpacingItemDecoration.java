/*
 * Item decoration that puts a 4dp gap on the right of every grid item except those in the last
 * column, so there is spacing between columns and none at the trailing edge.
 */
package com.zenrimex.cyvabex.im.shareimage;

import android.content.Context;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.utils.DensityUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingItemDecoration(Context context) {
        spacing = DensityUtils.dpToPx(context, 4f);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        super.getItemOffsets(outRect, itemPosition, parent);
        outRect.set(0, 0, isLastColumn(itemPosition, parent) ? 0 : spacing, 0);
    }

    private boolean isLastColumn(int position, RecyclerView parent) {
        // Casts the layout manager to GridLayoutManager, so any other layout manager throws a
        // ClassCastException. With 3 spans, positions 2, 5 and 8 count as last-column items.
        return (position + 1) % ((androidx.recyclerview.widget.GridLayoutManager) parent.getLayoutManager()).getSpanCount() == 0;
    }
}
