/*
 * Classifies a contact as friend, stranger or visible from its uid and the ServerFriend record
 * that BuddyRelationSync finds in the given Realm, and runs a one-time IM setup. Friend and
 * stranger are checked separately, so one contact can meet both or neither. isVisibleContact
 * combines the two checks with kids mode and the block-strangers profile setting.
 */
package com.zenrimex.cyvabex.realm;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.guide.StrangerReminderGuide;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.Realm;

public class ContactHelper {

    public static void initImOnce(Context context) {
        if (AppPrefs.isImInitialized(context)) {
            return;
        }

        MessageManager.sendSystemGuide(new StrangerReminderGuide(context));

        // The flag is saved only after the guide is sent, so if sendSystemGuide throws, the next
        // call tries again.
        AppPrefs.setImInitialized(context);
    }

    public static boolean isFriendContact(Realm realm, String uid, String number, String phoneName, String displayName, String localAlias) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        } else if (UserIdUtils.isSystemUid(uid)) {
            return false;
        }
        ServerFriend serverFriend = BuddyRelationSync.findServerFriend(realm, uid, number, false,
                phoneName, displayName, localAlias);
        // Friend here means a record with a valid uid and relation type 16; an empty or system uid
        // is never a friend.
        return serverFriend != null && serverFriend.isUidValid() && serverFriend.isRelationType16();
    }

    public static boolean isStrangerContact(Realm realm, String uid, String number, String phoneName, String displayName, String localAlias) {
        if (TextUtils.isEmpty(uid)) {
            // 非好友
            return true;
        } else if (UserIdUtils.isSystemUid(uid)) {
            // 系统uid
            return false;
        }
        ServerFriend serverFriend = BuddyRelationSync.findServerFriend(realm, uid, number, false,
                phoneName, displayName, localAlias);
        // A contact stops being a stranger only with a valid record of relation type 13, or,
        // outside kids mode, a valid record that has a contact name.
        return !(serverFriend != null && serverFriend.isUidValid() && (
                serverFriend.isRelationType13() || (!App.isKidsMode() && serverFriend.hasContactName())));
    }

    public static boolean isVisibleContact(Realm realm, String uid, String number, String phoneName, String displayName, String localAlias, String groupId) {
        // Group ids are never visible. Example: outside kids mode with strangers not blocked, only
        // friend contacts are visible; turning either setting on adds strangers too.
        return !UserIdUtils.isGroupId(groupId) && (
                isFriendContact(realm, uid, number, phoneName, displayName, localAlias) ||
                        (isStrangerContact(realm, uid, number, phoneName, displayName, localAlias) &&
                                (App.isKidsMode() || ProfileManager.getInstance().isBlockStrangers()))
        );
    }
}
