/*
 * Realm record holding, per uid, the time groups were last fetched; -1 marks no recorded fetch,
 * the same value ServerGroupHelpers.getFetchAllGroupTime returns when no record exists.
 */
package com.zenrimex.cyvabex.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GroupFetchRecord extends RealmObject {
    @PrimaryKey
    private String uid;
    private long fetchTime;

    public GroupFetchRecord() {
        fetchTime = -1;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void updateFetchTime(long time) {
        fetchTime = time;
    }

    public long getFetchTime() {
        return fetchTime;
    }
}
