/*
 * Builds the colour pages on demand for a ViewPager and keeps each live page in pages. A listener
 * set later through setColorListener can then still reach every page already made, and pages made
 * afterwards get it from colorListener when they are instantiated. destroyItem clears the slot, so
 * pages only holds views that are currently in the pager.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of ColorSelectViewPagerLayout: page i is a ColorSelectLayout with row i of
 * DoodleColors. The listener reaches the pages that exist and those made later.
 */
class ColorPagerAdapter extends PagerAdapter {

    private final int pageCount;
    /**
     * Indexed by pager position, so positions run from 0 to pageCount - 1; a slot is null while
     * its page is not in the pager.
     */
    private final ColorSelectLayout[] pages;
    private ColorSelectViewPagerLayout.ColorPickListener colorListener;

    ColorPagerAdapter(int pageCount) {
        this.pageCount = pageCount;
        this.pages = new ColorSelectLayout[pageCount];
    }

    void setColorListener(ColorSelectViewPagerLayout.ColorPickListener listener) {
        this.colorListener = listener;
        for (ColorSelectLayout page : pages) {
            if (page != null) {
                page.setColorListener(listener);
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ColorSelectLayout page = new ColorSelectLayout(container.getContext());
        // The colour row is the position modulo the number of rows, so with three rows page 4
        // would take row 1.
        page.setSelectedIndex(position).setColors(DoodleColors.COLORS[position % DoodleColors.COLORS.length]);
        page.setColorListener(colorListener);
        pages[position] = page;
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The slot is cleared only when it still holds this view, so a newer page for the same
        // position is not lost.
        if (pages[position] == object) {
            pages[position] = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
