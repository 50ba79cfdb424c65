/*
 * Runs a foreground service that shows a push notification for one CallLog, then drops foreground
 * status while leaving the notification visible. start() packs the CallLog into the launch intent,
 * onStartCommand unpacks it and marks it read or unread, and createNotification builds through
 * PushNotificationManager only for a read entry. When the base class reports the notification
 * ready, a five-minute timer calls stopForeground(false); onDestroy disposes a pending timer so it
 * cannot fire after the service is gone.
 */
package com.zenrimex.cyvabex.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.base.BaseForegroundNotificationService;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.TimeUnit;

public abstract class BasePushNotificationService extends BaseForegroundNotificationService {

    /**
     * Replaced on every onStartCommand; its read flag records whether real call data arrived and
     * gates createNotification.
     */
    private CallLog callLog;
    private Disposable subscription;

    public static void start(
            Context context, Class<? extends BasePushNotificationService> serviceClass, CallLog callLog, String tag,
            String channelId) {
        Intent i = new Intent();
        // Same key that onStartCommand reads back with getParcelableExtra.
        i.putExtra("extra_data", callLog);
        launchForegroundService(context, serviceClass, i, tag, channelId);
    }

    @Override
    protected Observable<Notification> createNotification(Context context) {
        return Observable.just(new Pair<>(context, callLog != null && callLog.isRead()))
                .flatMap(pair -> {
                    if (!pair.getSecond()) {
                        // Exceptions.propagate lets the checked CodedException leave the lambda,
                        // so subscribers receive it as onError.
                        throw Exceptions.propagate(new CodedException("callLog is invalid:" + callLog));
                    }
                    return PushNotificationManager.getInstance().buildNotification((Context) pair.getFirst(), callLog);
                });
    }

    @Override
    protected Observable<Notification> createNotificationObservable(Context context) {
        // 推送广告语
        return Observable.just(PushNotificationManager.buildSloganNotification(context));
    }

    @Override
    protected void onNotificationReady(Context context) {
        scheduleStopForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no call data, so an unread placeholder is stored and
        // createNotification emits an error instead of building from empty fields.
        if (intent == null) {
            Logger.error(getLogTag(), getServiceName() + " intent is null");
            callLog = new CallLog();
            callLog.withRead(false);
        } else {
            CallLog callLog = intent.getParcelableExtra("extra_data");
            if (callLog == null) {
                Logger.error(getLogTag(), getServiceName() + " extra callLog is null:" + intent.toString());
                callLog = new CallLog();
                callLog.withRead(false);
            } else {
                callLog.withRead(true);
            }
            this.callLog = callLog;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelStop();
        super.onDestroy();
    }

    private void scheduleStopForeground() {
        cancelStop();
        // Cancelling first means a second ready event restarts the five-minute wait instead of
        // leaving two timers running.
        subscription = Observable.just(true)
                .delay(5, TimeUnit.MINUTES)
                .doOnNext(this::stopForegroundKeepingNotification)
                .subscribe();
    }

    private void stopForegroundKeepingNotification(Boolean autoStop) {
        stopForeground(false);
    }

    private void cancelStop() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

}
