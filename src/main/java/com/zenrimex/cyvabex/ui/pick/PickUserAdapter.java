/*
 * Drives a multi-type RecyclerView list for picking people, where each PickUserItem's type picks a
 * header row, a call-log row, a friend row, a group-member row or a group row, and a matching bind
 * method fills the layout. Taps go through toggleSelection, which flips the item's membership in
 * selectedItems unless its id is excluded, then redraws matching rows near the screen. Every bind
 * method reads the same selectedItems and excludedIds, so a row's selector state follows those two
 * lists at bind time. setNewData swaps the list through DiffUtil, with DiffCallback judging
 * identity by id and content by the fields each row shows.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.calllog.CallLogRelation;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.plus.PlusUtils;
import com.zenrimex.cyvabex.utils.ImageViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

public class PickUserAdapter extends BaseMultiItemQuickAdapter<PickUserItem, BaseViewHolder> {

    /**
     * Ids whose rows cannot be toggled; bind methods disable the selector for them, matching uid
     * for people and group id for groups.
     */
    private List<String> excludedIds;
    /**
     * Selection kept in tap order; membership checks use PickUserItem equality, and setNewData
     * never touches this list, so picks stay across a data refresh.
     */
    private List<PickUserItem> selectedItems = Lists.newArrayList();
    /**
     * Passed to setGone for each row's selector, so it controls whether the selector is shown at
     * all.
     */
    private boolean checkable;

    /**
     * Type 1 gets the header layout, while types 2 to 5 share one row layout and differ only in
     * which bind method convertItem calls.
     */
    PickUserAdapter(List<PickUserItem> data, List<String> excludedIds, boolean checkable) {
        super(data);
        this.excludedIds = excludedIds;
        this.checkable = checkable;

        // 1: header, 2: call log, 3: friend, 4: group member, 5: group
        addItemType(1, R.layout.item_country_header);
        addItemType(2, R.layout.item_pick_user);
        addItemType(3, R.layout.item_pick_user);
        addItemType(4, R.layout.item_pick_user);
        addItemType(5, R.layout.item_pick_user);

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // The selector is set up once per created holder rather than on every bind, and only for
        // the four row types that use item_pick_user with its iv_select.
        if (viewType == 3
                || viewType == 2
                || viewType == 4
                || viewType == 5) {
            ImageView ivSelect = baseViewHolder.getView(R.id.iv_select);
            ImageViewUtils.setupSelector(ivSelect);
        }
        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, PickUserItem item) {
        convertItem(helper, item);
    }

    /**
     * Dispatches on item type; a type outside 1 to 5 binds nothing, leaving a recycled view
     * showing whatever it held before.
     */
    protected void convertItem(BaseViewHolder helper, PickUserItem item) {
        switch (item.getItemType()) {
            case 1: {
                bindHeader(helper, item);
                break;
            }
            case 2: {
                bindCallLogItem(helper, item);
                break;
            }
            case 3: {
                bindFriendItem(helper, item);
                break;
            }
            case 4: {
                bindMemberItem(helper, item);
                break;
            }
            case 5: {
                bindGroupItem(helper, item);
                break;
            }
        }
    }

    /**
     * An excluded id is ignored with no redraw; otherwise the item is added or removed. Every row
     * in the padded visible window whose id matches is then notified, not just the tapped one, so
     * other sections holding the same id redraw as well; rows outside the window pick up the new
     * state from selectedItems when they are bound on scroll.
     */
    void toggleSelection(PickUserItem item) {
        if (excludedIds.contains(item.getId())) {
            return;
        }

        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }

        int i = getPrefetchIndex(true);
        int lastIndex = getPrefetchIndex(false);
        // Both bounds are inclusive, hence lastIndex + 1; getItem gives null for indexes outside
        // the data, and those are skipped.
        for (; i < lastIndex + 1; i++) {
            PickUserItem cur = getItem(i);
            if (cur == null) {
                continue;
            }
            if (TextUtils.equals(item.getId(), cur.getId())) {
                // The data index is shifted by the header view count to get the adapter position
                // that notifyItemChanged expects.
                notifyItemChanged(getHeaderLayoutCount() + i);
            }
        }
    }

    /**
     * Pads the visible range by four rows on each side, clamped to the data. For example, a first
     * visible position of 10 gives 6 and one of 2 gives 0; with 50 items and a last visible
     * position of 20 the result is 24, while with 22 items the gap is only 2, so 21 is returned.
     */
    private int getPrefetchIndex(boolean start) {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) getRecyclerView().getLayoutManager();
        // Dereferencing the manager makes a missing layout manager fail here with a
        // NullPointerException; the cast above already needs a LinearLayoutManager or a subclass
        // of it.
        layoutManager.getClass();

        if (start) {
            int p = layoutManager.findFirstVisibleItemPosition();
            if (p >= 4) {
                p -= 4;
            } else {
                p = 0;
            }
            return p;
        } else {
            int p = layoutManager.findLastVisibleItemPosition();
            if (getData().size() - p >= 4) {
                p += 4;
            } else {
                p = getData().size() - 1;
            }
            return p;
        }
    }

    /**
     * Returns the live list rather than a snapshot, so callers see later toggles, and any change
     * they make alters what the rows show as selected.
     */
    List<PickUserItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void setNewData(List<PickUserItem> data) {
        // both lists get one placeholder per header so positions line up with the adapter
        List<PickUserItem> oldList = Lists.newArrayList();
        int i = 0;
        for (int j = 0; j < getHeaderLayoutCount(); j++) {
            oldList.add(new PickUserItem());
        }
        oldList.addAll(this.mData);
        List<PickUserItem> newList = Lists.newArrayList();
        for (; i < getHeaderLayoutCount(); i++) {
            newList.add(new PickUserItem());
        }
        newList.addAll(data);
        // The diff runs against the old mData with move detection on, so it has to be computed
        // before mData is replaced below.
        DiffUtil.calculateDiff(new DiffCallback(oldList, newList), true).dispatchUpdatesTo(this);
        // The caller's list becomes the adapter data as it is, so later changes to it by the
        // caller reach the adapter without a diff.
        this.mData = data;
    }

    /**
     * Compares the placeholder-padded lists built by setNewData, one position per adapter
     * position.
     */
    static class DiffCallback extends DiffUtil.Callback {

        private final List<PickUserItem> oldList;
        private final List<PickUserItem> newList;

        DiffCallback(List<PickUserItem> oldDatas, List<PickUserItem> newDatas) {
            oldList = oldDatas;
            newList = newDatas;
        }

        @Override
        public int getOldListSize() {
            // A null list is treated as empty, so the diff reports every item of the other list as
            // inserted or removed.
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            PickUserItem oldItem = oldList.get(oldItemPosition);
            PickUserItem newItem = newList.get(newItemPosition);
            // Items of different types are never the same row, even if they share an id.
            if (oldItem.getItemType() != newItem.getItemType()) {
                return false;
            }
            if (oldItem.getItemType() == 1) {
                // 标题是否相同
                return ((Integer) oldItem.getValue()).intValue() == ((Integer) newItem.getValue()).intValue();
            }
            // Two items with no value count as the same row regardless of id; otherwise ids are
            // compared with TextUtils.equals, so two null ids also match.
            if (oldItem.getValue() == null && newItem.getValue() == null) {
                return true;
            }
            // 数据是否相同
            return TextUtils.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Returning false makes DiffUtil rebind the row, so each branch compares just what
            // that row type displays; a type with no branch below is always reported unchanged.
            PickUserItem oldItem = oldList.get(oldItemPosition);
            PickUserItem newItem = newList.get(newItemPosition);
            if (oldItem.getItemType() == 1) {
                return ((Integer) oldItem.getValue()).intValue() == ((Integer) newItem.getValue()).intValue();
            }

            if (oldItem.getItemType() == 2) {
                CallLogRelation oldCallLog = (CallLogRelation) oldItem.getValue();
                CallLogRelation newCallLog = (CallLogRelation) newItem.getValue();

                // Any change in the contact's plus type, level, badge or frame changes the avatar
                // decoration, so it forces a rebind.
                if (PlusUtils.getPlusType(oldCallLog) != PlusUtils.getPlusType(newCallLog)
                        || PlusUtils.getPlusLevel(oldCallLog) != PlusUtils.getPlusLevel(newCallLog)
                        || PlusUtils.getPlusBadge(oldCallLog) != PlusUtils.getPlusBadge(newCallLog)
                        || PlusUtils.getPlusFrame(oldCallLog) != PlusUtils.getPlusFrame(newCallLog)
                ) {
                    return false;
                }

                // Rec显示名
                if (!TextUtils.equals(CallLogUtils.getDisplayName(oldCallLog),
                        CallLogUtils.getDisplayName(newCallLog))) {
                    return false;
                }

                // 好友信息
                ServerFriend oldFriend = oldCallLog.getServerFriend();
                ServerFriend newFriend = newCallLog.getServerFriend();

                if (!TextUtils.equals(
                        oldFriend == null ? null : oldFriend.getNickName(),
                        newFriend == null ? null : newFriend.getNickName())) {
                    return false;
                }

                // 好友头像
                String oldThumbnailUrl = oldFriend == null ? null : oldFriend.getThumbnailUrl();
                String newThumbnailUrl = newFriend == null ? null : newFriend.getThumbnailUrl();

                String oldAvatarUrl = oldFriend == null ? null : oldFriend.getAvatarUrl();
                String newAvatarUrl = newFriend == null ? null : newFriend.getAvatarUrl();

                if (!TextUtils.equals(oldThumbnailUrl, newThumbnailUrl)
                        || !TextUtils.equals(oldAvatarUrl, newAvatarUrl)) {
                    return false;
                }

                //justalkid
                return TextUtils.equals(
                        oldFriend == null ? null : oldFriend.getCyvabexId(),
                        newFriend == null ? null : newFriend.getCyvabexId());


            } else if (oldItem.getItemType() == 3) {
                // Friend rows compare name fields, id, both avatar URLs and all four plus
                // attributes; each must be equal for the row to count as unchanged.
                ServerFriend oldFriend = (ServerFriend) oldItem.getValue();
                ServerFriend newFriend = (ServerFriend) newItem.getValue();
                return TextUtils.equals(oldFriend.getDisplayName(), newFriend.getDisplayName())
                        && TextUtils.equals(oldFriend.getNickName(), newFriend.getNickName())
                        && TextUtils.equals(oldFriend.getCyvabexId(), newFriend.getCyvabexId())
                        && TextUtils.equals(oldFriend.getThumbnailUrl(), newFriend.getThumbnailUrl())
                        && TextUtils.equals(oldFriend.getAvatarUrl(), newFriend.getAvatarUrl())
                        && PlusUtils.getPlusType(oldFriend)
                        == PlusUtils.getPlusType(newFriend)
                        && PlusUtils.getPlusLevel(oldFriend)
                        == PlusUtils.getPlusLevel(newFriend)
                        && PlusUtils.getPlusBadge(oldFriend)
                        == PlusUtils.getPlusBadge(newFriend)
                        && PlusUtils.getPlusFrame(oldFriend)
                        == PlusUtils.getPlusFrame(newFriend);

            } else if (oldItem.getItemType() == 4) {
                // Member rows compare avatar URL, display name, relation type and the four plus
                // attributes.
                ServerMember oldMember = (ServerMember) oldItem.getValue();
                ServerMember newMember = (ServerMember) newItem.getValue();
                return TextUtils.equals(oldMember.getAvatarUrl(), newMember.getAvatarUrl())
                        && TextUtils.equals(oldMember.getDisplayName(), newMember.getDisplayName())
                        && oldMember.getRelationType() == newMember.getRelationType()
                        && PlusUtils.getPlusType(oldMember)
                        == PlusUtils.getPlusType(newMember)
                        && PlusUtils.getPlusLevel(oldMember)
                        == PlusUtils.getPlusLevel(newMember)
                        && PlusUtils.getPlusBadge(oldMember)
                        == PlusUtils.getPlusBadge(newMember)
                        && PlusUtils.getPlusFrame(oldMember)
                        == PlusUtils.getPlusFrame(newMember);

            } else if (oldItem.getItemType() == 5) {
                ServerGroup oldGroup = (ServerGroup) oldItem.getValue();
                ServerGroup newGroup = (ServerGroup) newItem.getValue();
                // Only the group name is compared, so a group change that keeps the name leaves
                // the row as it was.
                return TextUtils.equals(oldGroup.getGroupName(), newGroup.getGroupName());

            }

            return true;
        }

    }

    private void bindHeader(BaseViewHolder helper, PickUserItem<Integer> item) {
        // The header value is an int passed to the string-resource overload of setText, so it must
        // be a valid string resource id.
        helper.setText(R.id.tv_header, item.getValue().intValue());
    }

    private void bindCallLogItem(BaseViewHolder helper, PickUserItem<CallLogRelation> item) {
        CallLogRelation callLog = item.getValue();
        ((AvatarView) helper.getView(R.id.iv_avatar)).bind(callLog);
        // Avatar taps are registered as child clicks for the adapter's child click listener; the
        // selector is disabled for an excluded uid and marked selected when this exact item is in
        // selectedItems.
        helper.setText(R.id.tv_name, CallLogUtils.getDisplayName(callLog))
                .setEnabled(R.id.iv_select, !excludedIds.contains(callLog.getUid()))
                .setGone(R.id.iv_select, checkable)
                .addOnClickListener(R.id.iv_avatar);

        helper.getView(R.id.iv_select).setSelected(selectedItems.contains(item));
    }

    private void bindFriendItem(BaseViewHolder helper, PickUserItem<ServerFriend> item) {
        ServerFriend friend = item.getValue();
        ((AvatarView) helper.getView(R.id.iv_avatar)).bind(friend);
        // Same pattern as the call-log row, with the friend's own display name and uid.
        helper.setText(R.id.tv_name, friend.getDisplayName())
                .setEnabled(R.id.iv_select, !excludedIds.contains(friend.getUid()))
                .setGone(R.id.iv_select, checkable)
                .addOnClickListener(R.id.iv_avatar);

        helper.getView(R.id.iv_select).setSelected(selectedItems.contains(item));
    }

    private void bindMemberItem(BaseViewHolder helper, PickUserItem<ServerMember> item) {
        ServerMember member = item.getValue();
        ((AvatarView) helper.getView(R.id.iv_avatar)).setFromServerMember(member);
        // The avatar comes from setFromServerMember rather than bind, and the exclusion check uses
        // the member's uid.
        helper.setText(R.id.tv_name, member.getDisplayName())
                .setEnabled(R.id.iv_select, !excludedIds.contains(member.getUid()))
                .setGone(R.id.iv_select, checkable)
                .addOnClickListener(R.id.iv_avatar);
        helper.getView(R.id.iv_select).setSelected(selectedItems.contains(item));
    }

    private void bindGroupItem(BaseViewHolder helper, PickUserItem<ServerGroup> item) {
        ServerGroup group = item.getValue();
        ((AvatarView) helper.getView(R.id.iv_avatar)).setGroup(group);
        // Groups are excluded by group id rather than uid, so excludedIds can mix both kinds of
        // id.
        helper.setText(R.id.tv_name, group.getGroupName())
                .setEnabled(R.id.iv_select, !excludedIds.contains(group.getGroupId()))
                .setGone(R.id.iv_select, checkable)
                .addOnClickListener(R.id.iv_avatar);
        helper.getView(R.id.iv_select).setSelected(selectedItems.contains(item));
    }
}
