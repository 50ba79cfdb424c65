/*
 * Runs a service in the foreground with a fallback notification. launchForegroundService records a
 * start time in a shared queue and starts the service. onCreate schedules a timer that shows a
 * simple notification if nothing better arrives in time. onStartCommand shows the subclass's real
 * notification, or the simple one if that fails, then cancels the timer. Stop requests travel as
 * NameHolder events on RxBus, matched by service name; a stop that arrives before any notification
 * is shown is held in autoStop and replayed once one is. A static counter across all subclasses
 * tracks live instances.
 */
package com.zenrimex.cyvabex.base;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.holder.NameHolder;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseForegroundNotificationService extends BaseService {

    /**
     * Shared by all subclasses: each successful launch adds its time and each onStartCommand
     * removes the oldest. The head is therefore the oldest launch not yet matched by a start
     * command.
     */
    private static Queue<Long> startTimes = com.google.common.collect.Lists.newLinkedList();
    /**
     * Counts instances created and not yet destroyed, across every subclass.
     */
    private static AtomicInteger runningCount = new AtomicInteger();

    private boolean notificationShown = false;
    private boolean autoStop = false;

    /**
     * Holds the fallback timer from onCreate; it is cleared once onStartCommand's pipeline emits.
     */
    private Disposable notificationDisposable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int count = runningCount.incrementAndGet();
        Logger.info(getLogTag(), getServiceName() + " onCreate, foregroundService:" + count);
        // The delay keeps the fallback within about 4 seconds of the oldest pending launch. The
        // timer emits on a background scheduler, so the result is moved to the main thread before
        // the notification is built and shown.
        notificationDisposable = Observable.timer(computeStartDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::createNotificationSource)
                .doOnNext(this::showSimpleNotification)
                .doOnNext(this::onSimpleNotificationShown)
                .subscribe();
        // Tracked through BaseService so that onDestroy disposes it. Both stopServiceNamed and
        // requestStopIfAutoStop post here, and because of the name filter every live instance with
        // that service name reacts.
        trackDisposable(RxBus.getInstance().observeType(NameHolder.class)
                .filter(this::isSameService)
                .doOnNext(this::handleStopEvent)
                .subscribe());
    }

    private ObservableSource<Notification> createNotificationSource(Long value) throws Exception {
        return createNotificationObservable(this);
    }

    private void showSimpleNotification(Notification notification) throws Exception {
        Logger.info(getLogTag(), getServiceName() + " Simple Notification Shown, mNotificationShown:" + notificationShown
                + ", mAutoStop:" + autoStop);
        startForeground(getNotificationId(), notification);
        // Reached only when the timer fires before onStartCommand's pipeline disposes it, so each
        // use of the fallback is reported.
        Logger.reportNonFatal(getServiceName() + " start foreground delay too long");
    }

    private void onSimpleNotificationShown(Notification notification) throws Exception {
        onSimpleNotificationShownHook(this);
    }

    private boolean isSameService(NameHolder nameHolder) throws Exception {
        return TextUtils.equals(getServiceName(), nameHolder.getName());
    }

    private void handleStopEvent(NameHolder nameHolder) throws Exception {
        Logger.info(getLogTag(), getServiceName() + " StopServiceEvent, mNotificationShown:" + notificationShown
                + ", mAutoStop:" + autoStop);
        // Stopping waits until a notification has been shown; requestStopIfAutoStop re-posts the
        // deferred request.
        if (notificationShown) {
            stopSelf();
        } else {
            autoStop = true;
            Logger.error(getLogTag(), getServiceName() + " notification is not shown when stop service");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the oldest time here lets computeStartDelay in a later onCreate measure from
        // the next pending launch.
        startTimes.poll();
        // The Boolean records which notification was shown. It is true after the subclass's
        // notification and false after the fallback from createNotificationObservable when the
        // first source errors; the later steps run in both cases.
        trackDisposable(createNotification(this)
                .doOnNext(this::promoteToForeground)
                .doOnNext(this::logRealNotificationShown)
                .map(BaseForegroundNotificationService::alwaysTrue)
                .doOnError(this::logNotificationError)
                .onErrorResumeNext(createNotificationObservable(this)
                        .doOnNext(this::promoteRealNotification)
                        .map(BaseForegroundNotificationService::alwaysFalse))
                .doOnNext(this::disposeNotificationTimer)
                .doOnNext(this::markNotificationShown)
                .doOnNext(this::onNotificationFinished)
                .doOnNext(this::requestStopIfAutoStop)
                .subscribe());
        return START_STICKY;
    }

    private void promoteToForeground(Notification notification) throws Exception {
        startForeground(getNotificationId(), notification);
    }

    private void logRealNotificationShown(Notification notification) throws Exception {
        Logger.info(getLogTag(), getServiceName() + " Real Notification Shown, mNotificationShown:" + notificationShown
                + ", mAutoStop:" + autoStop);
    }

    private static Boolean alwaysTrue(Notification notification) throws Exception {
        return true;
    }

    private void logNotificationError(Throwable throwable) throws Exception {
        Logger.error(getLogTag(), getServiceName() + " show real notification failed:" + throwable.getMessage());
    }

    private void promoteRealNotification(Notification notification) throws Exception {
        startForeground(getNotificationId(), notification);
    }

    private static Boolean alwaysFalse(Notification notification) throws Exception {
        return false;
    }

    private void disposeNotificationTimer(Boolean ignored) throws Exception {
        // Disposing keeps the timer from later replacing the shown notification with the simple
        // one.
        if (notificationDisposable != null && !notificationDisposable.isDisposed()) {
            notificationDisposable.dispose();
            notificationDisposable = null;
        }
    }

    private void markNotificationShown(Boolean fromReal) throws Exception {
        notificationShown = true;
    }

    private void onNotificationFinished(Boolean fromReal) throws Exception {
        // Only the subclass's own notification triggers onNotificationReady.
        if (fromReal) {
            onNotificationReady(this);
        }
    }

    private void requestStopIfAutoStop(Boolean fromReal) throws Exception {
        // Example: the fallback was used, so fromReal is false. The post reaches handleStopEvent,
        // which sees notificationShown already true from the previous step and calls stopSelf.
        if (autoStop || !fromReal) {
            RxBus.getInstance().post(new NameHolder(getServiceName()));
        }
    }

    @Override
    public void onDestroy() {
        int count = runningCount.decrementAndGet();
        Logger.info(getLogTag(), getServiceName() + " onDestroy," +
                " mNotificationShown:" + notificationShown + ", mAutoStop:" + autoStop + ", foregroundService:" + count);
        // When the last instance of any subclass is destroyed this calls
        // App.maybeReportBackground; stopForeground(true) also removes the notification.
        if (count == 0) {
            App.maybeReportBackground(this);
        }
        stopForeground(true);
        super.onDestroy();
    }

    public static boolean launchForegroundService(
            Context context,
            Class<? extends BaseForegroundNotificationService> serviceClass,
            Intent intent,
            String channelId,
            String logTag) {
        Logger.info(logTag, "startForegroundService:" + serviceClass.getSimpleName());
        // With notifications disabled nothing is started and no start time is queued. The intent
        // is retargeted at serviceClass in place.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Logger.error(logTag, "startForegroundService failed, notifications are disabled by user");
            return false;
        }
        startTimes.offer(SystemClock.elapsedRealtime());
        UiUtils.startServiceCompat(context, intent.setClass(context, serviceClass), channelId);
        return true;
    }

    public static void stopServiceNamed(String serviceName, String logTag) {
        Logger.info(logTag, "stopService:" + serviceName);
        RxBus.getInstance().post(new NameHolder(serviceName));
    }

    public static boolean isAnyRunning() {
        return runningCount.get() > 0;
    }

    protected abstract int getNotificationId();

    protected abstract Observable<Notification> createNotification(Context context);

    protected abstract String getServiceName();

    protected abstract String getLogTag();

    /**
     * This default fallback is used by both the timer and the error path, so overriding it changes
     * both.
     */
    protected Observable<Notification> createNotificationObservable(Context context) {
        return Observable.just(context).map(BaseForegroundNotificationService::buildNotification);
    }

    protected void onSimpleNotificationShownHook(Context context) {

    }

    protected void onNotificationReady(Context context) {

    }

    // Time left until 4 seconds have passed since the oldest pending start request
    private long computeStartDelay() {
        Long pollTime = startTimes.peek();
        // Example: a launch at 1000 ms and onCreate at 1500 ms give 4000 − 500 = 3500 ms. With an
        // empty queue the delay is 0, and any wait past 4 seconds is clamped to 0.
        long delay = 4_000 - (pollTime == null ? 4_000 : SystemClock.elapsedRealtime() - pollTime);
        return delay < 0 ? 0 : delay;
    }

    /**
     * Builds the generic notification with the app name and slogan, in the call category and
     * outside any group.
     */
    private static Notification buildNotification(Context context) throws Exception {
        NotificationCompat.Builder builder = BaseNotificationHandler.createBuilder(context,
                2,
                "Cyvabex",
                context.getString(R.string.slogan),
                System.currentTimeMillis())
                .setCategory("call")
                .setGroup(null);
        return builder.build();
    }

}
