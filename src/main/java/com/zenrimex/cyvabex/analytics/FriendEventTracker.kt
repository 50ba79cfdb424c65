package com.zenrimex.cyvabex.analytics

import android.content.Context

/**
 * Friend events of the person card: the stranger card and the friend-request card, what the user
 * tapped on them and how it ended.
 */
object FriendEventTracker {

    fun onStrangerInfoShow(context: Context, from: String) {
        EventTracker.trackEventPairs(context, "strangerInfo", "show", from)
    }

    fun onStrangerInfoAction(context: Context, from: String, action: String) {
        EventTracker.trackEventPairs(context, "strangerInfo", "from", from, "action", action)
    }

    fun onFriendRequestDetailShow(context: Context) {
        EventTracker.trackEventPairs(context, "friendRequestDetail", "action", "show")
    }

    fun onFriendRequestAction(context: Context, action: String) {
        EventTracker.trackEventPairs(context, "friendRequestDetail", "action", action)
    }

    fun onActionClick(context: Context, page: String, action: String) {
        EventTracker.trackEventPairs(context, page, "click", action)
    }

    fun onActionResult(context: Context, page: String, action: String, result: String) {
        EventTracker.trackEventPairs(context, page, action, result)
    }
}
