/*
 * Keeps a Realm-stored reference count for each local document path, and deletes the file and its
 * image-cache entry once that count falls to zero or below. addDocument and
 * increaseDocumentReference run asynchronously through TaskRunner, each in its own transaction.
 * The release methods use the caller's Realm instead: releaseCallLogDocuments opens a transaction
 * only when none is active, while releaseCallLogDocumentsInTransaction needs the caller to hold
 * one already. The two paths to release come from the call log's JSON content.
 */
package com.zenrimex.cyvabex.document;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;

import io.realm.Realm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentManager {

    /**
     * The first call for a path creates its record with count 1 and the given size. Later calls
     * for the same path only add one to the count and keep the size stored first. A null or empty
     * path returns before any task is queued.
     */
    public static void addDocument(final String path, final long size) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TaskRunner.execute(new RealmTask<Void>("DocumentManager.addDocument", null) {
            @Override
            protected void execute(Void v) {
                realm.beginTransaction();
                try {
                    DocumentRecord documentRecord = realm.where(DocumentRecord.class).equalTo("path", path).findFirst();
                    if (documentRecord == null) {
                        documentRecord = realm.createObject(DocumentRecord.class, path);
                        documentRecord.updateSize(size);
                        documentRecord.updateRefCount(1);
                    } else {
                        documentRecord.updateRefCount(documentRecord.getRefCount() + 1);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Unlike addDocument, a path with no record is left alone, so this never creates a record.
     */
    public static void increaseDocumentReference(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TaskRunner.execute(new RealmTask<String>("DocumentManager.increaseDocumentReference", path) {
            @Override
            protected void execute(String path) {
                realm.beginTransaction();
                try {
                    DocumentRecord documentRecord = realm.where(DocumentRecord.class).equalTo("path", path).findFirst();
                    if (documentRecord != null) {
                        documentRecord.updateRefCount(documentRecord.getRefCount() + 1);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    private static void releaseDocument(Realm realm, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // If the caller already has a transaction open, this joins it instead of starting one, and
        // leaves commit and cancel to that caller.
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        try {
            DocumentRecord documentRecord = realm.where(DocumentRecord.class).equalTo("path", path).findFirst();
            if (documentRecord != null) {
                documentRecord.updateRefCount(documentRecord.getRefCount() - 1);
                // Only the file and cache entry are removed; the record itself stays at its count.
                // For example, a count of 1 drops to 0 and the file is deleted; a later
                // addDocument for that path then raises the count to 1 again.
                if (documentRecord.getRefCount() <= 0) {
                    deleteFile(documentRecord.getPath());
                    evictCachedFile(documentRecord.getPath());
                }
            }
            if (!inTransaction) {
                realm.commitTransaction();
            }
        } catch (Throwable t) {
            if (!inTransaction && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Same steps as releaseDocument, but it never opens or closes a transaction, so the caller
     * must already be inside one. Any exception goes back to the caller.
     */
    private static void releaseDocumentInTransaction(Realm realm, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DocumentRecord documentRecord = realm.where(DocumentRecord.class).equalTo("path", path).findFirst();
        if (documentRecord != null) {
            documentRecord.updateRefCount(documentRecord.getRefCount() - 1);
            if (documentRecord.getRefCount() <= 0) {
                deleteFile(documentRecord.getPath());
                evictCachedFile(documentRecord.getPath());
            }
        }
    }

    public static void releaseCallLogDocuments(Realm realm, CallLog callLog) {
        // Only call logs of type 6 are handled; for any other type this returns without touching
        // Realm.
        if (callLog.getType() == 6) {
            try {
                JSONObject jsonObject = new JSONObject(callLog.getContent());
                // A missing key gives an empty path, and releaseDocument skips an empty path.
                releaseDocument(realm, jsonObject.optString("thumbnailLocalPath"));
                releaseDocument(realm, jsonObject.optString("originalUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseCallLogDocumentsInTransaction(Realm realm, CallLog callLog) {
        if (callLog.getType() == 6) {
            try {
                JSONObject jsonObject = new JSONObject(callLog.getContent());
                releaseDocumentInTransaction(realm, jsonObject.optString("thumbnailLocalPath"));
                releaseDocumentInTransaction(realm, jsonObject.optString("originalUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Cache entries are keyed by the same path string as the deleted file.
     */
    private static void evictCachedFile(String path) {
        ImageLoader2.getInstance(App.getInstance()).removeCacheEntry(path);
    }
}
