/*
 * Lists contacts whose uid matches the "9999_*" pattern, sorted by nameSortKey and kept live by a
 * Realm change listener that feeds the adapter. Tapping a row opens its info screen, and the row's
 * Add button sends a friend invite. The next button sorts a copy with registered friends first and
 * either goes straight to MainActivity or opens a confirm screen, whose answer comes back under
 * REQUEST_NEXT.
 */
package com.zenrimex.cyvabex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collections;
import java.util.List;

public class AddYourFriendsActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * A live Realm result; the change listener set in onCreate pushes each update into the
     * adapter, and onDestroy removes that listener.
     */
    private RealmResults<ContactRecord> contactList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_your_friends;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean usesRealm() {
        // Returning true makes the realm field available for the query in onCreate and for
        // inviteFriend.
        return true;
    }

    @Override
    public String getLogTag() {
        return "AddYourFriendsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewTintUtils.applyBackground(findViewById(R.id.btn_next), ThemeDrawables.getThemeColor(this));
        contactList = realm.where(ContactRecord.class)
                .isNotNull("uid")
                .like("uid", "9999_*")
                .sort("nameSortKey", Sort.ASCENDING)
                .findAll();
        FriendAdapter friendAdapter = new FriendAdapter(contactList);
        contactList.addChangeListener(friendAdapter::setNewData);
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        mRecyclerView.setAdapter(friendAdapter);
        friendAdapter.setOnItemClickListener(this);
        friendAdapter.setOnItemChildClickListener(this);
        EventTracker.trackEventPairs(this, "addYourFriendsCreate");
    }

    @Override
    protected void onDestroy() {
        if (contactList != null) {
            contactList.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEXT) {
            // Result code 100 from the confirm screen goes on to MainActivity. RESULT_OK is only
            // tracked, keeping the user here to add friends; other codes are ignored.
            if (resultCode == 100) {
                EventTracker.trackEventPairs(this, "addYourFriendsNoAddResult", "result", "1");
                openMain();
            } else if (resultCode == RESULT_OK) {
                EventTracker.trackEventPairs(this, "addYourFriendsNoAddResult", "result", "0");
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ContactRecord contactRecord = (ContactRecord) adapter.getItem(position);
        if (contactRecord == null) {
            return;
        }
        inviteFriend(contactRecord);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ContactRecord contactRecord = (ContactRecord) adapter.getItem(position);
        if (contactRecord == null) {
            return;
        }
        // The shared-element transition uses the row's avatar, whose transition name bindContact
        // set to this same conversation key.
        InfoActivity.startWithTransition(this,
                Person.fromCallItem(contactRecord).setNote(ConversationKeys.conversationKey(contactRecord)),
                view.findViewById(R.id.avatar), "add_your_friends_list", AddYourFriendsActivity.class.getSimpleName());
    }

    @OnClick(R.id.btn_next)
    void onNext() {
        EventTracker.trackEventPairs(this, "addYourFriendsNext");
        // A copy is sorted so the live Realm results and the adapter order stay untouched.
        List<ContactRecord> contactRecords = com.google.common.collect.Lists.newArrayList();
        contactRecords.addAll(contactList);
        // Collections.sort is stable, so the name order from the query holds within the registered
        // and unregistered groups.
        Collections.sort(contactRecords, AddYourFriendsActivity::compareByRegistered);
        if (PhoneNumbers.countLeadingPinned(contactRecords) > 0) {
            if (App.isCyvaBexMode()) {
                // In CyvaBex mode, a contact recommendation is sent before leaving.
                MtcUserManager.sendContactRecommend("addYourFriendsList", false);
            }
            openMain();
        } else {
            EventTracker.trackEventPairs(this, "addYourFriendsNoAdd");
            BasicConfirmActivity.startForResultWithSummary(this, getString(R.string.CyvaBex_literally_only_works_with_friends),
                    getString(R.string.Start_chatting_add_some_friends),
                    getString(R.string.OK), getString(R.string.Skip),
                    0, REQUEST_NEXT);
        }
    }

    /**
     * Registered friends sort first. For example, registered vs unregistered returns -1; two of
     * the same kind return 0 and keep their order.
     */
    private static int compareByRegistered(ContactRecord o1, ContactRecord o2) {
        boolean isRegistered1 = o1.isRegisteredFriend();
        boolean isRegistered2 = o2.isRegisteredFriend();
        if (isRegistered1 == isRegistered2) {
            return 0;
        } else if (isRegistered2) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * The confirm screen from onNext returns under this code.
     */
    private static final int REQUEST_NEXT = 1;

    private void inviteFriend(ContactRecord c) {
        BuddyRelationSync.sendFriendInvite(this, realm, mRecyclerView,
                c.getServerFriend(), c.getDisplayId(), c.getPhoneKey(), c.getName(),
                c.getServerFriendAvatar(), c.getServerFriendDetail(), c.getValue(),
                null, "addYourFriendsList", null);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", MainActivity.TAB_FRIENDS);
        intent.putExtra("from_activity_name", "SignUpActivity");
        intent.putExtra("from_tag", AddYourFriendsActivity.class.getSimpleName());
        startActivity(intent);
        finish();
    }

    /**
     * Rows bind straight from ContactRecord, and the list is replaced whenever the Realm change
     * listener fires.
     */
    private class FriendAdapter extends BaseQuickAdapter<ContactRecord, BaseViewHolder> {

        FriendAdapter(List<ContactRecord> data) {
            super(R.layout.item_common_with_action, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ContactRecord contactRecord) {
            bindContact(holder, contactRecord);
        }

        protected void bindContact(BaseViewHolder holder, ContactRecord contactRecord) {
            ServerFriend serverFriend = contactRecord.getServerFriend();
            // A contact counts as already a friend only when it has a server record whose
            // relation-type check passes.
            boolean isFriend = serverFriend != null && serverFriend.isRelationType13();

            holder.setText(R.id.text_primary, contactRecord.getDisplayName());
            // Shows the server display name as the second line only for a friend whose server name
            // differs from the contact name; otherwise it shows the contact value.
            holder.setText(R.id.text_secondary,
                    isFriend && !TextUtils.equals(contactRecord.getDisplayName(), serverFriend.getDisplayName())
                            ? serverFriend.getDisplayName() : contactRecord.getValue())
                    .setGone(R.id.text_secondary, true);
            AvatarView avatarView = holder.getView(R.id.avatar);
            avatarView.setAvatar(contactRecord.getValue(),
                    serverFriend != null ? serverFriend.getThumbnailUrl() : null,
                    serverFriend != null ? serverFriend.getAvatarUrl() : null,
                    contactRecord.getDisplayName());
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(contactRecord));

            // The Add button and the "Added" label receive opposite setGone flags, so exactly one
            // of them shows per row.
            holder.setText(R.id.button, getString(R.string.Add))
                    .setTextColor(R.id.button, ThemeDrawables.getThemeColor(mContext))
                    .setGone(R.id.button, !isFriend)
                    .addOnClickListener(R.id.button);

            holder.setText(R.id.text_result, isFriend ? AddYourFriendsActivity.this.getString(R.string.Added) : "")
                    .setGone(R.id.text_result, isFriend);
            ViewCompat.setBackground(holder.getView(R.id.button), ThemeDrawables.createThemeCircleDrawable(mContext));
        }
    }
}
