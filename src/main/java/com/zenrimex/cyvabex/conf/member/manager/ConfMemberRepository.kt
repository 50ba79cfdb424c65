package com.zenrimex.cyvabex.conf.member.manager

import com.zenrimex.cyvabex.conf.member.ConfMemberLog
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoData
import com.zenrimex.cyvabex.conf.member.http.ConfMemberApiFactory
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.realm.RealmHelper
import com.zenrimex.cyvabex.rx.RxTransformers
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions

/**
 * Fetches the membership of an account from the membership server and stores it as the one
 * ConfMemberLog record of the account's Realm.
 */
object ConfMemberRepository {

    /**
     * Emits true when uid is a member now, false when not. A nonzero server code is an error, and
     * the stored record is then left as it was.
     */
    @JvmStatic
    fun refresh(uid: String): Observable<Boolean> {
        return ConfMemberApiFactory.getApi()
                .getConfMemberInfo(ConfMemberInfoBody(uid))
                .map {
                    if (it.code != 0) {
                        throw Exceptions.propagate(MtcException(it.code, it.message))
                    }
                    save(it.data)
                    it.data != null && it.data.expireTime > System.currentTimeMillis()
                }
                .compose(RxTransformers.applySchedulers())
    }

    /**
     * Updates the record in place (creating it the first time), so a listener on it keeps
     * working. No data clears the membership.
     */
    private fun save(data: ConfMemberInfoData?) {
        RealmHelper.executeTransaction { realm ->
            val log = realm.where(ConfMemberLog::class.java).findFirst()
                    ?: realm.createObject(ConfMemberLog::class.java)
            log.productName = data?.productInfoEntity?.productName
            log.skuLevel = data?.productSkuEntity?.skuLevel ?: 0
            log.skuTime = data?.productSkuEntity?.skuTime ?: 0
            log.isCycle = data?.productSkuEntity?.hasCycle() ?: false
            log.expireTime = data?.expireTime ?: 0
        }
    }
}
