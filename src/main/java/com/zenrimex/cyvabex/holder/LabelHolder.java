/*
 * Wraps one label string, which may be null since nothing checks it.
 */
package com.zenrimex.cyvabex.holder;

public class LabelHolder {

    private String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
