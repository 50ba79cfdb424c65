package com.zenrimex.cyvabex.conf.member.manager

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.cyvabex.ui.UiUtils
import com.zenrimex.cyvabex.alipay.AlipayResult
import com.zenrimex.cyvabex.errors.MtcException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.Exceptions
import io.reactivex.schedulers.Schedulers

/**
 * Pays meeting membership orders through Alipay. The purchase screen calls init when it opens and
 * release when it closes.
 */
object ConfMemberManager {

    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
    private const val RESULT_PAID = "9000"

    private var context: Context? = null

    /**
     * The pay platforms an order is created and paid with: a single payment, or a payment that
     * signs an automatic renewal.
     */
    object ConfPurchaseMode {
        fun manual(): String = "alipay"

        fun autoRenewal(): String = "alipay_cycle"
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun release() {
        context = null
    }

    /**
     * Signing an automatic renewal needs the Alipay app itself.
     */
    fun isAutoRenewAvailable(): Boolean {
        val context = context ?: return false
        return UiUtils.isAppInstalled(context, ALIPAY_PACKAGE)
    }

    /**
     * Runs the Alipay payment of orderInfo (the pay answer of the membership server) off the main
     * thread. Emits true when Alipay reports the order paid; any other answer is an error.
     */
    fun purchase(activity: Activity, mode: String, orderInfo: String): Observable<Boolean> {
        return Observable.fromCallable { AlipayResult(PayTask(activity).payV2(orderInfo, true)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (RESULT_PAID != it.resultStatus) {
                        throw Exceptions.propagate(MtcException("$mode payment not made: ${it.resultStatus}"))
                    }
                    true
                }
    }
}
