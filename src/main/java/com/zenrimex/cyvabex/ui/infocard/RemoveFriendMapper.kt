/*
 * Maps a Person to the Boolean stream that FriendChecker.removePerson returns, for use in a
 * flatMap step.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.model.Person
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class RemoveFriendMapper private constructor() : Function<Person, ObservableSource<out Boolean>> {
    override fun apply(t: Person): ObservableSource<out Boolean> = FriendChecker.removePerson(t)

    /**
     * Stateless, so the single INSTANCE can be shared everywhere; the private constructor blocks
     * other instances.
     */
    companion object {
        val INSTANCE = RemoveFriendMapper()
    }
}
