package com.zenrimex.cyvabex.conf.dialog.preview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.dialog.CameraPreviewDialogFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The camera preview before the camera is opened (CameraPreviewDialogFragment) as a stream: show()
 * emits the camera the user opened, then completes; closing the preview emits nothing.
 */
public class RxCameraPreviewDialog {

    private final FragmentActivity activity;
    private final Bundle args = new Bundle();

    /**
     * anchor is the button the preview points at, or null to centre it; the preview fits in
     * previewWidth x previewHeight, and with a wide area it takes the half-screen layout.
     */
    public RxCameraPreviewDialog(FragmentActivity activity, View anchor, int quality, int cameraId,
                                 int previewWidth, int previewHeight) {
        this.activity = activity;
        args.putInt("extra_quality", quality);
        args.putInt("extra_cam_id", cameraId);
        if (anchor != null) {
            int[] location = {0, 0};
            anchor.getLocationOnScreen(location);
            args.putIntArray("extra_icon_view_loc", location);
            args.putIntArray("extra_icon_view_size", new int[]{anchor.getWidth(), anchor.getHeight()});
        }
        args.putBoolean("extra_is_half", previewWidth > previewHeight);
        args.putInt("extra_half_screen_height", previewHeight);
    }

    public Observable<Integer> show() {
        return Observable.defer(() -> {
            if (activity.getSupportFragmentManager().isStateSaved()) {
                return Observable.empty();
            }
            PublishSubject<Integer> result = PublishSubject.create();
            CameraPreviewDialogFragment fragment = new CameraPreviewDialogFragment();
            fragment.setArguments(args);
            fragment.setResultSubject(result);
            BaseDialogFragment.show(activity, CameraPreviewDialogFragment.class,
                    activity.getSupportFragmentManager(), fragment);
            return result;
        });
    }
}
