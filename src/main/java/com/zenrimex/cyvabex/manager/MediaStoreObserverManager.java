/*
 * Watches the external image and video collections of MediaStore and turns each change into an
 * RxBus event. registerObservers and unregisterObservers share the two observer fields, which
 * record what is registered, so calls must go through the same singleton. Both use the application
 * context's resolver.
 */
package com.zenrimex.cyvabex.manager;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.holder.MediaStoreChangedEvent;
import com.zenrimex.cyvabex.rx.RxBus;

/**
 * Keeps at most one image observer and one video observer registered, and posts a bare
 * MediaStoreChangedEvent on RxBus for every change.
 */
public class MediaStoreObserverManager {

    private ContentObserver imageObserver;
    private ContentObserver videoObserver;

    public void registerObservers(Context context) {
        // Without WRITE_EXTERNAL_STORAGE nothing is registered. A later call, after the permission
        // is granted, can still register.
        if (!Permissions.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (imageObserver == null) {
            // Handler() binds to the calling thread's Looper, so the caller's thread must have
            // one, and onChange runs on that thread.
            imageObserver = new ImageObserver(new Handler());
            // true also reports changes to URIs beneath the collection.
            context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        }
        if (videoObserver == null) {
            videoObserver = new VideoObserver(new Handler());
            context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
        }
    }

    public void unregisterObservers(Context context) {
        if (imageObserver != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(imageObserver);
            // Clearing the field lets a later registerObservers call register again.
            imageObserver = null;
        }
        if (videoObserver != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(videoObserver);
            videoObserver = null;
        }
    }

    public static MediaStoreObserverManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final MediaStoreObserverManager instance = new MediaStoreObserverManager();
    }

    private static class ImageObserver extends ContentObserver {
        ImageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The event carries no uri or media type, so subscribers cannot tell image changes
            // from video changes.
            RxBus.getInstance().post(new MediaStoreChangedEvent());
        }
    }

    private static class VideoObserver extends ContentObserver {
        VideoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            RxBus.getInstance().post(new MediaStoreChangedEvent());
        }
    }
}
