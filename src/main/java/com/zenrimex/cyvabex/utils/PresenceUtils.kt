package com.zenrimex.cyvabex.utils

import android.content.Context
import com.zenrimex.cyvabex.manager.MtcUserManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Keeps the online state of the users a screen shows up to date: while a user is subscribed, its
 * status is queried now and then every minute.
 */
object PresenceUtils {
    private val subscriptions = HashMap<String, Disposable>()

    fun subscribe(context: Context, id: String, name: String?) {
        synchronized(subscriptions) {
            subscriptions.remove(id)?.dispose()
            subscriptions[id] = Observable.interval(0, 60, TimeUnit.SECONDS)
                    .flatMap { MtcUserManager.queryOnlineStatus(id) }
                    .subscribe({ Logger.info("PresenceUtils", "$name online state updated: $it") }, {})
        }
    }

    fun unsubscribe(context: Context, id: String, name: String?) {
        synchronized(subscriptions) {
            subscriptions.remove(id)?.dispose()
        }
    }
}
