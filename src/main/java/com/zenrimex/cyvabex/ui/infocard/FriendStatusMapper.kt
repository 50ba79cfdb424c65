/*
 * Maps a ServerFriend to the online-status stream MtcUserManager returns for its uid; no other
 * field of the friend is used.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.manager.MtcUserManager
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object FriendStatusMapper : Function<ServerFriend, ObservableSource<out Boolean>> {
    override fun apply(t: ServerFriend): ObservableSource<out Boolean> = MtcUserManager.queryOnlineStatus(t.uid)
}
