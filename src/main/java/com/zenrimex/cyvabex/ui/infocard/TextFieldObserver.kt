/*
 * On each set of this String, the owner notifies BR.text so bound views refresh; equal values
 * notify too.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.cyvabex.BR
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TextFieldObserver(initialValue: String, private val owner: InfoFragment.ObservablePerson) : ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        owner.notifyPropertyChanged(BR.text)
    }
}
