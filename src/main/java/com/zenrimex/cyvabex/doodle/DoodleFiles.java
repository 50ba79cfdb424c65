/*
 * Hands out file paths for new mp4, self-view mp4, amr and jpg recordings in one media folder, and
 * keeps Realm records of saved files grouped by uri. Each new path comes from a minute-precision
 * timestamp and goes through getStorageDir, which caches the folder paths and renames an existing
 * favorite folder before any path is returned. Static fields shared across calls remember the last
 * plain name of each kind. In each group the items stay ordered newest first, so index 0 is always
 * the group's latest item, both when records are added and when one is deleted.
 */
package com.zenrimex.cyvabex.doodle;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RecollectionGroup;
import com.zenrimex.cyvabex.realm.RecollectionItem;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.cyvabex.ui.FileUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoodleFiles {
    /**
     * Keeps only mp4, jpg and amr files; it is used to pick the files to rescan after the favorite
     * folder is renamed.
     */
    private static FileFilter mediaFilter = DoodleFiles::isMediaFile;

    private static String favoriteDir;// favorite 目录
    private static String cyvaBexDir;// 媒体文件目录：CyvaBex

    /**
     * The last plain name returned for each kind; a new name is compared with this, not with the
     * files on disk.
     */
    private static String lastVideoName;
    private static String lastSelfVideoName;
    private static String lastAudioName;
    private static String lastImageName;

    private static boolean isMediaFile(File pathname) {
        // Lowercasing first makes the match case-insensitive, so "CLIP.MP4" counts as media.
        String filename = pathname.getName().toLowerCase();
        return filename.endsWith(".mp4") || filename.endsWith(".jpg") || filename.endsWith(".amr");
    }

    public static File newVideoFile() {
        String name = timestampName();
        String filename = name + ".mp4";
        // Names only go down to the minute. A second file of the same kind in the same minute gets
        // a numbered name from createUniqueFile. newVideoFile and newSelfVideoFile each keep
        // their own last name.
        if (!TextUtils.equals(filename, lastVideoName)) {
            lastVideoName = filename;
            return new File(resolvePath(filename));
        }
        return UiUtils.createUniqueFile(getStorageDir(), name + "-%d.mp4");
    }

    /**
     * Self-view files end in "_self.mp4" and keep a separate last name, so a video and a self-view
     * video in the same minute both get plain names.
     */
    public static File newSelfVideoFile() {
        String name = timestampName();
        String filename = name + "_self.mp4";
        if (!TextUtils.equals(filename, lastSelfVideoName)) {
            lastSelfVideoName = filename;
            return new File(resolvePath(filename));
        }
        return UiUtils.createUniqueFile(getStorageDir(), name + "_self-%d.mp4");
    }

    public static File newAudioFile() {
        String name = timestampName();
        String filename = name + ".amr";
        if (!TextUtils.equals(filename, lastAudioName)) {
            lastAudioName = filename;
            return new File(resolvePath(filename));
        }
        return UiUtils.createUniqueFile(getStorageDir(), name + "-%d.amr");
    }

    public static File newImageFile() {
        String name = timestampName();
        String filename = name + ".jpg";
        if (!TextUtils.equals(filename, lastImageName)) {
            lastImageName = filename;
            return new File(resolvePath(filename));
        }
        return UiUtils.createUniqueFile(getStorageDir(), name + "-%d.jpg");
    }

    /**
     * Every call goes through getStorageDir, so building any path may rename the favorite folder
     * or create the media folder.
     */
    public static String resolvePath(String basename) {
        return getStorageDir() + File.separator + basename;
    }

    public static File toBaseFile(File oldFile) {
        // A null file gives null here, while toJsonFile below dereferences its argument directly.
        if (oldFile == null) {
            return null;
        }
        String newPath = FileUtil.replaceExtension(oldFile.getAbsolutePath(), "base");
        return new File(newPath);
    }

    public static File toJsonFile(File oldFile) {
        String newPath = FileUtil.replaceExtension(oldFile.getAbsolutePath(), "json");
        return new File(newPath);
    }

    public static String toJsonPath(String oldPath) {
        return FileUtil.replaceExtension(oldPath, "json");
    }

    public static void saveRecord(final String uri, final String mime, final String key, final String keySelf, final String chat) {
        // The insert runs inside one Realm transaction, and the item is stamped with the time of
        // this call.
        RealmHelper.executeTransaction(realm -> insertRecord(uri, mime, key, keySelf, chat, realm));
    }

    private static void insertRecord(String uri, String mime, String key, String keySelf, String chat, Realm realm) {
        addRecordToRealm(realm, uri, mime, key, keySelf, new Date(), chat);
    }

    public static void relinkRecord(final RecollectionGroup group, final RecollectionItem item) {
        RealmHelper.executeTransaction(realm -> relinkInRealm(item, group, realm));
    }

    private static void relinkInRealm(RecollectionItem item, RecollectionGroup group, Realm realm) {
        // This is read before the delete because a deleted Realm object can no longer be read; the
        // match is by file key, so any item sharing the latest item's key counts as latest.
        boolean isLatestItem = item.getFileKey().equals(group.getLatestItem().getFileKey());
        item.deleteFromRealm();

        // An emptied group is removed; otherwise, because items are kept newest first, item 0 is
        // the newest item left and becomes latest.
        if (group.getItems().isEmpty()) {
            group.deleteFromRealm();
        } else if (isLatestItem) {
            // 删除的是最新一条，改用剩下的第一条
            RecollectionItem newLatestItem = group.getItems().get(0);
            group.setLatestItem(newLatestItem);
            group.setLatestDate(newLatestItem.getDate());
        }
    }

    private static String timestampName() {
        // The pattern stops at minutes, giving a twelve-digit name, and the fixed locale keeps the
        // digits the same whatever the device locale.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(new Date());
    }

    private static String getStorageDir() {
        // Both folder paths are built on the first call and kept for the life of the process.
        if (favoriteDir == null) {
            favoriteDir = UiUtils.getExternalRoot(App.getInstance()) + File.separator + MtcDelegate.resolveAppName(App.getInstance()) + File.separator + "favorite";
        }
        File favoriteFile = new File(favoriteDir);

        if (cyvaBexDir == null) {
            // From API 29 on the folder comes from MediaUtils; before that it is app-name/CyvaBex
            // under the external root.
            if (AndroidVersion.isApi29OrLater()) {
                File mediaDir = MediaUtils.getMediaDir(App.getInstance(), "CyvaBex");
                cyvaBexDir = mediaDir.getAbsolutePath();
            } else {
                cyvaBexDir = UiUtils.getExternalRoot(App.getInstance()) + File.separator + MtcDelegate.resolveAppName(App.getInstance()) + File.separator + "CyvaBex";
            }
        }

        // An existing favorite folder is renamed to CyvaBex and its mp4, jpg and amr files are
        // rescanned. In this branch cyvaBexDir is not created here. On API 29 and later,
        // cyvaBexDir comes from MediaUtils and need not be the renamed folder.
        if (favoriteFile.exists()) {
            // 旧的 favorite 目录改名为 CyvaBex，并扫描其中的媒体文件
            FileUtil.scanMediaFiles(FileUtil.renameBaseName(favoriteFile, "CyvaBex").listFiles(mediaFilter));
        } else {
            // The folder is created only when missing, and a failed mkdirs is not reported.
            File cyvaBexFile = new File(cyvaBexDir);
            if (!cyvaBexFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cyvaBexFile.mkdirs();
            }
        }
        // The cached path is returned whichever branch ran above.
        return cyvaBexDir;
    }

    private static void addRecordToRealm(Realm realm, String uri, String mime, String key, String keySelf, Date date, String chat) {
        RecollectionItem recollectionItem = realm.createObject(RecollectionItem.class);
        recollectionItem.setFileKey(key);
        // An empty or null self key leaves fileSelfKey unset.
        if (!TextUtils.isEmpty(keySelf)) {
            recollectionItem.setFileSelfKey(keySelf);
        }
        recollectionItem.setDate(date);
        recollectionItem.setType(mime);
        recollectionItem.setUri(uri);

        // Groups are found by uri; a new group is created with the uri as its key, and the chat
        // name is rewritten on every insert.
        RecollectionGroup existGroup = realm.where(RecollectionGroup.class).equalTo("uri", uri).findFirst();
        if (existGroup == null) {
            existGroup = realm.createObject(RecollectionGroup.class, uri);
        }
        existGroup.setName(chat);

        int index = findInsertIndex(existGroup.getItems(), recollectionItem);
        // Index 0 means the new item is newer than every stored one. With stored dates [10:05,
        // 10:00], a 10:07 item lands at 0 and becomes latest, while a 10:03 item lands at 1.
        if (index == 0) {
            // 插在队首，即有最后更新
            existGroup.setLatestDate(recollectionItem.getDate());
            existGroup.setLatestItem(recollectionItem);
        }
        existGroup.getItems().add(index, recollectionItem);
    }

    /**
     * Returns the first position whose item is strictly older, so an item with a date equal to a
     * stored one goes after it. An empty list returns 0, which makes the first item of a new group
     * its latest.
     */
    private static int findInsertIndex(RealmList<RecollectionItem> items, RecollectionItem inserted) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            RecollectionItem item = items.get(i);
            if (inserted.getDate().compareTo(item.getDate()) > 0) {
                return i;
            }
        }
        return size;
    }

}
