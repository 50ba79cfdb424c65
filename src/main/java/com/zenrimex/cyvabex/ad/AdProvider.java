/*
 * Stores a listener; by default getPlacementId ignores its fallback, returning an empty string,
 * and loadAd does nothing.
 */
package com.zenrimex.cyvabex.ad;

public class AdProvider {

    protected AdListener2 listener;

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public String getPlacementId(String fallback) {
        return "";
    }

    public void loadAd() {

    }

    public interface AdListener2 {
    }

}
