/*
 * Holds the data for one discover entry: icon, title, summary, unread count, new-feature flag and
 * an analytics type. Subclasses override onClick to add an action and call super first so the
 * click is still reported.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.content.Context;

import com.zenrimex.cyvabex.analytics.DiscoverTracker;

public class DiscoverItem {

    /**
     * Kept only so onClick can pass it to the tracker.
     */
    private Context context;

    /**
     * Value reported to DiscoverTracker on each click; it does not affect display.
     */
    private int type;

    private int iconRes;

    private int titleRes;

    private int summaryRes;

    private long unreadCount;

    private boolean newFeature;

    public DiscoverItem(Context context, int type, int iconRes,
                        int titleRes, int summaryRes, long unreadCount, boolean newFeature) {
        this.context = context;
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.unreadCount = unreadCount;
        this.newFeature = newFeature;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public boolean isNewFeature() {
        return newFeature;
    }

    /**
     * Reports the click with this item's type; the item takes no other action unless a subclass
     * adds one.
     */
    protected void onClick() {
        DiscoverTracker.reportDiscoverItemClick(context, type);
    }
}
