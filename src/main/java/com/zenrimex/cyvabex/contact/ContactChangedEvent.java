/*
 * Empty marker posted on RxBus whenever the device contact table changes.
 */
package com.zenrimex.cyvabex.contact;

class ContactChangedEvent {
}
