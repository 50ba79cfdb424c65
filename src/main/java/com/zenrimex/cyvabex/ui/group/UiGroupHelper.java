/*
 * Builds the RxJava flows behind the group screens: creating a group, adding members, removing
 * members, transferring ownership, picking members for a group call, and renaming a group or a
 * member alias. Each public method wraps its arguments in a ContextRequest and opens either a
 * PickUserFlow or a dialog. It attaches one of the nested function classes, which runs when the
 * user presses the confirm button. Those classes usually lock the dialog into a loading state,
 * send the GroupManager or GroupRequests call, and then unlock the dialog and return a Boolean.
 * The outer methods return these Observables unchanged, so the caller decides when to subscribe
 * and how to react.
 */
package com.zenrimex.cyvabex.ui.group;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.callbacks.PurchaseSourceHelper;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.dialog.EditTextDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;
import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.dialog.rx.RxEditTextDialogs;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.MembershipHelper;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumDialogLauncher;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.ArgFunction;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.ui.pick.JTPickUserFragment;
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction;
import com.zenrimex.cyvabex.ui.pick.PickUserFlow;
import com.zenrimex.cyvabex.ui.pick.PickUserItemCheckFunction;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.GroupRequests;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and keeps no shared state. Each flow carries what it needs in a
 * ContextRequest or in a nested function object created for that flow.
 */
public class UiGroupHelper {

    /**
     * Wraps the activity, the optional creator and the mode into one ContextRequest. The picker is
     * therefore built inside flatMap only when the returned Observable is subscribed.
     */
    public static Observable<?> createGroup(FragmentActivity activity, Person creator, int mode) {
        return Observable.just(new ContextRequest<>(activity, creator, mode))
                .flatMap(request -> showCreateGroupPicker(request));
    }

    /**
     * Opens the picker with the creator already selected, and hands the creator and mode to
     * GroupCreateFunction so that the confirm step can rebuild the full member list.
     */
    private static ObservableSource showCreateGroupPicker(ContextRequest<FragmentActivity, Person, Integer> request) throws Exception {
        List<String> ids = Lists.newArrayList();
        if (request.getSecond() != null) {
            // A null creator leaves the preselection empty, so the picker opens with nothing
            // chosen.
            ids.add(request.getSecond().getUid());
        }
        // The cast to ArrayList holds because Guava's Lists.newArrayList returns a
        // java.util.ArrayList.
        return new PickUserFlow((FragmentActivity) request.getFirst(), 1,
                (ArrayList<String>) ids,
                new GroupCreateFunction((FragmentActivity) request.getFirst(), request.getSecond(), request.getThird())).show();
    }

    /**
     * Defers the picker until subscription, in the same way as createGroup, by carrying the group
     * and activity in a ContextRequest.
     */
    public static Observable<?> addGroupMembers(ServerGroup group, FragmentActivity activity) {
        return Observable.just(new ContextRequest<>(group, activity))
                .flatMap(request -> showAddMembersPicker(request));
    }

    /**
     * Either shows a single informational dialog or opens the picker. Both branches return the
     * Observable of whatever was shown.
     */
    private static ObservableSource showAddMembersPicker(ContextRequest<ServerGroup, FragmentActivity, Object> request) throws Exception {
        // If only the owner may invite and the current user is not the owner, the flow ends with
        // an OK dialog and never reaches GroupAddFunction.
        if (request.getFirst().isOwnerOnlyInvite() && !request.getFirst().getSelf().isOwner()) {
            return new RxDialogs.Builder(request.getSecond())
                    .setMessage(request.getSecond().getString(R.string.only_owner_can_invite))
                    .setPositiveText(request.getSecond().getString(R.string.ok))
                    .build().show();
        }
        List<String> selectedIds = Lists.newArrayList();
        // Every current member's uid is passed as preselected, so the picker starts from the
        // existing membership.
        for (ServerMember m : request.getFirst().getMembers()) {
            selectedIds.add(m.getUid());
        }
        return new PickUserFlow(request.getSecond(), 1,
                (ArrayList<String>) selectedIds,
                new GroupAddFunction(request.getFirst(), request.getSecond())).show();
    }

