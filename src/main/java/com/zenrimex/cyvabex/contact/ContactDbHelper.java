/*
 * Writes and deletes ContactRecord rows for the contact sync. saveContacts upserts each record
 * inside the caller's transaction and retries once with a cleaned name. deleteContacts queues its
 * own async transaction that removes rows by number.
 */
package com.zenrimex.cyvabex.contact;

import com.zenrimex.cyvabex.utils.StringUtils;

import io.realm.Realm;

import java.util.LinkedList;

class ContactDbHelper {
    /**
     * Needs an open transaction on realm, and a null or empty list does nothing. A record that
     * still fails after one retry is skipped, so the rest still save.
     */
    static void saveContacts(Realm realm, final LinkedList<ContactRecord> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        for (ContactRecord contact: contacts) {
            try {
                realm.copyToRealmOrUpdate(contact);
            } catch (IllegalArgumentException e) {
                // Only the name length and sort key are rebuilt from the stripped name; the stored
                // name itself is left as it was.
                String val = StringUtils.stripInvalidChars(contact.getName());
                contact.setNameLength(val.length());
                contact.setNameSortKey(StringUtils.toPinyin(val));
                try {
                    realm.copyToRealmOrUpdate(contact);
                } catch (Exception ignored) {
                }
            }
        }
    }

    static void deleteContacts(Realm realm, final LinkedList<String> removedValues) {
        if (removedValues == null || removedValues.size() == 0) {
            return;
        }
        // Realm runs this on a background thread with its own instance, so this method returns
        // before the rows are gone.
        realm.executeTransactionAsync(realm1 -> ContactDbHelper.deleteByValues(removedValues, realm1));
    }

    private static void deleteByValues(LinkedList removedValues, Realm realm) {
        // Deletes every record whose primary-key value equals one of the given numbers.
        realm.where(ContactRecord.class)
                .in("value", (String[])removedValues.toArray(new String[0]))
                .findAll()
                .deleteAllFromRealm();
    }
}
