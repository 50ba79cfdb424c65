package com.zenrimex.cyvabex.doodle.loader;

/**
 * Starts the loading of a chat doodle, from its local file or from its URL.
 */
public class DoodleLoader {

    private static final DoodleLoader INSTANCE = new DoodleLoader();

    public static DoodleLoader getInstance() {
        return INSTANCE;
    }

    public DoodleRequest loadFile(String path) {
        return new DoodleRequest(path, null);
    }

    public DoodleRequest loadUrl(String url) {
        return new DoodleRequest(null, url);
    }
}
