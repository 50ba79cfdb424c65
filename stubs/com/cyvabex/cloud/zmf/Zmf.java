package com.cyvabex.cloud.zmf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media engine entry of the native SDK: the observer list and the codec
 * registry. The stand-in has no built-in codecs, so codecGetClass answers null for them.
 */
public class Zmf {

    static final List<ZmfObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> codecs = new HashMap<>();

    public static void addObserver(ZmfObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(ZmfObserver observer) {
        observers.remove(observer);
    }

    public static synchronized Object codecGetClass(String name) {
        return codecs.get(name);
    }

    public static synchronized void codecRegister(String name, Object codecClass) {
        if (codecClass == null) {
            codecs.remove(name);
        } else {
            codecs.put(name, codecClass);
        }
    }

    public static String getVersion() {
        return "stand-in";
    }
}
