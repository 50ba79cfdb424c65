/*
 * Starts Bluetooth SCO audio through an RxJava chain and reports to a callback when the attempt
 * ends. connect checks that SCO is not already on and that the listener says audio is ready, then
 * stops SCO, waits one second, and on the main thread registers a state receiver and starts SCO,
 * retrying the whole chain on failure. The subscription is stored under the lock key in
 * RxDisposables, so a later connect or stopScoIfConnecting disposes it. The connecting flag, set
 * on subscribe and cleared on completion or disposal, lets stopScoIfConnecting tell whether an
 * attempt is in flight.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

class ScoConnectHelper {

    /**
     * isAudioReady is sampled once when connect builds its chain; onScoStopped runs when that
     * chain completes or is disposed.
     */
    public interface Callback {
        boolean isAudioReady();
        void onScoStopped();
    }

    private Context context;
    private Callback listener;
    private AudioManager audioManager;
    private boolean connecting = false;
    /**
     * Used only as the key that groups this helper's subscriptions in RxDisposables.
     */
    private Object lock = new Object();

    ScoConnectHelper(Context context, Callback listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Both Observable.just values are read when connect runs, not on resubscription. A -133 (SCO
     * already on) or -134 (audio not ready) failure therefore repeats on all five retries and ends
     * in false. Each retry stops SCO and waits another second. Success and final failure both
     * complete the chain, so onScoStopped runs in either case.
     */
    void connect() {
        RxDisposables.disposeAll(lock);
        RxDisposables.addDisposable(lock, Observable.zip(Observable.just(audioManager.isBluetoothScoOn()),
                Observable.just(listener.isAudioReady()), (isActive, isModeNormal) -> {
                    if (isActive) {
                        throw Exceptions.propagate(new CodedException(-133));
                    }
                    if (!isModeNormal) {
                        throw Exceptions.propagate(new CodedException(-134));
                    }
                    return true;
                })
                .doOnNext(b -> {
                    audioManager.stopBluetoothSco();
                })
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ready -> createStartScoObservable(context, audioManager))
                .retry(5)
                .onErrorReturnItem(false)
                .doOnSubscribe(disposable -> connecting = true)
                .doOnComplete(() -> connecting = false)
                .doOnComplete(() -> {
                    listener.onScoStopped();
                })
                .doOnDispose(() -> connecting = false)
                .doOnDispose(() -> {
                    listener.onScoStopped();
                })
                .subscribe());
    }

    /**
     * Acts only when an attempt is in progress or SCO is on. Subscribing first disposes any
     * connect chain, which fires its onScoStopped, and then SCO is switched off and stopped.
     */
    void stopScoIfConnecting() {
        Observable.zip(Observable.just(connecting), Observable.just(audioManager.isBluetoothScoOn()), (isConnecting, isScoOn) -> {
            return isConnecting || isScoOn;
        }).filter(b -> b)
                .flatMap(b -> createStopScoObservable(audioManager))
                .doOnSubscribe(d -> RxDisposables.disposeAll(lock))
                .subscribe();
    }

    /**
     * Emits true once SCO reports connected and errors on disconnected or any other final state.
     * The receiver is unregistered on the first state after the initial one that is not
     * connecting.
     */
    private static Observable<Boolean> createStartScoObservable(Context context, AudioManager audioManager) {
        return Observable.create(new CallbackSubscriber<Boolean, Context, AudioManager>(context, audioManager) {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                BroadcastReceiver scoReceiver = new BroadcastReceiver() {

                    // Skip the first broadcast received after registering
                    private boolean stickerState = true;

                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // A missing extra reads as -1 and falls into the unknown-state error
                        // branch.
                        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                        if (stickerState) {
                            stickerState = false;
                            Logger.info("MtcScoConnectHelper", "Sticker sco audio state " + state);
                            return;
                        }
                        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                            Logger.info("MtcScoConnectHelper", "Sco audio state connecting");
                            return;
                        }
                        Logger.info("MtcScoConnectHelper", "unregister sco receiver");
                        SystemUtils.unregisterReceiverSafely(getContext(), this);
                        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                            Logger.info("MtcScoConnectHelper", "Sco audio state connected");
                            emitter.onNext(true);
                        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                            Logger.info("MtcScoConnectHelper", "Sco audio state disconnected");
                            if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException("Sco audio state disconnected"));
                            }
                        } else {
                            Logger.info("MtcScoConnectHelper", "Sco audio state unknown " + state);
                            if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException("Sco audio state unknown " + state));
                            }
                        }
                        // Completes after the success path; after an onError the emitter ignores
                        // this call.
                        emitter.onComplete();
                    }
                };
                Logger.info("MtcScoConnectHelper", "register sco receiver");
                getContext().registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                // Try the hidden startBluetoothScoVirtualCall first, fall back to startBluetoothSco
                if (AndroidVersion.isApi18OrLater()) {
                    // If reflection fails for any reason, including the method not existing, the
                    // error is logged and the public startBluetoothSco is used instead.
                    try {
                        //noinspection JavaReflectionMemberAccess
                        getSecondArg().getClass().getDeclaredMethod("startBluetoothScoVirtualCall").invoke(getSecondArg());
                    } catch (Throwable e) {
                        Logger.errorWithException("MtcScoConnectHelper", "startBluetoothScoVirtualCall fail", e);
                        getSecondArg().startBluetoothSco();
                    }
                } else {
                    getSecondArg().startBluetoothSco();
                }
            }
        });
    }

    /**
     * Turns SCO routing off and stops SCO synchronously, then emits true and completes.
     */
    private static Observable<Boolean> createStopScoObservable(AudioManager audioManager) {
        return Observable.create(new CallbackSubscriber<Boolean, AudioManager, Void>(audioManager) {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                getFirstArg().setBluetoothScoOn(false);
                getFirstArg().stopBluetoothSco();
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

}
