/*
 * Delegate for the Person field: after each assignment the owner signals BR.person, so bindings
 * reread it; identical reassignments notify too.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.model.Person
import com.cyvabex.BR
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PersonFieldObserver(initialValue: Person, private val owner: InfoFragment.ObservablePerson) : ObservableProperty<Person>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Person, newValue: Person) {
        owner.notifyPropertyChanged(BR.person)
    }
}
