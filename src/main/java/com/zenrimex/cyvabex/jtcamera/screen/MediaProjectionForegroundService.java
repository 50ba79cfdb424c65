/*
 * Turns a screen capture consent result into a MediaProjection inside a foreground service and
 * announces the outcome on RxBus as a MediaProjectionHolder. start packs the result code and
 * consent Intent into extras. onStartCommand copies them into fields before handing over to the
 * base class, which builds the notification from createNotification and then calls
 * onNotificationReady. That method either posts an active holder with the new projection or stops
 * the service, and onDestroy always posts an inactive holder.
 */
package com.zenrimex.cyvabex.jtcamera.screen;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.zenrimex.cyvabex.base.BaseForegroundNotificationService;
import com.zenrimex.cyvabex.holder.MediaProjectionHolder;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.reactivex.Observable;

/**
 * Foreground service that obtains the MediaProjection from the screen capture permission
 * result once its notification is shown, and posts an inactive result when destroyed.
 */
public class MediaProjectionForegroundService extends BaseForegroundNotificationService {

    private static final String TAG = "MediaProjectionForegroundService";
    private static final int NOTIFICATION_ID = 190739;

    private static final String EXTRA_RESULT_CODE = "extra_result_code";
    private static final String EXTRA_INTENT = "extra_intent";

    private int resultCode;
    private Intent resultData;

    /**
     * Wraps the consent result in a new Intent and returns the base class launch result;
     * ScreenCapturePermissionFragment treats false as failure and posts an inactive holder itself.
     */
    public static boolean start(Context context, int resultCode, Intent intent, String caller) {
        Intent realIntent = new Intent();
        realIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
        realIntent.putExtra(EXTRA_INTENT, intent);
        return launchForegroundService(context, MediaProjectionForegroundService.class,
                realIntent, caller, TAG);
    }

    /**
     * Asks the base class to stop the service registered under TAG; ScreenCapture.stop calls this
     * on API 29 and later, the only levels where the permission fragment starts the service.
     */
    public static void computeStartDelay() {
        stopServiceNamed(TAG, TAG);
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected String getServiceName() {
        return TAG;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected Observable<Notification> createNotification(Context ctx) {
        return Observable.just(ctx)
                .map(MediaProjectionForegroundService::buildNotification);
    }

    private static Notification buildNotification(Context context) throws Exception {
        return BaseNotificationHandler.createBuilder(context,
                2,
                context.getString(R.string.Screen_sharing),
                context.getString(R.string.You_are_sharing_your_screen),
                System.currentTimeMillis())
                .setCategory("status").setGroup((String) null).build();
    }

    @Override
    protected void onNotificationReady(Context ctx) {
        // A code of 0 is both the getIntExtra default for a missing extra and
        // Activity.RESULT_CANCELED, so either case stops the service instead of requesting a
        // projection.
        if (resultCode != 0 && resultData != null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager)
                    getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection projection = projectionManager.getMediaProjection(resultCode, resultData);
            RxBus.getInstance().post(new MediaProjectionHolder(true, projection));
        } else {
            if (resultCode == 0) Logger.error(TAG, "resultCode invalid");
            if (resultData == null) Logger.error(TAG, "intent is null");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The fields are filled before super.onStartCommand so they are already set if the base
        // class reaches onNotificationReady during that call.
        resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        resultData = intent.getParcelableExtra(EXTRA_INTENT);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy; ScreenCapturePermissionFragment logs an inactive holder as
        // a failed projection.
        RxBus.getInstance().post(new MediaProjectionHolder(false, null));
    }
}
