/*
 * Realm entity for one recollection entry: a date, a type string, a uri and two file keys. Every
 * public setX calls a matching storeX that writes the field, and every getX reads it back through
 * realmGet$X, so the stored values are reached through these pairs. Unlike RecollectionGroup it
 * declares no primary key, so several rows may share a uri.
 */
package com.zenrimex.cyvabex.realm;

import io.realm.RealmObject;

import java.util.Date;

public class RecollectionItem extends RealmObject {

    private Date date;
    private String type;
    private String fileKey;
    private String fileSelfKey;
    private String uri;

    public RecollectionItem() {
    }

    @Override
    public String toString() {
        // Builds the string through the getters; a null field appears as the text null.
        return "RecollectionItem{" +
                "date=" + getDate() +
                ", uri='" + getUri() + '\'' +
                ", type='" + getType() + '\'' +
                ", fileKey='" + getFileKey() + '\'' +
                ", fileSelfKey='" + getFileSelfKey() + '\'' +
                '}';
    }

    public String getUri() {
        return realmGet$uri();
    }

    public void setUri(String uri) {
        storeUri(uri);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        storeDate(date);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        storeType(type);
    }

    public String getFileKey() {
        return realmGet$fileKey();
    }

    public void setFileKey(String fileKey) {
        storeFileKey(fileKey);
    }

    public String getFileSelfKey() {
        return realmGet$fileSelfKey();
    }

    public void setFileSelfKey(String fileSelfKey) {
        storeFileSelfKey(fileSelfKey);
    }

    public void storeFileSelfKey(String s) {
        this.fileSelfKey = s;
    }

    public void storeType(String s) {
        this.type = s;
    }

    public void storeDate(Date s) {
        this.date = s;
    }

    public void storeUri(String s) {
        this.uri = s;
    }

    public Date realmGet$date() {
        return date;
    }

    public String realmGet$fileSelfKey() {
        return fileSelfKey;
    }

    public String realmGet$fileKey() {
        return fileKey;
    }

    public void storeFileKey(String s) {
        this.fileKey = s;
    }

    public String realmGet$uri() {
        return uri;
    }

    public String realmGet$type() {
        return type;
    }
}
