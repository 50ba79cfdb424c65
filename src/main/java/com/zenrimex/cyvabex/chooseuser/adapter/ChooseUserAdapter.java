/*
 * Backs a contact picker list that shows section headers, contacts, an add-friend row and an empty
 * state, and keeps a uid-keyed map of chosen people. setData marks preselected uids, diffs the new
 * list against the last one it stored and swaps in the new data. Each row is bound through
 * bindItem, which reads the same map for checkbox state. addPerson toggles entries in that map and
 * mirrors each change into a SpanTextView. getSelectedCount and getSelectedPersons read the map
 * back, and treat preselected uids apart according to the preselectedUids list and the showAll
 * flag that setData last stored.
 */
package com.zenrimex.cyvabex.chooseuser.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.chooseuser.item.ChooseUserItem;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.spantextview.SpanTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come in four view types, chosen by ChooseUserItem.getType(). mData is the list shown on
 * screen, and items is the snapshot that the next setData call diffs against.
 */
public class ChooseUserAdapter extends BaseQuickAdapter<ChooseUserItem, BaseViewHolder> {

    /**
     * Rebuilt at the end of each setData call, so it always describes the list as of the previous
     * call.
     */
    private List<ChooseUserItem> items = com.google.common.collect.Lists.newArrayList();  // mData数据副本(实际显示数据)

    /**
     * Keys are item uids. It is public and read by bindItem, so a change made elsewhere only shows
     * after a rebind.
     */
    public HashMap<String, Person> selectedPersons = new HashMap<>();
    /**
     * Replaced by each setData call and may become null. Every reader checks for null before
     * looping over it.
     */
    private ArrayList<String> preselectedUids = new ArrayList<>();
    private boolean showAll;  // 结果中是否包含预选对象

    private boolean hideCheckbox;  // 是否隐藏Checkbox

    /**
     * Starts with no data, because null is passed to the base adapter. The hideCheckbox flag is
     * fixed for the adapter's lifetime and is applied to every contact row in bindItem.
     */
    public ChooseUserAdapter(boolean hideCheckbox) {
        super(null);
        this.hideCheckbox = hideCheckbox;
        setMultiTypeDelegate(new MultiTypeDelegate<ChooseUserItem>() {
            @Override
            protected int getItemType(ChooseUserItem chooseUserItem) {
                return resolveItemType(chooseUserItem);
            }

            protected int resolveItemType(ChooseUserItem item) {
                return item.getType();
            }
        });
        // Type numbers must match the values ChooseUserItem.getType() returns and the case labels
        // in bindItem: 0 header, 1 contact, 2 add-friend row, 3 empty state.
        getMultiTypeDelegate().registerItemType(0, R.layout.item_section_header)
                .registerItemType(1, R.layout.item_choose_contact)
                .registerItemType(2, R.layout.item_choose_user_no_friend)
                .registerItemType(3, R.layout.layout_friends_empty);
    }

