/*
 * Shows the server friends whose relationType is 16, sorted by sortKey, and lets the user move
 * them off that list. The data is a live Realm query kept for the activity's lifetime. It feeds a
 * BaseQuickAdapter with one blank header row, and an AdapterChangeListener keeps the adapter in
 * step with Realm changes until onDestroy removes it. Tapping a row's avatar opens the contact's
 * info screen with a shared-element transition. Tapping the row itself offers a single remove
 * action, which saves a typed call log entry and updates the friend to relationType 15.
 */
package com.zenrimex.cyvabex.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class BlacklistActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.blacklist_recyclerview)
    RecyclerView recyclerView;

    private RealmResults<ServerFriend> contacts;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected boolean usesRealm() {
        // Returns true; onCreate queries the inherited realm field.
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Blacklist_contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The results are live: they change as Realm data changes and must be used on this thread.
        contacts = realm.where(ServerFriend.class)
                .equalTo("relationType", Integer.valueOf(16))
                .sort("sortKey", Sort.ASCENDING)
                .findAll();

        BlacklistAdapter adapter = new BlacklistAdapter(contacts);
        // A single blank header row sits above the contacts.
        View headerSpace = View.inflate(this, R.layout.row_item_space, null);
        adapter.addHeaderView(headerSpace);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        // The listener is built from the adapter and the value 1, and it updates the adapter
        // whenever the query results change.
        contacts.addChangeListener(new AdapterChangeListener(adapter, 1));
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the base class's onDestroy runs, so no change callback
        // reaches an adapter that is being torn down.
        contacts.removeAllChangeListeners();
        super.onDestroy();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // convert registers only the avatar as a child click target, so this runs for avatar taps.
        // isValid skips an object deleted from Realm since the row was bound.
        ServerFriend friend = (ServerFriend) adapter.getItem(position);
        if (friend != null && friend.isValid()) {
            // The note is the conversation key, which convert also uses as the avatar's transition
            // name, so the shared-element transition matches this exact view.
            InfoActivity.startWithTransition(this, Person.fromCallItem(friend).setNote(ConversationKeys.conversationKey(friend)), view, null, "BlackListActivity");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ServerFriend friend = (ServerFriend) adapter.getItem(position);
        if (friend != null && friend.isValid()) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{getResources().getString(R.string.Remove_from_blacklist)},
                            (dialog, which) -> {
                                // friend.copy() is taken inside the dialog callback, after the
                                // validity check made when the menu opened.
                                removeFromBlacklist(friend.copy());
                            })
                    .create().show();
        }
    }

    /**
     * Saves a call log entry of type 20 for the person, then stores the friend with relationType
     * 15. Because the query keeps only type 16, the row leaves the list once that update reaches
     * Realm.
     */
    private void removeFromBlacklist(ServerFriend friend) {
        MtcUserManager.saveTypedCallLog(BlacklistActivity.this, Person.fromCallItem(friend), 20);
        MtcUserManager.updateServerFriend(friend.withRelationType(15)).subscribe();
    }

    class BlacklistAdapter extends BaseQuickAdapter<ServerFriend, BaseViewHolder> {

        BlacklistAdapter(List<ServerFriend> data) {
            super(R.layout.item_blacklist, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServerFriend item) {
            AvatarView avatarView = helper.getView(R.id.avatar);
            avatarView.setFromServerFriend(item);
            helper.setText(R.id.tv_name, item.getDisplayName())
                    .addOnClickListener(R.id.avatar);
            // The transition name uses the same conversation key that onItemChildClick passes on,
            // which links the avatar to the info screen.
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(item));
        }
    }

    @Override
    public String getLogTag() {
        return "BlacklistActivity";
    }
}
