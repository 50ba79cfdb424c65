/*
 * Keeps a section header pinned over the top of the list. The header view is not a child of the
 * list, so the list measures, lays out and draws it by hand. onMeasure records the header's size,
 * and onLayout places the header at the top and calls updatePinnedHeader. updatePinnedHeader asks
 * the adapter for a state for the first visible position, then hides the header, pins it at the
 * top, or slides it up against the first row. dispatchDraw paints the header over the rows
 * whenever the last update left it visible.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    /**
     * Never added to the view hierarchy, so it has a size and position only through the
     * measureChild and layout calls below.
     */
    private View pinnedHeader;
    /**
     * Written only by updatePinnedHeader and read by dispatchDraw, so the header stays hidden
     * until the first update picks a visible state.
     */
    private boolean pinnedHeaderVisible;
    private PinnedHeaderAdapter adapter;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedHeaderAdapter, or this cast throws ClassCastException.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            // View.draw paints fading edges after dispatchDraw, so a nonzero length would shade
            // the header drawn there.
            setFadingEdgeLength(0);
        }
        // Forces a new measure and layout pass, so the new header gets a size and position before
        // it is drawn.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(getPaddingLeft(), 0, getPaddingLeft() + headerWidth, headerHeight);
            int firstVisiblePosition = getFirstVisiblePosition();
            // Runs after every layout, so the header follows the rows the list has just placed.
            updatePinnedHeader(firstVisiblePosition);
        }
    }

    public void updatePinnedHeader(int firstVisiblePosition) {

        if (pinnedHeader == null) {
            return;
        }

        // 0, 1 and 2 are the states described on PinnedHeaderAdapter; any other value leaves
        // visibility as it was.
        int pinnedHeaderState = adapter.getPinnedHeaderState(firstVisiblePosition);

        switch (pinnedHeaderState) {
            // header hidden
            case 0:
                pinnedHeaderVisible = false;
                break;

            // header shown at the top of the list
            case 1:
                adapter.configurePinnedHeader(pinnedHeader,
                        firstVisiblePosition, 255);
                // Lays the header out again only when it was moved, for example after case 2 had
                // pushed it up.
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(getPaddingLeft(), 0,
                            getPaddingLeft() + headerWidth, headerHeight);
                }

                pinnedHeaderVisible = true;
                break;

            // header pushed up by the first visible item
            case 2:
                View firstView = getChildAt(0);
                // An empty list has no child; the break keeps whatever visibility the previous
                // call set.
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int itemHeight = pinnedHeader.getHeight();
                int y;
                // With a header 40 px tall and the first row ending at 25 px, y is -15, so the
                // header's bottom meets the row's bottom. A row ending at 60 px gives y = 0.
                if (bottom < itemHeight) {
                    y = (bottom - itemHeight);
                } else {
                    y = 0;
                }

                adapter.configurePinnedHeader(pinnedHeader,
                        firstVisiblePosition, 255);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(getPaddingLeft(), y, getPaddingLeft()
                            + headerWidth, y + headerHeight);
                }

                pinnedHeaderVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers them, using the list's drawing time like a real child.
        if (pinnedHeaderVisible && pinnedHeader != null) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    public interface PinnedHeaderAdapter {

        /**
         * Returns the state of the pinned header for the given position of the
         * first visible list item: 0 hides the header, 1 shows it at the top of
         * the list, 2 shows it pushed up by the first visible item.
         */
        int getPinnedHeaderState(int position);

        /**
         * Configures the pinned header view to match the first visible list item.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

}
