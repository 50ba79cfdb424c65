package com.zenrimex.cyvabex.helpers

import android.content.Context
import com.zenrimex.cyvabex.rx.ContextRequest
import com.zenrimex.cyvabex.settings.certification.CertificationState
import com.zenrimex.cyvabex.utils.DeviceUtils
import io.reactivex.Observable

open class RealNameHelper {

    companion object {
        /**
         * The holder object is initialised on first access, so the lookup runs only when
         * getInstance is first called.
         */
        fun getInstance() = SingletonHolder.helper

        // Loads the variant implementation by class name when enabled, else falls back to this no-op base.
        private object SingletonHolder {
            val helper: RealNameHelper = if (DeviceUtils.isChina()) {
                JusHelper.getInstanceForName("com.zenrimex.cyvabex.RealNameCHelper") as RealNameHelper?
            } else {
                null
            } ?: RealNameHelper()
        }
    }

    open fun realNameSDKInit(context: Context) {
    }

    open fun isRealName(context: Context) = false

    open fun openRealName(context: Context) {
    }

    /**
     * The base always emits one item with CertificationState.none and an empty string, then completes.
     */
    open fun refreshCertificationStatus(context: Context): Observable<ContextRequest<CertificationState, String, Void>> {
        return Observable.just(ContextRequest(CertificationState.none, ""))
    }
}
