/*
 * Shows a group's members from Realm and, depending on the mode, opens a member's card or lets the
 * user pick members. onCreate reads the group id, mode and disabled ids from the intent, loads the
 * sorted members and gives the adapter a copy, so search can swap the adapter's data while members
 * keeps the full list. Picking goes through toggle, which skips self and disabled ids and caps
 * calls without Premium; the button then removes the picks or returns them. Pull to refresh
 * reloads the groups, then the members, and reapplies the current search.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.MembershipHelper;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.view.ServerMemberSearchTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a group's members. Modes 1 and 6 only show them; mode 2 picks members to remove; the
 * calling modes pick members for a voice call (3), a video call (7) or a meeting invite (5) and
 * return them as "extra_group_members" with the group as "extra_group".
 */
public class GroupMemberListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener {

    /** A group call with more members than this needs Premium. */
    private static final int FREE_CALL_MEMBERS = 16;

    // Bound by GroupMemberListActivity_ViewBinding, with the search watcher and the button click.
    Toolbar toolbar;
    ServerMemberSearchTextView stvSearch;
    RecyclerView recyclerView;
    ImageView startCallButton;
    TextView tvEmptyResult;
    SwipeRefreshLayout refreshLayout;

    private String groupId;
    private int mode;
    private ArrayList<String> disabledIds;
    /**
     * The full member list of the group, replaced on each load; search filters it without changing
     * it.
     */
    private List<ServerMember> members = Lists.newArrayList();
    private GroupMemberListAdapter adapter;

    /**
     * Modes 3, 5 and 7; these and mode 2 show the pick button and toggle rows on tap.
     */
    public static boolean isCallingMode(int mode) {
        return mode == 3 || mode == 5 || mode == 7;
    }

    public static void start(Context context, String groupId) {
        startWithMode(context, groupId, 1);
    }

    public static void startWithMode(Context context, String groupId, int mode) {
        context.startActivity(buildIntent(context, groupId, mode));
    }

