/*
 * Draws one dot per page of a ViewPager, centred in the view, with the selected page's dot in
 * opaque white and the rest in translucent white. setViewPager subscribes to the pager's page
 * changes and reads its current item. The page count is read from the pager's adapter on every
 * measure and draw, so refresh must be called after the count changes to get the new width. The
 * filled dot moves only when a page is selected, not while a swipe is in progress.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * A row of dots under a view pager, one per page, with the current page's dot filled.
 */
public class FixedCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius is 3 dp and spacing is 8 dp; spacing is the distance between neighbouring dot
     * centres, so the gap between two dots is spacing minus the diameter.
     */
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int currentPage;

    public FixedCirclePageIndicator(Context context) {
        this(context, null);
    }

    public FixedCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtils.dpToPx(context, 3f);
        spacing = DensityUtils.dpToPx(context, 8f);
        fillPaint.setColor(0xFFFFFFFF);
        pagePaint.setColor(0x66FFFFFF);
    }

    /**
     * viewPager must not be null. The earlier pager loses this listener, so only the newest pager
     * moves the dot.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        refresh();
    }

    /**
     * Redraws after the pager's page count changed.
     */
    public void refresh() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Gives 0 before setViewPager or while the pager has no adapter, so only the padding is
     * measured and nothing is drawn.
     */
    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Count diameters plus count - 1 gaps: with a 6 px radius and 16 px spacing, 3 pages give
        // 3 * 12 + 2 * 4 = 44 px before padding. Math.max keeps a zero count from subtracting a
        // gap.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * (spacing - 2 * radius))
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // A single page still gets one dot's room from onMeasure, but no dot is drawn.
        if (count <= 1) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * (spacing - 2 * radius);
        // The row is centred in the full width, so padding changes the measured size but not where
        // the dots go.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
            x += spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a redraw is needed, because the page count and so the size stay the same.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
