/*
 * Shows an add-friends screen: a fixed header row of entry points above a live list of suggested
 * contacts read from Realm. onViewCreated runs one query, and each change to its results is copied
 * into the adapter. The adapter puts an empty header placeholder first and diffs the new list
 * against the last one. Tapping a row opens a profile with a shared avatar transition. Long-press
 * and the row button both run BuddyRelationSync.addSuggestedFriend, and dismiss deletes the
 * suggestion by uid. Header taps are throttled and call this fragment's navigation methods, most
 * of which log the same event twice.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickableViewHolder;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.realm.SuggestedContactManager;
import com.zenrimex.cyvabex.realm.SuggestedContactStorage;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.search.SearchCyvabexIdActivity;
import com.zenrimex.cyvabex.ui.search.SearchPhoneActivity;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for content rows, and relies on the realm and addDisposable it gets
 * from LazyLoadFragment.
 */
public class SuggestionsFragment extends LazyLoadFragment implements ClickableViewHolder.ItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private SuggestionsRecyclerViewAdapter adapter;
    /**
     * Kept in a field so onDestroyView can detach the change listener from the same live results.
     */
    private RealmResults<RecommendContact> results;

    public static SuggestionsFragment newInstance() {
        return new SuggestionsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_suggestions;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selects suggestions whose uid matches the pattern 9999_* and that are not deleted and
        // come from one of the two sources. They are sorted newest createDate first, then by type
        // ascending, mutualNumber descending and name ascending. So of two rows with equal date
        // and type, the one with 5 mutual friends comes before the one with 1.
        results = realm.where(RecommendContact.class).like("uid", "9999_*")
                .equalTo("deleted", Boolean.valueOf(false))
                .in("source", new String[]{"from_new_contact", "from_new_recommend"})
                .sort(new String[]{"createDate", "type", "mutualNumber", "name"},
                        new Sort[]{Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING})
                .findAll();
        // The fragment is passed twice: once as owner, for strings and navigation, and once as the
        // row click listener.
        adapter = new SuggestionsRecyclerViewAdapter(this, this);
        // The lambda ignores the changed set and re-reads the results field, which is the same
        // live collection.
        results.addChangeListener(changed -> updateResults(changed));
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The change listener only reports later changes, so the first fill is done here.
        adapter.updateItems(results);

        SuggestedContactManager.cancelNewSuggestedNotifications();

        // Logs the same event through the base fragment's onEvent and through AnalyticsHelper; the
        // other entry points below follow the same pattern.
        onEvent("friend_add_friend_show", null);
        AnalyticsHelper.onEvent(getContext(), "friend_add_friend_show", null);
    }

    private void updateResults(RealmResults changed) {
        adapter.updateItems(results);
    }

    @Override
    public void onDestroyView() {
        // Detached before super so that no later Realm change tries to update an adapter whose
        // views are being torn down.
        results.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission result is handled by SuggestionsFragmentPermissions; openQrScanner
        // and showPermissionDialog are package-private so that class can reach them.
        SuggestionsFragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onItemClick(View parent, int position) {
        // Position 0 holds the header placeholder, a non-null empty RecommendContact, so the null
        // check does not skip it.
        RecommendContact item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The avatar passed here is the shared element; its transition name is set to the same
        // conversation key in onBindViewHolder.
        InfoActivity.startWithTransition(getActivity(), Person.fromChatMember(item)
                        .setNote(ConversationKeys.conversationKey(item)),
                parent.findViewById(R.id.avatar), "contacts_list", "SuggestionsFragment");
    }

    @Override
    public void onItemLongClick(View parent, int position) {
        RecommendContact item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Long-press and the row's Add or Invite button both end here, because onButtonClicked
        // calls onItemLongClick.
        showSuggestionMenu(item);
    }

    private void showSuggestionMenu(RecommendContact item) {
        // Passes the item's server contact and identity fields to the shared add flow. The
        // callback deletes the suggestion when the flow calls onStart and marks it read when it
        // calls onFinish, both keyed by the contact's uid.
        BuddyRelationSync.addSuggestedFriend(SuggestionsFragment.this, realm, recyclerView,
                item.getServerContact(), item.getUid(), item.getUri(), item.getDisplayName(),
                item.getAvatarSmallUrl(), item.getAvatarLargeUrl(), item.getServerAlias(),
                null, "suggestedFriendsContacts", new BuddyRelationSync.RelationCallback() {
                    @Override
                    public void onStart(ServerFriend contact) {
                        SuggestedContactStorage.deleteSuggestedContact(contact.getUid());
                    }

                    @Override
                    public void onFinish(ServerFriend contact) {
                        SuggestedContactStorage.markNewAdReadSingle(contact.getUid());
                    }
                });
    }

    @Override
    protected boolean usesRealm() {
        // Returning true makes the base class supply the realm that the query and the add flow
        // use.
        return true;
    }

    /**
     * The header's QR row does not call this directly; it asks for camera permission first, and
     * the permission helper decides whether to open the scanner.
     */
    void openQrScanner() {
        onEvent("friend_scan_qr_code_clicked", null);
        AnalyticsHelper.onEvent(getContext(), "friend_scan_qr_code_clicked", null);

        BaseActivity.openActivity(requireContext(), ScanQRActivity.class);
    }

    void showPermissionDialog() {
        Permissions.showCameraRationale(requireActivity());
    }

    public void searchByPhone() {
        onEvent("friend_search_phone_clicked", null);
        AnalyticsHelper.onEvent(getContext(), "friend_search_phone_clicked", null);

        startActivity(new Intent(getContext(), SearchPhoneActivity.class));
    }

    public void findContacts() {
        onEvent("friend_find_contacts_clicked", null);
        AnalyticsHelper.onEvent(getContext(), "friend_find_contacts_clicked", null);

        startActivity(new Intent(getContext(), FindContactsActivity.class));
    }

    public void findFacebookFriends() {
        onEvent("friend_find_facebook_contacts_clicked", null);
        AnalyticsHelper.onEvent(getContext(), "friend_find_facebook_contacts_clicked", null);

        startActivity(new Intent(getContext(), FindFacebookFriendsActivity.class));
    }

    /**
     * Opens the share sheet with invite and add-me texts; unlike the sibling entry points, it logs
     * no analytics event.
     */
    public void inviteFriends() {
        ShareDialog.showShareSheet(getActivity(), getString(R.string.Invite),
                new ShareParams.Builder(2, "addFriendsItem",
                        new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText())
                                .build())
                        .build());
    }

    public void searchByCyvabexId() {
        onEvent("friend_find_cyvabex_id_clicked", null);
        AnalyticsHelper.onEvent(getContext(), "friend_find_cyvabex_id_clicked", null);

        startActivity(new Intent(getContext(), SearchCyvabexIdActivity.class));
    }

    /**
     * Non-static inner adapter. Position 0 is always the header and positions 1 to n are
     * suggestions, so getItemCount is one more than the number of results.
     */
    class SuggestionsRecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty, so the first updateItems diff reports every entry as inserted.
         */
        private List<RecommendContact> items = com.google.common.collect.Lists.newArrayList();
        private ClickableViewHolder.ItemClickListener listener;
        private final SuggestionsFragment fragment;

        SuggestionsRecyclerViewAdapter(SuggestionsFragment fragment, ClickableViewHolder.ItemClickListener listener) {
            this.listener = listener;
            this.fragment = fragment;
        }

        /**
         * Copies each Realm object into a detached snapshot, so the diff compares stable old
         * values against new ones. For example, 3 results become 4 items, with the placeholder at
         * index 0 and the copies at 1 to 3.
         */
        void updateItems(RealmResults<RecommendContact> items) {
            List<RecommendContact> newItems = com.google.common.collect.Lists.newArrayList();
            for (RecommendContact item : items) {
                newItems.add(item.copy());
            }
            // add header item
            newItems.add(0, new RecommendContact());

            // Move detection is on. The placeholder at index 0 is default-constructed in both
            // lists, so areItemsTheSame compares their default uids.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(SuggestionsRecyclerViewAdapter.this.items, newItems), true);
            result.dispatchUpdatesTo(this);
            // The list is replaced right after the diff is dispatched, and items are bound later
            // from this new list.
            this.items = newItems;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public RecommendContact getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is type 0, the header; every other position is type 1, a suggestion
            // row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // header
            if (viewType == 0) {
                // The header holder is built without a click listener; its rows subscribe to their
                // own clicks in its constructor.
                return new SuperFixedHeadViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_add_friends_header, parent, false));
            }
            SuperContentViewHolder superContentViewHolder = new SuperContentViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false),
                    listener);
            // Theme backgrounds are set once per holder at creation rather than on each bind;
            // rootView comes from ClickableViewHolder.
            ViewCompat.setBackground(superContentViewHolder.button, ThemeDrawables.createThemeCircleDrawable(parent
                    .getContext()));
            ViewCompat.setBackground(superContentViewHolder.rootView, ThemeDrawables.createListItemBackground(parent
                    .getContext()));
            ViewCompat.setBackground(superContentViewHolder.tvDismiss, ThemeDrawables.createListItemBackground(parent
                    .getContext()));
            return superContentViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClickableViewHolder clickableViewHolder = (ClickableViewHolder) holder;
            if (getItemViewType(position) == 0) {
                // header
                SuperFixedHeadViewHolder h = (SuperFixedHeadViewHolder) clickableViewHolder;
                h.tvHeader.setTextColor(ThemeDrawables.getThemeColor(getContext()));
                // The header count includes the placeholder, so the title shows only when there is
                // at least one suggestion: with 1 item it is GONE, with 2 it is VISIBLE.
                h.tvHeader.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);
                return;
            }
            SuperContentViewHolder h = (SuperContentViewHolder) clickableViewHolder;

            RecommendContact item = items.get(position);
            ServerFriend serverContact = item.getServerContact();
            boolean canAddFriend = item.isUidValid();
            boolean isInContacts = item.isFriendOnServer();
            boolean isBlocked = item.isServerBlocked();

            h.tvPrimary.setText(item.getDisplayName());

            // Chooses the second line. A from_new_recommend source shows a fixed string. Fewer
            // than 2 mutual friends shows the server name if the contact is a server friend under
            // a different name, otherwise the user id from the uri. Two or more shows the
            // formatted count, for example 3 gives the mutual-friends text with "3". serverContact
            // is read only when isInContacts is true.
            if ("from_new_recommend".equals(item.getSource())) {
                h.tvSecondary.setText(R.string.You_are_in_his_contacts);
            } else if (item.getMutualNumber() < 2) {
                String secondary = isInContacts && (!TextUtils.equals(item.getDisplayName(), serverContact.getDisplayName())) ?
                        serverContact.getDisplayName() : UserIdUtils.getUserId(item.getUri());
                h.tvSecondary.setText(secondary);
            } else {
                h.tvSecondary.setText(fragment.getString(
                        R.string.mutual_friends_format,
                        String.valueOf(item.getMutualNumber())
                ));
            }
            h.tvSecondary.setVisibility(View.VISIBLE);

            h.avatarView.setFromRecommendContact(item);
            ViewCompat.setTransitionName(h.avatarView, ConversationKeys.conversationKey(item));
            // The label is Add when the uid is valid and Invite when it is not.
            h.button.setText(canAddFriend ? fragment.getString(R.string.Add) :
                    fragment.getString(R.string.Invite));
            h.button.setTextColor(ThemeDrawables.getThemeColor(getContext()));

            // The button is hidden when the contact is blocked, or when the uid is valid and the
            // contact is already a server friend; in every other case it is visible.
            h.button.setVisibility(!isBlocked && (!canAddFriend || !isInContacts) ? View.VISIBLE : View.GONE);
            h.tvStatus.setText(isInContacts ? fragment.getString(R.string.Added) : (isBlocked ? fragment.getString(R.string.blocked) : ""));
            h.tvStatus.setVisibility(isBlocked || (canAddFriend && isInContacts) ? View.VISIBLE : View.GONE);
            // Set again on every bind, so a recycled row dismisses the item it currently shows.
            h.tvDismiss.setOnClickListener(v -> onDismissClicked(item, v));
        }

        private void onDismissClicked(RecommendContact item, View dv) {
            // Only the stored suggestion is deleted. The row leaves the list only if that change
            // removes it from the query results, which then reach the change listener.
            SuggestedContactStorage.deleteSuggestedContact(item.getUid());
        }


        /**
         * Suggestion row holder; its views are bound by the matching ViewBinding class.
         */
        class SuperContentViewHolder extends ClickableViewHolder {

            @BindView(R.id.avatar)
            AvatarView avatarView;
            @BindView(R.id.text_result)
            TextView tvStatus;
            @BindView(R.id.button)
            TextView button;
            @BindView(R.id.text_primary)
            TextView tvPrimary;
            @BindView(R.id.text_secondary)
            TextView tvSecondary;
            @BindView(R.id.dismiss)
            TextView tvDismiss;

            SuperContentViewHolder(View view, ItemClickListener listener) {
                super(view, listener);
            }

            @OnClick(R.id.button)
            void onButtonClicked(View v) {
                // NO_POSITION means the holder has no current adapter position, for example while
                // it is being removed; such taps are ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
            }
        }

        class SuperFixedHeadViewHolder extends ClickableViewHolder {

            @BindView(R.id.item_add_friends_by_cyvabex_id)
            View itemByCyvaBexId;
            @BindView(R.id.item_add_friends_by_contacts)
            View itemByContacts;
            @BindView(R.id.item_add_friends_by_search)
            View itemByPhoneNumber;
            @BindView(R.id.item_add_friends_by_facebook)
            View itemByFacebook;
            @BindView(R.id.item_scan_qr_code)
            View itemByQRCode;
            @BindView(R.id.item_add_friends_by_invite)
            View itemByInvite;
            @BindView(R.id.tvInviteSummary)
            TextView tvInviteSummary;
            @BindView(R.id.icon_contacts)
            ImageView ivContacts;
            @BindView(R.id.text)
            TextView tvHeader;
            @BindView(R.id.icon_invite)
            ImageView ivInvite;

            /**
             * Sets list-item backgrounds on all six option rows. It then subscribes to each row's
             * clicks, and the subscriptions are kept by the fragment through addDisposable rather
             * than by the holder. Only option rows the code has made visible can be tapped:
             * Facebook is hidden when the component disables it, and invite is hidden in kids
             * mode.
             */
            SuperFixedHeadViewHolder(View view) {
                super(view);
                Context context = getContext();
                ViewCompat.setBackground(itemByCyvaBexId, ThemeDrawables.createListItemBackground(context));
                ViewCompat.setBackground(itemByContacts, ThemeDrawables.createListItemBackground(context));
                ViewCompat.setBackground(itemByPhoneNumber, ThemeDrawables.createListItemBackground(context));
                ViewCompat.setBackground(itemByFacebook, ThemeDrawables.createListItemBackground(context));
                ViewCompat.setBackground(itemByQRCode, ThemeDrawables.createListItemBackground(context));
                ViewCompat.setBackground(itemByInvite, ThemeDrawables.createListItemBackground(context));
                // throttleFirst lets the first click through and drops any others within one
                // second. Clicks at 0 ms and 400 ms open the screen once, and a click at 1100 ms
                // opens it again.
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByCyvaBexId).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onCyvabexIdClicked).subscribe());
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByContacts).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onContactsClicked).subscribe());
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByPhoneNumber).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onPhoneClicked).subscribe());
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByFacebook).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onFacebookClicked).subscribe());
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByQRCode).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onQrClicked).subscribe());
                SuggestionsFragment.this.addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(itemByInvite).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(this::onInviteClicked).subscribe());

                // Both icons are tinted with the secondary text color.
                ivContacts.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(context,
                        R.drawable.ic_friends_contact), ContextCompat.getColor(context,
                        R.color.text_color_secondary)));
                ivInvite.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(context,
                        R.drawable.ic_add_friends_invite), ContextCompat.getColor(context,
                        R.color.text_color_secondary)));

                // The invite summary string is formatted with the app name from MtcDelegate.
                tvInviteSummary.setText(context.getString(R.string.Invite_your_friends_to_join_CyvaBex, MtcDelegate.getAppName()));

                itemByFacebook.setVisibility(App.getInstanceFrom(requireContext()).getJComponent().isFacebookDisabled() ? View.GONE : View.VISIBLE);
                itemByInvite.setVisibility(App.isKidsMode() ? View.GONE : View.VISIBLE);
            }

            /**
             * These handlers ignore the emitted click object; they declare Exception so they fit
             * the doOnNext consumer, and each calls one open method.
             */
            private void onCyvabexIdClicked(Object o) throws Exception {
                openCyvabexIdSearch();
            }

            private void onContactsClicked(Object o) throws Exception {
                openContacts();
            }

            private void onPhoneClicked(Object o) throws Exception {
                openPhoneSearch();
            }

            private void onFacebookClicked(Object o) throws Exception {
                openFacebook();
            }

            private void onQrClicked(Object o) throws Exception {
                openQrScan();
            }

            private void onInviteClicked(Object o) throws Exception {
                openInvite();
            }

            private void openCyvabexIdSearch() {
                fragment.searchByCyvabexId();
            }

            private void openContacts() {
                fragment.findContacts();
            }

            private void openPhoneSearch() {
                fragment.searchByPhone();
            }

            private void openFacebook() {
                fragment.findFacebookFriends();
            }

            /**
             * The scanner is not opened here. The fragment forwards the permission result to
             * SuggestionsFragmentPermissions.onRequestPermissionsResult.
             */
            private void openQrScan() {
                SuggestionsFragmentPermissions.requestCameraPermission(fragment);
            }

            private void openInvite() {
                fragment.inviteFriends();
            }
        }

        /**
         * Diff rules for updateItems: items are the same when their uids match, and contents are
         * the same when the displayed fields match.
         */
        class DiffCallback extends DiffUtil.Callback {

            private List<RecommendContact> oldItems;
            private List<RecommendContact> newItems;

            DiffCallback(List<RecommendContact> oldItems, List<RecommendContact> newItems) {
                this.oldItems = oldItems;
                this.newItems = newItems;
            }

            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                RecommendContact oldItem = oldItems.get(oldItemPosition);
                RecommendContact newItem = newItems.get(newItemPosition);
                // Identity is the uid alone, so a contact whose sort position changes is reported
                // as a move, not a remove and an insert.
                return TextUtils.equals(oldItem.getUid(), newItem.getUid());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                RecommendContact oldItem = oldItems.get(oldItemPosition);
                RecommendContact newItem = newItems.get(newItemPosition);
                // Compares display name, small avatar, mutual count, source and the three VIP
                // expiry times. A change only in another field, such as server friend or blocked
                // state, does not by itself mark the row changed.
                return TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())
                        && TextUtils.equals(oldItem.getAvatarSmall(), newItem.getAvatarSmall())
                        && (oldItem.getMutualNumber() == newItem.getMutualNumber()
                        && TextUtils.equals(oldItem.getSource(), newItem.getSource()))
                        && VipManager.getPlusExpireTime(oldItem) == VipManager.getPlusExpireTime(newItem)
                        && VipManager.getPremiumExpireTime(oldItem) == VipManager.getPremiumExpireTime(newItem)
                        && VipManager.getVipExpireTime(oldItem) == VipManager.getVipExpireTime(newItem)
                        ;
            }
        }
    }
}
