/*
 * Fragment for the incoming-call screen. It binds a slide control, passes answer and decline
 * gestures to a presenter, and shows the confirmation dialogs the presenter asks for when another
 * call blocks answering. The presenter is created with the fragment and loads the call item when
 * the base class supplies its id. It is attached in onViewCreated, detached in onDestroyView, and
 * toggles the call notification as the fragment starts and stops. A bottom spacer follows inset
 * changes from a shared helper, which the fragment listens to for the life of its view.
 */
package com.zenrimex.cyvabex.call.incoming;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import butterknife.BindView;

import com.zenrimex.cyvabex.call.BaseCallFragment;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

public class CallInComingFragment extends BaseCallFragment implements CallIncomingView, WindowInsetsHelper.InsetsListener, CallIncomingSlideView.SlideListener {

    @BindView(R.id.call_incoming_slide_view)
    CallIncomingSlideView mIncomingSlideView;
    @BindView(R.id.rl_root_view)
    ViewGroup mRootView;
    @BindView(R.id.answer_view_bottom_space)
    Space mAnswerBottomSpace;

    /**
     * Created with the fragment so it already exists when the base class calls setCallItemId or
     * getCallItemId.
     */
    private CallIncomingPresenter presenter = new CallIncomingPresenterImpl();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_in_coming;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getCallItemId() {
        // Returns -1 until a matching call item has been loaded.
        return presenter.getCallItemId();
    }

    @Override
    protected void setCallItemId(int callItemId) {
        // Looks the id up in CallManager. An unknown id leaves the holder empty, and if that
        // happens before attachView, attachView finishes the screen.
        presenter.loadCallItem(callItemId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachView calls setSubButtonEnabled or finishView right away, so the bound views must
        // already be set when it runs.
        presenter.attachView(this);
        mIncomingSlideView.setCallback(this);
        // Applies the helper's current inset and side at once instead of waiting for a change
        // callback.
        updateBottomMargin(WindowInsetsHelper.getInstance().getInset(), WindowInsetsHelper.getInstance().getSide());
        WindowInsetsHelper.getInstance().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both notification calls get their Context from the presenter's attached view. This holds
        // because onStart comes after onViewCreated and onStop comes before onDestroyView.
        presenter.hideNotification();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.showNotification();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener keeps inset callbacks from touching the spacer after the view is
        // destroyed. After detachView, the slide handlers that check isViewAttached ignore input.
        WindowInsetsHelper.getInstance().removeListener(this);
        mIncomingSlideView.release();
        presenter.detachView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets reset the slide layout when the configuration changes.
        if (UiUtils.isTablet(requireContext())) {
            mIncomingSlideView.resetLayout();
        }
    }

    @Override
    public void showAnswerBlockedDialog() {
        // A one-button notice shown while a regular phone call is active. OK calls scheduleStep on
        // the slide view, and any dismissal refreshes the call activity. All three dialogs share
        // the DialogFragmentAnswer tag.
        BasicConfirmDialogFragment.show(requireActivity(),
                "DialogFragmentAnswer",
                BasicConfirmDialogFragment.createArguments(
                        getString(R.string.Please_hang_up_the_regular_phone_call_before_you_answer, MtcDelegate.getAppName()),
                        "", getString(R.string.OK), "", false, false),
                new BasicConfirmDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {
                        updateCallActivity();
                    }
                });
    }

    @Override
    public void showDuplicateNormalCallDialog() {
        BasicConfirmDialogFragment.show(requireActivity(),
                "DialogFragmentAnswer",
                BasicConfirmDialogFragment.createArguments(
                        getString(R.string.duplicate_incoming_call_with_normal_call_start),
                        "", getString(R.string.End_and_answer), getString(R.string.Cancel),
                        true, true),
                new BasicConfirmDialogFragment.Callback() {
                    // Confirming calls answerCall, which passes the item to
                    // GlobalManager.preemptAndLaunch. Cancelling calls scheduleStep on the slide
                    // view.
                    @Override
                    public void onConfirm() {
                        // On success this launches the call, replacing the ongoing one.
                        presenter.answerCall();
                    }

                    @Override
                    public void onCancelled() {
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        updateCallActivity();
                    }
                });
    }

    @Override
    public void showDuplicateMeetingCallDialog() {
        // Same flow as the normal-call dialog, but for an active meeting. Confirming answers
        // through the presenter, cancelling calls scheduleStep, and dismissing refreshes the call
        // activity.
        BasicConfirmDialogFragment.show(requireActivity(),
                "DialogFragmentAnswer",
                BasicConfirmDialogFragment.createArguments(
                        getString(R.string.duplicate_incoming_call_with_meeting_call_start),
                        "", getString(R.string.Leave_and_answer), getString(R.string.Cancel),
                        true, true),
                new BasicConfirmDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        presenter.answerCall();
                    }

                    @Override
                    public void onCancelled() {
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        updateCallActivity();
                    }
                });
    }

    @Override
    public void setSubButtonEnabled(boolean enabled) {
        mIncomingSlideView.setSubBtnEnable(enabled);
        // The sub button is enabled only for video calls, as attachView decides. The background
        // style flag is true for video calls or under the dark theme, and the string is passed to
        // the theme check as a label.
        mIncomingSlideView.setBackgroundStyle(enabled || ThemeManager.getInstance().isDarkTheme(requireContext(), "CallInComingFragment.onInitView"));
    }

    @Override
    public void finishView() {
        finishActivity();
    }

    @Override
    public void onAnswerSlide() {
        // Ignores slides that arrive after detachView.
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.handleIncomingCall(false);
    }

    @Override
    public void onAnswerCameraOffSlide() {
        // Passing true makes the presenter stop the local camera before launching, if no other
        // call blocks answering.
        presenter.handleIncomingCall(true);
    }

    /**
     * declineCall closes the screen and then terminates the call with code 1002 and "self".
     */
    @Override
    public void onDeclineSlide() {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.declineCall();
    }

    @Override
    public void onAnswerClick() {
        // The click handlers act only when focus navigation is supported; otherwise a click does
        // nothing.
        if (FocusUtils.isFocusSupported(requireContext())) {
            presenter.handleIncomingCall(false);
        }
    }

    @Override
    public void onAnswerCameraOffClick() {
        if (FocusUtils.isFocusSupported(requireContext())) {
            presenter.handleIncomingCall(true);
        }
    }

    @Override
    public void onDeclineClick() {
        if (FocusUtils.isFocusSupported(requireContext())) {
            presenter.declineCall();
        }
    }

    @Override
    public void onInsetsChanged(int inset, int side) {
        updateBottomMargin(inset, side);
    }

    private void updateBottomMargin(int inset, int side) {
        // Only in portrait or on a tablet. The spacer takes the inset in portrait, or on a tablet
        // when the side is ROTATION_90, and 0 otherwise; e.g. a tablet in landscape reporting
        // ROTATION_270 gets 0.
        if (isPortraitOrTablet()) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mAnswerBottomSpace.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || UiUtils.isTablet(requireContext()) && side == Surface.ROTATION_90) {
                marginLayoutParams.bottomMargin = inset;
            } else {
                marginLayoutParams.bottomMargin = 0;
            }
            // Setting the params back makes the view lay out again with the new margin.
            mAnswerBottomSpace.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Stores the id in the fragment arguments under extra_call_item_id.
     */
    public static CallInComingFragment newInstance(int callId) {
        CallInComingFragment fragment = new CallInComingFragment();
        Bundle args = new Bundle();
        args.putInt("extra_call_item_id", callId);
        fragment.setArguments(args);
        return fragment;
    }
}
