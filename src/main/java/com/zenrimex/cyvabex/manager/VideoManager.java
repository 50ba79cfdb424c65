/*
 * Process-wide facade over the ZmfVideo library that holds the application context and forwards
 * each call unchanged, returning ZmfVideo's own result codes. Capture frames come in through
 * onCapture and convertToI420. Render views are created from the stored context, then started,
 * filled with addRender, adjusted through the render methods and stopped. getInstance builds the
 * single instance lazily, and its constructor initializes ZmfVideo, so initialization runs before
 * any call forwarded through this class.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.zenrimex.cyvabex.App;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;

public class VideoManager {

    private static VideoManager instance;
    /**
     * Stored as the application context rather than the one passed in, so a caller's Activity is
     * not held by the singleton.
     */
    private final Context context;

    private VideoManager(Context context) {
        this.context = context.getApplicationContext();
        // Reached only through getInstance's locked null check, so ZmfVideo is initialized once
        // per process by this class.
        ZmfVideo.initialize(this.context);
    }

    public void stopCapture(String screenCapturePath) {
        ZmfVideo.onCaptureDidStop(screenCapturePath);
    }

    public int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int mode) {
        return ZmfVideo.convertToI420(dst, format, src, width, height, mode);
    }

    public int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int mode, int cropX, int cropY, int[] dstSize) {
        return ZmfVideo.convertToI420(dst, format, src, width, height, mode, cropX, cropY, dstSize);
    }

    public void onCapture(String id, int facing, int rotation, int sensorOrientation, int width, int height, ByteBuffer buffer) {
        ZmfVideo.onCapture(id, facing, rotation, sensorOrientation, width, height, buffer);
    }

    public void onCapture(String id, int facing, int rotation, int sensorOrientation, int[] frameSize, ByteBuffer buffer) {
        ZmfVideo.onCapture(id, facing, rotation, sensorOrientation, frameSize, buffer);
    }

    public int takeSnapshot(String id, int width, int height, String path) {
        return ZmfVideo.snapshot(id, width, height, path);
    }

    public SurfaceView createRenderView() {
        return ZmfVideo.renderNew(context);
    }

    public SurfaceView createSurfaceView() {
        return ZmfVideo.surfaceView(context);
    }

    public TextureView createTextureView(Bitmap.Config config) {
        return ZmfVideo.textureView(context, config);
    }

    public int startRender(View view) {
        return ZmfVideo.renderStart(view);
    }

    /**
     * The first parameter shadows the context field and is passed to ZmfVideo.renderAdd as given,
     * not replaced by the stored application context.
     */
    public int addRender(Object context, String id, int tag, int pad) {
        return ZmfVideo.renderAdd(context, id, tag, pad);
    }

    public int removeAllRenders(View view) {
        return ZmfVideo.renderRemoveAll(view);
    }

    public int stopRender(View view) {
        return ZmfVideo.renderStop(view);
    }

    public int replaceRender(View view, String id1, String id2) {
        return ZmfVideo.renderReplace(view, id1, id2);
    }

    public int removeRender(View view, String id) {
        return ZmfVideo.renderRemove(view, id);
    }

    public int rotateRender(View view, int rotation) {
        return ZmfVideo.renderRotate(view, rotation);
    }

    public int addRenderCallback(ZmfVideo.RenderCallback callback) {
        return ZmfVideo.renderAddCallback(callback);
    }

    public int removeRenderCallback(int id) {
        return ZmfVideo.renderRemoveCallback(id);
    }

    public int freezeRender(View view, String id, boolean freeze) {
        return ZmfVideo.renderFreeze(view, id, freeze);
    }

    public int applyEffect(View view, String id, int position, String url, Object[] args) {
        return ZmfVideo.renderEffect(view, id, position, url, args);
    }

    public int mirrorRender(View view, String id, int tag) {
        return ZmfVideo.renderMirror(view, id, tag);
    }

    public String frontCapturePath() {
        return ZmfVideo.CaptureFront();
    }

    public String backCapturePath() {
        return ZmfVideo.CaptureBack();
    }

    /**
     * Unlike the front and back paths, the screen path is read from a ZmfVideo field rather than
     * returned by a method call.
     */
    public String screenCapturePath() {
        return ZmfVideo.CaptureScreen;
    }

    /**
     * Falls back to the App instance as context, which matters only when this call is the one that
     * creates the instance.
     */
    public static VideoManager getInstance() {
        return getInstance(App.getInstance());
    }

    /**
     * Double-checked creation: the unlocked read skips locking once an instance exists, and the
     * second read inside the lock stops two threads that both saw null from building two
     * instances. Only the call that creates the instance uses its context argument; the arguments
     * of all later calls are ignored.
     */
    public static VideoManager getInstance(Context context) {
        VideoManager localInstance = instance;
        if (localInstance == null) {
            synchronized (VideoManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VideoManager(context);
                }
            }
        }
        return localInstance;
    }

    /**
     * Adds no members to ZmfVideo.RenderCallback, so any implementation of it can be passed to
     * addRenderCallback.
     */
    public interface VideoRenderCallback extends ZmfVideo.RenderCallback {
    }
}
