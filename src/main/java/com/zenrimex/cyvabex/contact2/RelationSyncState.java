package com.zenrimex.cyvabex.contact2;

import io.realm.af;
import io.realm.bq;
import io.realm.internal.n;

/**
 * 用户关系同步状态
 */
public class RelationSyncState extends af implements bq {

    /**
     * baseTime is read through c() and getBaseTime, and written through setBaseTime. enabled has
     * no setter in this class.
     */
    private String key;
    private long baseTime;
    private boolean enabled;

    public RelationSyncState() {
        if (this instanceof n) {
            ((n) this).z_();
        }
    }

    public long getBaseTime() {
        return c();
    }

    public void updateBaseTime(long baseTime) {
        setBaseTime(baseTime);
    }

    @Override
    public String b() {
        return key;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    @Override
    public long c() {
        return baseTime;
    }

    @Override
    public boolean d() {
        return enabled;
    }
}
