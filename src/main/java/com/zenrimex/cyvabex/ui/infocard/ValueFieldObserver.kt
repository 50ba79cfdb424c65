/*
 * String delegate whose every write, equal or not, makes the owner notify BR.value to its
 * bindings.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.cyvabex.BR
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ValueFieldObserver(initialValue: String, private val owner: InfoFragment.ObservablePerson) : ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        owner.notifyPropertyChanged(BR.value)
    }
}
