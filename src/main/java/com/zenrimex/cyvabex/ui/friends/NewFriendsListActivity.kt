/*
 * Shows received friend requests from a live Realm query, marks their conversations read once on
 * open, and opens a person's card on tap. onCreate builds the query, hands its live results to the
 * adapter and registers a change listener that redraws the rows and the empty text. onDestroy
 * removes that listener.
 */
package com.zenrimex.cyvabex.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.InfoActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.db.FriendEntry
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import io.realm.RealmResults
import io.realm.Sort

/**
 * Lists the friend requests received: people who are neither friends nor blocked and who sent a
 * request. Opening the list marks the requests read, which clears the new-friends badge; a tap
 * opens the person's card, where the request is accepted or declined.
 */
class NewFriendsListActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: TextView
    /**
     * Kept only so onDestroy can remove the change listener; it is null until onCreate has run.
     */
    private var requests: RealmResults<FriendEntry>? = null
    private lateinit var adapter: BaseQuickAdapter<FriendEntry, BaseViewHolder>

    companion object {
        @JvmStatic
        fun start(context: Context, fromNotification: Boolean) {
            val intent = Intent(context, NewFriendsListActivity::class.java)
                    .putExtra("arg_from_notification", fromNotification)
            // A notification starts it from outside any activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId() = R.layout.activity_new_friends_list

    // true opens the realm in BaseActivity.
    override fun usesRealm() = true

    override fun getTitleText(): String = getString(R.string.New_friends)

    override fun getLogTag() = "NewFriendsListActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        tvEmpty = findViewById<TextView>(R.id.tvEmpty)!!

        // Entries that carry a serverFriend, minus relation types 13 and 16, newest timestamp
        // first; findAll gives live results that Realm updates as the entries change.
        val results = realm.where(FriendEntry::class.java)
                .isNotNull("serverFriend")
                .notEqualTo("serverFriend.relationType", 13)
                .notEqualTo("serverFriend.relationType", 16)
                .sort("timestamp", Sort.DESCENDING)
                .findAll()
        requests = results
        // The adapter holds the live results themselves, so a change only needs a redraw, not new
        // data.
        adapter = object : BaseQuickAdapter<FriendEntry, BaseViewHolder>(R.layout.row_item_friends, results) {
            override fun convert(helper: BaseViewHolder, item: FriendEntry) {
                // An entry whose serverFriend is gone leaves the row unbound.
                val friend = item.serverFriend ?: return
                helper.getView<AvatarView>(R.id.avatar).setFromServerFriend(friend)
                helper.setText(R.id.text_primary, friend.displayName)
                        .setText(R.id.text_secondary, R.string.wants_to_add_you)
            }
        }
        // The item is taken as nullable, and openRequest returns on null.
        adapter.setOnItemClickListener { a, view, position -> openRequest(a.getItem(position) as FriendEntry?, view) }
        recyclerView.layoutManager = FixLinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Keeps the rows and the empty text in step with each later change of the results.
        results.addChangeListener { list ->
            adapter.notifyDataSetChanged()
            updateEmpty(list.size)
        }
        // The listener fires only on changes, so the first empty state is set here.
        updateEmpty(results.size)
        markRead(results)
    }

    private fun updateEmpty(count: Int) {
        tvEmpty.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    /**
     * Only conversations not yet read are written, and an open with nothing unread starts no
     * transaction at all.
     */
    private fun markRead(results: RealmResults<FriendEntry>) {
        val unread = results.filter { it.conversation != null && !it.conversation.isRead }
        if (unread.isEmpty()) return
        // The changes are committed together; if any step throws, the open transaction is
        // cancelled, none of the entries stays marked, and no error is shown.
        realm.beginTransaction()
        try {
            unread.forEach { it.conversation.setRead(true) }
            realm.commitTransaction()
        } catch (e: Throwable) {
            if (realm.isInTransaction) realm.cancelTransaction()
        }
    }

    private fun openRequest(entry: FriendEntry?, view: View) {
        // A tapped entry without a serverFriend opens nothing.
        val friend = entry?.serverFriend ?: return
        // The card's shared element is named by the person's note, as the other lists set it.
        InfoActivity.startNewFriendInvite(this, Person.fromServerFriend(friend)
                .setNote(com.zenrimex.cyvabex.utils.ConversationKeys.conversationKey(friend)),
                view.findViewById(R.id.avatar), null, "NewFriendsListActivity")
    }

    override fun onDestroy() {
        requests?.removeAllChangeListeners()
        super.onDestroy()
    }
}
