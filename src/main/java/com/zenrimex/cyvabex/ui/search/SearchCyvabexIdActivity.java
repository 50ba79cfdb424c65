/*
 * Shows a search field that looks up one user by CyvaBex ID and displays the match, along with
 * whether that user is already added or blocked. Each edit in the field is posted as a lowercased
 * SearchQuery on the shared RxBus. The subscription set up in onCreate debounces these queries,
 * clears the previous result, and runs ContactSearch on the latest one. A match becomes foundUser,
 * and a live Realm query on its uid keeps the row current as the friend relation changes. Adding a
 * user whose display name is empty first opens a name editor; the add then continues in
 * onActivityResult.
 */
package com.zenrimex.cyvabex.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.PickCyvabexIdActivity;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.concurrent.TimeUnit;

/**
 * Search screen for finding one user by CyvaBex ID: each edit to the search field runs a debounced
 * search, shows the match with its friend status, and lets the user open the profile or add the
 * user as a friend.
 */
public class SearchCyvabexIdActivity extends BaseActivity {

    @BindView(R.id.item_common_with_action)
    View mJtIdParentView;

    @BindView(R.id.button)
    TextView mJtIdButton;

    @BindView(R.id.text_result)
    TextView tvStatus;

    @BindView(R.id.avatar)
    AvatarView mJtIdThumb;

    @BindView(R.id.text_primary)
    TextView mJtIdTextPrimary;

    @BindView(R.id.text_secondary)
    TextView mJtIdTextSecondary;

    @BindView(R.id.tv_result_primary)
    TextView mTvResultPrimary;

    @BindView(R.id.tv_result_secondary)
    TextView mTvResultSecondary;

    @BindView(R.id.item_search_retry_network)
    View mRetryParentView;

    @BindView(R.id.button_retry)
    Button mButtonRetry;

    @BindView(R.id.search_loading)
    ProgressBar mPbLoading;

    @BindView(R.id.search_view)
    EditText mSearchView;

    /**
     * Live Realm results for the uid of the current match, watched by userChangeListener; null
     * whenever no match is shown, so only the newest search's row can be refreshed.
     */
    private RealmResults<ServerFriend> userQuery;

    /**
     * Runs whenever the watched ServerFriend row changes, for example after an add or a block, and
     * refreshes the shown match from that row.
     */
    private RealmChangeListener<RealmResults<ServerFriend>> userChangeListener = new RealmChangeListener<RealmResults<ServerFriend>>() {
        @Override
        public void onChange(RealmResults<ServerFriend> serverFriends) {
            updateFromResults(serverFriends);
        }

        public void updateFromResults(RealmResults<ServerFriend> users) {
            // first(null) yields null on empty results, so a deleted row leaves the current
            // foundUser and view untouched.
            ServerFriend find = users.first(null);
            if (find != null) {
                foundUser = find.copy();
                updateResultView();
            }
        }
    };

