/*
 * Runs a search across call logs, contacts, groups and members for one tab. Every text change is
 * posted to RxBus as a SearchKeyword. Keywords are debounced, searched against a freshly opened
 * Realm, turned into rows, and shown on the main thread. A change in the friend list reposts the
 * current text, so results refresh. Taps are dispatched by tab and by the kind of id. Activity
 * results complete group calls and invite sheets.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TabSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Used when neither the saved state nor the launching intent carries a tab index.
     */
    private static final int defaultTabIndex = MainActivity.TAB_CALLS;
    /**
     * The same case mode is passed to all four queries, so matching ignores letter case
     * everywhere.
     */
    static final Case insensitiveCase = Case.INSENSITIVE;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    /**
     * Read in onCreate and saved under the same key as the launch extra, so either source restores
     * it.
     */
    private int tabIndex = defaultTabIndex;
    private RealmResults<ServerFriend> results;
    /**
     * Keeps the last text typed. onResultsChanged reposts it, so a friend-list change reruns the
     * current search; before any typing it is empty.
     */
    private String query = "";
    private TabSearchAdapter searchAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tab_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent, so a recreated activity keeps the tab it
        // had.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("extra_tab_index", defaultTabIndex);
        } else {
            tabIndex = getIntent().getIntExtra("extra_tab_index", defaultTabIndex);
        }
        // Debounced keywords are searched off the bus; results are shown on the main thread.
        Observable<String> searchItems = RxBus.getInstance().observeType(SearchKeyword.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(SearchKeyword::getText);

        // switchMap drops a search whose keyword has been replaced, so only the newest keyword's
        // result reaches showResults. RxJava's debounce emits on its computation scheduler, so the
        // search runs off the main thread. That is why searchResults opens its own Realm instead
        // of using the activity's.
        bindLifecycle(searchItems.switchMap(this::searchResults)
                .map(TabSearchRows::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults));

        // Only the listener matters here. Any change to the friends query posts the current query
        // again.
        results = BuddyRelationSync.getFriends(realm);
        results.addChangeListener(elements -> {
            onResultsChanged(elements);
        });
    }

    /**
     * Empty text returns an empty SearchResult without querying. A CodedException from opening or
     * querying Realm returns Observable.empty, so that keyword emits nothing and the rows on
     * screen stay unchanged. The Realm opened here is closed by try-with-resources once
     * SearchResult.load returns.
     */
    private ObservableSource<SearchResult> searchResults(String text) throws Exception {
        if (TextUtils.isEmpty(text)) {
            return Observable.just(SearchResult.create());
        }
        SearchResult searchResult = null;
        try (Realm realm = RealmHelper.getRealm(this)) {
            searchResult = SearchResult.load(text,
                    TabSearchQueries.queryCallLogs(realm, text, insensitiveCase),
                    TabSearchQueries.queryContacts(realm, text, insensitiveCase),
                    TabSearchQueries.queryGroups(realm, text, insensitiveCase),
                    TabSearchQueries.queryMembers(realm, text, insensitiveCase)
            );
        } catch (CodedException e) {
            e.printStackTrace();
            return Observable.empty();
        }
        assert searchResult != null;
        return Observable.just(searchResult);
    }

    private void onResultsChanged(RealmResults elements) {
        // The repost passes through the same 500 ms debounce, so a burst of friend-list changes
        // leads to one search.
        RxBus.getInstance().post(new SearchKeyword(query));
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate before the base class tears down.
        results.removeAllChangeListeners();
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key as the launch extra, so onCreate reads both sources the same
        // way.
        outState.putInt("extra_tab_index", tabIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_search, menu);
        // This activity is passed in as the query listener, so its onQueryTextChange drives the
        // search.
        setupSearchView(menu.findItem(R.id.search), this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting posts nothing extra, because each change has already been posted. Returning
        // false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Stores the text before posting it, so onResultsChanged can repost it later. Every
        // keystroke is posted, and the debounce collapses the bursts.
        RxBus.getInstance().post(new SearchKeyword(this.query = query));
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 1 is answered with the chosen members and the group. A group call starts with a
        // Person built from the group id and name, with an empty first id.
        if (requestCode == 1) {
            ArrayList<ServerMember> persons = data.getParcelableArrayListExtra("extra_group_members");
            ServerGroup group = data.getParcelableExtra("extra_group");
            Person person = Person.fromIds("", group.getGroupId(), group.getGroupName());
            CallLauncher.startGroupCall(person, true, true, persons);
        } else if (requestCode == 2) {
            Bundle extras = BasicConfirmActivity.getExtraData(data);
            Person person = extras.getParcelable("extra_select_person");
            String uid = person.getPhone();
            // Uses the phone field first, then a number taken from the person's URI. Null ends up
            // as an empty string, so setTitle never gets null.
            if (TextUtils.isEmpty(uid)) {
                uid = UserIdUtils.getPhoneNumberOrNull(person.getUri());
            }
            if (uid == null) {
                uid = "";
            }
            ShareDialog.showShareSheet(this, getString(R.string.Invite) + " " + person.getDisplayName(),
                    new ShareParams.Builder(2, "personInfoRemind",
                            new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build())
                            .setTitle(uid)
                            .build(), null, null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission outcomes are passed on with this activity, so the permission helper can
        // continue whichever action asked for them.
        TabSearchPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void openGroupMembers(String guid) {
        GroupMemberListActivity.startForResult(this, guid, 7, 1);
    }

    public void startVideoCall(Person person) {
        CallLauncher.startCall((Context) this, person, true, getLogTag());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows that are not data rows, such as headers, are ignored. So are rows that cannot be
        // turned into a Person.
        TabSearchItem item = (TabSearchItem) adapter.getItem(position);
        if (item == null || !item.isDataRow()) {
            return;
        }
        Person person = item.toPerson();
        if (person == null) {
            return;
        }
        // On the IM tab any person opens a chat. Otherwise group ids go to openGroupMembersWithPermission,
        // user ids to a call, and anything else to an invite confirm answered in onActivityResult.
        if (tabIndex == MainActivity.TAB_IM) {
            MessageActivity.launch(this, person, getLogTag());
        } else if (UserIdUtils.isGroupId(person.getUid())) {
            TabSearchPermissions.openGroupMembersWithPermission(this, person.getUid());
        } else if (UserIdUtils.isUid(person.getUid())) {
            TabSearchPermissions.callWithPermission(this, person);
        } else {
            Bundle arguments = new Bundle();
            // Put under the key that onActivityResult reads back for request 2.
            arguments.putParcelable("extra_select_person", person);
            BasicConfirmActivity.startForResultWithBundle(this,
                    getString(R.string.title_invite_friend_for_video_call, person.getDisplayName()),
                    getString(R.string.Invite), arguments, 2);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        TabSearchItem item = (TabSearchItem) adapter.getItem(position);
        if (item == null || !item.isDataRow()) {
            return;
        }
        // Only avatar taps are handled. Group ids open group info; anyone else opens the info
        // screen, with the person's note set to their conversation key.
        if (view.getId() == R.id.avatarView) {
            Person person = item.toPerson();
            if (person == null) {
                return;
            }
            if (UserIdUtils.isGroupId(person.getUid())) {
                GroupInfoActivity.launch(this, person.getUid(), view, getLogTag());
            } else {
                InfoActivity.startWithTransition(this,
                        person.setNote(ConversationKeys.conversationKey(person)), view,
                        "tabSearch", getLogTag());
            }
        }
    }

    /**
     * An empty keyword only updates an adapter that already exists, with the empty view turned
     * off, so clearing the box shows no "no results" view. The adapter, layout manager and
     * animator are created on the first non-empty result. Later results update the data with the
     * empty view turned on.
     */
    private void showResults(TabSearchRows rows) {
        if (TextUtils.isEmpty(rows.getKeyword())) {
            if (searchAdapter != null) {
                searchAdapter.isUseEmpty(false);
                searchAdapter.updateData(rows.getKeyword(), rows.getRows());
            }
        } else {
            if (searchAdapter == null) {
                searchAdapter = new TabSearchAdapter(rows.getKeyword(), rows.getRows());
                searchAdapter.setOnItemClickListener(this);
                searchAdapter.setOnItemChildClickListener(this);
                searchAdapter.setEmptyView(createEmptyView());
                searchAdapter.isUseEmpty(true);
                RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
                recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
                recyclerView.setItemAnimator(animator);
                recyclerView.setAdapter(searchAdapter);
            } else {
                searchAdapter.isUseEmpty(true);
                boolean dirty = searchAdapter.updateData(rows.getKeyword(), rows.getRows());
                if (dirty) {
                    // Goes back to the top only when updateData reports the rows changed, so an
                    // identical result keeps the scroll position.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        }
    }

    @Override
    protected String getTitleText() {
        // The empty title leaves the action bar free for the search view.
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    private View createEmptyView() {
        return View.inflate(this, R.layout.item_no_results, null);
    }

    @Override
    public String getLogTag() {
        return "TabSearchActivity";
    }

    /**
     * Puts the tab under the key that onCreate reads from the intent.
     */
    public static void start(Context context, int tabIndex) {
        Intent intent = new Intent(context, TabSearchActivity.class);
        intent.putExtra("extra_tab_index", tabIndex);
        context.startActivity(intent);
    }
}
