/*
 * Looks up device contacts through the Android contacts provider and turns matching rows into
 * ContactInfo objects whose numbers are rewritten by PhoneNumbers.normalizeNumber. Both provider
 * reads first check the contacts permission through Permissions and catch any Throwable, so
 * callers get null or an empty list rather than an exception. toE164Number is separate: it does
 * not touch the provider and formats a single number with libphonenumber.
 */
package com.zenrimex.cyvabex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {

    /**
     * Column order matters: getAllContacts reads the cursor by index, with 0 as the contact id, 1
     * as the name and 2 as the raw number.
     */
    private static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Returns null when the permission check fails, when nothing matches, or when the query
     * throws.
     */
    public static ContactInfo getContactInfoByNumber(String number) {
        if (!Permissions.hasContactsPermission(App.getInstance())) {
            return null;
        }
        ContactInfo contactInfo = null;
        // define the columns I want the query to return
        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        // Results are sorted by _ID and only the first row is read, so when several contacts
        // match, the one with the lowest id wins.
        try (Cursor cursor = App.getInstance().getContentResolver().query(contactUri, projection, null, null, ContactsContract.PhoneLookup._ID)) {
            if (cursor != null && cursor.moveToNext()) {
                contactInfo = new ContactInfo();
                contactInfo.setId(cursor.getLong(0));
                contactInfo.setName(cursor.getString(1));
                // The stored number is the caller's number after normalization, not the number
                // saved on the contact.
                contactInfo.setNumber(PhoneNumbers.normalizeNumber(App.getInstance(), number));
            }
        } catch (Throwable e) {
            Logger.errorWithException("ContactsUtils", "getContactInfoByNumber fail", e);
        }
        return contactInfo;
    }

    /**
     * Each Phone row is one number, so a contact with several valid numbers gives several entries
     * with the same id, kept next to each other by the CONTACT_ID sort. Every failure path returns
     * a new empty list, never null.
     */
    static List<ContactInfo> getAllContacts() {
        Context context = App.getInstance();
        if (!Permissions.hasContactsPermission(context)) {
            return new ArrayList<>();
        }
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
            if (cursor != null) {
                ArrayList<ContactInfo> contacts = new ArrayList<>(50);
                while (cursor.moveToNext()) {
                    String normalizedNumber = PhoneNumbers.normalizeNumber(context, cursor.getString(2));
                    // Rows whose number normalizes to null or fails UiUtils.isValidNumber are
                    // skipped.
                    if (normalizedNumber != null && UiUtils.isValidNumber(normalizedNumber)) {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setId(cursor.getLong(0));
                        contactInfo.setName(cursor.getString(1));
                        contactInfo.setNumber(normalizedNumber);
                        contacts.add(contactInfo);
                    }
                }
                return contacts;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The number is parsed with a null default region, so only input that starts with "+" after
     * extractDialable can parse. For example, "+1 (650) 253-0000" becomes "+16502530000", while
     * "6502530000" throws and yields "".
     */
    public static String toE164Number(String number) {
        number = PhoneNumbers.extractDialable(number);
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneNumberUtil.format(phoneNumberUtil.parse(number, null), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            Logger.error("ContactsUtils", "Phone number cannot be parsed. " + e);
        }
        return "";
    }
}
