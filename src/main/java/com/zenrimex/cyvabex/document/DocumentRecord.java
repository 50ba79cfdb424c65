/*
 * Realm model with one row per document path, keyed by path, that holds the current reference
 * count and the size stored when the record was first added. updateRefCount and updateSize forward
 * to the plain setters, and the getters read through the realmGet$ accessors.
 */
package com.zenrimex.cyvabex.document;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DocumentRecord extends RealmObject {

    @PrimaryKey
    private String path;
    private int refCount;
    private long size;

    public DocumentRecord() {
    }

    public String getPath() {
        return realmGet$path();
    }

    public int getRefCount() {
        return realmGet$refCount();
    }

    public void updateRefCount(int refCount) {
        setRefCount(refCount);
    }

    public void updateSize(long size) {
        setSize(size);
    }

    public String realmGet$path() {
        return path;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int realmGet$refCount() {
        return refCount;
    }

    public long realmGet$size() {
        return size;
    }
}
