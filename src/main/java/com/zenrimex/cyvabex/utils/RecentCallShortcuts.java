/*
 * Keeps the app's dynamic launcher shortcuts in step with recent conversations. refreshShortcuts
 * runs an RxJava chain on the io scheduler. prepareShortcuts creates an instance, clears all
 * dynamic shortcuts and passes the instance on only when a user is logged in. addRecentShortcuts
 * then reads up to four non-group conversations from Realm and adds one shortcut for each, with an
 * avatar icon and a launch intent.
 */
package com.zenrimex.cyvabex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.view.AvatarView;

import java.util.Collections;

import io.realm.Realm;
import io.realm.RealmResults;

public class RecentCallShortcuts {
    private ShortcutManager shortcutManager;
    private int largeIconSize;

    /**
     * Private, so instances come only from prepareShortcuts.
     */
    private RecentCallShortcuts(Context context) {
        shortcutManager = context.getSystemService(ShortcutManager.class);
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        largeIconSize = activityManager.getLauncherLargeIconSize();
    }

    /**
     * addDynamicShortcuts updates a dynamic shortcut in place when one with the same id already
     * exists.
     */
    public void addShortcut(String uid, String name, String label, Icon icon, Intent intent) {
        ShortcutInfo shortcut = buildShortcut(uid, name, label, icon, intent);
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
    }

    public void removeAllShortcuts() {
        shortcutManager.removeAllDynamicShortcuts();
    }

    /**
     * The id is a fixed prefix plus the conversation uid, so each conversation maps to one id;
     * name becomes the long label and label the short one.
     */
    public ShortcutInfo buildShortcut(String uid, String name, String label, Icon icon,
                                      Intent intent) {
        return new ShortcutInfo.Builder(App.getInstance(), "shortcut_manager_id_search" + uid)
                .setLongLabel(name)
                .setShortLabel(label)
                .setIcon(icon)
                .setIntent(intent)
                .build();
    }

    /**
     * If prepareShortcuts emits nothing, zipWith never fires and no shortcut is added. subscribeOn
     * moves clearing, Realm reads and image loading onto the io scheduler.
     * onErrorReturnItem(false) ends the chain quietly on error, so shortcuts added before the
     * failure stay.
     */
    public static void refreshShortcuts(Context context) {
        io.reactivex.Observable.just(context)
                .flatMap(RecentCallShortcuts::prepareShortcuts)
                .zipWith(io.reactivex.Observable.just(context), RecentCallShortcuts::addRecentShortcuts)
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Shortcuts are cleared before the login check, so a logged-out user ends up with none.
     */
    private static io.reactivex.ObservableSource<RecentCallShortcuts> prepareShortcuts(Context context) throws Exception {
        RecentCallShortcuts s = new RecentCallShortcuts(context);
        s.removeAllShortcuts();
        if (TextUtils.isEmpty(AppPrefs.getLoginedUser(context))) {
            return io.reactivex.Observable.empty();
        }
        return io.reactivex.Observable.just(s);
    }

    private static Boolean addRecentShortcuts(
            RecentCallShortcuts shortcuts, Context context) throws Exception {
        // try-with-resources closes the Realm when the loop finishes or throws; the query results
        // are read only inside it.
        try (Realm realm = RealmHelper.getRealm(context)) {
            RealmResults<Conversation> conversations =
                    ConversationManager.queryNonGroupConversations(realm).where().limit(4L).findAll();
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conv = conversations.get(i);
                String displayName = ConversationManager.getDisplayName(context, conv);
                String avatarSmall = ImageLoader2.normalizeUrl(conv.getAvatarSmall());

                // Avatar bitmap
                Bitmap avatarBitmap = null;
                // Same fallback as PersonShortcutHelper: the loaded URL image when possible,
                // otherwise a generated avatar requested with (int)(largeIconSize × 0.35), for
                // example 67 for 192.
                try {
                    if (!TextUtils.isEmpty(avatarSmall)) {
                        avatarBitmap = ImageLoader2.getResizedBitmap(ImageLoader.with(context)
                                .asBitmap()
                                .load(avatarSmall));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (avatarBitmap == null) {
                    avatarBitmap = AvatarView.createAvatarBitmap(context,
                            displayName, (int) (shortcuts.largeIconSize * 0.35F), Color.WHITE,
                            shortcuts.largeIconSize);
                }
                // createWithAdaptiveBitmap exists only from API 26, so earlier releases get a
                // plain bitmap icon.
                Icon icon = AndroidVersion.isApi26OrLater()
                        ? Icon.createWithAdaptiveBitmap(avatarBitmap)
                        : Icon.createWithBitmap(avatarBitmap);

                Intent intent = new Intent(context, IntermediateJumpEmptyActivity.class);
                intent.putExtra("extra_uid", conv.getUid());
                intent.putExtra("extra_uri", conv.getUri());
                intent.putExtra("extra_display_name", displayName);
                // This is the normalized URL, not the raw value stored on the conversation.
                intent.putExtra("extra_avatar_small", avatarSmall);
                intent.setAction("com.zenrimex.cyvabex.shortcut.ADD_SHORTCUT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", false);

                // The display name serves as both the long and the short label.
                shortcuts.addShortcut(conv.getUid(), displayName, displayName, icon, intent);
            }
        }
        return true;
    }

}
