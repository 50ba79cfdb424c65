/*
 * Drives the in-call control screen: a bottom row of mute, speaker and end buttons, a paged strip
 * of operation buttons with page dots, and a feature panel of record, doodle, game and share
 * buttons, switched between with alpha fades. A CallMainPresenter holds the call state; the
 * fragment forwards clicks to it and receives updates back through the CallView methods, plus
 * FlagHolder events from EventBus and inset changes from WindowInsetsHelper. It also takes the
 * people chosen in the user picker, creates a server group from them (behind a purchase prompt for
 * more than 16 people without premium), hangs up and starts a group call. Everything registered in
 * onViewCreated is undone in onDestroyView, together with the popup and the running animators,
 * before the presenter is detached.
 */
package com.zenrimex.cyvabex.call.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoSettingsActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.analytics.GroupTracker;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.BaseCallFragment;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.holder.FlagHolder;
import com.zenrimex.cyvabex.holder.ResultHolder;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.RxPurchaseHelper;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.popup.Popup;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter calls back into this fragment through the CallView methods, and WindowInsetsHelper
 * calls onInsetsChanged, which keeps the operation panel's bottom padding current.
 */
public class CallMainFragment extends BaseCallFragment implements CallView, WindowInsetsHelper.InsetsListener {

    @BindView(com.cyvabex.R.id.rl_root_view)
    ViewGroup mRootView;

    /**
     * Holds the paged operation buttons and their dots, and is faded in and out together with
     * mOperationContainer; mFeatureContainer is the panel that takes their place.
     */
    @BindView(com.cyvabex.R.id.viewpager_container)
    ViewGroup mViewPagerContainer;
    @BindView(com.cyvabex.R.id.viewpager_operation)
    NoScrollViewPager mOperationBtnViewPager;
    @BindView(com.cyvabex.R.id.ll_dots)
    LinearLayout mDotViewContainer;
    @BindView(com.cyvabex.R.id.operation_container)
    ConstraintLayout mOperationContainer;
    @BindView(com.cyvabex.R.id.feature_container)
    ConstraintLayout mFeatureContainer;
    @BindView(com.cyvabex.R.id.iv_record_vip_icon)
    ImageView mRecordVipIcon;

    // Buttons
    @BindView(com.cyvabex.R.id.cib_call_button_mute)
    CircleButton mBtnMute;
    @BindView(com.cyvabex.R.id.cib_call_button_speaker)
    CircleButton mBtnSpeaker;
    @BindView(com.cyvabex.R.id.cib_call_button_close1)
    CircleButton mBtnEndCall;
    @BindView(com.cyvabex.R.id.cib_call_button_doodle)
    CircleButton mBtnDoodle1;
    @BindView(com.cyvabex.R.id.cib_call_button_game)
    CircleButton mBtnGame1;
    @BindView(com.cyvabex.R.id.cib_call_button_voice_record)
    CircleButton mBtnVoiceRecord1;
    @BindView(com.cyvabex.R.id.cib_call_button_video_record)
    CircleButton mBtnVideoRecord1;
    @BindView(com.cyvabex.R.id.cib_call_button_image_share)
    CircleButton mBtnShareImage1;

    /**
     * Kept so the audio route popup can be dismissed on a configuration change, when no route
     * choice remains, or when the view is destroyed; it is reset to null only after a dismiss.
     */
    private Popup audioPopupWindow;
    /**
     * Page indicator views, reused across reloads of the pager; entries are added and never
     * removed, and only the first dotCount of them are attached at any time.
     */
    private List<ImageView> dotImageViews = Lists.newArrayList();

    /**
     * Created on the first rebuild in updateOperationItems; its isVideoMode() is compared in
     * updateCallControls to skip rebuilding when the call type has not changed.
     */
    private CallPagerAdapter operationAdapter;
    /**
     * One animator per panel, so setRecordSelected can cancel any fade still running before it
     * starts a new transition on the same view.
     */
    private ObjectAnimator operationAnimator;
    private ObjectAnimator viewPagerAnimator;
    private ObjectAnimator featureAnimator;

    /**
     * Tap detection state for onOperationViewPagerTouch, recorded on ACTION_DOWN and read on the
     * following move and up events.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private boolean touchMoved;

    /**
     * These buttons and their item views are inflated by initOperationButtons rather than bound by
     * ButterKnife, because they live on pages built at runtime; each stays null until initView
     * runs.
     */
    private CircleButton funButton;
    private CircleButton cameraButton;
    private CircleButton toVoiceButton;
    private CircleButton minimizeButton;
    private CircleButton callPhoneButton;
    private CircleButton toMeetingButton;
    private CircleButton messageButton;
    private CircleButton flipButton;
    private CircleButton nightVisionButton;
    private View funItemView;
    private View cameraItemView;
    private View toMeetingItemView;
    private View messageItemView;
    private View minimizeItemView;
    private View callPhoneItemView;
    private View flipItemView;
    private View nightVisionItemView;
    private View toVoiceItemView;

