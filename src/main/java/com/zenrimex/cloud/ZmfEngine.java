/*
 * Singleton bridge between the SDK and the Zmf media library. initialize keeps the context and
 * initializes audio and video. The deal methods turn parameter objects into Zmf calls and wrap the
 * outcome in a JCResult, where a Zmf return of 0 counts as success. Camera state is kept in this
 * class, and uninitialize stops all audio and clears the camera and context.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;

import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's bridge to the media engine (Zmf): audio start and stop, camera capture and the render
 * views, and the listeners of media notifications.
 */
class ZmfEngine {

    /** Hears media engine notifications. */
    interface ZmfNotifyListener {

        void onNotify(JCNotify notify);
    }

    private static ZmfEngine sInstance;

    private final List<ZmfNotifyListener> mListeners = new ArrayList<>();
    private Context mContext;
    private String mCamera;

    static synchronized ZmfEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ZmfEngine();
        }
        return sInstance;
    }

    void initialize(JCParam.Init init) {
        mContext = init.context;
        ZmfAudio.initialize(mContext);
        ZmfVideo.initialize(mContext);
    }

    void uninitialize() {
        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        mCamera = null;
        mContext = null;
    }

    List<String> getCameras() {
        // Lists the front camera and then the back one; a new list is built on each call, so
        // callers may change it.
        return new ArrayList<>(Arrays.asList(ZmfVideo.CaptureFront(), ZmfVideo.CaptureBack()));
    }

    void addZmfNotifyListener(ZmfNotifyListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeZmfNotifyListener(ZmfNotifyListener listener) {
        mListeners.remove(listener);
    }

    JCResult dealAudio(JCParam.AudioDeal p) {
        JCResult input = dealAudioInput(p);
        // Both halves always run, so output is started or stopped even when input fails; the
        // result is true only if both succeed.
        JCResult output = dealAudioOutput(p);
        return new JCResult(input.succ && output.succ);
    }

    JCResult dealAudioInput(JCParam.AudioDeal p) {
        if (p.start) {
            return new JCResult(ZmfAudio.inputStart(null, 16000, 1, 2, 20) == 0);
        }
        return new JCResult(ZmfAudio.inputStopAll() == 0);
    }

    JCResult dealAudioOutput(JCParam.AudioDeal p) {
        if (p.start) {
            return new JCResult(ZmfAudio.outputStart(null, 16000, 1) == 0);
        }
        return new JCResult(ZmfAudio.outputStopAll() == 0);
    }

    /** Start, stop or switch the capturing camera; only one camera captures at a time. */
    JCResult dealCamera(JCParam.CameraDeal p) {
        switch (p.type) {
            case JCParam.CameraDeal.START:
                // START fails while a camera is already marked on; otherwise it stores the
                // requested camera and returns its name in strValue.
                if (mCamera != null) {
                    return new JCResult(false);
                }
                mCamera = p.camera;
                return new JCResult(true, mCamera);
            case JCParam.CameraDeal.STOP:
                // STOP succeeds only if a camera was marked on, but it clears the mark either way.
                boolean wasOn = mCamera != null;
                mCamera = null;
                return new JCResult(wasOn);
            case JCParam.CameraDeal.SWITCH:
                // SWITCH needs a camera on, replaces it with switchedCamera and returns that name.
                if (mCamera == null) {
                    return new JCResult(false);
                }
                mCamera = p.switchedCamera;
                return new JCResult(true, mCamera);
            default:
                return new JCResult(false);
        }
    }

    JCResult dealRender(JCParam.RenderDeal p) {
        // Every render operation needs a view, so a null view fails before any Zmf call.
        if (p.view == null) {
            return new JCResult(false);
        }
        switch (p.type) {
            case JCParam.RenderDeal.START:
                // START begins rendering on the view and then adds the source; only the result of
                // the add decides success.
                ZmfVideo.renderStart(p.view);
                return new JCResult(ZmfVideo.renderAdd(p.view, p.videoSource, 0, p.renderType) == 0);
            case JCParam.RenderDeal.STOP:
                // STOP removes every source from the view before stopping it; only the result of
                // the stop counts.
                ZmfVideo.renderRemoveAll(p.view);
                return new JCResult(ZmfVideo.renderStop(p.view) == 0);
            case JCParam.RenderDeal.REPLACE:
                return new JCResult(ZmfVideo.renderReplace(p.view, p.oldVideoSource, p.videoSource) == 0);
            case JCParam.RenderDeal.ROTATE:
                return new JCResult(ZmfVideo.renderRotate(p.view, p.angle) == 0);
            default:
                return new JCResult(false);
        }
    }

    JCResult videoSnapshot(JCParam.Snapshot p) {
        return new JCResult(ZmfVideo.snapshot(p.videoSource, p.width, p.height, p.filePath) == 0);
    }

    SurfaceView createView() {
        // Uses the context from initialize, which is null before initialize or after uninitialize.
        return ZmfVideo.surfaceView(mContext);
    }
}
