package com.zenrimex.cyvabex.realm;

import io.realm.RealmObject;

/**
 * Deprecated record with a count and a timestamp.
 */
@Deprecated
public class LegacyRecord extends RealmObject {
    /**
     * Nothing in this class writes these fields; they are only read through a() and b().
     */
    int count;

    long timestamp;

    public LegacyRecord() {
    }

    public int a() {
        return count;
    }


    public long b() {
        return timestamp;
    }
}
