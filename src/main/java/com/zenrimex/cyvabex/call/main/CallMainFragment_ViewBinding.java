/*
 * Butter Knife binding for CallMainFragment. The constructor looks up each required view in the
 * inflated layout, assigns it to the fragment's fields and fails if a view is missing or of the
 * wrong type. It also wires a touch handler on the operation pager and a debounced click on the
 * statistics icon. unbind must run once when the fragment's view is torn down: it nulls the fields
 * and detaches both listeners, so the fragment stops holding those views.
 */
package com.zenrimex.cyvabex.call.main;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.cyvabex.view.CircleButton;

public class CallMainFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private CallMainFragment target;
    /**
     * Kept so unbind can remove the touch listener from the pager view.
     */
    private View viewOperationPager;
    /**
     * Kept so unbind can remove the click listener; this view has no matching field on the
     * fragment.
     */
    private View viewStatistics;

    /**
     * Suppresses the lint warning about a raw OnTouchListener that never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CallMainFragment_ViewBinding(final CallMainFragment target, View source) {
        this.target = target;
        target.mRootView = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.rl_root_view, "field 'mRootView'", ViewGroup.class);
        target.mFeatureContainer = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.feature_container, "field 'mFeatureContainer'", ConstraintLayout.class);
        target.mBtnDoodle1 = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_doodle, "field 'mBtnDoodle1'", CircleButton.class);
        target.mBtnGame1 = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_game, "field 'mBtnGame1'", CircleButton.class);
        target.mBtnVoiceRecord1 = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_voice_record, "field 'mBtnVoiceRecord1'", CircleButton.class);
        target.mBtnVideoRecord1 = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_video_record, "field 'mBtnVideoRecord1'", CircleButton.class);
        target.mBtnShareImage1 = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_image_share, "field 'mBtnShareImage1'", CircleButton.class);
        target.mRecordVipIcon = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.iv_record_vip_icon, "field 'mRecordVipIcon'", ImageView.class);
        target.mViewPagerContainer = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.viewpager_container, "field 'mViewPagerContainer'", ViewGroup.class);
        // The pager is first looked up as a plain View because it serves both as the typed field
        // and as the listener target. The description string names both, for the error message.
        View view = Utils.findRequiredView(source, com.cyvabex.R.id.viewpager_operation, "field 'mOperationBtnViewPager' and method 'onOperationViewPagerTouch'");
        target.mOperationBtnViewPager = Utils.castView(view, com.cyvabex.R.id.viewpager_operation, "field 'mOperationBtnViewPager'", NoScrollViewPager.class);
        viewOperationPager = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment's return value decides whether the touch is consumed; returning
                // true keeps the event from the pager's own touch handling.
                return target.onOperationViewPagerTouch(event);
            }
        });
        target.mDotViewContainer = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.ll_dots, "field 'mDotViewContainer'", LinearLayout.class);
        target.mOperationContainer = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.operation_container, "field 'mOperationContainer'", ConstraintLayout.class);
        target.mBtnMute = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_mute, "field 'mBtnMute'", CircleButton.class);
        target.mBtnEndCall = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_close1, "field 'mBtnEndCall'", CircleButton.class);
        target.mBtnSpeaker = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cib_call_button_speaker, "field 'mBtnSpeaker'", CircleButton.class);
        // Only the click is bound here; the fragment gets no field for this view.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.iv_statistic1, "method 'onStatisticsBtnClick'");
        viewStatistics = view;
        // The debouncing listener ignores repeated clicks until it re-enables itself, so a quick
        // double tap calls onStatisticsBtnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStatisticsBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        CallMainFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mFeatureContainer = null;
        target.mBtnDoodle1 = null;
        target.mBtnGame1 = null;
        target.mBtnVoiceRecord1 = null;
        target.mBtnVideoRecord1 = null;
        target.mBtnShareImage1 = null;
        target.mRecordVipIcon = null;
        target.mViewPagerContainer = null;
        target.mOperationBtnViewPager = null;
        target.mDotViewContainer = null;
        target.mOperationContainer = null;
        target.mBtnMute = null;
        target.mBtnEndCall = null;
        target.mBtnSpeaker = null;

        // Both listeners are detached through the stored view references, because the fragment
        // fields pointing at these views are already null.
        viewOperationPager.setOnTouchListener(null);
        viewOperationPager = null;
        viewStatistics.setOnClickListener(null);
        viewStatistics = null;
    }
}
