/*
 * Holds one ringtone choice as a type number, a URI-or-key string and a title. The two setters
 * return this so they can be chained, while the type is fixed at construction. fromKey builds an
 * entry from a stored key and leaves the title null.
 */
package com.zenrimex.cyvabex.settings;

public class Ringtone2 {
    private int type;
    private String uriOrKey;
    private String title;

    public Ringtone2(int type, String uriOrKey, String title) {
        this.type = type;
        this.uriOrKey = uriOrKey;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUriOrKey() {
        return uriOrKey;
    }

    public Ringtone2 setUriOrKey(String uriOrKey) {
        this.uriOrKey = uriOrKey;
        return this;
    }

    public Ringtone2 setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "Ringtone{" +
                ", mType=" + type +
                ", mUriOrKey=" + uriOrKey +
                ", mTitle=" + title +
                '}';
    }

    public static Ringtone2 fromKey(String key) {
        int type = 0;
        // The comparison is case-sensitive: only these sixteen keys get type 3, and any other key,
        // including null, keeps type 0. For example, "Bloom" gives type 3 and "bloom" gives 0.
        if ("Echo".equals(key)
                || "Wind_Dance".equals(key)
                || "Warble".equals(key)
                || "March".equals(key)

                || "Baby_Laugh".equals(key)
                || "Beating_Fingertip".equals(key)
                || "Bloom".equals(key)
                || "Dream".equals(key)

                || "Green_Carnival".equals(key)
                || "Happy_Holiday".equals(key)
                || "How_Deep_Is_Your_Love".equals(key)
                || "Morning".equals(key)

                || "Mozart".equals(key)
                || "Potpourri".equals(key)
                || "Rain_In_March".equals(key)
                || "Waking_Up".equals(key)) {
            type = 3;
        }
        return new Ringtone2(type, key, null);
    }
}
