package com.zenrimex.cyvabex.popup

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

/**
 * Builds an ArrowPopup on subscription, shows it at its anchor and emits it once, so the caller
 * can keep it and dismiss it later. The arguments are those of ArrowPopup.
 */
class ArrowPopupBuilder(private val anchorView: View, private val yGravity: Int, private val xGravity: Int,
                        private val xOffset: Int, private val yOffset: Int,
                        private val function: ArrowListGetAdapterFunction) : Observable<ArrowPopup>() {

    override fun subscribeActual(observer: Observer<in ArrowPopup>) {
        observer.onSubscribe(Disposables.empty())
        val popup = ArrowPopup(anchorView, yGravity, xGravity, xOffset, yOffset, function)
        popup.show()
        observer.onNext(popup)
        observer.onComplete()
    }
}
