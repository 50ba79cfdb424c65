/* Stand-in for the Geetest one-pass SDK: the settings of a request to the one-pass service. */
package com.geetest.onepassv2.bean;

/**
 * Stores request settings set one by one; only the timeout, 8000 by default, can be read back.
 */
public class RequestConfig {

    private int timeout = 8000;
    private String clientId;
    private String clientType;
    private String version;
    private String authorization;
    private String packageName;
    private String packageSign;

    public int getTimeout() {
        return timeout;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageSign(String packageSign) {
        this.packageSign = packageSign;
    }
}
