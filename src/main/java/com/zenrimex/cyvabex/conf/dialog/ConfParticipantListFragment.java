/*
 * Shows the conference's participants in a full-height bottom sheet and keeps the list in step
 * with the ConfInfo loaded by the base class. loadConfInfo registers this fragment as a
 * participant listener and an info-state observer, and each callback becomes an adapter
 * notification or a title update. onDestroyView unregisters both before the base class disposes
 * its subscriptions. Row taps open a host-control menu, and avatar taps open the person's info
 * screen. The top-right button either invites members or explains the lock, while the mute-all
 * buttons and camera items call into ConfManager and CallCameraManager.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.call.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.call.dialog.factory.DialogFragmentShower;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfFragment;
import com.zenrimex.cyvabex.conf.dialog.adapter.ParticipantsAdapter;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

public class ConfParticipantListFragment extends BaseConfBottomSheetFragment implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, ConfInfo.ParticipantListener {

    @BindView(R.id.rcl_participants)
    RecyclerView mParticipants;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.iv_top_right)
    ImageView mTopMenu;
    @BindView(R.id.iv_close)
    ImageView mClose;
    @BindView(R.id.vtv_mute_all)
    VectorCompatTextView mMuteAll;
    @BindView(R.id.vtv_un_mute_all)
    VectorCompatTextView mUnMuteAll;

    /**
     * This observer re-enables the top menu when the state becomes talking from any non-zero
     * previous state. It never dims the menu; only loadConfInfo does that.
     */
    private ConfInfo.ConfInfoObserver infoStateListener = new ConfInfo.ConfInfoObserver() {
        @Override
        public void onInfoStateChanged(int old, int now) {
            if (ConfInfo.isTalking(now) && old != 0) {
                updateTopMenu(mTopMenu, true, ContextCompat.getColor(requireContext(), R.color.participants_close_color));
            }
        }
    };

    /**
     * This adapter is built in loadConfInfo over confInfo's own participant list, so the positions
     * reported by the listener callbacks line up with adapter rows.
     */
    private ParticipantsAdapter participantsAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_conf_participant_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The icon is fixed here; updateTopMenu later sets its tint and enabled state.
        mTopMenu.setImageResource(R.drawable.ic_menu_add);
        ViewTintUtils.tintImage(mClose, ContextCompat.getColor(requireContext(), R.color.participants_close_color));
        int accent = ThemeDrawables.getThemeColor(getContext());
        ViewTintUtils.applyBackground(mMuteAll, accent);
        ViewTintUtils.applyBackground(mUnMuteAll, accent);
    }

    @Override
    protected void loadConfInfo() {
        super.loadConfInfo();
        // The title shows the participant count, e.g. "3" for three participants, through
        // Members_format.
        mTitle.setText(getString(com.cyvabex.R.string.Members_format, String.valueOf(confInfo.getParticipants().size())));
        // The top menu starts enabled only while ConfInfo.isTalking reports true for the current
        // state; otherwise it is dimmed and disabled.
        boolean topValid = ConfInfo.isTalking(confInfo.getInfoState());
        updateTopMenu(mTopMenu, topValid, ContextCompat.getColor(requireContext(), R.color.participants_close_color));
        participantsAdapter = new ParticipantsAdapter(confInfo.getParticipants());
        participantsAdapter.setOnItemChildClickListener(this);
        participantsAdapter.setOnItemClickListener(this);
        participantsAdapter.setEmptyView(createEmptyView());
        // Change animations are off, so the notifyItemChanged calls from flag updates redraw rows
        // in place instead of cross-fading.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mParticipants.setItemAnimator(itemAnimator);
        mParticipants.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        mParticipants.setAdapter(participantsAdapter);
        // The listeners are registered only after the adapter exists, because their callbacks
        // notify participantsAdapter.
        confInfo.addParticipantListener(this);
        confInfo.addObserver(infoStateListener);
        updateMuteAllVisibility();
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before super.onDestroyView, so no callback touches the
        // adapter or views after teardown.
        confInfo.removeObserver(infoStateListener);
        confInfo.removeParticipantListener(this);
        super.onDestroyView();
    }

    @Override
    protected boolean isFullHeight() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 5 are handled. A missing or empty member list
        // sends no invite.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 5) {
            ArrayList users = data.getParcelableArrayListExtra("extra_group_members");
            if (users == null || users.size() == 0) {
                return;
            }
            ConfObservables.inviteMembers(confInfo, users).subscribe();
        }
    }

    /**
     * The adapter shows this centered "No results" label when it has no rows.
     */
    private View createEmptyView() {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setText(R.string.No_results);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * This 60dp blank footer is added only for chairmen; see updateMuteAllVisibility.
     */
    private View createFooterView() {
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(getContext(), 60.0f)
        ));
        return view;
    }


    /**
     * When invalid, the color drops to 15% alpha and clicks are disabled. When valid, the color is
     * used at full strength and clicks are enabled.
     */
    private void updateTopMenu(ImageView image, boolean valid, int color) {
        if (!valid) {
            color = ThemeDrawables.withAlpha(color, 0.15f);
        }
        ViewTintUtils.tintImage(mTopMenu, color);
        image.setEnabled(valid);
    }

    @OnClick({R.id.iv_close, R.id.layout_dismiss})
    void lyDismiss() {
        dismiss();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onParticipantChildClicked(adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onParticipantClicked(adapter, position);
    }

    /**
     * Positions with no item, or participants who have not joined, do nothing. The menu opens when
     * the local participant is chairman, or for any joined participant for which isJtCamera is
     * true.
     */
    private void onParticipantClicked(BaseQuickAdapter adapter, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) {
            return;
        }
        if (!participant.isJoined()) {
            return;
        }

        boolean isChairmanSelf = confInfo.getLocalParticipant().isChairman();
        if (isChairmanSelf || participant.isJtCamera()) {
            showParticipantMenu(participant);
        }
    }

    /**
     * Each item's key is its string resource id, which onItemSelected compares against. Example: a
     * participant with isJtCamera false and isMute true gets make host, Unmute and conf_remove.
     * One with isJtCamera true and isVideo true gets only Mute or Unmute plus turn_off_camera.
     */
    private void showParticipantMenu(ConfParticipant participant) {
        ArrayList<BasicSingleSelectDialogFragment.ItemData> items = new ArrayList<>();
        if (!participant.isJtCamera()) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.make_host, getString(R.string.make_host)));
        }
        if (participant.isMute()) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.Unmute, getString(R.string.Unmute)));
        } else {
            items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.Mute, getString(R.string.Mute)));
        }
        if (participant.isJtCamera()) {
            if (participant.isVideo()) {
                items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.turn_off_camera, getString(R.string.turn_off_camera)));
            } else {
                items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.turn_on_camera, getString(R.string.turn_on_camera)));
            }
        }
        if (!participant.isJtCamera()) {
            items.add(new BasicSingleSelectDialogFragment.ItemData(com.cyvabex.R.string.conf_remove, getString(R.string.conf_remove)));
        }

        Bundle data = BasicSingleSelectDialogFragment.createArguments(participant.getDisplayName(), null, null, items, true);

        BasicSingleSelectDialogFragment.show(requireActivity(), data, new BasicSingleSelectDialogFragment.SelectListener() {
            @Override
            public void onItemSelected(int key) {
                if (key == com.cyvabex.R.string.make_host) {
                    showChangeHostDialog(participant.getUid(), participant.getDisplayName());
                } else if (key == com.cyvabex.R.string.Mute) {
                    setParticipantMuted(participant, true);
                } else if (key == com.cyvabex.R.string.Unmute) {
                    setParticipantMuted(participant, false);
                } else if (key == com.cyvabex.R.string.conf_remove) {
                    ConfManager.getInstance().kick(participant);
                } else if (key == com.cyvabex.R.string.turn_off_camera) {
                    // The camera items call toggleCamera, which starts or releases this device's
                    // camera for the conference and reports it through setSelfCamera; the chosen
                    // participant is not passed on.
                    toggleCamera(false);
                } else if (key == com.cyvabex.R.string.turn_on_camera) {
                    toggleCamera(true);
                }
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
     * Confirming hands the chairman role to userId; cancelling or dismissing changes nothing.
     */
    private void showChangeHostDialog(String userId, String name) {
        Bundle data = BasicConfirmDialogFragment.createArguments(getString(R.string.conf_change_host_dialog_title, name),
                "", getString(R.string.OK), "", true, true);

        BasicConfirmDialogFragment.show(requireActivity(), data, new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ConfManager.getInstance().setChairman(userId);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
    }

    private void onParticipantChildClicked(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) {
            return;
        }
        showParticipantInfo(view, participant);
    }

    /**
     * Nothing happens in meeting mode or when the activity is gone or finishing. A row with an
     * avatar view opens the info screen from that avatar with the conference uid. A row without
     * one opens the screen with no transition.
     */
    private void showParticipantInfo(View sourceView, ConfParticipant participant) {
        FragmentActivity activity = getActivity();
        if (App.isMeetingMode() || activity == null || activity.isFinishing()) {
            return;
        }
        View avatar = sourceView.findViewById(R.id.avatar);
        if (avatar == null) {
            InfoActivity.startWithoutTransition(activity,
                    Person.fromIdsAndAvatars((String) null, participant.getUid(), participant.getDisplayName(),
                            participant.getUid(), participant.getAvatarUrl())
                            .setNote(ConversationKeys.conversationKey(participant)),
                    "confMemberList", "ConfActivity");
        } else {
            InfoActivity.startFromGroup(activity,
                    Person.fromIdsAndAvatars((String) null, participant.getUid(), participant.getDisplayName(),
                            participant.getUid(), participant.getAvatarUrl())
                            .setNote(ConversationKeys.conversationKey(participant)),
                    confInfo.getUid(), avatar, "confMemberList", "ConfActivity");
        }
    }

    /**
     * Participants with isJtCamera false are muted or unmuted through ConfManager by uid. For the
     * others the tap is forwarded to ConfFragment.handleParticipantClick, which decides the
     * action.
     */
    private void setParticipantMuted(ConfParticipant participant, boolean isMuted) {
        if (!participant.isJtCamera()) {
            ConfManager.getInstance().setMemberMuted(isMuted, participant.getUid());
        } else {
            ConfFragment.handleParticipantClick(requireActivity(), participant);
        }
    }

    @OnClick(R.id.vtv_mute_all)
    void showMuteAllDialog() {
        Bundle data = BasicConfirmDialogFragment.createArguments(getString(R.string.conf_mute_all_member_dialog_title),
                "", getString(R.string.Mute_all), "", true, true);

        BasicConfirmDialogFragment.show(requireActivity(), data, new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ConfManager.getInstance().setAllMuted(true);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
    }

    @OnClick(R.id.vtv_un_mute_all)
    void showUnMuteAllDialog() {
        Bundle data = BasicConfirmDialogFragment.createArguments(getString(R.string.Unmute_all),
                "", getString(R.string.Unmute_all), "", true, true);

        BasicConfirmDialogFragment.show(requireActivity(), data, new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ConfManager.getInstance().setAllMuted(false);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
    }

    @OnClick(R.id.iv_top_right)
    void addMember() {
        if (confInfo.isLocked()) {
            ArrayList<BasicSingleSelectDialogFragment.ItemData> itemList = new ArrayList<>();
            boolean isChairman = confInfo.getLocalParticipant().isChairman();
            if (isChairman) {
                itemList.add(new BasicSingleSelectDialogFragment.ItemData(R.string.conf_un_lock_prompt, getString(R.string.conf_un_lock_prompt)));
            } else {
                itemList.add(new BasicSingleSelectDialogFragment.ItemData(R.string.OK, getString(R.string.OK)));
            }
            Bundle arguments = BasicSingleSelectDialogFragment.createArguments(
                    getString(isChairman ? R.string.conf_lock_self : R.string.conf_lock_prompt), null, null, itemList, isChairman);

            BasicSingleSelectDialogFragment.show(requireActivity(), arguments, new BasicSingleSelectDialogFragment.SelectListener() {
                @Override
                public void onItemSelected(int key) {
                    if (key == R.string.conf_un_lock_prompt) {
                        ConfManager.getInstance().toggleLocked();
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
        } else {
            if (!TextUtils.isEmpty(confInfo.getUid())) {
                GroupMemberListActivity.startForCalling(this, confInfo.getUid(),
                        5, confInfo.getParticipantIds(), true, 5);
            } else {
                String title = getString(R.string.discover_conf_invite);
                String text = getString(R.string.discover_conf_invite_title);
                String dialogTitle = getString(R.string.discover_conf_invite_summary, PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber()));
                String url = getString(R.string.discover_conf_invite_url, confInfo.getConfNumber());
                ShareParams params = new ShareParams.Builder(5, "confInvite", new ShareMessage.Builder(text, dialogTitle, url).build()).setAvatarShown(true).build();
                ShareDialog.showShareSheet(requireActivity(), title, params);
            }
        }
    }

    /**
     * Chairmen see both mute-all buttons plus the blank footer; everyone else gets neither.
     * Calling this again after a role change brings the sheet up to date.
     */
    private void updateMuteAllVisibility() {
        if (confInfo.getLocalParticipant().isChairman()) {
            mMuteAll.setVisibility(View.VISIBLE);
            mUnMuteAll.setVisibility(View.VISIBLE);
            participantsAdapter.setFooterView(createFooterView());
        } else {
            mMuteAll.setVisibility(View.GONE);
            mUnMuteAll.setVisibility(View.GONE);
            participantsAdapter.removeAllFooterView();
        }
    }

    @Override
    public void onParticipantsRangeChanged(int from, int to, int broadcastFlags) {
        participantsAdapter.notifyItemRangeChanged(from, to);
    }

    @Override
    public void onParticipantsAdded(int from, List<ConfParticipant> participants) {
        // Bulk adds and removals notify the adapter over the reported range and refresh the count
        // in the title.
        participantsAdapter.notifyItemRangeInserted(from, participants.size());
        mTitle.setText(getString(com.cyvabex.R.string.Members_format, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantsRemoved(int from, List<ConfParticipant> participants) {
        participantsAdapter.notifyItemRangeRemoved(from, participants.size());
        mTitle.setText(getString(com.cyvabex.R.string.Members_format, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantAdded(int at, ConfParticipant participant, boolean isSelf) {
        // A single insert refreshes the title only for the local participant; for anyone else it
        // re-checks the mute-all controls.
        participantsAdapter.notifyItemInserted(at);
        if (isSelf) {
            mTitle.setText(getString(com.cyvabex.R.string.Members_format, String.valueOf(confInfo.getParticipants().size())));
        } else {
            updateMuteAllVisibility();
        }
    }

    @Override
    public void onParticipantRemoved(int at, ConfParticipant participant, boolean self) {
        // A single removal refreshes the title only when it is the local participant.
        participantsAdapter.notifyItemRemoved(at);
        if (self) {
            mTitle.setText(getString(com.cyvabex.R.string.Members_format, String.valueOf(confInfo.getParticipants().size())));
        }
    }

    @Override
    public void onParticipantFlagsChanged(int at, ConfParticipant participant, int mask) {
        // Only the flag bits shown in a row trigger a refresh
        if ((mask & 1) == 1
                || (mask & 2) == 2
                || (mask & 4) == 4
                || (mask & 0x10) == 16
                || (mask & 0x20) == 32) {
            // For example, a mask of 0x08 matches none of the checked bits and leaves the row
            // alone, while 0x0C contains 0x04 and redraws it.
            participantsAdapter.notifyItemChanged(at);
        }
    }

    private void toggleCamera(boolean open) {
        // requestCameraPermission asks for CAMERA only when opening and otherwise emits true.
        // zipWith pairs that grant with (open, conference id), and checkCameraPermission throws a
        // CodedException on denial. switchCamera then starts or releases the camera, and
        // applyCameraState reports the result. Any error, including a denial, ends the stream with
        // nothing emitted. The subscription goes through addDisposable, so it is disposed with the
        // view.
        addDisposable(Observable.just(open)
                .flatMap(isOpen -> requestCameraPermission(isOpen))
                .zipWith(Observable.just(new Pair<>(open, confInfo.getId())), ConfParticipantListFragment::checkCameraPermission)
                .map(this::switchCamera)
                .doOnNext(ConfParticipantListFragment::applyCameraState)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Boolean> requestCameraPermission(Boolean isStartVideo) throws Exception {
        if (isStartVideo) {
            com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(requireActivity());
            return rxPermissions.request(Manifest.permission.CAMERA);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * isStartVideo holds the permission result, not the open flag; the open flag travels as the
     * pair's first value.
     */
    private static Pair<Boolean, Integer> checkCameraPermission(Boolean isStartVideo, Pair<Boolean, Integer> pair) throws Exception {
        if (isStartVideo) {
            return pair;
        } else {
            throw Exceptions.propagate(new CodedException(-119));
        }
    }

    /**
     * Returns (open, success). Opening starts the camera for the conference id at the current
     * facing, and closing releases it; the second value is whatever CallCameraManager returned.
     */
    private Pair<Boolean, Boolean> switchCamera(Pair<Boolean, Integer> pair) throws Exception {
        return new Pair<>(pair.getFirst(), pair.getFirst() ? CallCameraManager.getInstance().start(requireActivity(),
                pair.getSecond(), 0, CallCameraManager.getInstance().getFacing()) : CallCameraManager.getInstance().release(pair.getSecond()));
    }

    /**
     * ConfManager is told about the self camera only when the camera call reported success.
     */
    private static void applyCameraState(Pair<Boolean, Boolean> pair) throws Exception {
        if (pair.getSecond()) {
            ConfManager.getInstance().setSelfCamera(pair.getFirst());
        }
    }

    /**
     * confInfo is stored under "conf_info", the key loadConfInfo reads. The sheet is shown through
     * DialogFragmentShower, and the instance it returns is handed back.
     */
    public static ConfParticipantListFragment newInstance(FragmentActivity activity, ConfInfo confInfo) {
        Bundle args = new Bundle();
        args.putParcelable("conf_info", confInfo);
        return DialogFragmentShower.showDialog(activity, ConfParticipantListFragment.class, activity.getSupportFragmentManager(), args);
    }
}
