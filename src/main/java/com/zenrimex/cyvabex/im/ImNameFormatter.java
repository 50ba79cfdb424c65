package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.Realm;

import java.io.File;

/**
 * Names and local files shown with messages.
 */
public class ImNameFormatter {

    /**
     * True when the path, plain or as a file uri, names a non-empty local file.
     */
    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String filePath = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.length() > 0;
    }

    public static boolean hasLocalFile(String path) {
        return isFileExist(path);
    }

    /**
     * Gives the friend's conversation the friend's current name. Runs inside the caller's
     * transaction.
     */
    public static void update(Context context, Realm realm, ServerFriend friend) {
        Conversation conversation = ConversationManager.findConversation(realm, friend.getUid(), null);
        if (conversation != null && !TextUtils.isEmpty(friend.getDisplayName())) {
            conversation.setName(friend.getDisplayName());
        }
    }

    public static void update(Context context, Realm realm, com.zenrimex.cyvabex.friend.ServerFriend friend) {
        Conversation conversation = ConversationManager.findConversation(realm, friend.getUid(), null);
        if (conversation != null && !TextUtils.isEmpty(friend.getDisplayName())) {
            conversation.setName(friend.getDisplayName());
        }
    }

    /**
     * The "added by" line of a friend request: how the sender found this user.
     */
    public static String formatAddedBy(Context context, String addType, String groupName) {
        if (addType == null) {
            return null;
        }
        return MessageManager.getAddTypeLabel(context, addType, groupName);
    }
}
