/*
 * Wraps one name string that is set in the constructor and never changed.
 */
package com.zenrimex.cyvabex.holder;

public class NameHolder {

    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
