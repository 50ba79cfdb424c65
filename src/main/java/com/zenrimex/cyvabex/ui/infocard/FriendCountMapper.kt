/*
 * Turns each ServerFriend into a server count request built from the given name, the fragment's
 * person and FriendChecker's match for that friend.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.server.ServerRequests
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class FriendCountMapper(private val name: String, private val fragment: InfoFragment) : Function<ServerFriend, ObservableSource<out Int>> {
    /**
     * fragment.person is read on every apply, not at construction, so each request uses whatever
     * person the fragment holds when the item arrives.
     */
    override fun apply(t: ServerFriend): ObservableSource<out Int> =
            ServerRequests.countFriends(name, fragment.person.avatar, fragment.person.relationType, FriendChecker.matchFriend(t))
}
