/*
 * Runs the in-call conference screen. It switches between a grid of speaking participants when
 * nobody has video on and, once any uid is in activeSpeakers, three video areas: a large grid, a
 * small horizontal strip and one fixed tile, which splitParticipants fills from confInfo. ConfInfo
 * participant and flag callbacks flow into updateAudioParticipants and updateVideoParticipants.
 * These keep activeSpeakers and audioParticipants current and rebuild the video adapters with a
 * fresh id from GlobalManager. ConfPresenter drives status text, dialogs and controls through the
 * ConfView methods, while button clicks go to the presenter or straight to ConfManager. Setup in
 * onActivityCreated must follow the view being bound, EventBus is registered between onStart and
 * onStop, and onDestroyView removes every listener added during setup.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.conference.BaseConference;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.call.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.ConfInfoDialogFragment;
import com.zenrimex.cyvabex.conf.dialog.ConfMoreFragment;
import com.zenrimex.cyvabex.conf.dialog.ConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.event.ConfEndedEvent;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.StatisticsLayout;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance is the item-touch listener for both video RecyclerViews; onInterceptTouchEvent
 * tells them apart by comparing the RecyclerView reference, so each list gets its own gesture
 * detector.
 */
public class ConfFragment extends ConfBaseFragment implements
        RecyclerView.OnItemTouchListener,
        ConfInfo.FlagListener, 
        ConfInfo.ParticipantListener,
        ConfView,
        WindowInsetsHelper.InsetsListener {

    /**
     * Grid of speaking participants, shown only while activeSpeakers is empty; initAudioList and
     * updateActiveSpeaker switch it between VISIBLE and GONE.
     */
    @BindView(R.id.audioFocusRecyclerView)
    RecyclerView audioFocusRecyclerView;
    @BindView(R.id.rl_root_view)
    ViewGroup mRootView;
    @BindView(R.id.cl_top_button_container)
    ViewGroup mTopButtonContainer;
    @BindView(R.id.cl_bottom_button_container)
    ViewGroup mBottomButtonContainer;
    @BindView(R.id.conf_button_end)
    CircleButton mBtnEnd;
    @BindView(R.id.conf_button_minimize)
    ImageView mBtnMinimize;
    @BindView(R.id.chronometer_conf)
    Chronometer mConfChronometer;
    @BindView(R.id.conf_button_member)
    ImageView mBtnMember;
    @BindView(R.id.iv_statistic)
    ImageView mBtnStatistic;
    @BindView(R.id.conf_button_detail)
    ImageView mBtnConfDetail;
    @BindView(R.id.conf_button_add)
    ImageView mBtnAdd;
    @BindView(R.id.tv_conf_name)
    TextView mTvConfName;
    @BindView(R.id.conf_icon_lock)
    ImageView mIvLock;
    @BindView(R.id.conf_button_mute)
    CircleButton mBtnMute;
    @BindView(R.id.conf_button_speaker)
    CircleButton mBtnSpeaker;
    @BindView(R.id.conf_button_camera)
    CircleButton mBtnCamera;
    @BindView(R.id.conf_button_more)
    CircleButton mBtnMore;
    @BindView(R.id.videoLargeRecyclerView)
    RecyclerView videoLargeRecyclerView;
    @BindView(R.id.videoSmallRecyclerView)
    RecyclerView videoSmallRecyclerView;
    /**
     * Single video tile outside both lists; updateFixedViewMargin puts the margins on its parent
     * view, and showFixedVideo binds it and decides its visibility.
     */
    @BindView(R.id.videoFixedView)
    View videoFixedView;

    // 开启视频的成员uid
    private List<String> activeSpeakers = com.google.common.collect.Lists.newArrayList();

    /**
     * Holds either audioParticipants itself or other data set through setNewData(null) while video
     * is on; isAudioListAttached tells the two apart by identity.
     */
    private ConfGridRvAdapter gridAdapter;
    private ConfVideoAdapter largeVideoAdapter;
    private ConfVideoAdapter smallVideoAdapter;
    /**
     * Statistics overlay, created on the first showShareContent call with the application context,
     * added to mRootView, and taken out of it again in onDestroyView.
     */
    private StatisticsLayout floatingView;
    private ConfPresenter confController;
    /**
     * Both detectors are built on the first intercepted touch and cleared in onDestroyView, so the
     * next view gets detectors bound to its own lists and adapters.
     */
    private GestureDetector largeGestureDetector;
    private GestureDetector smallGestureDetector;
    /**
     * Kept in fields only so detachViews can remove exactly the listeners that initLargeVideoList
     * and initSmallVideoList added.
     */
    private RecyclerView.OnChildAttachStateChangeListener largeAttachListener;
    private RecyclerView.OnChildAttachStateChangeListener smallAttachListener;
    /**
     * Participants whose isSpeaking() was true, in confInfo order; updateAudioList keeps it
     * current even while the grid is hidden, so it can be handed back to the grid when the last
     * video turns off.
     */
    private List<ConfParticipant> audioParticipants;
    /**
     * At most one route popup exists at a time; showAudioRouteMenu dismisses the previous one
     * first, and dismissRouteMenu closes it and drops the reference.
     */
    private PopupMenu routeMenu;
    // 大视频下面小视频列表固定视图
    private ConfParticipant fixedParticipant;


    public static ConfFragment newInstance() {
        return new ConfFragment();
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conference;
    }

    /**
     * Consumes the back press only to close an open statistics overlay; returning false leaves the
     * press to the host activity.
     */
    @Override
    public boolean onBackPressed() {
        if (floatingView != null && floatingView.isShowing()) {
            floatingView.hide();
            return true;
        }
        return false;
    }

    /**
     * Reports that this fragment works with Realm; showParticipantMenu passes the inherited realm
     * field to BuddyRelationSync.resolveRelation.
     */
    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes while its views are rebuilt, so
        // fields such as activeSpeakers carry over, and onActivityCreated then runs again for the
        // new views.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter is made for each view; it has to be attached before initButtons, which
        // calls refreshAudioState and, through isMuted, canControlMute on it.
        confController = new ConfPresenter(confInfo);
        confController.attachView(this);
        confController.subscribeEvents();

        // Order matters: activeSpeakers is filled first because initAudioList and initVideoViews
        // both branch on hasActiveSpeakers().
        collectActiveSpeakers();
        initAudioList();
        initVideoViews();

        // Listeners are registered only after both adapters exist, since their callbacks write
        // straight into the adapters; onDestroyView removes them again.
        confInfo.addParticipantListener(this);
        confInfo.addFlagListener(this);
        // Called once directly so the lock icon matches the current state before any flag change
        // arrives.
        onFlagChanged();
        initButtons();
        // Applies the inset known now, then follows later changes through onInsetsChanged.
        updateBottomMargin(WindowInsetsHelper.getInstance().getInset());
        WindowInsetsHelper.getInstance().addListener(this);
    }

    /**
     * Adds the uid of each participant with video on; the contains check keeps a uid from being
     * added twice when this runs again for a recreated view of the retained instance.
     */
    private void collectActiveSpeakers() {
        for (ConfParticipant confParticipant : confInfo.getParticipants()) {
            if (confParticipant.isVideo() && !activeSpeakers.contains(confParticipant.getUid())) {
                activeSpeakers.add(confParticipant.getUid());
            }
        }
    }

    /**
     * The speaking list is always collected, but while video is on the grid gets null instead of
     * it and is hidden; updateActiveSpeaker hands the list back when the last video turns off.
     */
    private void initAudioList() {
        audioParticipants = collectAudioParticipants();

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so a participant whose flags change is redrawn in place
        // rather than cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);
        audioFocusRecyclerView.setItemAnimator(itemAnimator);

        gridAdapter = new ConfGridRvAdapter(hasActiveSpeakers() ? null : audioParticipants, false);
        // Span count is derived from the item count through clampSpanCount;
        // updateAudioLayoutManager swaps in a new manager whenever that number changes later.
        audioFocusRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), clampSpanCount(gridAdapter.getItemCount())));
        audioFocusRecyclerView.setAdapter(gridAdapter);

        audioFocusRecyclerView.setVisibility(hasActiveSpeakers() ? View.GONE : View.VISIBLE);
    }

    /**
     * With video on, the large, small and fixed groups come from splitParticipants; otherwise both
     * adapters start empty and the fixed tile stays hidden.
     */
    private void initVideoViews() {
        List<ConfParticipant> largeParticipants, smallParticipants;
        ConfParticipant fixedVideoParticipant;
        if (hasActiveSpeakers()) {
            ParticipantGroups groups = splitParticipants(confInfo);
            largeParticipants = groups.getLargeParticipants();
            smallParticipants = groups.getSmallParticipants();
            fixedVideoParticipant = groups.getFixedParticipant();
        } else {
            largeParticipants = com.google.common.collect.Lists.newArrayList();
            smallParticipants = com.google.common.collect.Lists.newArrayList();
            fixedVideoParticipant = null;
        }

        // The large adapter must exist before updateLargeVideoLayout, which reads its item count;
        // each adapter also gets whether confInfo's state counts as talking.
        largeVideoAdapter = new ConfVideoAdapter(R.layout.row_item_conf_large_video, largeParticipants, true, ConfInfo.isTalking(confInfo.getInfoState()));
        initLargeVideoList();
        updateLargeVideoLayout();
        smallVideoAdapter = new ConfVideoAdapter(R.layout.row_item_conf_small_video, smallParticipants, false, ConfInfo.isTalking(confInfo.getInfoState()));
        initSmallVideoList();
        showFixedVideo(fixedVideoParticipant);

        // Long press on the fixed tile always acts on the local participant, whoever is bound to
        // the tile: a chairman gets the participant menu for themselves, anyone else opens their
        // own profile.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                ConfParticipant selfParticipant = confInfo.getLocalParticipant();
                if (selfParticipant.isChairman()) {
                    showParticipantMenu(selfParticipant.getUid(), selfParticipant.getDisplayName(), selfParticipant.isSilent(), selfParticipant.isChairman());
                } else {
                    showParticipantInfo(videoFixedView, selfParticipant);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles spotlight on our own uid only when canSpotlight allows it;
                // the tap is consumed either way.
                if (canSpotlight()) {
                    toggleSpotlight(ProfileManager.getInstance().getUid());
                    return true;
                }
                return true;
            }
        });
        // Returning true claims every touch, so the detector sees whole gesture sequences and taps
        // on the tile never reach views underneath.
        videoFixedView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; because onConfFullScreenEvent is
        // sticky, an event posted earlier is delivered as soon as this registers.
        EventBus.getDefault().register(this);
        confController.startService();
    }

    @Override
    public void onResume() {
        super.onResume();
        confController.updateOrientation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is released before unregistering, so it stops work while this fragment can
        // still receive events.
        confController.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Listeners go first so no participant or inset callback reaches views that are being torn
        // down.
        confInfo.removeParticipantListener(this);
        confInfo.removeFlagListener(this);
        WindowInsetsHelper.getInstance().removeListener(this);
        dismissRouteMenu();
        // When the grid holds audioParticipants itself, the case isAudioListAttached checks,
        // clearing its data empties that list as well.
        if (gridAdapter != null) {
            gridAdapter.getData().clear();
            gridAdapter = null;
        }
        // Nulled so onInterceptTouchEvent builds new detectors bound to the next view's lists and
        // adapters.
        largeGestureDetector = null;
        smallGestureDetector = null;

        if (floatingView != null) {
            if (floatingView.isShowing()) {
                floatingView.hide();
            }
            // The overlay is detached from mRootView so a later showShareContent on a new view
            // creates a fresh one there.
            if (floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            floatingView = null;
        }
        confController.unsubscribeEvents();
        confController.detachView();
        // Removes any conference info, participant list or more-options dialog, each keyed by its
        // class name, before the view goes away.
        ConfInfoDialogFragment.removeConfFragment(requireActivity().getSupportFragmentManager(), ConfInfoDialogFragment.class.getName());
        ConfParticipantListFragment.removeConfFragment(requireActivity().getSupportFragmentManager(), ConfParticipantListFragment.class.getName());
        ConfMoreFragment.removeConfFragment(requireActivity().getSupportFragmentManager(), ConfMoreFragment.class.getName());
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so data is read only when RESULT_OK came back.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Matches the 5 that onAddMemberBtnClick passes to
            // GroupMemberListActivity.startForCalling; the picked members are sent to the
            // presenter as invitations.
            case 5:
                ArrayList members = data.getParcelableArrayListExtra("extra_group_members");
                confController.inviteMembers(members);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera permission results go to CameraPermissionHelper, which toggleCameraWithPermission
        // started, so it can run the camera toggle once granted.
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * A single join is wrapped in a one-element list so it shares updateAudioParticipants with the
     * bulk callbacks; the toast appears only when fromLocal is true.
     */
    @Override
    public void onParticipantAdded(int index, ConfParticipant participant, boolean fromLocal) {
        if (fromLocal) {
            ToastUtils.showBottomToast(getContext(), getString(R.string.conf_join_group_calling, participant.getDisplayName()));
        }
        updateAudioParticipants(com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), true);
    }

    @Override
    public void onParticipantRemoved(int index, ConfParticipant participant, boolean fromLocal) {
        if (fromLocal) {
            ToastUtils.showBottomToast(getContext(), getString(R.string.conf_leave_group_call, participant.getDisplayName()));
        }
        updateAudioParticipants(com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), false);
    }

    /**
     * mask is a bit set: bit 0x20 shows the join toast, otherwise bits 1 or 2 sync our mute
     * button; bit 4 syncs our camera button; every mask then goes on to updateVideoParticipants.
     * Example: mask 0x21 shows the toast and skips the mute sync because of the else.
     */
    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant participant, int mask) {
        if ((mask & 0x20) == 0x20) {
            ToastUtils.showBottomToast(getContext(), getString(R.string.conf_join_group_calling, participant.getDisplayName()));
        } else if ((mask & 1) == 1 || (mask & 2) == 2) {
            // Only the local participant drives the buttons; TextUtils.equals compares uids
            // without throwing on null.
            if (TextUtils.equals(participant.getUid(), ProfileManager.getInstance().getUid())) {
                mBtnMute.setSelected(participant.isSilent());
            }
        }
        if ((mask & 4) == 4) {
            if (TextUtils.equals(participant.getUid(), ProfileManager.getInstance().getUid())) {
                mBtnCamera.setSelected(participant.isVideo());
            }
        }
        updateVideoParticipants(com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), mask);
    }

    /**
     * The changed range runs from index to index+count-1 inclusive; our mute button is updated
     * only when bit 1 is set and the local participant's position lies inside it. Example: index
     * 2, count 3 covers positions 2, 3 and 4.
     */
    @Override
    public void onParticipantsRangeChanged(int index, int count, int mask) {
        if ((mask & 1) == 1) {
            int position = confInfo.getParticipants().indexOf(confInfo.getLocalParticipant());
            if (position >= index && position <= index + count - 1) {
                mBtnMute.setSelected(confInfo.getLocalParticipant().isSilent());
            }
        }
        // Requires index+count to be at most the participant count, or subList throws; the sublist
        // is a view over confInfo's list.
        updateVideoParticipants(confInfo.getParticipants().subList(index, index + count), mask);
    }

    @Override
    public void onParticipantsAdded(int index, List<ConfParticipant> newParticipants) {
        updateAudioParticipants(newParticipants, true);
    }

    @Override
    public void onParticipantsRemoved(int index, List<ConfParticipant> oldParticipants) {
        updateAudioParticipants(oldParticipants, false);
    }

    /**
     * The detector's verdict becomes the interception result, so a handled gesture is taken from
     * the list while other touches still reach the child views; any other RecyclerView is never
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (rv == videoLargeRecyclerView) {
            if (largeGestureDetector == null) {
                // The adapter is read from the list when the detector is first built; the
                // isLargeVideo flag true is what lets single taps on the large list toggle the
                // controls.
                largeGestureDetector = new GestureDetector(rv.getContext(), new VideoGestureListener(rv, ((ConfVideoAdapter) rv.getAdapter()), true));
            }
            return largeGestureDetector.onTouchEvent(e);
        } else if (rv == videoSmallRecyclerView) {
            if (smallGestureDetector == null) {
                smallGestureDetector = new GestureDetector(rv.getContext(), new VideoGestureListener(rv, ((ConfVideoAdapter) rv.getAdapter()), false));
            }
            return smallGestureDetector.onTouchEvent(e);
        }
        return false;
    }

    /**
     * Nothing to do: all gesture handling happens during interception.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Left empty because gestures are consumed in onInterceptTouchEvent, not here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void showWaitingOthers() {
        mConfChronometer.setText(R.string.Waiting_others);
    }

    @Override
    public void showConnecting() {
        mConfChronometer.setText(R.string.Connecting);
    }

    @Override
    public void startChronometer() {
        // The base comes from confInfo's join time, so elapsed time counts from joining rather
        // than from when this view appeared.
        mConfChronometer.setBase(confInfo.getJoinBaseTime());
        mConfChronometer.start();
    }

    @Override
    public void stopChronometer() {
        mConfChronometer.stop();
    }

    @Override
    public void setStatusText(int textResId) {
        mConfChronometer.setText(textResId);
    }

    @Override
    public void showPermissionDialog() {
        DialogUtils.showPermissionDialog(requireContext());
    }

    /**
     * Confirming unmutes us through ConfManager; cancelling changes nothing; any dismissal hides
     * the activity background.
     */
    @Override
    public void showUnmuteHint() {
        BasicConfirmDialogFragment.show(requireActivity(), BasicConfirmDialogFragment.createArguments(getString(R.string.conf_host_un_mute_self_dialog_title),
                "", getString(R.string.Unmute), "", true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ConfManager.getInstance().setSelfMute(false);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
                hideActivityBackground();
            }
        });
    }

    /**
     * Image buttons go through setButtonEnabled so their tint dims along with the enabled state;
     * the circle buttons and the title only switch enabled.
     */
    @Override
    public void setControlsEnabled(boolean enabled) {
        mBtnEnd.setEnabled(enabled);
        mBtnMinimize.setEnabled(enabled);

        setButtonEnabled(mBtnMember, enabled);
        setButtonEnabled(mBtnAdd, enabled);
        setButtonEnabled(mBtnConfDetail, enabled);

        mTvConfName.setEnabled(enabled);

        mBtnMute.setEnabled(enabled);
        mBtnSpeaker.setEnabled(enabled);
        mBtnCamera.setEnabled(enabled);
        mBtnMore.setEnabled(enabled);
    }

    /**
     * Accepted and ignored: this screen shows nothing host-specific through this call.
     */
    @Override
    public void setHost(boolean value) {
    }

    /**
     * Removes the touch and attach listeners that initLargeVideoList and initSmallVideoList added,
     * using the stored attach listener instances.
     */
    @Override
    public void detachViews() {
        videoLargeRecyclerView.removeOnItemTouchListener(this);
        videoSmallRecyclerView.removeOnItemTouchListener(this);
        videoLargeRecyclerView.removeOnChildAttachStateChangeListener(largeAttachListener);
        videoSmallRecyclerView.removeOnChildAttachStateChangeListener(smallAttachListener);
    }

    /**
     * The first call builds the overlay from these arguments and adds it full size; every call
     * then toggles it, and later calls reuse that overlay without passing on a new conference or
     * number.
     */
    @Override
    public void showShareContent(BaseConference conference, String conferenceNumber) {
        if (floatingView == null) {
            floatingView = new StatisticsLayout(
                mRootView.getContext().getApplicationContext(), conference, conferenceNumber);
            mRootView.addView(floatingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (floatingView.isShowing()) {
            floatingView.hide();
        } else {
            floatingView.show();
        }
    }

    @Override
    public void toggleCameraWithPermission(View view) {
        CameraPermissionHelper.requestCameraThenRun(this, view);
    }

    /**
     * Restyles the speaker button with the route's icon and selected state; the route menu stays
     * open only when isPopWindowShow is true.
     */
    @Override
    public void setAudioRoute(boolean selected, int iconId, String label, boolean isPopWindowShow) {
        CircleButtonStyles.styleCallButton(mBtnSpeaker, iconId);
        mBtnSpeaker.setSelected(selected);
        if (!isPopWindowShow) {
            dismissRouteMenu();
        }
    }

    /**
     * An empty or null title hides both the name and the detail button, which share one click
     * handler.
     */
    @Override
    public void setTitle(String title) {
        mTvConfName.setText(title);
        mTvConfName.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mBtnConfDetail.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getMuteButton() {
        return mBtnMute;
    }

    @Override
    public View getSpeakerButton() {
        return mBtnSpeaker;
    }

    @Override
    public View getCameraButton() {
        return mBtnCamera;
    }

    @Override
    public void onInsetsChanged(int bottomInset, int orientation) {
        updateBottomMargin(bottomInset);
    }

    /**
     * No item animator and a zero view cache; each tile's attach and detach is reported to
     * ConfManager through the listener added below.
     */
    private void initLargeVideoList() {
        videoLargeRecyclerView.setItemAnimator(null);
        videoLargeRecyclerView.setAdapter(largeVideoAdapter);
        videoLargeRecyclerView.setItemViewCacheSize(0);
        GridLayoutManager layoutManager;
        // When isUsable() is true the grid has two columns with the span rule below; otherwise
        // getLargeVideoSpanCount sets the columns and updateLargeVideoLayout later replaces the
        // lookup with one span each.
        if (isUsable()) {
            layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemCount = largeVideoAdapter.getItemCount();
                    if (position == 0 && itemCount <= 3) {
                        return 2;
                    } else if (position == 1 && itemCount < 3) {
                        return 2;
                    }
                    return 1;
                }
            });
        } else {
            layoutManager = new GridLayoutManager(getContext(), getLargeVideoSpanCount());
        }
        videoLargeRecyclerView.setLayoutManager(layoutManager);
        videoLargeRecyclerView.addOnItemTouchListener(this);
        // The listener is kept in a field for detachViews; a negative adapter position means the
        // view has none, so nothing is reported for it.
        videoLargeRecyclerView.addOnChildAttachStateChangeListener(largeAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = videoLargeRecyclerView.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                // Reports 3 when the large list holds a single tile and 2 otherwise; detaching
                // reports 0, so the value tracks how the participant is currently shown.
                ConfManager.getInstance().updateParticipantState(largeVideoAdapter.getItem(position), largeVideoAdapter.getItemCount() == 1 ? 3 : 2);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = videoLargeRecyclerView.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(largeVideoAdapter.getItem(position), 0);
            }
        });
    }

    /**
     * Same setup as the audio grid's animator; small tiles report state 1 when attached and 0 when
     * detached.
     */
    private void initSmallVideoList() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        videoSmallRecyclerView.setItemAnimator(itemAnimator);
        videoSmallRecyclerView.setAdapter(smallVideoAdapter);
        videoSmallRecyclerView.setItemViewCacheSize(0);
        videoSmallRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true));
        videoSmallRecyclerView.addOnItemTouchListener(this);
        videoSmallRecyclerView.addOnChildAttachStateChangeListener(smallAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = videoSmallRecyclerView.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(smallVideoAdapter.getItem(position), 1);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = videoSmallRecyclerView.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(smallVideoAdapter.getItem(position), 0);
            }
        });
    }

    /**
     * Centers the large grid by computing side and top margins from the screen size, the tile
     * count and an 82dp top band; negative margins are clamped to 0 and layout params are set only
     * when a margin changed.
     */
    private void updateLargeVideoLayout() {
        int itemCount = largeVideoAdapter.getItemCount();
        DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(requireContext());
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int topPadding = DensityUtils.dpToPx(getContext(), 82f);
        int marginHorizontal = 0;
        int marginTop = 0;
        if (isUsable()) {
            // Tiles are square: width is screen width less both margins, halved above two tiles,
            // and height is that width times the value in column. Example: 4 tiles with W left
            // after margins give tiles W/2 wide, column 2, height W, so marginTop = (screenHeight
            // − topPadding − W) / 2.
            marginHorizontal = DensityUtils.dpToPx(getContext(), itemCount == 2 ? 48f : 6.5f);
            int videoWidth = screenWidth - 2 * marginHorizontal;
            if (itemCount > 2) {
                videoWidth = (int) (videoWidth * 0.5f);
            }
            // Maps tile count to that multiplier: 0 or 1 → 1, 2 → 2, 3 → 3, 4 → 2, 5 or more → 3.
            int column = itemCount < 2 ? 1 : (itemCount < 3 ? 2 : (itemCount >= 4 && itemCount < 5 ? 2 : 3));
            int videoHeight = videoWidth * column;
            marginTop = (int) ((screenHeight - topPadding - videoHeight) * 0.5f);
        } else {
            // Square tiles shrink as the count grows: below 5 they sit in one row of itemCount
            // columns, 5 or more in 3 columns by 2 rows, each half the height left after 16dp.
            // With 0 tiles column is 0, so the side margin becomes half the screen width.
            int videoHeight = screenHeight - topPadding;
            int videoWidth;
            int column;
            int row;
            if (itemCount < 3) {
                videoHeight = videoWidth = videoHeight - DensityUtils.dpToPx(getContext(), 24f);
                column = itemCount;
                row = 1;
            } else if (itemCount < 4) {
                // Example: 3 tiles give side S = available height − 72dp, and marginHorizontal =
                // (screenWidth − 3·S) / 2.
                videoHeight = videoWidth = videoHeight - DensityUtils.dpToPx(getContext(), 72f);
                column = itemCount;
                row = 1;
            } else if (itemCount < 5) {
                videoHeight = videoWidth = videoHeight - DensityUtils.dpToPx(getContext(), 124f);
                column = itemCount;
                row = 1;
            } else {
                videoHeight = videoWidth = (int) ((videoHeight - DensityUtils.dpToPx(getContext(), 16f)) * 0.5f);
                column = 3;
                row = 2;
            }
            marginHorizontal = (int) ((screenWidth - column * videoWidth) * 0.5f);
            marginTop = (int) ((screenHeight - topPadding - videoHeight * row) * 0.5f);
        }
        // Margins go negative when the tiles need more room than the screen gives; both are
        // clamped to 0.
        if (marginHorizontal < 0) {
            marginHorizontal = 0;
        }
        if (marginTop < 0) {
            marginTop = 0;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoLargeRecyclerView.getLayoutParams();
        // Right margin always follows left, so comparing left and top is enough to detect a change
        // and skip a needless relayout.
        if (lp.leftMargin != marginHorizontal || lp.topMargin != marginTop) {
            lp.rightMargin = lp.leftMargin = marginHorizontal;
            lp.topMargin = marginTop;
            videoLargeRecyclerView.setLayoutParams(lp);
        }

        // Outside isUsable the span count is refreshed for the new tile count and every tile takes
        // one span, replacing the lookup that was set before.
        if (!isUsable()) {
            int spanCount = getLargeVideoSpanCount();
            GridLayoutManager manager = ((GridLayoutManager) videoLargeRecyclerView.getLayoutManager());
            manager.setSpanCount(spanCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Margins go on the fixed tile's parent: 6.5dp on every side, plus the inset and the bottom
     * bar's height at the bottom while controls show. Example: inset 48px and a visible 200px bar
     * add 248px to the bottom margin.
     */
    private void updateFixedViewMargin(boolean controlsHidden, int bottomInset) {
        View margin = (View) videoFixedView.getParent();
        int marginX = DensityUtils.dpToPx(getContext(), 6.5f);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) margin.getLayoutParams();
        lp.bottomMargin = lp.rightMargin = lp.topMargin = lp.leftMargin = marginX;
        if (!controlsHidden) {
            // The bar's height is only known after layout, which is why both callers reach this
            // through post(); a hidden bar adds nothing.
            int buttonHeight = mBottomButtonContainer.getVisibility() == View.VISIBLE ? mBottomButtonContainer.getHeight() : 0;
            marginX = bottomInset + buttonHeight;
            lp.bottomMargin += marginX;
        }
        margin.setLayoutParams(lp);
    }

    /**
     * Never returns 0, which GridLayoutManager rejects: 0 tiles give 1 column, 1 to 4 tiles one
     * column each, 5 or more 3 columns.
     */
    private int getLargeVideoSpanCount() {
        int itemCount = largeVideoAdapter.getItemCount();
        if (itemCount == 0) {
            return 1;
        }
        if (itemCount < 5) {
            return itemCount;
        }
        return 3;
    }

    @OnClick(R.id.conf_button_end)
    void onExitConfBtnClick() {
        confController.showEndOptions();
    }

    @OnClick(R.id.conf_button_more)
    void onMoreOperationBtnClick() {
        // 弹出更多的操作
        ConfMoreFragment.newInstance(requireActivity(), confInfo);
    }

    @Override
    public void toggleSelfMute(View view) {
        handleParticipantClick(requireActivity(), confInfo.getLocalParticipant());
    }

    /**
     * If isMute(): a chairman clears the member mute directly and, when isAudio() is false, also
     * sets self-mute; anyone else must confirm through confirmUnmuteSelf. If not muted,
     * setSelfMute receives isAudio() as is.
     */
    public static void handleParticipantClick(FragmentActivity act, ConfParticipant participant) {
        boolean muted = participant.isMute();
        if (muted) {
            if (participant.isChairman()) {
                ConfManager.getInstance().setMemberMuted(false, participant.getUid());
                if (!participant.isAudio()) {
                    ConfManager.getInstance().setSelfMute(true);
                }
            } else {
                confirmUnmuteSelf(act, participant);
            }
        } else {
            ConfManager.getInstance().setSelfMute(participant.isAudio());
        }
    }

    /**
     * Taps on empty space toggle the controls only while the state counts as talking and some
     * video is on; with audio only, the controls stay as they are.
     */
    @OnClick(R.id.rl_root_view)
    void onBlankSpaceClicked() {
        if (!ConfInfo.isTalking(confInfo.getInfoState())) {
            return;
        }
        if (hasActiveSpeakers()) {
            setControlsVisible(!isControlsHidden());
        }
    }

    /**
     * Sticky, so an event posted before registration still arrives from onStart; it is removed at
     * once so it is handled only one time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConfFullScreenEvent(ConfEndedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (ConfInfo.isActiveState(confInfo.getInfoState())) {
            // Passing hasActiveSpeakers() hides the bars when video is on and shows them with
            // audio only, given setControlsVisible's meaning of true.
            setControlsVisible(hasActiveSpeakers());
        }
    }

    /**
     * We were made a speaker or stopped speaking: a muted participant is asked whether to unmute,
     * unless the meeting mutes on entry and we are not the host; one who speaks is muted.
     */
    public static void handleSelfSpeakRequest(Fragment fragment, ConfParticipant participant, boolean muteOnEntry) {
        // isMute() is checked first; only a participant who is not muted goes straight to
        // self-mute without a dialog.
        if (participant.isMute()) {
            if (!muteOnEntry || participant.isChairman()) {
                confirmUnmuteSelf(fragment.requireActivity(), participant);
            }
        } else {
            ConfManager.getInstance().setSelfMute(true);
        }
    }

    /**
     * Static so the static handlers can show it from any activity. Confirm unmutes only when
     * isAudio() is true; cancel sets self-mute only when isAudio() is false; dismissal does
     * nothing else.
     */
    private static void confirmUnmuteSelf(FragmentActivity act, ConfParticipant participant) {
        BasicConfirmDialogFragment.show(act, BasicConfirmDialogFragment.createArguments(act.getString(R.string.conf_un_mute_self_dialog_title),
                "", act.getString(R.string.stay_muted), "", true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                if (participant.isAudio()) {
                    ConfManager.getInstance().setSelfMute(false);
                }
            }

            @Override
            public void onCancelled() {
                if (!participant.isAudio()) {
                    ConfManager.getInstance().setSelfMute(true);
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    @OnClick(R.id.iv_statistic)
    void onStatisticsBtnClick() {
        // The statistics button only asks the presenter to refresh; the overlay itself appears
        // through showShareContent.
        confController.scheduleRefresh();
    }

    @Override
    public void selectAudioRoute(View view) {
        // With a connected device a route menu is shown; otherwise the button's selected state
        // flips and the new value is passed to scheduleScoStart.
        if (AndroidAudioManager.getInstance(view.getContext()).hasConnectedDevices()) {
            showAudioRouteMenu(view);
        } else {
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            AndroidAudioManager.getInstance(getContext()).scheduleScoStart(selected);
        }
    }

    @OnClick(R.id.conf_button_minimize)
    void onMinimizedBtnClick() {
        confController.onLeaveRequested();
    }

    @Override
    public void showRejoinHint() {
        // Re-enables the add button; with video on, every non-camera participant with video is
        // stamped with one new id from GlobalManager, and that same id goes to
        // refreshVideoLayouts.
        setButtonEnabled(mBtnAdd, true);
        if (hasActiveSpeakers()) {
            int id = GlobalManager.getInstance().nextId();
            for (ConfParticipant confParticipant : confInfo.getParticipants()) {
                if (!confParticipant.isJtCamera() && confParticipant.isVideo()) {
                    confParticipant.setIndex(id);
                }
            }
            refreshVideoLayouts(id);
        }
    }

    void showCameraPermissionTip() {
        Permissions.buildPermissionDialog(requireContext(), getString(R.string.Permission_camera),
                getString(R.string.Permission_content_video_call), null);
    }

    @Override
    public void showHostEndDialog(boolean canLeave) {
        ArrayList<BasicSingleSelectDialogFragment.ItemData> items;
        if (canLeave) {
            // canLeave adds a leave item before finish; without it only finish is offered.
            items = (ArrayList<BasicSingleSelectDialogFragment.ItemData>) com.google.common.collect.Lists.newArrayList(new BasicSingleSelectDialogFragment.ItemData[]{new BasicSingleSelectDialogFragment.ItemData(R.string.leave_conference, getString(R.string.leave_conference)), new BasicSingleSelectDialogFragment.ItemData(R.string.finish_conference, getString(R.string.finish_conference))});
        } else {
            items = (ArrayList<BasicSingleSelectDialogFragment.ItemData>) com.google.common.collect.Lists.newArrayList(new BasicSingleSelectDialogFragment.ItemData[]{new BasicSingleSelectDialogFragment.ItemData(R.string.finish_conference, getString(R.string.finish_conference))});
        }
        BasicSingleSelectDialogFragment.show(requireActivity(), BasicSingleSelectDialogFragment.createArguments(null, null, null, items, true), new BasicSingleSelectDialogFragment.SelectListener() {
            @Override
            public void onItemSelected(int mId) {
                // Item ids are string resource ids: finish_conference ends the meeting and any
                // other choice leaves it.
                if (mId == R.string.finish_conference) {
                    confController.endConference();
                } else {
                    confController.leaveConference();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
                hideActivityBackground();
            }
        });
    }

    @OnClick(R.id.conf_button_member)
    void onMemberBtnClick() {
        // Opens the participant list dialog over this screen; onDestroyView removes it by class
        // name.
        ConfParticipantListFragment.newInstance(requireActivity(), confInfo);
    }

    @OnClick({R.id.tv_conf_name, R.id.conf_button_detail})
    void onConfDetailBtnClick() {
        // The name text and the detail icon open the same info dialog.
        ConfInfoDialogFragment.newInstance(requireActivity(), confInfo);
    }

    void toggleCamera(View view) {
        // Asks for the opposite of the button's selected state; the button itself is updated
        // later, when flag bit 4 arrives in onParticipantFlagsChanged.
        confController.switchCamera(!view.isSelected());
    }

    @Override
    public void showMemberEndDialog() {
        // Only one item exists, so any selection leaves the conference.
        ArrayList<BasicSingleSelectDialogFragment.ItemData> items = (ArrayList<BasicSingleSelectDialogFragment.ItemData>) com.google.common.collect.Lists.newArrayList(new BasicSingleSelectDialogFragment.ItemData[]{new BasicSingleSelectDialogFragment.ItemData(R.string.leave_conference, getString(R.string.leave_conference))});
        BasicSingleSelectDialogFragment.show(requireActivity(), BasicSingleSelectDialogFragment.createArguments(null, null, null, items, true), new BasicSingleSelectDialogFragment.SelectListener() {
            @Override
            public void onItemSelected(int mId) {
                confController.leaveConference();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
                hideActivityBackground();
            }
        });
    }

    /**
     * Shared by join and leave callbacks: joiners with video are added to activeSpeakers, while
     * leavers and joiners without video are removed from it through updateActiveSpeaker with
     * false.
     */
    private void updateAudioParticipants(List<ConfParticipant> list, boolean added) {
        boolean hasActiveSpeakers = hasActiveSpeakers();
        for (ConfParticipant participant : list) {
            updateActiveSpeaker(added && participant.isVideo(), participant.getUid());
        }

        // Leavers drop out of the audio grid; updateAudioList with true always removes.
        if (!added) {
            for (ConfParticipant participant : list) {
                updateAudioList(true, participant);
            }
        }

        // Rebuilds only if video was on before and still is, because updateActiveSpeaker already
        // redraws the screen when the mode switches.
        if (hasActiveSpeakers && hasActiveSpeakers()) {
            refreshVideoLayouts(GlobalManager.getInstance().nextId());
        }
    }

    /**
     * Bits 4 or 0x20 recheck each participant's video, and bit 8 rechecks their place in the grid
     * by isSpeaking(). Example: mask 8 with video on drops a participant who stopped speaking from
     * the grid list and refreshes the tiles; mask 0x10 alone does nothing.
     */
    private void updateVideoParticipants(List<ConfParticipant> list, int mask) {
        boolean hasActiveSpeakers = hasActiveSpeakers();
        if ((mask & 4) == 4 || (mask & 0x20) == 0x20) {
            for (ConfParticipant participant : list) {
                updateActiveSpeaker(participant.isVideo(), participant.getUid());
            }
        }
        if ((mask & 8) == 8) {
            for (ConfParticipant participant : list) {
                updateAudioList(false, participant);
            }
        }
        // If the video-on state flipped, updateActiveSpeaker has already rebuilt the screen, so
        // nothing more is done.
        if (hasActiveSpeakers != hasActiveSpeakers()) {
            return;
        }
        if (hasActiveSpeakers() && ((mask & 0x20) == 0x20
                || (mask & 4) == 4
                || (mask & 8) == 8
                || (mask & 1) == 1
                || (mask & 2) == 2)) {
            // One fresh id is stamped on every changed participant and passed to
            // refreshVideoLayouts.
            int id = GlobalManager.getInstance().nextId();
            for (ConfParticipant participant : list) {
                participant.setIndex(id);
            }
            refreshVideoLayouts(id);
        }
    }

    /**
     * Choosing the current spotlight uid clears it; a null uid, from a tile with no item, always
     * leaves the spotlight cleared. Each call rebuilds the layouts with a new id.
     */
    private void toggleSpotlight(String uid) {
        if (TextUtils.equals(uid, confInfo.getFullScreenUserId())) {
            confInfo.setFullScreenUserId(null);
        } else {
            confInfo.setFullScreenUserId(uid);
        }
        refreshVideoLayouts(GlobalManager.getInstance().nextId());
    }

    /**
     * Recomputes the groups from confInfo and pushes them with the given id; the large grid's
     * margins are recalculated after its adapter holds the new count.
     */
    private void refreshVideoLayouts(int groupId) {
        ParticipantGroups groups = splitParticipants(confInfo);
        largeVideoAdapter.updateParticipants(groups.getLargeParticipants(), groupId, ConfInfo.isTalking(confInfo.getInfoState()));
        updateLargeVideoLayout();
        smallVideoAdapter.updateParticipants(groups.getSmallParticipants(), groupId, ConfInfo.isTalking(confInfo.getInfoState()));
        showFixedVideo(groups.getFixedParticipant());
    }

    /**
     * With add true the participant is removed unconditionally, with an error logged if absent.
     * With add false membership follows isSpeaking(): present and not speaking → removed, absent
     * and speaking → appended.
     */
    private void updateAudioList(boolean add, ConfParticipant participant) {
        // The index is taken before removal so notifyItemRemoved gets the old position.
        int i = audioParticipants.indexOf(participant);
        if (add) {
            if (i != -1) {
                audioParticipants.remove(participant);
                // Notifications and span changes happen only while the grid shows this list;
                // otherwise only the list changes and setNewData shows it later.
                if (isAudioListAttached()) {
                    gridAdapter.notifyItemRemoved(i);
                    updateAudioLayoutManager();
                }
            } else {
                Logger.error("ConfAudio", "remove audio participant fail, not found");
            }
        } else {
            if (i != -1 && !participant.isSpeaking()) {
                audioParticipants.remove(participant);
                if (isAudioListAttached()) {
                    gridAdapter.notifyItemRemoved(i);
                    updateAudioLayoutManager();
                }
            } else if (i == -1 && participant.isSpeaking()) {
                audioParticipants.add(participant);
                if (isAudioListAttached()) {
                    gridAdapter.notifyItemInserted(audioParticipants.size() - 1);
                    updateAudioLayoutManager();
                }
            }
        }
    }

    /**
     * A new manager is set only when the clamped span count differs from the current one.
     */
    private void updateAudioLayoutManager() {
        GridLayoutManager layoutManager = (GridLayoutManager) audioFocusRecyclerView.getLayoutManager();
        int spanCount = clampSpanCount(gridAdapter.getItemCount());
        if (layoutManager.getSpanCount() != spanCount) {
            layoutManager = new GridLayoutManager(getActivity(), spanCount);
            audioFocusRecyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Keeps confInfo's order, so grid positions follow the participant list.
     */
    private List<ConfParticipant> collectAudioParticipants() {
        List<ConfParticipant> list = com.google.common.collect.Lists.newArrayList();
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (participant.isSpeaking()) {
                list.add(participant);
            }
        }
        return list;
    }

    /**
     * Returns true when the call switches between audio-only and video mode. A first uid clears
     * and hides the grid and shows the video layouts; adding to a non-empty set, or a uid already
     * present, returns false with no redraw.
     */
    private boolean updateActiveSpeaker(boolean set, String uid) {
        boolean enableVideo;
        if (set) {
            boolean wasEmpty = activeSpeakers.size() == 0;
            if (!activeSpeakers.contains(uid)) {
                activeSpeakers.add(uid);
            }
            enableVideo = wasEmpty;
            if (enableVideo) {
                // 通话过程中打开视频
                gridAdapter.setNewData(null);
                audioFocusRecyclerView.setVisibility(View.GONE);
                refreshVideoLayouts(GlobalManager.getInstance().nextId());
            }
        } else {
            // oldSize == 1 plus an empty set afterwards means this call removed the last uid;
            // removing an absent uid, or one from an already empty set, changes nothing.
            int oldSize = activeSpeakers.size();
            activeSpeakers.remove(uid);
            if (oldSize == 1 && activeSpeakers.isEmpty()) {
                // 通话过程中关闭视频
                gridAdapter.setNewData(audioParticipants);
                updateAudioLayoutManager();
                audioFocusRecyclerView.setVisibility(View.VISIBLE);
                int globalId = GlobalManager.getInstance().nextId();
                largeVideoAdapter.updateParticipants(com.google.common.collect.Lists.newArrayList(), globalId, ConfInfo.isTalking(confInfo.getInfoState()));
                smallVideoAdapter.updateParticipants(com.google.common.collect.Lists.newArrayList(), globalId, ConfInfo.isTalking(confInfo.getInfoState()));
                showFixedVideo((ConfParticipant) null);
                if (isControlsHidden()) {
                    setControlsVisible(false);
                }
                enableVideo = true;
            } else {
                enableVideo = false;
            }
        }
        return enableVideo;
    }

    /**
     * Binds even when given null; the tile is visible only while video is on and a participant is
     * given.
     */
    private void showFixedVideo(ConfParticipant participant) {
        fixedParticipant = participant;
        ConfVideoAdapter.bindVideoView(videoFixedView, fixedParticipant, ConfInfo.isTalking(confInfo.getInfoState()));
        videoFixedView.setVisibility(hasActiveSpeakers() && fixedParticipant != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Identity check: true only while the grid adapter holds the audioParticipants list itself,
     * not a copy or the data set through setNewData(null).
     */
    private boolean isAudioListAttached() {
        return audioParticipants == gridAdapter.getData();
    }

    private boolean hasActiveSpeakers() {
        return activeSpeakers.size() > 0;
    }

    /**
     * Gives empty groups when no video is on. With a spotlight uid, that participant is the only
     * large tile, an isJtCamera participant goes to the fixed tile (the last one found wins) and
     * everyone else goes small; an unmatched uid leaves the large grid empty.
     */
    private ParticipantGroups splitParticipants(ConfInfo confInfo) {
        List<ConfParticipant> largeParticipants, smallParticipants;
        ConfParticipant fixedParticipant;
        largeParticipants = com.google.common.collect.Lists.newArrayList();
        smallParticipants = com.google.common.collect.Lists.newArrayList();
        fixedParticipant = null;

        boolean isTalking = ConfInfo.isTalking(confInfo.getInfoState());
        if (hasActiveSpeakers()) {
            String specifiedFullScreenUserId = confInfo.getFullScreenUserId();
            List<ConfParticipant> list = confInfo.getParticipants();

            if (!TextUtils.isEmpty(specifiedFullScreenUserId)) {
                for (ConfParticipant participant : list) {
                    if (TextUtils.equals(participant.getUid(), specifiedFullScreenUserId)) {
                        largeParticipants.add(participant);
                    } else if (participant.isJtCamera()) {
                        fixedParticipant = participant;
                    } else {
                        smallParticipants.add(participant);
                    }
                }
            } else {
                // Without a spotlight, isJtCamera participants are held back as a fallback, the
                // last one found being kept.
                ConfParticipant alternativeLargeVideoPeer = null;
                for (ConfParticipant participant : list) {
                    if (participant.isJtCamera()) {
                        // While talking, or without video, the isJtCamera participant is held
                        // back; only when not talking and with video is it placed large directly.
                        if (isTalking || !participant.isVideo()) {
                            alternativeLargeVideoPeer = participant;
                        } else {
                            largeParticipants.add(participant);
                        }
                    } else if (!isTalking || !participant.isVideo() || largeParticipants.size() >= 6) {
                        smallParticipants.add(participant);
                    } else {
                        largeParticipants.add(participant);
                    }
                }
                // If the fallback has video and nothing else is large, it fills the large grid; in
                // every other case, including null, it becomes the fixed tile.
                if (largeParticipants.isEmpty() && alternativeLargeVideoPeer != null && alternativeLargeVideoPeer.isVideo()) {
                    largeParticipants.add(alternativeLargeVideoPeer);
                } else {
                    fixedParticipant = alternativeLargeVideoPeer;
                }
            }
        }
        return new ParticipantGroups(largeParticipants, smallParticipants, fixedParticipant);
    }

    /**
     * Holds the three results of splitParticipants; the lists are the ones built there and are
     * passed on as they are.
     */
    private static class ParticipantGroups {
        private List<ConfParticipant> largeParticipants;
        private List<ConfParticipant> smallParticipants;
        private ConfParticipant fixedParticipant;

        ParticipantGroups(List<ConfParticipant> largeParticipants
                , List<ConfParticipant> smallParticipants, ConfParticipant fixedParticipant) {
            this.largeParticipants = largeParticipants;
            this.smallParticipants = smallParticipants;
            this.fixedParticipant = fixedParticipant;
        }

        List<ConfParticipant> getLargeParticipants() {
            return largeParticipants;
        }

        List<ConfParticipant> getSmallParticipants() {
            return smallParticipants;
        }

        ConfParticipant getFixedParticipant() {
            return fixedParticipant;
        }
    }

    private void initButtons() {
        // Styles every circle button, dims the add button unless the state counts as talking, and
        // mirrors the current mute and camera flags in the selected states.
        CircleButtonStyles.styleCallEnd(mBtnEnd, R.drawable.call_decline_state);

        CircleButtonStyles.styleCallButton(mBtnMute, R.drawable.conf_mute_state);
        CircleButtonStyles.styleCallButton(mBtnCamera, R.drawable.call_camera_state);
        CircleButtonStyles.styleCallButton(mBtnMore, R.drawable.conf_more_state);
        setButtonEnabled(mBtnConfDetail, true);
        setButtonEnabled(mBtnMember, true);
        setButtonEnabled(mBtnAdd, ConfInfo.isTalking(confInfo.getInfoState()));

        mBtnMute.setSelected(isMuted());
        mBtnCamera.setSelected(confInfo.getLocalParticipant().isVideo());
        confController.refreshAudioState();

        // Focus lands on the end button, when allowed, for key navigation.
        FocusUtils.makeFocusable(mBtnEnd);
        FocusUtils.requestFocusIfAllowed(mBtnEnd);
    }

    /**
     * Spotlight needs the state to count as talking and at least one video on; every double-tap
     * handler checks this first.
     */
    private boolean canSpotlight() {
        return ConfInfo.isTalking(confInfo.getInfoState())
                && hasActiveSpeakers();
    }

    /**
     * Reached from a video long press by a chairman; it checks chairman again and ignores a
     * missing or not-joined participant.
     */
    private void onAudioItemLongPress(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (!confInfo.getLocalParticipant().isChairman() || participant == null || !participant.isJoined()) {
            return;
        }
        showParticipantMenu(participant.getUid(), participant.getDisplayName(), participant.isSilent(), participant.isChairman());
    }

    /**
     * Ignores a tile without an item, such as a stale position.
     */
    private void onAudioItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) {
            return;
        }
        showParticipantInfo(view, participant);
    }

    /**
     * Skipped in meeting mode or when the activity is gone or finishing. If the view has an avatar
     * child, the profile opens through startFromGroup with that view and the conference uid;
     * otherwise it opens without a transition.
     */
    private void showParticipantInfo(View view, ConfParticipant participant) {
        FragmentActivity act = getActivity();
        if (!App.isMeetingMode() && act != null && !act.isFinishing()) {
            View avatar = view.findViewById(R.id.avatar);
            if (avatar == null) {
                InfoActivity.startWithoutTransition(act, Person.fromIdsAndAvatars((String) null, participant.getUid(), participant.getDisplayName(), participant.getThumbnailUrl(), participant.getAvatarUrl())
                        .setNote(ConversationKeys.conversationKey(participant)), "confMemberList", "ConfActivity");
            } else {
                InfoActivity.startFromGroup(act, Person.fromIdsAndAvatars((String) null, participant.getUid(), participant.getDisplayName(), participant.getThumbnailUrl(), participant.getAvatarUrl())
                        .setNote(ConversationKeys.conversationKey(participant)), confInfo.getUid(), 
                        avatar, "confMemberList", "ConfActivity");
            }
        }
    }

    private void confirmChangeHost(String uId, String nickName) {
        // Confirming hands the chairman role to uId; any dismissal hides the activity background.
        BasicConfirmDialogFragment.show(requireActivity(), BasicConfirmDialogFragment.createArguments(getString(R.string.conf_change_host_dialog_title, nickName),
                "", getString(R.string.OK), "", true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ConfManager.getInstance().setChairman(uId);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
                hideActivityBackground();
            }
        });
    }

    @OnClick(R.id.conf_button_add)
    void onAddMemberBtnClick() {
        // Locked conference: the host gets an unlock item that toggles the lock, and others get
        // only an OK item that does nothing.
        if (confInfo.isLocked()) {
            boolean isHost = confInfo.getLocalParticipant().isChairman();
            ArrayList<BasicSingleSelectDialogFragment.ItemData> items = new ArrayList<>();
            if (isHost) {
                items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.conf_un_lock_prompt, getString(R.string.conf_un_lock_prompt)));
            } else {
                items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.OK, getString(R.string.OK)));
            }

            BasicSingleSelectDialogFragment.show(requireActivity(), BasicSingleSelectDialogFragment.createArguments(getString(isHost ? R.string.conf_lock_self : R.string.conf_lock_prompt), null, null, items, isHost), new BasicSingleSelectDialogFragment.SelectListener() {
                @Override
                public void onItemSelected(int mId) {
                    if (mId == R.string.conf_un_lock_prompt) {
                        ConfManager.getInstance().toggleLocked();
                    }
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onDismissed() {
                    hideActivityBackground();
                }
            });
        } else if (!TextUtils.isEmpty(confInfo.getUid())) {
            // With a conference uid, the member picker opens for a result, which returns to
            // onActivityResult.
            GroupMemberListActivity.startForCalling(this, confInfo.getUid(), 5, confInfo.getParticipantIds(), true, 5);
        } else {
            // Without a conference uid, a share sheet carries the formatted conference number in
            // the summary and the raw number in the link text.
            ShareDialog.showShareSheet(requireActivity(), getString(R.string.discover_conf_invite),
                    new ShareParams.Builder(5, "confInvite", new ShareMessage.Builder(
                            getString(R.string.discover_conf_invite_title),
                            getString(R.string.discover_conf_invite_summary, PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber())),
                            getString(R.string.discover_conf_invite_url, confInfo.getConfNumber())).build())
                            .setAvatarShown(true).build());
        }
    }

    // 显示成员弹窗
    private void showParticipantMenu(String uId, String nickName, boolean isMute, boolean isHost) {
        // Items depend on the target: a non-host gets make-host and remove, and Mute or Unmute
        // follows isMute. Example: a muted non-host sees make host, Unmute, remove.
        ArrayList<BasicSingleSelectDialogFragment.ItemData> items = new ArrayList<>();
        if (!isHost) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.make_host, getString(R.string.make_host)));
        }
        if (isMute) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.Unmute, getString(R.string.Unmute)));
        } else {
            items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.Mute, getString(R.string.Mute)));
        }
        if (!isHost) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(R.string.conf_remove, getString(R.string.conf_remove)));
        }

        // A friend record supplies the subtitle id; with no record the subtitle is empty.
        ServerFriend participantFri = BuddyRelationSync.resolveRelation(realm, uId, null, false, nickName, null, null);
        String cyvabexId = participantFri != null ? participantFri.getCyvabexId() : "";

        BasicSingleSelectDialogFragment.show(requireActivity(), BasicSingleSelectDialogFragment.createArguments(nickName, cyvabexId, null, items, true), new BasicSingleSelectDialogFragment.SelectListener() {
            @Override
            public void onItemSelected(int mId) {
                // The participant is looked up again at selection time, and nothing happens if
                // they are no longer found.
                ConfParticipant participant = confInfo.findParticipant(uId);
                if (participant == null) {
                    return;
                }
                if (mId == R.string.make_host) {
                    confirmChangeHost(participant.getUid(), participant.getDisplayName());
                } else if (mId == R.string.Mute) {
                    ConfManager.getInstance().setMemberMuted(true, participant.getUid());
                } else if (mId == R.string.Unmute) {
                    // For an isJtCamera participant, Unmute goes through setSelfMute instead of
                    // setMemberMuted.
                    if (participant.isJtCamera()) {
                        ConfManager.getInstance().setSelfMute(false);
                    } else {
                        ConfManager.getInstance().setMemberMuted(false, participant.getUid());
                    }
                } else if (mId == R.string.conf_remove) {
                    ConfManager.getInstance().kick(participant);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
                hideActivityBackground();
            }
        });
    }

    private void updateBottomMargin(int bottomInset) {
        // When isUsable() is true, the root gets top padding displayMode and the bottom bar sits
        // above the inset; otherwise both are 0.
        if (isUsable()) {
            mRootView.setPadding(0, displayMode, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomButtonContainer.getLayoutParams();
            params.bottomMargin = bottomInset;
            mBottomButtonContainer.setLayoutParams(params);
        } else {
            mRootView.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomButtonContainer.getLayoutParams();
            params.bottomMargin = 0;
            mBottomButtonContainer.setLayoutParams(params);
        }

        // Posted so the fixed tile reads the bottom bar's height after this layout change has
        // taken effect.
        mBottomButtonContainer.post(() -> {
            relayoutFixedView(bottomInset);
        });
    }

    private boolean isMuted() {
        return confController.canControlMute();
    }

    private void relayoutFixedView(int bottomInset) {
        updateFixedViewMargin(isControlsHidden(), bottomInset);
    }

    /**
     * Shows the controls when they are hidden and hides them when they show.
     */
    public void toggleControls() {
        setControlsVisible(!isControlsHidden());
    }

    /**
     * Turns our camera on or off, as the camera button does.
     */
    public void toggleCameraWithPermission() {
        toggleCameraWithPermission(mBtnCamera);
    }

    /**
     * Height of the bottom bar, which is 0 until it has been laid out.
     */
    public int getBottomHeight() {
        return mBottomButtonContainer.getHeight();
    }

    /**
     * Passing true makes both bars INVISIBLE, keeping their space, and hides the system UI; false
     * shows them and hides the action bar. toggleControls and isControlsHidden rely on this
     * meaning, and the host must be a ConfActivity for the cast.
     */
    public void setControlsVisible(boolean visible) {
        mTopButtonContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mBottomButtonContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        // Posted so the fixed tile's margins use the bar height after the visibility change.
        mBottomButtonContainer.post(() -> {
            updateFixedViewPosition(visible);
        });
        if (visible) {
            ((ConfActivity) requireActivity()).setSystemUiHidden(true);
        } else {
            ((ConfActivity) requireActivity()).setActionBarVisible(false);
        }
    }

    private void updateFixedViewPosition(boolean hide) {
        updateFixedViewMargin(hide, WindowInsetsHelper.getInstance().getInset());
    }

    /**
     * Judged from the bottom bar alone; the top bar always gets the same visibility.
     */
    private boolean isControlsHidden() {
        return mBottomButtonContainer.getVisibility() != View.VISIBLE;
    }

    private void showAudioRouteMenu(View view) {
        // Each item's id is the audio type and its order a running count of added items;
        // onAudioRouteSelected uses that order as an index into audioInfos.
        dismissRouteMenu();
        List<AndroidAudioManager.AudioInfo> audioInfos = AndroidAudioManager.getInstance(view.getContext()).getAudioInfos();
        String localName = null;
        int order = 0;
        int stringId = 0;
        routeMenu = new PopupMenu(view.getContext(), view);
        routeMenu.setGravity(UiUtils.isRtl(view.getContext()) ? Gravity.END : Gravity.START);
        Menu menu = routeMenu.getMenu();

        boolean hideIcons = AccountUtils.shouldHideIcons(view.getContext());
        for (AndroidAudioManager.AudioInfo audioInfo : audioInfos) {
            int iconId = 0;
            switch (audioInfo.getAudioType()) {
                case 0:
                    stringId = R.string.Receiver;
                    iconId = R.drawable.ic_call_receiver;
                    break;
                case 1:
                    stringId = R.string.Speaker;
                    iconId = R.drawable.ic_conf_speaker_light;
                    break;
                case 2:
                    stringId = R.string.Headset;
                    iconId = R.drawable.ic_call_headset;
                    break;
                case 3:
                    iconId = R.drawable.ic_call_bluetooth;
                    localName = audioInfo.getAudioName();
                    break;
                // Types outside 0 to 3 are left out and do not advance the order.
                default:
                    continue;
            }
            // An entry is labelled with localName when it is non-empty and with its string
            // resource otherwise; icons are tinted copies unless the account hides icons.
            if (TextUtils.isEmpty(localName)) {
                menu.add(0, audioInfo.getAudioType(), order, stringId).setIcon(hideIcons ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(view.getContext(), iconId), ContextCompat.getColor(view.getContext(), R.color.text_color_secondary)));
            } else {
                menu.add(0, audioInfo.getAudioType(), order, localName).setIcon(hideIcons ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(view.getContext(), iconId), ContextCompat.getColor(view.getContext(), R.color.text_color_secondary)));
            }
            order++;
        }
        routeMenu.setOnMenuItemClickListener(item -> onAudioRouteSelected(audioInfos, item));
        routeMenu.show();
    }

    private boolean onAudioRouteSelected(List<AndroidAudioManager.AudioInfo> audioInfos, MenuItem item) {
        // Applies the route only if the context still exists and the manager reports it available;
        // returns true either way so the click counts as handled.
        AndroidAudioManager.AudioInfo info = audioInfos.get(item.getOrder());
        Context context = getContext();
        if (context != null && AndroidAudioManager.getInstance(context).isAudioAvailable(info.getAudioType(), info.getAudioAddress())) {
            AndroidAudioManager.getInstance(context).setAudio(info.getAudioType(), info.getAudioAddress(), info.getAudioName());
            confController.onAudioRouteEvent(info);
        }
        return true;
    }

    private void dismissRouteMenu() {
        if (routeMenu != null) {
            routeMenu.dismiss();
            routeMenu = null;
        }
    }

    /**
     * Tints a copy of the current drawable white, or white at 15% alpha when disabled, so the
     * enabled state is visible as well as set.
     */
    private void setButtonEnabled(ImageView imageView, boolean enabled) {
        Drawable drawable = imageView.getDrawable();
        int color = enabled ? Color.WHITE : ThemeDrawables.withAlpha(Color.WHITE, 0.15f);
        drawable = DrawableUtils.tintDrawableCopy(drawable, color);
        imageView.setImageDrawable(drawable);
        imageView.setEnabled(enabled);
    }

    @Override
    public void onFlagChanged() {
        // The lock icon follows confInfo's locked flag each time a flag changes.
        mIvLock.setVisibility(confInfo.isLocked() ? View.VISIBLE : View.GONE);
    }

    /**
     * One per video list: single tap on the large list toggles the controls, double tap spotlights
     * the tile under the finger, and long press opens the menu for a chairman or the profile for
     * anyone else.
     */
    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
        private RecyclerView recyclerView;
        private ConfVideoAdapter adapter;
        private boolean isLargeVideo;

        VideoGestureListener(RecyclerView recyclerView, ConfVideoAdapter adapter, boolean isLargeVideo) {
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            this.isLargeVideo = isLargeVideo;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isLargeVideo) {
                // Only the large list toggles controls; taps on small tiles are still consumed.
                onBlankSpaceClicked();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (canSpotlight()) {
                // Finds the tile under the finger; if there is none, the tap falls through to the
                // default handling.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    int position = recyclerView.getChildLayoutPosition(childView);
                    ConfParticipant item = adapter.getItem(position);
                    String uid = item != null ? item.getUid() : null;
                    toggleSpotlight(uid);
                    return true;
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                int position = recyclerView.getChildLayoutPosition(childView);
                // Chairman gets the participant menu, others open the profile of the pressed tile.
                if (confInfo.getLocalParticipant().isChairman()) {
                    onAudioItemLongPress(adapter, childView, position);
                } else {
                    onAudioItemClick(adapter, childView, position);
                }
            }
        }
    }
}
