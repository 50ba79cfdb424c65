/*
 * Counts distinct integer tags: acquire reports true only when a new tag makes the count one, and
 * release only when removing a tag empties the set, letting subclasses start and stop just once.
 */
package com.zenrimex.cyvabex.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReferenceManager {

    private List<Integer> users = new CopyOnWriteArrayList<>();

    protected boolean acquire(Integer tag) {
        if (users.contains(tag)) {
            return false;
        }
        return users.add(tag) && users.size() == 1;
    }

    protected boolean release(Integer tag) {
        return users.remove(tag) && users.isEmpty();
    }

    /**
     * How many tags are held now.
     */
    public int getSessionCount() {
        return users.size();
    }
}
