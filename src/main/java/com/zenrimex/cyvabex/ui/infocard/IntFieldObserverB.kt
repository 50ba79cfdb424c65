/*
 * Delegate for an Int that raises BR.secondaryIntValue on the owner after each set, with no check
 * that the value changed.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.cyvabex.BR
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class IntFieldObserverB(initialValue: Int, private val owner: InfoFragment.ObservablePerson) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        owner.notifyPropertyChanged(BR.secondaryIntValue)
    }
}
