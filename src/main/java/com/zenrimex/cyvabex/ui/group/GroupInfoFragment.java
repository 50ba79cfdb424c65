/*
 * Shows a group's details from Realm: name, avatar, member count and a short member list of at
 * most maxDisplayMembers rows sorted by relationType. onViewCreated() looks up the group, builds
 * the list, fills the views and registers Realm listeners, which call refreshViews() on each
 * change until onDestroyView() removes them. Menu clicks start other screens with request codes,
 * and onActivityResult() turns the results into rename, alias, leave, delete-conversation,
 * group-call and media-send actions. When the fragment runs inside MainActivity, finishActivity()
 * does nothing, so the actions that normally close the host leave it open.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.BasicSingleSelectActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.ui.camera.CameraActivity;
import com.zenrimex.cyvabex.ui.tab.message.MessageFragment;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupInfoFragment extends LazyLoadFragment
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private String groupId;
    private ServerGroup group;
    private GroupMemberListAdapter memberAdapter;

    /**
     * Static, so the value set for a narrow screen in onViewCreated() is shared by all instances
     * in the process.
     */
    private static int maxDisplayMembers = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_info;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return true;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On screens narrower than 330 dp the list shows one row instead of three.
        if (getResources().getConfiguration().smallestScreenWidthDp < 330) {
            maxDisplayMembers = 1;
        }

        Bundle bundle = getArguments();
        // This local shadows the field, which is set only after the lookup succeeds. Until then
        // the field stays null.
        final String groupId = bundle.getString("extra_group_id");
        group = ServerGroupHelpers.findGroup(realm, groupId);
        if (group == null) {
            Logger.error("GroupInfoFragment", "Server group not found: " + groupId);
            // A missing group has no data to show. Inside MainActivity the menus are disabled
            // because finishActivity() would do nothing there, and in other hosts the activity
            // closes.
            if (getActivity() instanceof MainActivity) {
                disableMenus();
            } else {
                finishActivity();
            }
            return;
        }
        this.groupId = group.getGroupId();

        // The adapter gets at most maxDisplayMembers copied members, so it is refreshed by
        // setNewData() from the listeners, not by Realm itself.
        memberAdapter = new GroupMemberListAdapter(R.layout.row_item_group_member_list_small, getSortedMembers(group.getMembers()), 1);
        memberAdapter.setOnItemClickListener(this);
        memberAdapter.setOnItemChildClickListener(this);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off because each member change replaces the whole data set, which
        // would otherwise flash every row.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerViewMembers.setLayoutManager(new FixLinearLayoutManager(getContext()));
        recyclerViewMembers.setItemAnimator(itemAnimator);
        recyclerViewMembers.setHasFixedSize(true);
        recyclerViewMembers.setAdapter(memberAdapter);

        // This matches the transition name the activity's launch() puts on its anchor, so the
        // shared-element entry lands on this avatar.
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(group.getGroupId()));

        refreshViews();
        applyMenuTint();

        // The views are filled from local data first. The update request and the listeners
        // registered next then trigger refreshViews() again when data arrives.
        ServerGroupHelpers.updateGroup(group.getGroupId());
        group.addChangeListener(this::onGroupUpdated);
        group.getMembers().addChangeListener(this::onMembersChanged);
    }

    private void onGroupUpdated(ServerGroup updatedGroup) {
        refreshViews();
    }

    private void onMembersChanged(RealmResults<ServerMember> members, io.realm.OrderedCollectionChangeSet changeSet) {
        // The full live result is re-sorted and cut down to maxDisplayMembers. refreshViews() then
        // resizes the list to the new item count.
        memberAdapter.setNewData(getSortedMembers(members));
        refreshViews();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed only while the group object is still valid. Otherwise Realm has
        // already dropped it.
        if (group != null && group.isValid()) {
            group.removeAllChangeListeners();
            group.getMembers().removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6: camera; result 101 is a photo, 102 a video
        if (requestCode == 6) {
            String photoPath = null;
            String videoPath = null;
            if (resultCode == 101) {
                photoPath = data.getStringExtra("taken_path");
            } else if (resultCode == 102) {
                videoPath = data.getStringExtra("taken_path");
            }

            // A photo is sent when any path came back. A video is also checked to exist as a file.
            // After either send, the group chat opens. With no usable path nothing is sent.
            if (!TextUtils.isEmpty(photoPath)) {
                CallLog callLog = CallLog.createOutgoing(group.getGroupId(), null, group.getGroupName(),
                        6, "");
                MtcUserManager.sendPhoto(requireContext(), callLog, Uri.fromFile(new File(photoPath)));
                startGroupChat();
            } else if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                CallLog callLog = CallLog.createOutgoing(group.getGroupId(), null, group.getGroupName(),
                        8, "");
                MtcUserManager.sendVideo(requireContext(), callLog, Uri.fromFile(new File(videoPath)));
                startGroupChat();
            }
            return;
        }
        // Every other request code needs RESULT_OK. A cancelled picker or editor does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 群： 编辑群名、编辑群别名、确定离开群
        switch (requestCode) {
            case 1:
                // The selected id is one of the three ids offered by showGroupSettings(), and each
                // branch opens the next step.
                int itemId = BasicSingleSelectActivity.getSelectedId(data);
                if (itemId == 1) {
                    // Starts the name editor with request code 2, whose result is handled in case
                    // 2 below.
                    UserNameEditActivity.startFromFragmentWithHint(
                            this, getString(R.string.title_edit_group_name, group.getGroupName()),
                            group.getGroupName(), getString(R.string.group_new_hint),
                            true, 2);
                } else if (itemId == 2) {
                    ServerMember self = group.getSelf();
                    // Without a member entry for the current user there is no alias to edit, so
                    // the alias editor is not opened.
                    if (self == null) return;
                    UserNameEditActivity.startFromFragmentWithHint(
                            this, getString(R.string.title_edit_alias, self.getMemberNameRaw()),
                            self.getMemberNameRaw(), getString(R.string.edit_group_alias_hint),
                            true, 3);
                } else if (itemId == 3) {
                    // After a successful leave the group's chat notification is cancelled. Any
                    // error shows a toast. The disposable is tracked through addDisposable().
                    addDisposable(GroupManager.leaveGroup(group)
                            .doOnNext(this::clearNotification)
                            .subscribe(GroupInfoFragment::ignoreResult, this::showLeaveGroupError));
                }
                break;
            case 2:
                // renameGroup emits a Boolean. The filter passes only false, so the error toast
                // shows only on failure and success is silent.
                addDisposable(GroupManager.renameGroup(group.getGroupId(), UserNameEditActivity.getNameExtra(data))
                        .filter(GroupInfoFragment::isNameEditFailed)
                        .doOnNext(this::showEditNameError)
                        .subscribe());
                break;
            case 3:
                addDisposable(GroupManager.updateMemberInfo(
                        group, UserNameEditActivity.getNameExtra(data))
                        .filter(GroupInfoFragment::isAliasEditFailed)
                        .doOnNext(this::showEditAliasError)
                        .subscribe());
                break;
            // 4: video call members picked, 5: voice call members picked
            case 4:
            case 5:
                // The picked member ids go to the call launcher, and requestCode 4 selects a video
                // call while 5 selects a voice call. The host is then closed.
                ArrayList ids = data.getParcelableArrayListExtra("extra_group_members");
                CallLauncher.startGroupCall(Person.fromIds("", group.getGroupId(), group.getGroupName()),
                        requestCode == 4, true, ids);
                finishActivity();
                break;
        }
        // Code 7 comes from the delete-conversation confirmation and is kept in its own switch
        // after the RESULT_OK check.
        switch (requestCode) {
            case 7:
                MessageFragment.deleteConversation(getContext(), group.getGroupId());
                break;
        }
    }

    private static boolean isNameEditFailed(Boolean result) throws Exception {
        // Inverts the result so the filter keeps only failed renames, for example false becomes
        // true and passes.
        return !result;
    }

    private void showEditNameError(Boolean result) throws Exception {
        ToastUtils.showToast(getContext(), R.string.edit_group_name_failed);
    }

    private static boolean isAliasEditFailed(Boolean result) throws Exception {
        // The same inversion for alias edits.
        return !result;
    }

    private void showEditAliasError(Boolean result) throws Exception {
        ToastUtils.showToast(getContext(), R.string.edit_group_alias_failed);
    }

    /**
     * Leave success needs no extra handling here beyond the doOnNext step, so this subscriber only
     * gives subscribe() a success callback.
     */
    private static void ignoreResult(String groupId) throws Exception {
    }

    private void clearNotification(String groupId) throws Exception {
        NotificationDispatcher.cancelIm(requireContext(), groupId);
    }

    private void showLeaveGroupError(Throwable throwable) throws Exception {
        ToastUtils.showToast(requireContext(), R.string.leave_group_failed);
    }

    @BindView(com.cyvabex.R.id.cardViewMembers)
    CardView cardViewMembers;
    @BindView(com.cyvabex.R.id.recyclerView_members)
    RecyclerView recyclerViewMembers;
    @BindView(com.cyvabex.R.id.divider_more)
    View dividerMore;
    @BindView(com.cyvabex.R.id.tv_more)
    TextView tvMore;

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.tv_more)
    void showAllMembers() {
        // Opens the full member list, for groups larger than the short list shown here.
        GroupMemberListActivity.start(getContext(), group.getGroupId());
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.tvDelConversation)
    void popupDelConversationView() {
        // Request code 7 brings the confirmation back to onActivityResult(), which deletes the
        // conversation.
        BasicConfirmActivity.startForResultFromFragment(this,
                getString(R.string.del_conversation_title),
                getString(R.string.Remove), 7);
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.tvSettings)
    void showGroupSettings() {
        // Guards against a deleted group, because the list titles and labels read its live fields.
        if (group == null || !group.isValid()) return;
        // Ids 1, 2 and 3 must match the itemId branches in case 1 of onActivityResult(). The list
        // is started with request code 1.
        List<BasicSingleSelectActivity.ItemData> options = Lists.newArrayList(new BasicSingleSelectActivity.ItemData[]{
                new BasicSingleSelectActivity.ItemData(1, getString(R.string.edit_group_name)),
                new BasicSingleSelectActivity.ItemData(2, getString(R.string.edit_group_alias)),
                new BasicSingleSelectActivity.ItemData(3, getString(R.string.leave_group))});
        BasicSingleSelectActivity.start(this, group.getGroupName(), null, null, options, 1);
    }

    /**
     * Disables the four call, chat and camera icons and the four text actions that operate on the
     * group.
     */
    private void disableMenus() {
        for (ImageView menu : menuList) {
            menu.setEnabled(false);
        }
        for (TextView func : funcList) {
            func.setEnabled(false);
        }
    }

    @BindView(com.cyvabex.R.id.avatarView)
    AvatarView avatarView;
    @BindView(com.cyvabex.R.id.tvName)
    TextView tvName;
    @BindView(com.cyvabex.R.id.tvMemberCount)
    TextView tvMemberCount;
    @BindView(com.cyvabex.R.id.tvDeleteMembers)
    TextView tvDeleteMembers;
    @BindView(com.cyvabex.R.id.tvDelConversation)
    TextView tvDelConversation;
    @BindViews({R.id.ivVideoCall, R.id.ivVoiceCall, R.id.ivMessage, R.id.ivCamera})
    List<ImageView> menuList;
    @BindViews({R.id.tvAddMembers, R.id.tvDeleteMembers, R.id.tvDelConversation, R.id.tvSettings})
    List<TextView> funcList;

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.tvAddMembers)
    void addMembers() {
        if (group == null || !group.isValid()) return;
        List<String> uids = Lists.newArrayList();
        // All current member uids, not just the shown rows, go to the picker, for example five
        // members means five uids.
        for (ServerMember member : group.getMembers()) {
            uids.add(member.getUid());
        }
        ChooseUserActivity.startAddMembers(
                getActivity(),
                false,
                2,
                getString(R.string.title_group_add_members),
                true,
                "",
                group.getGroupId(),
                (ArrayList<String>) uids
        );
        // The host closes right after the picker starts, except inside MainActivity where
        // finishActivity() returns early.
        finishActivity();
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.tvDeleteMembers)
    void deleteMembers() {
        GroupMemberListActivity.startWithMode(getContext(), group.getGroupId(), 2);
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.ivVideoCall)
    void startGroupVideoCall() {
        // Calls and the camera first go through GroupPermissionHelper, and the permission results
        // come back through onRequestPermissionsResult() below.
        GroupPermissionHelper.requestAudioVideoPermissions(this);
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.ivVoiceCall)
    void startGroupVoiceCall() {
        GroupPermissionHelper.requestAudioPermissions(this);
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.ivMessage)
    void startGroupChat() {
        MessageActivity.launch(getActivity(),
                Person.fromIdsAndAvatars(null, group.getGroupId(), group.getGroupName(), null, null),
                "GroupInfoFragment");
        // Also reached after a photo or video is sent, so the sender lands in the group
        // conversation.
        finishActivity();
    }

    @SuppressWarnings("unused")
    @OnClick(com.cyvabex.R.id.ivCamera)
    void startCamera() {
        GroupPermissionHelper.requestCameraPermissions(this);
    }

    private void applyMenuTint() {
        for (ImageView menu : menuList) {
            // Each icon gets a tinted copy in the theme color instead of having its shared
            // drawable changed.
            menu.setImageDrawable(DrawableUtils.tintDrawableCopy(menu.getDrawable(), ThemeDrawables.getThemeColor(getContext())));
            ViewUtils.setRippleBackground(menu, false);
        }
    }

    private void refreshViews() {
        // A null or deleted group, for example after leaving it, sends the dropout result and
        // closes instead of drawing.
        if (group == null || !group.isValid()) {
            exitIfGroupMissing();
            return;
        }

        // The text is set only when the name differs, which avoids a needless relayout on each
        // Realm callback.
        if (!TextUtils.equals(tvName.getText().toString(), group.getGroupName())) {
            tvName.setText(group.getGroupName());
        }
        avatarView.setGroup(group);

        final int count = group.getMembers().size();
        // The "more" row appears only when members exceed the visible rows, for example four
        // members with a limit of three.
        if (count <= maxDisplayMembers) {
            dividerMore.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            dividerMore.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
        }
        // Zero and one both use the singular string because only a count above one picks the
        // plural.
        tvMemberCount.setText(getString(count > 1 ? R.string.many_members : R.string.one_member, count));
        ViewGroup.LayoutParams params = recyclerViewMembers.getLayoutParams();
        // The list is sized to fit every adapter row plus 16 dp padding, for example three rows of
        // height h give 3h plus 16 dp in pixels, so the card never scrolls inside itself.
        params.height = memberAdapter.getItemCount() * getResources().getDimensionPixelSize(R.dimen.row_item_group_member_list_small_height)
                +  DensityUtils.dpToPx(getContext(), 16);
        recyclerViewMembers.setLayoutParams(params);
        cardViewMembers.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Deleting the conversation is offered only when the parent view name passed through
        // launch() is exactly "MessageFragment".
        tvDelConversation.setVisibility("MessageFragment".equals(getArguments().getString("extra_parent_view_name")) ? View.VISIBLE : View.GONE);
        // Only the group owner sees the remove-members action.
        tvDeleteMembers.setVisibility(group.isOwnedBySelf() ? View.VISIBLE : View.GONE);
    }

    private List<ServerMember> getSortedMembers(RealmResults<ServerMember> members) {
        // The sort is ascending by relationType, and the loop stops once maxDisplayMembers copies
        // are collected, for example ten members with a limit of three yield the first three after
        // sorting.
        RealmResults<ServerMember> sorted = ((OrderedRealmCollection)members).sort("relationType", Sort.ASCENDING);
        List<ServerMember> result = Lists.newArrayList();
        for (ServerMember member : sorted) {
            result.add(member.copy());
            if (result.size() >= maxDisplayMembers) break;
        }
        return result;
    }

    private void exitIfGroupMissing() {
        // Does nothing if the host activity is already gone.
        if (isActivityGone()) return;
        Intent result = new Intent();
        // Reports the group id back to the caller under the dropout extra with RESULT_OK. groupId
        // stays null when the group was never found.
        result.putExtra("extra_drop_out_group_id", groupId);
        setResultAndClose(Activity.RESULT_OK, result);
        finishActivity();
    }

    @Override
    public void finishActivity() {
        // Inside MainActivity the fragment is embedded, so closing the activity is skipped. Every
        // caller of finishActivity() in this class goes through this check.
        if (getActivity() instanceof MainActivity) return;
        super.finishActivity();
    }

    public static GroupInfoFragment newInstance(String groupId, String parentViewName) {
        GroupInfoFragment fragment = new GroupInfoFragment();

        Bundle bundle = new Bundle();
        // Both values become arguments. onViewCreated() reads the id and refreshViews() reads the
        // parent view name.
        bundle.putString("extra_group_id", groupId);
        bundle.putString("extra_parent_view_name", parentViewName);
        fragment.setArguments(bundle);

        return fragment;
    }

    void openCamera() {
        // Request code 6 routes the capture back to the camera branch of onActivityResult().
        CameraActivity.start(this, 6);
    }

    public void startVideoCallPicker() {
        openMemberList(4, true);
    }

    public void startVoiceCallPicker() {
        openMemberList(5, false);
    }

    void showCameraPermissionRationale() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera) + "" + getString(R.string.Permission_storage) + "" +
                        getString(R.string.Permission_microphone),
                getString(R.string.Permission_open_camera), null);
    }

    void showCameraMicPermissionRationale() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera_and_microphone), getString(R.string.Permission_content_video_call), null);
    }

    void showMicPermissionRationale() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_microphone), getString(R.string.Permission_content_voice_call), null);
    }

    private void openMemberList(int requestCode, boolean isVideoCall) {
        // The request code, 4 or 5, comes back in onActivityResult() as the call type. The mode
        // argument differs between video and voice.
        GroupMemberListActivity.startForFragmentResult(this, group.getGroupId(), isVideoCall ? 7 : 3, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to GroupPermissionHelper together with this fragment.
        GroupPermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ServerMember user = (ServerMember)adapter.getItem(position);
        if (user == null) return;
        // Opens the member's profile from the group, using the tapped row's avatar as the
        // shared-element anchor and the member's conversation key as its note.
        InfoActivity.startFromGroup(requireActivity(),
                Person.fromServerMember(user).setNote(ConversationKeys.conversationKey(user)),
                group.getGroupId(),
                view.findViewById(R.id.avatar), null, "GroupInfoFragment");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap on the avatar behaves like a tap on the row, and the add-friend button sends a
        // friend request built from the member's stored details.
        if (view.getId() == R.id.avatar) {
            onItemClick(adapter, view, position);
        } else if (view.getId() == R.id.tv_add_friend) {
            ServerMember user = (ServerMember)adapter.getItem(position);
            BuddyRelationSync.addFriendWithDetails(this, realm, null, user.getFriend(), user.getUid(), null, user.getDisplayName(), user.getAvatarUrl(), user.getHdAvatarUrl(), user.getSortKey(), null, "groupInfo", null);
        }
    }
}
