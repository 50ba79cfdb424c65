package com.zenrimex.cyvabex.document;

import io.realm.af;
import io.realm.bo;
import io.realm.internal.n;

/**
 * One record per stored file path. refCount counts the references DocumentManager has added, and
 * at zero or below the file is deleted.
 */
public class DocumentRecord extends af implements bo {

    private String path;
    private int refCount;
    private long size;

    public DocumentRecord() {
        if (this instanceof n) {
            ((n) this).z_();
        }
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

    /**
     * Size is set only when addDocument first creates the record.
     */
    public void updateSize(long size) {
        setSize(size);
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int realmGet$refCount() {
        return refCount;
    }

    @Override
    public long realmGet$size() {
        return size;
    }
}
