/*
 * Maps a Person to the Boolean stream that FriendChecker.blockPerson returns, which suits a
 * flatMap step.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.model.Person
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class BlockFriendMapper private constructor() : Function<Person, ObservableSource<out Boolean>> {
    override fun apply(t: Person): ObservableSource<out Boolean> = FriendChecker.blockPerson(t)

    /**
     * It keeps no state, so the one shared INSTANCE serves every caller, and the private
     * constructor stops others being made.
     */
    companion object {
        val INSTANCE = BlockFriendMapper()
    }
}
