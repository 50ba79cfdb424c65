/*
 * Holds a membership record made up of a type string, a VIP flag and an expiry time, with getters
 * and setters for each field.
 */
package com.zenrimex.cyvabex.purchase;

public class VipExpireBean {

    String type;
    boolean isVip;
    long expireTime;

    public VipExpireBean(String type, boolean isVip, long expireTime) {
        this.type = type;
        this.isVip = isVip;
        this.expireTime = expireTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
