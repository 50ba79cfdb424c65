package com.zenrimex.cyvabex.db;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.MediaUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;

public class MessageChatHelper {
    /**
     * Builds an unmanaged MessageChat and hands it to TaskRunner. All reads and writes happen
     * inside execute, which receives this same object and uses the task's own realm.
     */
    public static void addOrUpdateBackground(final Context context, String uid, String background) {
        final MessageChat ms = new MessageChat();
        ms.setUid(uid);
        ms.setBackground(background);
        TaskRunner.run(new RealmTask<MessageChat>("MessageChatHelpers.addOrUpdateBackground", context, ms) {
            @Override
            protected void execute(MessageChat ms) {
                // realm and context are the task's own fields
                final String savePath = ms.getBackground();
                if (savePath.startsWith("file://")) {
                    final File file = new File(MediaUtils.getBackgroundFilePath(context, Uri.parse(savePath).getPath()));
                    final String uri = Uri.fromFile(file).toString();
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                            FileUtil.copyFile(new File(Uri.parse(ms.getBackground()).getPath()), file);
                        }
                        // Runs only when no IOException was thrown. On an exception the catch is
                        // empty, so the background keeps the caller's original URI and that URI is
                        // what gets stored.
                        ms.setBackground(uri);
                    } catch (IOException e) {
                    }
                } else if (savePath.startsWith("content://")) {
                    final File file = new File(MediaUtils.getBackgroundFilePathForUri(context, Uri.parse(savePath)));
                    final String uri = Uri.fromFile(file).toString();
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                            FileUtil.copyUriToFile(context, Uri.parse(ms.getBackground()), file);
                        }
                        ms.setBackground(uri);
                    } catch (IOException e) {
                    }
                }
                // Reads the currently stored record, if any, so the new value can be compared with
                // the old one.
                final MessageChat messageChat = realm.where(MessageChat.class).equalTo("uid", ms.getUid()).findFirst();
                // Stops when the stored background already equals the new one. TextUtils.equals
                // also treats two nulls as equal.
                if (null != messageChat && TextUtils.equals(messageChat.getBackground(), ms.getBackground())) {
                    return;
                }
                // Clearing a chat that has no record is a no-op. This return also ensures
                // messageChat is non-null whenever deleteFromRealm runs below.
                if (messageChat == null && TextUtils.isEmpty(ms.getBackground())) {
                    return;
                }
                // Delete the old copied background file if no other chat still uses it
                if (null != messageChat && (messageChat.getBackground().startsWith("file://") || messageChat.getBackground().startsWith("content://"))
                        && Uri.parse(messageChat.getBackground()).getPath().startsWith(MediaUtils.getBackgroundDir(context).getAbsolutePath())
                        && realm.where(MessageChat.class).notEqualTo("uid", ms.getUid()).equalTo("background", messageChat.getBackground()).count() == 0L) {
                    new File(Uri.parse(messageChat.getBackground()).getPath()).delete();
                }
                // An empty background removes the record; any other value inserts or overwrites it
                // by uid.
                realm.beginTransaction();
                try {
                    if (TextUtils.isEmpty(ms.getBackground())) {
                        messageChat.deleteFromRealm();
                    } else {
                        realm.copyToRealmOrUpdate(ms);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    // Any throw is swallowed after the transaction is cancelled, leaving the
                    // stored record unchanged. The isInTransaction check guards against cancelling
                    // when no transaction is open.
                    if(realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Returns a Realm query result, so it can only be used on the thread that owns realm.
     */
    public static RealmResults<MessageChat> findAllByUid(Realm realm, String uid) {
        return realm.where(MessageChat.class).equalTo("uid", uid).findAll();
    }
}
