/*
 * Lets the user look up a contact by phone number, with the country code and the national digits
 * typed into two separate fields. Each edit in either field posts a SearchQuery built from
 * countryCode + searchText onto RxBus. A debounced pipeline set up in subscribeSearch runs the
 * lookup through ContactSearch and shows one of three rows: the found contact, an invite row or a
 * retry row. A found contact is watched through a live Realm query on its uid, so changes to its
 * relation redraw the row. Adding a friend first asks for a name through UserNameEditActivity
 * (request code 1) when the contact has none, then calls BuddyRelationSync.
 */
package com.zenrimex.cyvabex.ui.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.ObservableSource;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;

import java.util.concurrent.TimeUnit;

public class SearchPhoneActivity extends BaseActivity {

    @BindView(R.id.search_view) EditText mSearchView;
    @BindView(R.id.edit_country_code) EditText mETCountryCode;
    @BindView(R.id.tv_invalid_country_code) TextView mTextInvalidCountryCode;
    @BindView(R.id.text_result) TextView tvStatus;
    @BindView(R.id.search_result) View mSearchResult;
    @BindView(R.id.item_common_with_action) View mNumberView;
    @BindView(R.id.item_invite_friend) View mInviteView;
    @BindView(R.id.item_search_retry_network) View mRetryView;
    @BindView(R.id.search_clear) View mSearchClear;
    @BindView(R.id.avatar) AvatarView mThumb;
    @BindView(R.id.text_primary) TextView mTextPrimary;
    @BindView(R.id.text_secondary) TextView mTextSecondary;
    @BindView(R.id.button) TextView mButton;
    @BindView(R.id.button_retry) Button mButtonRetry;
    @BindView(R.id.search_loading) ProgressBar mProgressBarLoading;
    @BindView(R.id.icon_invite) ImageView ivInvite;

