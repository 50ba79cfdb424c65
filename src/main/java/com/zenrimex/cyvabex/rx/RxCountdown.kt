package com.zenrimex.cyvabex.rx

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Countdowns as streams.
 */
object RxCountdown {

    /**
     * Emits the milliseconds left, from totalMillis down to 0, one value every intervalMillis
     * (the first at once), then completes. For example start(1000, 3000) emits 3000, 2000, 1000, 0.
     */
    @JvmStatic
    fun start(intervalMillis: Int, totalMillis: Long): Observable<Long> {
        val steps = totalMillis / intervalMillis
        return Observable.intervalRange(0, steps + 1, 0, intervalMillis.toLong(), TimeUnit.MILLISECONDS)
            .map { totalMillis - it * intervalMillis }
    }
}
