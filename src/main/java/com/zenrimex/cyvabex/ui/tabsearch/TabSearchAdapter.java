/*
 * Adapter that renders the search rows: section headers plus four kinds of data row, all four
 * sharing one data layout. bindItem dispatches on the item type to a binder. Each binder fills the
 * avatar, a first line and an optional second line, and highlightKeyword colours keyword matches
 * in both lines. The keyword is shared state used by binding and highlighting. updateData either
 * diffs the new rows against the old ones or replaces them outright when the keyword changes.
 * DiffCallback identifies rows by type, then by header string resource or person uid, and then
 * compares the fields the row displays.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabSearchAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Read by every binder for case-insensitive matching and by highlightKeyword. Only updateData
     * replaces it.
     */
    private String keyword;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (TabSearchItem) item);
    }

    /**
     * The four data types share row_item_tab_search_data, so every data binder must set the same
     * view ids: avatarView, tvLine1 and tvLine2.
     */
    TabSearchAdapter(String keyword, List<TabSearchItem> data) {
        super(data);
        this.keyword = keyword;
        addItemType(TabSearchItem.ITEM_TYPE_HEADER, R.layout.row_item_tab_search_header);
        addItemType(TabSearchItem.ITEM_TYPE_CALL, R.layout.row_item_tab_search_data);
        addItemType(TabSearchItem.ITEM_TYPE_CONTACT, R.layout.row_item_tab_search_data);
        addItemType(TabSearchItem.ITEM_TYPE_GROUPS, R.layout.row_item_tab_search_data);
        addItemType(TabSearchItem.ITEM_TYPE_MEMBERS, R.layout.row_item_tab_search_data);
    }

    /**
     * An unrecognised item type leaves the holder as recycled, with no fields updated.
     */
    protected void bindItem(BaseViewHolder holder, TabSearchItem item) {
        switch (item.getItemType()) {
            case TabSearchItem.ITEM_TYPE_HEADER:
                bindHeader(holder, item);
                break;
            case TabSearchItem.ITEM_TYPE_CALL:
                bindCallLog(holder, item);
                break;
            case TabSearchItem.ITEM_TYPE_CONTACT:
                bindContact(holder, item);
                break;
            case TabSearchItem.ITEM_TYPE_GROUPS:
                bindGroup(holder, item);
                break;
            case TabSearchItem.ITEM_TYPE_MEMBERS:
                bindMember(holder, item);
                break;
            default:
                break;
        }
    }

    /**
     * The header value is a string resource id, not text. TabSearchRows supplies R.string.Friends
     * or R.string.title_group.
     */
    private void bindHeader(BaseViewHolder holder, TabSearchItem<Integer> item) {
        holder.setText(R.id.tvHeader, item.getValue())
                .setTextColor(R.id.tvHeader, ThemeDrawables.getThemeColor(mContext));
    }

    /**
     * The first line is the conversation's display name. For a group uid, the second line shows
     * the member remark set by SearchResult.load, if one exists. Otherwise the second line shows
     * the friend's nickname when it contains the keyword, or the friend's CyvaBex ID when that
     * contains it. For example, keyword "bo" and nickname "Bob" give "Name: Bob".
     */
    private void bindCallLog(BaseViewHolder holder, TabSearchItem<Conversation> item) {
        final Conversation conversation = item.getValue();

        final String name = ConversationManager.getDisplayName(conversation);
        setLine1(holder, name);
        AvatarView avatarView = findAvatarView(holder);
        if (UserIdUtils.isGroupId(conversation.getUid())) {
            avatarView.setFromCallLog(conversation);
            // The group branch keys the transition name by uid, while the other branch keys it by
            // the conversation object.
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(conversation.getUid()));
            final String memberName = conversation.getRemark();
            if (!TextUtils.isEmpty(memberName)) {
                setLine2(holder, mContext.getString(R.string.member_colon, memberName));
                setLine2Gone(holder, true);
            } else {
                setLine2Gone(holder, false);
            }
        } else {
            avatarView.setFromCallLog(conversation);
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(conversation));
            ServerFriend serverFriend = conversation.getServerFriend();
            if (serverFriend == null) {
                setLine2Gone(holder, false);
            } else {
                final String nickname = serverFriend.getNickName();
                // Nickname is tested before the ID, so when both contain the keyword only the
                // nickname is shown. Lower-casing both sides makes the test case-insensitive.
                if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(keyword.toLowerCase())) {
                    setLine2(holder, mContext.getString(R.string.Name_colon, nickname));
                    setLine2Gone(holder, true);
                } else {
                    final String cyvabexId = serverFriend.getCyvabexId();
                    if (!TextUtils.isEmpty(cyvabexId) && cyvabexId.toLowerCase().contains(keyword.toLowerCase())) {
                        setLine2(holder, mContext.getString(R.string.CyvaBex_ID_colon, cyvabexId));
                        setLine2Gone(holder, true);
                    } else {
                        setLine2Gone(holder, false);
                    }
                }
            }
        }
    }

    /**
     * Uses the same second-line rule as a one-to-one call row: nickname first, then CyvaBex ID,
     * then no second line.
     */
    private void bindContact(BaseViewHolder holder, TabSearchItem<ServerFriend> item) {
        final ServerFriend friend = item.getValue();
        AvatarView avatarView = findAvatarView(holder);
        avatarView.setFromServerFriend(friend);
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(friend));
        setLine1(holder, friend.getDisplayName());

        final String nickname = friend.getNickName();
        if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(keyword.toLowerCase())) {
            setLine2(holder, mContext.getString(R.string.Name_colon, nickname));
            setLine2Gone(holder, true);
        } else {
            final String cyvabexId = friend.getCyvabexId();
            if (!TextUtils.isEmpty(cyvabexId) && cyvabexId.toLowerCase().contains(keyword.toLowerCase())) {
                setLine2(holder, mContext.getString(R.string.CyvaBex_ID_colon, cyvabexId));
                setLine2Gone(holder, true);
            } else {
                setLine2Gone(holder, false);
            }
        }
    }

    private void bindGroup(BaseViewHolder holder, TabSearchItem<ServerGroup> item) {
        ServerGroup group = item.getValue();
        AvatarView avatarView = findAvatarView(holder);
        avatarView.setGroup(group);
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(group.getGroupId()));
        setLine1(holder, group.getGroupName());
        // Group rows never carry a second line.
        setLine2Gone(holder, false);
    }

    /**
     * Shows the group's name with the matched member's raw name underneath. The transition key
     * uses the member's id prefix, the same value SearchResult.load uses to keep one member row
     * per group.
     */
    private void bindMember(BaseViewHolder holder, TabSearchItem<ServerMember> item) {
        ServerMember member = item.getValue();
        AvatarView avatarView = findAvatarView(holder);
        avatarView.setGroup(member.getGroup());
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(member.getIdPrefix()));
        setLine1(holder, member.getGroup().getGroupName());
        setLine2(holder, mContext.getString(R.string.member_colon, member.getMemberNameRaw()));
        setLine2Gone(holder, true);
    }

    private AvatarView findAvatarView(BaseViewHolder holder) {
        // Registers the avatar as a child click target on every bind, so clicks on it reach the
        // adapter's child-click handling.
        holder.addOnClickListener(R.id.avatarView);
        return holder.getView(R.id.avatarView);
    }

    private void setLine1(BaseViewHolder holder, String line1) {
        holder.setText(R.id.tvLine1, highlightKeyword(line1));
    }

    private void setLine2(BaseViewHolder holder, String line2) {
        holder.setText(R.id.tvLine2, highlightKeyword(line2));
    }

    /**
     * Passes the flag straight to the holder's setGone. Callers pass true right after giving
     * tvLine2 text and false when there is nothing to show.
     */
    private void setLine2Gone(BaseViewHolder holder, boolean gone) {
        holder.setGone(R.id.tvLine2, gone);
    }

    /**
     * Colours every non-overlapping match. For example, keyword "an" on "Anna Banks" colours 0-2
     * and 6-8. Matching ignores case and runs on text itself, so offsets always line up with
     * it.
     */
    private SpannableString highlightKeyword(String text) {
        SpannableString spannableString = new SpannableString(text);
        // The keyword is matched literally, not as a regular expression
        Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // A new span instance is created for each match because setting the same span object
            // again only moves it, which would leave just the last match coloured.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_unread_dot)),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns true when the keyword changed and the rows were replaced outright. A full replace is
     * needed then because highlighting changes on every row, and DiffCallback does not compare the
     * keyword. With the same keyword, including both null, the rows are diffed for animated
     * updates and false is returned.
     */
    boolean updateData(String newKey, List<TabSearchItem> newData) {
        if (TextUtils.equals(newKey, keyword)) {
            applyDiff(newData);
            return false;
        } else {
            keyword = newKey;
            setNewData(newData);
            return true;
        }
    }

    private void applyDiff(List<TabSearchItem> newData) {
        // The diff runs on the calling thread with move detection. mData is then pointed at the
        // new list so the next diff starts from it.
        androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(mData, newData), true).dispatchUpdatesTo(this);
        mData = newData;
    }

    /**
     * Compares the current rows with the next rows. A null list on either side counts as size 0.
     */
    class DiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
        private List<TabSearchItem> oldData;

        private List<TabSearchItem> newData;

        DiffCallback(List<TabSearchItem> oldData, List<TabSearchItem> newData) {
            this.oldData = oldData;
            this.newData = newData;
        }

        @Override
        public int getOldListSize() {
            return oldData == null ? 0 : oldData.size();
        }

        @Override
        public int getNewListSize() {
            return newData == null ? 0 : newData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            TabSearchItem oldItem = oldData.get(oldItemPosition);
            TabSearchItem newItem = newData.get(newItemPosition);

            // Rows of different types never match. For example, a group row and a member row of
            // the same group stay separate even though both map to the group's id.
            if (oldItem.getItemType() != newItem.getItemType()) {
                return false;
            }

            // Headers carry no person, so they are identified by their string resource id instead.
            if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_HEADER) {
                return ((Integer) oldItem.getValue()).intValue() == ((Integer) newItem.getValue()).intValue();
            }

            // toPerson returns null only for types it does not map, and headers were handled
            // above.
            return TextUtils.equals(oldItem.toPerson().getUid(), newItem.toPerson().getUid());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            TabSearchItem oldItem = oldData.get(oldItemPosition);
            TabSearchItem newItem = newData.get(newItemPosition);

            // DiffUtil only asks this for pairs that areItemsTheSame accepted, so both items share
            // a type here. Each branch compares the fields its binder displays or that drive the
            // avatar.
            if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_HEADER) {
                return ((Integer) oldItem.getValue()).intValue() == ((Integer) newItem.getValue()).intValue();
            } else if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_CALL) {
                Conversation oldConversation = (Conversation) oldItem.getValue();
                Conversation newConversation = (Conversation) newItem.getValue();

                if (VipManager.getPlusExpireTime(oldConversation) != VipManager.getPlusExpireTime(newConversation)) {
                    return false;
                }

                if (VipManager.getPremiumExpireTime(oldConversation) != VipManager.getPremiumExpireTime(newConversation)) {
                    return false;
                }

                if (VipManager.getVipExpireTime(oldConversation) != VipManager.getVipExpireTime(newConversation)) {
                    return false;
                }

                String oldName = ConversationManager.getDisplayName(oldConversation);
                String newName = ConversationManager.getDisplayName(newConversation);
                if (!TextUtils.equals(oldName, newName)) {
                    return false;
                }

                // Either side may have no friend. Missing values become null, and TextUtils.equals
                // treats two nulls as equal, so two friendless conversations compare unchanged
                // here.
                ServerFriend oldFriend = oldConversation.getServerFriend();
                ServerFriend newFriend = newConversation.getServerFriend();

                String oldNickname = null, newNickname = null;
                if (oldFriend != null) oldNickname = oldFriend.getNickName();
                if (newFriend != null) newNickname = newFriend.getNickName();
                if (!TextUtils.equals(oldNickname, newNickname)) {
                    return false;
                }

                String oldThumbnailUrl = null, newThumbnailUrl = null;
                if (oldFriend != null) oldThumbnailUrl = oldFriend.getThumbnailUrl();
                if (newFriend != null) newThumbnailUrl = newFriend.getThumbnailUrl();

                String oldAvatarUrl = null, newAvatarUrl = null;
                if (oldFriend != null) oldAvatarUrl = oldFriend.getAvatarUrl();
                if (newFriend != null) newAvatarUrl = newFriend.getAvatarUrl();

                if (!TextUtils.equals(oldThumbnailUrl, newThumbnailUrl)
                        || !TextUtils.equals(oldAvatarUrl, newAvatarUrl)) {
                    return false;
                }

                String oldCyvabexId = null, newCyvabexId = null;
                if (oldFriend != null) oldCyvabexId = oldFriend.getCyvabexId();
                if (newFriend != null) newCyvabexId = newFriend.getCyvabexId();
                if (!TextUtils.equals(oldCyvabexId, newCyvabexId)) {
                    return false;
                }

                return true;
            } else if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_CONTACT) {
                ServerFriend oldFriend = (ServerFriend) oldItem.getValue();
                ServerFriend newFriend = (ServerFriend) newItem.getValue();

                if (!TextUtils.equals(oldFriend.getDisplayName(), newFriend.getDisplayName())) {
                    return false;
                }

                if (!TextUtils.equals(oldFriend.getNickName(), newFriend.getNickName())) {
                    return false;
                }

                if (!TextUtils.equals(oldFriend.getCyvabexId(), newFriend.getCyvabexId())) {
                    return false;
                }

                if (!TextUtils.equals(oldFriend.getThumbnailUrl(), newFriend.getThumbnailUrl())) {
                    return false;
                }

                if (!TextUtils.equals(oldFriend.getAvatarUrl(), newFriend.getAvatarUrl())) {
                    return false;
                }

                if (VipManager.getPlusExpireTime(oldFriend) != VipManager.getPlusExpireTime(newFriend)) {
                    return false;
                }

                if (VipManager.getPremiumExpireTime(oldFriend) != VipManager.getPremiumExpireTime(newFriend)) {
                    return false;
                }

                if (VipManager.getVipExpireTime(oldFriend) != VipManager.getVipExpireTime(newFriend)) {
                    return false;
                }

                return true;
            } else if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_GROUPS) {
                ServerGroup oldGroup = (ServerGroup) oldItem.getValue();
                ServerGroup newGroup = (ServerGroup) newItem.getValue();

                return TextUtils.equals(oldGroup.getGroupName(), newGroup.getGroupName());
            } else if (oldItem.getItemType() == TabSearchItem.ITEM_TYPE_MEMBERS) {
                ServerMember oldMember = (ServerMember) oldItem.getValue();
                ServerMember newMember = (ServerMember) newItem.getValue();

                return TextUtils.equals(oldMember.getMemberNameRaw(), newMember.getMemberNameRaw());
            } else {
                return true;
            }
        }
    }
}