    /**
     * Created with the fragment, so getCallItemId and setCallItemId work before any view exists.
     */
    private CallPresenter presenter = new CallMainPresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_main;
    }

    /**
     * The call item id is whatever the presenter reports as its call state.
     */
    @Override
    protected int getCallItemId() {
        return presenter.getCallState();
    }

    @Override
    protected void setCallItemId(int callItemId) {
        presenter.loadCallItem(callItemId);
    }

    /**
     * initView comes first because the CallView callbacks dereference the buttons that
     * initOperationButtons inflates, so those buttons must exist before attachView hands this
     * fragment to the presenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        presenter.attachView(this);
        EventBus.getDefault().register(this);

        WindowInsetsHelper.getInstance().addListener(this);
    }

    /**
     * The call notification is stopped while this screen is started and brought back in onStop,
     * once the screen is no longer visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.stopCallNotification();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.startCallNotification();
    }

    /**
     * Callbacks are unregistered first so that no inset change or EventBus event reaches views
     * being torn down; the popup and all three animators are stopped, and the presenter is
     * detached last, just before super.
     */
    @Override
    public void onDestroyView() {
        WindowInsetsHelper.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        dismissAudioPopup();
        cancelOperationAnimator();
        cancelViewPagerAnimator();
        cancelFeatureAnimator();
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Posts a ResultHolder with code 17 on the default EventBus for whichever subscriber handles
     * it.
     */
    @Override
    public void postGameListEvent() {
        EventBus.getDefault().post(new ResultHolder(17));
    }

    /**
     * Handles the user picker's result. Only request code 1 together with result code 1 goes on;
     * any other pair is ignored. The extras supply the source tag, the group name, the chosen
     * people and whether the camera starts on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) {
            return;
        }
        if (resultCode != 1) {
            return;
        }
        String fromSource = data.getStringExtra("extra_as_from");
        String groupName = data.getStringExtra("extra_group_name");
        ArrayList<Person> persons = data.getParcelableArrayListExtra("extra_choose_person");
        boolean cameraOn = data.getBooleanExtra("extra_camera_on", false);
        // For example, 17 chosen people without premium opens the unlock dialog, while 16 people,
        // or any count with premium, creates the group directly.
        if (persons.size() > 16 && !PremiumManager.isPremium(requireContext())) {
            // The summary text depends on cameraOn: the video variant for a video group and the
            // voice variant otherwise.
            BasicConfirmDialogFragment.show(requireActivity(), "DialogFragmentLargeMeetingUnlock",
                    BasicConfirmDialogFragment.createArguments("",
                            getString(cameraOn ? R.string.large_group_video_unlock_summary
                                    : R.string.large_group_voice_unlock_summary),
                            getString(R.string.unlock),
                            getString(R.string.not_now), true, false), new BasicConfirmDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    // The purchase flow emits a Boolean; filter lets only true through, so the
                    // group is created only after a successful purchase. The subscription goes
                    // through addDisposable, which ties it to the fragment's disposables.
                    String action = PayTracker.joinKey("largeMeeting", "group");
                    addDisposable(new RxPurchaseHelper<>(requireActivity(),
                            PremiumDialog.class, requireActivity().getSupportFragmentManager(),
                            PremiumDialog.createArguments(2, action))
                            .requestPurchase()
                            .filter(result -> result)
                            .doOnNext(result -> createGroupAfterUnlock(fromSource, cameraOn, groupName, persons, result))
                            .subscribe());
                }

                // Declining or dismissing the unlock dialog creates no group and leaves the
                // current call as it is.
                @Override
                public void onDismissed() {
                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            createGroupAndStart(fromSource, cameraOn, groupName, persons);
        }
    }

    /**
     * result needs no check here because the filter before it passes only true.
     */
    private void createGroupAfterUnlock(final String fromSource, final boolean cameraOn, final String groupName,
                                        ArrayList<Person> persons, Boolean result) throws Exception {
        createGroupAndStart(fromSource, cameraOn, groupName, persons);
    }

    /**
     * Progress is shown on subscribe and dismissed both on terminate (success or error) and on
     * dispose, so it does not stay up when the subscription is cleared early. Success is reported
     * to analytics and then starts the group call; failure is reported and then shown as a toast.
     */
    private void createGroupAndStart(final String fromSource, final boolean cameraOn, final String groupName,
                                     final ArrayList<Person> persons) {
        addDisposable(GroupManager.createGroup(groupName, persons)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doOnTerminate(() -> hideLoadingOnTerminate())
                .doOnDispose(() -> hideLoading())
                .doOnNext(group -> reportGroupCreated(fromSource, group))
                .doOnError(error -> reportGroupCreateFailed(fromSource, groupName, persons, error))
                .subscribe(group -> startGroupCall(cameraOn, group), error -> showOperationFailed(error)));
    }

    private void showLoading(Disposable disposable) throws Exception {
        ((BaseActivity) requireActivity()).showProgress(getString(R.string.loading));
    }

    private void hideLoadingOnTerminate() throws Exception {
        ((BaseActivity) requireActivity()).dismissProgress();
    }

    private void hideLoading() throws Exception {
        ((BaseActivity) requireActivity()).dismissProgress();
    }

    /**
     * Reports success with a flag for an empty name and the member count taken from the server
     * group rather than from the chosen list.
     */
    private void reportGroupCreated(String fromSource, ServerGroup group) throws Exception {
        GroupTracker.reportGroupCreated(requireContext(), fromSource,
                TextUtils.isEmpty(group.getGroupName()), group.getMemberList().size(), true);
    }

    /**
     * The failure report counts the chosen list plus one; for example, 3 chosen people report 4
     * members.
     */
    private void reportGroupCreateFailed(String fromSource, String groupName, ArrayList<Person> persons,
                                         Throwable error) throws Exception {
        GroupTracker.reportGroupCreated(requireContext(), fromSource,
                TextUtils.isEmpty(groupName), persons.size() + 1, false);
    }

    /**
     * The current call is hung up before the group call is launched, and the call activity is then
     * finished so this screen does not stay behind the new call.
     */
    private void startGroupCall(boolean cameraOn, ServerGroup group) throws Exception {
        presenter.hangUp();
        CallLauncher.startGroupCall(Person.fromIds("", group.getGroupId(), group.getGroupName()),
                cameraOn, true, (ArrayList) group.getMemberList());
        finishCallPage();
    }

    /**
     * Any error in group creation ends in the same generic toast; the error itself is reported
     * only through reportGroupCreateFailed.
     */
    private void showOperationFailed(Throwable error) throws Exception {
        ToastUtils.showToast(requireContext(), R.string.operation_failed);
    }

    /**
     * The popup was placed from the anchor's window coordinates, which a configuration change
     * makes stale, so it is closed rather than left in the wrong place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissAudioPopup();
    }

    @Override
    public void finishCall() {
        finishCallPage();
    }

    /**
     * getActivity() returns null once the fragment is detached, so late callbacks from dialogs or
     * Rx chains do nothing here.
     */
    private void finishCallPage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Applies to the feature container and four operation buttons only; setPanelsVisible below
     * also covers the operation container and the pager container.
     */
    @Override
    public void setFeaturePanelVisible(boolean visible) {
        UiUtils.setPanelVisible(visible, mFeatureContainer, funButton, cameraButton, nightVisionButton, callPhoneButton);
    }

    @Override
    public void setPanelsVisible(boolean visible) {
        UiUtils.setPanelVisible(visible, mOperationContainer, mViewPagerContainer, mFeatureContainer,
                funButton, cameraButton, nightVisionButton, callPhoneButton);
    }

    @Override
    public void setFlipButtonEnabled(boolean enabled) {
        flipButton.setEnabled(enabled);
    }

    @Override
    public void setCallPhoneButtonEnabled(boolean enabled) {
        callPhoneButton.setEnabled(enabled);
    }

    /**
     * The voice and video record buttons share one slot and exactly one is visible. When the
     * feature panel is hidden this call does nothing, and animateFeatureContainer sets the slot
     * from presenter.isVideoReceiving() when the panel is shown.
     */
    @Override
    public void showVideoRecordButton(boolean show) {
        if (mFeatureContainer.getVisibility() == View.VISIBLE) {
            mBtnVoiceRecord1.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mBtnVideoRecord1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * An icon of 0 leaves the speaker icon unchanged. Otherwise the style family follows
     * presenter.isRecordingEnabled(): styleCallButtonNew is the family updateButtonStates uses for
     * video calls, styleCallVoiceButtonNew the one it uses for voice calls.
     */
    @Override
    public void updateAudioRouteUi(boolean isSpeakerOn, int audioIcon, String audioName, boolean hasAudioChoice) {
        if (audioIcon != 0) {
            if (presenter.isRecordingEnabled()) {
                CircleButtonStyles.styleCallButtonNew(mBtnSpeaker, audioIcon);
            } else {
                CircleButtonStyles.styleCallVoiceButtonNew(mBtnSpeaker, audioIcon);
            }
        }
        mBtnSpeaker.setSelected(isSpeakerOn);
        // Once no audio choice is left, an open route popup would list stale routes, so it is
        // closed.
        if (!hasAudioChoice) {
            dismissAudioPopup();
        }
    }

    @Override
    public void setCameraButtonSelected(boolean selected) {
        cameraButton.setSelected(selected);
    }

    @Override
    public void setNightVisionButtonSelected(boolean selected) {
        nightVisionButton.setSelected(selected);
    }

    /**
     * Returns early when the pager already matches the call type, so the items, the button styles
     * and the selections passed in are applied only when the call switches between video and
     * voice, or the first time through. After a rebuild the presenter is asked for the audio route
     * again.
     */
    @Override
    public void updateCallControls(boolean isVideoCall, boolean isCameraEnabled, boolean isMuted,
                                   boolean isVideoRecording, boolean isEncryptionOn, boolean isNightVisionOn,
                                   boolean isRecordingSupported) {
        if (operationAdapter != null && operationAdapter.isVideoMode() == isVideoCall) {
            return;
        }
        updateOperationItems(isVideoCall, isCameraEnabled, isMuted, isVideoRecording, isEncryptionOn,
                isNightVisionOn, isRecordingSupported);
        updateButtonStates(isVideoCall);
        presenter.onAudioRouteRequested();
    }

    /**
     * Opens ChooseUserActivity for a result that comes back to this fragment's onActivityResult;
     * the recording mode flag is passed through to the picker.
     */
    @Override
    public void openMeetingUserPicker(String text, boolean isCapMode) {
        ChooseUserActivity.startForResult(this, false, 2,
                getString(R.string.To_meeting), true,
                (ArrayList) Lists.newArrayList(new String[]{}), true,
                isCapMode, 1);
    }

    /**
     * Confirming starts or stops recording through the presenter. Cancelling records that the
     * dialog was seen and refreshes the activity, and a plain dismiss does neither.
     */
    @Override
    public void showRecordIntroDialog(boolean isCapMode) {
        BasicConfirmDialogFragment.show(requireActivity(), "DialogFragmentRecordIntroduction",
                BasicConfirmDialogFragment.createArguments(getString(isCapMode ? R.string.Video_recording_introduce_title : R.string.Voice_recording_introduce_title),
                        getString(isCapMode ? R.string.Video_recording_introduce_message : R.string.Voice_recording_introduce_message),
                        getString(R.string.OK),
                        getString(R.string.Cancel), true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                presenter.toggleVoiceRecording(isCapMode);
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancelled() {
                presenter.markRecordDialogShown(isCapMode);
                updateCallActivity();
            }
        });
    }

    /**
     * Status messages in this fragment are shown as toasts; setStatusText below does the same.
     */
    @Override
    public void showStatusText(int resId) {
        ToastUtils.showToast(requireContext(), resId);
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(requireContext(), text);
    }

    @Override
    public void setStatusText(int resId) {
        ToastUtils.showToast(requireContext(), resId);
    }

    /**
     * Error text goes through the VIP toast style and resolves the resource string here.
     */
    @Override
    public void showErrorText(int resId) {
        ToastUtils.showVipToast(getContext(), getString(resId));
    }

    /**
     * isCapMode picks which of the two shared-slot record buttons reflects the active state.
     */
    @Override
    public void setRecordingIndicator(boolean isCapMode, boolean isActive) {
        if (isCapMode) {
            mBtnVideoRecord1.setSelected(isActive);
        } else {
            mBtnVoiceRecord1.setSelected(isActive);
        }
    }

    @Override
    public void showPermissionDialog() {
        DialogUtils.showPermissionDialog(requireContext());
    }

    /**
     * Arguments are read back from the bundle; initView uses extra_has_show_game_list to decide
     * whether the panels start hidden.
     */
    public static CallMainFragment newInstance(int callItemId, boolean hasShowGameList) {
        CallMainFragment fragment = new CallMainFragment();
        Bundle args = new Bundle();
        args.putInt("extra_call_item_id", callItemId);
        args.putBoolean("extra_has_show_game_list", hasShowGameList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Panel width is fixed at 420 dp on tablets, taken from UiUtils on compact screens, and left
     * to the layout otherwise. The end call button gets focus where FocusUtils allows it.
     */
    private void initView() {
        Context context = getContext();
        if (UiUtils.isTablet(context)) {
            int panelWidth = DensityUtils.dpToPx(context, 420);
            ViewGroup.LayoutParams operationParams = mOperationContainer.getLayoutParams();
            operationParams.width = panelWidth;
            mOperationContainer.setLayoutParams(operationParams);
            ViewGroup.LayoutParams featureParams = mFeatureContainer.getLayoutParams();
            featureParams.width = panelWidth;
            mFeatureContainer.setLayoutParams(featureParams);
        } else if (ViewUtils.isCompactScreen(context)) {
            int panelWidth = UiUtils.getPanelWidth(context);
            ViewGroup.LayoutParams operationParams = mOperationContainer.getLayoutParams();
            operationParams.width = panelWidth;
            mOperationContainer.setLayoutParams(operationParams);
            ViewGroup.LayoutParams featureParams = mFeatureContainer.getLayoutParams();
            featureParams.width = panelWidth;
            mFeatureContainer.setLayoutParams(featureParams);
        }

        initOperationButtons();

        CircleButtonStyles.styleCallEndNew(mBtnEndCall, R.drawable.call_decline_state);
        FocusUtils.makeFocusable(mBtnEndCall);
        FocusUtils.requestFocusIfAllowed(mBtnEndCall);

        mBtnMute.setOnClickListener(this::onMuteClick);
        mBtnEndCall.setOnClickListener(this::onEndCallClick);
        mBtnSpeaker.setOnClickListener(this::onSpeakerClick);
        mBtnDoodle1.setOnClickListener(this::onDoodleClick);
        mBtnGame1.setOnClickListener(this::onGameClick);
        mBtnVoiceRecord1.setOnClickListener(this::onVoiceRecordClick);
        mBtnVideoRecord1.setOnClickListener(this::onVideoRecordClick);
        mBtnShareImage1.setOnClickListener(this::onShareImageClick);
        // Starting with the game list already shown, or in full screen, asks for every panel to be
        // hidden.
        if ((getArguments() != null && getArguments().getBoolean("extra_has_show_game_list")) || presenter.isFullScreen()) {
            showOperationView(false, "initView");
        }
        // The record VIP badge shows the kids icon in kids mode when App reports the foreground as
        // usable, the regular icon in CyvaBex mode, and is removed from layout otherwise.
        if (App.isKidsMode() && App.isForegroundSafe(getContext())) {
            mRecordVipIcon.setImageResource(R.drawable.ic_kids_vip);
        } else if (App.isCyvaBexMode()) {
            mRecordVipIcon.setImageResource(R.drawable.ic_vip);
        } else {
            mRecordVipIcon.setVisibility(View.GONE);
        }
        // Outside full screen, the panel flag stored in the presenter picks the starting layout:
        // true shows only the feature panel, false shows the operation panel and pager. Visibility
        // is set directly here, with no fade.
        if (!presenter.isFullScreen()) {
            boolean showRecord = presenter.isMainBtnInteractTurnOn();
            mOperationContainer.setVisibility(showRecord ? View.INVISIBLE : View.VISIBLE);
            mViewPagerContainer.setVisibility(showRecord ? View.INVISIBLE : View.VISIBLE);
            mFeatureContainer.setVisibility(showRecord ? View.VISIBLE : View.INVISIBLE);
        }
        // Applies the inset WindowInsetsHelper already holds, so the padding is correct before any
        // inset callback arrives.
        updateOperationPadding(WindowInsetsHelper.getInstance().getInset(),
                WindowInsetsHelper.getInstance().getSide());
    }

    /**
     * The statistics icon has no view of its own to open; tapping it asks the presenter to retry
     * the connection.
     */
    @OnClick(com.cyvabex.R.id.iv_statistic1)
    public void onStatisticsBtnClick() {
        presenter.retryConnect();
    }

    /**
     * Passes the current selection; setMuteChecked inverts it, so an unselected button becomes
     * selected and the presenter is told to mute.
     */
    private void onMuteClick(View v) {
        setMuteChecked(v.isSelected());
    }

    private void onEndCallClick(View v) {
        endCall();
    }

    /**
     * Goes to the route popup when devices are connected, or to a plain speaker toggle otherwise;
     * see toggleSpeakerphone.
     */
    private void onSpeakerClick(View v) {
        toggleSpeakerphone(v, v.isSelected());
    }

    private void onDoodleClick(View v) {
        postDoodleEvent();
    }

    private void onGameClick(View v) {
        requestGameList();
    }

    void onShareImageClick(View v) {
        postShareImageEvent();
    }

    /**
     * The click view is passed to CallPermissions along with this fragment.
     */
    public void onVoiceRecordClick(View v) {
        CallPermissions.checkStorageForRecord(this, v);
    }

    public void onVideoRecordClick(View v) {
        CallPermissions.checkStorageForShare(this, v);
    }

    /**
     * Detects a short tap on the operation pager that closes the game sheet. ACTION_DOWN records
     * position and time. An event whose X drift during ACTION_MOVE, or whose Y drift, exceeds
     * twice the scaled touch slop marks the gesture as moved. ACTION_UP counts as a tap if it
     * comes within twice the tap timeout (200 ms with Android's stock 100 ms timeout), nothing
     * moved, and the host is a CallActivity. Only that tap is consumed; every other event returns
     * false, so the pager still gets swipes.
     */
    @OnTouch
    boolean onOperationViewPagerTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = e.getX();
            touchDownY = e.getY();
            touchDownTime = SystemClock.elapsedRealtime();
            touchMoved = false;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - touchDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2
                || Math.abs(e.getY() - touchDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2) {
            touchMoved = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP
                && (SystemClock.elapsedRealtime() - touchDownTime) < ViewConfiguration.getTapTimeout() * 2
                && !touchMoved
                && getActivity() instanceof CallActivity) {
            ((CallActivity) getActivity()).hideGameSheet();
            return true;
        }
        return false;
    }

    /**
     * Returns true to say the back press was handled. It is also swallowed while the presenter is
     * detached. Outside full screen, an open feature panel is swapped back to the operation panel;
     * otherwise false lets the caller handle back.
     */
    public boolean consumeBackPress() {
        if (!presenter.isAttached()) {
            return true;
        }
        if (!presenter.isFullScreen() && mFeatureContainer.getVisibility() == View.VISIBLE) {
            showOperationPanel(false);
            return true;
        }
        return false;
    }

    /**
     * Panels are hidden before hanging up, so the controls are not left usable while the call
     * ends.
     */
    public void endCall() {
        if (!presenter.isAttached()) {
            return;
        }
        setPanelsVisible(false);
        presenter.hangUp();
    }

    /**
     * isChecked is the button's current selection and the new state is its inverse; for example, a
     * selected (muted) button passes true, becomes unselected, and setMute(false) follows. The
     * button is updated before the presenter call.
     */
    public void setMuteChecked(boolean isChecked) {
        boolean speakerOn = !isChecked;
        mBtnMute.setSelected(speakerOn);
        presenter.setMute(speakerOn);
    }

    /**
     * With connected audio devices the choice goes to the route popup and nothing is toggled here.
     * Without them the speaker selection is inverted and sent to the presenter.
     */
    public void toggleSpeakerphone(View anchor, boolean isChecked) {
        if (AndroidAudioManager.getInstance(anchor.getContext()).hasConnectedDevices()) {
            showAudioPopup(anchor);
        } else {
            boolean speakerOn = !isChecked;
            mBtnSpeaker.setSelected(speakerOn);
            presenter.setSpeakerphoneOn(speakerOn);
        }
    }

    /**
     * Uses the same inversion as setMuteChecked: an unselected camera button becomes selected and
     * a mute event with true is posted through the presenter.
     */
    public void setCameraChecked(boolean isChecked) {
        boolean muted = !isChecked;
        cameraButton.setSelected(muted);
        presenter.postMuteEvent(muted);
    }

    /**
     * Posts a ResultHolder with code 1 on the default EventBus for whichever subscriber handles
     * it.
     */
    public void postDoodleEvent() {
        EventBus.getDefault().post(new ResultHolder(1));
    }

    public void requestGameList() {
        presenter.showGameList();
    }

    /**
     * Posts a ResultHolder with code 3 on the default EventBus.
     */
    public void postShareImageEvent() {
        EventBus.getDefault().post(new ResultHolder(3));
    }

    public void handleFlipClick() {
        presenter.switchCamera();
    }

    public void handleToVoiceClick() {
        presenter.switchToVoice();
    }

    public void handleToMeetingClick() {
        presenter.openMeetingUserPicker();
    }

    public void handleRecordClick() {
        presenter.onRecordClick();
    }

    /**
     * An empty or null phone number ends the click here. In CyvaBex mode without paid mode,
     * InfoSettingsActivity opens with the remote name and number. Otherwise the number goes
     * through the phone permission check in CallPermissions.
     */
    public void handleCallPhoneClick() {
        String number = presenter.getPhone();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (App.isCyvaBexMode() && !App.isPaidMode()) {
            InfoSettingsActivity.start(requireActivity(), 3, presenter.getRemoteName(), number, 6);
        } else {
            CallPermissions.checkCallPhone(this, number);
        }
    }

    /**
     * The requested state is the inverse of the current selection. Until the tip is marked shown,
     * the request goes through the intro dialog, and only its confirm applies it;
     * AppPrefs.markNightVisionTipShown is called only from that dialog's onCancelled.
     */
    public void setNightVisionChecked(boolean isChecked) {
        boolean visible = !isChecked;
        if (!AppPrefs.isNightVisionTipShown(getContext())) {
            showNightVisionDialog(visible);
        } else {
            presenter.setNightVision(visible);
        }
    }

    /**
     * Returns false before views are bound or after they are unbound, when mOperationContainer is
     * null.
     */
    public boolean isPanelShowing() {
        return mOperationContainer != null && mOperationContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the panel choice in the presenter, then shows panels with that choice as the
     * animation flag: true brings in the feature panel, false brings back the operation panel and
     * pager.
     */
    private void showOperationPanel(boolean visible) {
        presenter.setMainBtnInteractTurnOn(visible);
        setRecordSelected(true, visible);
    }

    /**
     * Bottom padding equals the inset in portrait, or on a tablet when side is 1; every other case
     * gets no padding. For example, a landscape phone always gets 0, whatever the inset.
     */
    private void updateOperationPadding(int inset, int side) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || UiUtils.isTablet(requireContext()) && side == 1) {
            mOperationContainer.setPadding(0, 0, 0, inset);
        } else {
            mOperationContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * isChecked here is the state to apply on confirm, already inverted by setNightVisionChecked.
     */
    private void showNightVisionDialog(boolean isChecked) {
        BasicConfirmDialogFragment.show(requireActivity(), "DialogFragmentNightVision",
                BasicConfirmDialogFragment.createArguments(getString(R.string.Night_vision),
                        getString(R.string.Night_vision_introduce_message),
                        getString(R.string.OK),
                        getString(R.string.Cancel), true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                presenter.setNightVision(isChecked);
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancelled() {
                AppPrefs.markNightVisionTipShown(getContext());
                updateCallActivity();
            }
        });
    }

    /**
     * Only starting a recording is gated; the new state is the inverse of the button's selection,
     * and a stop (selected going false) skips checkRecordPermission and goes straight to the
     * presenter.
     */
    void toggleVideoRecord(View v) {
        boolean selected = !v.isSelected();
        if (selected && !checkRecordPermission(true)) {
            return;
        }
        presenter.onVideoRecordClick(selected);
    }

    /**
     * Same gate as toggleVideoRecord, for voice recording with isCapMode false.
     */
    void toggleVoiceRecord(View v) {
        boolean selected = !v.isSelected();
        if (selected && !checkRecordPermission(false)) {
            return;
        }
        presenter.onVoiceRecordClick(selected);
    }

    /**
     * The dialog's button listener finishes the call page.
     */
    void showStoragePermissionDialog() {
        Permissions.buildPermissionDialog(requireContext(), getString(R.string.Permission_storage),
                getString(R.string.Permission_content_voice_call),
                (dialog, which) -> finishCallPage());
    }

    /**
     * Hands a granted permission name to the presenter.
     */
    void onPermissionGranted(String permission) {
        presenter.onPermissionGranted(permission);
    }

    /**
     * Same as the storage dialog, titled for the phone permission; its button listener also
     * finishes the call page.
     */
    void showPhonePermissionDialog() {
        Permissions.buildPermissionDialog(requireContext(), getString(R.string.Permission_phone),
                getString(R.string.Permission_content_voice_call),
                (dialog, which) -> finishCallPage());
    }

    /**
     * Results are routed to CallPermissions with this fragment so it can call back into the
     * package-private handlers here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CallPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Delivered on the main thread because it restyles views; the flag selects video styling when
     * true and voice styling when false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(FlagHolder flagHolder) {
        if (flagHolder == null) {
            return;
        }
        updateButtonStates(flagHolder.getFlag());
    }

    /**
     * Rebuilds the popup from scratch each time, closing any earlier one first. Audio types 0 to 3
     * map to receiver, speaker, headset and Bluetooth, the last labelled with the device's own
     * name; any other type is skipped. Each icon comes in a variant chosen by the isDark resource.
     */
    private void showAudioPopup(View anchor) {
        dismissAudioPopup();
        Context context = anchor.getContext();
        List<CallAudioItem> audioItems = Lists.newArrayList();
        List<AndroidAudioManager.AudioInfo> audios = AndroidAudioManager.getInstance(anchor.getContext()).getAudioInfos();
        boolean isDark = getResources().getBoolean(R.bool.isDark);
        for (AndroidAudioManager.AudioInfo audio : audios) {
            String audioName;
            int audioIcon;
            switch (audio.getAudioType()) {
                case 0:
                    audioName = context.getString(R.string.Receiver);
                    audioIcon = isDark ? R.drawable.ic_call_receiver : R.drawable.ic_call_receiver_selected;
                    break;
                case 1:
                    audioName = context.getString(R.string.Speaker);
                    audioIcon = isDark ? R.drawable.ic_conf_speaker_light : R.drawable.ic_conf_speaker_dark;
                    break;
                case 2:
                    audioName = context.getString(R.string.Headset);
                    audioIcon = isDark ? R.drawable.ic_call_headset : R.drawable.ic_call_headset_selected;
                    break;
                case 3:
                    audioName = audio.getAudioName();
                    audioIcon = isDark ? R.drawable.ic_call_bluetooth : R.drawable.ic_call_bluetooth_selected;
                    break;
                default:
                    continue;
            }
            audioItems.add(new CallAudioItem(audioIcon, audioName, audio));
        }
        View view = View.inflate(context, R.layout.popup_window_im_long_press, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The list never scrolls, so every route has to fit in the popup.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Change animations are turned off so items do not cross-fade when their data changes.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);
        CallAudioPopupAdapter audioAdapter = new CallAudioPopupAdapter(R.layout.row_item_call_audio_popup, audioItems);
        audioAdapter.setOnItemClickListener(this::onAudioItemClick);
        recyclerView.setAdapter(audioAdapter);
        // The popup is placed at the anchor's top-left window coordinates with zero offsets.
        int[] location = new int[]{0, 0};
        anchor.getLocationInWindow(location);
        audioPopupWindow = Popup.create(context)
                .setContentView(view)
                .showAt(anchor, location[0], location[1], 0, 0);
    }

    /**
     * The popup is closed before anything else. The route is checked again for availability
     * because the device may have gone since the popup opened; when it is gone, or the fragment
     * has no context, the click does nothing. Otherwise the route is applied and then reported to
     * the presenter.
     */
    private void onAudioItemClick(BaseQuickAdapter adapter, View view, int position) {
        dismissAudioPopup();
        CallAudioItem data = (CallAudioItem) adapter.getData().get(position);
        AndroidAudioManager.AudioInfo audio = data.getRoute();
        Context context = getContext();
        if (context == null || !AndroidAudioManager.getInstance(context).isAudioAvailable(audio.getAudioType(), audio.getAudioAddress())) {
            return;
        }
        AndroidAudioManager.getInstance(context).setAudio(audio.getAudioType(), audio.getAudioAddress(), audio.getAudioName());
        presenter.onAudioDeviceEvent(audio);
    }

    /**
     * A popup that is already closed keeps its reference until the next showAudioPopup replaces
     * it.
     */
    private void dismissAudioPopup() {
        if (audioPopupWindow != null && audioPopupWindow.isShowing()) {
            audioPopupWindow.dismiss();
            audioPopupWindow = null;
        }
    }

    /**
     * Insets reported after creation go through the same padding rule as the starting one in
     * initView.
     */
    @Override
    public void onInsetsChanged(int inset, int side) {
        updateOperationPadding(inset, side);
    }

    @Override
    public void setCallViewHidden(boolean hidden) {
        if (hidden) {
            hideCallView();
        } else {
            showCallView();
        }
    }

    /**
     * Works only under CallActivity: it hides that activity's call controls and then every panel
     * here.
     */
    private void hideCallView() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof CallActivity)) {
            return;
        }
        ((CallActivity) activity).hideCallControls();
        showOperationView(false, "hideCallView");
    }

    /**
     * Does nothing unless the host is a CallActivity and its showCallControls() returns true. The
     * panels come back only while the game list is not shown; otherwise they are hidden.
     */
    private void showCallView() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof CallActivity)) {
            return;
        }
        CallActivity callActivity = (CallActivity) activity;
        if (!callActivity.showCallControls()) {
            return;
        }
        showOperationView(!callActivity.isGameListShown(), "showCallView");
    }

    /**
     * show false hides all three panels. show true brings in the feature panel when the
     * presenter's panel flag is on, and the operation panel with its pager otherwise.
     */
    public void showOperationView(boolean show, String from) {
        setRecordSelected(show, show && presenter.isMainBtnInteractTurnOn());
    }

    /**
     * Cancelling runs a pending fade-out's end listener, which makes its panel INVISIBLE, so the
     * cancels must come before any call that sets a panel VISIBLE. Cancelling also nulls the
     * fields, so each animate call below starts only an animator it just built. When one panel
     * replaces the other, the incoming fade starts 150 ms later; for example, the operation panel
     * fades out from 0 to 200 ms while the feature panel fades in from 150 to 350 ms.
     */
    private void setRecordSelected(boolean voiceRecord, boolean animation) {
        if (!presenter.isAttached()) {
            return;
        }
        cancelOperationAnimator();
        cancelViewPagerAnimator();
        cancelFeatureAnimator();
        if (!voiceRecord) {
            animateOperationContainer(false, 0);
            animateViewPager(false, 0);
            animateFeatureContainer(false, 0);
        } else if (animation) {
            animateFeatureContainer(true, mOperationContainer.getVisibility() == View.VISIBLE ? 150 : 0);
            animateOperationContainer(false, 0);
            animateViewPager(false, 0);
        } else {
            animateOperationContainer(true, mFeatureContainer.getVisibility() == View.VISIBLE ? 150 : 0);
            animateViewPager(true, mFeatureContainer.getVisibility() == View.VISIBLE ? 150 : 0);
            animateFeatureContainer(false, 0);
        }
    }

    /**
     * To show, the panel is made visible at once and fades from its current alpha to 1 over 200
     * ms, with no animator if it is already opaque. To hide a visible panel, it fades to 0 and
     * becomes INVISIBLE in the end listener while the call screen is unobstructed; otherwise it
     * changes at once. A panel that is already hidden just gets alpha 0, so a later show fades in
     * from 0.
     */
    private void animateOperationContainer(boolean isShow, long delay) {
        if (isShow) {
            mOperationContainer.setVisibility(View.VISIBLE);
            float mOperationContainerAlpha = mOperationContainer.getAlpha();
            if (mOperationContainerAlpha != 1.f) {
                operationAnimator = ObjectAnimator.ofFloat(mOperationContainer, "alpha", mOperationContainerAlpha, 1.f).setDuration(200);
                operationAnimator.setStartDelay(delay);
            }
        } else if (mOperationContainer.getVisibility() == View.VISIBLE) {
            if (isCallActivityVisible()) {
                float mOperationContainerAlpha = mOperationContainer.getAlpha();
                operationAnimator = ObjectAnimator.ofFloat(mOperationContainer, "alpha", mOperationContainerAlpha, 0.f).setDuration(200);
                operationAnimator.setStartDelay(delay);
                operationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mOperationContainer.setVisibility(View.INVISIBLE);
                        if (operationAnimator != null) {
                            // Removing the listener keeps a later reuse of the same animator
                            // object from hiding the panel again.
                            operationAnimator.removeListener(this);
                        }
                    }
                });
            } else {
                mOperationContainer.setAlpha(0);
                mOperationContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            mOperationContainer.setAlpha(0);
        }
        if (operationAnimator != null) {
            operationAnimator.start();
        }
    }

    /**
     * Same show and hide rules as animateOperationContainer, applied to the pager container and
     * viewPagerAnimator.
     */
    private void animateViewPager(boolean isShow, long delay) {
        if (isShow) {
            mViewPagerContainer.setVisibility(View.VISIBLE);
            float mViewPagerAlpha = mViewPagerContainer.getAlpha();
            if (mViewPagerAlpha != 1.f) {
                viewPagerAnimator = ObjectAnimator.ofFloat(mViewPagerContainer, "alpha", mViewPagerAlpha, 1.f).setDuration(200);
                viewPagerAnimator.setStartDelay(delay);
            }
        } else if (mViewPagerContainer.getVisibility() == View.VISIBLE) {
            if (isCallActivityVisible()) {
                float mViewPagerAlpha = mViewPagerContainer.getAlpha();
                viewPagerAnimator = ObjectAnimator.ofFloat(mViewPagerContainer, "alpha", mViewPagerAlpha, 0.f).setDuration(200);
                viewPagerAnimator.setStartDelay(delay);
                viewPagerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mViewPagerContainer.setVisibility(View.INVISIBLE);
                        if (viewPagerAnimator != null) {
                            viewPagerAnimator.removeListener(this);
                        }
                    }
                });
            } else {
                mViewPagerContainer.setAlpha(0);
                mViewPagerContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            mViewPagerContainer.setAlpha(0);
        }
        if (viewPagerAnimator != null) {
            viewPagerAnimator.start();
        }
    }

    /**
     * Same show and hide rules as animateOperationContainer, applied to the feature panel. Showing
     * it also picks the record button for the shared slot: video when the presenter reports
     * incoming video, voice otherwise.
     */
    private void animateFeatureContainer(boolean isShow, long delay) {
        if (isShow) {
            mFeatureContainer.setVisibility(View.VISIBLE);
            mBtnVoiceRecord1.setVisibility(presenter.isVideoReceiving() ? View.INVISIBLE : View.VISIBLE);
            mBtnVideoRecord1.setVisibility(presenter.isVideoReceiving() ? View.VISIBLE : View.INVISIBLE);
            float mFeatureContainerAlpha = mFeatureContainer.getAlpha();
            if (mFeatureContainerAlpha != 1.f) {
                featureAnimator = ObjectAnimator.ofFloat(mFeatureContainer, "alpha", mFeatureContainerAlpha, 1.f).setDuration(200);
                featureAnimator.setStartDelay(delay);
            }
        } else if (mFeatureContainer.getVisibility() == View.VISIBLE) {
            if (isCallActivityVisible()) {
                float mFeatureContainerAlpha = mFeatureContainer.getAlpha();
                featureAnimator = ObjectAnimator.ofFloat(mFeatureContainer, "alpha", mFeatureContainerAlpha, 0.f).setDuration(200);
                featureAnimator.setStartDelay(delay);
                featureAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFeatureContainer.setVisibility(View.INVISIBLE);
                        if (featureAnimator != null) {
                            featureAnimator.removeListener(this);
                        }
                    }
                });
            } else {
                mFeatureContainer.setAlpha(0);
                mFeatureContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            mFeatureContainer.setAlpha(0);
        }
        if (featureAnimator != null) {
            featureAnimator.start();
        }
    }

    /**
     * Clears the field after cancelling so later checks treat this panel as not animating; the
     * other two cancel methods do the same for their animators.
     */
    private void cancelOperationAnimator() {
        if (operationAnimator != null) {
            operationAnimator.cancel();
            operationAnimator = null;
        }
    }

    private void cancelViewPagerAnimator() {
        if (viewPagerAnimator != null) {
            viewPagerAnimator.cancel();
            viewPagerAnimator = null;
        }
    }

    private void cancelFeatureAnimator() {
        if (featureAnimator != null) {
            featureAnimator.cancel();
            featureAnimator = null;
        }
    }

    /**
     * Fades run only when this is true: the activity exists, shows no overlay, and has the game
     * list hidden. Otherwise panels change visibility at once.
     */
    private boolean isCallActivityVisible() {
        CallActivity callActivity = (CallActivity) getActivity();
        return callActivity != null && callActivity.isNoOverlayShown() && !callActivity.isGameListShown();
    }

    /**
     * Every operation item is inflated from the same layout, with its label lowercased and its
     * button's click wired. The item views are kept in fields so updateOperationItems can place
     * them on pager pages each time the call type changes.
     */
    private void initOperationButtons() {
        Context context = requireContext();
        funItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView funText = funItemView.findViewById(R.id.call_btn_text);
        funText.setText(context.getString(R.string.Fun).toLowerCase());
        funButton = funItemView.findViewById(R.id.call_button);
        funButton.setOnClickListener(this::onFunClick);

        cameraItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView cameraText = cameraItemView.findViewById(R.id.call_btn_text);
        cameraText.setText(context.getString(R.string.Camera).toLowerCase());
        cameraButton = cameraItemView.findViewById(R.id.call_button);
        cameraButton.setOnClickListener(this::onCameraClick);

        toMeetingItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView toMeetingText = toMeetingItemView.findViewById(R.id.call_btn_text);
        toMeetingText.setText(context.getString(R.string.To_meeting).toLowerCase());
        toMeetingButton = toMeetingItemView.findViewById(R.id.call_button);
        toMeetingButton.setOnClickListener(this::onToMeetingClick);

        messageItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView messageText = messageItemView.findViewById(R.id.call_btn_text);
        messageText.setText(context.getString(R.string.Messages).toLowerCase());
        messageButton = messageItemView.findViewById(R.id.call_button);
        messageButton.setOnClickListener(this::onMessageClick);

        minimizeItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView minimizeText = minimizeItemView.findViewById(R.id.call_btn_text);
        minimizeText.setText(context.getString(R.string.conf_minimized).toLowerCase());
        minimizeButton = minimizeItemView.findViewById(R.id.call_button);
        minimizeButton.setOnClickListener(this::onMinimizeClick);

        callPhoneItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView callPhoneText = callPhoneItemView.findViewById(R.id.call_btn_text);
        callPhoneText.setText(context.getString(R.string.Call_phone).toLowerCase());
        callPhoneButton = callPhoneItemView.findViewById(R.id.call_button);
        callPhoneButton.setOnClickListener(this::onCallPhoneClick);

        flipItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView flipText = flipItemView.findViewById(R.id.call_btn_text);
        flipText.setText(context.getString(R.string.Flip).toLowerCase());
        flipButton = flipItemView.findViewById(R.id.call_button);
        flipButton.setOnClickListener(this::onFlipClick);

        toVoiceItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView toVoiceText = toVoiceItemView.findViewById(R.id.call_btn_text);
        toVoiceText.setText(context.getString(R.string.To_voice).toLowerCase());
        toVoiceButton = toVoiceItemView.findViewById(R.id.call_button);
        toVoiceButton.setOnClickListener(this::onToVoiceClick);

        nightVisionItemView = View.inflate(context, R.layout.layout_call_operation_item, null);
        TextView nightVisionText = nightVisionItemView.findViewById(R.id.call_btn_text);
        nightVisionText.setText(context.getString(R.string.Night_vision).toLowerCase());
        nightVisionButton = nightVisionItemView.findViewById(R.id.call_button);
        nightVisionButton.setOnClickListener(this::onNightVisionClick);
    }

    private void onFunClick(View v) {
        showMorePanel();
    }

    private void onCameraClick(View v) {
        setCameraChecked(v.isSelected());
    }

    private void onToMeetingClick(View v) {
        handleToMeetingClick();
    }

    /**
     * Opens the message screen in a new task for the call's peer, built from the presenter's
     * display name, peer number and remote name with no avatars.
     */
    private void onMessageClick(View v) {
        MessageActivity.launchNewTask(v.getContext(), Person.fromIdsAndAvatars(presenter.getDisplayName(),
                presenter.getPeerNumber(), presenter.getRemoteName(), null, null), "CallMainFragment");
    }

    private void onMinimizeClick(View v) {
        handleRecordClick();
    }

    private void onCallPhoneClick(View v) {
        handleCallPhoneClick();
    }

    private void onFlipClick(View v) {
        handleFlipClick();
    }

    private void onToVoiceClick(View v) {
        handleToVoiceClick();
    }

    private void onNightVisionClick(View v) {
        setNightVisionChecked(v.isSelected());
    }

    public void showMorePanel() {
        showOperationPanel(true);
    }

    /**
     * A video call lists fun, flip, camera, to-voice, to-meeting, message, optional call-phone and
     * minimize (7 or 8 items); a voice call drops flip and to-voice (5 or 6). The call-phone item
     * depends on isRecordingSupported, and night vision selection is applied only when
     * isEncryptionOn is true.
     */
    private void updateOperationItems(boolean isVideoCall, boolean isCameraOn, boolean isMuted, boolean voiceRecord,
                                      boolean isEncryptionOn, boolean isNightVisionOn, boolean isRecordingSupported) {
        Context context = requireContext();
        List<View> items = Lists.newArrayList();
        if (isVideoCall) {
            items.add(funItemView);
            items.add(flipItemView);
            items.add(cameraItemView);
            items.add(toVoiceItemView);
            items.add(toMeetingItemView);
            items.add(messageItemView);
            if (isRecordingSupported) {
                items.add(callPhoneItemView);
            }
            items.add(minimizeItemView);
        } else {
            items.add(funItemView);
            items.add(cameraItemView);
            items.add(toMeetingItemView);
            items.add(messageItemView);
            if (isRecordingSupported) {
                items.add(callPhoneItemView);
            }
            items.add(minimizeItemView);
        }

        mBtnMute.setSelected(isMuted);
        cameraButton.setSelected(isCameraOn);
        if (isEncryptionOn) {
            nightVisionButton.setSelected(isNightVisionOn);
        }

        // The first build creates the adapter and a page listener that marks the dot at the
        // selected position. Later builds return to page 0 and strip the pager's views before
        // reload, because the same item views are added again and a View can have only one parent.
        if (operationAdapter == null) {
            operationAdapter = new CallPagerAdapter(context, items, isVideoCall);
            mOperationBtnViewPager.setAdapter(operationAdapter);
            mOperationBtnViewPager.setScrollEnabled(true);
            mOperationBtnViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    for (int l = 0; l < dotImageViews.size(); l++) {
                        if (l == position) {
                            dotImageViews.get(l).setImageResource(R.drawable.ic_conf_dot_select);
                        } else {
                            dotImageViews.get(l).setImageResource(R.drawable.ic_conf_dot_normal);
                        }
                    }
                }
            });
        } else {
            mOperationBtnViewPager.setCurrentItem(0);
            mOperationBtnViewPager.removeAllViews();
            operationAdapter.reload(context, items, isVideoCall);
        }

        // Three items per dot: for example 8 items give ceil(8/3) = 3 dots and 5 items give 2. The
        // first dot starts selected, to match page 0.
        int dotCount = (int) Math.ceil(items.size() / 3f);
        ensureDotViews(dotCount);
        mDotViewContainer.removeAllViews();

        for (int i = 0; i < dotCount; i++) {
            if (i == 0) {
                dotImageViews.get(i).setImageResource(R.drawable.ic_conf_dot_select);
            } else {
                dotImageViews.get(i).setImageResource(R.drawable.ic_conf_dot_normal);
            }
            mDotViewContainer.addView(dotImageViews.get(i));
        }
    }

    /**
     * When the list is shorter than dotCount, dotCount new 6 dp square dots with 4 dp margins on
     * each side are appended; for example, an empty list needing 3 dots gains 3. Start and end
     * margins are set as well on API 17 and later.
     */
    private void ensureDotViews(int dotCount) {
        if (dotImageViews.size() < dotCount) {
            for (int l = 0; l < dotCount; l++) {
                ImageView img = new ImageView(requireContext());
                LinearLayout.LayoutParams activeIndicator = new LinearLayout.LayoutParams(
                        DensityUtils.dpToPx(requireContext(), 6), DensityUtils.dpToPx(requireContext(), 6));
                activeIndicator.leftMargin = DensityUtils.dpToPx(requireContext(), 4);
                activeIndicator.rightMargin = DensityUtils.dpToPx(requireContext(), 4);
                if (AndroidVersion.isApi17OrLater()) {
                    activeIndicator.setMarginStart(DensityUtils.dpToPx(requireContext(), 4));
                    activeIndicator.setMarginEnd(DensityUtils.dpToPx(requireContext(), 4));
                }

                img.setLayoutParams(activeIndicator);
                dotImageViews.add(img);
            }
        }
    }

    /**
     * The video branch styles all the buttons with the styleCallButtonNew family. The voice branch
     * uses styleCallVoiceButtonNew, leaves out flip, night vision and to-voice, and styles the
     * voice record button in place of the video one.
     */
    private void updateButtonStates(boolean isVideoCall) {
        if (isVideoCall) {
            CircleButtonStyles.styleCallButtonNew(mBtnMute, R.drawable.call_mute_state);
            CircleButtonStyles.styleCallButtonNew(funButton, R.drawable.call_feature_state);
            CircleButtonStyles.styleCallButtonNew(flipButton, R.drawable.call_flip_state);
            CircleButtonStyles.styleCallButtonNew(nightVisionButton, R.drawable.call_night_scene_state);
            CircleButtonStyles.styleCallButtonNew(cameraButton, R.drawable.call_camera_state_new);
            CircleButtonStyles.styleCallButtonNew(toVoiceButton, R.drawable.call_to_voice_state);
            CircleButtonStyles.styleCallButtonNew(toMeetingButton, R.drawable.call_to_meeting_state);
            CircleButtonStyles.styleCallButtonNew(messageButton, R.drawable.call_message_state_new);
            CircleButtonStyles.styleCallButtonNew(minimizeButton, R.drawable.call_minimized_state);
            CircleButtonStyles.styleCallButtonNew(callPhoneButton, R.drawable.call_call_phone_state);
            CircleButtonStyles.styleCallButtonNew(mBtnDoodle1, R.drawable.call_doodle_state_disabled);
            CircleButtonStyles.styleCallButtonNew(mBtnGame1, R.drawable.call_game_state);
            CircleButtonStyles.styleCallButtonNew(mBtnVideoRecord1, R.drawable.call_video_record_state);
            CircleButtonStyles.styleCallButtonNew(mBtnShareImage1, R.drawable.call_image_share_state_disabled);
        } else {
            CircleButtonStyles.styleCallVoiceButtonNew(mBtnMute, R.drawable.call_mute_state);
            CircleButtonStyles.styleCallVoiceButtonNew(funButton, R.drawable.call_feature_state);
            CircleButtonStyles.styleCallVoiceButtonNew(cameraButton, R.drawable.call_camera_state_new);
            CircleButtonStyles.styleCallVoiceButtonNew(toMeetingButton, R.drawable.call_to_meeting_state);
            CircleButtonStyles.styleCallVoiceButtonNew(messageButton, R.drawable.call_message_state_new);
            CircleButtonStyles.styleCallVoiceButtonNew(minimizeButton, R.drawable.call_minimized_state);
            CircleButtonStyles.styleCallVoiceButtonNew(callPhoneButton, R.drawable.call_call_phone_state);
            CircleButtonStyles.styleCallVoiceButtonNew(mBtnDoodle1, R.drawable.call_doodle_state_disabled);
            CircleButtonStyles.styleCallVoiceButtonNew(mBtnGame1, R.drawable.call_game_state);
            CircleButtonStyles.styleCallVoiceButtonNew(mBtnVoiceRecord1, R.drawable.call_voice_record_state);
            CircleButtonStyles.styleCallVoiceButtonNew(mBtnShareImage1, R.drawable.call_image_share_state_disabled);
        }
    }

    /**
     * Confirming opens PremiumDialog with an analytics key built from the recording type and
     * "call". Cancelling or dismissing refreshes the call activity; confirming does not.
     */
    private void showRecordPremiumDialog(String tag, String title, String message, String positive, String negative, boolean isCapMode) {
        BasicConfirmDialogFragment.show(requireActivity(), tag,
                BasicConfirmDialogFragment.createArguments(title, message,
                        positive, negative,
                        true, false), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                String action = PayTracker.joinKey(isCapMode ? "videoRecord" : "voiceRecord", "call");
                BaseDialogFragment.show(getContext(), PremiumDialog.class, requireActivity().getSupportFragmentManager(),
                        PremiumDialog.createArguments(isCapMode ? 0 : 1, action));
            }

            @Override
            public void onCancelled() {
                updateCallActivity();
            }

            @Override
            public void onDismissed() {
                updateCallActivity();
            }
        });
    }

    /**
     * Returns true only when PremiumGuard allows the feature. Otherwise it records that the dialog
     * was shown and opens one of three prompts: the kids unlock page in kids mode, an upgrade
     * prompt when Plus is active, or an unlock prompt. It returns false on all three paths, so the
     * toggle methods do not start recording.
     */
    private boolean checkRecordPermission(boolean isCapMode) {
        if (PremiumGuard.canUseFeature(getContext(), isCapMode)) {
            return true;
        }

        presenter.markRecordDialogShown(isCapMode);

        if (App.isKidsMode()) {
            BasicConfirmDialogFragment.show(requireActivity(), "DialogFragmentRecordUnlock",
                    BasicConfirmDialogFragment.createArguments(getString(isCapMode ? R.string.Video_recording_introduce_title : R.string.Voice_recording_introduce_title),
                            getString(R.string.record_unlock_dialog_kids),
                            getString(R.string.unlock),
                            getString(R.string.not_now), true, false), new BasicConfirmDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    String action = PayTracker.joinKey(isCapMode ? "videoRecord" : "voiceRecord", "call");
                    KidsVipWebViewActivity.start(requireActivity(), true, action, "recordings");
                }

                @Override
                public void onDismissed() {
                    updateCallActivity();
                }

                @Override
                public void onCancelled() {
                    updateCallActivity();
                }
            });
            return false;
        }

        if (PlusManager.isPlusActive(getContext())) {
            showRecordPremiumDialog("DialogFragmentRecordUpgrade", getString(R.string.upgrade_to_premium),
                    getString(R.string.record_upgrade_dialog),
                    getString(R.string.upgrade),
                    getString(R.string.not_now), isCapMode);
        } else {
            showRecordPremiumDialog("DialogFragmentRecordUnlock", getString(isCapMode ? R.string.Video_recording_introduce_title : R.string.Voice_recording_introduce_title),
                    getString(R.string.record_unlock_dialog),
                    getString(R.string.unlock),
                    getString(R.string.not_now), isCapMode);
        }
        return false;
    }

    /**
     * This fragment tells BaseCallFragment that it does not use Realm.
     */
    @Override
    protected boolean usesRealm() {
        return false;
    }
}
