package com.zenrimex.cyvabex.realm;

import io.realm.RealmObject;
import io.realm.by;
import io.realm.internal.RealmObjectProxy;

/**
 * Deprecated record with a count and a timestamp.
 */
@Deprecated
public class LegacyRecord extends RealmObject implements by {
    /**
     * Nothing in this class writes these fields; they are only read through a() and b().
     */
    int count;

    long timestamp;

    public LegacyRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).z_();
        }
    }

    @Override
    public int a() {
        return count;
    }


    @Override
    public long b() {
        return timestamp;
    }
}
