/*
 * Runs a friend search by id or phone number: the server is queried and matches are then read from
 * the local Realm store into a list. Text edits, the search button and the retry button each post
 * a SearchEvent on RxBus. setupSearch handles only the latest event. It resets the keys, goes on
 * only when the state is SEARCHING, works out the phone forms, calls the server, then queries and
 * watches Realm, refreshes the list or empty view, and marks the search done. The fields
 * searchKey, phone and fullPhone are shared by the search, the row rendering, the addFrom source
 * and invite sharing.
 */
package com.zenrimex.cyvabex.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.cyvabex.R
import com.cyvabex.databinding.ActivitySearchFriendsBinding
import com.cyvabex.databinding.SearchPhoneEmptyBinding
import com.cyvabex.databinding.SearchRetryEmptyBinding
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.realm.SearchRealm
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.zenrimex.cyvabex.model.CountryManager
import com.cyvabex.ui.UiUtils
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.ui.MtcDelegate
import io.reactivex.Observable
import io.realm.RealmResults
import java.util.concurrent.TimeUnit

class SearchFriendsActivity : BaseActivityKt<ActivitySearchFriendsBinding>(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private lateinit var from: String
    private lateinit var adapter: SearchResultAdapter
    private lateinit var realmListener: RealmAdapterListener<ServerFriend>
    /**
     * Live Realm query for the current search; it is null until a search succeeds and again after
     * removeRealmListener, so refresh may pass null to the adapter.
     */
    private var results: RealmResults<ServerFriend>? = null
    private var searchKey: String = ""
    /**
     * Cached dial code: it is resolved on the first digits-only search and then reused for the
     * activity's lifetime.
     */
    private var countryCode: String? = null
    private var phone: String = ""
    private var fullPhone: String = ""

    override fun getPageName(): String {
        return "SearchFriendsActivity"
    }

    fun getDefaultFrom(): String {
        return "searchFriends"
    }

    override fun getToolbarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_friends
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = intent.getStringExtra(ARG_FROM) ?: getDefaultFrom()
        setupViews()
        setupSearch()
    }

    override fun onDestroy() {
        removeRealmListener()
        super.onDestroy()
    }

    /**
     * Detaches the adapter listener so a stale query stops pushing changes into the list; it is
     * called at the start of every search event and on destroy.
     */
    private fun removeRealmListener() {
        results?.let {
            it.removeAllChangeListeners()
            results = null
        }
    }

    private fun setupViews() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Whitespace-only input counts as empty. Any edit also posts an event, which
                // resets the keys and detaches the listener even though no search runs, because
                // its state is not SEARCHING.
                val state = if (editable.toString().isNotBlank()) SEARCH_STATE_INPUT else SEARCH_STATE_EMPTY
                setSearchState(state)
                RxBus.getInstance().post(SearchEvent(editable.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // result list
        run {
            // The activity handles both row taps and the add-button child tap; the button is
            // registered by addOnClickListener in renderFriend.
            adapter = SearchResultAdapter()
            adapter.onItemClickListener = this
            adapter.onItemChildClickListener = this
            realmListener = RealmAdapterListener(adapter, 0)
            binding.rvSearchResult.adapter = adapter
        }
        // clear input text
        run {
            // throttleFirst drops repeat taps within one second, and the subscription ends on
            // DESTROY.
            RxView.clicks(binding.ivClear)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { binding.etSearch.text.clear() }
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe()
        }
        // start search
        run {
            // The state is set to SEARCHING before the event is posted because setupSearch filters
            // on that state; a keyword posted while the state is INPUT would be dropped.
            RxView.clicks(binding.btnSearch)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { KeyboardUtils.hideKeyboard(this) }
                    .doOnNext { setSearchState(SEARCH_STATE_SEARCHING) }
                    .doOnNext { RxBus.getInstance().post(SearchEvent(binding.etSearch.text.toString())) }
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe()
        }
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.btnRetry -> {
                // Retry from the empty view repeats the button path: set SEARCHING first, then
                // post the current text.
                setSearchState(SEARCH_STATE_SEARCHING)
                RxBus.getInstance().post(SearchEvent(binding.etSearch.text.toString()))
            }
            v.id == R.id.btnInvite -> {
                shareSearchResult()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item (e.g. an empty-view position) returns without action.
        val friend = (adapter.getItem(position) ?: return) as ServerFriend
        // The source comes from addFrom, so it reflects the phone forms of the most recent search
        // event.
        InfoActivity.start(this, Person.create(friend).setSource(addFrom))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val friend = (adapter.getItem(position) ?: return) as ServerFriend
        sendFriendRequest(friend)
    }

    private fun setSearchState(state: Int) {
        // Writes only on change, so the layout bound to searchState is not re-notified for the
        // same value.
        if (binding.searchState != state) {
            binding.searchState = state
        }
    }

    private fun setupSearch() {
        RxBus.getInstance().observeType(SearchEvent::class.java)
                .switchMap {
                    Observable.just(it.keyword)
                            .doOnNext { removeRealmListener() }
                            .doOnNext {
                                searchKey = it
                                phone = ""
                                fullPhone = ""
                            }
                            .filter { binding.searchState == SEARCH_STATE_SEARCHING }
                            .doOnNext { getPhoneNumber(it) }
                            .flatMap { searchServer() }
                            .doOnNext { queryResults() }
                            .doOnNext { addRealmListenerBeforeSubscribe() }
                            .onErrorReturnItem(false)
                            .doOnNext { refresh() }
                            .doOnNext { setSearchState(SEARCH_STATE_DONE) }
                }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    /**
     * Example: "+4915112345" sets phone only. "5551234" with countryCode "+1" sets phone "5551234"
     * and fullPhone "+15551234". "alice" leaves both empty. The dial code comes from the profile,
     * or else from the device country.
     */
    private fun getPhoneNumber(key: String) {
        when {
            // 国际化号码格式
            key.startsWith("+") -> phone = key
            // 本地号码格式
            TextUtils.isDigitsOnly(key) -> {
                phone = key
                if (countryCode.isNullOrBlank()) {
                    countryCode = JTProfileManager.getInstance(this).countryCode
                    if (countryCode.isNullOrBlank()) {
                        countryCode = "+" + CountryManager.getDialCodeByCountry(this, UiUtils.getCountryCode(this))
                    }
                }
                fullPhone = countryCode + key
            }
            // ignore
            else -> {
            }
        }
    }

    /**
     * Three searches run in parallel, each mapped to true on success or false on error.
     * lastOrError waits for all three to complete and emits true if at least one succeeded,
     * otherwise it errors. An error code of -113 clears that phone field, so the Realm query and
     * the empty view then ignore that form.
     */
    private fun searchServer() =
            Observable.merge(
                    SearchApi.search(searchKey, true).map { true }.onErrorReturnItem(false),
                    SearchApi.search(phone).map { true }.doOnError { if ((it as MtcException).code == -113) phone = "" }.onErrorReturnItem(false),
                    SearchApi.search(fullPhone).map { true }.doOnError { if ((it as MtcException).code == -113) fullPhone = "" }.onErrorReturnItem(false)
            ).filter { it }.lastOrError().toObservable()

    // friends matching the CyvaBex id, or either form of the phone number
    private fun queryResults() {
        // The isNotEmpty checks keep an empty key from matching stored blank values. With phone ""
        // and fullPhone "+15551234", only rows whose phone is "+15551234" match on the phone side.
        results = realm.where(ServerFriend::class.java)
                .beginGroup().isNotNull("cyvabexId").isNotEmpty("cyvabexId").equalTo("cyvabexId", searchKey).endGroup()
                .or()
                .beginGroup().isNotNull("phone").isNotEmpty("phone")
                .beginGroup().equalTo("phone", phone).or().equalTo("phone", fullPhone).endGroup()
                .endGroup()
                .findAll()
    }

    private fun addRealmListenerBeforeSubscribe() {
        // Attached only after the new query exists, so later Realm writes for these matches update
        // the list until the next event or onDestroy removes it.
        results?.addChangeListener(realmListener)
    }

    private fun refresh() {
        adapter.updateKeys(searchKey, phone, fullPhone)
        adapter.setNewData(results)
        // emptyViewCount is subtracted so that only real rows count. With zero rows, the empty
        // view depends on connectivity: retry when offline, invite otherwise.
        if (adapter.itemCount - adapter.emptyViewCount == 0) {
            val view = if (!MtcDelegate.checkNet(this)) {
                val view = DataBindingUtil.inflate<SearchRetryEmptyBinding>(layoutInflater, R.layout.search_retry_empty, null, false)
                // The trailing "*" is a placeholder character that the ImageSpan below replaces
                // with the tinted retry icon.
                val text = SpannableStringBuilder(getString(R.string.seach_no_resilt_or_network_error) + "*")
                val retryDrawable = DrawableUtils.tintDrawableCopy(
                        AppCompatResources.getDrawable(this, ColorUtils2.getResourceId(this, R.attr.retryIcon)),
                        ColorUtils2.getColor(this, R.attr.themeColor)
                )!!
                // ImageSpan draws using the drawable's bounds, so they are set to the intrinsic
                // size; without this the icon would have zero size.
                retryDrawable.setBounds(0, 0, retryDrawable.intrinsicWidth, retryDrawable.intrinsicHeight)
                val retryImageSpan = ImageSpan(retryDrawable)
                text.setSpan(retryImageSpan, text.length - 1, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                view.tvRetry.text = text
                view.btnRetry.setOnClickListener(this)
                view
            } else {
                val view = DataBindingUtil.inflate<SearchPhoneEmptyBinding>(layoutInflater, R.layout.search_phone_empty, null, false)
                // fullPhone is preferred for display. For a non-numeric key both are empty, so the
                // invite view gets no number and no button listener.
                val number = when {
                    !fullPhone.isNullOrEmpty() -> fullPhone
                    !phone.isNullOrEmpty() -> phone
                    else -> null
                }
                number?.let {
                    view.phone = it
                    view.btnInvite.setOnClickListener(this)
                    view.tvPhoneNumber.text = SearchHighlighter.highlight(this, it, searchKey)
                }
                view
            }
            // The view is only replaced when the list is empty; a non-empty result keeps whatever
            // empty view was last set.
            adapter.emptyView = view.root
        }
    }

    private fun sendFriendRequest(data: ServerFriend) {
        val person = Person.create(data).setSource(addFrom)
        // The request goes on only when the parental-control check emits true. The loading dialog
        // opens on subscribe and closes on the first sendRequest emission.
        ProHelper.getInstance()
                .checkKidsParentControl(this)
                .filter { it }
                .flatMap {
                    FriendRequestDialog.Builder(this).build()
                            .sendRequest(person, this)
                            .doOnNext { LoadingDialog.dismiss(this) }
                            .compose(FriendRequestDialog.bind(this, person))
                            .doOnSubscribe { LoadingDialog.show(this) }
                }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    private val addFrom: String
        get() = if (phone.isEmpty() && fullPhone.isEmpty()) "" else "Phone Number"

    private fun shareSearchResult() {
        // Prefers phone over fullPhone, the reverse of the empty view. For "5551234" the share
        // uses "5551234" even though "+15551234" was displayed.
        val phoneNumber = if (phone.isNotEmpty()) phone else fullPhone
        val title = getString(R.string.cyvabex_invite_title) + " " + phoneNumber
        val shareTextTitle = ShareMessage.addMeText()
        val shareTextContent = ShareMessage.inviteText()
        val shareTexts = ShareMessage.Builder(shareTextTitle, shareTextContent).build()
        val snsShareConfig = ShareParams.Builder(2, "addSearchPhoneItem", shareTexts).setTitle(phoneNumber).build()
        val rxDialog = RxDialog.Builder(this, title, snsShareConfig).build()
        // Once the dialog emits, SearchRealm.query runs for the shared number; the chain is bound
        // to the activity through RxDialog.bindTo.
        rxDialog.show().compose(RxDialog.bindTo(this))
                .flatMap { _ -> SearchRealm.query(phoneNumber) }
                .subscribe()
    }

    inner class SearchEvent(val keyword: String)

    /**
     * Holds the current keys so that each row can show or highlight what was matched; refresh
     * updates them before replacing the data.
     */
    class SearchResultAdapter(adapterSearchKey: String = "", adapterPhoneKey: String = "", adapterFullPhoneKey: String = "") : BaseQuickAdapter<ServerFriend, BaseViewHolder>(R.layout.item_search_result) {
        private var searchKey: String = adapterSearchKey
        private var phoneKey: String = adapterPhoneKey
        private var fullPhoneKey: String = adapterFullPhoneKey

        fun updateKeys(newSearchKey: String, newPhoneKey: String, newFullPhoneKey: String) {
            this.searchKey = newSearchKey
            this.phoneKey = newPhoneKey
            this.fullPhoneKey = newFullPhoneKey
        }

        override fun convert(helper: BaseViewHolder, item: ServerFriend) {
            renderFriend(helper, item)
        }

        private fun renderFriend(helper: BaseViewHolder, friend: ServerFriend) {
            val avatar = helper.getView<AvatarView>(R.id.avatarView)
            avatar.bind(friend)
            ViewUtils.setStroke(helper.getView(R.id.btnAdd), ColorUtils2.getColor(mContext, R.attr.themeColor), 2.toFloat())
            // An exact id match shows the plain id. Otherwise the phone is shown with the search
            // key highlighted, for example a phone-number match.
            val key = when {
                searchKey == friend.cyvabexId -> friend.cyvabexId
                else -> SearchHighlighter.highlight(mContext, friend.phone, searchKey)
            }
            // setGone shows a view when the flag is true. The add button appears only for a
            // stranger who is not pending, not blocked and not self. The subtitle appears for a
            // non-self row that is pending or blocked, with pending text taking priority.
            helper.setGone(R.id.btnAdd, !friend.isPending && !friend.isBlockedRelation && !friend.isSelf)
                    .setGone(R.id.tvSubTitle, !friend.isSelf && (friend.isPending || friend.isBlockedRelation))
                    .setText(R.id.tvSubTitle, if (friend.isPending) R.string.friend_pending_small else R.string.blacklist_pending_string)
                    .setText(R.id.tvName, friend.displayName)
                    .setText(R.id.tvPhone, key)
                    .addOnClickListener(R.id.btnAdd)
        }
    }

    companion object {
        private const val ARG_FROM = "arg_from"
        /**
         * These states drive searchState in the layout binding. Only SEARCHING lets an event reach
         * the server, and a finished search sets DONE.
         */
        private const val SEARCH_STATE_EMPTY = 0
        private const val SEARCH_STATE_INPUT = 1
        private const val SEARCH_STATE_SEARCHING = 2
        private const val SEARCH_STATE_DONE = 3

        /**
         * The caller's source goes in ARG_FROM; onCreate falls back to getDefaultFrom when it is
         * absent.
         */
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, SearchFriendsActivity::class.java).apply {
                putExtra(ARG_FROM, from)
            })
        }
    }
}
