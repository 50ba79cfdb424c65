package com.zenrimex.cyvabex.ui.signup.addfriend

/**
 * Posted on the RxBus when a friend request went to uid, so the add-friend lists redraw that row.
 */
class ContactSelectedEvent(val uid: String?)
