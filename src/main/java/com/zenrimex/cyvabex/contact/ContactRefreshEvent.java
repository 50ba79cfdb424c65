package com.zenrimex.cyvabex.contact;

/**
 * Posted after a contact sync that ContactSync started has ended; the contact lists reload.
 */
public class ContactRefreshEvent {
}
