package com.zenrimex.cyvabex.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the engine tasks that were started and still await their final notification, by task
 * name. A name added twice needs two removals.
 */
public class PendingTaskManager {

    private static final PendingTaskManager INSTANCE = new PendingTaskManager();

    private final Map<String, Integer> tasks = new HashMap<>();

    public static PendingTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(String name) {
        Integer count = tasks.get(name);
        tasks.put(name, count == null ? 1 : count + 1);
    }

    public synchronized void removeTask(String name) {
        Integer count = tasks.get(name);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            tasks.remove(name);
        } else {
            tasks.put(name, count - 1);
        }
    }
}
