package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.contact2.UidLookup
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

// Merges the lookup by single name, whose errors are swallowed, with the lookup by name list.
internal class NameLookupMapper private constructor() : Function<String, ObservableSource<*>> {
    /**
     * Items from both lookups interleave as they arrive. A queryByNames error still ends the
     * merged stream.
     */
    override fun apply(it: String): ObservableSource<*> = Observable.merge<Any>(
            UidLookup.findUid(it).onErrorResumeNext(Observable.empty()),
            UidLookup.findUidMap(*arrayOf(it)))

    /**
     * No state is held, so one shared instance serves every caller.
     */
    companion object {
        val INSTANCE = NameLookupMapper()
    }
}
