/*
 * Keeps the local media state for a client. It picks a starting camera and opens or closes camera
 * capture, audio, audio input, audio output and screen capture through the ZmfEngine singleton,
 * recording each result in boolean flags so that repeated start or stop calls return early. Camera
 * canvases are tracked in mCameraCanvas so the camera stops when the last one is stopped, while
 * canvases for other sources live in mOtherCanvas. Camera changes, speaker changes and engine
 * media events reach the registered callbacks through tasks posted to JCClientThreadImpl rather
 * than on the caller's thread. The constructor initializes the engine and registers listeners, and
 * destroyObj undoes both.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts both as a client callback, whose login and state hooks do nothing, and as an engine notify
 * listener, so one object receives both client events and media notifications.
 */
class JCMediaDeviceImpl extends JCMediaDevice implements JCClientCallback, ZmfEngine.ZmfNotifyListener {
    static final String TAG = JCMediaDeviceImpl.class.getSimpleName();

    private JCClient mClient;
    /**
     * Listeners reached through the client thread. The constructor's callback is the first entry,
     * and destroyObj empties the list.
     */
    private List<JCMediaDeviceCallback> mCallbacks = new ArrayList<JCMediaDeviceCallback>();
    /**
     * Canvases created by startCameraVideo. When stopVideo empties this list, the camera is
     * stopped.
     */
    private List<JCMediaDeviceVideoCanvas> mCameraCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();
    /**
     * Canvases for arbitrary sources from startVideo. Removing one never affects camera capture.
     */
    private List<JCMediaDeviceVideoCanvas> mOtherCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();

    /**
     * Each flag is set only after the engine reports success, and the start and stop methods check
     * it to skip repeated calls.
     */
    private boolean mCameraOpen = false;
    private boolean mVideoFileOpen = false;
    /**
     * startAudio sets all three audio flags from one engine result, while the input and output
     * methods change only their own flag, so this can stay true after both halves are stopped.
     */
    private boolean mAudioStart = false;
    private boolean mAudioInputStart = false;
    private boolean mAudioOutputStart = false;

    /**
     * Sent on each startCamera and camera switch. A camera that is already open keeps its old
     * settings until it is reopened or switched.
     */
    private int mWidth = 640;
    private int mHeight = 360;
    private int mFramerate = 30;
    /**
     * Kept as a multiple of 90 by specifyCameraAngle.
     */
    private int mAngle = 0;

    /**
     * Used only by enableScreenCapture when it starts screen capture.
     */
    private int mScreenCaptureWidth = 1280;
    private int mScreenCaptureHeight = 720;
    private int mScreenCaptureFrameRate = 10;

    private List<String> mCameras;
    /**
     * Index into mCameras of the selected camera, or -1 when the engine lists no cameras. The
     * switch methods advance it and restore it when the engine refuses.
     */
    private int mCameraIndex;
    /**
     * Name of the camera the engine was last told to open, which stopCamera closes. It can differ
     * from the selected index after specifyCamera.
     */
    private String mOpenCamera;
    private AudioManager mAudioManager;

    private final String mVideoFileId;

