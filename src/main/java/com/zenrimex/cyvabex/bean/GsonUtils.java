/*
 * Static helpers turn JSON text into an object of a given class and back, each call building a new
 * default Gson.
 */
package com.zenrimex.cyvabex.bean;

import com.google.gson.Gson;

/**
 * Gson 工具类
 *
 */
public class GsonUtils {
    /**
     * json to bean
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
        }
        // Any exception thrown while parsing is dropped, so callers get null instead.
        return null;
    }

    /**
     * bean to json
     */
    public static <T> String toJson(T obj) {
        return new Gson().toJson(obj);
    }
}
