/*
 * Runs RecentEmojiHelper against a fresh, separately named Realm in each test under a plain
 * Application. It checks that clicks are counted per emoji, that the list is ranked by count and
 * then by recency, and that the stored table and the returned list are both capped. open keeps the
 * instance so closeRealm can close it after every test.
 */
package com.zenrimex.cyvabex.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Recent emojis are stored in Realm through the app's helper and read back ranked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentEmojiHelperTest {

    private Realm realm;

    /**
     * Realm.init must come before getInstance; the distinct name per test keeps each test's rows
     * apart.
     */
    private Realm open(String name) {
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(name).build());
        return realm;
    }

    @After
    public void closeRealm() {
        // Closes the instance open stored, so every test must call open before anything else.
        realm.close();
    }

    @Test
    public void clicksAreCountedAndRankedByCountThenRecency() throws InterruptedException {
        Realm realm = open("emoji-rank");
        RecentEmojiHelper.recordEmojiClick(realm, "a");
        // The sleeps give each first click a later time than the one before, so recency can decide
        // between equal counts.
        Thread.sleep(5);
        RecentEmojiHelper.recordEmojiClick(realm, "b");
        Thread.sleep(5);
        RecentEmojiHelper.recordEmojiClick(realm, "c");
        // "a" now counts 2 and leads; "b" and "c" count 1 each, and "c" was clicked later, so the
        // ranking is a, c, b.
        RecentEmojiHelper.recordEmojiClick(realm, "a");

        assertEquals(3, realm.where(RecentEmoji.class).count());
        assertEquals(2, realm.where(RecentEmoji.class).equalTo("emoji", "a").findFirst().getClickCount());
        List<CharSequence> ranked = RecentEmojiHelper.getRecentEmojiList(realm);
        assertEquals(Arrays.<CharSequence>asList("a", "c", "b"), ranked);
    }

    @Test
    public void tableIsTrimmedToSixtyAndListToFortyFive() {
        Realm realm = open("emoji-trim");
        // 91 distinct emojis are clicked once each; the table keeps 60 of them and the list
        // returns 45.
        for (int i = 0; i < 91; i++) {
            RecentEmojiHelper.recordEmojiClick(realm, "e" + i);
        }
        assertEquals(60, realm.where(RecentEmoji.class).count());
        assertEquals(45, RecentEmojiHelper.getRecentEmojiList(realm).size());
    }
}