    /**
     * When canDeleteGroup rejects the request, the filter drops the only item. The returned
     * Observable then completes without emitting and no picker is shown.
     */
    public static Observable<List<Person>> deleteGroup(ServerGroup group, FragmentActivity activity) {
        return Observable.just(new ContextRequest<>(group, activity))
                .filter(request -> canDeleteGroup(request))
                .flatMap(request -> showDeleteGroupPicker(request));
    }

    /**
     * Returns false for a null group as well as for a group that reports it cannot remove members.
     */
    private static boolean canDeleteGroup(ContextRequest<ServerGroup, FragmentActivity, Object> request) throws Exception {
        return request.getFirst() != null && request.getFirst().canRemoveMembers();
    }

    /**
     * Gives the picker the group id rather than a uid list, so the flow works from the group's own
     * members. Confirmation goes through GroupDeleteFunction.
     */
    private static ObservableSource showDeleteGroupPicker(ContextRequest<ServerGroup, FragmentActivity, Object> request) throws Exception {
        return new PickUserFlow(request.getSecond(), 2,
                request.getFirst().getGroupId(),
                new GroupDeleteFunction(request.getFirst(), request.getSecond())).show();
    }

    /**
     * Same deferred wrapping as the other entry points. The ownership flow ends at
     * GroupTransferFunction's confirm dialog.
     */
    public static Observable<List<Person>> transferGroup(ServerGroup group, FragmentActivity activity) {
        return Observable.just(new ContextRequest<>(group, activity))
                .flatMap(request -> showTransferGroupPicker(request));
    }

    /**
     * Passes false as the extra PickUserFlow flag. pickUserForCall passes true in the same
     * position.
     */
    private static ObservableSource showTransferGroupPicker(ContextRequest<ServerGroup, FragmentActivity, Object> request) throws Exception {
        return new PickUserFlow(request.getSecond(), 4,
                request.getFirst().getGroupId(), false, new GroupTransferFunction(request.getSecond())).show();
    }

    /**
     * Unlike the other entry points, this builds the PickUserFlow at call time instead of inside a
     * flatMap. It attaches two functions: PickUserItemCheckForCallFunction rules on each
     * selection, and PickUserForGroupCallFunction starts the call on confirm.
     */
    public static Observable<List<Person>> pickUserForCall(ServerGroup group, FragmentActivity activity, boolean isVideo) {
        return new PickUserFlow(activity, 5,
                group.getGroupId(), true, new PickUserForGroupCallFunction(activity, group, isVideo),
                new PickUserItemCheckForCallFunction(activity, isVideo)).show();
    }

    public static Observable<Boolean> renameGroup(FragmentActivity activity, ServerGroup group) {
        // The dialog is prefilled with the current name and capped at 32 characters. The save
        // button runs RenameGroupFunction, and the dialog's emitted text is reduced to whether it
        // is non-empty.
        return new RxEditTextDialogs.Builder(activity)
                .setTitle(activity.getString(R.string.rename_group_title, group.getGroupName()))
                .setHint(activity.getString(R.string.group_name_hint))
                .setPositiveText(activity.getString(R.string.save))
                .setNegativeText(activity.getString(R.string.cancel))
                .setMaxLength(32)
                .setText(group.getGroupName())
                .setPositiveClickFunction(new RenameGroupFunction(activity, group))
                .build()
                .show()
                .map(s -> isNotEmpty(s));
    }

    /**
     * Maps the dialog's emitted string to true unless it is null or empty, using
     * TextUtils.isEmpty.
     */
    private static Boolean isNotEmpty(String s) throws Exception {
        return !TextUtils.isEmpty(s);
    }

