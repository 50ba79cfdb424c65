/*
 * Shared state sets for state-list drawables; the disabled set negates the enabled attribute to
 * match its absence, and the empty set matches anything.
 */
package com.zenrimex.cyvabex.theme;

public interface DrawableStates {

    int[] STATE_PRESSED_FOCUSED = new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused};
    int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    int[] STATE_FOCUSED = new int[]{android.R.attr.state_focused};
    int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    int[] STATE_EMPTY = new int[]{};

}