    /**
     * Adds the item's person when the checkbox was checked and it is not selected yet. Otherwise,
     * if already selected, removes it from selectedPersons and spanTextView. The text is refreshed in every case.
     */
    public void addPerson(boolean changedCheckbox, int maxSize, ChooseUserItem item, SpanTextView spanTextView,
                          RealmResults<Conversation> conversations, RealmResults<ServerFriend> serverFriends, RealmResults<ContactRecord> contactRecords) {
        // The uid is the key in selectedPersons here, in setData and in bindItem, so all
        // three must agree.
        String uid = item.getUid();
        if (changedCheckbox && !selectedPersons.containsKey(uid)) {
            // The limit counts only non-preselected picks. For example, with maxSize 3, two
            // preselected people and three picks made by hand, the count is 3, so the next check
            // shows the toast instead of adding.
            if (getSelectedCount() < maxSize) {
                boolean added = false;
                // A group uid is looked up only among conversations. Any other uid, or a group uid
                // when conversations is null, is looked up among server friends first.
                if (UserIdUtils.isGroupId(uid) && conversations != null) {
                    Conversation conversation = conversations.where().beginGroup().contains("uid", uid).endGroup().findFirst();
                    if (conversation != null) {
                        addSelectedPerson(conversation, uid, spanTextView);
                        added = true;
                    }
                } else {
                    ServerFriend serverFriend = serverFriends.where().beginGroup().contains("uid", uid).endGroup().findFirst();
                    if (serverFriend != null) {
                        addSelectedPerson(serverFriend, uid, spanTextView);
                        added = true;
                    }
                }
                // Contact records are the fallback for any uid not yet matched. The record's
                // server friend is used, so a record without one adds nothing.
                if (!added) {
                    ContactRecord contactRecord = contactRecords.where().beginGroup().contains("uid", uid).endGroup().findFirst();
                    if (contactRecord != null) {
                        addSelectedPerson(contactRecord.getServerFriend(), uid, spanTextView);
                    }
                }
            } else {
                // The message is filled in with maxSize as text.
                ToastUtils.showToast(mContext, mContext.getString(R.string.Up_to_can_get_access, String.valueOf(maxSize)));
            }
        } else if (selectedPersons.containsKey(uid)) {
            // This branch also runs when changedCheckbox is true but the uid is already selected,
            // so a repeated check acts as a deselect. A call with changedCheckbox false and the
            // uid unselected only refreshes the text.
            spanTextView.removePerson(selectedPersons.remove(uid));
        }
        spanTextView.refreshText();
    }

    /**
     * Only ServerFriend and Conversation data produce a Person. Anything else, including null,
     * leaves both the map and the SpanTextView unchanged.
     */
    private void addSelectedPerson(Object data, String uid, SpanTextView spanTextView) {
        Person person = null;
        if (data instanceof ServerFriend) {
            person = Person.fromFriend((ServerFriend) data);
        } else if (data instanceof Conversation) {
            person = Person.fromCallRecord((Conversation) data);
        }
        // Map and view are updated together, so that the later removal in addPerson can find the
        // same Person instance.
        if (person != null) {
            selectedPersons.put(uid, person);
            spanTextView.addPerson(person);
        }
    }

    // 已选数量, 不计入预选对象
    public int getSelectedCount() {
        // Starts from every entry and subtracts one for each preselected uid present. For example,
        // 5 entries with 2 of them preselected gives 3.
        int count = selectedPersons.size();
        // A null preselectedUids list skips the loop, so every entry is counted.
        for (int i = 0; preselectedUids != null && i < preselectedUids.size(); i++) {
            if (selectedPersons.containsKey(preselectedUids.get(i))) count--;
        }
        return count;
    }

    /**
     * Returned in HashMap key order, not list order.
     */
    public ArrayList<Person> getSelectedPersons() {
        ArrayList<Person> rets = new ArrayList<>();
        for (String uid : selectedPersons.keySet()) {
            // Preselected uids are returned only with showAll. If preselectedUids is null, every
            // selected person is returned.
            if (showAll || preselectedUids == null || !preselectedUids.contains(uid)) {
                rets.add(selectedPersons.get(uid));
            }
        }
        return rets;
    }

    /**
     * True only when there was a previous list and the new one is shorter. For example, 10 stored
     * rows and 4 filtered gives true, while 0 stored rows gives false whatever is passed.
     */
    public boolean isFiltered(List<ChooseUserItem> filtered) {
        return items.size() > 0 && filtered.size() < items.size();
    }

