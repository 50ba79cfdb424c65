package com.zenrimex.cyvabex.config;

/**
 * The remote config that App hands to ConfigManager. This build sets up no remote config
 * service, so a fetch brings nothing, the update listener is never called and every key reads
 * as empty; ConfigManager then keeps to its other sources.
 */
public class FirebaseConfig {

    public interface OnUpdatedListener {
        void onUpdated();
    }

    private OnUpdatedListener listener;

    public void fetch() {
    }

    public void setOnUpdatedListener(OnUpdatedListener listener) {
        this.listener = listener;
    }

    public String getString(String key) {
        return "";
    }
}
