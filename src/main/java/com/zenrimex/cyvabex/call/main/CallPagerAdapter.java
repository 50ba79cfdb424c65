/*
 * Packs a flat list of views into ViewPager pages of three. Each page is a full-size
 * RelativeLayout holding one bottom-centred LinearLayout row of fixed width and 94 dp height, in
 * which every view gets one third of the width. Pages are built ahead of time in the constructor
 * and in reload, and the ViewPager only adds and removes them. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged after reload makes the pager rebuild every page. For
 * example, 7 views give 3 pages holding 3, 3 and 1 views, and the single view still takes one
 * third of its row.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class CallPagerAdapter extends PagerAdapter {

    private List<View> pages = com.google.common.collect.Lists.newArrayList();

    private boolean videoMode;
    private int itemWidth;
    private int itemHeight;

    public CallPagerAdapter(Context context, List<View> pages, boolean videoMode) {
        this.videoMode = videoMode;
        // The row width is 420 dp on a tablet in landscape, otherwise the compact or normal item
        // width from UiUtils; the height is the same in every case.
        itemWidth = UiUtils.isTabletLandscape(context)
                ? DensityUtils.dpToPx(context, 420)
                : ViewUtils.isCompactScreen(context)
                ? UiUtils.getCompactItemWidth(context)
                : UiUtils.getItemWidth(context);
        itemHeight = DensityUtils.dpToPx(context, 94);
        fillPages(context, pages);
    }

    public void reload(Context context, List<View> pages, boolean videoMode) {
        this.videoMode = videoMode;
        fillPages(context, pages);
        this.notifyDataSetChanged();
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Writes into the field this.pages, which the pages parameter shadows. Clearing first makes
     * reload replace the pages rather than add to them, and an empty list leaves zero pages.
     */
    private void fillPages(Context context, List<View> pages) {
        this.pages.clear();
        LinearLayout row = null;
        for (int i = 0; i < pages.size(); i++) {
            // Every third view starts a new page and row. Index 0 always does, so row is set
            // before the first addView.
            if (i % 3 == 0) {
                RelativeLayout page = new RelativeLayout(context);
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                row = new LinearLayout(context);
                row.setWeightSum(3);
                row.setLayoutParams(rp);
                page.addView(row);
                this.pages.add(page);
            }
            // A width of 0 with weight 1, in a row whose weight sum is 3, gives each view a third
            // of the row even when the row holds fewer than three.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            pages.get(i).setLayoutParams(lp);
            // Each view is detached from its current parent first, because addView throws for a
            // view that already has a parent, as happens on reload.
            row.addView(ViewUtils.removeFromParent(pages.get(i)));
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so old page objects are
        // dropped after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
