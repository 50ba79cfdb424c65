package com.zenrimex.cyvabex.ui.signup.addfriend

/**
 * The uids a friend request was sent to while the app runs; the add-friend lists show them as
 * invited instead of offering Add again.
 */
object InvitedUids {

    private val uids = LinkedHashSet<String>()

    @JvmStatic
    fun add(uid: String?) {
        if (!uid.isNullOrEmpty()) {
            synchronized(uids) { uids.add(uid) }
        }
    }

    @JvmStatic
    fun get(): Set<String> = synchronized(uids) { LinkedHashSet(uids) }

    @JvmStatic
    fun getUids(): Set<String> = get()

    @JvmStatic
    fun getAll(): Set<String> = get()
}
