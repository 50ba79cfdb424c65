package com.zenrimex.cyvabex.bean;

import java.util.List;

/**
 * A message between the web pages and the app (the "jsToApp" handler reads one from JSON, and the
 * app sends one back through "jtAppToJs"). action names what the rest means; fields the message
 * does not carry stay null, 0 or false. Setters return this so calls can be chained.
 */
public class JsToAppInfo {

    private String action;
    private String index;
    private String from;
    private String type;
    private boolean on;
    private double months;
    private boolean subscription;
    private String giftReceiver;
    private int statusBar;
    private int redDotNum;
    private String code;
    private String sku;
    private List<StickersBean> stickers;
    private String adLoadId;
    private String adType;
    private String googleId;
    private String facebookId;
    private String huaweiId;
    private String outCallCoins;

    public String getAction() {
        return action;
    }

    public JsToAppInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public String getIndex() {
        return index;
    }

    public String getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public boolean isOn() {
        return on;
    }

    public double getMonths() {
        return months;
    }

    public boolean isSubscription() {
        return subscription;
    }

    /**
     * The uid of the friend a membership is bought for; null when it is for the user.
     */
    public String getGiftReceiver() {
        return giftReceiver;
    }

    public int getStatusBar() {
        return statusBar;
    }

    public int getRedDotNum() {
        return redDotNum;
    }

    public String getCode() {
        return code;
    }

    public String getSku() {
        return sku;
    }

    public List<StickersBean> getStickers() {
        return stickers;
    }

    public String getAdLoadId() {
        return adLoadId;
    }

    public JsToAppInfo setAdLoadId(String adLoadId) {
        this.adLoadId = adLoadId;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    public JsToAppInfo setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getHuaweiId() {
        return huaweiId;
    }

    public JsToAppInfo setOutCallCoins(String outCallCoins) {
        this.outCallCoins = outCallCoins;
        return this;
    }

    /**
     * A sticker trial granted by the page: its name and the time it ends.
     */
    public static class StickersBean {
        private String name;
        private long endTime;

        public String getName() {
            return name;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
