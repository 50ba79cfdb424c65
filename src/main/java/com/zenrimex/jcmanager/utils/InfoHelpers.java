package com.zenrimex.jcmanager.utils;

import com.google.gson.Gson;

/**
 * Builds SDK info objects from the JSON of the maps Flutter sends.
 */
public class InfoHelpers {

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
