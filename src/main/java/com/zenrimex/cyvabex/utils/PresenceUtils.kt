package com.zenrimex.cyvabex.utils

import android.content.Context
import com.zenrimex.cyvabex.contact2.UidLookup
import com.zenrimex.cyvabex.manager.MtcUserManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Keeps the online state of the users a screen shows up to date: while a user is subscribed, its
 * status is queried now and then every minute. An id that is not a uid (a CyvaBex id) is first
 * resolved to the user's uid.
 */
object PresenceUtils {
    private val subscriptions = HashMap<String, Disposable>()

    fun subscribe(context: Context, id: String, name: String?) {
        synchronized(subscriptions) {
            subscriptions.remove(id)?.dispose()
            val uid = if (UserIdUtils.isUid(id)) Observable.just(id) else UidLookup.findUid(id)
            subscriptions[id] = uid
                    .flatMap { resolved ->
                        Observable.interval(0, 60, TimeUnit.SECONDS).flatMap { MtcUserManager.queryOnlineStatus(resolved) }
                    }
                    .subscribe({ Logger.info("PresenceUtils", "$name online state updated: $it") }, {})
        }
    }

    fun unsubscribe(context: Context, id: String, name: String?) {
        synchronized(subscriptions) {
            subscriptions.remove(id)?.dispose()
        }
    }
}
