package com.zenrimex.cyvabex.ui.pick;

import com.zenrimex.cyvabex.model.Person;

import java.util.Collections;
import java.util.List;

/**
 * Posted on RxBus when the pick screen closes: the picked persons, or none when it was closed.
 */
public class PickUserResultEvent {
    public final List<Person> persons;

    public PickUserResultEvent() {
        this(Collections.<Person>emptyList());
    }

    public PickUserResultEvent(List<Person> persons) {
        this.persons = persons;
    }
}
