/*
 * Empty EventBus event posted at the start of every upload of unsynced contacts.
 */
package com.zenrimex.cyvabex.contact;

public class ContactSyncedEvent {
}
