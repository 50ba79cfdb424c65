/*
 * Long property delegate: every write, equal or not, ends with the owner notifying BR.longValue to
 * its bindings.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.cyvabex.BR
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LongFieldObserver(initialValue: Long, private val owner: InfoFragment.ObservablePerson) : ObservableProperty<Long>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
        owner.notifyPropertyChanged(BR.longValue)
    }
}
