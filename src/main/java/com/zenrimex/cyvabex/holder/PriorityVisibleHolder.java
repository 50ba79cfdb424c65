/*
 * Pairs an int priority with a visibility flag. Both are set once in the constructor and only read
 * afterwards.
 */
package com.zenrimex.cyvabex.holder;

public class PriorityVisibleHolder {

    private int priority;
    private boolean visible;

    public PriorityVisibleHolder(int priority, boolean visible) {
        this.priority = priority;
        this.visible = visible;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getVisible() {
        return visible;
    }
}
