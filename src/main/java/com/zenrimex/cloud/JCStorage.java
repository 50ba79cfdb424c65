/*
 * Singleton that uploads files through the engine and follows each upload by engine notification.
 * uploadFile stores the new item under the cookie the engine returned. onNotify looks storage
 * notifications up by that cookie, reports progress, and on any other storage notification drops
 * the item and reports the end. destroy removes the listener the constructor added.
 */
package com.zenrimex.cloud;

import android.util.SparseArray;

/**
 * File uploads through the engine: each upload is an item, keyed by the cookie its notifications
 * carry, reported to the callback as it progresses and when it ends.
 */
public class JCStorage implements MtcEngine.MtcNotifyListener {

    private static JCStorage sStorage;

    private final JCStorageCallback mCallback;
    private final SparseArray<JCStorageItem> mItems = new SparseArray<>();

    private JCStorage(JCStorageCallback callback) {
        mCallback = callback;
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    public static JCStorage create(JCClient client, JCStorageCallback callback) {
        if (sStorage == null) {
            // The client is not used, and a later create returns the first instance with its first
            // callback.
            sStorage = new JCStorage(callback);
        }
        return sStorage;
    }

    public static void destroy() {
        if (sStorage != null) {
            MtcEngine.getInstance().removeMtcNotifyListener(sStorage);
            sStorage = null;
        }
    }

    /** Starts uploading the file at path; null when the engine refuses. */
    public JCStorageItem uploadFile(String path) {
        JCParam.FileDeal param = new JCParam.FileDeal();
        param.type = JCParam.FileDeal.UPLOAD;
        param.path = path;
        JCResult result = MtcEngine.getInstance().dealFile(param);
        if (!result.succ) {
            return null;
        }
        JCStorageItem item = new JCStorageItem();
        // The file id is the cookie as text; for example, cookie 7 gives "7".
        item.fileId = String.valueOf(result.cookie);
        mItems.put(result.cookie, item);
        return item;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.STORAGE) {
            return;
        }
        JCStorageItem item = mItems.get(notify.cookie);
        // Notifications for cookies not started here, or already finished, are ignored.
        if (item == null) {
            return;
        }
        if (notify.storageNotify.type == JCNotify.STORAGE_PROGRESS) {
            mCallback.onFileUpdate(item);
            return;
        }
        if (notify.storageNotify.type == JCNotify.STORAGE_SEND_OK) {
            item.uri = notify.storageNotify.sendOk.uri;
        }
        // Every type other than progress ends the upload; only a send-ok sets uri, so a failed
        // upload reaches onFileResult with uri null.
        mItems.remove(notify.cookie);
        mCallback.onFileResult(item);
    }
}
