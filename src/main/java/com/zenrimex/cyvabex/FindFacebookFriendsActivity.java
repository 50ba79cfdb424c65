/*
 * Lists the user's Facebook friends in a sectioned list, split into friends already matched to a
 * uid, which get an Add button, and the rest, which get Invite; a search query filters the rows.
 * loadFriends runs an Rx chain that fetches friends and retries after a login when the server
 * reports code -139. It then builds a facebook uri per friend, looks up uids for those uris,
 * attaches any local ServerFriend record and hands the list to onFriendsLoaded. filterContacts is
 * the one path that rebuilds rows; search changes, relation-change events, a finished add-friend
 * request and any change to the Realm ServerFriend results all call it. SectionAdapter sorts,
 * inserts headers and diffs against detached copies of the previous rows, so updates animate
 * instead of reloading the whole list.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.ContactMatchResult;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.facebook.FacebookFriendSection;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester;
import com.zenrimex.cyvabex.facebook.FacebookProfileSync;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.holder.FriendRelationChangedEvent;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity serves as its own search, close, swipe-refresh and Realm change listener.
 */
public class FindFacebookFriendsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, OrderedRealmCollectionChangeListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private SectionAdapter adapter;

    /**
     * Full unfiltered result of the last load; filtering always reads from it, and before the
     * first load it is empty, so a filter yields no rows.
     */
    private List<FacebookFriend> friends = com.google.common.collect.Lists.newArrayList();

    /**
     * Last applied query, reused whenever the data changes so reloads and relation updates keep
     * the user's filter.
     */
    private String searchQuery = "";

    /**
     * Kept as a field so the change listener added in onCreate can be removed in onDestroy.
     */
    private RealmResults<ServerFriend> realmResults;

    @Override
    public void onChange(Object results, OrderedCollectionChangeSet changeSet) {
        // Bridges the untyped listener signature to the typed handler below.
        onResultsChanged((RealmResults) results, changeSet);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_facebooks;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Facebook);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        mSwipeRefreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(this));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        adapter = new SectionAdapter();
        // The empty view stays disabled until onFriendsLoaded, so the "no friends" message does
        // not appear while the first load is still running.
        adapter.setEmptyView(createEmptyView());
        adapter.isUseEmpty(false);
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, rows rebound through DiffUtil update in place instead of
        // cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> openPersonInfo(adapter, view,
                position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onChildClick(adapter, view,
                position));
        loadFriends();
        onEvent("friend_find_facebook_contacts_show", null);
        AnalyticsHelper.onEvent(this, "friend_find_facebook_contacts_show", null);

        // Watches every ServerFriend; any change re-runs the current filter so the Add, Invite and
        // hidden button states follow relation changes made anywhere.
        realmResults = realm.where(ServerFriend.class).findAll();
        realmResults.addChangeListener(this);
    }

    private void openPersonInfo(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes adapter data, which includes header rows; tapping a header opens
        // nothing.
        FacebookFriendSection section = (FacebookFriendSection) adapter.getData().get(position);
        if (section.isHeader) {
            return;
        }
        FacebookFriend friend = section.t;
        // The avatar view is passed for a shared-element transition, and the person's note is set
        // to the same conversation key that convertItem uses as the avatar's transition name.
        InfoActivity.startWithTransition(this, Person.fromFriend(friend).setNote
                        (ConversationKeys.conversationKey(friend)),
                view.findViewById(R.id.avatar), "facebook_list",
                "FindFacebookFriendsActivity");
    }

    private void onChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only item rows register a child click on their button in convertItem, so t is non-null
        // here.
        FacebookFriend friend = ((FacebookFriendSection) adapter.getData().get(position)).t;
        // The split matches the button label: a friend with a uid gets a friend request (Add), one
        // without gets an invite share sheet (Invite).
        if (friend.hasUid()) {
            addFriend(friend);
        } else {
            sendInvite(friend);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops Realm from calling filterContacts on a destroyed activity.
        realmResults.removeChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Captured before expansion so that collapsing can restore the original inset; expanding
        // sets it to 0 so the search field sits next to the navigation icon.
        final int contentInsetStartWithNavigation = toolbar
                .getContentInsetStartWithNavigation();
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                toolbar.setContentInsetStartWithNavigation(0);
                return true;
            }

            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbar.setContentInsetStartWithNavigation(contentInsetStartWithNavigation);
                return true;
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getResources().getString(R.string.Search));
        ViewCompat.setBackground(searchView.findViewById(R.id.search_plate), (Drawable) null);
        // Reaches the query text field by walking the SearchView's child views at indexes 0, 2, 1
        // and then 0.
        LinearLayout searchLinearLayout = (LinearLayout) searchView.getChildAt(0);
        LinearLayout searchLinearLayout2 = (LinearLayout) searchLinearLayout.getChildAt(2);
        LinearLayout searchLinearLayout3 = (LinearLayout) searchLinearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchLinearLayout3
                .getChildAt(0);
        autoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
        autoComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
        autoComplete.setHint(R.string.Search);
        // setTextAlignment exists only from API 17 onward.
        if (AndroidVersion.isApi17OrLater()) {
            autoComplete.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is offered only once at least one friend is loaded; onFriendsLoaded calls
        // invalidateOptionsMenu so this check runs again.
        UiUtils.setMenuItemVisible(menu, R.id.search, friends != null && friends.size() > 0);
        UiUtils.setMenuItemVisible(menu, R.id.action_add_friends, false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onInfoFriendChanged(FriendRelationChangedEvent event) {
        // A relation change reported elsewhere re-filters with the current query so row buttons
        // reflect it.
        filterContacts(searchQuery);
    }

    private void sendInvite(FacebookFriend friend) {
        // Only the subject carries the friend's name; the share message and params are the same
        // for every friend.
        String subject = getString(R.string.Invite) + " " +
                friend.getName();
        ShareParams shareParams = new ShareParams.Builder(2,
                "addFacebookButton",
                new ShareMessage.Builder(ShareMessage.addMeText(),
                        ShareMessage.inviteText())
                        .build())
                .build();
        ShareDialog.showShareSheet(this, subject, shareParams);
    }

    private void addFriend(FacebookFriend friend) {

        // Passes the local ServerFriend, which may be null, along with the uid, uri and name
        // fields; on finish the current filter is re-applied so the row shows its new state.
        BuddyRelationSync.requestAddFriend(this, realm, mRecyclerView, friend.getServerFriend(),
                friend.getResolvedUid(), friend.getUri(), friend.getDisplayName(), friend.getServerDisplay(),
                friend.getServerAvatar(), friend.getServerAlias(), null, "facebookList",
                new BuddyRelationSync.RelationCallback() {

                    @Override
                    public void onFinish(ServerFriend serverFriend) {
                        filterContacts(searchQuery);
                    }

                    @Override
                    public void onStart(ServerFriend serverFriend) {

                    }
                });
    }

    @Override
    public void onRefresh() {
        loadFriends();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false keeps the SearchView's default submit handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterContacts(newText);
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search resets the list to every loaded friend.
        filterContacts("");
        return false;
    }

    private void filterContacts(String newText) {
        // Stored before filtering so later refreshes and change events reuse the same query.
        searchQuery = newText;
        List<FacebookFriend> filtedContacts = com.google.common.collect.Lists.newArrayList();
        // An empty query skips matching and uses the whole friends list; otherwise each friend is
        // tested with PhoneNumbers.matchesSearchKey.
        if (!TextUtils.isEmpty(newText)) {
            for (FacebookFriend contact : friends) {
                if (PhoneNumbers.matchesSearchKey(contact, newText)) {
                    filtedContacts.add(contact);
                }
            }
        } else {
            // This aliases friends instead of copying it; only the new sections list below is
            // passed on and mutated.
            filtedContacts = friends;
        }

        List<FacebookFriendSection> sections = new ArrayList<>();
        for (int i = 0; i < filtedContacts.size(); i++) {
            // Every section built here is an item row; updateData adds the headers.
            FacebookFriendSection section = new FacebookFriendSection(filtedContacts.get(i));
            sections.add(section);
        }

        adapter.updateData(sections);
    }

    private void loadFriends() {
        // retryWhen sits right after the fetch, so only fetch failures are retried, and a retry
        // resubscribes from Observable.just and fetches again. doOnTerminate hides the spinner on
        // completion or error, and doOnDispose hides it on cancellation. onErrorResumeNext turns
        // any error left after the toast into completion, so the bare subscribe() never receives
        // an error.
        bindLifecycle(Observable.just(this)
                .flatMap(this::requestFriends)
                .retryWhen(this::retryOnError)
                .map(FindFacebookFriendsActivity::attachPhoneNumbers)
                .flatMap(FindFacebookFriendsActivity::matchPhoneNumbers)
                .map(this::applyMatches)
                .doOnNext(this::onFriendsLoaded)
                .doOnError(this::showLoadError)
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::hideLoadingOnTerminate)
                .doOnDispose(this::stopRefreshing)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<List<FacebookFriend>> requestFriends(
            Activity activity) throws Exception {
        return App.getInstanceFrom(this).getFacebookLoginHelper()
                .getFriends(activity);
    }

    private ObservableSource retryOnError(Observable<Throwable> errors)
            throws Exception {
        // Each failure is mapped by recoverFromError: an item emitted by that source triggers a
        // resubscription, while an error ends the chain with that error.
        return errors.flatMap(this::recoverFromError);
    }

    // Asks for a Facebook login when the server reports error -139, otherwise passes the error on
    private ObservableSource recoverFromError(Throwable error)
            throws Exception {
        // After a successful login the profile sync emits a value, true or false, and that
        // emission is what makes retryWhen fetch the friends again.
        if (error instanceof CodedException && ((CodedException) error).getCode() == -139) {
            return new FacebookLoginRequester(this).login()
                    .map(FindFacebookFriendsActivity::toMatchResult)
                    .flatMap(this::importContacts);
        }
        return Observable.error(error);
    }

    private static ContactMatchResult toMatchResult(
            FacebookLoginRequester.LoginResult loginResult) throws Exception {
        // A login failure is rethrown, which ends the retry and reaches showLoadError.
        if (loginResult.getError() != null) {
            throw Exceptions.propagate(loginResult.getError());
        }
        return loginResult.getUser();
    }

    private ObservableSource importContacts(
            ContactMatchResult matchResult) throws Exception {
        // Sync failures become false so a retry still happens after the login.
        return FacebookProfileSync.sync(this, matchResult, false)
                .onErrorResumeNext(Observable.just(false));
    }

    private static Pair attachPhoneNumbers(List<FacebookFriend> friends) throws Exception {
        List<String> phoneNumbers = com.google.common.collect.Lists.newArrayList();
        for (FacebookFriend friend : friends) {
            // Each friend's uri is built from its Facebook id; friends with an empty uri are left
            // out of the lookup and keep whatever uri they already had.
            String uri = UserIdUtils.formatUserUriX("facebook", friend
                    .getFacebookId());
            if (!TextUtils.isEmpty(uri)) {
                phoneNumbers.add(uri);
                friend.setUri(uri);
            }
        }
        // The pair is (uris, all friends); every friend moves on, including those with no uri.
        return new Pair<>(phoneNumbers, friends);
    }

    private static ObservableSource<Pair> matchPhoneNumbers(Pair pair) throws
            Exception {
        // The zip yields Pair(uidMap, friends), with the uid map first, while the input pair has
        // the uri list first.
        return Observable.zip(UidLookup.findUidMap(((List<String>) pair.getFirst()).toArray
                        (new String[0])), Observable.just(pair.getSecond()), Pair::new);
    }

    private List applyMatches(Pair pair)
            throws Exception {
        for (FacebookFriend friend : (List<FacebookFriend>) pair.getSecond()) {
            Map<String, String> match = (Map<String, String>) pair.getFirst();
            // A friend whose uri has no entry in the map gets a null uid, which overwrites any
            // earlier uid.
            String uid = match.get(friend.getUri());
            friend.setUid(uid);

            ServerFriend serverFriend = BuddyRelationSync.findFriend(realm, uid, friend.getUri(),
                    false, friend.getName(), friend.getServerDisplay(),
                    friend.getServerAvatar());

            // A friend with no local record keeps the ServerFriend it already had.
            if (serverFriend != null) {
                friend.setServerFriend(serverFriend);
            }
        }
        // Returns the same list instance, now updated in place.
        return (List) pair.getSecond();
    }

    private void showLoadError(Throwable throwable) throws Exception {
        // The failure message is formatted with the localized "Facebook" name.
        ToastUtils.showToast(this, getString(R.string
                .Contacts_refresh_failed_format, getString(R.string.Facebook)));
    }

    private void showLoading(
            Disposable disposable) throws Exception {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void hideLoadingOnTerminate() throws Exception {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void stopRefreshing() throws Exception {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void onFriendsLoaded(List<FacebookFriend> friends) {
        // The empty view is enabled only now, so a genuinely empty result shows it.
        adapter.isUseEmpty(true);

        // An empty result clears the rows and the diff baseline so the empty view shows.
        // searchQuery keeps its previous value.
        this.friends = friends;
        if (friends.size() > 0) {
            filterContacts(searchQuery);
        } else {
            adapter.setNewData(null);
            adapter.items.clear();
        }

        // Re-runs onPrepareOptionsMenu so search visibility follows the new friend count.
        invalidateOptionsMenu();
    }

    private View createEmptyView() {
        View emptyView = View.inflate(this, R.layout
                .view_find_facebook_friends_empty, null);

        View emptyIvBackground = emptyView.findViewById(R.id.iv_empty_background);
        emptyIvBackground.setBackgroundColor(ThemeDrawables.getThemeColor(this));
        TextView emptyContentTv = (TextView) emptyView.findViewById(R.id.txt_empty_content);
        emptyContentTv.setText(getString(R.string.No_facebook_friends));
        emptyContentTv.setTextColor(ThemeDrawables.getThemeColor(this));
        return emptyView;
    }

    public void onResultsChanged(RealmResults<ServerFriend> results, OrderedCollectionChangeSet changeSet) {
        // A null change set is ignored; any real change re-applies the current query.
        if (changeSet == null) {
            return;
        }
        filterContacts(searchQuery);
    }


    /**
     * Compares the previous snapshot of rows with the new rows. Because item identity includes the
     * uid, a friend who gains a uid counts as removed and reinserted, and moves from the invite
     * section to the matched one.
     */
    class FriendDiffCallback extends DiffUtil.Callback {
        private List<FacebookFriendSection> oldList;
        private List<FacebookFriendSection> newList;

        FriendDiffCallback(List<FacebookFriendSection> oldList, List<FacebookFriendSection> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
            final FacebookFriendSection oldItem = oldList.get(oldItemPosition);
            final FacebookFriendSection newItem = newList.get(newItemPosition);
            // Two headers always match each other by having no friend, whatever their text; two
            // friends match when both the Facebook id and the uid are equal.
            return oldItem == newItem || oldItem.getClass() == newItem.getClass() && (
                    (oldItem.t == null && newItem.t == null) ||
                            (oldItem.t != null && newItem.t != null &&
                                    TextUtils.equals(oldItem.t.getFacebookId(), newItem.t.getFacebookId())
                                    && TextUtils.equals(oldItem.t.getUid(), newItem.t.getUid()))
            );
        }

        @Override
        public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
            final FacebookFriendSection oldItem = oldList.get(oldItemPosition);
            final FacebookFriendSection newItem = newList.get(newItemPosition);

            // Both t values must be non-null, so header rows always report changed contents and
            // are rebound on each update; friend rows compare names, display name and
            // server-friend state.
            return TextUtils.equals(oldItem.header, newItem.header)
                    && oldItem.isHeader == newItem.isHeader
                    && oldItem.t != null && newItem.t != null &&
                    TextUtils.equals(oldItem.t.getName(), newItem.t.getName()) &&
                    TextUtils.equals(oldItem.t.getServerDisplay(), newItem.t.getServerDisplay()) &&
                    TextUtils.equals(oldItem.t.getDisplayName(), newItem.t.getDisplayName()) &&
                    oldItem.t.isServerFriend() == newItem.t.isServerFriend();
        }
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    /**
     * Holds FacebookFriendSection rows: item rows use item_common_with_action and headers use
     * item_section_header.
     */
    private class SectionAdapter extends BaseSectionQuickAdapter {


        /**
         * Detached snapshot of the rows last shown, used as the old list for the next diff so that
         * later in-place changes to live friend objects, as done in applyMatches, do not alter it.
         */
        private List<FacebookFriendSection> items = new ArrayList<>();

        SectionAdapter() {
            super(R.layout.item_common_with_action, R.layout.item_section_header, null);
        }

        void updateData(List<FacebookFriendSection> mData) {
            // Collections.sort is stable, so friends with a uid move to the front while each group
            // keeps its input order.
            Collections.sort(mData, (e1, e2) -> compareByChecked(e1, e2));
            if (mData.size() > 0) {
                // One invite header goes before the first friend without a uid; the break stops
                // further insertion, since the list has now shifted.
                for (int i = 0; i < mData.size(); i++) {
                    if (!UserIdUtils.isUid(mData.get(i).t.getUid())) {
                        FacebookFriendSection section = new FacebookFriendSection(true,
                                getString(R.string.Invite_to_Cyvabex));
                        mData.add(i, section);
                        break;
                    }
                }
                // If the first row is not that header, at least one friend has a uid, so the
                // in-app header is prepended. Example: [A(uid), B(uid), C] becomes [A, B, Invite,
                // C] and then [InApp, A, B, Invite, C]; if no friend has a uid, [C, D] becomes
                // only [Invite, C, D].
                if (!mData.get(0).isHeader) {
                    FacebookFriendSection section = new FacebookFriendSection(true,
                            getString(R.string.Facebook_in_cyvabex));
                    mData.add(0, section);
                }
            }
            List<FacebookFriendSection> newList = new ArrayList<>(mData);
            // A copy is diffed with move detection on, so rows that change section animate as
            // moves.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FriendDiffCallback(items, newList), true);
            result.dispatchUpdatesTo(this);
            this.mData = mData;
            // Keep detached copies so the next update is diffed against the current state
            items.clear();
            for (int i = 0; i < this.mData.size(); i++) {
                FacebookFriendSection section = (FacebookFriendSection) this.mData.get(i);
                FacebookFriendSection copy;
                if (section.isHeader) {
                    copy = new FacebookFriendSection(true, section.header);
                } else {
                    FacebookFriend friend = section.t;
                    // The copy keeps the uri, Facebook id, uid, name and a field-by-field copy of
                    // the server record, so the snapshot is unaffected by later changes to the
                    // live objects.
                    FacebookFriend myCloneFriend = new FacebookFriend();
                    myCloneFriend.setUri(friend.getUri());
                    myCloneFriend.setFacebookId(friend.getFacebookId());
                    myCloneFriend.setUid(friend.getUid());
                    myCloneFriend.setName(friend.getName());
                    ServerFriend friend1 = friend.getServerFriend();
                    if (friend1 != null) {
                        // A fresh ServerFriend holds the copied values, so the snapshot does not
                        // follow later Realm updates.
                        ServerFriend friend2 = new ServerFriend();
                        friend2.updateThumbnailUrl(friend1.getThumbnailUrl());
                        friend2.updateName(friend1.getName());
                        friend2.updateNickName(friend1.getNickName());
                        friend2.withRelationType(friend1.getRelationType());
                        friend2.setContact(friend1.getContact());
                        friend2.withUid(friend1.getUid());
                        friend2.updateSortKey(friend1.getSortKey());
                        friend2.updateServerRelationType(friend1.getServerRelationType());
                        friend2.updateServerName(friend1.getServerName());
                        friend2.updatePhone(friend1.getPhone());
                        friend2.updateOnlineStateTime(friend1.getOnlineStateTime());
                        friend2.updateLastOnlineTime(friend1.getLastOnlineTime());
                        friend2.updateCyvabexId(friend1.getCyvabexId());
                        friend2.updateAvatarUrl(friend1.getAvatarUrl());
                        friend2.withMute(friend1.getMute());
                        friend2.updateServerMute(friend1.getServerMute());
                        friend2.withSticky(friend1.getSticky());
                        friend2.updateServerSticky(friend1.getServerSticky());
                        myCloneFriend.setServerFriend(friend2);
                    }
                    copy = new FacebookFriendSection(myCloneFriend);
                }
                items.add(copy);
            }
        }

        private int compareByChecked(FacebookFriendSection e1, FacebookFriendSection e2) {
            // Friends with a uid sort before those without; two friends in the same group compare
            // equal, which keeps their order.
            boolean check1 = e1.t.hasUid();
            boolean check2 = e2.t.hasUid();
            if (check1 == check2) {
                return 0;
            }
            if (check2) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Routes the library's untyped callbacks to the typed methods below.
            convertItem(helper, (FacebookFriendSection) item);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, SectionEntity item) {
            convertHeader(helper, (FacebookFriendSection) item);
        }

        protected void convertItem(BaseViewHolder helper, FacebookFriendSection item) {
            ViewCompat.setBackground(helper.itemView, ThemeDrawables.createListItemBackground(mContext));

            FacebookFriend friend = item.t;

            // A server friend whose name differs from the display name shows both: the name as
            // primary and the display name as secondary. Otherwise one line shows the display name
            // for server friends and the name for everyone else.
            boolean hasSecondary = friend.isServerFriend() && !TextUtils.equals(friend.getName(),
                    friend.getDisplayName());
            String primary = friend.isServerFriend() ? friend.getDisplayName() :
                    friend.getName();

            helper.setVisible(R.id.text_secondary, hasSecondary)
                    .setVisible(R.id.text_result, friend.hasUid() && friend.isServerFriend())
                    .setText(R.id.text_secondary, hasSecondary ? friend.getDisplayName() : "")
                    .setText(R.id.text_primary, hasSecondary ? friend.getName() : primary)
                    .addOnClickListener(R.id.button);

            AvatarView avatarView = helper.getView(R.id.avatar);
            avatarView.setFromFriend(friend);
            // Uses the same key that openPersonInfo sets as the person's note, so the shared
            // avatar transition can pair up.
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(friend));
            TextView btnAction = helper.getView(R.id.button);
            btnAction.setTextColor(ThemeDrawables.getThemeColor(mContext));
            ViewCompat.setBackground(btnAction, ThemeDrawables.createThemeCircleDrawable(mContext));
            // Three states: a uid with a server friend hides the button, a uid alone shows Add,
            // and no uid shows Invite; the tag carries the friend either way.
            if (friend.hasUid()) {
                if (friend.isServerFriend()) {
                    btnAction.setVisibility(View.GONE);
                } else {
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setEnabled(true);
                    btnAction.setTag(friend);
                    btnAction.setText(R.string.Add);
                }
            } else {
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setEnabled(true);
                btnAction.setTag(friend);
                btnAction.setText(R.string.Invite);
            }
        }

        protected void convertHeader(BaseViewHolder helper, FacebookFriendSection item) {
            helper.setText(R.id.text, item.header);
        }
    }

    @Override
    public String getLogTag() {
        // Fixed tag naming this screen in logs.
        return "FindFacebookFriendsActivity";
    }
}
