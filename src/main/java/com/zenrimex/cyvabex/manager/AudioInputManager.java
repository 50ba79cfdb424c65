/*
 * Starts audio input with timed retries after an accepted acquire and stops it after an accepted
 * release, reporting each stage to AudioInputTracker. acquire registers for Zmf notifications and
 * subscribes a chain that picks a sample rate through AudioConfig on each tick. It does this only
 * while input has not been both opened and confirmed, and it stops inputs first on the earlier
 * attempts. release disposes that chain, registered under this object in RxDisposables, then stops
 * all inputs. started, inputStarted and startTime are shared by the chain, release and
 * handleNotification, where Zmf code 3 confirms input and halts further attempts.
 */
package com.zenrimex.cyvabex.manager;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.zenrimex.cyvabex.analytics.AudioInputTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.AudioConfig;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONObject;

public class AudioInputManager extends ReferenceManager implements ZmfObserver {

    /**
     * Set once selectSampleRate returns a usable rate, and cleared before each attempt.
     */
    private boolean started;
    /**
     * Set only by Zmf notification code 3.
     */
    private boolean inputStarted;
    /**
     * Start of the current attempt on the elapsedRealtime clock, used for the start-up and no-data
     * durations.
     */
    private long startTime;

    @Override
    public boolean acquire(Integer key) {
        // Setup runs only when the base class accepts the key, but acquire always returns true.
        if (super.acquire(key)) {
            Zmf.addObserver(this);
            // Each tick is divided by 2000, so ticks 0, 2000 and 4000 become attempts 0, 1 and 2.
            // Attempts below 2 are logged as retries, and attempt 2 skips stopAllInputs.
            RxDisposables.addDisposable(this, RxDisposables.intervalTicks(2000L, 4000L)
                    .map(integer -> (int) (integer / 2000L))
                    .filter(v -> !started || !inputStarted)
                    .doOnNext(integer -> {
                        if (integer < 2) {
                            Logger.info("MtcAudioInputManager", "retry other audio source " + integer);
                        }
                    })
                    .flatMap(integer -> {
                        if (integer == 2) {
                            return Observable.just(integer);
                        } else {
                            return Observable.zip(Observable.just(integer),
                                    AudioConfig.stopAllInputs(), (integer1, aBoolean) -> integer1);
                        }
                    })
                    .doOnNext(value -> started = false)
                    .doOnNext(value -> startTime = SystemClock.elapsedRealtime())
                    .flatMap(integer -> AudioConfig.selectSampleRate(integer).zipWith(Observable.just(integer),
                            Pair::new))
                    .map(pair -> {
                        // A rate of -1 becomes an error. The error is logged, reported for
                        // VOICE_COMMUNICATION and triggers AudioSessionManager.notifyRefresh.
                        // onErrorReturnItem then ends the chain with -1, so later ticks are not
                        // tried.
                        if (pair.getFirst() == -1) {
                            throw Exceptions.propagate(new CodedException("inputStart fail"));
                        } else {
                            return pair.getFirst();
                        }
                    })
                    .doOnNext(integer -> started = true)
                    .doOnNext(integer -> Logger.info("MtcAudioInputManager", "start success - " + integer))
                    .doOnNext(value -> {
                        // Start-up time is reported here only for VOICE_COMMUNICATION; other
                        // stream types are reported when code 3 arrives.
                        if ("VOICE_COMMUNICATION".equals(AudioConfig.streamType)) {
                            AudioInputTracker.reportInputStartOk(value, SystemClock.elapsedRealtime() - startTime);
                        }
                    })
                    .doOnSubscribe(disposable -> AudioInputTracker.reportInputStart())
                    .doOnError(throwable -> Logger.error("MtcAudioInputManager", "start fail"))
                    .doOnError(throwable -> {
                        if ("VOICE_COMMUNICATION".equals(AudioConfig.streamType)) {
                            AudioInputTracker.reportInputStartFail();
                        }
                    })
                    .doOnError(throwable -> AudioSessionManager.getInstance().notifyRefresh())
                    .onErrorReturnItem(-1)
                    .doOnDispose(() -> Logger.info("MtcAudioInputManager", "start cancel"))
                    .doOnDispose(AudioInputTracker::reportInputStartCancel)
                    .subscribe());
        }
        return true;
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean release(Integer key) {
        // Cleanup runs only when the base class accepts the release, but release always returns
        // true.
        if (super.release(key)) {
            Zmf.removeObserver(this);
            RxDisposables.disposeAll(this);
            // Input was opened but Zmf never confirmed it, so the wait is reported as no data,
            // with the current sample rate and the time since the attempt began.
            if (started && !inputStarted) {
                AudioInputTracker.reportInputNoData(AudioConfig.sampleRate, SystemClock.elapsedRealtime() - startTime);
            }
            started = false;
            inputStarted = false;
            startTime = 0;
            // Runs even if no attempt succeeded. A false result is turned into an error, logged,
            // and replaced by false.
            AudioConfig.stopAllInputs()
                    .map(aBoolean -> {
                        if (!aBoolean) {
                            throw Exceptions.propagate(new CodedException("inputStopAll fail"));
                        } else {
                            return true;
                        }
                    })
                    .doOnNext(aBoolean -> Logger.info("MtcAudioInputManager", "stop success"))
                    .doOnError(throwable -> Logger.error("MtcAudioInputManager", "stop fail"))
                    .onErrorReturnItem(false)
                    .subscribe();
        }
        return true;
    }

    @Override
    public void handleNotification(int code, JSONObject notification) {
        // Only codes 3 and 7 are handled.
        switch (code) {
            case 3: {
                // Makes the filter in acquire drop later ticks, so no further attempt starts.
                inputStarted = true;
                if (!"VOICE_COMMUNICATION".equals(AudioConfig.streamType)) {
                    AudioInputTracker.reportInputStarted(AudioConfig.streamType);
                }
                Logger.info("MtcAudioInputManager", "AudioInputDidStart");
                break;
            }
            case 7: {
                String error = notification.optString("AudioError");
                AudioInputTracker.reportInputError(error);
                Logger.error("MtcAudioInputManager", "AudioErrorOccurred, input error:" + error);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private AudioInputManager() {}

    public static AudioInputManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AudioInputManager instance = new AudioInputManager();
    }
}
