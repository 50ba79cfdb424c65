package com.zenrimex.cyvabex.holder;

/**
 * Posted on EventBus when pasted text is split into its calling code (e.g. "+86") and the
 * number after it.
 */
public class PhoneSplitEvent {

    private final String countryCode;
    private final String phoneNumber;

    public PhoneSplitEvent(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
