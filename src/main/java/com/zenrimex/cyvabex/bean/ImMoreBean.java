/*
 * Pairs a type string with a display name, both set by the constructor; the accessors carry a
 * "More" prefix while the fields are plain type and name.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImMoreBean extends ProGuardImpl {

    private String type;
    private String name;

    public ImMoreBean(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getMoreName() {
        return name;
    }

    public void setMoreName(String name) {
        this.name = name;
    }

    public String getMoreType() {
        return type;
    }

    public void setMoreType(String type) {
        this.type = type;
    }
}
