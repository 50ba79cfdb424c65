/* Stand-in for the Baidu OCR SDK: the access token of the OCR service. */
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final long expiresAt;

    public AccessToken(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
