package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrimex.cyvabex.db.FriendEntryHelper;
import com.zenrimex.cyvabex.realm.RecommendContactStorage;
import com.zenrimex.cyvabex.utils.DayNightUtils;

import io.realm.Realm;

/**
 * The friends tab badges (unread counts of its lists) and the app's dark mode state.
 */
public class DarkModeHelper {

    public static long getRecommendUnread(Realm realm) {
        return RecommendContactStorage.queryPeopleYouMayKnow(realm).where().equalTo("read", false).count();
    }

    public static long getContactsUnread(Realm realm) {
        return RecommendContactStorage.queryPeopleYouShouldInvite(realm).where().equalTo("read", false).count();
    }

    /**
     * Friend requests not yet seen: the unread request conversations, which NewFriendsListActivity marks read.
     */
    public static long getNewFriendsUnread(Realm realm) {
        return FriendEntryHelper.queryFriendConversations(realm).size();
    }

    public static long getTotalUnread(Realm realm) {
        return getRecommendUnread(realm) + getContactsUnread(realm) + getNewFriendsUnread(realm);
    }

    public static boolean isDarkModeOn(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the night mode is left to the system or to battery saver.
     */
    public static boolean isAutoDarkMode(Context context) {
        int mode = DayNightUtils.loadDayNight(context);
        return mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM || mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    }
}
