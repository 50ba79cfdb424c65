/*
 * Describes one cell of the out-call menu grid and builds the menu for the current orientation.
 * Ids 0, 2 and 4 are real buttons. Ids 1 and 5 have no icon or name and become blank spacers in
 * OutCallMenuAdapter.
 */
package com.zenrimex.cyvabex.outcall;

import com.google.common.collect.Lists;
import com.cyvabex.R;

import java.util.List;

public class OutCallMenuItem {
    private int id;
    private int iconRes;
    private int nameRes;
    private boolean selected;

    /**
     * Starts enabled; OutCallViews.setTopMenuVisible flips it for every item when status 1 or 8 is
     * applied.
     */
    private boolean enabled = true;

    /**
     * Leaves selected false; used for spacers and for the item that has no on/off state.
     */
    private OutCallMenuItem(int id, int iconRes, int nameRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    private OutCallMenuItem(int id, int iconRes, int nameRes, boolean selected) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Package-private; only the adapter in this package reads it.
     */
    int getNameRes() {
        return nameRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * In portrait the 3-column vertical grid shows mute, spacer and speaker in the first row and
     * minimize in the second. In landscape the 3-row horizontal grid fills columns top to bottom:
     * speaker, spacer and mute in the first column, then spacer, spacer and minimize in the
     * second.
     */
    public static List<OutCallMenuItem> buildMenu(boolean portrait, boolean muted, boolean loudspeaker) {
        List<OutCallMenuItem> items = Lists.newArrayList();
        if (portrait) {
            items.add(new OutCallMenuItem(0,
                    R.drawable.conf_mute_state, R.string.conf_mute, muted));
            // Id 1 with no icon and no name fills a grid slot without a visible button.
            items.add(new OutCallMenuItem(1, 0, 0));
            items.add(new OutCallMenuItem(2,
                    R.drawable.conf_speaker_state, R.string.conf_speaker, loudspeaker));
            items.add(new OutCallMenuItem(4,
                    R.drawable.conf_minimized_state, R.string.conf_minimized));
        } else {
            items.add(new OutCallMenuItem(2,
                    R.drawable.conf_speaker_state, R.string.conf_speaker, loudspeaker));
            items.add(new OutCallMenuItem(1, 0, 0));
            items.add(new OutCallMenuItem(0,
                    R.drawable.conf_mute_state, R.string.conf_mute, muted));
            // The two landscape spacers share id 5, so the diff matches them by position among
            // equals.
            items.add(new OutCallMenuItem(5, 0, 0));
            items.add(new OutCallMenuItem(5, 0, 0));
            items.add(new OutCallMenuItem(4,
                    R.drawable.conf_minimized_state, R.string.conf_minimized));
        }
        return items;
    }
}
