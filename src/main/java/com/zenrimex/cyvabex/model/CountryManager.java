/*
 * Looks up countries from the country_code string array, read as alternating ISO code and dial
 * code pairs. It also builds a cached, name-sorted country list with alphabet section heads. Every
 * lookup loads the array lazily into one shared static field. getCountries also fills the list and
 * the initialLetters and letterIndexes arrays once, so those two getters return null until it has
 * run. Phone numbers map to calling codes and dial prefixes, and ISO codes map to flag drawables.
 */
package com.zenrimex.cyvabex.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryManager {
    /**
     * Keyed by drawable name ("ic_" plus the lower-case code); getFlagResId checks it before
     * resolving a drawable by name.
     */
    private static final Map<String,Integer> iconResIds = com.google.common.collect.Maps.newHashMap();
    
    /**
     * @param strNumber country dial code, such as "1", "+1", "+86"
     */
    public static String getCountryNameByCode(Context context, String strNumber) {
        // Empty or null input returns "" before the array is read.
        if (TextUtils.isEmpty(strNumber)) return "";
        if (countryCodes == null) {
            countryCodes = context.getResources().getStringArray(R.array.country_code);
        }
        String temp = strNumber;
        if (temp.startsWith("+")) {
            temp = temp.substring(1);
        }
        if (TextUtils.equals(temp, "44")) {
            return "UK";
        }
        // Walks the odd indexes, which hold the dial codes, from the end and returns the entry
        // before the match, which is its ISO code. Because the scan runs backwards, the last pair
        // with a shared dial code wins. The leading "+" has already been stripped, so "+86" and
        // "86" are compared the same way, ignoring case.
        for (int i = countryCodes.length - 1; i > 0; i = i - 2) {
            if (temp.compareToIgnoreCase(countryCodes[i]) == 0) {
                return countryCodes[i - 1];
            }
        }
        return "";
    }
    
    public static String getCountryDisplayName(Context context, String isoCode) {
        Locale savedLocale = LanguageUtil.getSavedLocale(context);
        // The saved language is paired with the code, so the name is given in the app's language;
        // for example, "DE" under a saved English locale gives "Germany".
        return new Locale(savedLocale.getLanguage(), isoCode).getDisplayCountry(savedLocale);
    }
    
    public static String getDefaultCountryCode() {
        return Locale.getDefault().getCountry();
    }
    
    /**
     * isoCode must not be null, since compareToIgnoreCase is called on it.
     */
    public static String getDialCodeByCountry(Context context, String isoCode) {
        if (countryCodes == null) {
            countryCodes = context.getResources().getStringArray(R.array.country_code);
        }
        // Even indexes hold ISO codes; the result is the next entry, a dial code without "+", or
        // "" when nothing matches.
        for (int i = 0; i < countryCodes.length; i = i + 2) {
            if (isoCode.compareToIgnoreCase(countryCodes[i]) == 0) {
                return countryCodes[i + 1];
            }
        }
        return "";
    }

    /**
     * Get country calling code for phone number.
     * 
     * @param strNumber
     *            phone number
     * @return empty string if parsing fail
     */
    public static String getCallingCodeOf(final String strNumber) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // With no default region the parser only accepts numbers in international form
            // beginning with "+"; anything else throws and yields "". For example, "+86 …" gives
            // "+86".
            Phonenumber.PhoneNumber number = util.parse(strNumber, null);
            return "+" + number.getCountryCode();
        } catch (Exception e) {
            // unparsable number
        }
        return "";
    }

    public static String getDialPrefix(Context context, String number) {
        String dialable = PhoneNumbers.extractDialable(number);
        String prefix = "+";
        // Keeps the longest matching dial code, because prefix starts as "+" and is only replaced
        // by a longer code. If the list held "+1" and "+1684", a number beginning "+1684" would
        // get "+1684". Numbers without "+", or with no match, return "+".
        if (dialable.startsWith("+")) {
            for (Country country : getCountries(context)) {
                if (country.dialCode.length() > prefix.length() && dialable.startsWith(country.dialCode)) {
                    prefix = country.dialCode;
                }
            }
        }
        return prefix;
    }

    private static String[] countryCodes;
    private static ArrayList<Country> countries;
    private static String[] initialLetters;
    private static int[] letterIndexes;

    public static ArrayList<Country> getCountries(Context context) {
        // Built once per process, so a later change of the saved locale does not rename the cached
        // countries.
        if (countries != null) {
            return countries;
        }
        if (countryCodes == null) {
            countryCodes = context.getResources().getStringArray(R.array.country_code);
        }
        Locale savedLocale = LanguageUtil.getSavedLocale(context);
        String language = savedLocale.getLanguage();
        final int length = countryCodes.length;
        countries = new ArrayList<>(length / 2 + 1);
        for (int i = 0; i < length; i = i + 2) {
            String isoCode = countryCodes[i];
            String dialCode = countryCodes[i + 1];
            String displayCountry = new Locale(language, isoCode).getDisplayCountry(savedLocale);

            final Country country = new Country();
            country.displayName = displayCountry;
            country.isoCode = isoCode;
            // Stored with "+" so getDialPrefix can match dialable numbers directly.
            country.dialCode = "+" + dialCode;
            countries.add(country);
        }

        //按字符排序
        Collections.sort(countries, new CountryNameComparator());
        // Two passes over the sorted list: the first counts section heads so the arrays can be
        // sized exactly, and the second fills them. Both passes must apply the same test, or the
        // arrays overflow or keep null slots.
        String sc;
        String old = " ";
        int size = 0;
        for (int i = 0; i < countries.size(); i++) {
            sc = countries.get(i).displayName;
            if (!TextUtils.isEmpty(sc)) {
                sc = sc.substring(0, 1);
                // A new head starts whenever the first character differs from the current head.
                // "Å" never starts one, so such names stay under the head before them; empty names
                // are skipped. For example, if sorting gave Albania, Algeria, Åland Islands,
                // Bahamas, the letters would be A and B at indexes 0 and 3.
                if (!sc.equals(old) && !sc.equals("Å")) {
                    old = sc;
                    size++;
                }
            }
        }
        initialLetters = new String[size];
        letterIndexes = new int[size];

        int k = 0;
        old = " ";
        for (int i = 0; i < countries.size(); i++) {
            sc = countries.get(i).displayName;
            if (!TextUtils.isEmpty(sc)) {
                sc = sc.substring(0, 1);
                if (!sc.equals(old) && !sc.equals("Å")) {
                    // Position of the first country under this head in the sorted list.
                    letterIndexes[k] = i;
                    initialLetters[k] = sc;
                    old = sc;
                    k++;
                }
            }
        }

        return countries;
    }

    public static class CountryNameComparator implements Comparator<Country> {
        /**
         * Uses the collator of the default locale, not the saved app locale that produced the
         * names.
         */
        Collator collator = Collator.getInstance();

        @Override
        public int compare(final Country o1, final Country o2) {

            Country country1 = o1;
            Country country2 = o2;

            return compareCountries(country1, country2);
        }

        CountryNameComparator() {
        }

        public int compareCountries(final Country o1, final Country o2) {
            return collator.compare(o1.displayName, o2.displayName);
        }
    }

    public static String[] getInitialLetters() {
        return initialLetters;
    }

    public static int[] getLetterIndexes() {
        return letterIndexes;
    }

    public static int getFlagResId(Context context , String code) {
        // Locale.ROOT keeps lower-casing independent of the device language, so "CN" becomes
        // "ic_cn". getIdentifier returns 0 when no drawable has that name.
        String flag = "ic_" + code.toLowerCase(Locale.ROOT);
        if(iconResIds.containsKey(flag)){
            return iconResIds.get(flag).intValue();
        }else{
            return context.getResources().getIdentifier(flag, "drawable", context.getPackageName());
        }
    }

    /**
     * getCountries fills only displayName, isoCode and dialCode.
     */
    public static class Country implements Parcelable {
        public String displayName;
        public String regionName;
        public String isoCode;
        public String dialCode;
        public String extra;
        public int priority;
        public ArrayList<Carrier> carriers;

        public Country() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.displayName);
            dest.writeString(this.regionName);
            dest.writeString(this.isoCode);
            dest.writeString(this.dialCode);
            dest.writeString(this.extra);
            dest.writeInt(this.priority);
            dest.writeTypedList(this.carriers);
        }

        /**
         * Reads must follow writeToParcel field for field; a change to one needs the same change
         * to the other.
         */
        protected Country(Parcel in) {
            this.displayName = in.readString();
            this.regionName = in.readString();
            this.isoCode = in.readString();
            this.dialCode = in.readString();
            this.extra = in.readString();
            this.priority = in.readInt();
            this.carriers = in.createTypedArrayList(Carrier.CREATOR);
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel source) {
                return new Country(source);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };
    }

    public static class Carrier implements Parcelable {
        public String name;
        public String code;
        public List<String> prefixes;

        public Carrier() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.code);
            dest.writeStringList(this.prefixes);
        }

        /**
         * Same order as writeToParcel; carriers travel inside Country's parcel through
         * writeTypedList.
         */
        protected Carrier(Parcel in) {
            this.name = in.readString();
            this.code = in.readString();
            this.prefixes = in.createStringArrayList();
        }

        public static final Creator<Carrier> CREATOR = new Creator<Carrier>() {
            @Override
            public Carrier createFromParcel(Parcel source) {
                return new Carrier(source);
            }

            @Override
            public Carrier[] newArray(int size) {
                return new Carrier[size];
            }
        };
    }
}
