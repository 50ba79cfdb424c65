/*
 * Models one bar tab: an icon plus any badges, held in a FrameLayout that is built on the first
 * getView call and reused afterwards. Badges may be added before or after the view exists, and
 * refreshBadges rebuilds their wrappers around the icon.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;

import java.util.List;

public class BottomTab {
    private int iconRes;
    private Drawable drawable;
    private boolean enabled;
    private FrameLayout container;
    /**
     * 0 means the icon resource is shown untinted.
     */
    private int tint = 0;
    private List<TabBadge> badges = com.google.common.collect.Lists.newArrayList();

    /**
     * Both constructors set enabled to true, and nothing in this class changes it.
     */
    public BottomTab(int iconRes, int color) {
        this.iconRes = iconRes;
        this.tint = color;
        this.enabled = true;
    }

    public BottomTab(int iconRes) {
        this(iconRes, 0);
    }

    /**
     * If the container exists, the badge appears immediately; otherwise it is added when getView
     * builds the container.
     */
    public void addBadge(TabBadge badge) {
        badges.add(badge);
        refreshBadges();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The context of the first call builds the view, and later calls return that cached view.
     * Duplicating the parent state lets the icon take on the container's selected state, which
     * BottomNavigationBar sets.
     */
    View getView(Context context) {
        if (container != null) {
            return container;
        }
        container = new FrameLayout(context);
        ImageView iv = new ImageView(context);
        if (drawable != null) {
            iv.setImageDrawable(drawable);
        } else {
            iv.setImageResource(iconRes);
            if (tint != 0) {
                iv.setImageDrawable(DrawableUtils.tintDrawableCopy(iv.getDrawable(), tint));
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        iv.setLayoutParams(layoutParams);
        iv.setDuplicateParentStateEnabled(true);
        container.addView(iv);
        refreshBadges();
        return container;
    }

    /**
     * Child 0 is the icon, and every later child is an old badge wrapper that is removed and
     * rebuilt. With only the icon present, the count is 0 and nothing is removed. Each wrapper is
     * centered and shifted by 9dp of left and bottom margin.
     */
    private void refreshBadges() {
        if (container == null) {
            return;
        }
        container.removeViews(1, container.getChildCount() - 1);
        Context context = container.getContext();
        for (TabBadge badge : badges) {
            FrameLayout wrap = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.bottomMargin = DensityUtils.dpToPx(context, 9);
            layoutParams.gravity = Gravity.CENTER;
            View v = badge.getView(context);
            // The badge view may still sit in a wrapper removed above, and a view can have only
            // one parent, so it is detached first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeAllViews();
            }
            wrap.addView(v);
            container.addView(wrap, layoutParams);
        }
    }
}
