/*
 * Loads the user's Facebook friends, keeps those that FriendChecker confirms, and lists the
 * matching ServerFriend records from Realm with search, profile and add-friend actions.
 * loadFacebookFriends fetches the friends, fills in their names through ListObservables, drops
 * unnamed ones and collects the uids of confirmed friends in uidList. refreshFriendsList then
 * queries Realm by those uids and feeds the live results to the adapter. Search text goes to
 * filterFriends, which runs the query again with a name filter. Before each new query the Realm
 * change listener is taken off the old results and then put on the new ones; it is also taken off
 * in onDestroy.
 */
package com.zenrimex.cyvabex.ui.addfriend

import com.zenrimex.cyvabex.utils.ToastUtils
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.facebook.FacebookLoginHelper
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester
import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.rx.ListObservables
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import com.cyvabex.ui.UiUtils
import com.cyvabex.databinding.EmptyFriendsBinding
import com.cyvabex.databinding.FindFriendsActivityBinding
import com.cyvabex.databinding.FriendsFooterBinding
import com.google.common.collect.Lists
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.realm.RealmResults
import io.realm.Case
import java.util.NoSuchElementException

class FindFacebookFriendsActivity : BaseActivityKt<FindFriendsActivityBinding>(), SearchView.OnCloseListener,
    SearchView.OnQueryTextListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Filled only by the load pipeline, one uid per confirmed friend; both Realm queries use it as
     * the uid "in" set.
     */
    private val uidList = Lists.newArrayList<String>()
    private lateinit var adapter: FacebookFriendAdapter
    private var queryText = ""
    /**
     * Holds the live results currently shown; it is null until the first refresh, so the listener
     * helpers use safe calls.
     */
    private var friends: RealmResults<ServerFriend>? = null
    private lateinit var realmListener: RealmAdapterListener<ServerFriend>
    /**
     * Read by onPrepareOptionsMenu; refreshFriendsList sets it and then invalidates the menu so
     * the search item can appear.
     */
    private var hasUids: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.find_friends_activity
    }

    override fun getPageName(): String {
        return "FindFacebookFriendsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside run, the plain adapter assignment targets the RecyclerView, so the activity field
        // is set separately through the qualified this.
        binding.recyclerView.run {
            adapter = FacebookFriendAdapter().apply {
                onItemChildClickListener = this@FindFacebookFriendsActivity
                onItemClickListener = this@FindFacebookFriendsActivity
            }.also {
                this@FindFacebookFriendsActivity.adapter = it
                // Built here because it needs the adapter instance.
                realmListener = RealmAdapterListener(it, 0)
            }
        }
        // Started after the adapter exists, because refreshFriendsList writes into it.
        loadFacebookFriends()
    }

    override fun onDestroy() {
        unregisterRealmListener()
        super.onDestroy()
    }

    fun listName(): String {
        return "facebookList"
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun isHomeUpEnabled(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.find_friends_search, menu)
        // Saved so the collapse listener can restore the inset that expansion sets to 0.
        val insetStart = binding.toolbar.contentInsetStartWithNavigation
        menu.findItem(R.id.menu_search).run {
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    binding.toolbar.setContentInsetStartWithNavigation(0)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    binding.toolbar.setContentInsetStartWithNavigation(insetStart)
                    return true
                }
            })
            (actionView as SearchView).run {
                setOnQueryTextListener(this@FindFacebookFriendsActivity)
                setOnCloseListener(this@FindFacebookFriendsActivity)
                queryHint = resources.getString(R.string.search_hint)

                // The !! throws if the SearchView layout has no search_plate view.
                ViewCompat.setBackground(findViewById<View>(R.id.search_plate)!!, null)
                // The text field sits inside the SearchView's nested LinearLayouts
                ((getChildAt(0) as LinearLayout).getChildAt(2) as LinearLayout).getChildAt(1)
                    .also {
                        ((it as LinearLayout).getChildAt(0) as AutoCompleteTextView).apply {
                            // The cast chain above depends on the SearchView's internal child
                            // order; a different layout would throw ClassCastException.
                            setHintTextColor(
                                ContextCompat.getColor(
                                    this@FindFacebookFriendsActivity,
                                    R.color.search_hint_text
                                )
                            )
                            setTextColor(ContextCompat.getColor(this@FindFacebookFriendsActivity, R.color.search_text))
                            setHint(R.string.search_hint)
                            if (LayoutDirectionUtils.isRtl()) {
                                this.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                            }
                        }
                    }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The search item stays hidden until at least one confirmed uid exists.
        UiUtils.setMenuItemVisible(menu, R.id.menu_search, hasUids)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        filterFriends(newText)
        // Returning false leaves the default handling to the SearchView.
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onClose(): Boolean {
        // Closing the search restores the unfiltered list.
        filterFriends("")
        return false
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val friend = adapter.getItem(position) as ServerFriend
        (Person.create(friend)).setPlatform("Facebook").also {
            InfoActivity.start(this, it)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            // tvHeader clicks are registered by the adapter as well, but only tvAction is handled
            // here.
            R.id.tvAction -> {
                val friend = adapter.getItem(position) as ServerFriend
                showAddFriendDialog(friend)
            }
        }
    }

    private fun loadFacebookFriends() {
        FacebookLoginHelper.getInstance().getFriends(this)
            .retryWhen {
                it.flatMap {
                    // -139: log in to Facebook again, then retry
                    if ((it as MtcException).code == -139) {
                        FacebookLoginRequester(this).login()
                            .map { result -> result.error == null }
                            .onErrorReturnItem(false)
                    } else {
                        Observable.error(it)
                    }
                }
            }
            .flatMap { facebookFriends ->
                val ids = Lists.newArrayList<String>()
                // Collects the facebookIds so the names can be looked up in one call.
                for (person in facebookFriends) {
                    ids.add(person.facebookId)
                }
                ListObservables.from(ids)
                    .doOnNext { map ->
                        for (person in facebookFriends) {
                            // For each map that is emitted, every friend's name is overwritten; an
                            // id that is missing from the map sets the name to null.
                            person.name = map[person.facebookId]
                        }
                    }
                    .flatMap {
                        Observable.fromArray(*facebookFriends.toTypedArray())
                    }
                    .filter {
                        // Drops friends whose name is null or blank after the lookup.
                        !it.name.isNullOrBlank()
                    }
                    .flatMap { person ->
                        FriendChecker.checkFriend(person)
                            .filter { it }
                            .doOnNext {
                                // Only friends for which the check emits true add their uid.
                                uidList.add(person.uid)
                            }
                    }
                    .lastOrError()
                    .toObservable()
                    .onErrorResumeNext(Function<Throwable, ObservableSource<Boolean>> {
                        if (it is NoSuchElementException) {
                            Observable.just(false)
                        } else {
                            Observable.error(it)
                        }
                    })
            }
            .onErrorResumeNext(Function<Throwable, ObservableSource<Boolean>> {
                // A -112 error is also turned into false and goes through the same refresh path as
                // success.
                if ((it as MtcException).code == -112) {
                    Observable.just(false)
                } else {
                    Observable.error(it)
                }
            })
            .doOnNext {
                // Runs for any emitted value; the Boolean itself is not read.
                refreshFriendsList()
            }
            .doOnNext {
                binding.refreshLayout.isRefreshing = false
            }
            .doOnError {
                // Any error still left shows a toast and closes the screen. The error is then
                // swallowed so that subscribe without an error handler does not throw.
                ToastUtils.showToast(this, getString(R.string.load_failed_format, getString(R.string.facebook)))
            }
            .doOnError {
                finish()
            }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe {
                // The spinner is turned off only in onNext; on the error path the activity
                // finishes instead.
                binding.refreshLayout.isRefreshing = true
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    private fun registerRealmListener() {
        friends?.addChangeListener(realmListener)
    }

    private fun unregisterRealmListener() {
        // Removes every listener on the current results, not just realmListener.
        friends?.removeAllChangeListeners()
    }

    private fun refreshFriendsList() {
        hasUids = uidList.isNotEmpty()
        friends = realm.where(ServerFriend::class.java)
            .`in`("uid", uidList.toTypedArray())
            .findAll()
        invalidateOptionsMenu()
        // RealmResults is a List, so the adapter keeps the live results and the listener reports
        // later changes to it.
        adapter.setNewData(friends)
        registerRealmListener().also {
            // With no results, the empty view carries the invite button; otherwise a footer holds
            // it. Every call with results adds another footer.
            if (friends!!.isEmpty()) {
                DataBindingUtil.inflate<EmptyFriendsBinding>(layoutInflater, R.layout.empty_friends, null, false)
                    .apply {
                        inviteButton.setOnClickListener {
                            inviteFriend()
                        }
                    }.also {
                        adapter.setEmptyView(it.root)
                    }
            } else {
                DataBindingUtil.inflate<FriendsFooterBinding>(layoutInflater, R.layout.friends_footer, null, false)
                    .apply {
                        inviteButton.setOnClickListener {
                            inviteFriend()
                        }
                    }.also {
                        adapter.addFooterView(it.root)
                    }
            }
        }
    }

    private fun filterFriends(query: String) {
        unregisterRealmListener()
        queryText = query
        val isNotEmpty = queryText.isNotEmpty()
        // While a query is set, the empty view is switched off and the footer is hidden, so a
        // search with no match shows neither invite button.
        adapter.isUseEmpty(!isNotEmpty)
        if (adapter.footerLayoutCount > 0) {
            adapter.footerLayout.visibility = if (isNotEmpty) View.GONE else View.VISIBLE
        }
        // For example, "an" matches a friend whose name is "Dan" or whose sortKey contains "AN",
        // because case is ignored.
        friends = realm.where(ServerFriend::class.java)
            .`in`("uid", uidList.toTypedArray())
            .run {
                if (!isNotEmpty) {
                    findAll()
                } else {
                    // match the query against either the sort key or the name
                    and()
                        .beginGroup()
                        .contains("sortKey", queryText, Case.INSENSITIVE)
                        .or()
                        .contains("name", queryText, Case.INSENSITIVE)
                        .endGroup()
                        .findAll()
                }
            }
        adapter.setNewData(friends)
        // The listener goes on the new results only after they have been set on the adapter.
        registerRealmListener()
    }

    private fun showAddFriendDialog(friend: ServerFriend) {
        val person = (Person.create(friend)).setPlatform("Facebook")
        FriendRequestDialog.Builder(this)
            .build()
            .sendRequest(person, this)
            .doOnNext {
                // The loading dialog opens on subscribe and closes at the first emission of
                // sendRequest.
                LoadingDialog.dismiss(this)
            }
            .compose(FriendRequestDialog.bind(this, person))
            .doOnSubscribe {
                LoadingDialog.show(this)
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }


    class FacebookFriendAdapter : BaseQuickAdapter<ServerFriend, BaseViewHolder>(R.layout.item_facebook_friend) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Fixed view types such as header, footer and empty views have no tvAction, so they
            // are skipped.
            if (!isFixedViewType(viewType)) {
                ViewUtils.setStroke(
                    holder.getView(R.id.tvAction),
                    ColorUtils2.getColor(mContext, R.attr.actionButtonColor),
                    2f
                )
            }
            return holder
        }

        override fun convert(helper: BaseViewHolder?, item: ServerFriend?) {
            // Assumes the library never passes a null item.
            bindFriend(helper, item!!)
        }

        protected fun bindFriend(helper: BaseViewHolder?, serverFriend: ServerFriend) {
            helper!!.getView<AvatarView>(R.id.avatarView)
                .bind(serverFriend)
            // setGone shows tvHeader only on adapter position 0. tvStatus is set visible only when
            // tvAction is not visible, which depends on tvAction being set earlier in this chain.
            // The status reads pending, or unavailable for a blocked relation.
            helper.setText(R.id.tvHeader, R.string.facebook_friends_header)
                .setGone(R.id.tvHeader, helper.adapterPosition == 0)
                .setVisible(R.id.tvAction, !serverFriend.isPending && !serverFriend.isBlockedRelation)
                .setText(R.id.tvAction, R.string.add_friend)
                .setVisible(R.id.tvStatus, helper.getView<View>(R.id.tvAction).visibility != View.VISIBLE)
                .setText(R.id.tvStatus, if (serverFriend.isPending) R.string.status_pending else R.string.status_unavailable)
                .setText(R.id.tvName, serverFriend.displayName)
                .setGone(R.id.tvDescription, false)
                .addOnClickListener(R.id.tvAction)
                .addOnClickListener(R.id.tvHeader)
        }
    }

    private fun inviteFriend() {
        val title = getString(R.string.Invite)
        // Builds the invite share message for the RxDialog below, tagged with "addFacebookButton".
        val config = ShareParams.Builder(
            2,
            "addFacebookButton",
            ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()
        ).build()
        // Binding to the activity ties the dialog stream to its lifecycle.
        RxDialog.Builder(this, title, config)
            .build()
            .show()
            .compose(RxDialog.bindTo(this))
            .subscribe()
    }

}
