/*
 * Probes which sample rates the audio input and output paths accept, and wraps the matching stop
 * calls, each as a single-shot RxJava Observable. Each probe tries the rates in SAMPLE_RATES in
 * order through AudioStreamHelper. It emits the first rate that returns Mtc.ZOK, or -1 if none
 * does, and then completes. selectSampleRate also writes the stream type and every rate it tries
 * into the public static fields.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.manager.AudioStreamHelper;
import com.cyvabex.cloud.lemon.Mtc;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class AudioConfig {
    /**
     * Tried in this order, so 16000 is chosen whenever both rates would open.
     */
    private static final int[] SAMPLE_RATES = new int[]{16000, 44100};
    private static final String[] STREAM_TYPES = new String[]{
            "DEFAULT",
            "",
            "VOICE_COMMUNICATION"
    };
    /**
     * Every selectSampleRate attempt rewrites this, not only a successful one. If both rates fail
     * it is left at 44100 while the Observable emits -1.
     */
    public static int sampleRate = SAMPLE_RATES[0];
    public static String streamType = "VOICE_COMMUNICATION";

    public static Observable<Integer> selectSampleRate(int streamType) {
        return Observable.create(new CallbackSubscriber<Integer, Integer, Void>(streamType) {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int sampleRate = -1;
                for (int sp : SAMPLE_RATES) {
                    // The argument picks the stream type by remainder: 5 % 3 = 2 selects
                    // VOICE_COMMUNICATION. A negative argument gives a negative index, and the
                    // resulting exception ends the Observable with an error.
                    int ret = AudioStreamHelper.getInstance()
                            .startInput(AudioConfig.streamType = STREAM_TYPES[getFirstArg() % STREAM_TYPES.length], AudioConfig.sampleRate = sp, 0,
                                    1, 1);
                    if (ret == Mtc.ZOK) {
                        sampleRate = sp;
                        break;
                    }
                }
                emitter.onNext(sampleRate);
                emitter.onComplete();
            }
        });
    }

    /**
     * Emits true only when stopping all inputs returns Mtc.ZOK.
     */
    public static Observable<Boolean> stopAllInputs() {
        return Observable.create(emitter -> {
                    int ret = AudioStreamHelper.getInstance().stopAllInputs();
                    emitter.onNext(ret == Mtc.ZOK);
                    emitter.onComplete();
                }
        );
    }

    public static Observable<Integer> detectSampleRate() {
        return Observable.create(emitter -> {
            int pass = -1;
            for (int sp : SAMPLE_RATES) {
                int ret = AudioStreamHelper.getInstance().startOutput("STREAM_VOICE_CALL", sp, 0);
                if (ret == Mtc.ZOK) {
                    pass = sp;
                    break;
                }
            }
            emitter.onNext(pass);
            emitter.onComplete();
        });
    }

    public static Observable<Boolean> stopAllOutputs() {
        return Observable.create(emitter -> {
            int ret = AudioStreamHelper.getInstance().stopAllOutputs();
            emitter.onNext(ret == Mtc.ZOK);
            emitter.onComplete();
        });
    }
}
