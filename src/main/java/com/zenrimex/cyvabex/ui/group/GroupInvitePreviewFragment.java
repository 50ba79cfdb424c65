/*
 * Shows a received group invitation and lets the user join it. onCreate reads the CallLog set by
 * newInstance, and onViewCreated parses its JSON content into ServerGroupInviteInfo to fill in the
 * group's avatar, name and member count. It also looks the sender up in the local Realm to find a
 * better display name. Tapping join runs an Rx chain that accepts the invitation, treats an
 * already-joined reply as success, opens the group chat and finishes; cancel just goes back.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.GroupRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 群邀请预览
 */
public class GroupInvitePreviewFragment extends LazyLoadFragment {
    @BindView(com.cyvabex.R.id.iv_photo)
    AvatarView avPhoto;
    @BindView(com.cyvabex.R.id.tvTitle)
    TextView tvTitle;
    @BindView(com.cyvabex.R.id.tvGroupName)
    TextView tvGroupName;
    @BindView(com.cyvabex.R.id.tvMemberCount)
    TextView tvMemberCount;
    @BindView(com.cyvabex.R.id.tvJoin)
    LoadingButton tvJoin;

    /**
     * Package-visible so GroupInvitePreviewActivity can put and read the CallLog under the same
     * key.
     */
    static final String KEY_GROUP_INVITE_CALL_LOG = "key_group_invite_call_log";
    private CallLog callLog;

    @Override
    protected int getLayoutId() {
        return com.cyvabex.R.layout.fragment_group_invite_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance; without them requireNonNull throws
        // here.
        callLog = Objects.requireNonNull(getArguments()).getParcelable(KEY_GROUP_INVITE_CALL_LOG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTintUtils.applyDefaultBackground(tvJoin);
        ProgressButtonManager.bind(this, tvJoin);

        String senderName = callLog.getSenderName();
        // The friend lookup uses the Realm instance that usesRealm enables. A found friend with a
        // non-empty display name overrides the sender name stored in the call log.
        ServerFriend serverFriend = BuddyRelationSync.findFriend(realm, callLog.getSenderUid(), null, false, callLog.getSenderName(), null, null);
        if (serverFriend != null && !TextUtils.isEmpty(serverFriend.getDisplayName())) {
            senderName = serverFriend.getDisplayName();
        }
        tvTitle.setText(getString(com.cyvabex.R.string.group_invite_title, senderName));
        // requireNonNull makes content that parses to null fail here instead of at the first
        // getter.
        ServerGroupInviteInfo info = Objects.requireNonNull(GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
        avPhoto.setGroup(info.getServerGroupCopy());
        tvGroupName.setText(info.getGroupName());
        // Only counts above one pick the plural string. A count of 5 gives many_members formatted
        // with 5, while 1 or 0 picks one_member.
        tvMemberCount.setText(getString(info.getCount() > 1 ? com.cyvabex.R.string.many_members : com.cyvabex.R.string.one_member, info.getCount()));
    }

    @OnClick(com.cyvabex.R.id.tvJoin)
    void joinGroup() {
        // The join request runs in flatMap, and the recovery step turns a -103 already-granted
        // error into true. zipWith then re-parses the invite so later steps receive the group
        // info, and the chat opens before the activity finishes. On error the progress is hidden
        // and a toast is shown; onErrorResumeNext(empty) then ends the stream quietly, because
        // subscribe() has no error callback and would otherwise pass the error to RxJava's global
        // handler.
        addDisposable(Observable.just(new Pair<>(requireContext().getApplicationContext(), callLog))
                .compose(RxDisposables.connectedToMain())
                .flatMap(GroupInvitePreviewFragment::requestJoinGroup)
                .onErrorResumeNext(GroupInvitePreviewFragment::recoverFromJoinError)
                .zipWith(Observable.just(callLog), GroupInvitePreviewFragment::parseInviteInfo)
                .doOnNext(this::openChat)
                .doOnNext(this::onJoinSucceeded)
                .doOnSubscribe(this::showJoinLoading)
                .doOnError(this::hideJoinLoading)
                .doOnError(this::showJoinError)
                .onErrorResumeNext(Observable.empty())
                .subscribe()
        );
    }

    /**
     * Parses the invite again from the call log and accepts it by its apply id. The two other
     * arguments are passed as empty strings.
     */
    private static ObservableSource<Boolean> requestJoinGroup(Pair<Context, CallLog> pair) throws Exception {
        ServerGroupInviteInfo info = Objects.requireNonNull(GsonUtils.fromJson(pair.getSecond().getContent(), ServerGroupInviteInfo.class));
        return GroupRequests.acceptRelation(info.getApplyId(), "", "");
    }

    // An "already granted" rejection (-103) means the user is already in the group, so it counts as success.
    private static ObservableSource<Boolean> recoverFromJoinError(Throwable throwable) throws Exception {
        // Only CodedException is expected here. The code decides the branch: any code other than
        // -103 is re-emitted unchanged.
        CodedException codedException = (CodedException) throwable;
        if (codedException.getCode() != -103) {
            return Observable.error(throwable);
        }
        JSONObject jsonObject;
        // A null or non-JSON message falls back to an empty object. Its optString returns an empty
        // string, so the error is re-emitted.
        try {
            String message = Objects.requireNonNull(codedException.getMessage());
            jsonObject = new JSONObject(message);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        // Matching ignores case; a -103 with any other ReasonDetail still counts as a failure.
        if ("params-error:target_type_granted".equalsIgnoreCase(jsonObject.optString("ReasonDetail"))) {
            return Observable.just(true);
        }
        return Observable.error(throwable);
    }

    /**
     * The join result is ignored; the invite info comes only from the call log.
     */
    private static ServerGroupInviteInfo parseInviteInfo(Boolean b, CallLog callLog) throws Exception {
        return Objects.requireNonNull(GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
    }


    private void openChat(ServerGroupInviteInfo info) throws Exception {
        MessageActivity.launch(requireContext(), Person.fromIdsAndAvatars(null, info.getGroupId(), info.getGroupName(), null, null), "GroupInvite");
    }

    /**
     * The success path does not hide the progress on tvJoin; it finishes the activity instead.
     */
    private void onJoinSucceeded(ServerGroupInviteInfo info) throws Exception {
        finishActivity();
    }

    private void showJoinLoading(Disposable disposable) throws Exception {
        ProgressButtonController.showProgress(tvJoin);
    }

    private void hideJoinLoading(Throwable throwable) throws Exception {
        ProgressButtonController.hideProgress(tvJoin);
    }

    private void showJoinError(Throwable throwable) throws Exception {
        ToastUtils.showToast(getContext(), com.cyvabex.R.string.join_fail);
    }

    @OnClick(com.cyvabex.R.id.tv_cancel)
    void cancel() {
        // Goes through the activity's back handling, so cancel behaves like the back key.
        requireActivity().onBackPressed();
    }

    /**
     * Required because onViewCreated looks up friends through realm.
     */
    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return true;
    }

    /**
     * Callers must use this factory, because onCreate expects the CallLog in the arguments.
     */
    public static GroupInvitePreviewFragment newInstance(CallLog callLog) {
        GroupInvitePreviewFragment fragment = new GroupInvitePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_GROUP_INVITE_CALL_LOG, callLog);
        fragment.setArguments(bundle);
        return fragment;
    }
}
