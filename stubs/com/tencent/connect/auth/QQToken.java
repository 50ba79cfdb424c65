/* Stand-in for the QQ connect SDK: the app's QQ access token. */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