    public static Observable<Boolean> renameGroupAlias(FragmentActivity activity,
                                                       String groupId,
                                                       ServerMember member) {
        // Mirrors renameGroup but prefills and titles the dialog with the member's raw name. Save
        // is routed to RenameGroupAliasFunction.
        return new RxEditTextDialogs.Builder(activity)
                .setTitle(activity.getString(R.string.rename_alias_title, member.getMemberNameRaw()))
                .setHint(activity.getString(R.string.group_alias_hint))
                .setPositiveText(activity.getString(R.string.save))
                .setNegativeText(activity.getString(R.string.cancel))
                .setMaxLength(32)
                .setText(member.getMemberNameRaw())
                .setPositiveClickFunction(new RenameGroupAliasFunction(activity, groupId, member))
                .build()
                .show()
                .map(s -> isAliasNotEmpty(s));
    }

    /**
     * Same null-or-empty test as isNotEmpty, applied to the alias dialog's output.
     */
    private static Boolean isAliasNotEmpty(String s) throws Exception {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Runs when the alias dialog's save button is pressed. It keeps the dialog busy while the
     * update is in flight and reports a failure by toast.
     */
    public static class RenameGroupAliasFunction extends EditTextDialogConfirmClickFunction {

        private final FragmentActivity activity;
        private final String groupId;
        private final ServerMember member;

        public RenameGroupAliasFunction(FragmentActivity activity,
                                        String groupId,
                                        ServerMember member) {
            this.activity = activity;
            this.groupId = groupId;
            this.member = member;
        }

        /**
         * Flow: lock the dialog, send the update, pair the Boolean result with the fragment again,
         * unlock, then emit only the Boolean. The zip is needed because flatMap replaces the
         * fragment with the server result.
         */
        @Override
        public Observable<Boolean> confirm(String s, EditTextDialogFragment fragment) {
            return Observable.just(new ContextRequest<>(s, fragment))
                    .doOnNext(request -> prepareDialog(request))
                    .flatMap(request -> renameAliasRequest(request))
                    .zipWith(Observable.just(fragment), ContextRequest::new)
                    .doOnNext(request -> finishRename(request))
                    .map(ContextRequest::getFirst);
        }

        /**
         * Turns off back-press dismissal while loading, so the dialog cannot be closed in the
         * middle of a request.
         */
        private static void prepareDialog(ContextRequest<String, EditTextDialogFragment, Object> request)
                throws Exception {
            request.getSecond().showLoading();
            request.getSecond().setCancelable(false);
        }

        private ObservableSource<Boolean> renameAliasRequest(ContextRequest<String, EditTextDialogFragment, Object> request)
                throws Exception {
            // The update targets the group obtained from the member itself and sends the typed
            // text as the new value.
            return GroupManager.updateMemberInfo(member.getGroup(), request.getFirst());
        }

        /**
         * If the request stream errors, this step is never reached, and the dialog stays in its
         * loading, non-cancelable state.
         */
        private void finishRename(ContextRequest<Boolean, EditTextDialogFragment, Object> request)
                throws Exception {
            Boolean succeeded = request.getFirst();
            // A false result only shows a toast. The false value still flows on to the caller
            // through map.
            if (!succeeded) {
                ToastUtils.showToast(activity, R.string.rename_alias_failed);
            }
            // Restores the dialog after both true and false results, so the user can retry or
            // close it.
            request.getSecond().hideLoading();
            request.getSecond().setCancelable(true);
        }
    }

    /**
     * Save handler for the group-name dialog. It has the same lock, request, unlock shape as
     * RenameGroupAliasFunction, but calls renameGroup with the stored group's id.
     */
    public static class RenameGroupFunction extends EditTextDialogConfirmClickFunction {

        private final FragmentActivity activity;
        private final ServerGroup group;

        public RenameGroupFunction(FragmentActivity activity, ServerGroup group) {
            this.activity = activity;
            this.group = group;
        }

        /**
         * The zipWith on a single-item Observable also limits the output to the first result of
         * renameRequest.
         */
        @Override
        public Observable<Boolean> confirm(String s, EditTextDialogFragment fragment) {
            return Observable.just(new ContextRequest<>(s, fragment))
                    .doOnNext(request -> prepareDialog(request))
                    .flatMap(request -> renameRequest(request))
                    .zipWith(Observable.just(fragment), ContextRequest::new)
                    .doOnNext(request -> finishRename(request))
                    .map(ContextRequest::getFirst);
        }

        private static void prepareDialog(ContextRequest<String, EditTextDialogFragment, Object> request)
                throws Exception {
            request.getSecond().showLoading();
            request.getSecond().setCancelable(false);
        }

        /**
         * Sends the text exactly as typed. Trimming or validation, if any, is left to
         * GroupManager.
         */
        private ObservableSource<Boolean> renameRequest(ContextRequest<String, EditTextDialogFragment, Object> request)
                throws Exception {
            return GroupManager.renameGroup(group.getGroupId(), request.getFirst());
        }

        /**
         * A false result shows the rename-failed toast; in every case that reaches here the dialog
         * is unlocked again.
         */
        private void finishRename(ContextRequest<Boolean, EditTextDialogFragment, Object> request)
                throws Exception {
            Boolean succeeded = request.getFirst();
            if (!succeeded) {
                ToastUtils.showToast(activity, R.string.rename_group_failed);
            }
            request.getSecond().hideLoading();
            request.getSecond().setCancelable(true);
        }
    }


    /**
     * Confirm handler for the create-group picker. It does no network work and only moves on to
     * the new-group screen.
     */
    private static class GroupCreateFunction extends PickUserButtonClickFunction {

        private final FragmentActivity activity;
        private final Person creator;
        private final int mode;

        public GroupCreateFunction(FragmentActivity activity, Person creator, int mode) {
            this.activity = activity;
            this.creator = creator;
            this.mode = mode;
        }

        /**
         * Always emits true once the next screen has been launched.
         */
        @Override
        public Observable<Boolean> confirm(List<Person> pickedUserList, JTPickUserFragment fragment) {
            if (creator != null) {
                // Puts the creator at index 0 of the picker's own list, changing that list in
                // place. For picks [B, C] and creator A, GroupNewActivity receives [A, B, C].
                pickedUserList.add(0, creator);
            }
            // Passes the fixed source tag "groups" and the mode from createGroup on to
            // GroupNewActivity.
            GroupNewActivity.launch(activity, pickedUserList, "groups", mode);
            return Observable.just(true);
        }
    }

    /**
     * Confirm handler for the add-members picker. It turns the picked Person objects into
     * ServerMember records and then invites them or adds them, depending on the group's setting.
     */
    private static class GroupAddFunction extends PickUserButtonClickFunction {

        private final ServerGroup group;
        private final FragmentActivity activity;

        public GroupAddFunction(ServerGroup group, FragmentActivity activity) {
            this.group = group;
            this.activity = activity;
        }

        @Override
        public Observable<Boolean> confirm(List<Person> pickedUserList, JTPickUserFragment fragment) {
            List<ServerMember> ml = Lists.newArrayList();
            // Caches the size in j so that the list length is read once. Order is kept: the nth
            // picked person becomes the nth ServerMember.
            for (int i = 0, j = pickedUserList.size(); i < j; i++) {
                Person p = pickedUserList.get(i);
                ServerMember m = new ServerMember();
                m.setUid(p.getUid());
                m.setMemberName(p.getDisplayName());
                // Each new record gets the same fixed relation type value, 259, whichever person
                // was picked.
                m.setRelationType(259);
                ml.add(m);
            }

            // When invitations need confirmation, the members are sent only after the user
            // confirms. Failures are routed to GroupRequests.handleInviteError together with the
            // member list and group id held by the ArgFunction.
            if (group.isInviteConfirmRequired()) {
                return new RxDialogs.Builder(activity)
                        .setMessage(activity.getString(R.string.group_invite_confirm))
                        .setPositiveText(activity.getString(R.string.invite))
                        .setNegativeText(activity.getString(R.string.cancel))
                        .setPositiveClickFunction(new GroupInviteFunction(ml, activity, group.getGroupId()))
                        .build().show()
                        .onErrorResumeNext(new ArgFunction<Object, Object, Throwable, Observable<Boolean>>(ml, group.getGroupId()) {

                            public Observable<Boolean> apply(Throwable e) {
                                return GroupRequests.handleInviteError(
                                        activity, e.getMessage(), (List) getFirst(), (String) getSecond());
                            }
                        });
            } else {
                // Direct-add path: mark the picker as inviting, swap in the member list, send the
                // request, and map any success string to true. Because onErrorReturnItem comes
                // before the final zip, finishAdd still calls stopInviting when the request fails.
                return Observable.just(fragment)
                        .doOnNext(JTPickUserFragment::startInviting)
                        .zipWith(Observable.just(ml), GroupAddFunction::passThroughList)
                        .flatMap(memberList -> addMembersRequest(memberList))
                        .map(s -> alwaysTrue(s))
                        .onErrorReturnItem(false)
                        .zipWith(Observable.just(fragment), GroupAddFunction::finishAdd);
            }
        }

        /**
         * Clears the picker's inviting state and passes the result through unchanged, so false
         * from a failed request still reaches the caller.
         */
        private static Boolean finishAdd(Boolean r, JTPickUserFragment fragment) throws Exception {
            fragment.stopInviting();
            return r;
        }

        /**
         * Used as a zip combiner that ignores the fragment and keeps the list. This lets the chain
         * continue with the members after the startInviting side effect.
         */
        private static List passThroughList(JTPickUserFragment fragment, List<ServerMember> ml) throws Exception {
            return ml;
        }

        /**
         * Sends the member list to GroupRequests.addMembers for the stored group's id, with the
         * activity as context.
         */
        private ObservableSource<String> addMembersRequest(List ml) throws Exception {
            return GroupRequests.addMembers(activity, group.getGroupId(), ml);
        }

        /**
         * The content of the success string is not inspected. Any emission counts as success.
         */
        private static Boolean alwaysTrue(String success) throws Exception {
            return true;
        }
    }

    /**
     * Confirm handler for the remove-members picker. It turns the picks into a confirm message and
     * a uid list, and leaves the actual removal to GroupDeleteConfirmFunction.
     */
    private static class GroupDeleteFunction extends PickUserButtonClickFunction {

        private final ServerGroup group;
        private final FragmentActivity activity;

        public GroupDeleteFunction(ServerGroup group, FragmentActivity activity) {
            this.group = group;
            this.activity = activity;
        }

        /**
         * The result of the returned Observable is whatever the confirm dialog's Observable emits.
         */
        @Override
        public Observable<Boolean> confirm(List<Person> pickedUserList, JTPickUserFragment fragment) {
            return Observable.just(pickedUserList)
                    .map(people -> buildDeleteMessage(people))
                    .flatMap(request -> showDeleteConfirm(request));
        }

        /**
         * Returns a ContextRequest whose first slot holds the dialog text and whose second slot
         * holds every picked uid. showDeleteConfirm relies on that slot order through its casts.
         */
        private ContextRequest buildDeleteMessage(List<Person> p) throws Exception {
            List<String> uids = Lists.newArrayList();
            for (Person user : p) {
                uids.add(user.getUid());
            }

            int size = p.size();
            StringBuilder names = new StringBuilder();
            // Caps the names shown in the message at three, while the uid list still covers every
            // pick.
            int maxNum = 3;
            // Each uid is looked up in the group's stored members and the display name is taken
            // from there. A uid with no matching member is skipped, so fewer than three names can
            // appear.
            for (int i = 0; i < maxNum && i < size; i++) {
                ServerMember m = (ServerMember) group.getMembers().where()
                        .equalTo("uid", uids.get(i))
                        .findFirst();
                // The comma goes only between found names, so skipped members leave no empty slot.
                if (m != null) {
                    if (names.length() > 0) {
                        names.append(",");
                    }
                    names.append(m.getDisplayName());
                }
            }
            String content;
            // Five picks produce up to three names plus the count "5" through delete_members_many.
            // Two picks produce both names through delete_members, with no count.
            if (size > maxNum) {
                content = activity.getString(R.string.delete_members_many, names.toString(), String.valueOf(size));
            } else {
                content = activity.getString(R.string.delete_members, names.toString());
            }

            return new ContextRequest<>(content, uids);
        }

        /**
         * The positive button receives the uid list from buildDeleteMessage. Cancelling therefore
         * sends nothing.
         */
        private ObservableSource showDeleteConfirm(ContextRequest request) throws Exception {
            return new RxDialogs.Builder(activity)
                    .setMessage((String) request.getFirst())
                    .setPositiveText(activity.getString(R.string.delete))
                    .setNegativeText(activity.getString(R.string.cancel))
                    .setPositiveClickFunction(new GroupDeleteConfirmFunction(activity, group, (List<String>) request.getSecond()))
                    .build()
                    .show();
        }
    }

    /**
     * Confirm handler for the ownership picker. It only shows the confirmation dialog and returns
     * its answer, and makes no transfer request here.
     */
    private static class GroupTransferFunction extends PickUserButtonClickFunction {

        private final FragmentActivity activity;

        GroupTransferFunction(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public Observable<Boolean> confirm(List<Person> pickedUserList, JTPickUserFragment fragment) {
            // Without an activity there is no way to build the dialog, so the flow answers false
            // at once.
            if (activity == null) {
                return Observable.just(false);
            }
            // The message names only the first picked user, so the picker must deliver at least
            // one person.
            return new RxDialogs.Builder(activity)
                    .setMessage(activity.getString(R.string.transfer_owner_confirm, pickedUserList.get(0).getDisplayName()))
                    .setPositiveText(activity.getString(R.string.ok))
                    .setNegativeText(activity.getString(R.string.cancel))
                    .build()
                    .show();
        }
    }

    /**
     * Positive-button handler of the remove-members confirmation. It owns the uid list built by
     * GroupDeleteFunction and removes those members from the group.
     */
    private static class GroupDeleteConfirmFunction extends ConfirmDialogButtonClickFunction {

        private final FragmentActivity activity;
        private final ServerGroup group;
        private final List<String> memberIds;

        public GroupDeleteConfirmFunction(FragmentActivity activity,
                                          ServerGroup group,
                                          List<String> memberIds) {
            this.activity = activity;
            this.group = group;
            this.memberIds = memberIds;
        }

        @Override
        public Observable<Boolean> confirm(BasicConfirmDialogFragment fragment) {
            // Same lock, request, zip-back, unlock shape as the rename handlers. Request errors
            // are absorbed inside deleteGroupRequest, so finishDelete runs on failure too.
            return Observable.just(fragment)
                    .doOnNext(dialog -> prepareDialog(dialog))
                    .flatMap(dialog -> deleteGroupRequest(fragment, dialog))
                    .zipWith(Observable.just(fragment), ContextRequest::new)
                    .doOnNext(request -> finishDelete(request))
                    .map(ContextRequest::getFirst);
        }

        private static void prepareDialog(BasicConfirmDialogFragment fragment) throws Exception {
            fragment.setCancelable(false);
            fragment.showLoading();
        }

        /**
         * Both parameters receive the same dialog. The error handler reads the copy stored in the
         * ArgFunction.
         */
        private ObservableSource<Boolean> deleteGroupRequest(BasicConfirmDialogFragment fragment,
                                                    BasicConfirmDialogFragment dialog)
                throws Exception {
            // Any success value from the removal maps to true. Errors are turned into a true or
            // false item instead of being passed downstream.
            return GroupManager.removeGroupMembers(group.getGroupId(), memberIds)
                    .map(s -> alwaysTrue(s))
                    .onErrorResumeNext(new ArgFunction<Object, Object, Throwable, Observable<Boolean>>(fragment) {

                        // Unlocks the dialog itself before choosing a result, then returns a plain
                        // Boolean so the outer chain continues normally.
                        public Observable<Boolean> apply(Throwable throwable) {
                            BasicConfirmDialogFragment fragment = (BasicConfirmDialogFragment) getFirst();
                            fragment.setCancelable(true);
                            fragment.hideLoading();
                            Throwable e = throwable;
                            // With several uids, or with a non-MtcException error, the error is
                            // reported as a failure. Only a single-member MtcException can take
                            // the code-2010 success branch.
                            if (memberIds.size() > 1 || !(e instanceof MtcException)) {
                                ToastUtils.showToast(activity, R.string.delete_members_failed);
                                return Observable.just(false);
                            } else if (((MtcException) e).getCode() == 2010) {
                                // error code 2010 on a single member counts as success
                                return Observable.just(true);
                            } else {
                                ToastUtils.showToast(activity, R.string.delete_members_failed);
                                return Observable.just(false);
                            }
                        }
                    });
        }

        /**
         * The content of the removal result is ignored. Reaching map means success.
         */
        private static Boolean alwaysTrue(String s) throws Exception {
            return true;
        }

        /**
         * Runs after every outcome that reaches it, including the Booleans produced by the error
         * handler.
         */
        private static void finishDelete(ContextRequest<Boolean, BasicConfirmDialogFragment, Object> request)
                throws Exception {
            request.getSecond().setCancelable(true);
            request.getSecond().hideLoading();
        }
    }

    /**
     * Positive-button handler of the invite-confirmation dialog from GroupAddFunction. It sends
     * the prepared members through GroupRequests.inviteMembers.
     */
    private static class GroupInviteFunction extends ConfirmDialogButtonClickFunction {

        private final List<ServerMember> members;
        private final FragmentActivity activity;
        private final String groupId;

        public GroupInviteFunction(List<ServerMember> members,
                                   FragmentActivity activity,
                                   String groupId) {
            this.members = members;
            this.activity = activity;
            this.groupId = groupId;
        }

        @Override
        public Observable<Boolean> confirm(BasicConfirmDialogFragment fragment) {
            // Only the error path unlocks the dialog here. After that the error continues to the
            // onErrorResumeNext in GroupAddFunction, which passes it to handleInviteError.
            return Observable.just(fragment)
                    .doOnNext(dialog -> prepareDialog(dialog))
                    .flatMap(dialog -> inviteRequest(dialog))
                    .doOnError(e -> finishInvite(fragment, e));
        }

        private static void prepareDialog(BasicConfirmDialogFragment fragment)
                throws Exception {
            fragment.setCancelable(false);
            fragment.showLoading();
        }

        private ObservableSource<Boolean> inviteRequest(BasicConfirmDialogFragment dialog) throws Exception {
            return GroupRequests.inviteMembers(activity, groupId, members);
        }

        /**
         * The Throwable is accepted so the method fits doOnError, but it is not used.
         */
        private static void finishInvite(BasicConfirmDialogFragment fragment, Throwable e)
                throws Exception {
            fragment.setCancelable(true);
            fragment.hideLoading();
        }
    }

    /**
     * Confirm handler for the call picker. It builds the participant list and starts the group
     * call straight away.
     */
    private static class PickUserForGroupCallFunction extends PickUserButtonClickFunction {

        private final Context context;
        private final ServerGroup group;
        private final boolean video;

        public PickUserForGroupCallFunction(Context context, ServerGroup group, boolean video) {
            this.context = context;
            this.group = group;
            this.video = video;
        }

        @Override
        public Observable<Boolean> confirm(List<Person> pickedUserList, JTPickUserFragment fragment) {
            List ml = Lists.newArrayList();
            // The current user's own member record is always first, ahead of the picked members.
            ml.add(group.getSelf());
            for (int i = 0, j = pickedUserList.size(); i < j; i++) {
                Person p = pickedUserList.get(i);
                // Each pick is matched to the group's member by uid and copied before being added.
                // The list then has one more entry than the number of picks.
                ml.add(group.getMember(p.getUid()).copy());
            }
            return Observable.just(ml)
                    .doOnNext(list -> startGroupCall(list))
                    .map(list -> alwaysTrue(list));
        }

        private static Boolean alwaysTrue(List list) throws Exception {
            return true;
        }

        private void startGroupCall(List list) throws Exception {
            // The call target is built from the group id and name with an empty first field. The
            // video flag and true are passed through, and the raw list is cast to ArrayList, which
            // matches Guava's return type.
            CallLauncher.startGroupCall(Person.fromIds("", group.getGroupId(), group.getGroupName()), video, true, (ArrayList) list);
        }
    }

    /**
     * Rules on each selection in the call picker. It emits true to allow the check or the upsell
     * result otherwise.
     */
    private static class PickUserItemCheckForCallFunction extends PickUserItemCheckFunction {

        private final FragmentActivity activity;
        private final boolean video;

        public PickUserItemCheckForCallFunction(FragmentActivity activity, boolean video) {
            this.activity = activity;
            this.video = video;
        }

        @Override
        public Observable<Boolean> isItemCheckable(Boolean checked, Integer maxCheckNum) {
            // Checking a box (checked is false), with a limit of 16, as a non-premium member
            // triggers the upsell. Unchecking, any other limit, or premium status goes straight to
            // true.
            boolean premiumCall = !checked
                    && maxCheckNum == 16
                    && !MembershipHelper.isPremium(activity);
            return Observable.just(premiumCall)
                    .flatMap(confirmOrNot -> confirmPremiumCall(confirmOrNot));
        }

        /**
         * Asks whether to upgrade, with wording that depends on the video flag. The dialog's
         * answer then decides whether the purchase screen opens.
         */
        private ObservableSource confirmPremiumCall(Boolean confirmOrNot) throws Exception {
            if (confirmOrNot) {
                return new RxDialogs.Builder(activity)
                        .setMessage(activity.getString(video ? R.string.premium_video_call_limit : R.string.premium_audio_call_limit))
                        .setPositiveText(activity.getString(R.string.upgrade))
                        .setNegativeText(activity.getString(R.string.not_now))
                        .build()
                        .show()
                        .flatMap(confirmOrNot2 -> showPremiumUpsell(confirmOrNot2));
            } else {
                return Observable.just(true);
            }
        }

        /**
         * Upgrade opens a purchase screen tagged with one source string built from "largeMeeting"
         * and "group". The emission of that purchase Observable becomes the checkable result.
         */
        private ObservableSource showPremiumUpsell(Boolean confirmOrNot2) throws Exception {
            if (confirmOrNot2) {
                String purchaseSource = PurchaseSourceHelper.build("largeMeeting", "group");
                // Kids mode uses ProHelper's purchase flow with its own path. Otherwise a
                // PremiumDialog is launched on the activity's fragment manager.
                if (App.isKidsMode()) {
                    return ProHelper.getInstance().launchRxKidsPurchase(activity, purchaseSource, "/welcome/group");
                } else {
                    return new PremiumDialogLauncher<>(activity, PremiumDialog.class,
                            activity.getSupportFragmentManager(),
                            PremiumDialog.createArguments(2, purchaseSource)).show();
                }
            } else {
                // Choosing not now emits false, so the box stays unchecked.
                return Observable.just(false);
            }
        }
    }
}
