/*
 * Starts and stops audio output as the manager is acquired and released, and logs and reports
 * output events. acquire, once super.acquire accepts the key, registers for Zmf notifications and
 * starts output through AudioConfig.detectSampleRate. Start outcomes go to the log and to
 * AudioOutputTracker. The subscription is stored with RxDisposables under this instance so that
 * release can cancel a start still in progress before stopping all outputs. handleNotification
 * receives Zmf events while registered and reports output errors.
 */
package com.zenrimex.cyvabex.manager;

import android.annotation.SuppressLint;

import com.zenrimex.cyvabex.analytics.AudioOutputTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.AudioConfig;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONObject;

public class AudioOutputManager extends ReferenceManager implements ZmfObserver {
    private static final String TAG = "MtcAudioOutputManager";

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private static final AudioOutputManager INSTANCE = new AudioOutputManager();
    }

    private AudioOutputManager() {
    }

    @Override
    public boolean acquire(Integer key) {
        if (super.acquire(key)) {
            Zmf.addObserver(this);
            // onErrorResumeNext turns a failed start into an empty completion after it has been
            // logged and reported, so the bare subscribe() never receives an error; disposing
            // through RxDisposables fires the cancel hooks.
            RxDisposables.addDisposable(this, AudioConfig.detectSampleRate()
                    .map(AudioOutputManager::checkOutputStarted)
                    .doOnNext(AudioOutputManager::logStartSuccess)
                    .doOnNext(AudioOutputTracker::reportOutputStartOk)
                    .doOnError(AudioOutputManager::logStartFail)
                    .doOnError(AudioOutputManager::reportStartFail)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(AudioOutputManager::reportStart)
                    .doOnDispose(AudioOutputManager::logStartCancel)
                    .doOnDispose(AudioOutputTracker::reportOutputStartCancel)
                    .subscribe());
        }
        // Returns true whether or not super.acquire accepted the key.
        return true;
    }

    private static Integer checkOutputStarted(Integer ret) throws Exception {
        // A result of -1 becomes an error in the map step, which routes to the fail log and report
        // instead of the success ones.
        if (ret == -1) {
            throw Exceptions.propagate(new CodedException("outputStart fail"));
        }
        return ret;
    }

    private static void logStartSuccess(Integer aVoid) throws Exception {
        Logger.info(TAG, "start success");
    }

    private static void logStartFail(Throwable e) throws Exception {
        Logger.error(TAG, "start fail");
    }

    private static void reportStartFail(Throwable e) throws Exception {
        AudioOutputTracker.reportOutputStartFail();
    }

    private static void reportStart(Disposable d) throws Exception {
        AudioOutputTracker.reportOutputStart();
    }

    private static void logStartCancel() throws Exception {
        Logger.info(TAG, "start cancel");
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean release(Integer key) {
        if (super.release(key)) {
            Zmf.removeObserver(this);
            // Cancels any start still pending from acquire before stopping, which logs and reports
            // a start cancel.
            RxDisposables.disposeAll(this);
            // The returned Disposable is not kept, hence the suppression; onErrorReturnItem(false)
            // ends the chain normally after a failed stop is logged.
            AudioConfig.stopAllOutputs()
                    .map(AudioOutputManager::checkOutputStopped)
                    .doOnNext(AudioOutputManager::logStopSuccess)
                    .doOnError(AudioOutputManager::logStopFail)
                    .onErrorReturnItem(false)
                    .subscribe();
        }
        return true;
    }

    private static Boolean checkOutputStopped(Boolean stopped) throws Exception {
        // A false result from stopAllOutputs becomes an error so that logStopFail runs.
        if (!stopped) {
            throw Exceptions.propagate(new CodedException("outputStopAll fail"));
        }
        return true;
    }

    private static void logStopSuccess(Boolean aBoolean) throws Exception {
        Logger.info(TAG, "stop success");
    }

    private static void logStopFail(Throwable e) throws Exception {
        Logger.error(TAG, "stop fail");
    }

    public static AudioOutputManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void handleNotification(int notifyEvent, JSONObject param) {
        // 6: audio output started, 7: audio error occurred
        if (notifyEvent == 6) {
            Logger.info(TAG, "AudioOutputDidStart");
        } else if (notifyEvent == 7) {
            // optString yields an empty string when the key is absent.
            String error = param.optString("AudioError");
            AudioOutputTracker.reportOutputError(error);
            Logger.error(TAG, "AudioErrorOccurred, output error:" + error);
        }
    }
}
