/*
 * Realm row for one emoji with its click count and last-click time, which RecentEmojiHelper sorts
 * on; the setters return this so a new row can be built in one chain before insertion.
 */
package com.zenrimex.cyvabex.db;

import io.realm.RealmObject;

public class RecentEmoji extends RealmObject {
    private String emoji;
    /**
     * Primary sort key in RecentEmojiHelper, descending; timestamp breaks ties.
     */
    private long clickCount;

    private long timestamp;

    public RecentEmoji() {
    }

    public String getEmoji() {
        return emoji;
    }

    public RecentEmoji setEmoji(String emoji) {
        this.emoji = emoji;
        return this;
    }

    public RecentEmoji setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public long getClickCount() {
        return clickCount;
    }

    public RecentEmoji setClickCount(long clickCount) {
        this.clickCount = clickCount;
        return this;
    }

    @Override
    public String toString() {
        return "RecentEmoji{" +
                "emoji=" + emoji +
                ", timestamp=" + timestamp +
                ", clickCount=" + clickCount +
                '}';
    }
}