    public static void startForResult(Activity activity, String groupId, int mode, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, groupId, mode), requestCode);
    }

    public static void startForFragmentResult(Fragment fragment, String groupId, int mode, int requestCode) {
        fragment.startActivityForResult(buildIntent(fragment.requireContext(), groupId, mode), requestCode);
    }

    /**
     * The given ids show checked and can't be unchecked, e.g. those already in the meeting.
     */
    public static void startForCalling(Fragment fragment, String groupId, int mode, ArrayList<String> disabledIds,
            boolean disableGiven, int requestCode) {
        Intent intent = buildIntent(fragment.requireContext(), groupId, mode);
        // Ids are passed only when disableGiven is set and the list is not null; otherwise every
        // member but self can be toggled.
        if (disableGiven && disabledIds != null) {
            intent.putStringArrayListExtra("extra_disabled_ids", disabledIds);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * onCreate reads these extras back; a missing mode counts as 1.
     */
    private static Intent buildIntent(Context context, String groupId, int mode) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_mode", mode);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // Showing modes get the member count as title once the members are loaded.
        int mode = getIntent().getIntExtra("extra_mode", 1);
        return mode == 2 || isCallingMode(mode) ? getString(R.string.title_group_select_members) : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("extra_group_id");
        mode = getIntent().getIntExtra("extra_mode", 1);
        disabledIds = getIntent().getStringArrayListExtra("extra_disabled_ids");
        // Without a group id there is nothing to show, so the activity closes before any view is
        // set up.
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        // The members must be loaded before the title and the adapter are set, since both use
        // them.
        loadMembers();
        if (mode != 2 && !isCallingMode(mode)) {
            setTitle(getString(R.string.Members_format, String.valueOf(members.size())));
        }
        // The adapter gets its own copy, so setNewData on search never touches members.
        adapter = new GroupMemberListAdapter(R.layout.row_item_group_member_list_small, Lists.newArrayList(members), mode);
        if (disabledIds != null) {
            adapter.setDisabledIds(disabledIds);
        }
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(this));
        refreshLayout.setOnRefreshListener(this);
        // The button starts the call, sends the invite or removes the picked members.
        startCallButton.setVisibility(mode == 2 || isCallingMode(mode) ? View.VISIBLE : View.GONE);
        tvEmptyResult.setVisibility(View.GONE);
    }

    private void loadMembers() {
        ServerGroup group = realm.where(ServerGroup.class).equalTo("id", groupId).findFirst();
        // A group that Realm does not have gives an empty list, so the page shows no rows rather
        // than failing.
        members = group != null ? group.getMemberListSorted() : Lists.newArrayList();
    }

    void onSearchTextChanged(CharSequence text) {
        // Matching is a case-insensitive substring test on the display name after trimming; an
        // empty or blank keyword shows everyone, and a member without a name shows only then. For
        // example, the keyword " AN " becomes AN and keeps any name containing an.
        String keyword = text == null ? "" : text.toString().trim();
        List<ServerMember> result = Lists.newArrayList();
        for (ServerMember member : members) {
            String name = member.getDisplayName();
            if (TextUtils.isEmpty(keyword) || (name != null && name.toLowerCase().contains(keyword.toLowerCase()))) {
                result.add(member);
            }
        }
        adapter.setNewData(result);
        // The no-result text shows only for a search that matched nobody, not for an empty group.
        tvEmptyResult.setVisibility(result.isEmpty() && !TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    void onClickStartCall() {
        if (mode == 2) {
            List<String> uids = adapter.getSelectedIds();
            if (uids.isEmpty()) {
                return;
            }
            // The page closes when the removal ends, whether it succeeded or failed; errors are
            // not shown.
            bindLifecycle(GroupManager.removeGroupMembers(groupId, new ArrayList<>(uids))
                    .doOnTerminate(this::finish)
                    .subscribe(s -> { }, e -> { }));
            return;
        }
        if (!isCallingMode(mode)) {
            return;
        }
        // The picked members are copied into a new list for the result; the group is added only if
        // Realm still has it.
        ArrayList<ServerMember> picked = new ArrayList<>(adapter.getSelectedMembers());
        if (picked.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_group_members", picked);
        ServerGroup group = realm.where(ServerGroup.class).equalTo("id", groupId).findFirst();
        if (group != null) {
            data.putExtra("extra_group", group.copy());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ServerMember member = (ServerMember) adapter.getItem(position);
        if (member == null) {
            return;
        }
        // Picking modes toggle the row; the other modes open the member's card with the
        // conversation key as note, as NewFriendsListActivity also sets it.
        if (mode == 2 || isCallingMode(mode)) {
            toggle(member, position);
        } else {
            InfoActivity.startFromGroup(this,
                    Person.fromServerMember(member).setNote(ConversationKeys.conversationKey(member)),
                    groupId, view.findViewById(R.id.avatar), null, "GroupMemberListActivity");
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on the checkbox or the avatar inside a row act as a tap on the row; other child
        // views are ignored.
        if (view.getId() == R.id.checkbox || view.getId() == R.id.avatar) {
            onItemClick(adapter, view, position);
        }
    }

    private void toggle(ServerMember member, int position) {
        // Self and the disabled ids keep their state, so a tap on them changes nothing.
        if (member.isSelf() || (disabledIds != null && disabledIds.contains(member.getUid()))) {
            return;
        }
        // The cap applies only when adding to a voice or video call; removing a pick or inviting
        // to a meeting has no limit. With 15 ids picked, 15 + 1 >= 16 blocks another, so without
        // Premium a call holds at most 15 others plus self, 16 in all.
        boolean selected = !adapter.getSelectedIds().contains(member.getUid());
        // Self is always in the call, so the picked count is the ids plus one.
        if (selected && (mode == 3 || mode == 7)
                && adapter.getSelectedIds().size() + 1 >= FREE_CALL_MEMBERS
                && !MembershipHelper.isPremium(this)) {
            // The dialog only informs, and the member stays unpicked.
            new AlertDialog.Builder(this)
                    .setMessage(mode == 7 ? R.string.premium_video_call_limit : R.string.premium_audio_call_limit)
                    .setPositiveButton(R.string.OK, null)
                    .show();
            return;
        }
        adapter.updateSelection(member, position, selected);
    }

    @Override
    public void onRefresh() {
        // The spinner stops whether the refresh completes, fails or is disposed; a failure leaves
        // the list as it was.
        bindLifecycle(GroupManager.refreshGroupsSince(-1)
                .doOnTerminate(this::onRefreshDone)
                .doOnDispose(this::onRefreshDone)
                .subscribe(ok -> reload(), e -> { }));
    }

    private void onRefreshDone() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Reapplying the current search text keeps the user's filter once the new members are loaded.
     */
    private void reload() {
        loadMembers();
        onSearchTextChanged(stvSearch.getText());
    }

    @Override
    public String getLogTag() {
        return "GroupMemberListActivity";
    }
}
