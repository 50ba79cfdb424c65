/*
 * Wraps a single Person passed to the constructor; nothing here copies it or checks it for null.
 */
package com.zenrimex.cyvabex.holder;

import com.zenrimex.cyvabex.model.Person;

public class PersonHolder {

    private Person person;

    public PersonHolder(Person person) {
        this.person = person;
    }

    public Person getPerson() {
        return person;
    }
}
