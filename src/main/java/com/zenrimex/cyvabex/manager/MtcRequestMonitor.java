package com.zenrimex.cyvabex.manager;

import com.zenrimex.cyvabex.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the engine requests that were started and whose result notification has not come yet,
 * by request name; a finish without a start is logged.
 */
public class MtcRequestMonitor {

    private static final MtcRequestMonitor INSTANCE = new MtcRequestMonitor();

    private final Map<String, Integer> pending = new HashMap<>();

    public static MtcRequestMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void markStarted(String request) {
        Integer count = pending.get(request);
        pending.put(request, count == null ? 1 : count + 1);
    }

    public synchronized void markFinished(String request) {
        Integer count = pending.get(request);
        if (count == null) {
            Logger.error("MtcRequestMonitor", request + " finished without a start");
            return;
        }
        if (count <= 1) {
            pending.remove(request);
        } else {
            pending.put(request, count - 1);
        }
    }
}
