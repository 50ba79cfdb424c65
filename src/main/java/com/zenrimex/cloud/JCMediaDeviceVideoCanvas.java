/*
 * Binds one engine-created SurfaceView to a named video source and sends render requests to
 * ZmfEngine to start, stop, rotate, retarget and snapshot it. The device class creates it, sets
 * autoRotate and calls resume to begin rendering. pause stops rendering, and switchCamera moves
 * the view to a new source. autoRotate and the render type are read only by resume, so changing
 * them takes effect on the next resume.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;

public class JCMediaDeviceVideoCanvas {

    static final String TAG = JCMediaDeviceVideoCanvas.class.getSimpleName();
    boolean autoRotate = false;

    private SurfaceView mSurfaceView;
    private int mRenderType;
    private String mVideoSource;

    /**
     * Rendering does not start here; the creator must call resume.
     */
    JCMediaDeviceVideoCanvas(Context context, String videoSource, int renderType) {
        mVideoSource = videoSource;
        mSurfaceView = ZmfEngine.getInstance().createView();
        mRenderType = renderType;
    }

    /**
     * 获取视频View
     <br>生命周期与创建本对象的一致
     */
    public SurfaceView getVideoView() {
        return mSurfaceView;
    }

    /**
     * Updates the field before sending the request, so later resume and snapshot calls use the new
     * source. The old and new names are both passed along with the view.
     */
    void switchCamera(String newVideoSouce) {
        String oldVideoSource = mVideoSource;
        mVideoSource = newVideoSouce;

        JCParam.RenderDeal p = new JCParam.RenderDeal();
        p.type = 2;
        p.view = mSurfaceView;
        p.videoSource = mVideoSource;
        p.oldVideoSource = oldVideoSource;
        ZmfEngine.getInstance().dealRender(p);
    }

    /**
     * 停止显示视频
     */
    public void pause() {
        JCParam.RenderDeal p = new JCParam.RenderDeal();
        p.type = 1;
        p.view = mSurfaceView;
        JCResult r = ZmfEngine.getInstance().dealRender(p);
        if (!r.succ) {
            JCLog.error(TAG, "渲染停止失败");
        }
    }

    /**
     * 重新开始显示视频
     */
    public void resume() {
        JCParam.RenderDeal p = new JCParam.RenderDeal();
        p.type = 0;
        p.videoSource = mVideoSource;
        p.view = mSurfaceView;
        p.autoRotate = autoRotate;
        p.renderType = translateRenderTypeToMtc();
        JCResult r = ZmfEngine.getInstance().dealRender(p);
        if (!r.succ) {
            JCLog.error(TAG, "渲染失败");
        }
    }

    /**
     * 旋转本地视频
     *
     * @param angle 视频旋转角度
     */
    public void rotate(int angle) {
        JCParam.RenderDeal p = new JCParam.RenderDeal();
        p.type = 3;
        p.view = mSurfaceView;
        p.angle = angle;
        // The engine result is not checked here, unlike in pause and resume.
        ZmfEngine.getInstance().dealRender(p);
    }

    /**
     * 视频视图截屏
     *
     * @param width 截屏视频宽度
     * @param height 截屏视频高度
     * @return boolean true为成功
     */
    public boolean snapshot(int width, int height, String filePath) {
        JCParam.Snapshot p = new JCParam.Snapshot();
        // Only the source name is passed, not the view.
        p.videoSource = mVideoSource;
        p.width = width;
        p.height = height;
        p.filePath = filePath;

        JCResult r = ZmfEngine.getInstance().videoSnapshot(p);
        if (!r.succ) {
            JCLog.error(TAG, "截屏失败");
            return false;
        }

        return true;
    }

    /**
     * Passes 0 and 1 through unchanged and maps any other value to -1.
     */
    private int translateRenderTypeToMtc() {
        switch (mRenderType) {
            case 0:
                return 0;
            case 1:
                return 1;
        }

        return -1;
    }
}
