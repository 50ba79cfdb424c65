/*
 * Mutable display settings for one call control: visibility, highlight and label. The setters
 * return this, so they can be chained, and unset fields stay false or null.
 */
package com.zenrimex.cyvabex.call.bean;

public class CallDisplayOptions {
    private boolean visible;
    private String label;
    private boolean isHighlighted;

    public boolean isVisible() {
        return visible;
    }

    public CallDisplayOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public CallDisplayOptions setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public CallDisplayOptions setLabel(String label) {
        this.label = label;
        return this;
    }
}
