/*
 * Renders group members in a BaseQuickAdapter list whose look and behaviour depend on an integer
 * mode. Modes 1 and 6 show add-friend, admin and "you" labels, while mode 2 and calling modes show
 * a checkbox for picking members. Selection is tracked twice, as uid strings in selectedIds and as
 * member objects in selectedMembers, and updateSelection keeps the two in step. In calling mode,
 * though, the self member starts in selectedMembers only. setNewData replaces the data through
 * DiffUtil and pads both lists with placeholders for header rows, so diff positions line up with
 * adapter positions.
 */
package com.zenrimex.cyvabex.ui.group;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class GroupMemberListAdapter extends BaseQuickAdapter<ServerMember, BaseViewHolder> {

    /**
     * Uids of picked members, in pick order; the contains checks in updateSelection keep each uid
     * in the list once.
     */
    private List<String> selectedIds = Lists.newArrayList();

    private int mode;

    /**
     * Member objects behind the checkbox state drawn in bindMember; it holds the picked members
     * plus, in calling mode, the self member added by the constructor.
     */
    private HashSet<ServerMember> selectedMembers = new HashSet<>();

    /**
     * Uids drawn with a checked but inert checkbox, and in calling modes a disabled row;
     * setDisabledIds replaces the whole list.
     */
    private List<String> disabledIds = Lists.newArrayList();

    public GroupMemberListAdapter(int layoutResId, List<ServerMember> data, int mode) {
        super(layoutResId, data);
        this.mode = mode;
        // 通话模式下默认选中自己
        if (GroupMemberListActivity.isCallingMode(mode)) {
            ServerMember owner = findFirstOwner(data);
            if (owner != null) selectedMembers.add(owner);
        }
    }

    // 更新选中项
    void updateSelection(ServerMember member, int position, boolean selected) {
        // A member is added only when selected and absent, and removed only when deselected and
        // present, so a repeated call with the same flag changes nothing but still redraws the
        // row.
        if (selected && !selectedIds.contains(member.getUid())) {
            selectedIds.add(member.getUid());
            selectedMembers.add(member);
        } else if (!selected && selectedIds.contains(member.getUid())) {
            selectedIds.remove(member.getUid());
            selectedMembers.remove(member);
        }
        // In mode 5 the row redrawn is position + 1, so position 3 redraws row 4; in every other
        // mode the position is used as given.
        this.notifyItemChanged(mode == 5 ? (position + 1) : position);
    }

    /**
     * 设置需要禁用的ID
     */
    void setDisabledIds(List<String> ids) {
        // The caller's list is stored as given, and the full refresh applies the new disabled
        // state to every visible row.
        this.disabledIds = ids;
        this.notifyDataSetChanged();
    }

    List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Before the set is returned, each member's raw avatar url is filled from getAvatarUrl, and an
     * empty raw member name is filled from the display name.
     */
    HashSet<ServerMember> getSelectedMembers() {
        for (ServerMember member : selectedMembers) {
            member.setAvatarUrlRaw(member.getAvatarUrl());
            if (TextUtils.isEmpty(member.getMemberNameRaw())) member.setMemberName(member.getDisplayName());
        }
        return selectedMembers;
    }

    @Override
    protected void convert(BaseViewHolder helper, ServerMember item) {
        bindMember(helper, item);
    }

    protected void bindMember(BaseViewHolder helper, ServerMember member) {
        AvatarView avatarView = helper.getView(R.id.avatar);
        avatarView.setFromServerMember(member);
        // The Add label appears only in modes 1 and 6, for a member who is not self and either has
        // no friend record or is not a friend.
        boolean showAdd = (mode == 1 || mode == 6)
                && (member.getFriend() == null || !member.isFriend())
                && !member.isSelf();
        boolean showYou = (mode == 1 || mode == 6)
                && member.isSelf();
        // In this library setGone shows the view when the flag is true. A blocked member gets a
        // grey "blocked" text in place of Add, and that label is disabled below.
        helper
                .addOnClickListener(R.id.avatar)
                .setText(R.id.tv_name, member.getDisplayName())
                .setText(R.id.tv_add_friend, member.isBlocked() ? R.string.blocked : R.string.Add)
                .setTextColor(R.id.tv_add_friend, member.isBlocked() ? Color.parseColor("#ffaaaaaa") : ThemeDrawables.getThemeColor(mContext))
                .setGone(R.id.tv_add_friend, showAdd)
                .addOnClickListener(R.id.tv_add_friend)
                .setChecked(R.id.checkbox, selectedMembers.contains(member) || disabledIds.contains(member.getUid()))
                .setGone(R.id.checkbox, (mode == 2
                        && !member.isSelf()) || GroupMemberListActivity.isCallingMode(mode))
                .addOnClickListener(R.id.checkbox)
                .setGone(R.id.tv_admin, (mode == 1 || mode == 6) && member.isAdmin())
                .setGone(R.id.tv_you, showYou)
                .setGone(R.id.view_add_friend, showAdd || showYou);
        TextView tv = helper.getView(R.id.tv_add_friend);
        tv.setEnabled(!member.isBlocked());
        ViewCompat.setBackground(tv, ThemeDrawables.createThemeCircleDrawable(mContext));
        View checkbox = helper.getView(R.id.checkbox);
        // The checkbox takes taps only in mode 2 or a calling mode, and never for self or a
        // disabled uid, so those boxes are drawn but do nothing.
        checkbox.setEnabled((mode == 2 || GroupMemberListActivity.isCallingMode(mode))
                && !member.isSelf() && !disabledIds.contains(member.getUid()));
        // Outside calling modes every row is enabled; in a calling mode the self row and rows for
        // disabled uids are not.
        helper.itemView.setEnabled(!GroupMemberListActivity.isCallingMode(mode)
                || (!member.isSelf() && !disabledIds.contains(member.getUid())));
        ViewTintUtils.applyBackground(helper.getView(R.id.tv_admin), Color.parseColor("#FFAAAAAA"), 0.5f, 4);
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(member));
    }

    /**
     * 使用 DiffUtil 更新列表
     */
    @Override
    public void setNewData(List data) {
        // One placeholder per header row is put in front of both lists, so DiffUtil's positions
        // equal adapter positions; with one header, data item 0 is compared at position 1.
        List<ServerMember> oldList = Lists.newArrayList();
        for (int i = 0; i < getHeaderLayoutCount(); i++) {
            oldList.add(new ServerMember());
        }
        oldList.addAll(mData);
        List<ServerMember> newList = Lists.newArrayList();
        for (int i = 0; i < getHeaderLayoutCount(); i++) {
            newList.add(new ServerMember());
        }
        newList.addAll(data);
        MemberDiffCallback callback = new MemberDiffCallback(oldList, newList);
        // The diff runs synchronously on the calling thread with move detection on, and mData is
        // replaced only after the updates have been dispatched.
        DiffUtil.calculateDiff(callback, true).dispatchUpdatesTo(this);
        mData = data;
    }

    /**
     * Returns the first non-null member flagged as self, or null when the collection is null or
     * has no such member.
     */
    private ServerMember findFirstOwner(Collection<ServerMember> members) {
        if (members == null) return null;
        for (ServerMember member : members) {
            if (member == null) continue;
            if (member.isSelf()) return member;
        }
        return null;
    }

    //region diff
    class MemberDiffCallback extends DiffUtil.Callback {
        private List<ServerMember> oldList;
        private List<ServerMember> newList;

        MemberDiffCallback(List<ServerMember> oldList, List<ServerMember> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ServerMember oldMember = oldList.get(oldItemPosition);
            ServerMember newMember = newList.get(newItemPosition);
            return TextUtils.equals(oldMember.getMemberId(), newMember.getMemberId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ServerMember oldMember = oldList.get(oldItemPosition);
            ServerMember newMember = newList.get(newItemPosition);
            return TextUtils.equals(oldMember.getAvatarUrl(), newMember.getAvatarUrl())
                    && TextUtils.equals(oldMember.getDisplayName(), newMember.getDisplayName())
                    && oldMember.getStatus() == newMember.getStatus()
                    && VipManager.getPlusExpireTime(oldMember) == VipManager.getPlusExpireTime(newMember)
                    && VipManager.getPremiumExpireTime(oldMember) == VipManager.getPremiumExpireTime(newMember)
                    && VipManager.getVipExpireTime(oldMember) == VipManager.getVipExpireTime(newMember);
        }
    }
    //endregion diff
}