    /**
     * Must run before the adapter shows anything, since it is the only place mData, items,
     * preselectedUids and showAll are assigned.
     */
    public void setData(List<ChooseUserItem> filtered, ArrayList<String> preselectedUids, boolean all, Realm realm) {
        this.preselectedUids = preselectedUids;
        this.showAll = all;
        // 预选对象加入已选列表
        for (int j = 0; j < filtered.size(); j++) {
            ChooseUserItem oldItem = filtered.get(j);
            boolean preselected = false;
            // The getData() check means header and other text-only rows are never treated as
            // preselected. The loop keeps scanning after a match, but the flag only ever becomes
            // true.
            for (int i = 0; preselectedUids != null && i < preselectedUids.size() && oldItem.getData() != null; i++) {
                if (oldItem.matchesName(preselectedUids.get(i))) {
                    preselected = true;
                }
            }
            if (preselected) {
                // bindItem uses isSelected() as the enabled state, so clearing it greys out a
                // preselected row and its checkbox. The checkbox still shows checked because the
                // uid is put into selectedPersons.
                oldItem.setSelected(false);
                // An existing entry is kept, so a Person added earlier through addPerson is not
                // replaced.
                if (!selectedPersons.containsKey(oldItem.getUid())) {
                    selectedPersons.put(oldItem.getUid(), ChooseUserActivity.getPersonFromItem(oldItem));
                }
            }
        }
        // 显示所有
        for (int i = 0; preselectedUids != null && i < preselectedUids.size(); i++) {
            String uid = preselectedUids.get(i);
            // With showAll, preselected uids missing from this filtered list are still added,
            // loaded by uid from the given Realm, so getSelectedPersons can return them.
            if (showAll && !selectedPersons.containsKey(uid)) {
                selectedPersons.put(uid, Person.fromRealm(realm, uid));
            }
        }

        // 筛选差异
        ArrayList<ChooseUserItem> targetItems = new ArrayList<>();
        // A separate list is built so the diff does not hold the caller's list object as its new
        // side.
        targetItems.addAll(filtered);

        // Move detection is on, so reordered rows animate as moves. The old side is items, the
        // snapshot from the previous call; on the first call it is empty and every row is reported
        // as inserted.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(items, targetItems), true);
        diffResult.dispatchUpdatesTo(this);
        // 根据差异更新数据
        mData = filtered;
        items.clear();
        // Each snapshot entry is a new ChooseUserItem wrapping the result of the data object's
        // copy method. The next diff therefore compares against these values and not against the
        // rows now on screen.
        for (int i = 0; i < mData.size(); i++) {
            ChooseUserItem item = mData.get(i);
            if (item.getData() != null) {
                if (item.getData() instanceof Conversation) {
                    Conversation group = ((Conversation) item.getData()).copyConversation();
                    item = new ChooseUserItem(item.getType(), group);
                } else if (item.getData() instanceof ServerFriend) {
                    ServerFriend friend = ((ServerFriend) item.getData()).copy();
                    item = new ChooseUserItem(item.getType(), friend);
                } else if (item.getData() instanceof ContactRecord) {
                    ContactRecord contactRecord = ((ContactRecord) item.getData()).copy();
                    item = new ChooseUserItem(item.getType(), contactRecord);
                } else {
                    item = null;
                }
            } else {
                // Text-only rows, such as headers, keep their type and text.
                item = new ChooseUserItem(item.getType(), item.getText());
            }
            items.add(item);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseUserItem item) {
        bindItem(holder, item);
    }

    /**
     * Called for every row through convert. The switch runs on the view type registered in the
     * constructor, and any other type is left unbound.
     */
    protected void bindItem(BaseViewHolder holder, final ChooseUserItem item) {
        // The enabled state follows isSelected(), which setData clears for preselected rows.
        holder.itemView.setEnabled(item.isSelected());
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.text, item.getText());
                break;
            case 1: {
                holder.addOnClickListener(R.id.avatar);
                AvatarView avatarView = holder.getView(R.id.avatar);
                // Person.EMPTY is the default, so a row whose data is none of the three known
                // types still gets a display name and avatar, and its transition name is cleared.
                Person person = Person.EMPTY;
                if (item.getData() instanceof Conversation) {
                    Conversation conversation = (Conversation) item.getData();
                    person = Person.fromCallRecord(conversation);
                    // A one-to-one conversation is keyed by the conversation object and a group by
                    // its uid. The other two branches use the friend or contact record, so shared
                    // element transitions can find this avatar.
                    if (!UserIdUtils.isGroupId(conversation.getUid())) {  // 以下增加TransitionName
                        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(conversation));
                    } else {
                        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(conversation.getUid()));
                    }
                } else if (item.getData() instanceof ServerFriend) {
                    ServerFriend friend = (ServerFriend) item.getData();
                    person = Person.fromFriend(friend);
                    ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(friend));
                } else if (item.getData() instanceof ContactRecord) {
                    ContactRecord contactRecord = (ContactRecord) item.getData();
                    person = Person.fromContactRecord(contactRecord);
                    ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(contactRecord));
                } else {
                    ViewCompat.setTransitionName(avatarView, null);
                }
                // Group conversations draw their avatar from the conversation itself. Every other
                // row uses the Person built above.
                if (item.getData() instanceof Conversation && UserIdUtils.isGroupId(((Conversation) item.getData()).getUid())) {
                    avatarView.setFromCallLog((Conversation) item.getData());
                } else {
                    avatarView.setFromPerson(person);
                }
                // Checked state comes from selectedPersons, not from the item. A row recycled for
                // another uid therefore shows that uid's own state.
                holder.setGone(R.id.checkbox, hideCheckbox)
                        .setChecked(R.id.checkbox, selectedPersons.containsKey(item.getUid()))
                        .setText(R.id.text_primary, person.getDisplayName());
                // Set after the chained calls, so a preselected checkbox stays checked but cannot
                // be toggled.
                holder.getView(R.id.checkbox).setEnabled(item.isSelected());
                break;
            }
            case 2:
                holder.setText(R.id.atv_add_friend, item.getText());
                AppCompatTextView appCompatTextView = holder.getView(R.id.atv_add_friend);
                // The icon is tinted with the theme color on each bind and placed in the left
                // compound drawable slot.
                Drawable topDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_friends_group);
                topDrawable = DrawableUtils.tintDrawableCopy(topDrawable, ThemeDrawables.getThemeColor(mContext));
                appCompatTextView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
                break;
            case 3:
                LinearLayout linearLayout = holder.getView(R.id.empty_text);
                // The empty-state container is stretched to fill the RecyclerView in both
                // directions instead of wrapping its content.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                linearLayout.setLayoutParams(params);
                // The button click goes to the adapter's child click listener. Text and icon are
                // set on every bind.
                holder.addOnClickListener(R.id.btn_find_friends)
                        .setImageResource(R.id.iv_empty, R.drawable.ic_friends_empty)
                        .setText(R.id.btn_find_friends, R.string.Add_friends)
                        .setText(R.id.tv_summary, R.string.Enjoy_cyvabex_description);
                TextView findFriendBtn = holder.getView(R.id.btn_find_friends);
                ViewTintUtils.applyBackground(findFriendBtn, ThemeDrawables.getThemeColor(mContext), 1.0f);
                findFriendBtn.setTextColor(ThemeDrawables.getThemeColor(mContext));
                break;
        }
    }

    /**
     * Gives DiffUtil row identity from the uid or contact id, and content equality from the fields
     * each row shows.
     */
    private static class DiffCallback extends DiffUtil.Callback {
        private List<ChooseUserItem> oldItems;
        private List<ChooseUserItem> newItems;

        DiffCallback(List<ChooseUserItem> oldItems, List<ChooseUserItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, so diffing from or to nothing does not throw.
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems == null ? 0 : newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Stays false unless both rows hold the same data type.
            boolean sameData = false;
            ChooseUserItem oldItem = oldItems.get(oldItemPosition);
            ChooseUserItem newItem = newItems.get(newItemPosition);
            // ID是否相同
            if (oldItem.getData() instanceof ServerFriend && newItem.getData() instanceof ServerFriend) {
                ServerFriend oldFriend = (ServerFriend) oldItem.getData();
                ServerFriend newFriend = (ServerFriend) newItem.getData();
                sameData = TextUtils.equals(oldFriend.getUid(), newFriend.getUid());
            } else if (oldItem.getData() instanceof Conversation && newItem.getData() instanceof Conversation) {
                Conversation oldConversation = (Conversation) oldItem.getData();
                Conversation newConversation = (Conversation) newItem.getData();
                sameData = TextUtils.equals(oldConversation.getUid(), newConversation.getUid());
            } else if (oldItem.getData() instanceof ContactRecord && newItem.getData() instanceof ContactRecord) {
                ContactRecord oldContactRecord = (ContactRecord) oldItem.getData();
                ContactRecord newContactRecord = (ContactRecord) newItem.getData();
                // Contact records match on both contact id and value. Two values under one contact
                // id count as different rows.
                sameData = oldContactRecord.getAndroidContactId() == newContactRecord.getAndroidContactId() && TextUtils.equals(oldContactRecord.getValue(), newContactRecord.getValue());
            }
            // Two rows without data, such as two headers, count as the same row regardless of
            // their text, so a header keeps its position and only its contents are compared.
            return oldItem == newItem || (oldItem.getClass() == newItem.getClass() && (oldItem.getData() == null && newItem.getData() == null || sameData));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ChooseUserItem oldItem = oldItems.get(oldItemPosition);
            ChooseUserItem newItem = newItems.get(newItemPosition);
            // 这里只用对比UI显示内容
            boolean sameContents = false;
            // Rows whose data types differ, or that have no data, fall through with false. Headers
            // are therefore always reported as changed and rebound.
            if (oldItem.getData() instanceof ServerFriend && newItem.getData() instanceof ServerFriend) {
                ServerFriend oldFriend = (ServerFriend) oldItem.getData();
                ServerFriend newFriend = (ServerFriend) newItem.getData();
                sameContents = TextUtils.equals(oldFriend.getDisplayName(), newFriend.getDisplayName())
                        && TextUtils.equals(oldFriend.getThumbnailUrl(), newFriend.getThumbnailUrl())
                        && TextUtils.equals(oldFriend.getAvatarUrl(), newFriend.getAvatarUrl())
                        && VipManager.getVipExpireTime(oldFriend) == VipManager.getVipExpireTime(newFriend)
                        && VipManager.getPremiumExpireTime(oldFriend) == VipManager.getPremiumExpireTime(newFriend)
                        && VipManager.getPlusExpireTime(oldFriend) == VipManager.getPlusExpireTime(newFriend);
            } else if (oldItem.getData() instanceof Conversation && newItem.getData() instanceof Conversation) {
                Conversation oldConversation = (Conversation) oldItem.getData();
                Conversation newConversation = (Conversation) newItem.getData();
                sameContents = TextUtils.equals(oldConversation.getName(), newConversation.getName())
                        && TextUtils.equals(ConversationManager.getDisplayName(oldConversation), ConversationManager.getDisplayName(newConversation))
                        && TextUtils.equals(oldConversation.getAvatarSmall(), newConversation.getAvatarSmall())
                        && TextUtils.equals(oldConversation.getAvatarLarge(), newConversation.getAvatarLarge())
                        && VipManager.getVipExpireTime(oldConversation) == VipManager.getVipExpireTime(newConversation)
                        && VipManager.getPremiumExpireTime(oldConversation) == VipManager.getPremiumExpireTime(newConversation)
                        && VipManager.getPlusExpireTime(oldConversation) == VipManager.getPlusExpireTime(newConversation);
            } else if (oldItem.getData() instanceof ContactRecord && newItem.getData() instanceof ContactRecord) {
                ContactRecord oldContactRecord = (ContactRecord) oldItem.getData();
                ContactRecord newContactRecord = (ContactRecord) newItem.getData();
                sameContents = TextUtils.equals(oldContactRecord.getName(), newContactRecord.getName())
                        && TextUtils.equals(oldContactRecord.getServerFriendAvatar(), newContactRecord.getServerFriendAvatar())
                        && TextUtils.equals(oldContactRecord.getServerFriendDetail(), newContactRecord.getServerFriendDetail())
                        && TextUtils.equals(oldContactRecord.getValue(), newContactRecord.getValue())
                        && VipManager.getVipExpireTime(oldContactRecord) == VipManager.getVipExpireTime(newContactRecord)
                        && VipManager.getPremiumExpireTime(oldContactRecord) == VipManager.getPremiumExpireTime(newContactRecord)
                        && VipManager.getPlusExpireTime(oldContactRecord) == VipManager.getPlusExpireTime(newContactRecord);
            }
            // Text and type must also match. For example, two friends with the same fields but
            // different type values are rebound.
            return TextUtils.equals(oldItem.getText(), newItem.getText()) && oldItem.getType() == newItem.getType() && sameContents;
        }
    }
}
