/*
 * Tracks emoji usage in Realm: each click bumps or creates a RecentEmoji row, the table is trimmed
 * once it exceeds 90 rows, and readers get rows ordered by click count, then recency.
 */
package com.zenrimex.cyvabex.db;

import com.google.common.collect.Lists;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class RecentEmojiHelper {
    /**
     * An existing row gets the current time and its count plus one; otherwise a new row starts at
     * count 1. A failed write cancels its transaction silently, and the size check below runs
     * either way.
     */
    public static void recordEmojiClick(Realm realm, CharSequence emoji) {
        RecentEmoji recentEmoji = realm.where(RecentEmoji.class).equalTo("emoji", emoji.toString()).findFirst();
        if (recentEmoji != null) {
            realm.beginTransaction();
            try {
                recentEmoji.setTimestamp(System.currentTimeMillis());
                recentEmoji.setClickCount(recentEmoji.getClickCount() + 1);
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        } else {
            RecentEmoji e = new RecentEmoji()
                    .setEmoji(emoji.toString())
                    .setTimestamp(System.currentTimeMillis())
                    .setClickCount(1);
            realm.beginTransaction();
            try {
                realm.insert(e);
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }

        long count = realm.where(RecentEmoji.class).count();
        // Trimming removes 31 rows, so 91 rows drop to 60, and the next trim comes after 31 more
        // new emojis.
        if (count > 90) {
            trimRecentEmojis(realm);
        }
    }

    public static RealmResults<RecentEmoji> queryRecentEmojis(Realm realm) {
        return realm.where(RecentEmoji.class)
                .sort("clickCount", Sort.DESCENDING, "timestamp", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Returns at most the first 45 emojis of queryRecentEmojis, so the most-clicked come first.
     */
    public static List<CharSequence> getRecentEmojiList(Realm realm) {
        List<CharSequence> recentEmojis = Lists.newArrayList();
        RealmResults<RecentEmoji> results = queryRecentEmojis(realm);
        int count = 0;
        for (RecentEmoji recentEmoji : results) {
            recentEmojis.add(recentEmoji.getEmoji());
            count++;
            if (count >= 45) {
                break;
            }
        }
        return recentEmojis;
    }

    // Drops the 31 least used entries
    private static void trimRecentEmojis(Realm realm) {
        realm.beginTransaction();
        try {
            // Because the results are sorted by click count then timestamp, both descending, each
            // deleteLastFromRealm removes the least-clicked row, the oldest first among equal
            // counts; the loop runs for i from 0 through 30.
            RealmResults<RecentEmoji> results = queryRecentEmojis(realm);
            for (int i = 0; i <= 30; i++) {
                results.deleteLastFromRealm();
            }
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
