/*
 * Shows an incoming conference invitation: the conference name, who invited, a grid of the other
 * invitees and a slide control to answer or decline. Answering first checks for a regular phone
 * call, then an in-app call, then an existing conference, and shows a confirm dialog for the first
 * one found before acceptInvite hands confInfo to GlobalManager. Declining clears the conference
 * and closes the activity. The conference notification runs only while the fragment is stopped.
 * The slide control's bottom margin follows WindowInsetsHelper through a listener that is added in
 * onActivityCreated and removed in onDestroyView.
 */
package com.zenrimex.cyvabex.conf.invited;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;

import com.zenrimex.cyvabex.analytics.ConfTracker;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfGridRvAdapter;
import com.zenrimex.cyvabex.conf.notification.ConfNotificationService;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;

import java.util.List;

// 此类用来列出被邀请成员等待接受回复邀请
public class ConfInviteeWaitingFragment extends ConfBaseFragment implements
        WindowInsetsHelper.InsetsListener, CallIncomingSlideView.SlideListener {

    /**
     * Filled by ConfInviteeWaitingFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.root_view)
    ViewGroup mRootView;
    @BindView(R.id.tv_groupName)
    TextView mTvGroupName;
    @BindView(R.id.tv_message)
    TextView mTvGroupMessage;
    @BindView(R.id.rcl_member)
    RecyclerView mRclMember;
    @BindView(R.id.slide_view_container)
    ViewGroup mSlideViewContainer;
    @BindView(R.id.conf_incoming_slide_view)
    CallIncomingSlideView mIncomingSlideView;
    /**
     * Created in setupViews and dropped in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private ConfGridRvAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invitee_waiting;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so confInfo and the adapter do not
        // have to be rebuilt from arguments.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews reads confInfo, so it must already be set when the activity is created.
        setupViews();
        // Applies the inset that is already known, because the listener only reports later
        // changes.
        setSlideBottomMargin(WindowInsetsHelper.getInstance().getInset());
        WindowInsetsHelper.getInstance().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the screen is visible the invitation itself is on screen, so the notification is
        // removed.
        ConfNotificationService.stop(getContext(), confInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the screen is hidden the notification takes over; start shows it only if the
        // conference is still active.
        ConfNotificationService.start(getContext(), confInfo);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener comes first so onInsetsChanged cannot touch views after they are
        // unbound.
        WindowInsetsHelper.getInstance().removeListener(this);
        mAdapter = null;
        mIncomingSlideView.release();
        super.onDestroyView();
    }

    /**
     * Only an OK button is offered, because a regular phone call has to be ended by the user
     * before the invite can be taken.
     */
    private void showRegularCallConflictDialog() {
        FragmentActivity activity = requireActivity();
        Bundle args = BasicConfirmDialogFragment.createArguments(
                getString(R.string.Please_hang_up_the_regular_phone_call_before_you_answer, MtcDelegate.getAppName()),
                "",
                getString(R.string.OK),
                "",
                false,
                false
        );

        BasicConfirmDialogFragment.show(activity, "DialogFragmentAnswer", args,
                new BasicConfirmDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        // The slide view can already be unbound when the dialog returns, which
                        // nulls this field, hence the check.
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {
                        // Every dialog in this class dismisses through here, whichever button was
                        // pressed.
                        hideActivityBackground();
                    }
                });

    }

    /**
     * Confirming here goes straight to acceptInvite; cancelling calls scheduleStep on the slide
     * view.
     */
    private void showNormalCallConflictDialog() {
        FragmentActivity activity = requireActivity();
        Bundle activeConfCallConflictExitConfirmDialogFragmentArguments = BasicConfirmDialogFragment.createArguments(getString(R.string.duplicate_incoming_call_with_normal_call_start),
                "",
                getString(R.string.End_and_answer),
                getString(R.string.Cancel), true, true);
        BasicConfirmDialogFragment.show(activity, "DialogFragmentAnswer",
                activeConfCallConflictExitConfirmDialogFragmentArguments, new BasicConfirmDialogFragment.Callback() {

                    @Override
                    public void onConfirm() {
                        acceptInvite();
                    }

                    @Override
                    public void onCancelled() {
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        hideActivityBackground();
                    }
                });
    }

    /**
     * Same flow as the normal-call dialog, with the text and button label for leaving the current
     * conference.
     */
    private void showMeetingCallConflictDialog() {
        FragmentActivity activity = requireActivity();
        Bundle activeConfCallConflictExitConfirmDialogFragmentArguments = BasicConfirmDialogFragment.createArguments(getString(R.string.duplicate_incoming_call_with_meeting_call_start),
                "",
                getString(R.string.Leave_and_answer),
                getString(R.string.Cancel), true, true);
        BasicConfirmDialogFragment.show(activity, "DialogFragmentAnswer",
                activeConfCallConflictExitConfirmDialogFragmentArguments, new BasicConfirmDialogFragment.Callback() {

                    @Override
                    public void onConfirm() {
                        acceptInvite();
                    }

                    @Override
                    public void onCancelled() {
                        if (mIncomingSlideView != null) {
                            mIncomingSlideView.scheduleStep();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        hideActivityBackground();
                    }

                });
    }

    @Override
    public void onAnswerSlide() {
        answerCall();
    }

    /**
     * Sliding to decline runs declineInvite, which dismisses the invite.
     */
    @Override
    public void onDeclineSlide() {
        declineInvite();
    }

    /**
     * Clicks act only when FocusUtils.isFocusSupported is true; otherwise the slide gesture is the
     * only way to answer or decline.
     */
    @Override
    public void onAnswerClick() {
        if (FocusUtils.isFocusSupported(requireContext())) {
            answerCall();
        }
    }

    @Override
    public void onDeclineClick() {
        if (FocusUtils.isFocusSupported(requireContext())) {
            declineInvite();
        }
    }

    /**
     * Conference invites have no camera-off answer, so both camera-off callbacks do nothing.
     */
    @Override
    public void onAnswerCameraOffSlide() {

    }

    @Override
    public void onAnswerCameraOffClick() {

    }

    /**
     * The top value is what gets passed on as the slide container's bottom margin.
     */
    @Override
    public void onInsetsChanged(int top, int bottom) {
        setSlideBottomMargin(top);
    }

    private void setupViews() {
        mTvGroupName.setText(confInfo.getName());
        // The message uses the video or the voice template, filled with the chairman's name.
        mTvGroupMessage.setText(getString(confInfo.isVideo() ? R.string.conf_video_invite : R.string.conf_invite, confInfo.getChairmanName()));
        mIncomingSlideView.setConfirmBtnImageResource(confInfo.isVideo()
                ? R.drawable.call_video_answer_state : R.drawable.call_voice_answer_state);
        mIncomingSlideView.setBackgroundStyle(true);
        mIncomingSlideView.setCallback(this);

        // The local participant is left out of the member grid
        List<ConfParticipant> list = com.google.common.collect.Lists.newArrayList(confInfo.getParticipants());
        for (ConfParticipant participant : list) {
            if (participant.isJtCamera()) {
                list.remove(participant);
                // Breaking right after the removal stops the for-each before it can hit a
                // ConcurrentModificationException; only the first local participant is removed.
                break;
            }
        }
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations lets updated cells rebind in place without a cross-fade.
        animator.setSupportsChangeAnimations(false);
        mRclMember.setItemAnimator(animator);
        // The column count comes from clampSpanCount applied to the number of remaining invitees.
        mRclMember.setLayoutManager(new GridLayoutManager(getActivity(), clampSpanCount(list.size())));
        mAdapter = new ConfGridRvAdapter(list, true);
        mAdapter.bindToRecyclerView(mRclMember);
    }


    /**
     * The root's top padding is always set to displayMode; the margin argument only sets the slide
     * container's bottom margin.
     */
    private void setSlideBottomMargin(int margin) {
        //加上margin显示到屏幕可视区内
        ViewCompat.setPaddingRelative(mRootView, 0, displayMode, 0, 0);
        if (mSlideViewContainer != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mSlideViewContainer.getLayoutParams();
            marginLayoutParams.bottomMargin = margin;
            mSlideViewContainer.setLayoutParams(marginLayoutParams);
        }
    }


    /**
     * The first match wins. For example, with both an in-app call and a conference active, only
     * the normal-call dialog is shown.
     */
    private void answerCall() {
        if (CallLauncher.isInCall()) {
            showRegularCallConflictDialog();
        } else if (CallManager.getInstance().isInCall()) {
            showNormalCallConflictDialog();
        } else if (ConfManager.getInstance().hasConfCall()) {
            showMeetingCallConflictDialog();
        } else {
            acceptInvite();
        }
    }

    private void acceptInvite() {
        GlobalManager.getInstance().preemptAndLaunch(confInfo);
    }

    /**
     * Marks the conference read, drops it from ConfManager and records it as missed. finishActivity
     * comes last because the earlier calls need requireContext.
     */
    private void declineInvite() {
        MessageManager.markConfAsRead(requireContext(), confInfo.getUid());
        ConfManager.getInstance().removeConf(confInfo);
        ConfTracker.reportConfMissed(requireContext());
        finishActivity();
    }

    /**
     * The instance carries no arguments, so its fields are filled in separately after creation.
     */
    public static ConfInviteeWaitingFragment newInstance() {
        return new ConfInviteeWaitingFragment();
    }


    /**
     * No Realm is used here, and onBackPressed consumes every back press.
     */
    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
