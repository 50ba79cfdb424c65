/*
 * Queries the device's media store for images and/or videos and emits one MediaBean per row
 * through an RxJava Observable, newest first; nothing runs until the Observable is subscribed. For
 * each row it reads the projected columns, builds the content Uri, measures the pixel size (by
 * decoding bounds for images, via MediaMetadataRetriever for videos), swaps sides for 90/270
 * degree rotation and scales the width to a fixed row height. Failures are logged per row and the
 * stream then completes.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.io.FileDescriptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MediaLoader {
    /**
     * The loop and the sort clause read these columns by index, so the order matters: index 6 must
     * stay DATE_ADDED, and new columns belong at the end.
     */
    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION,
    };

    /**
     * mediaType is a bit mask: 1 for images, 2 for videos, 3 for both; a value with neither bit
     * set leaves the selection null, so every file on the external volume is returned.
     */
    public static Observable<MediaBean> queryMedia(Context context, int mediaType) {
        return Observable.create(new CallbackSubscriber<MediaBean, Integer, Void>(context.getApplicationContext(), mediaType, null) {
            @Override
            public void subscribe(ObservableEmitter<MediaBean> emitter) {
                String selection = null;
                String[] selectionArgs = null;
                // Bit 0 selects images, bit 1 selects videos
                if ((getFirstArg() & 0x01) == 0x01) {
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                }
                if ((getFirstArg() & 0x02) == 0x02) {
                    // With both bits set this joins the two conditions with OR; with only bit 1 it
                    // starts from an empty string, so the video condition stands alone.
                    selection = selection != null ? selection + " OR " : "";
                    selection += MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                }

                // Sorted by DATE_ADDED descending, so the newest items are emitted first;
                // try-with-resources closes the cursor, and a null cursor simply skips the loop.
                try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        projection, selection, selectionArgs, projection[6] + " DESC")) {
                    // Target row height in pixels: screen width less 44 dp. Every emitted width is
                    // scaled to this height, and the value is also stored on each bean as its
                    // sequence.
                    final int MAX_ITEM_WIDTH = UiUtils.getScreenWidth(getContext())
                            - DensityUtils.dpToPx(getContext(), 44.0F);
                    // One retriever and one Options instance serve every row; inJustDecodeBounds
                    // makes decoding fill only outWidth and outHeight without allocating a bitmap.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    for (int index = 0; cursor != null && index < cursor.getCount(); index++) {
                        cursor.moveToPosition(index);
                        // An exception anywhere in this block drops only the current row, which is
                        // logged, and the loop continues.
                        try {
                            // Holds the row's _ID column, which is appended to the content Uri and
                            // set as the bean's type.
                            int type = cursor.getInt(cursor.getColumnIndex(projection[0]));
                            int mediaType = cursor.getInt(cursor.getColumnIndex(projection[1]));
                            String fileName = cursor.getString(cursor.getColumnIndex(projection[2]));
                            String filePath = cursor.getString(cursor.getColumnIndex(projection[3]));
                            long fileSize = cursor.getLong(cursor.getColumnIndex(projection[4]));
                            String mimeType = cursor.getString(cursor.getColumnIndex(projection[5]));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(projection[6]));
                            long mediaWidth = cursor.getInt(cursor.getColumnIndex(projection[7]));
                            long mediaHeight = cursor.getInt(cursor.getColumnIndex(projection[8]));
                            long mediaDuration = cursor.getLong(cursor.getColumnIndex(projection[9]));

                            Uri contentUri;
                            long width;
                            long height;
                            int rotation = 0;
                            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(type));
                                // Below API 29 the image is read through its file path, and rows
                                // with an empty path or a missing or empty file are skipped
                                // without emitting; from API 29 it is opened through the content
                                // resolver instead.
                                if (!AndroidVersion.isApi29OrLater()) {
                                    if (TextUtils.isEmpty(filePath))
                                        continue;
                                    File file = new File(filePath);
                                    if (!file.exists() || file.length() <= 0) {
                                        continue;
                                    }
                                    BitmapFactory.decodeFile(filePath, options);
                                    rotation = BitmapUtil.getExifRotation(filePath);
                                } else {
                                    try (ParcelFileDescriptor descriptor = getContext().getContentResolver().openFileDescriptor(contentUri, "r")) {
                                        if (descriptor != null) {
                                            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                                            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                                            rotation = BitmapUtil.getExifRotationFromDescriptor(fileDescriptor);
                                        }
                                    }
                                }
                                width = options.outWidth;
                                height = options.outHeight;
                                // A 90 or 270 degree EXIF rotation swaps the sides so the size
                                // matches how the image is shown.
                                if (rotation == 90 || rotation == 270) {
                                    long temp = width;
                                    width = height;
                                    height = temp;
                                }
                                // Scales width so height becomes MAX_ITEM_WIDTH: a 4000x3000 photo
                                // with MAX_ITEM_WIDTH 1000 gives 4000*1000/3000 = 1333, and
                                // rotated by 90 it gives 3000*1000/4000 = 750; if either side is
                                // unknown the width falls back to MAX_ITEM_WIDTH.
                                if (height > 0 && width > 0) {
                                    width = width * MAX_ITEM_WIDTH / height;
                                } else {
                                    width = MAX_ITEM_WIDTH;
                                }
                            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                // The MediaStore sizes are kept when the retriever is not used
                                // (before API 17) or its metadata cannot be read.
                                width = mediaWidth;
                                height = mediaHeight;
                                contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(type));
                                if (!AndroidVersion.isApi29OrLater()) {
                                    if (TextUtils.isEmpty(filePath))
                                        continue;
                                    File file = new File(filePath);
                                    if (!file.exists() || file.length() <= 0) {
                                        continue;
                                    }
                                }
                                if (AndroidVersion.isApi17OrLater()) {
                                    try {
                                        // setDataSource throws IllegalArgumentException for a Uri
                                        // it cannot open; that case is logged with the file path.
                                        // A missing size key makes parseInt throw
                                        // NumberFormatException, so if only the height fails, the
                                        // width already comes from the retriever.
                                        retriever.setDataSource(getContext(), contentUri);
                                        width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                        // Rotation is parsed on its own, so a missing rotation key
                                        // keeps the size already read; 90 or 270 swaps the sides
                                        // as for images.
                                        try {
                                            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                            if (rotation == 90 || rotation == 270) {
                                                long temp = width;
                                                width = height;
                                                height = temp;
                                            }
                                        } catch (NumberFormatException e) {
                                            // Ignore
                                        }
                                    } catch (NumberFormatException e) {
                                        // Ignore
                                    } catch (IllegalArgumentException e) {
                                        Logger.error("RxMediaUtils", "Media path:" + filePath);
                                    }
                                }
                                if (width > 0 && height > 0) {
                                    width = width * MAX_ITEM_WIDTH / height;
                                } else {
                                    width = MAX_ITEM_WIDTH;
                                }
                            } else {
                                // Rows that are neither image nor video get the generic files Uri
                                // and the full MAX_ITEM_WIDTH, with no file checks.
                                contentUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), String.valueOf(type));
                                width = MAX_ITEM_WIDTH;
                            }

                            MediaBean mediaBean = new MediaBean();
                            mediaBean.setType(type);
                            mediaBean.setName(fileName);
                            mediaBean.setUri(contentUri);
                            mediaBean.setSize(fileSize);
                            mediaBean.setPosition((int) width);
                            mediaBean.setSequence(MAX_ITEM_WIDTH);
                            mediaBean.setMimeType(mimeType);
                            mediaBean.setDateAdded(dateAdded);
                            mediaBean.setDuration(mediaDuration);
                            Logger.logVerbose("RxMediaUtils", "position:" + index + ", " + mediaBean.toString());
                            emitter.onNext(mediaBean);
                        } catch (Exception e) {
                            Logger.errorWithException("RxMediaUtils", "Track Media fail", e);
                        }
                    }
                    retriever.release();
                } catch (Throwable e) {
                    Logger.errorWithException("RxMediaUtils", "Query Media fail", e);
                }
                // Runs after both the success path and a logged query failure, so subscribers get
                // completion rather than an error.
                emitter.onComplete();
            }
        });
    }
}
