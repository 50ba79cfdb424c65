/*
 * Screen for managing one group, opened with a required "group_id" extra that must match a group
 * in the activity's realm, or onCreate throws. Toggling the approval checkbox maps the new state
 * to a permission value, sends it to the server with GroupRequests.setProperties, stores it
 * locally with ServerGroupHelpers.updatePermission and shows a notice. Tapping the transfer row
 * lets the user pick a member. It then sends a role swap between the owner and that member through
 * GroupRequests.setRelations and syncs the group. It writes the same swap into Realm, shows a
 * notice and finishes with RESULT_OK. Both chains log or toast errors, swallow them, and are
 * disposed on DESTROY.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.ServerSyncHelper;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.dialog.LoadingDialog;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.GroupRequests;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.ui.group.UiGroupHelper;
import com.zenrimex.cyvabex.utils.NotificationTextHelper;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.cyvabex.R;
import com.cyvabex.ui.ColorUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageGroupActivity extends BaseActivity {

    /**
     * Set in onCreate from isInviteConfirmRequired; user changes reach onInvitationApprovalClicked
     * through the generated binding.
     */
    @BindView(R.id.cb_invitation_approval)
    CheckBox cbInvitationApproval;
    @BindView(R.id.view_transfer_ownership)
    View viewTransferOwnership;

    /**
     * Read from the activity's realm in onCreate; both flows read its id, name, owner, members and
     * permission from it.
     */
    private ServerGroup group;

    /**
     * Uses startActivityForResult so the caller gets RESULT_OK once an ownership transfer has
     * succeeded.
     */
    public static void start(FragmentActivity activity, int requestCode, String groupId) {
        Intent intent = new Intent(activity, ManageGroupActivity.class);
        intent.putExtra("group_id", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.manage_group);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_manage_group;
    }

    @Override
    public String getLogTag() {
        return "ManageGroupActivity";
    }

    @Override
    public String getPageName() {
        return "manageGroup";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra fails here with NullPointerException instead of later in a request.
        String groupId = Objects.requireNonNull(getIntent().getStringExtra("group_id"));
        group = Objects.requireNonNull(ServerGroupHelpers.findGroup(realm, groupId));
        // CompoundButton.setChecked notifies a registered listener only when the state changes;
        // any request it triggers is dropped by needsPermissionUpdate when the stored permission
        // already equals the mapped value.
        cbInvitationApproval.setChecked(group.isInviteConfirmRequired());
        ViewCompat.setBackground(viewTransferOwnership, ColorUtils.createBackground(this, ContextCompat.getColor(this, R.color.transfer_ownership_background)));
    }

    @OnCheckedChanged
    void onInvitationApprovalClicked(boolean invitationApproval) {
        // Checked maps to 0 and unchecked to 2; for example, unchecking a group stored with 0
        // sends 2.
        int permission = invitationApproval ? 0 : 2;
        // Captured before any request runs, so isPermissionUpdated later tests the value the group
        // had before this change.
        final int oldPermission = group.getPermission();
        Observable.just(new ContextRequest<>(group, permission))
                .filter(ManageGroupActivity::needsPermissionUpdate)
                .flatMap(ManageGroupActivity::requestPermissionUpdate)
                .flatMap(ManageGroupActivity::updateGroupPermission)
                .zipWith(Observable.just(new ContextRequest<>(group, permission, oldPermission)), ManageGroupActivity::selectSecond)
                .filter(ManageGroupActivity::isPermissionUpdated)
                .doOnNext(this::showPermissionNotice)
                .doOnError(this::logPermissionError)
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
    }

    @OnClick(R.id.view_transfer_ownership)
    void onTransferOwnershipClicked() {
        // Both error callbacks run in order, logging and then toasting, before the error is
        // swallowed; doFinally dismisses the loading dialog on completion, error or disposal.
        UiGroupHelper.transferGroup(group, this)
                .flatMap(this::transferOwnership)
                .doOnError(this::showTransferFailure)
                .doOnError(this::showTransferError)
                .onErrorResumeNext(Observable.empty())
                .doFinally(this::dismissTransferProgress)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
    }

    /**
     * Only the first picked person is used; an empty list or a uid that getMember does not resolve
     * throws here and reaches the error callbacks in onTransferOwnershipClicked.
     */
    private ObservableSource<Boolean> transferOwnership(List persons) throws Exception {
        ServerMember loginMember = group.getOwner().copy();
        ServerMember toTransferMember = group.getMember(((Person) persons.get(0)).getUid()).copy();
        // Swap roles between the current owner and the chosen member
        loginMember.setRelationType(259);
        toTransferMember.setRelationType(257);
        // The request body has the form {"ListToUpdate": [owner, newOwner]}, carrying both changed
        // relation types in one call.
        JSONArray members = GroupManager.toMembersJson(new ServerMember[]{loginMember, toTransferMember});
        JSONObject data = new JSONObject();
        data.put("ListToUpdate", members);
        // First is the group id, second the JSON body and third the chosen member; requestTransfer
        // and applyTransfer read them by position.
        return Observable.just(new ContextRequest<>(group.getGroupId(), data.toString(), toTransferMember))
                .doOnNext(this::showTransferProgress)
                .compose(RxTransformers.observeOnIo())
                .flatMap(this::requestTransfer);
    }

    private void showTransferProgress(ContextRequest request) throws Exception {
        LoadingDialog.show(this, getString(R.string.loading));
    }

    /**
     * Sends the relation update, then lets ServerSyncHelper.syncGroup call applyTransfer for the
     * same group id; the info string it passes is not read.
     */
    private ObservableSource<Boolean> requestTransfer(ContextRequest request) throws Exception {
        return GroupRequests.setRelations((String) request.getFirst(), (String) request.getSecond())
                .compose(ServerSyncHelper.syncGroup((String) request.getFirst(), info -> applyTransfer(request, info)));
    }

    /**
     * Applies the swap to the stored group, then moves to the main thread for the notice and
     * finish, and emits true as the result.
     */
    private ObservableSource<Boolean> applyTransfer(ContextRequest request, String info) throws Exception {
        // Repacks into (group id, chosen member) so updateMemberPermissions can look both up
        // again.
        return Observable.just(new ContextRequest<>(request.getFirst(), request.getThird()))
                .doOnNext(ManageGroupActivity::updateMemberPermissions)
                .compose(RxTransformers.observeOnMain())
                .map(ContextRequest::getSecond)
                .zipWith(Observable.just(group), ManageGroupActivity::pairMemberGroup)
                .doOnNext(this::showTransferNotice)
                .doOnNext(this::finishWithResult)
                .map(ManageGroupActivity::alwaysTrue);
    }

    /**
     * Opens its own Realm, closed by try-with-resources, rather than using the activity's realm,
     * because Realm instances are tied to the thread that opened them.
     */
    private static void updateMemberPermissions(ContextRequest updatePermissionRequest) throws Exception {
        try (Realm realm = RealmProvider.getRealm()) {
            ServerGroup serverGroup = Objects.requireNonNull(ServerGroupHelpers.findGroup(realm, (String) updatePermissionRequest.getFirst()));
            ServerMember loginMember = serverGroup.getOwner();
            // The member is found again by uid inside this realm, since the member carried in the
            // request is the copy used for the JSON body.
            ServerMember toTransferMember = serverGroup.getMember(((ServerMember) updatePermissionRequest.getSecond()).getUid());
            realm.beginTransaction();
            try {
                loginMember.setRelationType(259);
                toTransferMember.setRelationType(257);
                realm.commitTransaction();
            } catch (Throwable error) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Reorders the zip result into (group, member), the layout showTransferNotice reads.
     */
    private static ContextRequest pairMemberGroup(Object member, ServerGroup group) throws Exception {
        return new ContextRequest<>(group, member);
    }

    private void showTransferNotice(ContextRequest request) throws Exception {
        // The text names the group by id and name and the new owner by uid and display name.
        ToastUtils.showToast(this, NotificationTextHelper.buildOwnerChangedText(this, ((ServerGroup) request.getFirst()).getGroupId(), ((ServerGroup) request.getFirst()).getGroupName(), ((ServerMember) request.getSecond()).getUid(), ((ServerMember) request.getSecond()).getDisplayName()));
    }

    private void finishWithResult(ContextRequest request) throws Exception {
        // RESULT_OK reaches the activity that used start(), telling it ownership changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Turns the final request into the Boolean that transferOwnership's flatMap has to emit.
     */
    private static Boolean alwaysTrue(ContextRequest request) throws Exception {
        return true;
    }

    private void showTransferFailure(Throwable error) throws Exception {
        logDebug("TransferOwnership fail:" + error.getMessage());
    }

    private void showTransferError(Throwable error) throws Exception {
        ToastUtils.showToast(this, R.string.transfer_ownership_failed);
    }

    private void dismissTransferProgress() throws Exception {
        LoadingDialog.dismiss(this);
    }

    /**
     * True only when the stored permission differs, so choosing the value already stored causes no
     * request.
     */
    private static boolean needsPermissionUpdate(ContextRequest request) throws Exception {
        return ((ServerGroup) request.getFirst()).getPermission() != ((Integer) request.getSecond()).intValue();
    }

    /**
     * Sends {"Permission": n}; zipping with the request drops the response string and hands the
     * request on to updateGroupPermission.
     */
    private static ObservableSource<ContextRequest> requestPermissionUpdate(ContextRequest request) throws Exception {
        JSONObject json = new JSONObject();
        json.put("Permission", request.getSecond());
        return GroupRequests.setProperties(((ServerGroup) request.getFirst()).getGroupId(), json.toString())
                .zipWith(Observable.just(request), ManageGroupActivity::keepRequest);
    }

    /**
     * Writes the new permission into the local store once the server call has succeeded.
     */
    private static ObservableSource<Boolean> updateGroupPermission(ContextRequest request) throws Exception {
        return ServerGroupHelpers.updatePermission(((ServerGroup) request.getFirst()).getGroupId(), ((Integer) request.getSecond()).intValue());
    }

    private void showPermissionNotice(ContextRequest request) throws Exception {
        ToastUtils.showToast(this, NotificationTextHelper.buildPermissionChangedText(this, ((ServerGroup) request.getFirst()).getGroupId(), ((ServerGroup) request.getFirst()).getGroupName(), ((Integer) request.getSecond()).intValue()));
    }

    private void logPermissionError(Throwable error) throws Exception {
        Logger.errorWithException(getLogTag(), "change group permission failed:", error);
    }

    /**
     * The third value is the permission before the change; a notice is shown unless it was 1, so 2
     * to 0 shows one and 1 to 0 does not.
     */
    private static boolean isPermissionUpdated(ContextRequest request) throws Exception {
        return (int) request.getThird() != 1;
    }

    /**
     * Zip combiner that keeps only the request.
     */
    private static ContextRequest selectSecond(Boolean success, ContextRequest request) throws Exception {
        return request;
    }

    /**
     * Zip combiner that keeps only the request.
     */
    private static ContextRequest keepRequest(String response, ContextRequest request) throws Exception {
        return request;
    }

}
