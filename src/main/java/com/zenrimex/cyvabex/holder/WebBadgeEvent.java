package com.zenrimex.cyvabex.holder;

/**
 * Posted by a page in a SuperJsWebView with the badge count it wants shown; webViewId is that web
 * view's toString(), so a listener can pick the events of its own web view.
 */
public class WebBadgeEvent {
    private final String webViewId;
    private final int badgeCount;

    public WebBadgeEvent(String webViewId, int badgeCount) {
        this.webViewId = webViewId;
        this.badgeCount = badgeCount;
    }

    public String getWebViewId() {
        return webViewId;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
