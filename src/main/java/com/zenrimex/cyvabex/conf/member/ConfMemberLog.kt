package com.zenrimex.cyvabex.conf.member

import io.realm.RealmObject

/**
 * The signed-in account's meeting membership as the server last reported it. The account's Realm
 * holds at most one record; ConfMemberRepository.refresh writes it in place, so listeners on the
 * record see each change. expireTime 0 means no membership.
 */
open class ConfMemberLog : RealmObject() {
    var productName: String? = null
    var skuLevel: Int = 0
    var skuTime: Int = 0
    var isCycle: Boolean = false
    var expireTime: Long = 0
}
