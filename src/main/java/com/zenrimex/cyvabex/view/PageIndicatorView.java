/*
 * Draws a row of dots for a ViewPager2, starting at the left and top padding, with the selected
 * page's dot in the theme colour and the rest in translucent black. attachToViewPager reads the
 * page count from the pager's adapter. It then registers an adapter observer and a page callback,
 * which update count and selected and redraw. Until it is called, count is 0 and the view measures
 * only its padding.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * A row of dots, one per page of a ViewPager2, the current page's dot in the theme colour.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    /**
     * Whole pixels. Unlike a centre-to-centre spacing, gap is the empty space between two dots'
     * edges.
     */
    private final int gap;
    private int count;
    private int selected;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtils.dpToPx(context, 3);
        gap = DensityUtils.dpToPx(context, 8);
    }

    /**
     * Follows the pager from now on, starting with initialPosition selected.
     */
    public void attachToViewPager(final ViewPager2 viewPager, int initialPosition) {
        selected = initialPosition;
        // The adapter must already be set on the pager: with none, count stays 0 and no observer
        // is registered, so pages added later never show.
        final RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getItemCount();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    count = adapter.getItemCount();
                    requestLayout();
                    invalidate();
                }

                // Insertions and removals re-read the count and re-measure through onChanged.
                // Other range notifications keep the observer's default no-op.
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            });
        }
        // Each call adds another observer and another callback without removing earlier ones.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 6 px radius and a 16 px gap, 3 pages give 3 * 12 + 2 * 16 = 68 px before padding.
        // A count of 0 gives 0 instead of a negative gap.
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            int cx = getPaddingLeft() + radius + i * (2 * radius + gap);
            // The theme colour is looked up on every draw. A selected index outside 0..count-1
            // leaves every dot unselected.
            paint.setColor(i == selected ? ThemeDrawables.getThemeColor(getContext()) : 0x33000000);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
