/*
 * Represents one device image or video as a Realm record keyed by id, and can be passed between
 * components as a Parcelable. It builds MediaStore content URIs from the id and type, and the
 * edited URI, when set, takes priority for playback. prepare() fills in width, height and
 * orientation, reading the file path before Android 10 and the content URI from then on. Identity
 * rests on id alone, and id -1 marks a placeholder entry.
 */
package com.zenrimex.cyvabex.realm.media;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.cyvabex.ui.BitmapUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Realm persists the private fields, and the same fields are written to and read from a Parcel in
 * a fixed order.
 */
public class MediaFile extends RealmObject implements Parcelable, MultiItemEntity {
    /**
     * The id is both the Realm primary key and the number appended to MediaStore content URIs, so
     * it must be the MediaStore row id.
     */
    @PrimaryKey
    private int id;
    /**
     * Holds a MediaStore.Files.FileColumns MEDIA_TYPE_* value, or -1 for a placeholder, and also
     * serves as the adapter item type.
     */
    private int mediaType; // 媒体类型
    private String mimeType; // mime
    private String path; // 路径
    private String displayName; // 名字
    private long size; // 大小
    private long dateAdded; // 添加时间
    private long dateModified; // 修改时间
    private int width;
    private int height;
    /**
     * Holds -1 after prepare() when parsing was skipped or the image read failed before the
     * rotation was set.
     */
    private int orientation; // 方向
    private long duration; // 时长
    private int bucketId;
    private String bucketDisplayName; // bucket名字
    private String editUri; // 编辑后uri
    private int selectedIndex; // 选中序号
    private int selectedIndexForPreview; // 预览选中序号
    private boolean parsed; // 已解析

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getEditUri() {
        return editUri;
    }

