package com.zenrimex.cyvabex.realm

import io.reactivex.Observable

/**
 * Remembers the phone numbers the user sent an invite to, on their stored contact.
 */
object InvitedPhoneStore {

    /**
     * Marks the contact with this number as invited; emits whether such a contact was stored.
     */
    fun add(phone: String?): Observable<Boolean> = Observable.fromCallable {
        RealmProvider.open().use { realm ->
            val contact = realm.where(com.zenrimex.cyvabex.contact.Contact::class.java)
                    .equalTo("value", phone).findFirst() ?: return@use false
            realm.beginTransaction()
            contact.setInvited(true)
            realm.commitTransaction()
            true
        }
    }
}