    JCMediaDeviceImpl(JCClient client, JCMediaDeviceCallback callback) {
        JCParam.Init p = new JCParam.Init();
        p.context = client.getContext();
        // The engine is initialized first so that getCameras below can query it.
        ZmfEngine.getInstance().initialize(p);

        mCameras = ZmfEngine.getInstance().getCameras();
        // Defaults to index 0 and moves to the front camera if it is listed. For cameras [back,
        // front], the index becomes 1.
        if (mCameras.size() > 0) {
            mCameraIndex = 0;
            for (int i = 0; i < mCameras.size(); i++) {
                if (mCameras.get(i).equals(ZmfVideo.CaptureFront()) ){
                    mCameraIndex = i;
                    break;
                }
            }
        } else {
            mCameraIndex = -1;
        }

        // Fixed value returned unchanged by getVideoFileId.
        mVideoFileId = "6e946949562a5cee94987c91ae53162b";

        mClient = client;
        mCallbacks.add(callback);
        // Registered with both the client and the engine. destroyObj removes both registrations.
        mClient.addCallback(this);
        ZmfEngine.getInstance().addZmfNotifyListener(this);

        mAudioManager = (AudioManager) mClient.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Undoes the constructor and sets mClient to null. Calls that use the client context, such as
     * startCameraVideo and startVideo, must not follow it.
     */
    @Override protected void destroyObj() {
        mCameras.clear();
        mCallbacks.clear();
        mClient.removeCallback(this);
        mClient = null;
        ZmfEngine.getInstance().removeZmfNotifyListener(this);
        ZmfEngine.getInstance().uninitialize();
    }

    @Override public boolean isAudioInputStart() {
        return mAudioInputStart;
    }

    @Override public boolean isAudioOutputStart() {
        return mAudioOutputStart;
    }

    @Override public void onClientStateChange(int clientState, int errCode) {
	
    }

    @Override public void onLogin(boolean result, int errCode) {
	
    }

    @Override public void onLogout(int errCode) {
	
    }

    @Override public boolean isCameraOpen() {
        return mCameraOpen;
    }

    /**
     * Reads the system AudioManager on every call, so it also reflects speaker changes made
     * outside this class.
     */
    @Override public boolean isSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * Returns null when no camera is selected, as when the list is empty and the index is -1.
     */
    @Override public String getCamera() {
        String res = null;
        if (mCameraIndex >= 0 && mCameraIndex < mCameras.size()) {
            res = mCameras.get(mCameraIndex);
        }
        return res;
    }

    /**
     * Returns the internal list itself. destroyObj clears that same list, so a list a caller holds
     * is emptied too.
     */
    @Override public List<String> getCameras() {
        return mCameras;
    }

    /**
     * Returns null without opening anything when there are no cameras. Otherwise it opens the
     * camera if needed and returns a new canvas already rendering the selected camera. Each call
     * adds another canvas, and the camera stays open until every one of them is passed to
     * stopVideo.
     */
    @Override public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        if (mCameras.size() == 0) {
            return null;
        }

        // A canvas is created whatever startCamera returns.
        startCamera();

        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(),
                mCameras.get(mCameraIndex), renderType);
        canvas.autoRotate = autoRotate;
        canvas.resume();
        mCameraCanvas.add(canvas);
        return canvas;
    }

    /**
     * Creates a rendering canvas for any named source without opening a camera.
     */
    @Override public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(),
                videoSource, renderType);
        canvas.autoRotate = autoRotate;
        canvas.resume();
        mOtherCanvas.add(canvas);
        return canvas;
    }

    /**
     * Pauses rendering first, then drops the canvas from whichever list holds it. Only removing
     * the last camera canvas stops the camera, so with two camera canvases the second stopVideo
     * closes it.
     */
    @Override public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        canvas.pause();
        if (mCameraCanvas.contains(canvas)) {
            mCameraCanvas.remove(canvas);
            if (mCameraCanvas.size() == 0) {
                JCLog.info(TAG, "无本地视频对象");
                stopCamera();
            }
        } else {
            mOtherCanvas.remove(canvas);
        }
    }

    /**
     * Starts both audio directions at once through dealAudio. On success, the system audio mode is
     * set for communication. A second call while audio is started only logs and returns true.
     */
    @Override public boolean startAudio() {
        if (mAudioStart) {
            JCLog.info(TAG, "已经打开音频");
        } else {
            JCParam.AudioDeal p = new JCParam.AudioDeal();
            p.start = true;
            JCResult r = ZmfEngine.getInstance().dealAudio(p);
            if (r.succ) {
                JCLog.info(TAG, "打开音频");
                mAudioManager.setMode(getAudioMode());
            } else {
                JCLog.info(TAG, "打开音频失败");
            }
            // One engine result decides all three flags, so a failed start leaves input and output
            // marked as stopped as well.
            mAudioStart = r.succ;
            mAudioInputStart = r.succ;
            mAudioOutputStart = r.succ;
        }

        return mAudioStart;
    }

    /**
     * When audio was started, this clears the flags and restores audio mode 0 (MODE_NORMAL) even
     * if the engine reports failure. It returns true in that case and also when audio was already
     * stopped.
     */
    @Override public boolean stopAudio() {
        if (mAudioStart) {
            JCParam.AudioDeal p = new JCParam.AudioDeal();
            p.start = false;
            JCResult r = ZmfEngine.getInstance().dealAudio(p);
            if (r.succ) {
                JCLog.info(TAG, "关闭音频");
            } else {
                JCLog.info(TAG, "关闭音频失败");
            }
            mAudioManager.setMode(0);
            mAudioStart = false;
            mAudioInputStart = false;
            mAudioOutputStart = false;
        } else {
            JCLog.info(TAG, "已经关闭音频");
        }

        return !mAudioStart;
    }

    /**
     * Returns false both when input is already started and when the engine fails, so the result
     * alone does not tell these two cases apart.
     */
    @Override public boolean startAudioInput() {
        if (mAudioInputStart) {
            JCLog.info(TAG, "AudioInput 已打开");
            return false;
        }
        JCParam.AudioDeal p = new JCParam.AudioDeal();
        p.start = true;
        JCResult r = ZmfEngine.getInstance().dealAudioInput(p);
        mAudioInputStart = r.succ;
        return mAudioInputStart;
    }

    /**
     * The engine result is ignored. The flag is cleared and true is returned whenever input was
     * started.
     */
    @Override public boolean stopAudioInput() {
        if (!mAudioInputStart) {
            JCLog.info(TAG, "AudioInput 未打开");
            return false;
        }
        JCParam.AudioDeal p = new JCParam.AudioDeal();
        p.start = false;
        ZmfEngine.getInstance().dealAudioInput(p);
        mAudioInputStart = false;
        return true;
    }

    /**
     * Same contract as startAudioInput, applied to output.
     */
    @Override public boolean startAudioOutput() {
        if (mAudioOutputStart) {
            JCLog.info(TAG, "AudioOutput 已打开");
            return false;
        }
        JCParam.AudioDeal p = new JCParam.AudioDeal();
        p.start = true;
        JCResult r = ZmfEngine.getInstance().dealAudioOutput(p);
        mAudioOutputStart = r.succ;
        return mAudioOutputStart;
    }

    /**
     * Like stopAudioInput, clears the flag whatever the engine returns.
     */
    @Override public boolean stopAudioOutput() {
        if (!mAudioOutputStart) {
            JCLog.info(TAG, "AudioOutput 未打开");
            return false;
        }
        JCParam.AudioDeal p = new JCParam.AudioDeal();
        p.start = false;
        ZmfEngine.getInstance().dealAudioOutput(p);
        mAudioOutputStart = false;
        return true;
    }

    /**
     * Opens the selected camera with the current size, frame rate and angle, returning true at
     * once if a camera is already open. mCameraIndex must be valid here. startCameraVideo ensures
     * this by returning early when the list is empty.
     */
    @Override public boolean startCamera() {
        if (mCameraOpen) {
            JCLog.info(TAG, "摄像头已打开");
            return true;
        }

        JCParam.CameraDeal p = new JCParam.CameraDeal();
        p.type = 0;
        p.camera = mCameras.get(mCameraIndex);
        p.width = mWidth;
        p.height = mHeight;
        p.framerate = mFramerate;
        p.angle = mAngle;
        JCResult r = ZmfEngine.getInstance().dealCamera(p);
        if (r.succ) {
            JCLog.info(TAG, "摄像头打开");
            mCameraOpen = true;
            // Records which camera was opened so that stopCamera closes this one even if the
            // selection changes later.
            mOpenCamera = p.camera;
            notifyCameraUpdate();
            return true;
        }

        JCLog.error(TAG, "摄像头打开失败");
        return false;
    }

    /**
     * Clears the open flag even when the engine reports failure, and returns true on every path.
     */
    @Override public boolean stopCamera() {
        if (mCameraOpen) {
            JCParam.CameraDeal p = new JCParam.CameraDeal();
            p.type = 1;
            p.camera = mOpenCamera;
            JCResult r = ZmfEngine.getInstance().dealCamera(p);
            if (r.succ) {
                JCLog.info(TAG, "摄像头关闭");
            } else {
                JCLog.error(TAG, "摄像头失败");
            }
            mCameraOpen = false;
        } else {
            JCLog.info(TAG, "摄像头已关闭");
        }

        return true;
    }

    /**
     * Moves an open camera to the next index, wrapping to 0 after the last one: with three cameras
     * at index 2, the next is 0. The previous camera is kept in switchedCamera so the index can be
     * restored if the engine fails. With one camera, the index wraps back to itself and the call
     * returns true without asking the engine.
     */
    @Override public boolean switchCamera() {
        if (mCameraOpen) {
            JCParam.CameraDeal p = new JCParam.CameraDeal();
            p.type = 2;
            p.switchedCamera = mCameras.get(mCameraIndex);
            mCameraIndex = (mCameraIndex + 1) % mCameras.size();
            p.camera = mCameras.get(mCameraIndex);
            p.angle = mAngle;

            if (mCameras.size() == 0) {
                return false;
            } else if (mCameras.size() == 1) {
                JCLog.info(TAG, "只有一个摄像头");
                return true;
            } else {
                p.width =mWidth;
                p.height = mHeight;
                p.framerate = mFramerate;
                JCResult r = ZmfEngine.getInstance().dealCamera(p);

                if (r.succ) {
                    // Points each camera canvas at the new source so existing views keep showing
                    // the local camera.
                    for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
                        canvas.switchCamera(p.camera);
                    }
                    mOpenCamera = p.camera;
                    notifyCameraUpdate();
                    return true;
                }

                // Looks up the previous camera name to undo the index advance above.
                mCameraIndex = mCameras.indexOf(p.switchedCamera);
                JCLog.error(TAG, "切换摄像头失败");
                return false;
            }
        }

        JCLog.error(TAG, "未打开切换摄像头");
        return false;
    }

    /**
     * Toggles between front and back using getCameraType, where 1 is front and 2 is back. Any
     * other camera, or a closed camera, gives false.
     */
    @Override public boolean switchCameraBetweenFrontAndBack() {
        if (mCameraOpen) {
            int type = getCameraType(mCameraIndex);
            JCLog.info(TAG, "CaptureFront:%s , CaptureBack:%s, current:%d", ZmfVideo.CaptureFront(), ZmfVideo.CaptureBack(), type);
            if (type != 1 && type != 2) {
                JCLog.error(TAG, "current camera is not front or back");
                return false;
            }

            JCParam.CameraDeal p = new JCParam.CameraDeal();
            p.type = 2;
            p.switchedCamera = mCameras.get(mCameraIndex);
            // Searches for the opposite camera and moves the index only when it is found. For
            // example, with [back, front] and front open at index 1, the index becomes 0. If no
            // match is found, p.camera is left unset and the check below returns false with the
            // index unchanged.
            for (int i = 0; i < mCameras.size(); i++) {
                String cameraId = mCameras.get(i);
                JCLog.info(TAG, "cameraId:%s , i:%d", cameraId, i);

                if (type == 1) {
                    if (cameraId.equals(ZmfVideo.CaptureBack())) {
                        mCameraIndex = i;
                        p.camera = cameraId;
                        break;
                    }
                    continue;
                }

                if (type == 2) {
                    if (cameraId.equals(ZmfVideo.CaptureFront())) {
                        mCameraIndex = i;
                        p.camera = cameraId;
                        break;
                    }
                    continue;
                }
            }

            if (TextUtils.isEmpty(p.camera)) {
                return false;
            }

            p.angle = mAngle;
            p.width =mWidth;
            p.height = mHeight;
            p.framerate = mFramerate;
            JCResult r = ZmfEngine.getInstance().dealCamera(p);

            if (r.succ) {
                for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
                    canvas.switchCamera(p.camera);
                }
                mOpenCamera = p.camera;
                notifyCameraUpdate();
                return true;
            }

            // On engine failure, the index goes back to the camera that was open.
            mCameraIndex = mCameras.indexOf(p.switchedCamera);
            JCLog.error(TAG, "切换摄像头失败");
            return false;
        }

        return false;
    }

    /**
     * Out-of-range indexes are ignored. This only selects the camera for the next open or switch
     * and leaves an open camera as it is.
     */
    @Override public void specifyCamera(int index) {
        if (index >= 0 && index < mCameras.size()) {
            mCameraIndex = index;
        }
    }

    @Override public void specifyCameraAngle(int angle) {
        // Integer division rounds toward zero to a multiple of 90: 100 and 179 both become 90, and
        // -100 becomes -90.
        mAngle = angle / 90 * 90;
    }

    /**
     * Takes effect from the next camera open or switch.
     */
    @Override public void setCameraProperty(int width, int height, int framerate) {
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }

    @Override public void setScreenCaptureProperty(int width, int height, int framerate) {
        mScreenCaptureWidth = width;
        mScreenCaptureHeight = height;
        mScreenCaptureFrameRate = framerate;
    }

    /**
     * Returns 0 for an out-of-range index, 1 for the front camera, 2 for the back camera and 3 for
     * any other camera.
     */
    @Override public int getCameraType(int index) {
        if (index < 0 || index >= mCameras.size()) {
            return 0;
        }

        if (mCameras.get(index).equals(ZmfVideo.CaptureFront())) {
            return 1;
        } else if (mCameras.get(index).equals(ZmfVideo.CaptureBack())) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Changes the speakerphone and notifies callbacks only when the state actually differs, so
     * repeating the same setting sends no event.
     */
    @Override public void enableSpeaker(boolean enable) {
        if (isSpeakerOn() != enable) {
            mAudioManager.setSpeakerphoneOn(enable);
            notifyAudioOutputTypeChange();
        }
    }

    @Override protected void addCallback(JCMediaDeviceCallback callback) {
        mCallbacks.add(callback);
    }

    @Override protected void removeCallback(JCMediaDeviceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Starts or stops screen capture as a capture source, using the screen capture size and frame
     * rate. It leaves mCameraOpen and the camera canvases untouched.
     */
    @Override protected boolean enableScreenCapture(boolean enable) {
        JCParam.CameraDeal p = new JCParam.CameraDeal();
        if (enable) {
            p.type = 0;
            p.camera = ZmfVideo.CaptureScreen;
            p.width = mScreenCaptureWidth;
            p.height = mScreenCaptureHeight;
            p.framerate = mScreenCaptureFrameRate;
            JCResult r = ZmfEngine.getInstance().dealCamera(p);
            if (r.succ) {
                JCLog.info(TAG, "屏幕共享Capture开启成功");
                return true;
            }

            JCLog.error(TAG, "屏幕共享Capture开启失败");
            return false;
        }

        // Stopping sends only the source name, without size or frame rate.
        p.type = 1;
        p.camera = ZmfVideo.CaptureScreen;
        JCResult r = ZmfEngine.getInstance().dealCamera(p);
        if (r.succ) {
            JCLog.info(TAG, "屏幕共享Capture关闭成功");
            return true;
        }

        JCLog.error(TAG, "屏幕共享Capture关闭失败");
        return false;
    }

    private void notifyCameraUpdate() {

        // Callbacks run later on the client thread and see the callback list as it stands when the
        // task runs.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override public void run() {
                JCLog.info(TAG, "摄像头变换");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onCameraUpdate();
                }
            }
        });
    }

    private void notifyAudioOutputTypeChange() {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override public void run() {
                JCLog.info(TAG, "扬声器改变");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    // Speaker state is read when the task runs, not when the change was made.
                    callback.onAudioOutputTypeChange(isSpeakerOn());
                }
            }
        });
    }

    private int getAudioMode() {
        // Below API level 11 this uses mode 0 (MODE_NORMAL), since MODE_IN_COMMUNICATION was added
        // in API level 11.
        if (Build.VERSION.SDK_INT < 11) {
            return 0;
        }

        return AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override public boolean isVideoFileOpen() {
        return mVideoFileOpen;
    }

    @Override public String getVideoFileId() {
        return mVideoFileId;
    }

    @Override public void onNotify(JCNotify notify) {
        // Only type 10 is handled. Event ids 31 and 7 are also logged as video or audio errors,
        // and every media event, logged or not, is forwarded to the callbacks.
        switch (notify.type) {
            // media notification
            case 10:
                if (notify.mediaNotify.getEventId() == 31) {
                    JCLog.info("Media", "VideoErrorOccurred:%s", notify.mediaNotify.getJson() != null ? notify.mediaNotify.getJson().toString() : "");
                }else if(notify.mediaNotify.getEventId() == 7){
                    JCLog.info("Media", "AudioErrorOccurred:%s", notify.mediaNotify.getJson() != null ? notify.mediaNotify.getJson().toString() : "");
                }
                notifyEventHandler(notify.mediaNotify.getEventId(), notify.mediaNotify.getJson());
            default:
                break;
        }
    }

    /**
     * The event id and JSON are captured as final values so that the posted task forwards them
     * unchanged.
     */
    private void notifyEventHandler(final int event, final JSONObject json) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override public void run() {
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onEventHandler(event, json);
                }
            }
        });
    }
}
