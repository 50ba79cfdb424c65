/*
 * Shows a conference's participant list as a bottom dialog and turns taps on rows, header icons
 * and bottom buttons into conference control calls on ConfManager, OnlineStateRequest and
 * CallCameraManager. The fragment is opened through show, which parcels a ConfInfo; onViewCreated
 * swaps it for the live ConfInfo held by ConfManager when one exists, builds the adapter over that
 * object's participant list and registers for participant and option callbacks, which
 * onDestroyView removes again. Per-participant menus, host transfer, mute and video dialogs and
 * the camera flow are RxJava chains whose results are handled in doOnNext steps, several of them
 * bound to the fragment's lifecycle. What the local user may do depends on whether they are
 * chairman or the current conference's creator, checked when a row or button is used and when the
 * bottom bar is laid out.
 */
package com.zenrimex.cyvabex.conf.dialog;

import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.cyvabex.databinding.ParticipantMenuHeaderBinding;
import com.zenrimex.cyvabex.call.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.call.dialog.utils.DialogUtils;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfFragment;
import com.zenrimex.cyvabex.conf.dialog.adapter.DialogOptionsAdapter;
import com.zenrimex.cyvabex.conf.dialog.adapter.ParticipantsAdapter;
import com.zenrimex.cyvabex.conf.dialog.model.DialogOption;
import com.zenrimex.cyvabex.conf.dialog.preview.RxCameraPreviewDialog;
import com.zenrimex.cyvabex.conf.utils.MeetingNumberUtils;
import com.zenrimex.cyvabex.conf.utils.OptionDialogUtils;
import com.zenrimex.cyvabex.conf.utils.OptionItem;
import com.zenrimex.cyvabex.dialog.FixBottomDialogFragment;
import com.zenrimex.cyvabex.dialog.MoreDialog;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogGetAdapterFunction;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.dialog.rx.RxEditTextDialogs;
import com.zenrimex.cyvabex.dialog.rx.RxDialog;
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.engine.ConfSettingsManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.OnlineStateRequest;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.pick.PickUserFlow;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.ViewUtils2;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.ui.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

public class MeetingConfParticipantListFragment extends FixBottomDialogFragment implements BaseQuickAdapter.OnItemClickListener, ConfInfo.ParticipantListener {

