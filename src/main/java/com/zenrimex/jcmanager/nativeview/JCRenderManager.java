package com.zenrimex.jcmanager.nativeview;

import android.util.SparseArray;

import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;

/**
 * The native render widgets by render id; a widget holds the video canvas shown under its id and
 * is made when its id is first asked for.
 */
public class JCRenderManager {

    private static JCRenderManager sInstance;

    private final SparseArray<RenderWidget> widgets = new SparseArray<>();

    public static synchronized JCRenderManager getInstance() {
        if (sInstance == null) {
            sInstance = new JCRenderManager();
        }
        return sInstance;
    }

    public synchronized RenderWidget getRenderWidget(int renderId) {
        RenderWidget widget = widgets.get(renderId);
        if (widget == null) {
            widget = new RenderWidget();
            widgets.put(renderId, widget);
        }
        return widget;
    }

    /** The canvas shown by one render id. */
    public static class RenderWidget {

        private JCMediaDeviceVideoCanvas canvas;

        public JCMediaDeviceVideoCanvas getCanvas() {
            return canvas;
        }

        public void setCanvas(JCMediaDeviceVideoCanvas canvas) {
            this.canvas = canvas;
        }

        public void removeCanvas() {
            canvas = null;
        }
    }
}
