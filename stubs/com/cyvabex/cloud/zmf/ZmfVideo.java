/*
 * Render calls succeed only on a view first passed to renderStart, which renderStop forgets with
 * its ids; renderAdd, renderRemove and renderReplace edit that view's id set, while rotate,
 * freeze, mirror and effect only check membership and change nothing. Callback handles count up
 * from 1 and are never reused.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the video capture and render part of the native media engine. Render views are
 * plain Android views and the renders attached to each view are kept; no frame is ever drawn,
 * converted or captured, so the frame requests answer -1.
 */
public class ZmfVideo {

    public static final String CaptureScreen = "Screen";

    public interface RenderCallback {

        boolean onFrame(String id, int source, int rotation, int format, int width, int height,
                        ByteBuffer i420Data, int length);
    }

    private static final Map<View, Set<String>> renders = new HashMap<>();
    private static final Map<Integer, RenderCallback> callbacks = new HashMap<>();
    private static int nextCallback = 1;

    public static String CaptureFront() {
        return "Front";
    }

    public static String CaptureBack() {
        return "Back";
    }

    public static void initialize(Context context) {
    }

    public static int convertToI420(ByteBuffer buffer, int size, ByteBuffer dst, int i420Size, int padding,
                                    int planeSize) {
        return -1;
    }

    public static int convertToI420(ByteBuffer buffer, int size, ByteBuffer dst, int i420Size, int padding,
                                    int width, int height, int dstWidth, int[] planes) {
        return -1;
    }

    public static void onCapture(String id, int width, int height, int orientation, int totalSize,
                                 int dataSize, ByteBuffer buffer) {
    }

    public static void onCapture(String id, int width, int height, int orientation, int[] strides,
                                 ByteBuffer buffer) {
    }

    public static void onCaptureDidStop(String id) {
    }

    public static int snapshot(String id, int width, int height, String path) {
        return -1;
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static SurfaceView surfaceView(Context context) {
        return new SurfaceView(context);
    }

    public static TextureView textureView(Context context, Bitmap.Config config) {
        return new TextureView(context);
    }

    public static synchronized int renderStart(View view) {
        if (!renders.containsKey(view)) {
            renders.put(view, new HashSet<String>());
        }
        return 0;
    }

    public static synchronized int renderStop(View view) {
        return renders.remove(view) != null ? 0 : -1;
    }

    public static synchronized int renderAdd(Object view, String id, int tag, int pad) {
        Set<String> ids = renders.get(view);
        return ids != null && ids.add(id) ? 0 : -1;
    }

    public static synchronized int renderRemove(View view, String id) {
        Set<String> ids = renders.get(view);
        return ids != null && ids.remove(id) ? 0 : -1;
    }

    public static synchronized int renderRemoveAll(View view) {
        Set<String> ids = renders.get(view);
        if (ids == null) {
            return -1;
        }
        ids.clear();
        return 0;
    }

    public static synchronized int renderReplace(View view, String id1, String id2) {
        Set<String> ids = renders.get(view);
        if (ids == null || !ids.remove(id1)) {
            return -1;
        }
        ids.add(id2);
        return 0;
    }

    public static synchronized int renderRotate(View view, int rotation) {
        return renders.containsKey(view) ? 0 : -1;
    }

    public static synchronized int renderFreeze(View view, String id, boolean freeze) {
        Set<String> ids = renders.get(view);
        return ids != null && ids.contains(id) ? 0 : -1;
    }

    public static synchronized int renderMirror(View view, String id, int tag) {
        Set<String> ids = renders.get(view);
        return ids != null && ids.contains(id) ? 0 : -1;
    }

    public static synchronized int renderEffect(View view, String id, int position, String url, Object[] args) {
        Set<String> ids = renders.get(view);
        return ids != null && ids.contains(id) ? 0 : -1;
    }

    public static synchronized int renderAddCallback(RenderCallback callback) {
        int id = nextCallback++;
        callbacks.put(id, callback);
        return id;
    }

    public static synchronized int renderRemoveCallback(int id) {
        return callbacks.remove(id) != null ? 0 : -1;
    }
}