    /**
     * The match being shown; null while none is shown, so every handler that acts on it returns
     * early first.
     */
    private ServerFriend foundUser;

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Add_by_CyvaBex_ID);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_cyvabex_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text watcher is attached before any search is subscribed, and the field is still
        // empty here, so showSelfIdStatus shows the user's own ID instead of returning early.
        setupViews();
        showSelfIdStatus();
        subscribeSearchQueries();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so Realm no longer calls back into a destroyed activity.
        if (userQuery != null) {
            userQuery.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // Request code 1 is the one onAddFriend passes to UserNameEditActivity, so this branch
        // finishes the add once a name has been chosen.
        if (requestCode == 1) {
            if (foundUser == null) return;
            String username = UserNameEditActivity.getNameExtra(data);
            foundUser.updateName(username);
            addFoundUser();
        }
    }

    @Override
    public String getLogTag() {
        return "SearchCyvabexIdActivity";
    }

    @OnClick(R.id.tv_result_secondary)
    void openPickCyvabexId() {
        Intent intent = new Intent(this, PickCyvabexIdActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button)
    void onAddFriend() {
        if (foundUser == null) return;
        // A match with no display name must be named before it is added; the add then resumes in
        // onActivityResult rather than here.
        if (TextUtils.isEmpty(foundUser.getDisplayName())) {
            UserNameEditActivity.startFromActivity(this, getString(R.string.Add_as_friends_format, foundUser.getCyvabexId()), foundUser.getCyvabexId(), false, 1);
        } else {
            addFoundUser();
        }
    }

    @OnClick(R.id.button_retry)
    void onRetry() {
        // Posts to the same bus as the text watcher, so a retry also waits out the 500 ms debounce
        // and replaces any search still in flight.
        RxBus.getInstance().post(new SearchQuery(mSearchView.getText().toString().toLowerCase()));
    }

    @OnClick(R.id.item_common_with_action)
    void onOpenInfo(View view) {
        if (foundUser == null) return;
        InfoActivity.startWithTransition(this,
                Person.fromFriend(foundUser).setNote(ConversationKeys.conversationKey(foundUser)),
                view.findViewById(R.id.avatar),
                "search_cyvabex_id",
                "SearchCyvaBexIdActivity");
    }

    private void setupViews() {
        mJtIdButton.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewCompat.setBackground(mJtIdButton, ThemeDrawables.createThemeCircleDrawable(this));
        ViewCompat.setBackground(mButtonRetry, ThemeDrawables.createDefaultRaisedButton(this));
        ViewCompat.setBackground(mJtIdParentView, ThemeDrawables.createListItemBackground(this));
        ViewCompat.setBackground(mTvResultSecondary, ThemeDrawables.createListItemBackground(this));
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including one that clears the field. Queries are lowercased
                // so that, for example, "Bob" and "bob" search the same ID.
                RxBus.getInstance().post(new SearchQuery(mSearchView.getText().toString().toLowerCase()));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void subscribeSearchQueries() {
        // Only a query that stands 500 ms without a newer one passes; typing "a", "ab", "abc"
        // quickly searches only "abc". debounce emits on its own scheduler, so work moves to the
        // main thread before any view is touched. switchMap drops the result of an older search
        // once a newer query arrives.
        addDisposable(RxBus.getInstance().observeType(SearchQuery.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::resetSearch)
                .doOnNext(this::onSearchStarted)
                .switchMap(SearchCyvabexIdActivity::searchByCyvabexId)
                .doOnNext(this::onSearchFinished)
                .subscribe(this::handleSearchResult));
    }

    /**
     * Must run before the new search starts, so that a listener left from the previous match
     * cannot redraw the old user over the new result.
     */
    private void resetSearch(SearchQuery query) throws Exception {
        foundUser = null;
        if (userQuery != null) {
            userQuery.removeAllChangeListeners();
            userQuery = null;
        }
        hideResults();
    }

    private void onSearchStarted(SearchQuery query) throws Exception {
        showLoading();
    }

    /**
     * Static so the switchMap step holds no reference to the activity; the true argument is passed
     * straight through to ContactSearch.
     */
    private static Observable<ContactSearch.SearchResult> searchByCyvabexId(SearchQuery searchQuery) throws Exception {
        return ContactSearch.searchContact(searchQuery.getQuery(), true);
    }

    private void onSearchFinished(ContactSearch.SearchResult result) throws Exception {
        hideLoading();
    }

    private void handleSearchResult(ContactSearch.SearchResult searchResult) throws Exception {
        // Error -108 returns to the own-ID display, -111 offers the network retry row, and any
        // other code reports the user as not found.
        if (searchResult.error != null) {
            int errorCode = searchResult.error.getCode();
            if (errorCode == -108) {
                showSelfIdStatus();
            } else if (errorCode == -111) {
                showRetryNetwork();
            } else {
                showUserNotFound();
            }
        } else {
            foundUser = searchResult.contact;
            // Watches the matched uid in the local database so that later relation changes for
            // this user reach userChangeListener.
            userQuery = realm.where(ServerFriend.class).equalTo("uid", searchResult.contact.getUid()).findAll();
            userQuery.addChangeListener(userChangeListener);
            updateResultView();
        }
    }

    /**
     * Hands the current match to BuddyRelationSync; foundUser must be non-null, which both callers
     * check first.
     */
    private void addFoundUser() {
        BuddyRelationSync.addRelationFromSearch(this, realm, mSearchView, null,
                foundUser.getUid(), foundUser.getDisplayId(), foundUser.getDisplayName(),
                foundUser.getThumbnailUrl(), foundUser.getAvatarUrl(), null, foundUser.getCyvabexId(),
                "searchCyvaBexId", new BuddyRelationSync.RelationCallback() {
                    @Override
                    public void onStart(ServerFriend friend) {
                    }

                    @Override
                    public void onFinish(ServerFriend friend) {
                        // The add finishes asynchronously, so by now the screen may be closing or
                        // showing a different search; only a match with the same uid takes the new
                        // relation type.
                        if (isFinishing()) return;
                        if (foundUser == null) return;
                        if (!TextUtils.equals(foundUser.getUid(), friend.getUid())) return;
                        foundUser.withRelationType(friend.getRelationType());
                        updateResultView();
                    }
                });
    }

    private void showUserNotFound() {
        mTvResultPrimary.setVisibility(View.GONE);
        mTvResultSecondary.setVisibility(View.GONE);
        mRetryParentView.setVisibility(View.GONE);
        mJtIdParentView.setVisibility(View.GONE);

        mTvResultPrimary.setVisibility(View.VISIBLE);
        mTvResultPrimary.setText(R.string.User_not_found);
    }

    private void showRetryNetwork() {
        mTvResultPrimary.setVisibility(View.GONE);
        mTvResultSecondary.setVisibility(View.GONE);
        mJtIdParentView.setVisibility(View.GONE);

        mRetryParentView.setVisibility(View.VISIBLE);
    }

    private void hideResults() {
        mJtIdParentView.setVisibility(View.GONE);
        mRetryParentView.setVisibility(View.GONE);
        mTvResultPrimary.setVisibility(View.GONE);
        mTvResultSecondary.setVisibility(View.GONE);
    }

    private void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mPbLoading.setVisibility(View.GONE);
    }

    private void showSelfIdStatus() {
        // Returns at once while the field holds text, so during a search the result area stays as
        // resetSearch and the last search left it.
        if (!TextUtils.isEmpty(mSearchView.getText().toString())) return;
        mPbLoading.setVisibility(View.GONE);
        mJtIdParentView.setVisibility(View.GONE);
        mRetryParentView.setVisibility(View.GONE);

        mTvResultPrimary.setVisibility(View.VISIBLE);
        mTvResultSecondary.setVisibility(View.VISIBLE);

        // A valid stored user name is shown as plain text; otherwise the second line becomes a
        // theme-colored, clickable link that opens PickCyvabexIdActivity.
        if (UsernameValidator.getInstance().validate(
                this, ProfileManager.getInstance(this).getUserName(), false)) {
            mTvResultPrimary.setText(R.string.Your_CyvaBex_ID_is);
            mTvResultSecondary.setText(ProfileManager.getInstance(this).getUserName());
            mTvResultSecondary.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
            mTvResultSecondary.setClickable(false);
        } else {
            mTvResultPrimary.setText(R.string.Your_CyvaBex_ID_is_not_set);
            mTvResultSecondary.setText(R.string.Set_CyvaBex_ID);
            mTvResultSecondary.setTextColor(ThemeDrawables.getThemeColor(this));
            mTvResultSecondary.setClickable(true);
        }
    }

    /**
     * Requires foundUser to be non-null. The user's own entry gets no status and no button;
     * otherwise the relation checks choose among Added, blocked or an Add button.
     */
    private void updateResultView() {
        mJtIdParentView.setVisibility(View.VISIBLE);
        if (foundUser.isSelf()) {
            tvStatus.setVisibility(View.GONE);
            mJtIdButton.setVisibility(View.GONE);
        } else {
            if (foundUser.isRelationType13()) {
                tvStatus.setText(R.string.Added);
                tvStatus.setVisibility(View.VISIBLE);
                mJtIdButton.setVisibility(View.GONE);
            } else if (foundUser.isRelationType16()) {
                tvStatus.setText(R.string.blocked);
                tvStatus.setVisibility(View.VISIBLE);
                mJtIdButton.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.GONE);
                mJtIdButton.setVisibility(View.VISIBLE);
                mJtIdButton.setText(R.string.Add);
            }
        }
        mJtIdTextPrimary.setText(foundUser.getDisplayName());
        mJtIdTextSecondary.setText(foundUser.getCyvabexId());
        mJtIdThumb.setFromServerFriend(this.foundUser);
        // Uses the same key that onOpenInfo passes as the note, so the avatar can act as the
        // shared element when InfoActivity opens.
        ViewCompat.setTransitionName(mJtIdThumb, ConversationKeys.conversationKey(foundUser));
    }

}
