/*
 * Carries four string fields: action, name, routerPath and from. Each setter returns this, so a
 * value can be built in one chained expression, and any field left unset reads as null.
 */
package com.zenrimex.cyvabex.bean;

public class H5ToKidsInfo {

    private String action;
    private String name;
    private String routerPath;
    private String from;

    public String getAction() {
        return action;
    }

    public H5ToKidsInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public String getName() {
        return name;
    }

    public H5ToKidsInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getRouterPath() {
        return routerPath;
    }

    public H5ToKidsInfo setRouterPath(String routerPath) {
        this.routerPath = routerPath;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public H5ToKidsInfo setFrom(String from) {
        this.from = from;
        return this;
    }
}
