/*
 * Realm entity that groups RecollectionItem rows under a uri primary key, with a name, a latest
 * date and a latest item. Each public getter and setter passes through a realmGet$ or store method
 * that reads or writes the field. The uri and the items list have getters only in this class.
 */
package com.zenrimex.cyvabex.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RecollectionGroup extends RealmObject {

    private Date latestDate;
    private String name;
    private RealmList<RecollectionItem> items;
    /**
     * Nothing here keeps this or latestDate in step with items; callers set each one separately.
     */
    private RecollectionItem latestItem;

    public RecollectionGroup() {
    }

    @Override
    public String toString() {
        // Prints the whole items list through each item's toString, so the output grows with the
        // group.
        return "RecollectionGroup{" +
                "uri='" + getUri() + '\'' +
                ", latestDate=" + getLatestDate() +
                ", name='" + getName() + '\'' +
                ", items=" + getItems() +
                ", latestItem=" + getLatestItem() +
                '}';
    }

    public String getUri() {
        return realmGet$uri();
    }

    public Date getLatestDate() {
        return realmGet$latestDate();
    }

    public void setLatestDate(Date latestDate) {
        storeLatestDate(latestDate);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        storeName(name);
    }

    public RealmList<RecollectionItem> getItems() {
        return realmGet$items();
    }

    public RecollectionItem getLatestItem() {
        return realmGet$latestItem();
    }

    public void setLatestItem(RecollectionItem latestItem) {
        storeLatestItem(latestItem);
    }

    /**
     * Returns the same field as getItems, but typed as a raw RealmList; getItems hands it back
     * with the element type.
     */
    public RealmList realmGet$items() {
        return items;
    }

    public RecollectionItem realmGet$latestItem() {
        return latestItem;
    }

    public void storeLatestItem(RecollectionItem latestItem) {
        this.latestItem = latestItem;
    }

    public void storeName(String name) {
        this.name = name;
    }

    public void storeLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }

    public String realmGet$name() {
        return name;
    }

    public Date realmGet$latestDate() {
        return latestDate;
    }

    public String realmGet$uri() {
        return uri;
    }

    @PrimaryKey
    private String uri;
}
