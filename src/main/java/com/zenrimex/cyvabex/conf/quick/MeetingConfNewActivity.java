/*
 * Lets the user start a new meeting, optionally with a typed meeting id of exactly six digits.
 * onStartConf rejects a partial id with a toast, then requests the microphone, plus the camera
 * when the camera toggle is selected. Once permissions are granted it stops the preview, calls
 * ConfManager.startConf with the video flag and the id, and closes the page. A refused permission
 * is shown through AppLinkUtils.showPermissionDenied, and the stream then ends without error.
 */
package com.zenrimex.cyvabex.conf.quick;

import com.zenrimex.cyvabex.utils.ToastUtils2;
import android.Manifest;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.conference.ConfEngine;
import com.zenrimex.cyvabex.conference.ConfManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

public class MeetingConfNewActivity extends BaseMeetingConfInitActivity {

    public static void launch(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), MeetingConfNewActivity.class));
        fragment.requireActivity().overridePendingTransition(R.anim.activity_enter,
                R.anim.activity_exit);
    }

    @Override
    public String getLogTag() {
        return "MeetingConfNewActivity";
    }

    @Override
    public String getPageName() {
        return "newMeeting";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_meeting_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Clears focus from the action-bar SearchView and limits its field to six digits; an empty
        // field is also accepted later by onStartConf.
        SearchView sv = (SearchView) menu.findItem(R.id.search_item).getActionView();
        sv.clearFocus();
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setHint(R.string.new_meeting_hint);
        return result;
    }

    @Override
    protected void onStartConf() {
        super.onStartConf();
        if (ConfEngine.getInstance().isInConf(false)) return;
        // Read once so that the permission list and the value passed to startConf always agree.
        final boolean videoOn = mCamera.isSelected();

        String id = searchInput.getText().toString();
        // Empty means no id was typed and passes; 1 to 5 characters show input_length_error with 6
        // and stop. Example: "1234" shows the toast, while "" and "123456" continue.
        if (id.length() > 0 && id.length() < 6) {
            String str = getString(R.string.input_length_error, 6);
            ToastUtils2.show(this, str, R.drawable.ic_toast);
            return;
        }

        String[] permissions;
        if (videoOn) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        }
        // RxPermissions emits true only if every requested permission was granted. A refusal maps
        // to -119 when video was requested and -120 otherwise, whichever permission was actually
        // refused.
        new RxPermissions(this)
            .request(permissions)
            .zipWith(Observable.just(videoOn), (b, videoOn2) -> {
                if (!b) {
                    throw Exceptions.propagate(new MtcException(videoOn2 ? -119 : -120));
                }
                return videoOn2;
            }).zipWith(Observable.just(id), ContextRequest::new)
            .doOnNext(request -> stopPreview())
            .doOnNext(request -> ConfManager.getInstance().startConf(request.getFirst(), null,
                    null, null, false, request.getSecond(), true))
            .doOnNext(request -> finish()).doOnError(e -> {
                // Every MtcException in this chain comes from the permission step, so all go to
                // showPermissionDenied. onErrorResumeNext then ends the stream quietly, and
                // bindUntilEvent disposes it on destroy.
                if (e instanceof MtcException) {
                    AppLinkUtils.showPermissionDenied(this, ((MtcException) e).getCode());
                }
            }).onErrorResumeNext(Observable.empty())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
    }

    @Override
    protected boolean shouldSaveSettings() {
        return true;
    }
}
