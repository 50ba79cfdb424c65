/*
 * A stateless facade over the signed-in user's profile. getInstance returns a fresh wrapper each
 * call that holds only the application context, so instances are interchangeable. Profile reads go
 * to ProfileManager.getInstance on every call. The extra values live in a preferences file chosen
 * by the logged-in user's key each time it is read, so after an account switch the same instance
 * reads the new account's values. Writes go through SharedPreferences apply(): memory is updated
 * at once and disk asynchronously.
 */
package com.zenrimex.cyvabex.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.AppPrefs;

/**
 * The signed-in user's profile as the newer screens read it. Profile fields come from
 * ProfileManager; the values only these screens keep (permission guide steps, bind and account
 * type, buddy sync times, real-name status) are stored per account beside it.
 */
public class JTProfileManager {
    /**
     * Keys inside the per-account extras file; renaming one strands any values saved under the old
     * key.
     */
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_BIND_TYPE = "bind_type";
    private static final String KEY_PARENT_PHONE = "parent_phone";
    private static final String KEY_BUDDY_BASE_TIME = "buddy_base_time";
    private static final String KEY_BUDDY_UPDATE_TIME = "buddy_update_time";
    private static final String KEY_REAL_NAME_STATUS = "real_name_status";
    private static final String KEY_NOTIFICATION_ALLOWED = "notification_allowed";
    private static final String KEY_AUTO_START_ALLOWED = "auto_start_allowed";
    private static final String KEY_PERMISSION3_ALLOWED = "permission3_allowed";
    private static final String KEY_RECENT_LOCK_ALLOWED = "recent_lock_allowed";
    private static final String KEY_BACKGROUND_ALLOWED = "background_allowed";
    private static final String KEY_LOCK_SCREEN_ALLOWED = "lock_screen_allowed";

    private final Context context;

    /**
     * The application context is kept so that a caller's Activity is not held by this object.
     */
    private JTProfileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static JTProfileManager getInstance() {
        return getInstance(App.getInstance());
    }

    /**
     * Builds a new object on every call; no caching, so there is no state to reset on logout.
     */
    public static JTProfileManager getInstance(Context context) {
        return new JTProfileManager(context);
    }

    /**
     * Changes made through the editor are saved by apply().
     */
    public static Editor edit(Context context) {
        // The Editor opens its extras editor now, against the account logged in at this moment.
        return new Editor(context.getApplicationContext());
    }

    /**
     * File name is the fixed prefix plus the logged-in user's key; with no logged-in user the
     * prefix alone is used. Because this resolves on every call, reads and writes follow the
     * current login.
     */
    private static SharedPreferences extras(Context context) {
        String accountKey = AppPrefs.getLoginedUser(context);
        return context.getSharedPreferences("JTProfileManager_extra" + (accountKey == null ? "" : accountKey),
                Context.MODE_PRIVATE);
    }

    public ProfileManager getProfile() {
        return ProfileManager.getInstance(context);
    }

    // ---- profile fields ----

    public String getUid() {
        return getProfile().getUid();
    }

    public String getId() {
        return getProfile().getId();
    }

    public String getIdTypeX() {
        return getProfile().getIdTypeX();
    }

    public String getPhoneNumber() {
        return getProfile().getPhoneNumber();
    }

    public String getDisplayName() {
        return getProfile().getDisplayName();
    }

    public String getNickName() {
        return getProfile().getNickName();
    }

    public String getUserName() {
        return getProfile().getUserName();
    }

    public String getHdAvatarUrl() {
        return getProfile().getHdAvatarUrl();
    }

    public String getThumbnailUrl() {
        return getProfile().getThumbnailUrl();
    }

    public String getCountryCode() {
        return getProfile().getCountryCode();
    }

    public String getDeviceCountry() {
        return getProfile().getDeviceCountry();
    }

    public String getPhoneCountry() {
        return getProfile().getPhoneCountry();
    }

    /**
     * The user's own entry in the contact lists, so it can be left out of them: the phone number.
     */
    public String getContactValue() {
        // Same value as getPhoneNumber(), so it follows any phone change saved through the Editor.
        return getPhoneNumber();
    }

