/*
 * Builds and caches the list of outbound-call countries from the configuration's price JSON and
 * answers whether a dial code or phone number belongs to one of them. getCountries fills a list
 * held by the singleton, which getRateForNumber and isOutCountry read. isOutNumber parses a number
 * with libphonenumber and checks its country calling code through isOutCountry.
 */
package com.zenrimex.cyvabex.ui.out;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.cyvabex.ui.LanguageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutCountryManager {
    private ArrayList<OutCountry> countries;
    private static OutCountryManager instance;

    /**
     * The shared instance is created lazily with double-checked locking, and it holds the cached
     * country list.
     */
    public static OutCountryManager getInstance() {
        if (instance == null) {
            synchronized (OutCountryManager.class) {
                if (instance == null) {
                    instance = new OutCountryManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<OutCountry> getCountries(Context context) {
        // Only a non-empty list is reused, so a missing or unparseable config is parsed again on
        // the next call.
        if (countries != null && countries.size() > 0) {
            return countries;
        }

        // The field is assigned before parsing, so an exception midway leaves the countries parsed
        // so far, which are returned and cached if there are any.
        countries = new ArrayList<>();
        Locale displaylocale = LanguageUtil.getSavedLocale(context);
        String displayLanguage = displaylocale.getLanguage();

        try {
            String countryInfoJson = ConfigManager.getInstance().getOutCountryPrices();
            try {
                JSONArray carrierInfo = new JSONArray(countryInfoJson);
                for (int i = 0; i < carrierInfo.length(); i++) {
                    JSONObject object = carrierInfo.optJSONObject(i);
                    String countryIso = object.optString("countryIso");
                    String dialCode = object.optString("countryCode");
                    if (!dialCode.startsWith("+")) {
                        dialCode = "+" + dialCode;
                    }
                    // The country name for the ISO code in the saved display locale.
                    String name =  new Locale(displayLanguage, countryIso).getDisplayCountry(displaylocale);
                    int icon = getFlagResId(countryIso);
                    ArrayList<OutCountry.Carrier> count = new ArrayList<>();
                    // Prices are semicolon lists indexed by carrier position. With carrierPrice
                    // "0.1;0.2" and carrierInfo [{"A":"71;72"},{"B":"73"}], A gets prefixes
                    // ["71","72"] and price 0.1, and B gets ["73"] and 0.2. Every key in the j-th
                    // object shares the j-th prices. A shorter price list or a missing carrierInfo
                    // throws, and the outer catch handles it.
                    List<String> carrierPrice = Arrays.asList(object.optString("carrierPrice").split(";"));
                    List<String> premiumPrice = Arrays.asList(object.optString("premiumPrice").split(";"));

                    JSONArray carrierArray = object.optJSONArray("carrierInfo");
                    for (int j = 0; j < carrierArray.length(); j++) {
                        JSONObject carrierObject = carrierArray.optJSONObject(j);
                        Iterator<String> keys = carrierObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            List<String> phoneNumbers = Arrays.asList(carrierObject.optString(key).split(";"));
                            OutCountry.Carrier c = new OutCountry.Carrier();
                            c.name = key;
                            c.phoneNumbers = phoneNumbers;
                            c.normalPrice = carrierPrice.get(j);
                            c.premiumPrice = premiumPrice.get(j);
                            count.add(c);
                        }
                    }

                    OutCountry outCountry = new OutCountry();
                    outCountry.name = name;
                    outCountry.countryCode = countryIso;
                    outCountry.dialCode = dialCode;
                    outCountry.type = icon;
                    outCountry.carriers = count;
                    countries.add(outCountry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  countries;
    }

    public boolean isOutCountry(Context context, String countryCode) {
        String mobileCode = countryCode;
        // Null gives false. Otherwise a "+" is added if missing, so "44" and "+44" both match a
        // stored "+44".
        if (countryCode == null) {
            return false;
        }
        if (!countryCode.startsWith("+")) {
            mobileCode = "+" + mobileCode;
        }
        boolean isOutCountry = false;
        List<OutCountry> countries = getCountries(context);
        for (OutCountry c : countries) {
            if (TextUtils.equals(c.dialCode, mobileCode)) {
                isOutCountry = true;
                break;
            }
        }
        return isOutCountry;
    }

    public boolean isOutNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null region, libphonenumber parses only numbers in international form with a
            // leading "+". Any other number throws and the method returns false.
            Phonenumber.PhoneNumber phoneNumbertest = phoneUtil.parse(number, null);
            if (phoneUtil.isValidNumber(phoneNumbertest)) {
                // The country calling code, e.g. 44 for a +44 number, is passed as "44", which
                // isOutCountry prefixes with "+".
                int regionCode = phoneNumbertest.getCountryCode();
                return OutCountryManager.getInstance().isOutCountry(App.getInstance(), String.valueOf(regionCode));
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Looks up the drawable "ic_" plus the lower-case region, e.g. "ic_gb" for "GB". getIdentifier
     * returns 0 when no such drawable exists.
     */
    public int getFlagResId(String region) {
        String iconName = "ic_" + region.toLowerCase();
        return App.getInstance().getResources().getIdentifier(iconName, "drawable", App.getInstance().getPackageName());
    }
}
