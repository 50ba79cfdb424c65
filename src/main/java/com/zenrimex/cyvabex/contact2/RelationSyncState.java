package com.zenrimex.cyvabex.contact2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 用户关系同步状态
 */
public class RelationSyncState extends RealmObject {

    /**
     * baseTime is read through realmGet$baseTime() and getBaseTime, and written through
     * setBaseTime. enabled has no setter in this class.
     */
    @PrimaryKey
    private String key;
    private long baseTime;
    private boolean enabled;

    public RelationSyncState() {
    }

    public long getBaseTime() {
        return realmGet$baseTime();
    }

    public void updateBaseTime(long baseTime) {
        setBaseTime(baseTime);
    }

    public String realmGet$key() {
        return key;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public long realmGet$baseTime() {
        return baseTime;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }
}