    /**
     * Returns this so the call can be chained.
     */
    public MediaFile setEditUri(String editUri) {
        this.editUri = editUri;
        return this;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndexForPreview() {
        return selectedIndexForPreview;
    }

    public void setSelectedIndexForPreview(int selectedIndexForPreview) {
        this.selectedIndexForPreview = selectedIndexForPreview;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * Only MEDIA_TYPE_VIDEO counts, so a placeholder (type -1) is never a video.
     */
    public boolean isVideo() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    /**
     * Only these two exact spellings match, so a mixed-case value such as "image/Gif" is not
     * treated as a GIF.
     */
    public boolean isGif() {
        return "image/gif".equals(mimeType) || "image/GIF".equals(mimeType);
    }

    /**
     * Picks the collection by type and appends the id, so an image with id 42 gives the Images
     * EXTERNAL_CONTENT_URI followed by "/42". Any other type, including -1, falls back to the
     * generic external Files collection.
     */
    public Uri getMediaUri() {
        Uri uri;
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(getId()));
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(getId()));
        } else {
            uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), String.valueOf(getId()));
        }
        return uri;
    }

    /**
     * An edited copy wins whenever editUri is non-empty; otherwise the original MediaStore entry
     * is used.
     */
    public Uri getPlayUri() {
        if (!TextUtils.isEmpty(getEditUri())) {
            return Uri.parse(getEditUri());
        } else {
            return getMediaUri();
        }
    }

    @SneakyThrows
    public MediaFile prepare() {
        // Sets -1 first, so -1 remains when an early return or a failed read happens before an
        // orientation is set.
        setOrientation(-1); // 无效
        // 文件不存在 (only checked when media is accessed by file path)
        if (!AndroidVersion.isApi29OrLater()) {
            if (TextUtils.isEmpty(getPath())) {
                Logger.info("JusMediaStore", "prepare MediaFile invalid:" + toString());
                return this;
            }
            File file = new File(getPath());
            if (!file.exists() || file.length() <= 0) {
                Logger.info("JusMediaStore", "prepare MediaFile invalid:" + toString());
                return this;
            }
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(getId()));
            // 解析
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header for outWidth and outHeight, without allocating the pixel data.
            options.inJustDecodeBounds = true;
            if (!AndroidVersion.isApi29OrLater()) {
                BitmapFactory.decodeFile(getPath(), options);
                setOrientation(BitmapUtil.getExifRotation(getPath()));
            } else {
                try {
                    // try-with-resources closes the descriptor after both the size decode and the
                    // EXIF read have used it. Any failure, including the null check below, is
                    // caught and logged, and execution continues.
                    try (ParcelFileDescriptor parcelFileDescriptor = App.getContext().getContentResolver().openFileDescriptor(uri, "r")) {
                        if (parcelFileDescriptor == null) {
                            throw new MtcException("parcelFileDescriptor is null");
                        }
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                        setOrientation(BitmapUtil.getExifRotationFromDescriptor(fileDescriptor));
                    }
                } catch (Exception error) {
                    Logger.info("JusMediaStore", "image path:" + getPath() + ", error:" + error);
                }
            }
            // Runs even when the decode failed, so width and height then take whatever the options
            // hold.
            setWidth(options.outWidth);
            setHeight(options.outHeight);
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(getId()));
            // 解析
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // From Android 10 the retriever reads through the content URI. Each metadata
                // string is parsed to an int, and a missing or non-numeric value throws
                // NumberFormatException, which the catch below discards silently.
                if (AndroidVersion.isApi29OrLater()) {
                    mediaMetadataRetriever.setDataSource(App.getContext(), uri);
                    setWidth(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                    setHeight(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                    setOrientation(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                } else {
                    // Before Android 10 the video's size is not read here; only the orientation is
                    // set, to 0.
                    setOrientation(0);
                }
            } catch (NumberFormatException ignored) {
            } catch (Exception error) {
                Logger.info("JusMediaStore", "video path:" + getPath() + ", error:" + error);
            } finally {
                // The retriever is released in finally so it is freed on both success and error
                // paths.
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return this;
    }

    /**
     * Id -1 makes isPlaceholder() true and type -1 matches neither image nor video. Long.MAX_VALUE
     * makes its add time compare greater than any real one.
     */
    public static MediaFile createPlaceholder() {
        MediaFile mediaFile = new MediaFile();
        mediaFile.setId(-1);
        mediaFile.setMediaType(-1);
        mediaFile.setDateAdded(Long.MAX_VALUE);
        return mediaFile;
    }

    public boolean isPlaceholder() {
        return getId() == -1;
    }

    @Override
    public int getItemType() {
        return mediaType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFile)) return false;
        MediaFile mediaFile = (MediaFile) o;
        return getId() == mediaFile.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        return "MediaFile{" +
                "id=" + id +
                ", mimeType='" + mimeType + '\'' +
                ", data='" + path + '\'' +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                ", duration=" + duration +
                ", bucketId=" + bucketId +
                ", bucketDisplayName='" + bucketDisplayName + '\'' +
                ", editUri=" + editUri +
                ", selectedIndex=" + selectedIndex +
                ", selectedIndexForPreview=" + selectedIndexForPreview +
                ", parsed=" + parsed +
                '}';
    }

    public MediaFile() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. selectedIndex and
     * selectedIndexForPreview come before editUri, and parsed is read last as a byte.
     */
    protected MediaFile(Parcel in) {
        setId(in.readInt());
        setMediaType(in.readInt());
        setMimeType(in.readString());
        setPath(in.readString());
        setDisplayName(in.readString());
        setSize(in.readLong());
        setDateAdded(in.readLong());
        setDateModified(in.readLong());
        setWidth(in.readInt());
        setHeight(in.readInt());
        setOrientation(in.readInt());
        setDuration(in.readLong());
        setBucketId(in.readInt());
        setBucketDisplayName(in.readString());
        setSelectedIndex(in.readInt());
        setSelectedIndexForPreview(in.readInt());
        setEditUri(in.readString());
        setParsed(in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeInt(mediaType);
        dest.writeString(mimeType);
        dest.writeString(getPath());
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeLong(getDateAdded());
        dest.writeLong(getDateModified());
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
        dest.writeInt(getOrientation());
        dest.writeLong(getDuration());
        dest.writeInt(getBucketId());
        dest.writeString(getBucketDisplayName());
        dest.writeInt(getSelectedIndex());
        dest.writeInt(getSelectedIndexForPreview());
        dest.writeString(getEditUri());
        dest.writeByte((byte) (parsed ? 1 : 0));
    }
}
