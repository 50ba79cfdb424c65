package com.zenrimex.cyvabex.ui.tab.friend;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.DarkModeHelper;
import com.zenrimex.cyvabex.FindContactsActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.InfoFragment;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.RemindAvatarEditActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.contact.ContactSyncObserver;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.FriendEntryHelper;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.holder.BadgeChangedEvent;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.realm.RecommendContactStorage;
import com.zenrimex.cyvabex.realm.SuggestedContactStorage;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.ui.friends.NewFriendsListActivity;
import com.zenrimex.cyvabex.ui.group.GroupListActivity;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CloseView;
import com.zenrimex.cyvabex.view.TabLayout;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * FriendsFragment，分区列表展示，列表上报分析事件。
 */
public class FriendsFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    @BindView(R.id.recycler_view)
    FastScrollRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.right_fragment)
    View rightView;

    private FriendListAdapter friendsAdapter;
    private InfoFragment rightInfoFragment;
    private String selectedUid;      // 右侧选中的uid
    private String selectedNumber;   // 右侧选中的number
    private View recommendHeader;
    private View totalFooter;
    private RealmResults<RecommendContact> recommends;

    private RealmResults<ServerFriend> friends;
    private RealmResults<FriendEntry> requests;
    private RealmResults<RecommendContact> contacts;

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_FRIENDS;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu();
        setupRefresh();
        updateRefreshWidth();
    }

    @Override
    protected void onTabSelected() {
        super.onTabSelected();
        // Realm change listeners fire on a later looper pass, not during registration, so
        // observing before the adapter exists is fine. refreshRecommendHeader needs both
        // recommends and friendsAdapter, so it runs last.
        observeResults();
        setupFriendsList();
        refreshRecommendHeader();
    }

    @Override
    public void onDestroyView() {
        // The result fields are assigned only in onTabSelected, and removeResultListeners
        // dereferences all four, so it must not run before they exist.
        if (isRealmOpen()) {
            clearFriendsAdapter();
            removeResultListeners();
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRefreshWidth();
        // With nothing selected, both old and new uids are null and refreshChangedItems returns at
        // once. Otherwise the selected row is rebound so its highlight follows the new
        // isWideLayout result.
        refreshChangedItems(null, null, selectedUid, selectedNumber);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(getContext()));
        refreshLayout.setOnRefreshListener(this);
    }

    private void observeResults() {
        // Three result sets each drive one refresh: the recommend header, the new-friends badge
        // and the contacts badge.
        recommends = RecommendContactStorage.queryPeopleYouShouldInvite(realm);
        recommends.addChangeListener(this::onRecommendsChanged);
        // Friend Request
        requests = FriendEntryHelper.queryFriendConversations(realm);
        requests.addChangeListener(this::onRequestsChanged);
        contacts = RecommendContactStorage.queryPeopleYouMayKnow(realm);
        contacts.addChangeListener(this::onContactsChanged);
    }

    private void onRecommendsChanged(RealmResults<RecommendContact> results) {
        refreshRecommendHeader();
    }

    private void onRequestsChanged(RealmResults<FriendEntry> results) {
        refreshNewFriendsBadge();
    }

    private void onContactsChanged(RealmResults<RecommendContact> results) {
        refreshContactsBadge();
    }

    private void clearFriendsAdapter() {
        recyclerView.setAdapter(null);
    }

    private void removeResultListeners() {
        friends.removeAllChangeListeners();
        recommends.removeAllChangeListeners();
        requests.removeAllChangeListeners();
        contacts.removeAllChangeListeners();
    }

    private void setupFriendsList() {
        friends = BuddyRelationSync.queryFriends(realm);
        friendsAdapter = new FriendListAdapter(friends);
        if (!App.isKidsMode()) {
            friendsAdapter.addHeaderView(createFriendsHeader());
        }

        friendsAdapter.setOnItemClickListener(this);
        friendsAdapter.setOnItemLongClickListener(this);
        friendsAdapter.setEmptyView(createEmptyView());
        friendsAdapter.setHeaderAndEmpty(true);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(requireContext()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Selection changes call notifyItemChanged, which then rebinds rows in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(friendsAdapter);
        recyclerView.setPopupBgColor(ThemeDrawables.getThemeColor(getContext()));
        recyclerView.setTrackColor(Color.TRANSPARENT);

        // The second argument is true exactly when the tabs header was added above.
        friends.addChangeListener(new AdapterChangeListener<ServerFriend>(friendsAdapter, !App.isKidsMode() ? 1 : 0) {
            @Override
            public void onItemCountChanged(int count) {
                // Add / Remove total footer according to the item count
                boolean needFooter = count > 8;
                // More than 8 friends shows the total footer: 9 adds it, 8 removes it. totalFooter
                // is non-null exactly while the footer is attached.
                if (needFooter && totalFooter == null) {
                    friendsAdapter.addFooterView(totalFooter = createTotalFooter());
                } else if (!needFooter && totalFooter != null) {
                    friendsAdapter.removeFooterView(totalFooter);
                    totalFooter = null;
                }

                // Update the total text
                if (totalFooter != null) {
                    TextView tvTotal = totalFooter.findViewById(R.id.tvTotal);
                    tvTotal.setText(getString(R.string.friends_total_description, String.valueOf(friends.size())));
                }

                //总好友数
                EventTracker.trackBundle(requireContext(), new String[]{"friendsCount", String.valueOf(count)});
            }
        });
    }

    /**
     * Add / remove / update recommend header according to the recommend count
     */
    private void refreshRecommendHeader() {
        // setNewData diffs the list it kept from the previous call against this one, so each call
        // builds a new list of entries instead of handing over the live results.
        List<RecommendContact> recommendList = com.google.common.collect.Lists.newArrayList();
        for (RecommendContact contact : recommends) {
            recommendList.add(contact.copy());
        }

        boolean needHeader = recommendList.size() > 0;
        if (needHeader && recommendHeader == null) {
            recommendHeader = createRecommendHeader(recommendList);
            // Index 1 places the recommendations below the tabs header that setupFriendsList adds
            // first.
            friendsAdapter.addHeaderView(recommendHeader, 1);
        } else if (needHeader) {
            TextView tvTitle = recommendHeader.findViewById(R.id.title);
            // A non-zero count is appended to the title, e.g. 3 gives the title followed by "
            // (3)", shown in the unread colour.
            int unreadCount = (int) DarkModeHelper.getRecommendUnread(realm);
            tvTitle.setText(unreadCount > 0 ? (getString(R.string.People_you_may_know) + " (" + unreadCount + ")") : getString(R.string.People_you_may_know));
            tvTitle.setTextColor(ContextCompat.getColor(requireContext(), unreadCount > 0 ? R.color.color_unread_dot : R.color.black));
            RecyclerView recyclerView = recommendHeader.findViewById(R.id.recycler_view);
            RecommendAdapter recommendAdapter = (RecommendAdapter) recyclerView.getAdapter();
            recommendAdapter.setNewData(recommendList);
        } else if (recommendHeader != null) {
            friendsAdapter.removeHeaderView(recommendHeader);
            recommendHeader = null;
        }

        // Total unread is reposted after every header change so the tab badge stays current.
        RxBus.getInstance().post(new BadgeChangedEvent(MainActivity.TAB_FRIENDS, (int) DarkModeHelper.getTotalUnread(realm)));
        updateEmptyViewPadding();
    }

    private void refreshNewFriendsBadge() {
        // In kids mode no tabs header is added, so there is no badge to update.
        if (friendsAdapter.getHeaderLayoutCount() == 0) return;

        TabLayout tabNewFriend = friendsAdapter.getHeaderLayout().findViewById(R.id.tab_new_friends);
        if (tabNewFriend == null) return;

        int friendCount = (int) DarkModeHelper.getNewFriendsUnread(realm);
        // Skips both the update and the bus post when the badge already shows this count.
        if (TextUtils.equals(tabNewFriend.getUnreadText(), String.valueOf(friendCount))) return;
        tabNewFriend.setUnreadCount(friendCount);

        RxBus.getInstance().post(new BadgeChangedEvent(MainActivity.TAB_FRIENDS, (int) DarkModeHelper.getTotalUnread(realm)));
    }

    private void refreshContactsBadge() {
        // Same guards as refreshNewFriendsBadge.
        if (friendsAdapter.getHeaderLayoutCount() == 0) return;

        TabLayout tabContacts = friendsAdapter.getHeaderLayout().findViewById(R.id.tab_contacts);
        if (tabContacts == null) return;

        int contactCount = (int) DarkModeHelper.getContactsUnread(realm);
        if (TextUtils.equals(tabContacts.getUnreadText(), String.valueOf(contactCount))) return;
        tabContacts.setUnreadCount(contactCount);

        RxBus.getInstance().post(new BadgeChangedEvent(MainActivity.TAB_FRIENDS, (int) DarkModeHelper.getTotalUnread(realm)));
    }

    /**
     * Update the empty view padding according to whether there are recommendations
     */
    private void updateEmptyViewPadding() {
        View emptyView = friendsAdapter.getEmptyView();
        if (emptyView == null) return;
        LinearLayout llEmpty = emptyView.findViewById(R.id.empty_text);
        if (llEmpty == null) return;

        // With no recommendations, the empty content is centred and lifted by 120dp of bottom
        // padding. Otherwise it sits at the top with 32dp of top padding under the recommend
        // header.
        boolean empty = recommends.isEmpty();
        llEmpty.setGravity(empty ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);
        int left = ViewCompat.getPaddingStart(llEmpty);
        int right = ViewCompat.getPaddingEnd(llEmpty);
        int oldTop = llEmpty.getPaddingTop();
        int oldBottom = llEmpty.getPaddingBottom();
        int newTop = empty ? 0 : DensityUtils.dpToPx(getContext(), 32);
        int newBottom = empty ? DensityUtils.dpToPx(getContext(), 120) : 0;
        // The two states pair their paddings as top 0 with bottom 120dp, and top 32dp with bottom
        // 0. Checking one side is enough to tell whether the padding must be rewritten, and
        // unchanged padding is left alone.
        if (empty && oldBottom != newBottom)
            ViewCompat.setPaddingRelative(llEmpty, left, newTop, right, newBottom);
        else if (!empty && oldTop != newTop)
            ViewCompat.setPaddingRelative(llEmpty, left, newTop, right, newBottom);
    }

    private void updateRefreshWidth() {
        // Only layouts with a right pane resize the list. On tablets the list fills the full width
        // and openFriend never uses the pane. Otherwise the list keeps the fixed left width beside
        // the pane.
        if (!hasRightPane()) return;

        ViewGroup.LayoutParams params = refreshLayout.getLayoutParams();
        if (isWideLayout()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = getResources().getDimensionPixelSize(R.dimen.left_fragment_width);
        }
        refreshLayout.setLayoutParams(params);
    }

    /**
     * Refresh changed items, mainly used for updating selected items.
     */
    private void refreshChangedItems(String oldUid, String oldNumber, String selectUid, String selectNumber) {
        // 选中项没有变化，直接退出
        if (TextUtils.equals(oldUid, selectUid) || (!TextUtils.isEmpty(oldNumber) && TextUtils.equals(oldNumber, selectNumber)))
            return;

        List<ServerFriend> friends = friendsAdapter.getData();
        int oldSelectedPos = -1, newSelectedPos = -1;
        // A phone match is checked after the uid, so it overrides a uid match for the same side.
        // The loop stops once every non-empty uid has been found.
        for (int i = 0; i < friends.size(); i++) {
            ServerFriend friend = friends.get(i);
            String uid = friend.getUid();
            String number = friend.getPhone();
            if (TextUtils.equals(uid, oldUid)) {
                oldSelectedPos = i;
            }
            if (TextUtils.equals(uid, selectUid)) {
                newSelectedPos = i;
            }
            if (!TextUtils.isEmpty(number)) {
                if (number.equals(oldNumber)) {
                    oldSelectedPos = i;
                }
                if (number.equals(selectNumber)) {
                    newSelectedPos = i;
                }
            }

            boolean oldOk = TextUtils.isEmpty(oldUid) || oldSelectedPos >= 0;
            boolean newOk = TextUtils.isEmpty(selectUid) || newSelectedPos >= 0;
            if (oldOk && newOk) {
                break;
            }
        }

        // The positions found above are data indexes. The header count is added to get adapter
        // positions: data index 3 with one header layout is adapter position 4.
        int headerCount = friendsAdapter.getHeaderLayoutCount();
        if (oldSelectedPos >= 0) {
            friendsAdapter.notifyItemChanged(oldSelectedPos + headerCount);
        }
        if (newSelectedPos >= 0) {
            friendsAdapter.notifyItemChanged(newSelectedPos + headerCount);
        }
    }

    /**
     * Create empty view
     */
    private View createEmptyView() {
        View headerView = View.inflate(requireContext(), R.layout.layout_friends_empty, null);
        TextView btnTv = headerView.findViewById(R.id.btn_find_friends);
        btnTv.setOnClickListener(this::onFindFriendsClick);
        // Button and summary text follow the same split as startFriendSearch: kids mode or
        // contacts permission leads to adding friends, otherwise to finding contacts.
        if (App.isKidsMode() || Permissions.hasContactsPermission(requireContext())) {
            ((TextView) headerView.findViewById(R.id.btn_find_friends)).setText(R.string.Add_friends);
            ((TextView) headerView.findViewById(R.id.tv_summary)).setText(R.string.Enjoy_cyvabex_description);
        } else {
            ((TextView) headerView.findViewById(R.id.btn_find_friends)).setText(R.string.Find_friends);
            ((TextView) headerView.findViewById(R.id.tv_summary)).setText(R.string.See_contacts_description);
        }

        ((ImageView) headerView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_friends_empty);
        ViewTintUtils.applyBackground(btnTv, ThemeDrawables.getThemeColor(getContext()), 1f);
        btnTv.setTextColor(ThemeDrawables.getThemeColor(getContext()));

        return headerView;
    }

    private void onFindFriendsClick(View v) {
        startFriendSearch();
    }

    /**
     * Create friend list header tab, which includes: NewFriend, Contacts, Groups.
     */
    private View createFriendsHeader() {
        View headerView = View.inflate(requireContext(), R.layout.layout_friends_header_tabs, null);
        int tabSize = DensityUtils.dpToPx(getContext(), 28);
        TabLayout tabNewFriend = headerView.findViewById(R.id.tab_new_friends);
        tabNewFriend.setIconSize(tabSize, tabSize);
        tabNewFriend.setIconResId(R.drawable.ic_friends_friend);
        tabNewFriend.setText(R.string.New_friends);
        tabNewFriend.setUnreadCount((int) DarkModeHelper.getNewFriendsUnread(realm));
        tabNewFriend.setOnClickListener(this::onNewFriendsClick);
        TabLayout tabContacts = headerView.findViewById(R.id.tab_contacts);
        tabContacts.setIconSize(tabSize, tabSize);
        Drawable contactsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_friends_contact);
        contactsDrawable = DrawableUtils.tintDrawableCopy(contactsDrawable, ContextCompat.getColor(requireContext(), R.color.text_color_primary));
        tabContacts.setImageDrawable(contactsDrawable);
        tabContacts.setText(R.string.Contacts);
        tabContacts.setUnreadCount((int) DarkModeHelper.getContactsUnread(realm));
        // Only the first click in each 1000 ms window passes. A double tap therefore does not
        // start FindContactsActivity twice or register the sync observer twice.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(tabContacts)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext(this::onContactsTabClick)
                .subscribe());
        TabLayout tabGroups = headerView.findViewById(R.id.tab_groups);
        tabGroups.setIconSize(tabSize, tabSize);
        tabGroups.setIconResId(R.drawable.ic_friends_group);
        tabGroups.setText(R.string.title_group);
        tabGroups.setUnreadCount(0);
        tabGroups.setOnClickListener(this::onGroupsClick);

        return headerView;
    }

    private void onNewFriendsClick(View view) {
        openNewFriends();
    }

    private void onContactsTabClick(Object event) throws Exception {
        openFindContacts();
    }

    private void onGroupsClick(View view) {
        openGroups();
    }

    /**
     * Create recommend header tab, which includes: recommend title and recommend users.
     */
    private View createRecommendHeader(List<RecommendContact> recommends) {
        View headerView = View.inflate(requireContext(), R.layout.layout_friends_header_recommends, null);
        CloseView closeView = headerView.findViewById(R.id.close);
        closeView.setOnCloseListener(this::dismissRecommends);
        TextView tvTitle = headerView.findViewById(R.id.title);
        int unreadCount = (int) DarkModeHelper.getRecommendUnread(realm);
        tvTitle.setText(unreadCount > 0 ? (getString(R.string.People_you_may_know) + " (" + unreadCount + ")") : getString(R.string.People_you_may_know));
        tvTitle.setTextColor(ContextCompat.getColor(requireContext(), unreadCount > 0 ? R.color.color_unread_dot : R.color.text_color_primary));
        // extra header:decoration for first item
        RecommendAdapter recommendAdapter = new RecommendAdapter(recommends);
        // This space header is why RecommendDiffCallback counts one extra item and offsets
        // positions by one. The last argument 0 equals LinearLayout.HORIZONTAL, matching the
        // horizontal list below.
        recommendAdapter.addHeaderView(createSpaceHeader(), 0, 0);
        recommendAdapter.setOnItemClickListener(this::onRecommendClick);
        recommendAdapter.setOnItemChildClickListener(this::onRecommendActionClick);
        RecyclerView ryRecommends = headerView.findViewById(R.id.recycler_view);
        ryRecommends.setLayoutManager(new FixLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        ryRecommends.setItemAnimator(animator);
        ryRecommends.setAdapter(recommendAdapter);

        return headerView;
    }

    private void dismissRecommends() {
        // The close view lives in the recommend header, which exists only while recommends was
        // non-empty at its last refresh. Uids are collected here so the task receives plain
        // strings and re-queries them with its own realm.
        String[] uids = new String[recommends.size()];
        for (int i = 0; i < recommends.size(); i++) uids[i] = recommends.get(i).getUid();
        TaskRunner.run(new RealmTask<String[]>("FriendsFragment.createHeaderRecommends", uids) {
            @Override
            protected void execute(String[] uidList) {
                RealmResults<RecommendContact> recommends = realm.where(RecommendContact.class)
                        .in("uid", uidList)
                        .findAll();
                // All items are marked in one transaction. On any failure it is cancelled so the
                // realm is not left mid-transaction, and the error is not passed on.
                realm.beginTransaction();
                try {
                    for (RecommendContact item : recommends) {
                        item.setChecked(true);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    private void onRecommendClick(BaseQuickAdapter adapter, View view, int position) {
        RecommendContact contact = (RecommendContact) adapter.getItem(position);
        if (contact == null) return;
        openRecommendInfo(contact, view);
    }

    private void onRecommendActionClick(BaseQuickAdapter adapter, View view, int position) {
        RecommendContact contact = (RecommendContact) adapter.getItem(position);
        // contact may be null here; showRecommendActions returns early in that case.
        showRecommendActions(contact);
    }

    /**
     * Create total footer for friend list，the footer will show total count of friends.
     */
    private View createTotalFooter() {
        return View.inflate(requireContext(), R.layout.row_item_friends_total, null);
    }

    /**
     * Create a fixed space for first item.
     */
    private View createSpaceHeader() {
        return View.inflate(requireContext(), R.layout.row_item_space, null);
    }

    private void openNewFriends() {
        NewFriendsListActivity.start(requireContext(), false);
    }

    private void openGroups() {
        GroupListActivity.start(requireContext());
    }

    private void startFriendSearch() {
        if (App.isKidsMode()) {
            // In kids mode the passcode must be entered first, and only a true result opens
            // AddFriendsActivity.
            addDisposable(PasscodeManager.requirePasscode(this).filter(FriendsFragment::isTrue)
                    .doOnNext(this::onFriendsPermissionGranted).subscribe());
        } else if (Permissions.hasContactsPermission(requireContext())) {
            openAddFriends();
        } else {
            openFindContacts();
        }
    }

    private static boolean isTrue(Boolean b) throws Exception {
        return b;
    }

    private void onFriendsPermissionGranted(Boolean permissionGranted) throws Exception {
        openAddFriends();
    }

    public void openAddFriends() {
        EventTracker.trackEvent(getContext(), "friend_fragment_add_friends_clicked");
        AnalyticsHelper.onEvent(getActivity(), "friend_fragment_add_friends_clicked", null);
        AddFriendsActivity.start(this, 2);
    }

    /**
     * Goto constact details page.
     *
     * @param contact 联系人
     * @param view    被点击的条目
     */
    private void openRecommendInfo(RecommendContact contact, View view) {
        Person person = Person.fromChatMember(contact)
                .setNote(ConversationKeys.conversationKey(contact));
        InfoActivity.startWithTransition(getActivity(), person, view.findViewById(R.id.avatarView), "friend_recommend", "FriendsFragment");
    }

    private void showRecommendActions(RecommendContact contact) {
        if (contact == null) return;
        // onStart removes the suggested entry for this uid, and onFinish marks it read.
        BuddyRelationSync.startSync(
                this, realm, recyclerView, contact.getServerContact(), contact.getUid(), contact.getUri(),
                contact.getDisplayName(), contact.getAvatarSmallUrl(), contact.getAvatarLargeUrl(), contact.getServerAlias(),
                null, "friendList",
                new BuddyRelationSync.RelationCallback() {
                    @Override
                    public void onStart(ServerFriend contact) {
                        SuggestedContactStorage.deleteSuggestedContact(contact.getUid());
                    }

                    @Override
                    public void onFinish(ServerFriend contact) {
                        SuggestedContactStorage.markNewAdReadSingle(contact.getUid());
                    }
                }
        );
    }

    /**
     * One InfoFragment is reused for the pane and created on the first call. Later calls update
     * its arguments only when it is attached and showing a different person, and show it again if
     * it is hidden.
     */
    private void showRightInfo(ServerFriend friend) {
        Bundle args = InfoFragment.createArguments(Person.fromFriend(friend));
        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        InfoFragment info = rightInfoFragment;
        if (info == null) {
            info = InfoFragment.newInstance(args);
            rightInfoFragment = info;
            ft.add(R.id.right_fragment, rightInfoFragment);
        } else {
            if (info.isAdded() && rightInfoFragment.isPersonChanged(args)) { // add再更新
                rightInfoFragment.updateFromArguments(args);
            }
            if (rightInfoFragment.isHidden()) {
                ft.show(rightInfoFragment);
            }
        }
        ft.commit();
    }

    private boolean hasRightPane() {
        return rightView != null;
    }

    private boolean isWideLayout() {
        return UiUtils.isTablet(requireContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches AddFriendsActivity.start(this, 2) in openAddFriends. The result
        // code is not checked.
        if (requestCode == 2) {
            RemindAvatarEditActivity.start(requireContext());
        }
    }

    private void openFindContacts() {
        // The sync observer is registered before the contacts screen starts.
        ContactSyncObserver.getInstance().registerObserver(requireContext());
        startActivity(new Intent(requireContext(), FindContactsActivity.class));
    }

    /**
     * Selects the friend in the right pane when it is shown, otherwise opens the info page.
     */
    private void openFriend(View view, ServerFriend friend) {
        // The side pane is used only when the layout has one and the device is not a tablet.
        // Otherwise the info page opens with a shared avatar transition.
        if (hasRightPane() && !isWideLayout()) {
            String oldUid = selectedUid;
            String oldNumber = selectedNumber;
            selectedUid = friend.getUid();
            selectedNumber = friend.getPhone();
            refreshChangedItems(oldUid, oldNumber, selectedUid, selectedNumber);
            showRightInfo(friend);
        } else {
            InfoActivity.startWithTransition(requireActivity(), Person.fromFriend(friend).setNote(ConversationKeys.conversationKey(friend)),
                    view.findViewById(R.id.avatar), "friends", "FriendsFragment");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ServerFriend friend = (ServerFriend) adapter.getItem(position);
        if (friend == null) return;
        openFriend(view, friend);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        ServerFriend friend = (ServerFriend) adapter.getItem(position);
        if (friend == null) return false;
        // A long click behaves like a click, and returning true consumes it.
        openFriend(view, friend);
        return true;
    }

    @Override
    public void onRefresh() {
        // Errors become an empty stream so the chain always completes and doOnTerminate clears the
        // spinner. Without this, an error would reach subscribe(), which has no error handler, and
        // go to the global RxJava error handler.
        addDisposable(BuddyRelationSync.refreshFriends(0L)
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate(this::stopRefreshing)
                .subscribe());
    }

    private void stopRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Consumes a touch outside the recommend header's close view while that view reports true.
     */
    @Override
    public boolean onTouchIntercept(MotionEvent event) {
        // Without the recommend header there is no close view and no touch is consumed.
        if (recommendHeader == null) return false;
        CloseView closeView = recommendHeader.findViewById(R.id.close);
        return !ViewUtils.isTouchInside(closeView, event) && closeView.isExpanded();
    }

    class RecommendDiffCallback extends DiffUtil.Callback {
        private List<RecommendContact> oldList;
        private List<RecommendContact> newList;

        RecommendDiffCallback(List<RecommendContact> oldList, List<RecommendContact> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            // Every position is shifted by one for the space header added at index 0 in
            // createRecommendHeader. With 3 contacts the size is 4, and old position 2 reads
            // oldList index 1.
            int count = oldList == null ? 0 : oldList.size();
            // Add header
            count++;
            return count;
        }

        @Override
        public int getNewListSize() {
            int count = newList == null ? 0 : newList.size();
            // Add header
            count++;
            return count;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The space header matches only itself, so it is never swapped with a contact.
            if (oldItemPosition == 0 && newItemPosition == 0) {
                return true;
            }

            if (oldItemPosition == 0 || newItemPosition == 0) {
                return false;
            }

            RecommendContact oldItem = oldList.get(oldItemPosition - 1);
            RecommendContact newItem = newList.get(newItemPosition - 1);
            return TextUtils.equals(oldItem.getUid(), newItem.getUid());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Position 0 is the space header, whose contents never change.
            if (oldItemPosition == 0 || newItemPosition == 0) {
                return true;
            }

            RecommendContact oldItem = oldList.get(oldItemPosition - 1);
            RecommendContact newItem = newList.get(newItemPosition - 1);
            return TextUtils.equals(oldItem.getAvatarSmallUrl(), newItem.getAvatarSmallUrl())
                    && TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())
                    && oldItem.isRead() == newItem.isRead()
                    && VipManager.getPlusExpireTime(oldItem) == VipManager.getPlusExpireTime(newItem)
                    && VipManager.getPremiumExpireTime(oldItem) == VipManager.getPremiumExpireTime(newItem)
                    && VipManager.getVipExpireTime(oldItem) == VipManager.getVipExpireTime(newItem);
        }
    }

    class RecommendAdapter extends BaseQuickAdapter<RecommendContact, BaseViewHolder> {

        RecommendAdapter(List<RecommendContact> data) {
            super(R.layout.item_recommend_friend, data);
        }

        @Override
        public void setNewData(List<RecommendContact> data) {
            // The diff runs against mData before it is replaced, so the old list must still hold
            // the previous values for changes to be found. Move detection is on, so reordered
            // recommendations animate as moves.
            RecommendDiffCallback callback = new RecommendDiffCallback(mData, data);
            DiffUtil.calculateDiff(callback, true).dispatchUpdatesTo(this);
            mData = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendContact item) {
            convertRecommend(helper, item);
        }

        protected void convertRecommend(BaseViewHolder helper, RecommendContact item) {
            AvatarView avatarView = helper.getView(R.id.avatarView);
            avatarView.setFromRecommendContact(item);
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(item));
            helper.setText(R.id.name, item.getDisplayName());
            ServerFriend friendContact = item.getServerContact();
            // A "from_new_recommend" source gets a fixed reason line. Under 2 mutual friends, the
            // user id is shown, or the server friend's name when it differs from the display name.
            // With 2 or more, the count is shown, e.g. "2".
            if ("from_new_recommend".equals(item.getSource())) {
                helper.setText(R.id.reason, R.string.You_are_in_his_contacts);
            } else if (item.getMutualNumber() < 2) {
                String reason;
                if (!item.isFriendOnServer()) {
                    reason = UserIdUtils.getUserId(item.getUri());
                } else {
                    reason = TextUtils.equals(item.getDisplayName(), friendContact.getDisplayName()) ?
                            UserIdUtils.getUserId(item.getUri()) : friendContact.getDisplayName();
                }
                helper.setText(R.id.reason, reason);
            } else {
                int mutualFriendCount = item.getMutualNumber();
                helper.setText(R.id.reason, getString(R.string.mutual_friends_format, String.valueOf(mutualFriendCount)));
            }

            // bvUnread is visible only for unread items, and result and close are always hidden in
            // this list.
            helper.setTextColor(R.id.action, ThemeDrawables.getThemeColor(mContext))
                    .setGone(R.id.bvUnread, !item.isRead())
                    .setGone(R.id.result, false)
                    .setGone(R.id.close, false)
                    .addOnClickListener(R.id.action);
            ViewCompat.setBackground(helper.getView(R.id.action), ThemeDrawables.createThemeCircleDrawable(mContext));
        }
    }

    class FriendListAdapter extends BaseQuickAdapter<ServerFriend, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

        FriendListAdapter(List<ServerFriend> data) {
            super(R.layout.row_item_friends, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServerFriend item) {
            convertFriend(helper, item);
        }

        protected void convertFriend(BaseViewHolder helper, ServerFriend serverFriend) {
            AvatarView avatarView = helper.getView(R.id.avatar);
            avatarView.setFromServerFriend(serverFriend);
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(serverFriend));
            // "Waiting" is shown only for friends whose uid is not valid.
            helper.setText(R.id.text_primary, serverFriend.getDisplayName())
                    .setText(R.id.text_secondary, R.string.Waiting)
                    .setGone(R.id.text_secondary, !serverFriend.isUidValid());

            // add or remove selected color
            if (!hasRightPane()) return;
            // A row is highlighted only with a right pane, on a non-tablet device, and on a match
            // by uid or by non-empty phone. Both branches set a background because view holders
            // are recycled.
            boolean isSelected = !isWideLayout();
            isSelected &= TextUtils.equals(serverFriend.getUid(), selectedUid) || (!TextUtils.isEmpty(selectedNumber) && selectedNumber.equals(serverFriend.getPhone()));
            if (isSelected) {
                helper.itemView.setBackgroundColor(ThemeDrawables.getLightPressedColor(mContext));
            } else {
                ViewCompat.setBackground(helper.itemView, ThemeDrawables.createListItemBackground(mContext));
            }
        }

        @NonNull
        @Override
        public String getSectionName(int position) {
            // Header views are counted as children of the header layout. Positions before them, on
            // the empty view, or past the data return an empty section name.
            int headerItemCount = getHeaderLayoutCount() == 0 ? 0 : getHeaderLayout().getChildCount();
            int headerPosition = headerItemCount + getEmptyViewCount(); // include headers and empty view
            if (position < headerPosition || position >= headerPosition + getData().size()) {
                return "";
            }

            ServerFriend friend = getItem(position - headerPosition);
            return getSectionLetter(friend);
        }

        private String getSectionLetter(ServerFriend friend) {
            // Uses the upper-cased first character of the sort key. Anything outside A–Z, or a
            // null or empty key, gives "#": "bob" gives "B", "7up" gives "#".
            char firstChar = '#';
            String sortKey = friend.getSortKey();
            if (sortKey != null && sortKey.length() > 0) {
                firstChar = Character.toUpperCase(sortKey.charAt(0));
                if (firstChar < 'A' || firstChar > 'Z') {
                    firstChar = '#';
                }
            }

            return String.valueOf(firstChar);
        }
    }
}
