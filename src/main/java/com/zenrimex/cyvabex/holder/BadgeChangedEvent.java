package com.zenrimex.cyvabex.holder;

/**
 * Posted by a main tab with its unread count; MainActivity shows it on that tab's badge.
 */
public class BadgeChangedEvent {

    private int tab;
    private int count;

    public BadgeChangedEvent(int tab, int count) {
        this.tab = tab;
        this.count = count;
    }

    /**
     * One of the MainActivity.TAB_ constants.
     */
    public int getTab() {
        return tab;
    }

    public int getCount() {
        return count;
    }
}
