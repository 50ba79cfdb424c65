package com.zenrimex.cyvabex.realm;

import io.realm.RealmObject;

/**
 * Deprecated record with a count and a timestamp.
 */
@Deprecated
public class LegacyRecord extends RealmObject {
    /**
     * Nothing in this class writes these fields; they are only read through the realmGet$ accessors.
     */
    int count;

    long timestamp;

    public LegacyRecord() {
    }

    public int realmGet$count() {
        return count;
    }


    public long realmGet$timestamp() {
        return timestamp;
    }
}
