package com.zenrimex.cyvabex.contact;

import com.zenrimex.cyvabex.utils.StringUtils;

import io.realm.w;

import java.util.LinkedList;

class ContactDbHelper {
    static void saveContacts(w realm, final LinkedList<ContactRecord> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        for (ContactRecord contact: contacts) {
            try {
                realm.b(contact);
            } catch (IllegalArgumentException e) {
                String val = StringUtils.stripInvalidChars(contact.getName());
                contact.setNameLength(val.length());
                contact.setNameSortKey(StringUtils.toPinyin(val));
                try {
                    realm.b(contact);
                } catch (Exception ignored) {
                }
            }
        }
    }

    static void deleteContacts(w realm, final LinkedList<String> removedValues) {
        if (removedValues == null || removedValues.size() == 0) {
            return;
        }
        realm.b(realm1 -> ContactDbHelper.deleteByValues(removedValues, realm1));
    }

    private static void deleteByValues(LinkedList removedValues, w realm) {
        realm.b(ContactRecord.class)
                .a("value", (String[])removedValues.toArray(new String[0]))
                .g()
                .e();
    }
}
