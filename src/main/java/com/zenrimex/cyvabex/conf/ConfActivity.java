/*
 * Runs one conference session. It loads the ConfInfo by session id, falling back to saved state
 * and finishing when neither has one, then attaches a ConfPresenter. Its ConfCallView callbacks
 * swap the waiting, main and redial fragments inside rl_root_view. It watches the info state to
 * ask for the meeting password and counts video participants to show or hide a background image
 * behind the content. Microphone permission goes through ConfMicPermission. Every listener added
 * in onCreate is removed in onDestroy before super.onDestroy.
 */
package com.zenrimex.cyvabex.conf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.conf.base.ConfPlaceholder;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfMainFragment;
import com.zenrimex.cyvabex.conf.invited.ConfInviteeWaitingFragment;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.conf.presenter.ConfCallView;
import com.zenrimex.cyvabex.conf.presenter.ConfPresenter;
import com.zenrimex.cyvabex.conf.redial.ConfRedialFragment;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.List;

public class ConfActivity extends SessionActivity implements ConfCallView, ConfInfo.ParticipantListener,
        WindowInsetsHelper.InsetsListener {
    /**
     * Request code for the password prompt, matched again in onActivityResult.
     */
    private static final int REQUEST_CONF_PWD = 1;

    @BindView(R.id.rl_root_view)
    RelativeLayout mRootView;

    private ConfPresenter confController;
    private ConfInfo conf;

    /**
     * Starts at 1, so if the first recount in onCreate also finds 1 nothing changes, while a
     * recount of 0 shows the background image.
     */
    private int participantCount = 1;

    @Override
    public String getLogTag() {
        return "ConfActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jcconference;
    }

    protected boolean isPortraitLocked() {
        return true;
    }

    protected boolean hasStatusBarColor() {
        return false;
    }

    @Override
    protected ViewGroup getContentLayout() {
        return mRootView;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * When the info state becomes waiting and the activity is not finishing, this opens
     * UserNameEditActivity to ask for a password. The title reads "enter password" while conf has
     * no extra and "incorrect" once a password was stored by onActivityResult. Integer.MAX_VALUE
     * is passed as the last numeric limit.
     */
    private ConfInfo.ConfInfoObserver confInfoListener = new ConfInfo.ConfInfoObserver() {

        @Override
        public void onInfoStateChanged(int oldInfoState, int newInfoState) {
            if (ConfInfo.isWaiting(newInfoState) && !isFinishing()) {
                int wrongPwdRes = TextUtils.isEmpty(conf.getExtra()) ? R.string.Enter_meeting_password : R.string.Meeting_password_incorrect;
                UserNameEditActivity.startFromActivityFull(ConfActivity.this, getString(wrongPwdRes), null, getString(R.string.Enter_meeting_password),
                        getString(R.string.OK), getString(R.string.leave_conference), false, Integer.MAX_VALUE, REQUEST_CONF_PWD);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conf is looked up in ConfManager first; the parcel saved under "extra_conf_info" is
        // used only when that lookup returns null.
        loadConfInfo();
        if (conf == null) {
            if (savedInstanceState != null) {
                conf = savedInstanceState.getParcelable("extra_conf_info");
            }
            if (conf == null) {
                Logger.error(getLogTag(), "finish in onCreate, the conference is already stopped");
                finish();
                // Finishing here returns before confController is created, which is why onStart
                // and onDestroy check it for null.
                return;
            }
        }
        logDebug("conference.onCreate - " + conf.getConfNumber());

        // presenter
        confController = new ConfPresenter(conf);
        // Order matters: the view is attached, then listeners are added, then the group is synced
        // and microphone permission is requested.
        confController.attach(this);
        confController.addListener();

        // conference pwd
        conf.addObserver(confInfoListener);

        // participant
        conf.addParticipantListener(this);
        // The initial count comes from a full recount; later changes arrive through the
        // participant callbacks below.
        updateParticipantCount();

        confController.syncGroup();

        confController.requestMicPermission();

        WindowInsetsHelper.getInstance().addListener(this);

        // Each ConfPlaceholder on the bus calls refreshScreenShare(false). The subscription ends in
        // onDestroy through bindLifecycle.
        bindLifecycle(RxBus.getInstance().observeType(ConfPlaceholder.class)
                .doOnNext(this::onConfEvent)
                .subscribe());
    }

    private void onConfEvent(ConfPlaceholder event) throws Exception {
        confController.refreshScreenShare(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is null when onCreate finished early because no conference was found.
        if (confController != null) {
            confController.clearPushNotification();
            confController.dismissConfWindow();
        }
    }

    @Override
    protected void onDestroy() {
        // This removes exactly what onCreate registered, before super.onDestroy disposes the bus
        // subscription.
        if (conf != null) {
            conf.removeParticipantListener(this);
            conf.removeObserver(confInfoListener);
        }
        WindowInsetsHelper.getInstance().removeListener(this);
        if (confController != null) {
            confController.removeListener();
            confController.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the entered password is stored as the conf extra, and the ConfInfo returned by
        // setExtra is rejoined; any other result finishes the screen.
        if (requestCode == REQUEST_CONF_PWD) {
            if (resultCode == Activity.RESULT_OK) {
                String pwd = UserNameEditActivity.getNameExtra(data);
                ConfManager.getInstance().rejoinConf(conf.setExtra(pwd));
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the conference fragment's onBackPressed returns true or showPermissionDialogIfNeeded
        // succeeds. Otherwise default handling applies.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.rl_root_view);
        if (currentFragment instanceof ConfBaseFragment) {
            if (((ConfBaseFragment) currentFragment).onBackPressed()) {
                return;
            }
            if (confController.showPermissionDialogIfNeeded()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware call key answers the invite, but only while the waiting fragment is shown.
        if (keyCode == KeyEvent.KEYCODE_CALL && getCurrentFragment() instanceof ConfInviteeWaitingFragment) {
            ((ConfInviteeWaitingFragment) getCurrentFragment()).onAnswerSlide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadConfInfo() {
        conf = ConfManager.getInstance().findConfById(getInfoId());
    }

    @Override
    public void showConference() {
        // Each show method replaces the fragment only when the current one is of a different type,
        // so repeated calls do not recreate it.
        if (!(getCurrentFragment() instanceof ConfMainFragment)) {
            replaceFragment(ConfMainFragment.newInstance());
        }
    }

    @Override
    public void showWaiting() {
        if (!(getCurrentFragment() instanceof ConfInviteeWaitingFragment)) {
            replaceFragment(ConfInviteeWaitingFragment.newInstance());
        }
    }

    @Override
    public void showErrorState() {
        if (!(getCurrentFragment() instanceof ConfRedialFragment)) {
            replaceFragment(ConfRedialFragment.newInstance());
        }
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void requestMicPermission() {
        ConfMicPermission.requestMicPermission(this);
    }

    void onAudioPermissionGranted() {
    }

    @Override
    public void showToast(int text) {
        ToastUtils.showBottomToast(this, text);
    }

    @Override
    public void updateScreenShareState(boolean selfSharing, boolean isSharing, String participantId, String displayName, boolean needShowOverlay) {
        ConfBaseFragment fragment = getCurrentFragment();
        if (fragment instanceof ConfMainFragment) {
            ((ConfMainFragment) fragment).updateScreenShareState(selfSharing, isSharing, participantId, displayName, needShowOverlay);
        }
    }

    void leaveConference() {
        confController.leaveConference(this);
    }

    /**
     * Confirming the dialog leaves the conference through onMicDialogConfirmed.
     */
    void showMicPermissionDialog() {
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_microphone),
                getString(R.string.Permission_content_voice_call), this::onMicDialogConfirmed);
    }

    private void onMicDialogConfirmed(DialogInterface dialogInterface, int which) {
        confController.leaveConference(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ConfMicPermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void replaceFragment(ConfBaseFragment fragment) {
        // The redial screen clears keep-screen-on and turn-screen-on; every other conference
        // fragment sets them.
        if (fragment instanceof ConfRedialFragment) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_root_view, fragment).commit();
    }

    /**
     * The argument is inverted for the image: true hides the ImageView at decor index 0 and false
     * shows it. When child 0 is not an ImageView, false inserts a full-size center-cropped themed
     * ImageView at index 0, and true does nothing.
     */
    public void setBackgroundVisible(boolean visible) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View child0 = decorView.getChildAt(0);
        if (child0 instanceof ImageView) {
            child0.setVisibility(visible ? View.GONE : View.VISIBLE);
        } else {
            if (visible) {
                return;
            }
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decorView.addView(iv, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setImageResource(ThemeDrawables.getThemeCallBackgroundColor(this));
        }
    }

    private void updateParticipantCount() {
        int newCount = 0;
        // Only participants whose isVideo is true are counted.
        for (ConfParticipant participant : conf.getParticipants()) {
            if (participant.isVideo()) {
                newCount++;
            }
        }
        setParticipantCount(newCount);
    }

    private void setParticipantCount(int newCount) {
        // Equal counts return early. Only a change to 0 or 1 touches the background: 1 hides the
        // image and 0 shows it. For example, going from 2 to 3 changes only the field.
        if (participantCount == newCount) {
            return;
        }
        participantCount = newCount;
        if (participantCount == 0 || participantCount == 1) {
            setBackgroundVisible(participantCount == 1);
        }
    }

    public ConfBaseFragment getCurrentFragment() {
        // Returns null when rl_root_view holds no fragment; any other fragment type there makes
        // the cast throw.
        return (ConfBaseFragment) getSupportFragmentManager().findFragmentById(R.id.rl_root_view);
    }

    @Override
    public void onParticipantsAdded(int position, List<ConfParticipant> participant) {
    }

    @Override
    public void onParticipantsRemoved(int position, List<ConfParticipant> participant) {
    }

    @Override
    public void onParticipantsRangeChanged(int positionStart, int itemCount, int changeType) {
        // A change type of -1 triggers a full recount; other range changes are ignored.
        if (changeType == -1) {
            updateParticipantCount();
        }
    }

    @Override
    public void onParticipantAdded(int position, ConfParticipant participant, boolean notify) {
        if (participant.isVideo()) {
            // Additions and removals adjust the count by one instead of recounting.
            setParticipantCount(participantCount + 1);
        }
    }

    @Override
    public void onParticipantRemoved(int position, ConfParticipant participant, boolean notify) {
        if (participant.isVideo()) {
            setParticipantCount(participantCount - 1);
        }
    }

    @Override
    public void onParticipantFlagsChanged(int position, ConfParticipant participant, int flags) {
        // Bit 4 is checked first and adds or subtracts one according to isVideo; bit 0x20 is
        // checked only without it and can only add. For example, flags 0x24 takes the first
        // branch.
        if ((flags & 4) == 4) {
            if (participant.isVideo()) {
                setParticipantCount(participantCount + 1);
            } else {
                setParticipantCount(participantCount - 1);
            }
        } else if ((flags & 0x20) == 0x20) {
            if (participant.isVideo()) {
                setParticipantCount(participantCount + 1);
            }
        }
    }

    public ConfInfo getConfInfo() {
        return conf;
    }

    /**
     * Keeps the content clear of the navigation bar on the side it is on (1 bottom, 2 right,
     * 3 left).
     */
    @Override
    public void onInsetsChanged(int insets, int side) {
        // For example, side 2 with insets 48 pads only the right by 48; any side other than 1, 2
        // or 3 clears all padding.
        mRootView.setPadding(side == 3 ? insets : 0, 0, side == 2 ? insets : 0, side == 1 ? insets : 0);
    }

    /**
     * Hides the status and navigation bars until the user swipes them back, or shows them.
     */
    public void setSystemUiHidden(boolean hidden) {
        View decorView = getWindow().getDecorView();
        int hideFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int flags = decorView.getSystemUiVisibility();
        // Only the three hide flags are set or cleared; the other visibility flags are kept.
        decorView.setSystemUiVisibility(hidden ? flags | hideFlags : flags & ~hideFlags);
    }

    /**
     * Room the conference content has on screen, where a camera preview may show.
     */
    public int getPreviewWidth() {
        // Reads 0 until mRootView has been laid out.
        return mRootView.getWidth();
    }

    public int getPreviewHeight() {
        return mRootView.getHeight();
    }

    public void setActionBarVisible(boolean visible) {
        // Does nothing when the theme provides no support action bar.
        if (getSupportActionBar() == null) {
            return;
        }
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }
}
