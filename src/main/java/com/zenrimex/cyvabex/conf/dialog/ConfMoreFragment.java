/*
 * Offers a bottom sheet of in-conference actions: flipping the camera, starting or stopping screen
 * sharing, and, for the chairman only, locking the conference. loadConfInfo registers a state
 * observer, a participant listener and a flag listener on confInfo and subscribes to
 * ConfStateEvent on RxBus. onDestroyView removes the three confInfo registrations, so each add has
 * a matching remove. Button clicks pass through 500 ms-throttled RxView streams to
 * toggleScreenShare, switchCamera and toggleLock, which call ConfManager, CallCameraManager and
 * ScreenCaptureManager. The listener callbacks keep each button's enabled and selected state in
 * step with the conference state, the local video and the lock flag.
 */
package com.zenrimex.cyvabex.conf.dialog;

import com.zenrimex.cyvabex.utils.NetworkUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.call.dialog.factory.DialogFragmentShower;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.event.ConfStateEvent;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.jtcamera.screen.ScreenCaptureManager;
import com.zenrimex.cyvabex.jtcamera.screen.ScreenCapturePermissions;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ConfMoreFragment extends BaseConfBottomSheetFragment implements ConfInfo.FlagListener, ConfInfo.ParticipantListener {

    @BindView(R.id.conf_button_flip)
    CircleButton mFlipBtn;

    @BindView(R.id.conf_lock_btn)
    CircleButton mLockBtn;

    @BindView(R.id.conf_lock_txt)
    TextView mLockTxt;

    @BindView(R.id.conf_button_screen_share)
    CircleButton mScreenShareBtn;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_conf_more;
    }

    private void setScreenShareEnabled(boolean enabled) {
        mScreenShareBtn.setEnabled(enabled);
    }

    @Override
    public void onDestroyView() {
        // Removing the registrations made in loadConfInfo keeps confInfo from calling back into
        // this fragment's views once they are gone.
        confInfo.removeObserver(confInfoListener);
        confInfo.removeParticipantListener(this);
        confInfo.removeFlagListener(this);
        super.onDestroyView();
    }

    @Override
    protected void loadConfInfo() {
        super.loadConfInfo();
        confInfo.addObserver(confInfoListener);
        confInfo.addParticipantListener(this);
        confInfo.addFlagListener(this);
        // These calls set the initial button states directly. Flip is enabled only when the local
        // participant has video, and screen share is enabled only in a talking state.
        refreshScreenShareState();
        updateLockButton();
        onFlagChanged();
        mFlipBtn.setEnabled(confInfo.getLocalParticipant().isVideo());
        setScreenShareEnabled(ConfInfo.isTalking(confInfo.getInfoState()));
        // Each ConfStateEvent re-evaluates the screen share selection. The subscription is held
        // through addDisposable like the click streams.
        addDisposable(RxBus.getInstance().observeType(ConfStateEvent.class).doOnNext(this::onConfStateEvent).subscribe());
    }

    private void onConfStateEvent(ConfStateEvent confStateEvent) throws Exception{
        refreshScreenShareState();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The dim amount is changed only when a dialog exists. A dimAmount of 0 leaves the screen
        // behind the sheet undarkened.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
            layoutParams.dimAmount = 0.0f;
            window.setAttributes(layoutParams);
        }
        CircleButtonStyles.styleCallButton(mFlipBtn, R.drawable.call_flip_state);
        CircleButtonStyles.styleCallButton(mScreenShareBtn, R.drawable.conf_screen_share_state);

        // throttleFirst passes the first click and drops any other click within the next 500 ms.
        // For example, taps at 0 ms and 300 ms trigger one toggle, and a tap at 600 ms triggers
        // another.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(mScreenShareBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onScreenShareClicked)
                .subscribe());

        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(mFlipBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onFlipClicked)
                .subscribe());
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(mLockBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onLockClicked)
                .subscribe());

    }

    private void onScreenShareClicked(Object view) throws Exception {
        toggleScreenShare();
    }

    private void onFlipClicked(Object view) throws Exception {
        switchCamera();
    }

    private void onLockClicked(Object view) throws Exception {
        toggleLock();
    }

    /**
     * The lock button and its label are visible only when getLocalParticipant().isChairman() is true. The
     * style is applied only in that case.
     */
    private void updateLockButton() {
        if (confInfo.getLocalParticipant().isChairman()) {
            mLockBtn.setVisibility(View.VISIBLE);
            mLockTxt.setVisibility(View.VISIBLE);
            CircleButtonStyles.styleCallButton(mLockBtn, R.drawable.conf_lock_state);
        } else {
            mLockBtn.setVisibility(View.GONE);
            mLockTxt.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in this order. With no network, a dialog is shown and the method stops. Below
     * API 21, a version dialog is shown. If the button is not selected, sharing starts unless
     * ConfManager's current conference number is non-empty and differs from the profile uid. If
     * the button is selected, sharing is turned off.
     */
    private void toggleScreenShare() {
        if (!checkNetwork()) return;

        if (!AndroidVersion.isApi21OrLater()) {
            showScreenShareVersionDialog();
        } else if (!mScreenShareBtn.isSelected()) {
            if (!TextUtils.isEmpty(ConfManager.getInstance().getCurrentConfNumber()) &&
                    !TextUtils.equals(ConfManager.getInstance().getCurrentConfNumber(), ProfileManager.getInstance().getUid())) {
                showCannotStartScreenShareDialog();
            } else {
                // The permission result is handled inside map, so handleScreenShareResult runs
                // once for each result that requestPermissions() emits.
                addDisposable(new ScreenCapturePermissions(this).requestPermissions()
                        .map(this::handleScreenShareResult)
                        .subscribe());
            }
        } else {
            ConfManager.getInstance().setScreenShareOn(false);
        }
    }

    /**
     * Capture is acquired and sharing switched on only when permission was granted and the
     * conference is in an active state. A denial or an inactive conference releases capture for
     * this conference id instead. The permission result is returned unchanged.
     */
    private Boolean handleScreenShareResult(Boolean permissionResult) throws Exception {
        if (permissionResult && ConfInfo.isActiveState(confInfo.getInfoState())) {
            ScreenCaptureManager.getInstance().acquire(confInfo.getId());
            ConfManager.getInstance().setScreenShareOn(true);
        } else {
            ScreenCaptureManager.getInstance().release(confInfo.getId());
        }
        return permissionResult;
    }

    private void switchCamera() {
        CallCameraManager.getInstance().switchCamera();
    }

    private void toggleLock() {
        // The lock is toggled only in an active state that is not pre-join. In any other state the
        // click does nothing.
        if (ConfInfo.isActiveState(confInfo.getInfoState()) && !ConfInfo.isPreJoin(confInfo.getInfoState())) {
            ConfManager.getInstance().toggleLocked();
        }
    }


    @OnClick(R.id.layout_dismiss)
    void onViewClicked() {
        dismissDialog();
    }


    private void showCannotStartScreenShareDialog() {
        BasicConfirmDialogFragment.show(requireActivity(),
                BasicConfirmDialogFragment.createArguments(getString(R.string.cannot_start_screen)
                        , "", getString(R.string.OK), "", false, true),
                new BasicConfirmDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
    }


    private void showScreenShareVersionDialog() {
        BasicConfirmDialogFragment.show(requireActivity(),
                BasicConfirmDialogFragment.createArguments(getString(R.string.screen_sharing_version_limit)
                        , "", getString(R.string.OK), "", false, true),
                new BasicConfirmDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
    }

    /**
     * Returns true when a network is connected. Otherwise it shows the DialogUtils permission
     * dialog and returns false so that the caller stops.
     */
    private boolean checkNetwork() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            return true;
        } else {
            DialogUtils.showPermissionDialog(requireContext());
            return false;
        }
    }

    public static ConfMoreFragment newInstance(FragmentActivity activity, ConfInfo confInfo) {
        final Bundle args = new Bundle();
        args.putParcelable("conf_info", confInfo);
        return DialogFragmentShower.showDialog(activity, ConfMoreFragment.class, activity.getSupportFragmentManager(), args);
    }

    @Override
    public void onParticipantsRangeChanged(int startIndex, int count, int flag) {

    }

    @Override
    public void onParticipantsAdded(int startIndex, List<ConfParticipant> participants) {

    }

    /**
     * The lock button is rechecked only for additions where enter is false.
     */
    @Override
    public void onParticipantAdded(int index, ConfParticipant confParticipant, boolean enter) {
        if (!enter) {
            updateLockButton();
        }
    }

    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant confParticipant, int flag) {
        // Only flags with the 4 bit set that belong to the local user update the flip button. For
        // example, flag 6 gives 6 & 4 = 4 and passes, while flag 3 gives 0 and is ignored.
        if ((flag & 4) == 4
                && TextUtils.equals(confParticipant.getUid(), ProfileManager.getInstance().getUid())) {
            mFlipBtn.setEnabled(confParticipant.isVideo());
        }
    }

    @Override
    public void onParticipantRemoved(int index, ConfParticipant confParticipant, boolean exit) {

    }

    @Override
    public void onParticipantsRemoved(int startIndex, List<ConfParticipant> participants) {

    }

    @Override
    public void onFlagChanged() {
        // The lock button is hidden for anyone who is not chairman, so its selected state follows
        // isLocked() only for the chairman.
        if (confInfo.getLocalParticipant().isChairman()) {
            mLockBtn.setSelected(confInfo.isLocked());
        }
    }


    private void refreshScreenShareState() {
        // A non-empty conference number in ConfManager that differs from the profile uid deselects
        // the button. Otherwise the button is selected when confInfo reports screen share enabled.
        // When neither condition holds, the current selection is left unchanged.
        if (!TextUtils.isEmpty(ConfManager.getInstance().getCurrentConfNumber()) && !TextUtils.equals(ConfManager.getInstance().getCurrentConfNumber(), ProfileManager.getInstance().getUid())) {
            setScreenShareSelected(false, true);
        } else if (confInfo.isScreenShareEnabled()) {
            setScreenShareSelected(true, true);
        }
    }

    /**
     * The button ends up selected only when both selected and between are true, and every other
     * combination deselects it.
     */
    private void setScreenShareSelected(boolean selected, boolean between) {
        if (between) {
            if (selected) {
                mScreenShareBtn.setSelected(true);
            } else {
                mScreenShareBtn.setSelected(false);
            }
        } else {
            mScreenShareBtn.setSelected(false);
        }
    }

    /**
     * State changes enable screen share only in talking states and refresh its selection on
     * entering one. When a toggle starts sharing, the selection is restored from
     * isScreenShareEnabled(), and when it stops sharing, the selection is cleared.
     */
    private ConfInfo.ConfInfoObserver confInfoListener = new ConfInfo.ConfInfoObserver() {
        @Override
        public void onInfoStateChanged(int oldState, int newState) {
            super.onInfoStateChanged(oldState, newState);
            if (ConfInfo.isTalking(newState)) {
                refreshScreenShareState();
            }
            setScreenShareEnabled(ConfInfo.isTalking(newState));
        }

        @Override
        public void onStateToggled(boolean started) {
            if (started) {
                setScreenShareSelected(confInfo.isScreenShareEnabled(), true);
            } else {
                setScreenShareSelected(false, false);
            }
        }
    };
}
