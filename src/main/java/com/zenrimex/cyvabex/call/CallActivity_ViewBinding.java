/*
 * Butter Knife binding for CallActivity. The constructor finds each required view in the source
 * tree by id, assigns it to the activity's fields, and wires the stop-record view to
 * onStopRecordClick through a debouncing listener. unbind nulls those fields and detaches the
 * listener, and a second call throws.
 */
package com.zenrimex.cyvabex.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class CallActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the fields; it is null once unbound, which is how a repeat unbind
     * is detected.
     */
    private CallActivity target;

    /**
     * Kept apart from target.mStopRecording so unbind can still detach the listener after that
     * field is nulled.
     */
    private View stopRecordView;

    public CallActivity_ViewBinding(final CallActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error message.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
        target.mVideoOperationBackground = Utils.findRequiredViewAsType(source, R.id.iv_video_operation_background, "field " +
                "'mVideoOperationBackground'", ImageView.class);
        target.mTvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'mTvErrorMessage'", TextView.class);
        target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.ll_name_layout, "field 'mNameLayout'", ViewGroup.class);
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
        target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
        target.mImageShareContainer = Utils.findRequiredViewAsType(source, R.id.image_share_layer, "field 'mImageShareContainer'",
                ViewGroup.class);
        target.mDoodleContainer = Utils.findRequiredViewAsType(source, R.id.doodle_layer, "field 'mDoodleContainer'",
                ViewGroup.class);
        target.mGameContainer = Utils.findRequiredViewAsType(source, R.id.game_layer, "field 'mGameContainer'",
                ViewGroup.class);
        target.mGameWebViewContainer = Utils.findRequiredViewAsType(source, R.id.game_web_view_layer, "field 'mGameWebViewContainer'",
                ViewGroup.class);
        target.mCallViewContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mCallViewContainer'",
                ViewGroup.class);
        target.mRecordingView = Utils.findRequiredView(source, R.id.ll_recording_view, "field 'mRecordingView'");
        // The description names both the field and the click method because this one view serves
        // both.
        stopRecordView = Utils.findRequiredView(source, R.id.tv_stop_record, "field 'mStopRecording' and method 'onStopRecordClick'");
        // castView checks the type of the view already found instead of looking it up again.
        target.mStopRecording = Utils.castView(stopRecordView, R.id.tv_stop_record, "field 'mStopRecording'", TextView.class);
        // DebouncingOnClickListener collapses rapid repeat clicks, so a quick double tap normally
        // calls onStopRecordClick once.
        stopRecordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStopRecordClick();
            }
        });
    }

    @Override
    public void unbind() {
        CallActivity target = this.target;
        // The local copy is taken before the field is cleared, so the rest of the method can still
        // reach the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mVideoOperationBackground = null;
        target.mTvErrorMessage = null;
        target.mNameLayout = null;
        target.mTvUserName = null;
        target.mChronometer = null;
        target.mImageShareContainer = null;
        target.mDoodleContainer = null;
        target.mGameContainer = null;
        target.mGameWebViewContainer = null;
        target.mCallViewContainer = null;
        target.mRecordingView = null;
        target.mStopRecording = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        stopRecordView.setOnClickListener(null);
        stopRecordView = null;
    }
}
