/*
 * Headless retained fragment that obtains screen capture consent and reports it once through a
 * PublishSubject set by the caller. requestPermission launches the system consent screen with
 * request code 100. onActivityResult turns an accepted result into a projection, through
 * MediaProjectionForegroundService on API 29 and later or directly below that, and both paths post
 * a MediaProjectionHolder on RxBus. onProjectionHolder hands an active projection to
 * ScreenCaptureManager and completes the subject; without a subject, outcomes are dropped.
 */
package com.zenrimex.cyvabex.jtcamera.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.holder.MediaProjectionHolder;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;

public class ScreenCapturePermissionFragment extends Fragment {

    private io.reactivex.subjects.PublishSubject<Boolean> resultSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the bus subscription and subject across configuration
        // changes while the consent screen is open.
        setRetainInstance(true);
        // Every MediaProjectionHolder on the bus arrives here, including the inactive one posted
        // when the foreground service is destroyed; emissions after the subject completed are
        // ignored by PublishSubject.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(MediaProjectionHolder.class)
                .doOnNext(this::onProjectionHolder)
                .subscribe());
    }

    private void onProjectionHolder(MediaProjectionHolder e) throws Exception {
        if (e.getActive()) {
            ScreenCaptureManager.getInstance().setProjection(e.getProjection());
            notifyResult(true);
        } else {
            Logger.error("JtScreenCapturePermissionFragment", "get MediaProjection failed");
            notifyResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK) {
                Logger.error("JtScreenCapturePermissionFragment", "permission denied");
                notifyResult(false);
            } else {
                if (AndroidVersion.isApi29OrLater()) {
                    // Here the projection is created later inside the service and arrives through
                    // the bus; if the service cannot be launched, an inactive holder is posted so
                    // the subscriber still reports false.
                    if (!MediaProjectionForegroundService.start(requireContext(), resultCode, data,
                            "JtScreenCapturePermissionFragment")) {
                        RxBus.getInstance().post(new MediaProjectionHolder(false, null));
                    }
                } else {
                    // Below API 29 the projection is created directly but still posted on the bus,
                    // so both branches end in onProjectionHolder.
                    MediaProjectionManager projectionManager = (MediaProjectionManager)
                            requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
                    RxBus.getInstance().post(new MediaProjectionHolder(true, projection));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        RxDisposables.disposeAll(this);
        super.onDestroy();
    }

    public void requestPermission() {
        MediaProjectionManager projectionManager = (MediaProjectionManager)
                requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            Intent intent = projectionManager.createScreenCaptureIntent();
            // Checking resolveActivity avoids starting an intent no activity handles and reports
            // false instead.
            if (requireContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent, 100);
            } else {
                Logger.error("JtScreenCapturePermissionFragment", "no permission activity");
                notifyResult(false);
            }
        } else {
            Logger.error("JtScreenCapturePermissionFragment", "failed to get MediaProjectionManager");
            notifyResult(false);
        }
    }

    public io.reactivex.subjects.PublishSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<Boolean> subject) {
        this.resultSubject = subject;
    }

    private void notifyResult(boolean success) {
        // Emits one value then completes; later calls on the completed subject have no effect, so
        // only the first outcome of a request counts.
        if (resultSubject != null) {
            resultSubject.onNext(success);
            resultSubject.onComplete();
        }
    }
}
