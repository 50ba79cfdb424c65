/*
 * Shows the details screen for one conversation: either a single contact or a group, as given by
 * the "person" intent extra. One RecyclerView holds everything: a header with avatar, name and
 * member count, an optional add-members row, the member rows (for groups only) and a footer with
 * the settings controls. Realm change listeners keep the views current, on a contact query in
 * contact mode or on the group and its members in group mode. onDestroy removes those listeners.
 * The mute and sticky toggles are debounced through a Handler before they are saved. Edits and
 * confirmations open other screens, and their results come back through onActivityResult, keyed by
 * request code. setupMemberList must run before setupDetailViews, because it inflates the header
 * and footer whose views the second step fills.
 */
package com.zenrimex.cyvabex.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.BasicSingleSelectActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.document.DocumentManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.BuddyTasks;
import com.zenrimex.cyvabex.rx.GroupRequests;
import com.zenrimex.cyvabex.ui.background.BackgroundCategoryActivity;
import com.zenrimex.cyvabex.ui.group.GroupMemberListAdapter;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter click, child-click and long-click listeners are registered only in group mode, so
 * their handlers may rely on serverGroup and groupId being set.
 */
public class MessageDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Request codes handled in onActivityResult. EDIT_GROUP_NAME is a two-step chain: its result
     * comes from the one-item menu and opens the name editor, whose own result returns under
     * EDIT_GROUP_NAME_INNER with the new name.
     */
    private static final int EDIT_GROUP_NAME_REQUEST_CODE = 10;
    private static final int EDIT_GROUP_NAME_INNER_REQUEST_CODE = 11;
    private static final int CLEAR_CHAT_HISTORY_REQUEST_CODE = 12;
    private static final int LEAVE_GROUP_REQUEST_CODE = 13;
    private static final int EDIT_GROUP_ALIAS_REQUEST_CODE = 14;
    private static final int BACKGROUND_CATEGORY_REQUEST_CODE = 15;

    /**
     * Caps the member rows until the footer's more link is tapped. For example, a group of 25
     * first shows 10 rows and the link.
     */
    private static final int MAX_MEMBER_COUNT = 10;

    @BindView(R.id.recyclerView_members)
    RecyclerView recyclerViewMembers;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Set only in group mode. In contact mode contact is set instead, and serverGroup stays null.
     */
    private ServerGroup serverGroup;
    private ServerFriend contact;

    /**
     * These views are assigned while the header and footer are inflated, so they are only usable
     * once setupMemberList has built the adapter.
     */
    private View headerView;
    private AvatarView avatarView;
    private TextView nameText;
    private TextView memberCountText;
    private TextView leaveGroupText;
    private View myAliasLayout;
    private TextView myAliasText;
    private CheckBox muteNotificationsCheckBox;
    private CheckBox stickyOnTopCheckBox;

    /**
     * The avatar URLs and name last shown. updateName and updateAvatar compare against them so
     * that they redraw only on a real change.
     */
    private String avatarUrl;
    private String secondaryAvatarUrl;
    private String displayName;
    /**
     * Once true, toMemberList no longer caps the list, and this also holds for every later
     * member-change event.
     */
    private boolean showAllMembers;

    /**
     * Kept in a field so that stopContactQuery can remove its listener in onDestroy.
     */
    private RealmResults<ServerFriend> contactResults;

    private GroupMemberListAdapter memberAdapter;

    /**
     * Set only in group mode; in contact mode finishWithDropOut puts null into its result extra.
     */
    private String groupId;

    /**
     * Read from the intent extra. updateName and updateAvatar later write the freshest name and
     * avatar URLs back into it.
     */
    private Person person;

    private MessageHandler handler = new MessageHandler(this);

    /**
     * Dispatches the delayed messages posted by scheduleMuteUpdate (what 100) and
     * scheduleStickyUpdate (what 101) to the matching save method.
     */
    static class MessageHandler extends WeakHandler<MessageDetailsActivity> {

        MessageHandler(MessageDetailsActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, MessageDetailsActivity activity) {
            if (msg.what == 100) {
                activity.saveMuteNotifications();
            } else if (msg.what == 101) {
                activity.saveStickyOnTop();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_details;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Details);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupMemberList uses the @BindView fields, so it runs after the base onCreate.
        super.onCreate(savedInstanceState);
        setupMemberList();
        // setupMemberList finishes the screen when the group is missing, and then it returns
        // before the adapter, header and footer exist, so setupDetailViews must not run.
        if (isFinishing()) {
            return;
        }
        setupDetailViews();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending messages drops any mute or sticky save still waiting out its 500 ms
        // delay.
        stopContactQuery();
        releaseGroup();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled confirm or editor returns a non-OK code, so it is ignored for every request
        // code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EDIT_GROUP_NAME_REQUEST_CODE:
                // Reached when the user picks the single item of the menu opened by onAvatarClick.
                // It opens the name editor prefilled with the current group name.
                UserNameEditActivity.startFromActivityWithHint(this,
                        getString(R.string.title_edit_name, this.serverGroup.getGroupName()), this.serverGroup.getGroupName(),
                        getString(R.string.group_new_hint), true, EDIT_GROUP_NAME_INNER_REQUEST_CODE);
                break;
            case EDIT_GROUP_NAME_INNER_REQUEST_CODE:
                onEditGroupNameResult(data);
                break;
            case CLEAR_CHAT_HISTORY_REQUEST_CODE:
                clearChatHistory();
                break;
            case LEAVE_GROUP_REQUEST_CODE:
                leaveGroup();
                break;
            case EDIT_GROUP_ALIAS_REQUEST_CODE:
                onAliasEdited(data);
                break;
            // The background picker returning OK closes this screen too, without setting a result
            // of its own.
            case BACKGROUND_CATEGORY_REQUEST_CODE:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter for either mode. Contact mode creates or looks up the ServerFriend,
     * starts its query and uses an empty member list. Group mode loads the group, registers its
     * listeners, and then fills the list from its members.
     */
    private void setupMemberList() {
        person = getIntent().getParcelableExtra("person");
        if (!person.isGroup()) {
            contact = BuddyRelationSync.obtainServerFriend(realm, person.getUid(), person.getUri(), false,
                    person.getDisplayName(), person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(), person.getCyvaBexId(), true);
            queryContact();
            memberAdapter = new GroupMemberListAdapter(R.layout.row_item_details_member_list_small, Lists.<ServerMember>newArrayList(), 6);
            memberAdapter.addFooterView(createFooterView(false));
        } else {
            serverGroup = ServerGroupHelpers.findGroup(realm, person.getUid());
            // A missing or deleted group ends the screen right away, leaving memberAdapter null.
            if (serverGroup == null || !serverGroup.isValid()) {
                finishWithDropOut();
                return;
            }
            observeGroup();

            // observeGroup runs before this, so changes written to Realm by updateGroup afterwards
            // reach the listeners.
            groupId = serverGroup.getGroupId();
            ServerGroupHelpers.updateGroup(groupId);
            // The footer gets the more link only when the group has more members than the capped
            // list shows. With 12 members the list holds 10 and 12 > 10 shows the link; with
            // exactly 10 it stays hidden.
            List<ServerMember> list = toMemberList(serverGroup.getMembers());
            memberAdapter = new GroupMemberListAdapter(R.layout.row_item_details_member_list_small, list, 6);
            memberAdapter.setOnItemClickListener(this);
            memberAdapter.setOnItemChildClickListener(this);
            memberAdapter.setOnItemLongClickListener(this);
            memberAdapter.addFooterView(createFooterView(serverGroup.getMembers().size() > list.size()));
        }

        // Headers appear in the order they are added: the info header first, then the add-members
        // row, which kids mode leaves out.
        memberAdapter.addHeaderView(createHeaderView());
        if (!App.isKidsMode()) {
            memberAdapter.addHeaderView(createAddMembersView());
        }

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turns off the cross-fade on changed rows, since the member list is replaced on every
        // Realm change.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerViewMembers.setItemAnimator(itemAnimator);
        recyclerViewMembers.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerViewMembers.setAdapter(memberAdapter);
    }

    /**
     * Fills the header and footer views created by setupMemberList. It reads the mute and sticky
     * flags from the contact or the group and shows the alias, member count and leave controls
     * only for groups.
     */
    private void setupDetailViews() {
        boolean isMute, isSticky;
        if (!person.isGroup()) {
            refreshUserInfo();
            isMute = contact.isMute();
            isSticky = contact.isSticky();

            myAliasLayout.setVisibility(View.GONE);
            memberCountText.setVisibility(View.GONE);
            leaveGroupText.setVisibility(View.GONE);
        } else {
            refreshGroupHeader();
            isMute = serverGroup.isMuted();
            isSticky = serverGroup.isSticky();

            myAliasLayout.setVisibility(View.VISIBLE);
            memberCountText.setVisibility(View.VISIBLE);
            leaveGroupText.setVisibility(View.VISIBLE);

            ServerMember self = serverGroup.getSelf();
            if (self != null) {
                myAliasText.setText(self.getDisplayName());
            }
        }

        // The check listeners are already attached, so if setChecked changes a box's state it also
        // schedules a save, which writes back the same stored value.
        muteNotificationsCheckBox.setChecked(isMute);
        stickyOnTopCheckBox.setChecked(isSticky);

        ViewCompat.setBackground(headerView, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));
        ViewCompat.setBackground(myAliasLayout, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));

        refreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(this));
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is enabled only for groups, because onRefresh refreshes the group looked
        // up by the person's uid.
        refreshLayout.setEnabled(person.isGroup());
    }

    /**
     * Empty success consumer for deleteMember's subscription; the group refresh already happens in
     * doOnNext.
     */
    private static void ignore(String groupId) throws Exception {
    }

    private View createHeaderView() {
        headerView = View.inflate(this, R.layout.layout_message_details_header,
                null);
        avatarView = (AvatarView) headerView.findViewById(R.id.avatarView);
        nameText = (TextView) headerView.findViewById(R.id.tvName);
        memberCountText = (TextView) headerView.findViewById(R.id.tvMemberCount);
        // A tap anywhere on the header acts as an avatar tap.
        headerView.setOnClickListener(v -> onHeaderClick(v));
        return headerView;
    }

    private void onHeaderClick(View v) {
        onAvatarClick();
    }

    private View createAddMembersView() {
        View view = View.inflate(this, R.layout.layout_add_members_small, null);
        view.findViewById(R.id.view_top_space).setVisibility(person.isGroup() ? View.VISIBLE : View.GONE);
        VectorCompatTextView tvAddMembers = view.findViewById(R.id.tvAddMembers);
        tvAddMembers.setIconColor(ThemeDrawables.getThemeColor(this));
        // In a group this row adds members to the current group; for a contact it starts a new
        // group.
        tvAddMembers.setText(person.isGroup() ? R.string.Add_members : R.string.title_group_new);

        ViewCompat.setBackground(tvAddMembers, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));

        view.setOnClickListener(v -> onAddMembersClick(v));
        return view;
    }

    private void onAddMembersClick(View view) {
        if (person.isGroup()) {
            List<String> invitedIdList = Lists.newArrayList();
            // Collects the uids of all members, not only the capped visible list, and passes them
            // to the chooser along with the group id.
            for (ServerMember member : toAllMemberList(serverGroup.getMembers())) {
                invitedIdList.add(member.getUid());
            }

            // The cast holds because Guava's Lists.newArrayList returns an ArrayList.
            ChooseUserActivity.start(this, false, 2, getString(R.string.title_group_add_members), true, "", serverGroup.getGroupId(), (ArrayList<String>) invitedIdList);
        } else {
            List<String> selectedIds = Lists.newArrayList(new String[] {});

            ChooseUserActivity.start(this, false, 2, getString(R.string.title_group_add_members), true, "", "", (ArrayList<String>) selectedIds, true);
        }
    }

    /**
     * The footer is shared by both modes. It assigns the settings fields read elsewhere, and
     * showMore decides whether the divider and the more link are visible.
     */
    private View createFooterView(boolean showMore) {
        View view = View.inflate(this, R.layout.layout_message_details_footer, null);
        leaveGroupText = (TextView) view.findViewById(R.id.tv_leave_group);
        myAliasText = (TextView) view.findViewById(R.id.tv_my_alias);
        myAliasLayout = view.findViewById(R.id.ll_my_alias);
        muteNotificationsCheckBox = (CheckBox) view.findViewById(R.id.cb_mute_notifications);
        stickyOnTopCheckBox = (CheckBox) view.findViewById(R.id.cb_sticky_on_top);
        View setBackgroundView = view.findViewById(R.id.tv_set_background);
        View clearHistoryView = view.findViewById(R.id.tv_clear_history);
        View dividerView = view.findViewById(R.id.view_divider);
        View bottomSpaceView = view.findViewById(R.id.view_bottom_space);
        TextView moreView = (TextView) view.findViewById(R.id.tv_more);

        dividerView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The bottom spacer is shown only for groups.
        bottomSpaceView.setVisibility(person.isGroup() ? View.VISIBLE : View.GONE);

        leaveGroupText.setOnClickListener(v -> onLeaveGroupClick(v));
        myAliasLayout.setOnClickListener(v -> onEditAliasClick(v));
        muteNotificationsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMuteCheckedChanged(buttonView, isChecked));
        stickyOnTopCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onStickyCheckedChanged(buttonView, isChecked));
        clearHistoryView.setOnClickListener(v -> onClearHistoryClick(v));
        setBackgroundView.setOnClickListener(v -> onSetBackgroundClick(v));
        ViewCompat.setBackground(setBackgroundView, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));
        moreView.setOnClickListener(v -> onShowMoreMembers(dividerView, moreView, v));
        return view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem returns null for a position outside the data, for example a header or footer,
        // and such a click does nothing.
        ServerMember member = (ServerMember) adapter.getItem(position);
        if (member == null) {
            return;
        }
        // Opens the member's profile. It passes the conversation key as the note, the self flag,
        // the group id, and the row avatar for the transition.
        InfoActivity.startFromGroup(this, Person
                .fromServerMember(member)
                .setNote(ConversationKeys.conversationKey(member))
                .setSelf(member.isSelf()), groupId, view.findViewById(R.id.avatar), null, getLogTag());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // An avatar tap behaves like a row tap, while the add-friend button sends a friend request
        // built from the member's stored details.
        if (view.getId() == R.id.avatar) {
            onItemClick(adapter, view, position);
        } else if (view.getId() == R.id.tv_add_friend) {
            ServerMember member = ((ServerMember) adapter.getItem(position));
            if (member == null) {
                return;
            }

            BuddyRelationSync.addFriend(this, realm, null, member.getFriend(), member.getUid(), null, member.getDisplayName(), member.getAvatarUrl(),
                    member.getHdAvatarUrl(), member.getPhone(), null, getLogTag(), null);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the group owner gets the delete menu. Returning false leaves the long press
        // unconsumed.
        if (!serverGroup.isOwnedBySelf()) {
            return false;
        }
        final ServerMember member = (ServerMember) adapter.getItem(position);
        // The owner's own row is excluded, so the owner cannot remove themselves here.
        if (member != null && !member.isSelf()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{getResources().getString(R.string.Delete)},
                    (dialog, which) -> this.deleteMember(member, dialog, which));
            builder.create().show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends a remove request for one member. On success, and also when the request fails with
     * CodedException code 2010, it emits the group id, which goes to
     * ServerGroupHelpers.updateGroup. Any other error shows a failure toast. Progress shows on
     * subscribe and is dismissed on terminate or dispose, so completion, error and cancellation
     * all clear it.
     */
    private void deleteMember(final ServerMember member, DialogInterface dialog, int which) {
        addDisposable(GroupManager.removeGroupMembers(serverGroup.getGroupId(), Lists.newArrayList(new String[]{member.getUid()}))
                .onErrorResumeNext(err -> {
                    if (!(err instanceof CodedException)) {
                        return Observable.error(err);
                    }
                    // Code 2010 is handled like success: the stream continues with the group id
                    // instead of failing.
                    if (((CodedException) err).getCode() == 2010) {
                        return Observable.just(serverGroup.getGroupId());
                    }
                    return Observable.error(err);
                })
                .doOnNext(groupId -> ServerGroupHelpers.updateGroup(groupId))
                .doOnSubscribe(disposable -> showDeletingProgress(disposable))
                .doOnTerminate(() -> dismissProgress())
                .doOnDispose(() -> dismissProgress())
                .subscribe(groupId -> ignore(groupId),
                        throwable -> showDeleteMembersError(throwable)));
    }

    private void showDeletingProgress(Disposable disposable) throws Exception {
        showProgress(getString(R.string.delete_group_members_ing));
    }

    private void showDeleteMembersError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.group_delete_members_failed);
    }

    /**
     * The event value is ignored; the save reads the box's state when it runs.
     */
    private void onMuteCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scheduleMuteUpdate();
    }

    private void onStickyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scheduleStickyUpdate();
    }

    private void onClearHistoryClick(View v) {
        showClearHistoryConfirm();
    }

    private void onSetBackgroundClick(View v) {
        openBackgroundPicker();
    }

    /**
     * The flag is set before toMemberList runs, because that method reads it to skip the cap.
     * Hiding the divider and link is posted to the view queue, so it runs after this click is
     * handled.
     */
    private void onShowMoreMembers(View dividerView, TextView moreView, View v) {
        showAllMembers = true;
        memberAdapter.setNewData(toMemberList(serverGroup.getMembers()));
        dividerView.post(() -> hideViews(dividerView, moreView));
    }

    private static void hideViews(View dividerView, TextView moreView) {
        dividerView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
    }

    /**
     * For a contact it opens the profile with a shared-element transition from the header avatar.
     * For a group it opens a one-item menu whose OK result starts the rename chain in
     * onActivityResult.
     */
    private void onAvatarClick() {
        if (!person.isGroup()) {
            InfoActivity.startWithTransition(this, person.setNote(ConversationKeys.conversationKey(person)), avatarView, null, getLogTag());
        } else {
            List<BasicSingleSelectActivity.ItemData> itemDatas = Lists.newArrayList();
            itemDatas.add(new BasicSingleSelectActivity.ItemData(-1, getString(R.string.edit_group_name)));
            BasicSingleSelectActivity.start(this, serverGroup.getGroupName(), null, null, itemDatas, EDIT_GROUP_NAME_REQUEST_CODE);
        }
    }

    /**
     * renameGroup emits a success flag, and the filter keeps only false values, so a toast appears
     * only on failure and success emits nothing here.
     */
    private void onEditGroupNameResult(Intent data) {
        String groupName = UserNameEditActivity.getNameExtra(data);
        addDisposable(GroupManager.renameGroup(serverGroup.getGroupId(), groupName)
                .filter(s -> !s)
                .doOnNext(allSuccess -> showEditGroupNameError(allSuccess))
                .subscribe());
    }

    private void showEditGroupNameError(Boolean allSuccess) throws Exception {
        ToastUtils.showToast(this, R.string.edit_group_name_failed);
    }

    private void showClearHistoryConfirm() {
        BasicConfirmActivity.startForResultFromActivity(this, getString(R.string.Are_you_sure_clear_chat_history),
                getString(R.string.Clear), CLEAR_CHAT_HISTORY_REQUEST_CODE);
    }

    /**
     * Clears any notification for the conversation, then runs a RealmTask through TaskRunner with
     * the person's uid as its data.
     */
    private void clearChatHistory() {
        NotificationDispatcher.cancelIm(this, person.getUid());
        TaskRunner.run(new RealmTask<String>("MessageDetailsActivity.clearHistory", this, person.getUid()) {
            @Override
            protected void execute(String data) {
                // Without a matching conversation there is nothing to clear.
                Conversation conversation = realm.where(Conversation.class).equalTo("uid", data).findFirst();
                if (conversation == null) {
                    return;
                }
                // Every call log of the conversation is deleted in a single transaction, so either
                // all of them are removed or, on failure, none are.
                realm.beginTransaction();
                try {
                    for (CallLog callLog : ConversationManager.queryLogsOfConversation(realm, conversation)) {
                        // Documents are released before deleteFromRealm, because a deleted Realm
                        // object can no longer be read.
                        DocumentManager.releaseCallLogDocumentsInTransaction(realm, callLog);
                        callLog.deleteFromRealm();
                    }
                    // The conversation row itself is kept, but its last-message type and content
                    // are reset.
                    conversation.setTypeValue(-1);
                    conversation.setContentValue("");
                    realm.commitTransaction();
                } catch (Throwable e) {
                    // The check is needed because a failed commitTransaction may already have
                    // ended the transaction. Any throwable is caught, so the logs stay unchanged
                    // and nothing is reported.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    private void showLeaveGroupConfirm() {
        BasicConfirmActivity.startForResultFromActivity(this,
                getString(R.string.Are_you_sure_leave_group), getString(R.string.leave_group), LEAVE_GROUP_REQUEST_CODE);
    }

    /**
     * A group that was deleted meanwhile just ends the screen as dropped out. Otherwise the leave
     * request clears the group's notification and then finishes with the drop-out result; an error
     * shows a toast and the screen stays open.
     */
    private void leaveGroup() {
        if (serverGroup == null || !serverGroup.isValid()) {
            finishWithDropOut();
            return;
        }

        // doOnNext runs before the subscriber's onNext, so the notification is cleared before
        // finishOnLeave.
        addDisposable(GroupManager.leaveGroup(serverGroup).doOnNext(groupId -> notifyGroupLeft(groupId))
                .subscribe(groupId -> finishOnLeave(groupId),
                        throwable -> showLeaveGroupError(throwable)));
    }

    private void notifyGroupLeft(String groupId) throws Exception {
        NotificationDispatcher.cancelIm(this, groupId);
    }

    private void finishOnLeave(String groupId) throws Exception {
        finishWithDropOut();
    }

    private void showLeaveGroupError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.leave_group_failed);
    }

    /**
     * Without a self member in the group the editor is not opened.
     */
    private void editMyAlias() {
        ServerMember self = serverGroup.getSelf();
        if (self == null) {
            return;
        }
        UserNameEditActivity.startFromActivityWithHint(this,
                getString(R.string.title_edit_alias, self.getDisplayName()), self.getDisplayName(),
                getString(R.string.edit_group_alias_hint), true, EDIT_GROUP_ALIAS_REQUEST_CODE);
    }

    /**
     * On a true result the alias text is updated directly; on false a toast shows and the old
     * alias stays.
     */
    private void onAliasEdited(Intent data) {
        String newName = UserNameEditActivity.getNameExtra(data);
        addDisposable(GroupManager.updateMemberInfo(serverGroup, newName)
                .doOnNext(result -> showAliasResult(newName, result))
                .subscribe());
    }

    private void showAliasResult(String newName, Boolean result) throws Exception {
        if (result) {
            myAliasText.setText(newName);
        } else {
            ToastUtils.showToast(this, R.string.edit_group_alias_failed);
        }
    }

    private void onLeaveGroupClick(View view) {
        showLeaveGroupConfirm();
    }

    private void onEditAliasClick(View view) {
        editMyAlias();
    }

    /**
     * Removing the pending message restarts the 500 ms window. For example, toggling on at 0 ms
     * and off at 300 ms gives one save at 800 ms, which reads the final state.
     */
    private void scheduleMuteUpdate() {
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 500L);
    }

    /**
     * Writes a mute value of 1 or 0 into a copy of the friend or group for local storage, merged
     * with the server push setting, which is the inverse of mute. Push errors are replaced by an
     * empty stream. The conversation's mute flag is updated either way.
     */
    private void saveMuteNotifications() {
        int mute = muteNotificationsCheckBox.isChecked() ? 1 : 0;
        if (!person.isGroup()) {
            Observable.merge(MtcUserManager.updateServerFriend(contact.copy().withMute(mute)),
                            BuddyTasks.pushIm(contact.getUid(), !muteNotificationsCheckBox.isChecked()).onErrorResumeNext(Observable.empty())).subscribe();
        } else {
            Observable.merge(GroupManager.cacheGroupSettings(serverGroup.copy().setMute(mute)), GroupRequests
                    .imPush(serverGroup.getGroupId(), !muteNotificationsCheckBox.isChecked()).onErrorResumeNext(Observable.empty())).subscribe();
        }

        ConversationManager.updateMute(person.getUid(), mute);
    }

    private void scheduleStickyUpdate() {
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 500L);
    }

    /**
     * Sticky is stored only locally, with no push request, and the conversation is also updated
     * with the current display name.
     */
    private void saveStickyOnTop() {
        int sticky = stickyOnTopCheckBox.isChecked() ? 1 : 0;
        if (!person.isGroup()) {
            MtcUserManager.updateServerFriend(contact.copy().withSticky(sticky)).subscribe();
        } else {
            GroupManager.cacheGroupSettings(serverGroup.copy().setSticky(sticky)).subscribe();
        }
        ConversationManager.updateSticky(person.getUid(), person.getDisplayName(), sticky);
    }

    private void openBackgroundPicker() {
        BackgroundCategoryActivity.start(this, person.getUid(), BACKGROUND_CATEGORY_REQUEST_CODE);
    }

    /**
     * updateName runs first. When avatarUrl is still empty, it draws the avatar from the person's
     * name, and updateAvatar then redraws it only if a URL changed.
     */
    private void refreshUserInfo() {
        updateName();
        updateAvatar();
    }

    /**
     * Prefers the contact's non-empty name over the person's name. The header is updated only when
     * the chosen name differs from the one last shown.
     */
    private void updateName() {
        String displayName = person.getDisplayName();
        boolean updated = false;
        if (contact != null) {
            String name = contact.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                displayName = name;
            }
        }

        if (!TextUtils.equals(this.displayName, displayName)) {
            updated = true;
            this.displayName = displayName;
            person.setDisplayName(displayName);
        }

        if (updated) {
            nameText.setText(person.getDisplayName());

            if (TextUtils.isEmpty(avatarUrl)) {
                avatarView.setFromPerson(person);
            }
        }
    }

    /**
     * Each URL comes from the contact first and falls back to the person separately. For example,
     * an empty contact thumbnail with a non-empty contact avatar uses the person's small URL and
     * the contact's large one.
     */
    private void updateAvatar() {
        String small = null;
        String large = null;
        if (contact != null) {
            small = contact.getThumbnailUrl();
            large = contact.getAvatarUrl();
        }
        if (TextUtils.isEmpty(small)) {
            small = person.getAvatarSmall();
        }
        if (TextUtils.isEmpty(large)) {
            large = person.getAvatarLarge();
        }

        boolean updated = false;
        if (!TextUtils.equals(avatarUrl, small)) {
            avatarUrl = small;
            person.setAvatarSmall(small);
            updated = true;
        }
        if (!TextUtils.equals(secondaryAvatarUrl, large)) {
            secondaryAvatarUrl = large;
            person.setAvatarLarge(large);
            updated = true;
        }

        if (updated) {
            avatarView.setFromPerson(person);
        }
    }

    private void queryContact() {
        // Matches friends with the same uid, or, when a phone number is known, any friend whose
        // phone contains it. The number comes from the contact, or else from the person's uri.
        RealmQuery<ServerFriend> uRealmQuery = realm.where(ServerFriend.class).equalTo("uid", person.getUid());
        String phoneNumber = contact != null && !TextUtils.isEmpty(contact.getPhone()) ?
                contact.getPhone() : UserIdUtils.getPhoneNumberOrNull(person.getUri());
        if (!TextUtils.isEmpty(phoneNumber)) {
            // contains is a substring match, so a stored number with a prefix around it still
            // matches.
            uRealmQuery.or().beginGroup().isNotNull("phone").isNotEmpty("phone")
                    .contains("phone", phoneNumber).endGroup();
        }
        contactResults = uRealmQuery.findAll();

        // The listener keeps the phone number found at query time, even if the contact's phone
        // changes later.
        final String finalPhoneNumber = phoneNumber;
        contactResults.addChangeListener((results, changeSet) -> onContactChanged(finalPhoneNumber, results, changeSet));
    }

    private void onContactChanged(String phoneNumber, RealmResults<ServerFriend> serverFriends, OrderedCollectionChangeSet changeSet) {
        // An insertion or deletion means the set of matching friends changed, so the contact is
        // obtained again using the values currently shown. Any change, including an update,
        // refreshes the name and avatar.
        if (changeSet.getDeletionRanges().length > 0 || changeSet.getInsertionRanges().length > 0) {
            contact = BuddyRelationSync.obtainServerFriend(realm, person.getUid(), person.getUri(), false, displayName, avatarUrl, secondaryAvatarUrl, phoneNumber, true);
        }
        refreshUserInfo();
    }

    private void stopContactQuery() {
        if (contactResults != null) {
            contactResults.removeAllChangeListeners();
        }
    }

    /**
     * Ends the screen if the group has become invalid. Otherwise it sets the name only when it
     * differs, redraws the avatar, and picks the member-count string: 1 or 0 members use
     * one_member, 3 use many_members.
     */
    private void refreshGroupHeader() {
        if (serverGroup == null || !serverGroup.isValid()) {
            finishWithDropOut();
            return;
        }

        if (!TextUtils.equals(nameText.getText().toString(), serverGroup.getGroupName())) {
            nameText.setText(serverGroup.getGroupName());
        }
        avatarView.setGroup(serverGroup);

        int memberCount = serverGroup.getMembers().size();
        memberCountText.setText(getString(memberCount > 1 ? R.string.many_members : R.string.one_member, memberCount));
    }

    private List<ServerMember> toMemberList(RealmResults<ServerMember> members) {
        // sort returns new sorted results, and the parameter is reassigned to them.
        members = members.sort("relationType", Sort.ASCENDING);
        List<ServerMember> displayMembers = Lists.newArrayList();
        for (ServerMember member : members) {
            displayMembers.add(member.copy());
            // The check runs after the add, so the list stops at exactly MAX_MEMBER_COUNT rows.
            if (!showAllMembers && displayMembers.size() >= MAX_MEMBER_COUNT) {
                break;
            }
        }
        return displayMembers;
    }

    /**
     * Unlike toMemberList this neither sorts nor caps, so every member is included.
     */
    private List<ServerMember> toAllMemberList(RealmResults<ServerMember> members) {
        List<ServerMember> displayMembers = Lists.newArrayList();
        for (ServerMember member : members) {
            displayMembers.add(member.copy());
        }
        return displayMembers;
    }

    /**
     * Changes to the group's own fields refresh the header, while changes to its members rebuild
     * the list.
     */
    private void observeGroup() {
        serverGroup.addChangeListener((ServerGroup group) -> onGroupChanged(group));
        serverGroup.getMembers().addChangeListener((results, changeSet) -> onMembersChanged(results, changeSet));
    }

    private void onGroupChanged(ServerGroup group) {
        refreshGroupHeader();
    }

    private void onMembersChanged(RealmResults<ServerMember> results, OrderedCollectionChangeSet changeSet) {
        // The list is rebuilt on every change and respects showAllMembers. The header count is
        // refreshed only when members are added or removed.
        memberAdapter.setNewData(toMemberList(results));

        if (changeSet.getInsertionRanges().length > 0 || changeSet.getDeletionRanges().length > 0) {
            refreshGroupHeader();
        }
    }

    private void releaseGroup() {
        // The validity check is needed because a deleted Realm object throws when its methods are
        // called.
        if (serverGroup != null && serverGroup.isValid()) {
            serverGroup.removeAllChangeListeners();
            serverGroup.getMembers().removeAllChangeListeners();
        }
    }

    private void finishWithDropOut() {
        // The guard keeps repeated calls, for example from several listeners after the group is
        // deleted, from calling setResult and finish again.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_drop_out_group_id", groupId);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getLogTag() {
        return "MessageDetailsActivity";
    }

    @Override
    public void onRefresh() {
        // Refreshes the group by uid. The spinner stops on terminate or on dispose, so it never
        // stays spinning after the screen closes.
        addDisposable(GroupManager.updateGroupIfStale(person.getUid(), -1L)
                .doOnTerminate(() -> onRefreshDone())
                .doOnDispose(() -> onRefreshDisposed())
                .subscribe());
    }

    private void onRefreshDone() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    private void onRefreshDisposed() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Passes the person under the "person" key read by setupMemberList. The caller gets RESULT_OK
     * with the drop-out group id when this screen ends through finishWithDropOut.
     */
    public static void start(Activity activity, Person person, int requestCode) {
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        intent.putExtra("person", person);
        activity.startActivityForResult(intent, requestCode);
    }
}