    @BindView(R.id.title)
    TextView mTitle;
    /**
     * More icon that opens onConfMore; updateBottomLayout shows it for the chairman and hides it
     * for users who are neither chairman nor creator.
     */
    @BindView(R.id.top_more)
    ImageView mTopMore;
    /**
     * Add-member icon; updateTopMenu sets its tint and enabled state, and its click runs
     * addMember.
     */
    @BindView(R.id.top_menu)
    ImageView mTopMenu;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.participants)
    RecyclerView mParticipants;
    /**
     * Bottom bar holding the two bulk buttons; its measured height sizes the list footer in
     * updateBottomLayout.
     */
    @BindView(R.id.btn_bottom)
    ViewGroup mBtnBottom;
    @BindView(R.id.mute_all)
    VectorCompatTextView mMuteAll;
    /**
     * updateBottomLayout relabels this button as unmute all for the chairman or reclaim host for
     * the creator, and its click runs showUnMuteAllDialog, which branches on the same role.
     */
    @BindView(R.id.turn_off_all_camera)
    VectorCompatTextView mTurnOffAllCamera;

    /**
     * Built in onViewCreated over the live participant list, so the listener callbacks below only
     * notify it of changed positions instead of passing new data.
     */
    private ParticipantsAdapter adapter;
    /**
     * Resolved in onViewCreated: the ConfManager instance with the same id if one is found,
     * otherwise the parceled copy; every later read and listener registration uses this object.
     */
    private ConfInfo confInfo;

    /**
     * Re-enables the add-member icon when conference options change; callbacks whose flag fails
     * ConfInfo.isControlled or whose key is 0 are ignored.
     */
    private final ConfInfo.ConfInfoObserver confListener = new ConfInfo.ConfInfoObserver() {

        @Override
        public void onOptionsChanged(int key, int flag) {
            if (!ConfInfo.isControlled(flag) || key == 0) {
                return;
            }
            updateTopMenu(mTopMenu, true, ContextCompat.getColor(requireContext(), R.color.icon_tint));
        }
    };

    @Override
    protected int getChildLayoutId() {
        return R.layout.fragment_participant_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopMenu.setImageResource(R.drawable.ic_top_menu);
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.icon_tint));
        mTopMore.setImageResource(R.drawable.ic_more);
        ViewUtils.tint(mTopMore, ContextCompat.getColor(requireContext(), R.color.icon_tint));
        // The bulk buttons use the theme accent colour, while the header icons use icon_tint.
        int color = ColorUtils2.getAttrColor(requireContext(), R.attr.accent_color);
        ViewUtils.tint(mMuteAll, color);
        ViewUtils.tint(mTurnOffAllCamera, color);
        // The parceled copy from show supplies the id; the live ConfManager instance is preferred
        // so the list and callbacks follow the running conference, and the copy is kept only when
        // no match exists.
        ConfInfo confInfo = requireArguments().getParcelable("conf_info");
        this.confInfo = ConfManager.getInstance().findConfById(confInfo.getId());
        if (this.confInfo == null) {
            this.confInfo = confInfo;
        }
        // Title shows the participant count, e.g. a list of 5 formats the string with "5"; the
        // bulk add and remove callbacks rewrite it later.
        mTitle.setText(getString(R.string.participants_count, String.valueOf(this.confInfo.getParticipants().size())));
        // The icon starts enabled only when the conference options pass isControlled; otherwise it
        // is shown faded and disabled.
        updateTopMenu(mTopMenu, ConfInfo.isControlled(this.confInfo.getOptions()), ContextCompat.getColor(requireContext(), R.color.icon_tint));
        adapter = new ParticipantsAdapter(this.confInfo.getParticipants());
        adapter.setOnItemClickListener(this);
        adapter.setEmptyView(createEmptyView());
        // Change animations are off so the frequent notifyItemChanged calls from flag updates
        // rebind rows in place without a cross-fade.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mParticipants.setItemAnimator(itemAnimator);
        mParticipants.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        mParticipants.setAdapter(adapter);
        // Listeners are registered only after the adapter is attached, because their callbacks
        // notify that adapter; onDestroyView removes both.
        this.confInfo.addParticipantListener(this);
        this.confInfo.addObserver(confListener);
        // Decides button visibility and footer spacing from the local user's role.
        updateBottomLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A camera preview dialog shown under the CameraPreviewDialogFragment class name is
        // dismissed whenever the configuration changes.
        DialogUtils.dismissByTag(requireActivity().getSupportFragmentManager(), CameraPreviewDialogFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        // Unregistering happens before super so no participant or option callback reaches the
        // adapter or views after they are torn down.
        confInfo.removeObserver(confListener);
        confInfo.removeParticipantListener(this);
        // The preview dialog is also closed with this view, so it does not outlive the list that
        // opened it.
        DialogUtils.dismissByTag(requireActivity().getSupportFragmentManager(), CameraPreviewDialogFragment.class.getName());
        super.onDestroyView();
    }

    /**
     * Centered placeholder text that the adapter shows while the participant list is empty.
     */
    private View createEmptyView() {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(R.string.no_participants);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Blank spacer of the given pixel height, set as the list footer so the end of the list is
     * padded by the bottom bar's height.
     */
    private View createFooterView(int height) {
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * The tint goes to mTopMenu while the enabled flag goes to menu; every caller passes mTopMenu.
     * When disabled the colour is reduced to 15% alpha, so the icon looks faded.
     */
    private void updateTopMenu(ImageView menu, boolean enable, @ColorInt int color) {
        if (!enable) {
            color = ThemeDrawables.withAlpha(color, 0.15f);
        }
        ViewUtils.tint(mTopMenu, color);
        menu.setEnabled(enable);
    }

    @OnClick(R.id.close)
    void onDismiss() {
        dismissFragment();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        handleItemClick(adapter, position);
    }

    /**
     * Rows open the participant menu in three cases: the row isJtCamera, the local user is
     * chairman and the row has joined, or the local user is not chairman, is the creator of
     * ConfManager's current conference and the row is the chairman. Otherwise a non-chairman
     * tapping a joined row goes straight to chat unless chat is disabled; any other tap does
     * nothing.
     */
    private void handleItemClick(BaseQuickAdapter adapter, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        // Taps that resolve to no participant are ignored.
        if (participant == null) {
            return;
        }
        //自己或者主持人
        if (participant.isJtCamera() || (participant.isJoined() && confInfo.getLocalParticipant().isChairman()) || (!confInfo.getLocalParticipant().isChairman() && TextUtils.equals(ConfManager.getInstance().getCurrentConf().getCreator().getUid(), JTProfileManager.getInstance(getContext()).getUid()) && participant.isChairman())) {
            showParticipantMenu(participant);
        } else if (!confInfo.getLocalParticipant().isChairman() && participant.isJoined()) {
            if (!DeviceUtils.isChatDisabled()) {
                ProHelper.getInstance().launchConfIMCheckPermission(requireContext(), confInfo, participant);
            }
        }
    }

    /**
     * Builds the option list from the local role and the row's state, shows it with a header of
     * avatar and name, and pairs the chosen string id with the participant for handleMenuAction.
     * Each OptionItem passes the same string id twice, and that id is what handleMenuAction
     * compares.
     */
    private void showParticipantMenu(ConfParticipant participant) {
        List<OptionItem> items = new ArrayList<>();
        @ColorInt int color = ColorUtils2.getAttrColor(requireContext(), android.R.attr.textColorPrimary);
        // A non-chairman looking at the chairman row only gets reclaim host and, unless chat is
        // disabled, send message.
        if (!confInfo.getLocalParticipant().isChairman() && participant.isChairman()) {
            //自己不是主持人并且参会者是主持人
            items.add(new OptionItem(R.string.reclaim_host, R.string.reclaim_host, color));
            if (!DeviceUtils.isChatDisabled()) {
                items.add(new OptionItem(R.string.send_message, R.string.send_message, color));
            }
        } else {
            // For other rows: make host, plus unmute when muted; a JtCamera row instead gets a
            // mute or unmute toggle, and only when the local user is not chairman.
            if (!participant.isJtCamera()) {
                items.add(new OptionItem(R.string.make_host, R.string.make_host, color));
                if (participant.isMute()) {
                    items.add(new OptionItem(R.string.unmute, R.string.unmute, color));
                }
            } else {
                //如果是自己并且自己不是主持人
                if (!confInfo.getLocalParticipant().isChairman()) {
                    if (participant.isMute()) {
                        items.add(new OptionItem(R.string.unmute, R.string.unmute, color));
                    } else {
                        items.add(new OptionItem(R.string.mute, R.string.mute, color));
                    }
                }
            }
            // A speaking JtCamera row gets stop speaking, another speaking row gets cancel
            // speaker, and any non-speaking row gets set speaker; both stop entries end in
            // applyParticipantAction with false.
            if (participant.isSpeaking()) {
                if (participant.isJtCamera()) {
                    items.add(new OptionItem(R.string.stop_speaking, R.string.stop_speaking, color));
                } else {
                    items.add(new OptionItem(R.string.cancel_speaker, R.string.cancel_speaker, color));
                }
            } else {
                items.add(new OptionItem(R.string.set_speaker, R.string.set_speaker, color));
            }
            // Stop video shows for any row with video; for a JtCamera row handleMenuAction routes
            // it to updateCameraState(false) rather than ConfManager.
            if (participant.isVideo()) {
                items.add(new OptionItem(R.string.stop_video, R.string.stop_video, color));
            }
            // JtCamera rows get switch camera or start video plus a denoise toggle read from
            // ConfSettingsManager; other rows get request video while their video is off, and chat
            // unless it is disabled.
            if (participant.isJtCamera()) {
                if (participant.isVideo()) {
                    items.add(new OptionItem(R.string.switch_camera, R.string.switch_camera, color));
                } else {
                    items.add(new OptionItem(R.string.start_video, R.string.start_video, color));
                }
                if (ConfSettingsManager.getInstance(getContext()).isDenoiseEnabled()) {
                    items.add(new OptionItem(R.string.disable_denoise, R.string.disable_denoise, color));
                } else {
                    items.add(new OptionItem(R.string.enable_denoise, R.string.enable_denoise, color));
                }
            } else {
                if (!participant.isVideo()) {
                    items.add(new OptionItem(R.string.request_video, R.string.request_video, color));
                }
                if (!DeviceUtils.isChatDisabled()) {
                    items.add(new OptionItem(R.string.send_message, R.string.send_message, color));
                }
            }
            // Rename is offered to every row in this branch; remove appears only for non-JtCamera
            // rows, in the warning colour.
            items.add(new OptionItem(R.string.rename, R.string.rename, color));
            if (!participant.isJtCamera()) {
                items.add(new OptionItem(R.string.remove_participant, R.string.remove_participant, ContextCompat.getColor(requireContext(), R.color.warning)));
            }
        }
        // The header view is inflated each time the dialog asks for it. Zipping with
        // Observable.just(participant) pairs the first chosen id with the participant and then
        // completes, so at most one action runs per menu, and the chain ends at DESTROY.
        OptionDialogUtils.Companion.show(requireActivity(), items, new SingleChoiceGetHeaderViewFunction() {
            @Override
            public View createHeaderView(MoreDialog dialog) {
                ParticipantMenuHeaderBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.participant_menu_header, null, false);
                binding.avatar.setFromParticipant(participant);
                binding.name.setText(participant.getDisplayName());
                return binding.getRoot();
            }
        }).zipWith(Observable.just(participant), (integer, voipConfMember) -> new ContextRequest<>(integer, voipConfMember))
                .doOnNext(this::handleMenuAction)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe();
    }

    /**
     * Dispatches on the chosen string id in getFirst, with the participant in getSecond; ids not
     * listed here do nothing. The Integer is unboxed for each comparison with an int resource id.
     */
    private void handleMenuAction(ContextRequest<Integer, ConfParticipant, Object> groupRequest) throws Exception {
        if (groupRequest.getFirst() == R.string.make_host) {
            showMakeHostDialog(groupRequest.getSecond().getUid(), groupRequest.getSecond().getDisplayName());
        } else if (groupRequest.getFirst() == R.string.set_speaker) {
            applyParticipantAction(groupRequest.getSecond(), true);
        } else if (groupRequest.getFirst() == R.string.cancel_speaker || groupRequest.getFirst() == R.string.stop_speaking) {
            applyParticipantAction(groupRequest.getSecond(), false);
        } else if (groupRequest.getFirst() == R.string.remove_participant) {
            // Removal is sent straight away, without a confirmation dialog.
            ConfManager.getInstance().kick(groupRequest.getSecond());
            //关闭视频
        } else if (groupRequest.getFirst() == R.string.stop_video) {
            if (groupRequest.getSecond().isJtCamera()) {
                updateCameraState(false);
            } else {
                ConfManager.getInstance().setVideoEnabled(groupRequest.getSecond().getUid(), false);
            }
            //打开视频
        } else if (groupRequest.getFirst() == R.string.start_video) {
            updateCameraState(true);
        } else if (groupRequest.getFirst() == R.string.switch_camera) {
            CallCameraManager.getInstance().switchCamera();
        } else if (groupRequest.getFirst() == R.string.request_video) {
            // Requesting another member's video is refused with a toast quoting getMaxVideoCount
            // when canOpenVideo(false) fails.
            if (!confInfo.canOpenVideo(false)) {
                ToastUtils.showToast(getContext(), getString(R.string.video_limit_reached, confInfo.getMaxVideoCount()));
                return;
            }
            ConfManager.getInstance().setVideoEnabled(groupRequest.getSecond().getUid(), true);
        } else if (groupRequest.getFirst() == R.string.enable_denoise) {
            ConfSettingsManager.getInstance(getContext()).setDenoiseEnabled(true);
        } else if (groupRequest.getFirst() == R.string.disable_denoise) {
            ConfSettingsManager.getInstance(getContext()).setDenoiseEnabled(false);
            //静音
        } else if (groupRequest.getFirst() == R.string.mute) {
            setMuted(groupRequest.getSecond().getUid(), true);
            //解除静音
        } else if (groupRequest.getFirst() == R.string.unmute) {
            setMuted(groupRequest.getSecond().getUid(), false);
        } else if (groupRequest.getFirst() == R.string.rename) {
            showRenameDialog(groupRequest.getSecond().getUid(), groupRequest.getSecond().getDisplayName());
        } else if (groupRequest.getFirst() == R.string.send_message) {
            ProHelper.getInstance().launchConfIMCheckPermission(requireContext(), confInfo, groupRequest.getSecond());
        } else if (groupRequest.getFirst() == R.string.reclaim_host) {
            // This reclaim is bound to DESTROY_VIEW, unlike the menu chain that delivered it,
            // which is bound to DESTROY.
            reclaimHost()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        }
    }

    /**
     * Asks to transfer the chairman role to the local user's uid; any error becomes an empty
     * stream, so callers get either a result or nothing and no error reaches subscribe.
     */
    private Observable<Boolean> reclaimHost() {
        return OnlineStateRequest.transferChairmanTo(JTProfileManager.getInstance(getContext()).getUid()).onErrorResumeNext(Observable.empty());
    }

    /**
     * Confirms before transferring the chairman role; a negative answer is filtered out, and a
     * positive one is paired once with the uid and name for onMakeHostConfirmed.
     */
    private void showMakeHostDialog(String uvid, String name) {
        new RxDialogs.Builder(this)
                .setMessage(getString(R.string.make_host_confirm, name))
                .setPositiveText(getString(R.string.ok))
                .setNegativeText(getString(R.string.cancel))
                .build()
                .show()
                .filter(this::isConfirmed)
                .zipWith(Observable.just(new ContextRequest<>(uvid, name)), (aBoolean, groupRequest) -> groupRequest)
                .doOnNext(this::onMakeHostConfirmed)
                .subscribe();
    }

    private void onMakeHostConfirmed(ContextRequest<String, String, Object> groupRequest) throws Exception {
        makeHost(groupRequest.getFirst(), groupRequest.getSecond());
    }

    /**
     * Success shows host_changed, failure goes to onMakeHostFailed with the name, and the error is
     * then swallowed so subscribe never receives it.
     */
    private void makeHost(String uvid, String name) {
        OnlineStateRequest.transferChairmanTo(uvid)
                .doOnNext(this::onMakeHostSucceeded)
                .doOnError(throwable -> onMakeHostFailed(name, throwable))
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private void onMakeHostSucceeded(Boolean aBoolean) throws Exception {
        ToastUtils2.show(getContext(), R.string.host_changed, com.cyvabex.R.drawable.ic_toast_success);
    }

    private void onMakeHostFailed(String name, Throwable throwable) throws Exception {
        // MtcException code -102 gets the offline message naming the participant; any other error
        // gets the generic failure toast.
        if (throwable instanceof MtcException && ((MtcException) throwable).getCode() == -102) {
            ToastUtils.showToast(getContext(), getString(R.string.participant_offline, name));
        } else {
            ToastUtils.showToast(getContext(), R.string.operation_failed);
        }
    }

    /**
     * Filter predicate that passes only true values from the confirm dialog.
     */
    private boolean isConfirmed(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    /**
     * Non-JtCamera rows are set or cleared as speaker by uid through ConfManager; a JtCamera row
     * goes to ConfFragment.handleSelfSpeakRequest with the mute-on-entry flag, and is skipped when
     * the fragment is no longer attached.
     */
    private void applyParticipantAction(ConfParticipant participant, boolean appoint) {
        if (!participant.isJtCamera()) {
            ConfManager.getInstance().setSpeaker(appoint, participant.getUid());
        } else {
            if (getActivity() == null) {
                return;
            }
            ConfFragment.handleSelfSpeakRequest(this, participant, confInfo.isMuteOnEntry());
        }
    }

    /**
     * ConfManager takes the flag first and the uid second, the reverse of this method's
     * parameters.
     */
    private void setMuted(String uvid, boolean mute) {
        ConfManager.getInstance().setMemberMuted(mute, uvid);
    }

    /**
     * Prefills the current name; empty input is dropped by the filter, so saving a blank field
     * changes nothing, and non-empty text is sent to ConfManager.rename with the uid first.
     */
    private void showRenameDialog(String uvid, String name) {
        new RxEditTextDialogs.Builder(requireActivity())
                .setTitle(getString(R.string.rename))
                .setPositiveText(getString(R.string.save))
                .setNegativeText(getString(R.string.cancel))
                .setText(name)
                .build()
                .show()
                .filter(text -> !TextUtils.isEmpty(text))
                .zipWith(Observable.just(uvid), (ch, uvId) -> new ContextRequest<>(ch, uvId))
                .doOnNext(contextRequest -> ConfManager.getInstance().rename(contextRequest.getSecond(), contextRequest.getFirst()))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    @OnClick(R.id.mute_all)
    void showMuteAllDialog() {
        RxDialogs.Builder builder = new RxDialogs.Builder(this);

        // The anonymous subclass keeps the checkbox state; its fields, not the adapter rows, are
        // what saveMuteAllOptions reads.
        MeetingConfirmDialogGetAdapterFunction function = new MeetingConfirmDialogGetAdapterFunction(confInfo.isMuteOnEntry(), confInfo.isSelfUnmuteAllowed()) {
            @Override
            public RecyclerView.Adapter getAdapter() {
                return createAdapter();
            }

            public DialogOptionsAdapter createAdapter() {
                final DialogOptionsAdapter adapter = new DialogOptionsAdapter(com.google.common.collect.Lists.newArrayList(new DialogOption[]{
                        new DialogOption().setText(R.string.enable_mute_on_entry).setChecked(isOptionOneChecked()),
                        new DialogOption().setText(R.string.allow_self_unmute).setChecked(isOptionZeroChecked())
                }));
                adapter.setOnItemClickListener((adapter1, view, position) -> onOptionClicked(adapter1, view, position));
                return adapter;
            }

            private void onOptionClicked(BaseQuickAdapter adapter, View view, int position) {
                // Rows that resolve to no option are ignored; otherwise the row is flipped,
                // redrawn and mirrored into the matching field below.
                final DialogOption dialogOption = (DialogOption) adapter.getData().get(position);
                if(dialogOption == null){
                    return;
                }
                dialogOption.setChecked(!dialogOption.isChecked());
                adapter.notifyItemChanged(position);
                // Position 0 maps to optionOne and any other position to optionZero, matching the
                // order the two rows were created in.
                if(position == 0){
                    setOptionOneChecked(dialogOption.isChecked());
                } else {
                    setOptionZeroChecked(dialogOption.isChecked());
                }
            }
        };
        builder.setTitle(getString(R.string.mute_all))
                .setAdapterFunction(function)
                .setPositiveText(getString(R.string.mute_all))
                .setNegativeText(getString(R.string.cancel))
                .build()
                .show()
                .filter(this::isMuteAllConfirmed)
                .doOnNext(this::enableMuteAll)
                .zipWith(Observable.just(function), (aBoolean, muteOptionAdapterFunction) -> confirmMuteOptions(aBoolean, muteOptionAdapterFunction))
                .doOnNext(this::saveMuteAllOptions)
                .subscribe();
    }

    private MeetingConfirmDialogGetAdapterFunction confirmMuteOptions(Boolean aBoolean, MeetingConfirmDialogGetAdapterFunction muteOptionAdapterFunction) throws Exception {
        return muteOptionAdapterFunction;
    }

    private boolean isMuteAllConfirmed(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private void saveMuteAllOptions(MeetingConfirmDialogGetAdapterFunction muteOptionAdapterFunction) throws Exception {
        // Written to ConfManager's current conference, not confInfo; e.g. mute on entry ticked and
        // self unmute unticked gives property 1 = 1 and property 0 = 0.
        ConfManager.getInstance().getCurrentConf().setProperty(1, muteOptionAdapterFunction.isOptionOneChecked() ? 1 : 0);
        ConfManager.getInstance().getCurrentConf().setProperty(0, muteOptionAdapterFunction.isOptionZeroChecked() ? 1 : 0);
    }

    private void enableMuteAll(Boolean aBoolean) throws Exception {
        // Runs in the step before the zip, so muting is requested before the option properties are
        // saved.
        ConfManager.getInstance().setAllMuted(true);
    }

    /**
     * Holds two checkbox states for the bulk dialogs: the first constructor argument seeds
     * optionOne, shown at list position 0, and the second seeds optionZero at position 1.
     */
    private static class MeetingConfirmDialogGetAdapterFunction extends ConfirmDialogGetAdapterFunction {

        private boolean optionOneChecked, optionZeroChecked;

        public MeetingConfirmDialogGetAdapterFunction(boolean optionOneChecked, boolean optionZeroChecked) {
            this.optionOneChecked = optionOneChecked;
            this.optionZeroChecked = optionZeroChecked;
        }

        public boolean isOptionOneChecked() {
            return optionOneChecked;
        }

        public void setOptionOneChecked(boolean optionOneChecked) {
            this.optionOneChecked = optionOneChecked;
        }

        public boolean isOptionZeroChecked() {
            return optionZeroChecked;
        }

        public void setOptionZeroChecked(boolean optionZeroChecked) {
            this.optionZeroChecked = optionZeroChecked;
        }
    }

    @OnClick(R.id.turn_off_all_camera)
    void showUnMuteAllDialog() {
        Observable.just(confInfo.getLocalParticipant().isChairman()).flatMap(aBoolean -> {
            //如果是自己是主持人
            if (aBoolean) {
                RxDialogs.Builder builder = new RxDialogs.Builder(this);

                // Seeded from isVideoAllowed for position 0 and isSelfVideoAllowed for position 1.
                MeetingConfirmDialogGetAdapterFunction function = new MeetingConfirmDialogGetAdapterFunction(confInfo.isVideoAllowed(), confInfo.isSelfVideoAllowed()) {
                    @Override
                    public RecyclerView.Adapter getAdapter() {
                        return createAdapter();
                    }

                    public DialogOptionsAdapter createAdapter() {
                        final DialogOptionsAdapter adapter = new DialogOptionsAdapter(com.google.common.collect.Lists.newArrayList(new DialogOption[]{
                                new DialogOption().setText(R.string.allow_video).setChecked(isOptionOneChecked()),
                                new DialogOption().setText(R.string.allow_self_video).setChecked(isOptionZeroChecked())
                        }));
                        adapter.setOnItemClickListener((adapter1, view, position) -> onOptionClicked(adapter1, view, position));
                        return adapter;
                    }

                    private void onOptionClicked(BaseQuickAdapter adapter, View view, int position) {
                        final DialogOption dialogOption = (DialogOption) adapter.getData().get(position);
                        if(dialogOption == null){
                            return;
                        }
                        dialogOption.setChecked(!dialogOption.isChecked());
                        adapter.notifyItemChanged(position);
                        if(position == 0){
                            setOptionOneChecked(dialogOption.isChecked());
                        } else {
                            setOptionZeroChecked(dialogOption.isChecked());
                        }
                    }
                };

                // A positive answer clears mute for everyone through setAllMuted(false), then
                // writes the two video checkboxes.
                return builder.setTitle(getString(R.string.unmute_all))
                        .setAdapterFunction(function)
                        .setPositiveText(getString(R.string.unmute_all))
                        .setNegativeText(getString(R.string.cancel))
                        .build()
                        .show()
                        .filter(this::isUnmuteAllConfirmed)
                        .doOnNext(this::allowUnmute)
                        .zipWith(Observable.just(function), (aBoolean1, muteOptionAdapterFunction) -> confirmUnmuteOptions(aBoolean1, muteOptionAdapterFunction))
                        .doOnNext(this::saveUnmuteAllOptions);
            } else {
                return reclaimHost();
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private MeetingConfirmDialogGetAdapterFunction confirmUnmuteOptions(Boolean aBoolean1, MeetingConfirmDialogGetAdapterFunction muteOptionAdapterFunction) throws Exception {
        return muteOptionAdapterFunction;
    }

    private boolean isUnmuteAllConfirmed(Boolean aBoolean1) throws Exception {
        return aBoolean1;
    }

    private void allowUnmute(Boolean aBoolean) throws Exception {
        ConfManager.getInstance().setAllMuted(false);
    }

    private void saveUnmuteAllOptions(MeetingConfirmDialogGetAdapterFunction muteOptionAdapterFunction) throws Exception {
        // e.g. allow video ticked and allow self video unticked gives property 4 = 1 and property
        // 3 = 0, the same keys onConfMoreSelected writes for those settings.
        ConfManager.getInstance().getCurrentConf().setProperty(4, muteOptionAdapterFunction.isOptionOneChecked() ? 1 : 0);
        ConfManager.getInstance().getCurrentConf().setProperty(3, muteOptionAdapterFunction.isOptionZeroChecked() ? 1 : 0);
    }

    @OnClick(R.id.top_more)
    void onConfMore() {
        List<OptionItem> items = new ArrayList<>();
        @ColorInt int color = ColorUtils2.getAttrColor(requireContext(), android.R.attr.textColorPrimary);

        int res1 = confInfo.isMuteOnEntry() ? R.string.disable_mute_on_entry : R.string.enable_mute_on_entry;
        int res2 = confInfo.isVideoAllowed() ? R.string.disallow_video : R.string.allow_video;
        int res3 = confInfo.isSelfUnmuteAllowed() ? R.string.disallow_self_unmute : R.string.allow_self_unmute;
        int res4 = confInfo.isSelfVideoAllowed() ? R.string.disallow_self_video : R.string.allow_self_video;
        items.add(new OptionItem(res1, res1, color));
        items.add(new OptionItem(res2, res2, color));
        items.add(new OptionItem(res3, res3, color));
        items.add(new OptionItem(res4, res4, color));
        OptionDialogUtils.Companion.show(requireActivity(), items, null)
                .doOnNext(action -> onConfMoreSelected(action))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Maps each label to one property write on ConfManager's current conference: mute on entry to
     * 1, video to 4, self unmute to 0 and self video to 3, with value 1 for enable or allow and 0
     * otherwise. Unknown ids do nothing.
     */
    private static void onConfMoreSelected(Integer action) throws Exception {
        if (action == R.string.disable_mute_on_entry) {
            ConfManager.getInstance().getCurrentConf().setProperty(1, 0);
        } else if (action == R.string.enable_mute_on_entry) {
            ConfManager.getInstance().getCurrentConf().setProperty(1, 1);
        } else if (action == R.string.disallow_video) {
            ConfManager.getInstance().getCurrentConf().setProperty(4, 0);
        } else if (action == R.string.allow_video) {
            ConfManager.getInstance().getCurrentConf().setProperty(4, 1);
        } else if (action == R.string.disallow_self_unmute) {
            ConfManager.getInstance().getCurrentConf().setProperty(0, 0);
        } else if (action == R.string.allow_self_unmute) {
            ConfManager.getInstance().getCurrentConf().setProperty(0, 1);
        } else if (action == R.string.disallow_self_video) {
            ConfManager.getInstance().getCurrentConf().setProperty(3, 0);
        } else if (action == R.string.allow_self_video) {
            ConfManager.getInstance().getCurrentConf().setProperty(3, 1);
        }
    }

    public String getTagName() {
        return "participantList";
    }

    @OnClick(R.id.top_menu)
    void addMember() {
        if (confInfo.isLocked()) {
            ArrayList<BasicSingleSelectDialogFragment.ItemData> arrayList = new ArrayList<>();
            boolean isHost = confInfo.getLocalParticipant().isChairman();
            if (isHost) {
                arrayList.add(new BasicSingleSelectDialogFragment.ItemData(R.string.unlock_conf, getString(R.string.unlock_conf)));
            } else {
                arrayList.add(new BasicSingleSelectDialogFragment.ItemData(R.string.ok, getString(R.string.ok)));
            }
            Bundle f = BasicSingleSelectDialogFragment.createArguments(getString(isHost ? R.string.conf_locked_host_title : R.string.conf_locked_title), null,
                    null, arrayList, isHost);
            BasicSingleSelectDialogFragment.show(requireActivity(), f, new BasicSingleSelectDialogFragment.SelectListener() {

                @Override
                public void onItemSelected(int resOption) {
                    // Only unlock_conf acts, through toggleLocked; the OK choice, cancel and
                    // dismiss do nothing.
                    if (resOption == R.string.unlock_conf) {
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
        } else if (!TextUtils.isEmpty(confInfo.getUid())) {
            // The picked list is passed to requestMembers, and the chain ends at DESTROY_VIEW.
            new PickUserFlow(requireActivity(), 0, confInfo.getUid(), null)
                    .show()
                    .flatMap(voipBuds -> requestMembers(voipBuds))
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        } else {
            // The invite message uses the app name and the number formatted by MeetingNumberUtils,
            // while the SMS text uses the raw number; the dialog is bound to the activity.
            new RxDialog.Builder(this, getString(R.string.invite_title), new ShareParams.Builder(5, "confInvite",
                    new ShareMessage.Builder(getString(R.string.invite_subject), getString(R.string.invite_message, getString(R.string.app_name), MeetingNumberUtils.format((CharSequence) confInfo.getConfNumber())),
                            getString(R.string.invite_sms, confInfo.getConfNumber()))
                            .build())
                    .build())
                    .build()
                    .show()
                    .compose(RxDialog.bindTo(requireActivity()))
                    .subscribe();
        }
    }

    /**
     * Invites the picked entries into confInfo through OnlineStateRequest.
     */
    private ObservableSource requestMembers(List buds) throws Exception {
        return OnlineStateRequest.invite(confInfo, buds);
    }

    /**
     * A chairman gets the more icon and both bulk buttons, the second labelled unmute all; a
     * non-chairman who created ConfManager's current conference gets only the second button,
     * labelled reclaim host; anyone else gets neither, and any footer is removed. Runs from
     * onViewCreated and onParticipantAdded.
     */
    private void updateBottomLayout() {
        if (confInfo.getLocalParticipant().isChairman()) {
            mTopMore.setVisibility(View.VISIBLE);
            // The footer is added from a one-shot global layout listener because the bar has no
            // height until it has been laid out; the listener removes itself on its first call.
            mBtnBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeLayoutListener(mBtnBottom, this);
                    adapter.setFooterView(createFooterView(mBtnBottom.getHeight()));
                }
            });
            mMuteAll.setVisibility(View.VISIBLE);
            mBtnBottom.setVisibility(View.VISIBLE);
            mTurnOffAllCamera.setText(R.string.unmute_all);
            mTurnOffAllCamera.setVectorDrawableStart(R.drawable.ic_unmute_all);
        } else {
            // The creator test reads ConfManager's current conference, not confInfo.
            if (TextUtils.equals(ConfManager.getInstance().getCurrentConf().getCreator().getUid(), JTProfileManager.getInstance(getContext()).getUid())) {
                mBtnBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewUtils.removeLayoutListener(mBtnBottom, this);
                        adapter.setFooterView(createFooterView(mBtnBottom.getHeight()));
                    }
                });
                mMuteAll.setVisibility(View.GONE);
                mBtnBottom.setVisibility(View.VISIBLE);
                mTurnOffAllCamera.setText(R.string.reclaim_host);
                mTurnOffAllCamera.setVectorDrawableStart(R.drawable.ic_reclaim_host);
            } else {
                mTopMore.setVisibility(View.GONE);
                mBtnBottom.setVisibility(View.GONE);
                adapter.removeAllFooterView();
            }
        }
    }

    @Override
    public void onParticipantsRangeChanged(int start, int count, int typeFilter) {
        // Rows in the range are rebound; the count is unchanged, so the title is left alone.
        adapter.notifyItemRangeChanged(start, count);
    }

    @Override
    public void onParticipantsRemoved(int index, List<ConfParticipant> members) {
        // Bulk removal and addition update both the rows and the count shown in the title.
        adapter.notifyItemRangeRemoved(index, members.size());
        mTitle.setText(getString(R.string.participants_count, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantsAdded(int index, List<ConfParticipant> members) {
        adapter.notifyItemRangeInserted(index, members.size());
        mTitle.setText(getString(R.string.participants_count, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantAdded(int index, ConfParticipant item, boolean speaking) {
        // When speaking is true only the title is refreshed; otherwise the bottom bar is laid out
        // again, which for a chairman or creator also schedules another footer.
        adapter.notifyItemInserted(index);
        if (speaking) {
            mTitle.setText(getString(R.string.participants_count, String.valueOf(confInfo.getParticipants().size())));
        } else {
            updateBottomLayout();
        }
    }

    @Override
    public void onParticipantRemoved(int index, ConfParticipant item, boolean speaking) {
        // The title count is refreshed only when speaking is true.
        adapter.notifyItemRemoved(index);
        if (speaking) {
            mTitle.setText(getString(R.string.participants_count, String.valueOf(confInfo.getParticipants().size())));
        }
    }

    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant item, int state) {
        // Rebinds the row when any of the bits 1, 2, 4, 0x10, 0x20, 0x40 or 0x80 is set; bit 8
        // alone is ignored, so state 8 leaves the row untouched while state 9 rebinds it.
        if ((state & 1) == 1
                || (state & 2) == 2
                || (state & 4) == 4
                || (state & 0x10) == 16
                || (state & 0x20) == 32
                || (state & 0x40) == 64
                || (state & 0x80) == 128) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Turns the local camera on or off. Turning on asks for the CAMERA permission, and a refusal
     * throws MtcException -119. Then a controlled conference where the local user is not chairman
     * and video is not allowed shows a notice and yields (false, false); turning on otherwise
     * starts the camera, shows the preview and checks limits; turning off releases the camera.
     * applyCameraResult acts only when the first value is true, and errors are reported by
     * onCameraError and then swallowed.
     */
    private void updateCameraState(boolean on) {
        Observable.just(on)
                .flatMap(aBoolean -> {
                    if (aBoolean) {
                        return new com.tbruyelle.rxpermissions2.RxPermissions(requireActivity()).request("android.permission.CAMERA");
                    } else {
                        // Turning off needs no permission, so true is passed straight on.
                        return Observable.just(true);
                    }
                })
                .zipWith(Observable.just(on), (aBoolean, openCamera) -> {
                    // 没有权限，直接抛异常
                    if (!aBoolean) {
                        throw Exceptions.propagate(new MtcException(-119));
                    }
                    return openCamera;
                })
                .flatMap(ok -> {
                    if (ConfInfo.isControlled(confInfo.getOptions()) && !confInfo.getLocalParticipant().isChairman() && !confInfo.isVideoAllowed()) {
                        return new RxDialogs.Builder(this)
                                .setMessage(getString(R.string.video_not_allowed))
                                .setPositiveText(getString(R.string.got_it))
                                .build()
                                .show()
                                .map(this::cameraDeniedResult);
                    } else if (ok) {
                        return Observable.just(true)
                                .map(this::prepareCamera)
                                .flatMap(this::showCameraQualityDialog);
                    } else {
                        // The release result becomes the first value, so setSelfCamera(false) is
                        // sent only when release returned true.
                        return Observable.just(new ContextRequest(CallCameraManager.getInstance().release(confInfo.getId()), false));
                    }
                })
                .doOnNext(o -> applyCameraResult((ContextRequest) o))
                .doOnError(e -> onCameraError((Throwable) e))
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * (false, false) makes applyCameraResult stop without changing the camera state.
     */
    private ContextRequest cameraDeniedResult(Boolean ok) throws Exception {
        return new ContextRequest(false, false);
    }

    private ContextRequest prepareCamera(Boolean dummy) throws Exception {
        DisplayMetrics metrics = ScreenUtils.getRealMetrics(requireContext());
        // Quality 1 needs API 21 or later and a longest screen side of at least 1280 pixels, else
        // 0; e.g. 1080x1920 gives 1, 480x854 gives 0.
        int quality = AndroidVersion.isApi21OrLater() && Math.max(metrics.widthPixels, metrics.heightPixels) >= 1280 ? 1 : 0;
        int currentCamera = CallCameraManager.getInstance().getFacing();
        // If start fails, the camera is released and MtcException -146 is thrown, which
        // onCameraError turns into the camera-failed toast.
        if (!CallCameraManager.getInstance().start(requireContext(), currentCamera, quality, 1)) {
            CallCameraManager.getInstance().release(currentCamera);
            throw Exceptions.propagate(new MtcException(-146));
        }
        // Carries quality and facing to showCameraQualityDialog.
        return new ContextRequest(quality, currentCamera);
    }

    private ObservableSource showCameraQualityDialog(ContextRequest request) throws Exception {
        ConfActivity activity = (ConfActivity) requireActivity();
        // The cast means this path needs the host activity to be a ConfActivity, which supplies
        // the preview size; the quality emitted by the preview goes to requestCameraQuality.
        return new RxCameraPreviewDialog(activity, null, (Integer) request.getFirst(), (Integer) request.getSecond(),
                activity.getPreviewWidth(), activity.getPreviewHeight()).show().flatMap(this::requestCameraQuality);
    }

    private ObservableSource requestCameraQuality(Integer quality) throws Exception {
        // Limits are checked again after the preview: a full video count gives a toast and (false,
        // false), and a controlled conference without video permission for a non-chairman shows a
        // notice that also yields (false, false).
        if (!confInfo.canOpenVideo(false)) {
            ToastUtils.showToast(getContext(), getString(R.string.video_limit_on_open, confInfo.getMaxVideoCount()));
            return Observable.just(new ContextRequest(false, false));
        } else if (ConfInfo.isControlled(confInfo.getOptions()) && !confInfo.getLocalParticipant().isChairman() && !confInfo.isVideoAllowed()) {
            return new RxDialogs.Builder(this)
                    .setMessage(getString(R.string.video_request_message))
                    .setPositiveText(getString(R.string.got_it))
                    .build()
                    .show()
                    .map(o -> emptyResult(o));
        }
        // Otherwise the camera start result becomes the first value and true the second, so
        // applyCameraResult turns the self camera on only if start returned true.
        return Observable.just(new ContextRequest<>(CallCameraManager.getInstance().start(requireContext(), confInfo.getId(), quality, CallCameraManager.getInstance().getFacing()), true));
    }

    private static ContextRequest emptyResult(Object o) throws Exception {
        return new ContextRequest<>(false, false);
    }

    private void applyCameraResult(ContextRequest request) throws Exception {
        // The first value says whether to act and the second is the state passed to setSelfCamera.
        boolean open = (boolean) request.getFirst();
        if (!open) {
            return;
        }
        ConfManager.getInstance().setSelfCamera((boolean) request.getSecond());
    }

    private void onCameraError(Throwable throwable) throws Exception {
        // Only code -146 shows a toast; other errors, such as -119 for a refused permission, end
        // silently.
        if (throwable instanceof MtcException && ((MtcException) throwable).getCode() == -146) {
            ToastUtils2.show(requireContext(), R.string.camera_open_failed, R.drawable.ic_toast_camera);
        }
    }

    /**
     * Entry point: the conference is parceled under "conf_info", the key onViewCreated reads back.
     */
    public static void show(FragmentActivity activity, ConfInfo confInfo) {
        Bundle args = new Bundle();
        args.putParcelable("conf_info", confInfo);
        FixBottomDialogFragment.show(activity, MeetingConfParticipantListFragment.class, activity.getSupportFragmentManager(), args);
    }
}
