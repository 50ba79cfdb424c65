/*
 * Shows the contacts stored in Realm as a list. The list can carry a "people you may know" header
 * and supports search filtering, empty states and per-row add or invite actions. onCreate runs two
 * Realm queries, all contacts sorted by nameSortKey and the suggested contacts, and registers
 * change listeners on both. Those listeners, the ContactSyncedEvent from the EventBus and search
 * input all end in searchContacts, which passes a result to ContactsAdapter.setContacts.
 * setContacts reorders the rows, inserts a placeholder row for the header, and diffs against the
 * previous list with ContactsDiffCallback. The query field is shared state, so a resync reapplies
 * the current filter. updateEmptyView picks the invite or the permission empty view.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickableViewHolder;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact.ContactSyncedEvent;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.realm.RecommendContactStorage;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.PeopleYouShouldInviteView;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own search, close, refresh and row-click listener, so all of these callbacks
 * feed the same searchContacts and showSyncedContacts path.
 */
public class FindContactsActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, ClickableViewHolder.ItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_empty_invite)
    View mInviteEmptyView;
    @BindView(R.id.empty_text)
    View mPermissionEmptyView;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.icon_invite)
    ImageView ivInvite;
    @BindView(R.id.tvInviteSummary)
    TextView mTvInviteSummary;
    @BindView(R.id.btn_find_friends)
    TextView mTvFindFriends;

    /**
     * The full, unfiltered contact list. It drives the empty view and the search menu item even
     * while a search shows a different result in the adapter.
     */
    private RealmResults<ContactRecord> contactResults;
    /**
     * Whether this is empty decides both the header row and the empty view's top margin.
     */
    private RealmResults<RecommendContact> suggestedResults;
    private ContactsAdapter adapter;
    /**
     * The last text passed to searchContacts. Null or empty means no filter.
     */
    private String query;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_contacts;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onContactSyncDone only reaches this
        // activity while it exists.
        EventBus.getDefault().register(this);

        ivInvite.setImageDrawable(DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, R.drawable.ic_add_friends_invite),
                ContextCompat.getColor(this, R.color.text_color_secondary)));
        ViewTintUtils.applyLegacyBackground(mInviteEmptyView);
        ViewTintUtils.applyDefaultBackground(mTvFindFriends);

        mTvInviteSummary.setText(getString(R.string.Invite_your_friends_to_join_CyvaBex, MtcDelegate.getAppName()));
        mIvEmpty.setImageResource(R.drawable.ic_friends_empty);

        mSwipeRefreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(this));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        suggestedResults = RecommendContactStorage.queryPeopleYouMayKnow(realm);
        suggestedResults.addChangeListener(this::onSuggestedChanged);
        contactResults = realm.where(ContactRecord.class).sort("nameSortKey", Sort.ASCENDING).findAll();
        // The adapter starts with the header flag true and no items. The first setContacts call,
        // from showSyncedContacts or searchContacts below, replaces the flag with the real state
        // of suggestedResults.
        adapter = new ContactsAdapter(this, this, new PeopleYouShouldInviteView(this, suggestedResults, realm), true);
        contactResults.addChangeListener(this::onContactsChanged);

        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // When contacts were already synced, the stored rows are shown along with the empty view
        // and menu update. Otherwise searchContacts(null) only fills the adapter with whatever is
        // stored now, possibly nothing.
        boolean contactsSynced = ContactManager.isContactsSynced();
        FindContactsPermissions.requestContactsPermission(this, !contactsSynced);
        if (contactsSynced) {
            showSyncedContacts();
        } else {
            searchContacts(null);
        }
    }

    /**
     * The header flag depends on suggestedResults, so the rows are rebuilt. The empty-view margin
     * also depends on it, so updateEmptyView runs too.
     */
    private void onSuggestedChanged(RealmResults<RecommendContact> results) {
        adapter.setContacts(contactResults, !suggestedResults.isEmpty());
        updateEmptyView();
    }

    /**
     * Any change to the full list goes through showSyncedContacts, which reapplies the stored
     * query, so an active search stays filtered.
     */
    private void onContactsChanged(RealmResults<ContactRecord> results) {
        showSyncedContacts();
    }

    @Override
    protected void onDestroy() {
        RecommendContactStorage.markPeopleYouMayKnowRead();
        EventBus.getDefault().unregister(this);
        // The null checks cover an onCreate that did not get as far as assigning the queries.
        if (contactResults != null) contactResults.removeAllChangeListeners();
        if (suggestedResults != null) suggestedResults.removeAllChangeListeners();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_contacts, menu);
        // The inset is read before any expansion, so collapsing restores the original value.
        // Expanding sets it to 0.
        int startInset = toolbar.getContentInsetStartWithNavigation();
        MenuItem item = menu.findItem(R.id.search);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                toolbar.setContentInsetStartWithNavigation(0);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbar.setContentInsetStartWithNavigation(startInset);
                return true;
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getResources().getString(R.string.Search));
        ViewCompat.setBackground(searchView.findViewById(R.id.search_plate), (Drawable) null);
        // Walks the SearchView's children by fixed indexes: child 0, then its child 2, then that
        // one's child 1, whose child 0 is taken as the text field. The casts depend on the
        // SearchView's internal layout matching these positions.
        LinearLayout linearLayout = (LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout.getChildAt(0);
        autoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
        autoComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
        autoComplete.setHint(R.string.Search);
        // setTextAlignment exists only from API 17, hence the guard.
        if (AndroidVersion.isApi17OrLater()) {
            autoComplete.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search item is hidden while there are no contacts. showSyncedContacts calls
        // invalidateOptionsMenu so this runs again after every sync.
        UiUtils.setMenuItemVisible(menu, R.id.search, contactResults != null && contactResults.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_create_contact is handled here. Every other item goes to the superclass.
        int i = item.getItemId();
        if (i == R.id.action_create_contact) {
            SocialLauncher.openContacts(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 opens RemindAvatarEditActivity whatever the result code, because this
        // check runs before the RESULT_OK test.
        if (requestCode == 3) {
            RemindAvatarEditActivity.start(this);
        }
        // Any result other than RESULT_OK only refreshes the empty view.
        if (resultCode != RESULT_OK) {
            updateEmptyView();
            return;
        }
        // 1 and 2 match the values that onContactsEmpty and onPermissionDialogResult pass to
        // InfoSettingsActivity. Both cases share this handling and differ only in the tracking
        // event id.
        switch (requestCode) {
            case 1:
            case 2:
                String eventId = requestCode == 1 ? "contactsNotAllowResult" : "contactsNoAccessResult";
                // The chosen action comes back as a string resource id in the KEY_EVENT extra,
                // with 0 as the default. Only Invite_friends opens the share sheet and is tracked
                // with result "1". The empty view is refreshed either way.
                int keyEvent = data.getIntExtra("android.intent.extra.KEY_EVENT", 0);
                if (keyEvent == R.string.Invite_friends) {
                    ShareDialog.showShareSheet(this, getString(R.string.Invite), new ShareParams.Builder(2, "contactsNotAllow", new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()).build());
                    EventTracker.trackEventPairs(this, eventId, new String[]{"result", "1"});
                }
                updateEmptyView();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded so FindContactsPermissions decides the next step.
        FindContactsPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The spinner is only shown when asked. It is cleared later in showSyncedContacts,
     * onContactsEmpty or requestContactsPermission.
     */
    public void refreshContacts(boolean showProgress) {
        if (showProgress) mSwipeRefreshLayout.setRefreshing(true);
        ContactManager.startSync(this);
    }

    public void onContactsEmpty() {
        mSwipeRefreshLayout.setRefreshing(false);
        // When suggestions exist the list still has content, so only the empty view is refreshed.
        // Otherwise, outside kids mode, the event is tracked and an info screen opens with the
        // value 1 that onActivityResult handles.
        if (!suggestedResults.isEmpty()) {
            updateEmptyView();
            return;
        }
        if (App.isKidsMode()) return;
        EventTracker.trackEventPairs(this, "contactsNotAllow", new String[0]);
        InfoSettingsActivity.startWithDefaultTheme(
                this,
                1,
                getString(R.string.Invite_deny_contacts),
                3);
    }

    public void requestContactsPermission() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Follows the same rule as onContactsEmpty. Without suggestions, a permission dialog is
        // shown and its result goes to onPermissionDialogResult.
        if (!suggestedResults.isEmpty()) {
            updateEmptyView();
            return;
        }
        Permissions.buildPermissionDialog(this,
                getString(R.string.Permission_contacts),
                getString(R.string.Permission_content_contacts),
                this::onPermissionDialogResult);
    }

    /**
     * The dialog and button arguments are not used. Outside kids mode this tracks the event and
     * opens the info screen with the value 2 that onActivityResult handles.
     */
    private void onPermissionDialogResult(DialogInterface dialog, int which) {
        if (App.isKidsMode()) return;
        EventTracker.trackEventPairs(this, "contactsNoAccess", new String[0]);
        InfoSettingsActivity.startWithDefaultTheme(
                this,
                2,
                getString(R.string.Invite_deny_contacts),
                4);
    }

    @Override
    public void onRefresh() {
        // The pull gesture re-requests the permission with the second argument true. The gesture's
        // spinner is cleared by whichever handler runs next.
        FindContactsPermissions.requestContactsPermission(this, true);
    }

    /**
     * MAIN delivery keeps showSyncedContacts on the main thread, since it touches views and the
     * UI-thread Realm results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(ContactSyncedEvent event) {
        showSyncedContacts();
    }

    private void showSyncedContacts() {
        // Skips all UI work once the activity is finishing, for example when a sync event arrives
        // during finish.
        if (isFinishing()) return;
        mSwipeRefreshLayout.setRefreshing(false);
        searchContacts(query);
        updateEmptyView();
        // Makes onPrepareOptionsMenu run again so the search item follows the new contact count.
        invalidateOptionsMenu();
    }

    private void updateEmptyView() {
        // Both views are hidden first, so at most one of them is shown at the end.
        mInviteEmptyView.setVisibility(View.GONE);
        mPermissionEmptyView.setVisibility(View.GONE);
        View targetView = Permissions.hasContactsPermission(this) ? mInviteEmptyView : mPermissionEmptyView;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        // The view is pushed down 210 dp while suggestions exist and sits at 0 otherwise. For
        // example, with permission, no contacts and 3 suggestions, the invite view is shown with a
        // 210 dp top margin.
        params.topMargin = suggestedResults.isEmpty() ? 0 : DensityUtils.dpToPx(this, 210.0F);
        targetView.setLayoutParams(params);
        // Visibility follows the full contactResults, not the filtered result. A search with no
        // matches therefore shows no empty view.
        targetView.setVisibility(contactResults.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void tryAddContact(ContactRecord contactRecord, boolean skipExisting) {
        // With skipExisting, contacts that are already registered friends are left alone.
        // Otherwise the record's fields go to addFriendFromContact tagged "contactList".
        if (skipExisting && contactRecord.isRegisteredFriend()) return;
        BuddyRelationSync.addFriendFromContact(this, realm, mRecyclerView,
                contactRecord.getServerFriend(),
                contactRecord.getDisplayId(),
                contactRecord.getPhoneKey(),
                contactRecord.getName(),
                contactRecord.getServerFriendAvatar(),
                contactRecord.getServerFriendDetail(),
                contactRecord.getValue(),
                null, "contactList", null);
    }

    /**
     * The sheet title is "Invite " plus the name, and the number goes in as the share params
     * title. The listener receives the chosen share index.
     */
    private void shareInvite(String number, String name, ShareDialog.ShareClickListener shareClickListener) {
        ShareDialog.showShareSheet(this,
                getString(R.string.Invite) + " " + name,
                new ShareParams.Builder(2, "addContactsButton",
                        new ShareMessage.Builder(
                                ShareMessage.addMeText(),
                                ShareMessage.inviteText())
                                .build())
                        .setTitle(number)
                        .build(),
                null,
                shareClickListener);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every text change, so submitting adds nothing. Returning
        // false leaves the default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchContacts(newText);
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search clears the stored query and restores the full list.
        searchContacts(null);
        return false;
    }

    /**
     * The query is stored before filtering so showSyncedContacts can reapply it. Null and empty
     * both restore the full list. A non-empty query builds a new result on name, value and
     * nameSortKey, sorted like the full list.
     */
    private void searchContacts(String query) {
        this.query = query;
        if (!TextUtils.isEmpty(query)) {
            RealmResults<ContactRecord> result = realm.where(ContactRecord.class).beginGroup()
                    .contains("name", query).or()
                    .contains("value", query).or()
                    .contains("nameSortKey", query).endGroup()
                    .sort("nameSortKey", Sort.ASCENDING).findAll();
            adapter.setContacts(result, !suggestedResults.isEmpty());
        } else {
            adapter.setContacts(contactResults, !suggestedResults.isEmpty());
        }
    }

    @OnClick(R.id.btn_find_friends)
    void openAddFriendsActivity() {
        // Passes 3, the same value onActivityResult checks before opening
        // RemindAvatarEditActivity.
        AddFriendsActivity.start(this, 3);
    }

    @OnClick(R.id.layout_empty_invite)
    void onInvite() {
        ShareDialog.showShareSheet(this, getString(R.string.Invite), new ShareParams.Builder(2, "contactsItem", new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()).build());
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (adapterPosition < 0) return;

        final ContactRecord contactRecord = adapter.getItem(adapterPosition);
        // The avatar view is passed for the transition. bindItemHolder gives it the same
        // conversationKey as its transition name, and that key is also stored as the note.
        InfoActivity.startWithTransition(this,
                Person.fromCallItem(contactRecord)
                        .setNote(ConversationKeys.conversationKey(contactRecord)),
                view.findViewById(R.id.avatar), "contacts_list", "FindContactsActivity");
    }

    @Override
    public void onItemLongClick(View view, int adapterPosition) {
        // Both a long press and the row button land here. A contact with a usable id is added
        // directly. Otherwise the share sheet opens, and once a share target is chosen the add
        // runs only if the contact is not already a registered friend.
        final ContactRecord contactRecord = adapter.getItem(adapterPosition);
        if (contactRecord.isUsableId()) {
            tryAddContact(contactRecord, false);
        } else {
            shareInvite(contactRecord.getValue(), contactRecord.getName(), shareIndex -> onInviteShared(contactRecord, shareIndex));
        }
    }

    /**
     * shareIndex is not used. Every chosen share leads to the same add attempt.
     */
    private void onInviteShared(ContactRecord contactRecord, int shareIndex) {
        tryAddContact(contactRecord, true);
    }

    /**
     * When the header is on, position 0 of items holds a placeholder record. View type 0 is that
     * header and type 1 is a contact row.
     */
    private class ContactsAdapter extends RecyclerView.Adapter {
        /**
         * Holds what copy() returned for each record, and is replaced as a whole in setContacts.
         */
        private List<ContactRecord> items = com.google.common.collect.Lists.newArrayList();
        private Context context;
        private ClickableViewHolder.ItemClickListener itemListener;
        private View headerView;
        private boolean showInviteHeader;

        ContactsAdapter(Context context, ClickableViewHolder.ItemClickListener itemClickListener, View headerView, boolean showInviteHeader) {
            this.context = context;
            this.itemListener = itemClickListener;
            this.headerView = headerView;
            this.showInviteHeader = showInviteHeader;
        }

        void setContacts(RealmResults<ContactRecord> contacts, boolean hasSuggested) {
            showInviteHeader = hasSuggested;
            List<ContactRecord> newItems = com.google.common.collect.Lists.newArrayList();
            // Each record from the Realm result is copied, so the list order set below is
            // independent of the result's order.
            for (ContactRecord contactRecord : contacts) {
                newItems.add(contactRecord.copy());
            }
            if (newItems.size() > 0) {
                // Contacts with a usable id come first
                Collections.sort(newItems, (contactRecord1, contactRecord2)
                        -> {
                    boolean usable1 = contactRecord1.isUsableId();
                    boolean usable2 = contactRecord2.isUsableId();
                    if (usable1 == usable2) return 0;
                    else if (usable2) return 1;
                    else return -1;
                });
            }
            // The placeholder is inserted after sorting so it always stays at index 0.
            if (hasSuggested) newItems.add(0, new ContactRecord());
            ContactsDiffCallback diffCallback = new ContactsDiffCallback(items, newItems, hasSuggested);
            // detectMoves is true, so reordered rows are dispatched as moves. The diff compares
            // the previous items with newItems before the field is replaced.
            DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(this);
            items = newItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ClickableViewHolder itemHolder = (ClickableViewHolder) viewHolder;
            bindItemHolder(itemHolder, position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0, and only while the header flag is set, is type 0.
            if (position == 0 && showInviteHeader) return 0;
            return 1;
        }

        public ContactRecord getItem(int position) {
            return items.get(position);
        }

        public ClickableViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every header holder reuses the single PeopleYouShouldInviteView built in onCreate.
            if (viewType == 0)
                return new InviteHeaderHolder(headerView);
            SuperContactsContentHolder holder = new SuperContactsContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_contacts, parent, false), itemListener);
            // Backgrounds are set once per holder at creation, not on each bind.
            ViewCompat.setBackground(holder.button, ThemeDrawables.createThemeCircleDrawable(parent.getContext()));
            ViewTintUtils.applyLegacyBackground(holder.itemGroup);
            return holder;
        }

        public void bindItemHolder(ClickableViewHolder viewHolder, int position) {
            int type = getItemViewType(position);
            // The header row has no contact fields to bind.
            if (type == 0) return;
            ContactRecord item = getItem(position);
            ServerFriend serverFriend = item.getServerFriend();
            boolean isRegisterId = item.isUsableId();
            boolean isServerRegisteredFriend = item.isRegisteredFriend();
            boolean isBlocked = item.isBlocked();
            SuperContactsContentHolder holder = (SuperContactsContentHolder) viewHolder;
            // This is the index of the first contact row: 1 with the header, 0 without.
            int registeredHeaderPos = showInviteHeader ? 1 : 0;
            // A section header is shown on the first item and where the registered group ends
            if (position == registeredHeaderPos) {
                holder.tvHeader.setText(isRegisterId ? R.string.Contacts_on_cyvabex : R.string.Invite_to_Cyvabex);
                holder.tvHeader.setVisibility(View.VISIBLE);
            } else {
                // Because usable-id rows come first, the only group change after the first row is
                // to rows without one, and that row gets "Invite to Cyvabex". For example, with
                // the header on, placeholder, Bob(yes), Dan(yes), Ann(no) shows "Contacts on
                // cyvabex" at 1, nothing at 2 and "Invite to Cyvabex" at 3.
                ContactRecord lastItem = getItem(position - 1);
                final boolean isLastRegistered = lastItem.isUsableId();
                if (isRegisterId && isLastRegistered || !isRegisterId && !isLastRegistered) {
                    holder.tvHeader.setVisibility(View.GONE);
                } else if (!isRegisterId) {
                    holder.tvHeader.setText(R.string.Invite_to_Cyvabex);
                    holder.tvHeader.setVisibility(View.VISIBLE);
                }
            }
            holder.tvHeader.setTextColor(ThemeDrawables.getThemeColor(context));
            holder.tvPrimary.setText(item.getName());

            // The server display name is shown only for a registered friend whose name differs
            // from the contact name. Otherwise the contact value is shown.
            holder.tvSecondary.setText(isServerRegisteredFriend
                            && !TextUtils.equals(item.getName(), serverFriend.getDisplayName())
                            ? serverFriend.getDisplayName() : item.getValue());
            holder.tvSecondary.setVisibility(View.VISIBLE);
            final String defaultAvatar = item.getValue();
            holder.avatarView.setAvatar(defaultAvatar, serverFriend != null ? serverFriend.getThumbnailUrl() : null, serverFriend != null ? serverFriend.getAvatarUrl() : null, item.getName());
            ViewCompat.setTransitionName(holder.avatarView, ConversationKeys.conversationKey(item));
            // The label is Add for a usable id, else remind for a registered friend, else Invite.
            // The button is hidden exactly when the status is visible: blocked, or usable id and
            // registered friend.
            holder.button.setText(isRegisterId ? R.string.Add : (isServerRegisteredFriend ? R.string.remind : R.string.Invite));
            holder.button.setTextColor(ThemeDrawables.getThemeColor(context));
            holder.button.setVisibility(isBlocked || (isRegisterId && isServerRegisteredFriend) ? View.GONE : View.VISIBLE);
            // Added takes precedence over blocked when both apply.
            holder.tvStatus.setText(isServerRegisteredFriend ? getString(
                    R.string.Added) : (isBlocked ? getString(R.string.blocked) : ""));
            holder.tvStatus.setVisibility(isBlocked || (isRegisterId && isServerRegisteredFriend) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * showHeader tells the callback that position 0 in both lists is the placeholder row.
     */
    private class ContactsDiffCallback extends DiffUtil.Callback {
        private List<ContactRecord> oldList;
        private List<ContactRecord> newList;
        private boolean showHeader;

        ContactsDiffCallback(List<ContactRecord> oldList, List<ContactRecord> newList, boolean showHeader) {
            this.oldList = oldList;
            this.newList = newList;
            this.showHeader = showHeader;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The placeholder rows match by position 0 in both lists. Every other row matches by
            // its Android contact id.
            return (showHeader && oldItemPosition == 0 && newItemPosition == 0) || (oldList.get(oldItemPosition).getAndroidContactId() == newList.get(newItemPosition).getAndroidContactId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ContactRecord oldContact = oldList.get(oldItemPosition);
            final ContactRecord newContact = newList.get(newItemPosition);
            ServerFriend oldServerFriend = oldContact.getServerFriend();
            ServerFriend newServerFriend = newContact.getServerFriend();
            // A missing server friend compares as relation type 15 on both sides.
            int oldRelationType = oldServerFriend == null ? 15 : oldServerFriend.getRelationType();
            int newRelationType = newServerFriend == null ? 15 : newServerFriend.getRelationType();

            // Whether the previous item is registered (1), unregistered (-1) or absent (0)
            int oldPos = oldItemPosition - 1;
            // The previous row is included because it decides whether this row shows a section
            // header. For example, if a row moves right after the last usable contact, it must be
            // rebound to show "Invite to Cyvabex".
            int oldHeaderType = oldPos >= 0 ? (oldList.get(oldPos).isUsableId() ? 1 : -1) : 0;
            int newPos = newItemPosition - 1;
            int newHeaderType = newPos >= 0 ? (newList.get(newPos).isUsableId() ? 1 : -1) : 0;

            return oldContact.equals(newContact)
                    && TextUtils.equals(oldContact.getName(), newContact.getName())
                    && TextUtils.equals(oldContact.getServerFriendAvatar(), newContact.getServerFriendAvatar())
                    && TextUtils.equals(oldContact.getDisplayId(), newContact.getDisplayId())
                    && oldRelationType == newRelationType
                    && oldHeaderType == newHeaderType;
        }
    }

    class InviteHeaderHolder extends ClickableViewHolder {
        InviteHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Button clicks are reported as long clicks, so the row button and a long press run the same
     * add or invite action.
     */
    class SuperContactsContentHolder extends ClickableViewHolder {
        @BindView(R.id.text)
        TextView tvHeader;
        @BindView(R.id.avatar)
        AvatarView avatarView;
        @BindView(R.id.text_primary)
        TextView tvPrimary;
        @BindView(R.id.text_secondary)
        TextView tvSecondary;
        @BindView(R.id.text_result)
        TextView tvStatus;
        @BindView(R.id.button)
        TextView button;
        @BindView(R.id.item_group)
        View itemGroup;

        SuperContactsContentHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        @OnClick(R.id.button)
        void onButtonClicked(View button) {
            final int position = getAdapterPosition();
            // Clicks are dropped while the row has no adapter position, for example during
            // removal.
            if (position == RecyclerView.NO_POSITION) return;
            if (listener != null)
                listener.onItemLongClick(button, position);
        }
    }

    @Override
    public String getLogTag() {
        return "FindContactsActivity";
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }
}