    /**
     * Complete once the user has a nickname.
     */
    public boolean isProfileComplete() {
        // A null or empty nickname counts as incomplete.
        return !TextUtils.isEmpty(getNickName());
    }

    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(getProfile().getPassword());
    }

    // ---- stored beside the profile ----

    public String getParentPhone() {
        // Unset values read as "", 0 or 0, so a new account starts with an empty parent phone,
        // zero base time and status 0.
        return extras(context).getString(KEY_PARENT_PHONE, "");
    }

    public long getBuddyBaseTime() {
        return extras(context).getLong(KEY_BUDDY_BASE_TIME, 0);
    }

    /**
     * apply() returns before the write reaches disk; a read right afterwards still sees the new
     * value from memory.
     */
    public void setBuddyUpdateTime(long time) {
        extras(context).edit().putLong(KEY_BUDDY_UPDATE_TIME, time).apply();
    }

    public int getRealNameStatus() {
        return extras(context).getInt(KEY_REAL_NAME_STATUS, 0);
    }

    public void setRealNameStatus(int status) {
        extras(context).edit().putInt(KEY_REAL_NAME_STATUS, status).apply();
    }

    /**
     * An unset flag reads false, so every permission step counts as not allowed until it is set.
     */
    private boolean getFlag(String key) {
        return extras(context).getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        extras(context).edit().putBoolean(key, value).apply();
    }

    public boolean isNotificationAllowed() {
        return getFlag(KEY_NOTIFICATION_ALLOWED);
    }

    public void setNotificationAllowed(boolean allowed) {
        setFlag(KEY_NOTIFICATION_ALLOWED, allowed);
    }

    public boolean isAutoStartAllowed() {
        return getFlag(KEY_AUTO_START_ALLOWED);
    }

    public void setAutoStartAllowed(boolean allowed) {
        setFlag(KEY_AUTO_START_ALLOWED, allowed);
    }

    public boolean isPermission3Allowed() {
        return getFlag(KEY_PERMISSION3_ALLOWED);
    }

    public void setPermission3Allowed(boolean allowed) {
        setFlag(KEY_PERMISSION3_ALLOWED, allowed);
    }

    public boolean isRecentLockAllowed() {
        return getFlag(KEY_RECENT_LOCK_ALLOWED);
    }

    public void setRecentLockAllowed(boolean allowed) {
        setFlag(KEY_RECENT_LOCK_ALLOWED, allowed);
    }

    public boolean isBackgroundAllowed() {
        return getFlag(KEY_BACKGROUND_ALLOWED);
    }

    public void setBackgroundAllowed(boolean allowed) {
        setFlag(KEY_BACKGROUND_ALLOWED, allowed);
    }

    public boolean isLockScreenAllowed() {
        return getFlag(KEY_LOCK_SCREEN_ALLOWED);
    }

    public void setLockScreenAllowed(boolean allowed) {
        setFlag(KEY_LOCK_SCREEN_ALLOWED, allowed);
    }

    /**
     * Collects profile changes; profile fields go to ProfileManager and the others to the
     * account's extra settings, all on apply().
     */
    public static class Editor {
        private final Context context;
        /**
         * Bound to the file of the account logged in when the Editor was made; a login change
         * before apply() still writes to that earlier account's file.
         */
        private final SharedPreferences.Editor extras;
        /**
         * null means leave unchanged, so passing null to a setter cannot clear the profile field.
         */
        private String countryCode;
        private String password;
        private String phoneNumber;

        Editor(Context context) {
            this.context = context;
            this.extras = extras(context).edit();
        }

        public Editor setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Editor setPassword(String password) {
            this.password = password;
            return this;
        }

        public Editor setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Editor setAccountType(String accountType) {
            extras.putString(KEY_ACCOUNT_TYPE, accountType);
            return this;
        }

        public Editor setBindType(String bindType) {
            extras.putString(KEY_BIND_TYPE, bindType);
            return this;
        }

        /**
         * Profile fields are pushed to ProfileManager first, then the extras are committed; an
         * Editor dropped without apply() discards everything it collected.
         */
        public void apply() {
            ProfileManager profile = ProfileManager.getInstance(context);
            if (countryCode != null) {
                profile.setCountryCode(countryCode);
            }
            if (password != null) {
                profile.setPassword(password);
            }
            if (phoneNumber != null) {
                profile.setPhoneNumber(phoneNumber);
            }
            // Commits the account and bind type edits asynchronously; with no extras set this
            // writes nothing new.
            extras.apply();
        }
    }
}
