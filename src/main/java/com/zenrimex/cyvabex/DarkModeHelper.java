package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrimex.cyvabex.realm.RecommendContact;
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
     * New friend suggestions not yet seen, as SuggestedContactStorage.markNewAsRead clears them.
     */
    public static long getNewFriendsUnread(Realm realm) {
        return realm.where(RecommendContact.class).equalTo("isNew", true)
                .in("source", new String[]{"from_new_contact", "from_new_recommend"}).count();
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