    /**
     * Kept with a leading "+" by countryCodeTextWatcher and joined directly to searchText, so
     * "+44" and "7911123456" form the query "+447911123456".
     */
    private String countryCode;
    /**
     * Holds only digits, because the input filter on mSearchView removes everything else before
     * the text reaches the watcher.
     */
    private String searchText;
    /**
     * Is null between searches; resetSearchState clears it so late callbacks from an earlier
     * search can tell their result is stale.
     */
    private ServerFriend contact;
    /**
     * Gates every query the two watchers post, so no search runs while the country code has no
     * known country.
     */
    private boolean countryCodeValid;
    /**
     * Live query for the shown contact's uid; its listener is removed before each new search and
     * in onDestroy.
     */
    private RealmResults<ServerFriend> realmResults;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Add_by_phone_number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mButton.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewCompat.setBackground(mButton, ThemeDrawables.createThemeCircleDrawable(this));
        ViewCompat.setBackground(mButtonRetry, ThemeDrawables.createDefaultRaisedButton(this));
        ViewCompat.setBackground(mNumberView, ThemeDrawables.createListItemBackground(this));
        ViewCompat.setBackground(mInviteView, ThemeDrawables.createListItemBackground(this));
        // Tints a copy of the drawable, so other users of the same resource keep their own colour.
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_add_friends_invite);
        ivInvite.setImageDrawable(DrawableUtils.tintDrawableCopy(drawable,
                androidx.core.content.ContextCompat.getColor(this,
                        R.color.text_color_secondary)));
        // Runs on every insert into the number field, including paste. Pasted text that starts
        // with "+" and parses as a valid number is split: its country code goes into the code
        // field and only the remaining digits are kept. Any other input is reduced to its digits.
        mSearchView.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sourceStr = source.toString();
                if (sourceStr.startsWith("+")) {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        // A null region makes the parser rely on the leading "+". Parse failures
                        // land in the catch block and fall through to plain digit stripping.
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(sourceStr, null);
                        if (phoneUtil.isValidNumber(phoneNumber)) {
                            // For "+1 650 555 0100", if it is valid, code is "+1" (length 2), and
                            // the rest " 650 555 0100" becomes "6505550100".
                            String code = "+" + phoneNumber.getCountryCode();
                            String number = sourceStr.substring(code.length()).replaceAll("\\D", "");
                            // Setting the code field fires countryCodeTextWatcher, which validates
                            // the new code before the number text is inserted.
                            mETCountryCode.setText(code);
                            return number;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A single typed non-digit, such as "+" or "-", becomes an empty string, so the
                // keystroke is dropped.
                sourceStr = sourceStr.replaceAll("\\D", "");
                return sourceStr;
            }
        }});
        mSearchView.addTextChangedListener(searchTextWatcher);
        mSearchView.requestFocus();
        String tmpCountryCode = ProfileManager.getInstance(this).getCountryCode();
        // With no stored code the field shows just "+".
        tmpCountryCode = TextUtils.isEmpty(tmpCountryCode) ? "" : tmpCountryCode;
        countryCode = "+" + tmpCountryCode;
        // The code is set before countryCodeTextWatcher is attached at the next lines, so this
        // first value is not looked up and is treated as valid.
        mETCountryCode.setText(countryCode);
        mETCountryCode.setTextColor(ThemeDrawables.getThemeColor(this));
        countryCodeValid = true;
        mETCountryCode.addTextChangedListener(countryCodeTextWatcher);
        // Subscribes before any query can be posted by user edits.
        subscribeSearch();
        onEvent("friend_search_phone_show", null);
        AnalyticsHelper.onEvent(this, "friend_search_phone_show", null);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected void onDestroy() {
        if (realmResults != null) {
            realmResults.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    /**
     * Only request code 1, from onAddFriend, is handled. Its result supplies the name the user
     * entered, which is stored on the contact before the add request is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (contact == null) break;
                String name = UserNameEditActivity.getNameExtra(data);
                contact.updateName(name);
                requestAddFriend();
                break;
        }
    }

    /**
     * A contact without a display name cannot be added directly. The user is first asked for a
     * name, with the phone value in the title, and the request continues in onActivityResult.
     */
    @OnClick(R.id.button)
    void onAddFriend() {
        if (TextUtils.isEmpty(contact.getDisplayName())) {
            String title = getString(R.string.Add_as_friends_format, contact.getPhoneOrContactValue());
            UserNameEditActivity.startFromActivity(this, title, contact.getPhoneOrContactValue(), false, 1);
        } else {
            requestAddFriend();
        }
    }

    @OnClick(R.id.item_invite_friend)
    void onInvite() {
        // The title and the share target both show the full number, for example "+44" +
        // "7911123456".
        String title = getString(R.string.Invite) + " " + countryCode + searchText;
        ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
        ShareParams shareParams = new ShareParams.Builder(2, "addSearchPhoneItem",
                shareMessage).setTitle(countryCode + searchText).build();
        ShareDialog.showShareSheet(this, title, shareParams);
    }

    @OnClick(R.id.item_common_with_action)
    void onOpenInfo(View view) {
        // The conversation key is also set as the avatar's transition name in showContact, so the
        // shared-element transition can match the avatar.
        Person person = Person.fromFriend(contact).setNote(ConversationKeys.conversationKey(contact));
        InfoActivity.startWithTransition(this, person,
                view.findViewById(R.id.avatar), "search_phone", "SearchPhoneActivity");
    }

    @OnClick(R.id.button_retry)
    void onRetry() {
        // Goes through the same debounce as typed queries, so the retry starts about 500 ms later.
        RxBus.getInstance().post(new SearchQuery(countryCode + searchText));
    }

    @OnClick(R.id.search_clear)
    void onClear() {
        // The empty text fires searchTextWatcher, which hides the clear button and posts a query
        // made of the country code alone.
        mSearchView.setText("");
    }

    /**
     * Sends the relation request using the current contact's fields.
     */
    private void requestAddFriend() {
        BuddyRelationSync.addSearchRelation(this, realm, mSearchView, null, contact.getUid(), contact.getDisplayId(), contact.getDisplayName(), contact.getThumbnailUrl(),
                contact.getAvatarUrl(), contact.getPhoneOrContactValue(), null,
                "searchPhone", new BuddyRelationSync.RelationCallback() {
                    @Override
                    public void onStart(ServerFriend serverFriend) {

                    }

                    @Override
                    public void onFinish(ServerFriend serverFriend) {
                        if (isFinishing()) {
                            return;
                        }
                        if (contact == null) {
                            return;
                        }
                        if (!TextUtils.equals(contact.getUid(), serverFriend.getUid())) {
                            return;
                        }
                        contact.withRelationType(serverFriend.getRelationType());
                        showContact();
                    }
                });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Posts a query on every change, even when nothing but the clear button changes; the
        // debounce in subscribeSearch merges rapid edits.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String nowSearchText = s.toString();
            searchText = nowSearchText;
            if (searchText.length() > 0) {
                mSearchClear.setVisibility(View.VISIBLE);
            } else {
                mSearchClear.setVisibility(View.GONE);
            }
            if (countryCodeValid) {
                //区号有效时开启查询
                RxBus.getInstance().post(new SearchQuery(countryCode + searchText));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher countryCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps the field starting with "+". When the "+" is missing, the text is rewritten with
        // it, which re-enters this watcher, and this pass returns early. For example, deleting "+"
        // from "+44" leads to setText("+44"); the nested call then validates and queries, and the
        // cursor is placed after the "+".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String nowCountryCode = s.toString();
            if (!nowCountryCode.startsWith("+")) {
                nowCountryCode = "+" + nowCountryCode;
                mETCountryCode.setText(nowCountryCode);
                Spannable spanText = mETCountryCode.getText();
                if (spanText != null) {
                    Selection.setSelection(spanText, 1);
                }
                return;
            }

            countryCode = nowCountryCode;
            //判断国家区号是否有效
            String countryName = null;
            // A lone "+" skips the lookup, so a null name marks the code invalid.
            if (countryCode.length() > 1) {
                countryName = CountryManager.getCountryNameByCode(SearchPhoneActivity.this, countryCode);
            }
            updateCountryCodeState(countryName);

            if (!countryCodeValid) {
                //国家区号非法
                mSearchResult.setVisibility(View.GONE);
                return;
            }
            RxBus.getInstance().post(new SearchQuery(countryCode + searchText));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Fires whenever ServerFriend rows with the searched uid change. The first row, if any, is
     * copied into contact, and the row is redrawn so relation changes show without a new search.
     */
    private RealmChangeListener<RealmResults<ServerFriend>> contactChangeListener = new RealmChangeListener<RealmResults<ServerFriend>>() {
        @Override
        public void onChange(RealmResults<ServerFriend> element) {
            onContactChanged(element);
        }

        public void onContactChanged(RealmResults<ServerFriend> list) {
            final OrderedRealmCollection realmObject = (OrderedRealmCollection) list;
            ServerFriend changedContact = (ServerFriend) realmObject.first((Object) null);
            if (changedContact == null) {
                return;
            }
            contact = changedContact.copy();
            showContact();
        }
    };

    /**
     * Only a query followed by 500 ms without another one passes the debounce. The view steps run
     * on the main thread. switchMap drops a search still in flight when a newer query arrives, so
     * an older answer cannot replace a newer one.
     */
    private void subscribeSearch() {
        bindLifecycle(RxBus.getInstance().observeType(SearchQuery.class)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::resetSearchState)
                .doOnNext(this::onSearchStarted)
                .switchMap(SearchPhoneActivity::searchByPhone)
                .doOnNext(this::onSearchFinished)
                .subscribe(this::onSearchResult));
    }

    /**
     * Clears the shown rows, the contact and the Realm listener before each search, so no update
     * for the previous uid can redraw the row.
     */
    private void resetSearchState(SearchQuery searchQuery) throws Exception {
        hideResultViews();
        contact = null;
        if (realmResults != null) {
            realmResults.removeAllChangeListeners();
            realmResults = null;
        }
    }

    private void onSearchStarted(SearchQuery searchQuery) throws Exception {
        showLoading();
    }

    private static ObservableSource<ContactSearch.SearchResult> searchByPhone(SearchQuery searchQuery) throws Exception {
        return ContactSearch.searchContactByKey(searchQuery.getQuery());
    }

    /**
     * Runs for every result the search emits, before onSearchResult.
     */
    private void onSearchFinished(ContactSearch.SearchResult searchResult) throws Exception {
        hideLoading();
    }

    /**
     * Error code -108 hides every result row, -111 shows the retry row, and any other error offers
     * an invite. On success the contact is shown, and a live query on its uid keeps it up to date.
     */
    private void onSearchResult(ContactSearch.SearchResult searchResult) throws Exception {
        if (searchResult.error != null) {
            int code = searchResult.error.getCode();
            switch (code) {
                case -108:
                    hideResultViews();
                    break;
                case -111:
                    showRetryView();
                    break;

                default:
                    showInviteView();
                    break;
            }

            return;
        }
        contact = searchResult.contact;
        realmResults = realm.where(ServerFriend.class).equalTo("uid", searchResult.contact.getUid()).findAll();
        realmResults.addChangeListener(contactChangeListener);
        showContact();
    }

    private void hideResultViews() {
        mSearchResult.setVisibility(View.GONE);
        mRetryView.setVisibility(View.GONE);
        mNumberView.setVisibility(View.GONE);
        mInviteView.setVisibility(View.GONE);
    }

    private void showRetryView() {
        mSearchResult.setVisibility(View.VISIBLE);
        mNumberView.setVisibility(View.GONE);
        mInviteView.setVisibility(View.GONE);
        mRetryView.setVisibility(View.VISIBLE);
    }

    private void showInviteView() {
        mSearchResult.setVisibility(View.VISIBLE);
        mRetryView.setVisibility(View.GONE);
        mNumberView.setVisibility(View.GONE);
        mInviteView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mProgressBarLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mProgressBarLoading.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null contact. The checks run in order: self, blocked, friend. A blocked contact
     * therefore shows "blocked" even if it is also a friend, and only a contact matching none of
     * the three gets the Add button.
     */
    private void showContact() {
        mSearchResult.setVisibility(View.VISIBLE);
        mNumberView.setVisibility(View.VISIBLE);
        if (contact.isSelf()) {
            tvStatus.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        } else if (contact.isBlocked()) {
            tvStatus.setText(R.string.blocked);
            tvStatus.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
        } else if (contact.isFriend()) {
            tvStatus.setText(R.string.Added);
            tvStatus.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.GONE);
            mButton.setText(R.string.Add);
            mButton.setVisibility(View.VISIBLE);
        }
        mTextPrimary.setText(contact.getDisplayName());
        mTextSecondary.setText(contact.getPhoneOrContactValue());
        mThumb.setFromServerFriend(contact);
        ViewCompat.setTransitionName(mThumb, ConversationKeys.conversationKey(contact));
    }

    /**
     * A code is valid only when CountryManager returned a non-empty country name. An invalid code
     * turns the field red and shows the warning text.
     */
    private void updateCountryCodeState(String countryName) {
        boolean valid = !TextUtils.isEmpty(countryName);
        if (!valid) {
            countryCodeValid = false;
            mETCountryCode.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.call_menu_end_bg_normal_color));
            mTextInvalidCountryCode.setVisibility(View.VISIBLE);
        } else {
            countryCodeValid = true;
            mETCountryCode.setTextColor(ThemeDrawables.getThemeColor(this));
            mTextInvalidCountryCode.setVisibility(View.GONE);
        }
    }

    @Override
    public String getLogTag() {
        return "SearchPhoneActivity";
    }
}
