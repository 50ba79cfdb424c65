/*
 * Copies the device's image and video entries from the media store into Realm and keeps them in
 * step each time an intent is handled. onHandleIntent first reads every matching row into detached
 * MediaFile objects. It then either stores them all when Realm holds none, or deletes records
 * whose ids have vanished, closes the gaps those deletions leave in the selection order, and
 * upserts new or changed rows while keeping their selection and edit state. When unparsed records
 * remain, markMediaParsed calls prepare on detached copies and writes width, height, orientation
 * and the parsed flag back. queryUnparsedMedia is the query both stages use to find records that
 * still need that pass.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.utils.Logger;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.List;

/**
 * Syncs the device's images and videos from the media store into Realm.
 */

public class MediaIntentService extends IntentService {
    /**
     * Column order matters: the code reads columns by position, using index 1 (media type) in the
     * selection, index 6 (date added) for ordering, and indices 0 to 13 for each MediaFile field.
     */
    private static final String[] mediaProjection = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT, MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.DURATION, MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};

    public MediaIntentService() {
        // The string only names the IntentService worker thread; intents are handled one at a time
        // on that thread.
        super("MediaIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<MediaFile> localMediaFiles = com.google.common.collect.Lists.newArrayList();
        boolean forceUpdate = false;
        boolean localListComplete = true;
        try {
            ContentResolver resolver = getContentResolver();
            Uri baseUri = MediaStore.Files.getContentUri("external");
            String[] projection = mediaProjection;
            // Newest rows come first because column 6 is DATE_ADDED.
            String orderBy = projection[6] + " DESC";
            // Keeps only rows whose media type is image or video, so other files in the external
            // volume are skipped.
            String selection = projection[1] + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + projection[1] + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            try (Cursor cursor = resolver.query(baseUri, projection, selection, null, orderBy)) {
                // A null cursor yields no rows and marks the device list as incomplete.
                if (cursor == null) {
                    localListComplete = false;
                }
                // The null check in the loop condition skips the loop when the query returned no
                // cursor.
                for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // A row that fails to convert is logged and dropped, and the list is marked
                    // incomplete so that the deletion step below does not run on partial data.
                    try {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setId(cursor.getInt(cursor.getColumnIndex(mediaProjection[0])));
                        mediaFile.setMediaType(cursor.getInt(cursor.getColumnIndex(mediaProjection[1])));
                        mediaFile.setDisplayName(
                                cursor.getString(cursor.getColumnIndex(mediaProjection[2])));
                        mediaFile.setPath(cursor.getString(cursor.getColumnIndex(mediaProjection[3])));
                        mediaFile.setSize(cursor.getLong(cursor.getColumnIndex(mediaProjection[4])));
                        mediaFile.setMimeType(
                                cursor.getString(cursor.getColumnIndex(mediaProjection[5])));
                        mediaFile.setDateAdded(
                                cursor.getLong(cursor.getColumnIndex(mediaProjection[6])));
                        mediaFile.setDateModified(
                                cursor.getLong(cursor.getColumnIndex(mediaProjection[7])));
                        mediaFile.setWidth(cursor.getInt(cursor.getColumnIndex(mediaProjection[8])));
                        mediaFile.setHeight(cursor.getInt(cursor.getColumnIndex(mediaProjection[9])));
                        mediaFile.setOrientation(
                                cursor.getInt(cursor.getColumnIndex(mediaProjection[10])));
                        mediaFile.setDuration(
                                cursor.getLong(cursor.getColumnIndex(mediaProjection[11])));
                        mediaFile.setBucketId(
                                cursor.getInt(cursor.getColumnIndex(mediaProjection[12])));
                        mediaFile.setBucketDisplayName(
                                cursor.getString(cursor.getColumnIndex(mediaProjection[13])));
                        localMediaFiles.add(mediaFile);
                    } catch (Exception e) {
                        Logger.errorWithException("JusMediaStore", "Track media fail", e);
                        localListComplete = false;
                    }
                }
            }
        } catch (Throwable ex) {
            Logger.errorWithException("JusMediaStore", "Query media fail", ex);
            // Returning here skips the Realm stage and the outer finally, so a failed query never
            // triggers the parsing pass.
            return;
        }

        try {
            try (Realm realm = RealmProvider.getRealm(this)) {
                // Records with id -1 are left out here and in every later query, so they are never
                // counted, deleted or parsed by this code.
                final RealmResults<MediaFile> realmMediaFiles = realm.where(MediaFile.class).notEqualTo("id", Integer.valueOf(-1))
                        .sort("dateAdded", Sort.DESCENDING).findAll();
                Logger.info("JusMediaStore",
                        "System media size is " + localMediaFiles.size()
                                + ", realm media size is "
                                + realmMediaFiles.size());
                // Nothing on the device and nothing stored means there is nothing to sync;
                // forceUpdate is still false, so no parsing runs.
                if (realmMediaFiles.isEmpty() && localMediaFiles.isEmpty()) {
                    return;
                }
                // First run: all rows go in a single transaction, and forceUpdate is set even if
                // saving failed, so markMediaParsed runs and simply finds nothing when the save
                // was rolled back.
                if (realmMediaFiles.isEmpty()) {
                    realm.beginTransaction();
                    try {
                        realm.copyToRealm(localMediaFiles, new ImportFlag[0]);
                        realm.commitTransaction();
                    } catch (Throwable ex) {
                        Logger.errorWithException("JusMediaStore", "first save media fail", ex);
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                    // Everything was just stored, so all of it still needs parsing
                    forceUpdate = true;
                } else {
                    // Ids are boxed into an Integer array because the Realm in() filter takes one.
                    Integer[] localMediaIds = new Integer[localMediaFiles.size()];
                    for (int i = 0; i < localMediaIds.length; i++) {
                        localMediaIds[i] = localMediaFiles.get(i).getId();
                    }

                    // Stored files that no longer exist on the device
                    RealmResults<MediaFile> selectedMediaFiles = realm.where(MediaFile.class).not()
                            .in("id", localMediaIds).and().notEqualTo("id", Integer.valueOf(-1))
                            .sort("selectedIndex").findAll();

                    try {
                        // Stored records are removed only when every device row was read, since a
                        // partial list would make present files look deleted.
                        if (localListComplete && !selectedMediaFiles.isEmpty()) {
                            realm.beginTransaction();

                            List<Integer> selectedIndexList = com.google.common.collect.Lists.newArrayList();
                            for (MediaFile mediaFile : selectedMediaFiles) {
                                int selectedIndex = mediaFile.getSelectedIndex();
                                if (selectedIndex > 0) {
                                    selectedIndexList.add(selectedIndex);
                                }
                            }

                            // Shift the remaining selections down to close the gaps left by removed files
                            if (selectedIndexList.size() > 0) {
                                // The removed records are sorted by selectedIndex ascending, so
                                // the first positive entry is the smallest removed selection.
                                int minSelectedIndex = selectedIndexList.get(0);
                                RealmResults<MediaFile> minSelectedIndexMediaFiles = realm.where(MediaFile.class)
                                        .greaterThan("selectedIndex", minSelectedIndex).and()
                                        .not().in("selectedIndex", selectedIndexList.toArray(new Integer[0]))
                                        .findAll();
                                for (MediaFile mediaFile : minSelectedIndexMediaFiles) {
                                    // Each survivor is moved down by the number of removed indices
                                    // below it. Example: removed [2, 5]; index 6 is above 5 at i=1
                                    // and becomes 6-2=4, while index 3 fails at i=1, passes at i=0
                                    // and becomes 2.
                                    for (int i = selectedIndexList.size() - 1; i >= 0; i--) {
                                        if (mediaFile.getSelectedIndex() > selectedIndexList.get(i)) {
                                            mediaFile.setSelectedIndex(
                                                    mediaFile.getSelectedIndex() - i - 1);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Deletion comes after renumbering, because the renumbering query
                            // relies on the removed indices being excluded from it.
                            selectedMediaFiles.deleteAllFromRealm();

                            if (selectedIndexList.size() > 0) {
                                // After selections were removed, every record whose selectedIndex
                                // or selectedIndexForPreview is 0 gets its preview index set equal
                                // to its selectedIndex.
                                RealmResults<MediaFile> noSelectedRealmMediaFiles = realm.where(MediaFile.class)
                                        .equalTo("selectedIndex", 0).or()
                                        .equalTo("selectedIndexForPreview", 0).findAll();
                                for (MediaFile rf : noSelectedRealmMediaFiles) {
                                    rf.setSelectedIndexForPreview(rf.getSelectedIndex());
                                }
                            }
                        }

                        for (MediaFile lf : localMediaFiles) {
                            // Each device row is matched to a stored record by media store id.
                            MediaFile rf = realm.where(MediaFile.class).equalTo("id", Integer.valueOf(lf.getId())).findFirst();
                            if (rf == null) {
                                // The transaction is opened lazily and stays open across the loop,
                                // so all inserts and updates commit together.
                                if (!realm.isInTransaction()) {
                                    realm.beginTransaction();
                                }
                                realm.copyToRealmOrUpdate(lf, new ImportFlag[0]);
                            } else {
                                // A stored record counts as unchanged when date added, date
                                // modified, size and bucket name all match; the other columns are
                                // not compared.
                                if (lf.getDateAdded() == rf.getDateAdded()
                                        && lf.getDateModified() == rf.getDateModified()
                                        && lf.getSize() == rf.getSize()
                                        && TextUtils.equals(lf.getBucketDisplayName(),
                                        rf.getBucketDisplayName())) {
                                    continue;
                                }
                                Logger.info("JusMediaStore", "local media file changed:"
                                        + lf.toString() + ", " + rf.toString());
                                // The replacement object would overwrite the stored state, so
                                // selection order, edit URI and a positive preview index are
                                // copied onto it before the upsert.
                                if (rf.getSelectedIndex() > 0 || !TextUtils.isEmpty(rf.getEditUri())) {
                                    lf.setSelectedIndex(rf.getSelectedIndex());
                                    lf.setEditUri(rf.getEditUri());
                                }
                                if (rf.getSelectedIndexForPreview() > 0) {
                                    lf.setSelectedIndexForPreview(rf.getSelectedIndexForPreview());
                                }

                                if (!realm.isInTransaction()) {
                                    realm.beginTransaction();
                                }
                                realm.copyToRealmOrUpdate(lf, new ImportFlag[0]);
                            }
                        }

                        // No transaction is open if nothing was deleted, added or changed, so a
                        // commit is attempted only when one was started.
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    } catch (Throwable ex) {
                        // Any failure rolls back the whole sync, including deletions and
                        // renumbering done earlier in the same transaction.
                        Logger.errorWithException("JusMediaStore", "update media fail", ex);
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        // Computed in finally, so parsing is still triggered after a failed sync
                        // if earlier runs left unparsed records.
                        forceUpdate = queryUnparsedMedia(realm).where().count() > 0;
                    }
                }
            }
        } finally {
            // Runs after the Realm from the sync stage is closed, because markMediaParsed opens
            // its own instances.
            if (forceUpdate) {
                markMediaParsed(this);
            }
        }
    }

    /**
     * Uses two separate Realm instances so that prepare runs on detached copies while no Realm is
     * open. Only width, height and orientation are taken from the copies; the parsed flag is set
     * to true for each record still present.
     */
    private static void markMediaParsed(Context context) {
        List<MediaFile> realmMediaFiles = com.google.common.collect.Lists.newArrayList();
        try (Realm realm = RealmProvider.getRealm(context)) {
            for (MediaFile mediaFile1 : queryUnparsedMedia(realm)) {
                // copyFromRealm gives standalone objects that stay usable after this Realm is
                // closed.
                realmMediaFiles.add(realm.copyFromRealm(mediaFile1));
            }
        }
        // Without unparsed records, no second Realm or transaction is opened.
        if (realmMediaFiles.size() == 0) {
            return;
        }

        for (MediaFile realmMediaFile : realmMediaFiles) {
            realmMediaFile.prepare();
        }
        try (Realm realm = RealmProvider.getRealm(context)) {
            realm.beginTransaction();
            try {
                for (MediaFile realmMediaFile : realmMediaFiles) {
                    // Records are looked up again by id, since one may have been deleted between
                    // the two Realm sessions; those are skipped.
                    MediaFile dbMediaFile = realm.where(MediaFile.class)
                            .equalTo("id", Integer.valueOf(realmMediaFile.getId())).findFirst();
                    if (dbMediaFile == null) {
                        continue;
                    }
                    dbMediaFile.setParsed(true);
                    dbMediaFile.setWidth(realmMediaFile.getWidth());
                    dbMediaFile.setHeight(realmMediaFile.getHeight());
                    dbMediaFile.setOrientation(realmMediaFile.getOrientation());
                }
                realm.commitTransaction();
            } catch (Throwable ex) {
                // A failure here is not logged; the rollback leaves the records unparsed, so a
                // later sync will select them again.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Returns live results of stored records not yet marked parsed, excluding id -1, newest first.
     */
    private static RealmResults<MediaFile> queryUnparsedMedia(Realm realm) {
        return realm.where(MediaFile.class).notEqualTo("id", Integer.valueOf(-1))
                .equalTo("parsed", Boolean.valueOf(false)).sort("dateAdded", Sort.DESCENDING).findAll();
    }
}
