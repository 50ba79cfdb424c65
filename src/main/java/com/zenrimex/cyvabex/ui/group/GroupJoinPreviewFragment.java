/*
 * Previews a group or organisation invite stored in a call log and lets the user join it. On view
 * creation it fills the title, description, avatar, group name and member count from the call log,
 * preferring a friend's display name for the sender and parsing the log's JSON content into a
 * ServerGroupInviteInfo. Tapping join runs one Rx chain: loading state on subscribe, the server
 * join, error mapping into a dialog or toast, then the group chat on success. While loading, close
 * is disabled and handleBackPressed makes the host activity ignore back.
 */
package com.zenrimex.cyvabex.ui.group;

import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.friend.FriendChecker;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.server.ServerSyncHelper;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.cyvabex.R;
import com.cyvabex.ui.DisplayNames;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.json.JSONObject;

public class GroupJoinPreviewFragment extends BaseFragment {

    /**
     * Shared key for the call log in both the activity's intent extra and this fragment's
     * arguments.
     */
    public static final String KEY_GROUP_JOIN_CALL_LOG = "key_group_join_call_log";

    @BindView(R.id.top_menu)
    ImageView mTopMenu;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.close)
    ImageView mClose;

    @BindView(R.id.tv_invite_title)
    TextView tvInviteTitle;
    @BindView(R.id.av_photo)
    AvatarView avPhoto;
    @BindView(R.id.tv_group_name)
    TextView tvGroupName;
    @BindView(R.id.tv_member_count)
    TextView tvMemberCount;
    @BindView(R.id.tv_join)
    ProgressLoadingButton tvJoin;

    /**
     * Set in onCreate from the arguments; every view and join step reads it.
     */
    private CallLog callLog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_join_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was made without newInstance's bundle.
        callLog = requireArguments().getParcelable(KEY_GROUP_JOIN_CALL_LOG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopMenu.setVisibility(View.GONE);
        mTitle.setText("OrgInvite".equals(callLog.getType()) ?
                R.string.org_invite_title :
                R.string.group_invite_title);
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.close_tint));
        ViewTintUtils.applyDefaultBackground(tvJoin);
        String name = callLog.getSenderName();
        ServerFriend friend = FriendChecker.findFriend(realm, Person.fromIds(null, callLog.getSenderUid(), callLog.getSenderName()));
        // A friend's non-empty display name replaces the sender name from the log; otherwise the
        // log's name stays.
        if (friend != null && !TextUtils.isEmpty(friend.getDisplayName())) {
            name = friend.getDisplayName();
        }
        // Only the organisation description takes the sender name as a format argument.
        tvInviteTitle.setText("OrgInvite".equals(callLog.getType()) ?
                getString(R.string.org_invite_desc, name) :
                getString(R.string.group_invite_desc));
        ServerGroupInviteInfo serverGroupInviteInfo;
        if ("GroupShare".equals(callLog.getType())) {
            // requireNonNull throws if the content does not parse into an invite info.
            serverGroupInviteInfo = Objects.requireNonNull(GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
        } else {
            serverGroupInviteInfo = Objects.requireNonNull(GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
        }
        avPhoto.setGroup(serverGroupInviteInfo.getServerGroupCopy());
        tvGroupName.setText(serverGroupInviteInfo.getGroupName());
        // A count above 1 picks the plural string, e.g. 5 gives group_members_count; 1 or less
        // picks the singular, with the count as the format argument either way.
        tvMemberCount.setText(getString(serverGroupInviteInfo.getCount() > 1 ?
                R.string.group_members_count :
                R.string.group_member_count,
                serverGroupInviteInfo.getCount()));
    }

    @OnClick(R.id.close)
    void cancel() {
        // Goes through the activity's back handling, so it is ignored while the join is loading.
        requireActivity().onBackPressed();
    }

    @OnClick(R.id.tv_join)
    void joinGroup() {
        // Errors are mapped before doOnNext, so only a successful join opens the chat; when a
        // dialog is shown, the error reaches doOnError only after the dialog emits, so loading and
        // the back block last until the user answers. The last onErrorResumeNext swallows the
        // error, so subscribe without an error handler never receives it, and doFinally resets
        // loading on any end, including disposal at DESTROY_VIEW.
        Observable.just(callLog.getType())
                .flatMap(this::createJoinObservable)
                .onErrorResumeNext(this::createErrorObservable)
                .doOnNext(this::openGroupChat)
                .doOnError(this::onJoinFailed)
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(this::onJoinSubscribed)
                .doFinally(this::hideJoinLoading)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * The double cast only changes the generic type; openGroupChat then reads each item as a
     * ServerGroupInviteInfo.
     */
    @SuppressWarnings("unchecked")
    private Observable<ServerGroupInviteInfo> createJoinObservable(Integer callLogType) throws Exception {
        if ("OrgInvite".equals(callLogType)) {
            return (Observable<ServerGroupInviteInfo>) (Observable) ServerSyncHelper.joinOrg(requireContext(), callLog);
        } else {
            return (Observable<ServerGroupInviteInfo>) (Observable) ServerSyncHelper.joinGroup(requireContext(), callLog);
        }
    }

    @SuppressWarnings("unchecked")
    private Observable<ServerGroupInviteInfo> createErrorObservable(Throwable t) throws Exception {
        // With no network, a network-error dialog is shown and the original error is re-emitted
        // once the dialog emits.
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            FragmentActivity activity = requireActivity();
            return new RxDialogs.Builder(activity)
                    .setTitle(getString(R.string.join_failed_title))
                    .setMessage(getString(R.string.network_error))
                    .setPositiveText(getString(R.string.ok))
                    .build()
                    .show()
                    .zipWith(Observable.just(t), GroupJoinPreviewFragment::keepErrorOnNegative)
                    .flatMap(Observable::error);
        }
        String message = null;
        // Every error reaching this point while online is a CodedException: the group request's,
        // or the organisation request's MtcException.
        CodedException mtcException = (CodedException) t;
        // For code -103 the message is JSON whose ReasonDetail is compared, e.g. a ReasonDetail of
        // db-error:group_id_deleted gives group_invalid; a message that fails to parse leaves
        // reason null and ends in the toast.
        if (mtcException.getCode() == -103) {
            String reason = null;
            try {
                reason = new JSONObject(Objects.requireNonNull(mtcException.getMessage()))
                        .optString("ReasonDetail");
            } catch (Exception ignored) {
            }
            if ("params-error:target_type_granted".equalsIgnoreCase(reason)) {
                message = requireContext().getString(R.string.already_joined);
            } else if ("db-error:group_id_deleted".equalsIgnoreCase(reason)) {
                message = requireContext().getString(R.string.group_invalid);
            }
        } else if (!TextUtils.isEmpty(mtcException.getMessage())) {
            if ("params-error:add_already_exist".equalsIgnoreCase(mtcException.getMessage())) {
                message = requireContext().getString(R.string.already_joined);
            } else if ("permission-denied:invoker_not_belong_to_org".equalsIgnoreCase(mtcException.getMessage())) {
                message = requireContext().getString(R.string.not_org_member);
            } else if ("db-error:org_id_invalid".equalsIgnoreCase(mtcException.getMessage())) {
                message = requireContext().getString(R.string.group_invalid);
            }
        }
        // A recognised reason gets a dialog, with its error re-emitted after the dialog emits;
        // anything else shows a toast and errors at once.
        if (!TextUtils.isEmpty(message)) {
            FragmentActivity activity = requireActivity();
            return new RxDialogs.Builder(activity)
                    .setTitle(getString(R.string.join_failed_title))
                    .setMessage(message)
                    .setPositiveText(getString(R.string.ok))
                    .build()
                    .show()
                    .zipWith(Observable.just(t), GroupJoinPreviewFragment::keepErrorOnPositive)
                    .flatMap(Observable::error);
        }
        ToastUtils.showToast(getContext(), R.string.join_failed);
        return Observable.error(t);
    }

    private void openGroupChat(ServerGroupInviteInfo inviteInfo) throws Exception {
        MessageActivity.start(requireContext(), Person.fromIds(null,
                inviteInfo.getGroupId(),
                inviteInfo.getGroupName()));
    }

    /**
     * Only resets loading; the error itself is swallowed further down the chain.
     */
    private void onJoinFailed(Throwable e) throws Exception {
        hideJoinLoading();
    }

    private void onJoinSubscribed(Disposable disposable) throws Exception {
        showJoinLoading();
    }

    private void showJoinLoading() {
        // Disabling close keeps the screen from being dismissed during the request.
        mClose.setEnabled(false);
        tvJoin.showLoading();
    }

    private void hideJoinLoading() {
        mClose.setEnabled(true);
        tvJoin.hideLoading();
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public String getPageName() {
        return "groupJoinPreview";
    }

    /**
     * True, consuming the back press in the host activity, for as long as the join button shows
     * loading.
     */
    @Override
    public boolean handleBackPressed() {
        return tvJoin.isLoading();
    }

    /**
     * Puts the call log into the arguments, where onCreate reads it, so it survives fragment
     * re-creation.
     */
    public static GroupJoinPreviewFragment newInstance(CallLog callLog) {
        GroupJoinPreviewFragment fragment = new GroupJoinPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_GROUP_JOIN_CALL_LOG, callLog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ignores the dialog's Boolean and passes the original error on, so either answer ends in the
     * same error; keepErrorOnNegative does the same.
     */
    private static Throwable keepErrorOnPositive(Boolean ignore, Throwable throwable) throws Exception {
        return throwable;
    }

    private static Throwable keepErrorOnNegative(Boolean ignore, Throwable throwable) throws Exception {
        return throwable;
    }

}
