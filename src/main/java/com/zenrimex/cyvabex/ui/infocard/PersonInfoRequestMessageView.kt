/*
 * Shows the friend request messages stored as call logs for one uid. On construction it queries
 * that uid's CallLog rows of type 25 in timestamp order, fills an added-by line from the newest
 * row's JSON content, and hands the live results to BubbleAdapter, which renders one bubble per
 * row. While attached to a window it marks the uid current in CallLogDbHelper and keeps the list
 * scrolled to its end. Detaching clears the current uid and drops the results' listeners.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.CallLogDbHelper
import com.zenrimex.cyvabex.bean.GsonUtils
import com.zenrimex.cyvabex.im.ImNameFormatter
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.cyvabex.R
import com.cyvabex.databinding.PersonInfoRequestMessageBinding
import io.realm.Realm
import io.realm.RealmResults

class PersonInfoRequestMessageView(context: Context, val uid: String, val realm: Realm) : FrameLayout(context) {

    private val recyclerView: RecyclerView
    private val bubbleAdapter: BubbleAdapter
    private val callLogs: RealmResults<CallLog>

    init {
        val binding = DataBindingUtil.inflate<PersonInfoRequestMessageBinding>(LayoutInflater.from(context), R.layout.person_info_request_message, this, true)
        // The ascending sort puts the newest request last, which both the added-by lookup and the
        // scroll-to-end rely on.
        callLogs = realm.where(CallLog::class.java).equalTo("uid", uid).equalTo("type", 25).sort("timestamp").findAll()
        // Returns null on empty results, so no added-by text is set.
        var firstLog = callLogs.last(null)
        if (firstLog != null) {
            var info = GsonUtils.fromJson(firstLog.getContent(), ServerBuddyInviteInfo::class.java)
            var addBy = ImNameFormatter.formatAddedBy(context, info.getFrom(), info.getGroupName())
            if (addBy != null) {
                binding.tvAddBy.text = addBy
                // A blank result hides the line; a null one leaves it as the layout sets it.
                binding.tvAddBy.visibility = if (addBy.isBlank()) View.GONE else View.VISIBLE
            }
        }
        bubbleAdapter = BubbleAdapter(callLogs)
        bubbleAdapter.bindToRecyclerView(binding.recyclerView)
        recyclerView = binding.recyclerView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        CallLogDbHelper.setCurrentUid(uid)
        CallLogDbHelper.handleUidShown(uid)
        // Keep the newest request visible, now and whenever the results change
        recyclerView.post { recyclerView.scrollToPosition(bubbleAdapter.itemCount - 1) }
        callLogs.addChangeListener(object : RealmAdapterListener<CallLog>(bubbleAdapter, 0) {
            override fun onItemChanged(position: Int) {
                recyclerView.scrollToPosition(bubbleAdapter.itemCount - 1)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        CallLogDbHelper.setCurrentUid(null)
        // Removing every listener undoes the one added on attach, so repeated attaches don't stack
        // listeners.
        callLogs.removeAllChangeListeners()
    }

    class BubbleAdapter(callLogs: RealmResults<CallLog>) : BaseQuickAdapter<CallLog, BaseViewHolder>(R.layout.item_person_info_request_bubble, callLogs) {
        override fun convert(helper: BaseViewHolder, item: CallLog) {
            bindCallLog(helper, item)
        }

        protected fun bindCallLog(helper: BaseViewHolder, callLog: CallLog) {
            var info = GsonUtils.fromJson(callLog.getContent(), ServerBuddyInviteInfo::class.java)
            var message = info.message
            // A missing or blank message falls back to the default request text.
            if (message.isNullOrBlank()) message = mContext.getString(R.string.friend_request_default_message)
            helper.apply {
                setText(R.id.tv_message, message)
            }
        }
    }
}
