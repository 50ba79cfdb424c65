/*
 * Keeps one account's profile as a JSON object in a per-account SharedPreferences file, and
 * reconciles it with two other copies: the MtcUeDb/MtcProfDb provisioning store, and server-side
 * properties fetched and uploaded through UeRequests. getInstance builds a new instance whenever
 * the logged-in account key changes, and construction loads the saved JSON and refreshes
 * device-derived values. Every setter goes through putProperty, which stamps a per-key change
 * time, saves, posts a ProfileUpdateEvent and, once syncToServer has run a merge, queues sync keys
 * for a debounced upload. mergeServerProfile settles each key by comparing its local stamp with
 * the server's single PropTimestamp. migrateAndSyncAccount upgrades stored data and mirrors
 * account identity between properties and MtcUeDb.
 */
package com.zenrimex.cyvabex.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.PreferenceRingtoneInfo;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.model.DateUtils2;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {

    private Context context;
    /**
     * Logged-in user from AppPrefs, or "" when there is none; it names the preferences file and
     * gates syncToServer, migrateAndSyncAccount and update events.
     */
    private String accountKey;
    /**
     * Every profile value by key; saveProperties also nests propTimestamps in it under
     * "PropTimestamp", which is how the stamps survive a reload.
     */
    private JSONObject properties;
    /**
     * Maps each key to the Unix seconds of its last local change made through putProperty; keys
     * never set locally read as 0 in mergeServerProfile, so the server wins for them.
     */
    private JSONObject propTimestamps;
    /**
     * Null until the first mergeServerProfile, which refills it from the server's answer; while it
     * is null, putProperty queues nothing and pushPendingUpdates does nothing. Each push sends
     * every entry, not only the changed ones.
     */
    private JSONObject pendingUpdates;

    /**
     * Caches for the account values below. Each getter fills its field once, from MtcUeDb when
     * MtcDelegate is initialized and otherwise from the stored "Ue.*" copy, and keeps it until a
     * setter, migrateAndSyncAccount or a new instance replaces it.
     */
    private String phoneNumber;
    private String userName;
    private String facebookId;
    private String googleId;
    private String email;
    private String id;
    private String accountId;
    /**
     * 0 counts as not yet known, so getIdType keeps asking until it gets a nonzero type.
     */
    private int idType = 0;
    private String idTypeX;
    private String countryCode;
    private String uid;
    private String password;
    private String appVersion;

    /**
     * Names requested by syncToServer and the only keys putProperty queues for upload;
     * mergeServerProfile walks them in this order but leaves out "PropTimestamp", "app" and
     * "theme".
     */
    private static final List<String> SYNC_KEYS = com.google.common.collect.Lists.newArrayList(new String[]{
            "Basic.NickName",
            "Basic.Birthday",
            "Basic.Gender",
            "Basic.Country",
            "Basic.Lang",
            "Public.Version",
            "Public.TimeZone",
            "Device.Lang",
            "Device.Country",
            "Phone.Country",
            "PropTimestamp",
            "thumbnailUrl",
            "hdAvatarUrl",
            "readReceipts",
            "blockStrangers",
            "phone_not_verified",
            "ringtoneVideo",
            "ringtoneIM",
            "cyvabexId",
            "theme",
            "app",
            "familyDue",
            "premiumDue",
            "plusDue",
            "videoRecordTimestamp",
            "voiceRecordTimestamp",
            "kidsVipSku",
            "kidsVipDue",
            "kidsUserType",
            "signUpDate"
    });

    /**
     * Milliseconds since the epoch, picked once when the class loads from App.isKidsMode(), so a
     * later change of mode does not alter it.
     */
    public static final long DEFAULT_BIRTHDAY = App.isKidsMode() ? 1167580800000L : 631195200000L;

    /**
     * Plain flags held for callers; nothing in this class reads or sets them.
     */
    private boolean ready;
    private int state;

    /**
     * Single shared instance, replaced by getInstance on an account change and dropped by reset.
     */
    private static ProfileManager instance = null;

    private ProfileManager(Context context, String accountKey) {
        this.context = context;
        this.accountKey = accountKey;
        loadProperties();
    }

    public static ProfileManager getInstance() {
        return getInstance(App.getInstance());
    }

    public static ProfileManager getInstance(Context context) {
        // A logged-out state maps to the "" key, so it gets its own instance and its own
        // preferences file.
        final String realAccountKey = AppPrefs.getLoginedUser(context);
        String accountKey = realAccountKey != null ? realAccountKey : "";
        // Comparing keys makes a login switch load the new account's stored profile instead of
        // keeping the old one. Example: the instance is for "a" and the logged-in user is now "b",
        // so a new ProfileManager is built for "b".
        if (instance == null || !accountKey.equals(instance.accountKey)) {
            // The application context is what gets stored, so the singleton does not hold on to an
            // Activity.
            instance = new ProfileManager(context.getApplicationContext(), accountKey);
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh instance and reloads from preferences, which drops
     * every cached account field.
     */
    public static void reset() {
        instance = null;
    }

    public String getDisplayName() {
        // Fallback order is nickname, then id, then phone number; empty strings count as missing
        // and a null result becomes "".
        String name = getNickName();
        if (TextUtils.isEmpty(name)) {
            name = getId();
        }
        if (TextUtils.isEmpty(name)) {
            name = getPhoneNumber();
        }
        return name != null ? name : "";
    }

    public String getNickName() {
        return properties.optString("Basic.NickName");
    }

    public void setNickName(String nickName) {
        putProperty("Basic.NickName", nickName);
    }

    public long getBirthday() {
        String birthdayStr = getBirthdayText();
        // An empty value and the "1900-01-01" placeholder both mean no birthday and return -1
        // instead of a parsed date.
        if (TextUtils.isEmpty(birthdayStr) || birthdayStr.equals("1900-01-01")) {
            return -1;
        }
        // Locale.US keeps digits and format independent of the user's language; setBirthday writes
        // the same pattern.
        return DateUtils2.parseDate(birthdayStr, "yyyy-MM-dd", Locale.US);
    }

    public void setBirthday(long birthday) {
        setBirthdayText(DateUtils2.formatDate(birthday, "yyyy-MM-dd", Locale.US));
    }

    public String getBirthdayText() {
        return properties.optString("Basic.Birthday");
    }

    public void setBirthdayText(String birthdayStr) {
        putProperty("Basic.Birthday", birthdayStr);
    }

    public String getGender() {
        return properties.optString("Basic.Gender");
    }

    public void setGender(String gender) {
        putProperty("Basic.Gender", gender);
    }

    public String getCountry() {
        return properties.optString("Basic.Country");
    }

    public void setCountry(String country) {
        putProperty("Basic.Country", country);
    }

    public String getLang() {
        return properties.optString("Basic.Lang");
    }

    public void setLang(String lang) {
        putProperty("Basic.Lang", lang);
    }

    public void setPublicVersion(String publicVersion) {
        putProperty("Public.Version", publicVersion);
    }

    public void setTimeZone(String timeZone) {
        putProperty("Public.TimeZone", timeZone);
    }

    public void setDeviceLang(String deviceLang) {
        putProperty("Device.Lang", deviceLang);
    }

    public String getDeviceCountry() {
        return properties.optString("Device.Country");
    }

    public void setDeviceCountry(String deviceCountry) {
        putProperty("Device.Country", deviceCountry);
    }

    public String getPhoneCountry() {
        return properties.optString("Phone.Country");
    }

    public void setPhoneCountry(String phoneCountry) {
        putProperty("Phone.Country", phoneCountry);
    }

    public String getThumbnailUrl() {
        return properties.optString("thumbnailUrl");
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        putProperty("thumbnailUrl", thumbnailUrl);
    }

    public String getThumbnailLocal() {
        return properties.optString("thumbnailLocal");
    }

    public void setThumbnailLocal(String thumbnailLocal) {
        putProperty("thumbnailLocal", thumbnailLocal);
    }

    public String getHdAvatarUrlLocal() {
        return properties.optString("hdAvatarUrlLocal");
    }

    public void setHdAvatarUrlLocal(String hdAvatarLocal) {
        putProperty("hdAvatarUrlLocal", hdAvatarLocal);
    }

    public String getHdAvatarUrl() {
        return properties.optString("hdAvatarUrl");
    }

    public void setHdAvatarUrl(String hdAvatarUrl) {
        putProperty("hdAvatarUrl", hdAvatarUrl);
    }

    public boolean isReadReceipts() {
        // A missing or empty value falls back to "1", so read receipts stay on until they are
        // explicitly set to "0".
        return "1".equals(getStringProperty("readReceipts", "1"));
    }

    public void setReadReceipts(boolean readReceipts) {
        putProperty("readReceipts", readReceipts ? "1" : "0");
    }

    public boolean isBlockStrangers() {
        // Unset means blocked in kids mode and not blocked otherwise; onProfileSynced also forces
        // it on in kids mode after each sync attempt.
        return "1".equals(getStringProperty("blockStrangers", App.isKidsMode() ? "1" : "0"));
    }

    public void setBlockStrangers(boolean blockStrangers) {
        putProperty("blockStrangers", blockStrangers ? "1" : "0");
    }

    public void setPhoneNotVerified(String phoneNotVerified) {
        putProperty("phone_not_verified", phoneNotVerified);
    }

    public void setLoginType(String loginType) {
        putProperty("loginType", loginType);
    }

    public String getPhoneNumber() {
        // Null means not yet fetched; any non-null result, even an empty one, is kept and not
        // fetched again.
        if (phoneNumber == null) {
            if (MtcDelegate.isInitialized()) {
                phoneNumber = MtcUeDb.Mtc_UeDbGetPhone();
            } else {
                // Before MtcDelegate is initialized the stored copy is used, and that value stays
                // cached after initialization too.
                phoneNumber = getStringProperty("Ue.PhoneNumber", null);
            }
        }
        return phoneNumber;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        // Pattern for the account setters: they do nothing and return false until MtcDelegate is
        // initialized. Otherwise they write MtcUeDb, persist the provision, then mirror the value
        // into properties. Only "cyvabexId" is a sync key; the "Ue.*" copies are never uploaded.
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.phoneNumber = phoneNumber;
        MtcUeDb.Mtc_UeDbSetPhone(phoneNumber);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.PhoneNumber", phoneNumber);
        return true;
    }

    public String getUserName() {
        if (userName == null) {
            if (MtcDelegate.isInitialized()) {
                userName = MtcUeDb.Mtc_UeDbGetUserName();
            } else {
                userName = getStringProperty("cyvabexId", null);
            }
        }
        return userName;
    }

    public boolean setUserName(String userName) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.userName = userName;
        MtcUeDb.Mtc_UeDbSetUserName(userName);
        MtcProf.Mtc_ProfSaveProvision();
        // This setter writes a sync key, so once pendingUpdates exists the change is also uploaded
        // by the debounced task.
        putProperty("cyvabexId", userName);
        return true;
    }

    public String getFacebook() {
        if (facebookId == null) {
            if (MtcDelegate.isInitialized()) {
                facebookId = MtcUeDb.Mtc_UeDbGetFacebook();
            } else {
                facebookId = getStringProperty("Ue.Facebook", null);
            }
        }
        return facebookId;
    }

    public boolean setFacebook(String facebookId) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.facebookId = facebookId;
        MtcUeDb.Mtc_UeDbSetFacebook(facebookId);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.Facebook", facebookId);
        return true;
    }

    public String getGoogle() {
        if (googleId == null) {
            if (MtcDelegate.isInitialized()) {
                googleId = MtcUeDb.Mtc_UeDbGetGoogle();
            } else {
                googleId = getStringProperty("Ue.Google", null);
            }
        }
        return googleId;
    }

    public boolean setGoogle(String googleId) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.googleId = googleId;
        MtcUeDb.Mtc_UeDbSetGoogle(googleId);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.Google", googleId);
        return true;
    }

    public String getEmail() {
        if (email == null) {
            if (MtcDelegate.isInitialized()) {
                email = MtcUeDb.Mtc_UeDbGetEmail();
            } else {
                email = getStringProperty("Ue.Email", null);
            }
        }
        return email;
    }

    public boolean setEmail(String email) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.email = email;
        MtcUeDb.Mtc_UeDbSetEmail(email);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.Email", email);
        return true;
    }

    public String getId() {
        // Unlike the other account getters, an empty cached id is fetched again on every call, not
        // only a null one.
        if (TextUtils.isEmpty(id)) {
            if (MtcDelegate.isInitialized()) {
                id = MtcUeDb.Mtc_UeDbGetId();
            } else {
                id = getStringProperty("Ue.Id", null);
            }
        }
        return id;
    }

    public int getIdType() {
        if (idType == 0) {
            if (MtcDelegate.isInitialized()) {
                idType = MtcUeDb.Mtc_UeDbGetIdType();
            } else {
                // optInt returns 0 when "Ue.IdType" is missing, which leaves the type unknown and
                // retried on the next call.
                idType = properties.optInt("Ue.IdType", 0);
            }
        }
        return idType;
    }

    public boolean setIdType(int idType) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.idType = idType;
        MtcUeDb.Mtc_UeDbSetIdType(idType);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.IdType", idType);
        return true;
    }

    /**
     * Writes the type and its companion value together with a single provision save, instead of
     * the two saves that two setter calls would make.
     */
    public boolean setIdTypeAndX(int idType, String idTypeX) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.idType = idType;
        this.idTypeX = idTypeX;
        MtcUeDb.Mtc_UeDbSetIdType(idType);
        MtcUeDb.Mtc_UeDbSetIdTypeX(idTypeX);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.IdType", idType);
        putProperty("Ue.IdTypeX", idTypeX);
        return true;
    }

    public String getIdTypeX() {
        if (idTypeX == null) {
            if (MtcDelegate.isInitialized()) {
                idTypeX = MtcUeDb.Mtc_UeDbGetIdTypeX();
            } else {
                idTypeX = getStringProperty("Ue.IdTypeX", null);
            }
        }
        return idTypeX;
    }

    public String getCountryCode() {
        if (countryCode == null) {
            if (MtcDelegate.isInitialized()) {
                countryCode = MtcUeDb.Mtc_UeDbGetAuthCountryCode();
            } else {
                countryCode = getStringProperty("Ue.CountryCode", null);
            }
        }
        return countryCode;
    }

    public boolean setCountryCode(String countryCode) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.countryCode = countryCode;
        // The country code goes to both the profile db and the auth field of MtcUeDb;
        // getCountryCode reads only the latter.
        MtcProfDb.Mtc_ProfDbSetCountryCode(countryCode);
        MtcUeDb.Mtc_UeDbSetAuthCountryCode(countryCode);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.CountryCode", countryCode);
        return true;
    }

    public String getUid() {
        if (uid == null) {
            // This local shadows the field; only the assignment below sets this.uid.
            String uid = null;
            if (MtcDelegate.isInitialized()) {
                uid = MtcUeDb.Mtc_UeDbGetUid();
                if (TextUtils.isEmpty(uid)) {
                    // When MtcUeDb has no uid the live MtcUe value is tried, and when both are
                    // empty the stored "Ue.Uid" copy is used.
                    uid = MtcUe.Mtc_UeGetUid();
                }
            }
            this.uid = TextUtils.isEmpty(uid) ? getStringProperty("Ue.Uid", null) : uid;
        }
        // Never returns null; a missing uid comes back as "". A null from getStringProperty leaves
        // the field null, so the next call looks again.
        return uid != null ? uid : "";
    }

    public boolean setUid(String uid) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.uid = uid;
        MtcUeDb.Mtc_UeDbSetUid(uid);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.Uid", uid);
        return true;
    }

    public String getPassword() {
        if (password == null) {
            if (MtcDelegate.isInitialized()) {
                password = MtcUeDb.Mtc_UeDbGetPassword();
            } else {
                password = getStringProperty("Ue.Password", null);
            }
        }
        return password;
    }

    public boolean setPassword(String password) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.password = password;
        MtcUeDb.Mtc_UeDbSetPassword(password);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.Password", password);
        return true;
    }

    public String getAppVersion() {
        if (appVersion == null) {
            if (MtcDelegate.isInitialized()) {
                // App version comes from MtcProfDb, not MtcUeDb.
                appVersion = MtcProfDb.Mtc_ProfDbGetAppVer();
            } else {
                appVersion = getStringProperty("Ue.AppVersion", null);
            }
        }
        return appVersion;
    }

    public boolean setAppVersion(String appVersion) {
        if (!MtcDelegate.isInitialized()) {
            return false;
        }
        this.appVersion = appVersion;
        MtcProfDb.Mtc_ProfDbSetAppVer(appVersion);
        MtcProf.Mtc_ProfSaveProvision();
        putProperty("Ue.AppVersion", appVersion);
        return true;
    }

    public long getMyFamilyDue() {
        // Defaults to -1 when absent, while the other due dates default to 0.
        return properties.optLong("myFamilyDue", -1);
    }

    public void setMyFamilyDue(long due) {
        putProperty("myFamilyDue", due);
    }

    public long getFamilyDue() {
        return properties.optLong("familyDue");
    }

    public void setFamilyDue(long due) {
        putProperty("familyDue", due);
    }

    public void setPremiumSku(String premiumSku) {
        putProperty("premiumSku", premiumSku);
    }

    public long getPremiumDue() {
        return properties.optLong("premiumDue");
    }

    /**
     * The end of a Premium that is still running, or -1 when there is none: no stored due date,
     * or one that has passed. ">= 0" therefore holds exactly when PremiumManager.isPremium does.
     */
    public long getPremiumExpireTime() {
        long due = getPremiumDue();
        return due > System.currentTimeMillis() ? due : -1;
    }

    public void setPremiumDue(long due) {
        putProperty("premiumDue", due);
    }

    public void setPlusSku(String plusSku) {
        putProperty("plusSku", plusSku);
    }

    public long getPlusDue() {
        return properties.optLong("plusDue");
    }

    public void setPlusDue(long due) {
        putProperty("plusDue", due);
    }

    public void setVideoRecordTimestamp(int timestamp) {
        putProperty("videoRecordTimestamp", timestamp);
    }

    public void setVoiceRecordTimestamp(int timestamp) {
        putProperty("voiceRecordTimestamp", timestamp);
    }

    public boolean isVoiceRecordTimeout() {
        // An unset timestamp reads as 0, so it counts as timed out whenever the current value from
        // TimeUtils is positive; storing the current value ends the timeout until that value grows
        // past it.
        int timestamp = properties.optInt("voiceRecordTimestamp");
        int now = TimeUtils.currentYearMonth();
        return now > timestamp;
    }

    public boolean isVideoRecordTimeout() {
        int timestamp = properties.optInt("videoRecordTimestamp");
        int now = TimeUtils.currentYearMonth();
        return now > timestamp;
    }

    public void setKidsVipSku(String kidsVipSku) {
        putProperty("kidsVipSku", kidsVipSku);
    }

    public long getKidsVipDue() {
        return properties.optLong("kidsVipDue");
    }

    public void setKidsVipDue(long kidsVipDue) {
        putProperty("kidsVipDue", kidsVipDue);
    }

    public int getKidsUserType() {
        return properties.optInt("kidsUserType", 0);
    }

    public void setKidsUserType(int kidsUserType) {
        putProperty("kidsUserType", kidsUserType);
    }

    public long getSignUpDate() {
        // The value is in seconds, as markSignUpDate divides milliseconds by 1000; 0 means not
        // recorded.
        return properties.optInt("signUpDate", 0);
    }

    public void setSignUpDate(long signUpDate) {
        putProperty("signUpDate", signUpDate);
    }

    public void markSignUpDate() {
        // Only the first call records a date; later calls leave it as it is.
        if (getSignUpDate() > 0) {
            return;
        }
        setSignUpDate(System.currentTimeMillis() / 1000L);
    }

    public String getRingtoneVideo() {
        // An empty or missing value falls back to the default key from string resources, read on
        // each call.
        return getStringProperty("ringtoneVideo", context.getString(R.string.Ringtone_key_Call_Default));
    }

    public void setRingtoneVideo(String ringtoneVideo) {
        putProperty("ringtoneVideo", ringtoneVideo);
    }

    public String getRingtoneIM() {
        return getStringProperty("ringtoneIM", context.getString(R.string.Ringtone_key_Im_Default));
    }

    public void setRingtoneIM(String ringtoneIM) {
        putProperty("ringtoneIM", ringtoneIM);
    }

    public String getTheme() {
        return getStringProperty("theme", ThemeManager.DEFAULT_THEME);
    }

    public void setTheme(String theme) {
        putProperty("theme", theme);
    }

    /**
     * Per-key reward times; getReward fills it on demand and setReward writes through it before it
     * updates the "rewards" object.
     */
    private Map<String, Long> rewardCache = com.google.common.collect.Maps.newHashMap();

    public long getReward(String key) {
        Long value = rewardCache.get(key);
        // A cached value, a cached 0 included, wins over properties.
        if (value != null) {
            return value;
        }
        JSONObject jsonObject = properties.optJSONObject("rewards");
        // Without a "rewards" object the result is 0 and nothing is cached, so an object added
        // later is still read.
        if (jsonObject == null) {
            return 0;
        }
        // A key missing from an existing "rewards" object reads as 0, and that 0 is cached.
        value = jsonObject.optLong(key);
        rewardCache.put(key, value);
        return value;
    }

    public void setReward(String key, long time) throws JSONException {
        rewardCache.put(key, time);
        JSONObject jsonObject = properties.optJSONObject("rewards");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        } else {
            // A copy is needed because JSONObject does not override equals: putProperty compares
            // by identity, so putting back the same mutated object would count as unchanged and
            // skip the save and the event.
            jsonObject = new JSONObject(jsonObject.toString());
        }
        jsonObject.put(key, time);
        putProperty("rewards", jsonObject);
    }

    public boolean isCloseAds() {
        return properties.optBoolean("closeAds", false) ;
    }

    public void setCloseAds(boolean closeAds) {
        putProperty("closeAds", closeAds);
    }

    /**
     * Set in the profile for accounts of a restricted store channel; false when absent.
     */
    public boolean isChannelRestricted() {
        return properties.optBoolean("channelRestricted", false);
    }

    public boolean isChinaRegion() {
        String countryCode = getCountryCode();
        // The first non-empty source decides: auth country code against "86", then SIM country,
        // then profile country, then device country, compared in upper case with Locale.US.
        // Example: an empty code and a phone country of "cn" give true.
        if (!TextUtils.isEmpty(countryCode)) {
            return "86".equals(countryCode);
        }
        String phoneCountry = getPhoneCountry();
        if (!TextUtils.isEmpty(phoneCountry)) {
            return "CN".equals(phoneCountry.toUpperCase(Locale.US));
        }
        String country = getCountry();
        if (!TextUtils.isEmpty(country)) {
            return "CN".equals(country.toUpperCase(Locale.US));
        }
        String deviceCountry = getDeviceCountry();
        if (!TextUtils.isEmpty(deviceCountry)) {
            return "CN".equals(deviceCountry.toUpperCase(Locale.US));
        }
        // With all four sources empty the answer is true.
        return true;
    }

    /**
     * 把所有本地数据都清空
     */
    public void clearPrefs() {
        // Clears only the preferences file; the in-memory properties stay, and any later
        // saveProperties writes them back.
        getPrefs().edit().clear().apply();
    }

    public void syncToServer() {
        // Nothing is fetched for the logged-out "" account.
        if (TextUtils.isEmpty(accountKey)) {
            return;
        }
        // The request body is a JSON array of the SYNC_KEYS names.
        JSONArray payloadArr = new JSONArray();
        for (String key : SYNC_KEYS) {
            payloadArr.put(key);
        }
        // Order matters: onErrorReturnItem sits after the merge step, so a failed request skips
        // mergeServerProfile and emits "", yet onProfileSynced still runs. The merge catches its
        // own errors, so they never reach that operator.
        Observable.just(payloadArr.toString())
                .compose(RxDisposables.connectedToMain())
                .flatMap(UeRequests::getProperties)
                .doOnNext(props -> mergeServerProfile(props))
                .onErrorReturnItem("")
                .doOnNext(props -> onProfileSynced(props))
                .subscribe();
    }

    private void mergeServerProfile(String props) throws Exception {
        // pushPending asks for an upload after the merge; correctObj collects the keys changed
        // locally, which are saved and sent in one ProfileRefreshEvent.
        boolean pushPending = false;
        JSONObject correctObj = null;
        try {
            // init pending updates
            pendingUpdates = new JSONObject();
            // ue properties
            JSONArray jsonArr = new JSONArray(props);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject object = jsonArr.getJSONObject(i);
                // Each array item holds one property as a name/value pair; a later duplicate of a
                // name overwrites the earlier one.
                String name = object.optString("MtcUePropertyNameKey");
                String value = object.optString("MtcUePropertyValueKey");
                pendingUpdates.put(name, value);
            }
            // merge updates
            double propKeyTimestamp;
            try {
                // The server's PropTimestamp is one number for its whole set, in the seconds
                // pushPendingUpdates writes. A missing or unparsable value means 0, so any local
                // stamp above 0 then beats the server.
                propKeyTimestamp = Double.parseDouble(pendingUpdates.optString("PropTimestamp"));
            } catch (NumberFormatException e) { propKeyTimestamp = 0; }
            for (String key : SYNC_KEYS) {
                if ("PropTimestamp".equals(key)
                        || "app".equals(key)
                        || "theme".equals(key)) {
                    // These three are kept out of the comparison: the timestamp is metadata, "app"
                    // is handled below, and theme is not merged here at all.
                    continue;
                }
                // The per-key local stamp against the server's single stamp decides the winner; a
                // key missing on either side compares as "".
                double clientKeyTimestamp = propTimestamps.optDouble(key, 0);
                String clientKeyValue = properties.optString(key);
                String serverKeyValue = pendingUpdates.optString(key);
                // Example: server stamp 1000, local stamp 900, local "A", server "B" gives a local
                // "B"; with a local stamp of 1100 the server is sent "A". Ties go to the server,
                // and a key absent on the server reads as "" and replaces a local value whose
                // stamp is not newer.
                if (!serverKeyValue.equals(clientKeyValue) && clientKeyTimestamp <= propKeyTimestamp) {
                    // correct local
                    properties.put(key, serverKeyValue);
                    if (correctObj == null) {
                        correctObj = new JSONObject();
                    }
                    correctObj.put(key, serverKeyValue);
                    Logger.info("JTProfileManager", "correctToLocal(" + key + "):" + serverKeyValue);
                } else if (!clientKeyValue.equals(serverKeyValue) && propKeyTimestamp < clientKeyTimestamp) {
                    // correct server
                    pendingUpdates.put(key, clientKeyValue);
                    pushPending = true;
                    Logger.info("JTProfileManager", "correctToServer(" + key + "):" + clientKeyValue);
                }
            }
            // app
            String packageName = context.getPackageName();
            String packageNameServer =pendingUpdates.optString("app");
            // The server's "app" entry is kept equal to this package name, so any other value
            // there starts an upload.
            if (!TextUtils.equals(packageName, packageNameServer)) {
                pendingUpdates.put("app", packageName);
                pushPending = true;
            }
            // thumbnailUrl
            String thumbnailUrl = properties.optString("thumbnailUrl");
            // FileStorage.rewriteHost may change the avatar URL; a changed, non-empty result
            // replaces the local value and is pushed as well.
            String thumbnailUrl2 = FileStorage.rewriteHost(thumbnailUrl);
            if (!TextUtils.isEmpty(thumbnailUrl2) && !thumbnailUrl2.equals(thumbnailUrl)) {
                properties.put("thumbnailUrl", thumbnailUrl2);
                if (correctObj == null) {
                    correctObj = new JSONObject();
                }
                correctObj.put("thumbnailUrl", thumbnailUrl2);
                pendingUpdates.put("thumbnailUrl", thumbnailUrl2);
                pushPending = true;
            }
            // hdAvatarUrl
            String hdAvatarUrl = properties.optString("hdAvatarUrl");
            String hdAvatarUrl2 = FileStorage.rewriteHost(hdAvatarUrl);
            if (!TextUtils.isEmpty(hdAvatarUrl2) && !hdAvatarUrl2.equals(hdAvatarUrl)) {
                properties.put("hdAvatarUrl", hdAvatarUrl2);
                if (correctObj == null) {
                    correctObj = new JSONObject();
                }
                correctObj.put("hdAvatarUrl", hdAvatarUrl2);
                pendingUpdates.put("hdAvatarUrl", hdAvatarUrl2);
                pushPending = true;
            }

            // If one of these two avatar is empty. Replace with the other if it's not empty.
            if (TextUtils.isEmpty(thumbnailUrl2) && !TextUtils.isEmpty(hdAvatarUrl2)) {
                properties.put("thumbnailUrl", hdAvatarUrl2);
                if (correctObj == null) {
                    correctObj = new JSONObject();
                }
                correctObj.put("thumbnailUrl", hdAvatarUrl2);
                pendingUpdates.put("thumbnailUrl", hdAvatarUrl2);
                pushPending = true;

            } else if (TextUtils.isEmpty(hdAvatarUrl2) && !TextUtils.isEmpty(thumbnailUrl2)) {
                properties.put("hdAvatarUrl", thumbnailUrl2);
                if (correctObj == null) {
                    correctObj = new JSONObject();
                }
                correctObj.put("hdAvatarUrl", thumbnailUrl2);
                pendingUpdates.put("hdAvatarUrl", thumbnailUrl2);
                pushPending = true;
            }

            // im ringtone uri
            PreferenceRingtoneInfo pref = GsonUtils.fromJson(AppPrefs.getImRingtone(context), PreferenceRingtoneInfo.class);
            String serverValue = pendingUpdates.optString("ringtoneIM");
            String localValue = properties.optString("ringtoneIM");
            if (pref != null) {
                if (!TextUtils.equals(localValue, pref.getUriOrKey())) {
                    properties.put("ringtoneIM", pref.getUriOrKey());
                    if (correctObj == null) {
                        correctObj = new JSONObject();
                    }
                    correctObj.put("ringtoneIM", pref.getUriOrKey());
                }
                if (!TextUtils.equals(serverValue, pref.getUriOrKey())) {
                    pendingUpdates.put("ringtoneIM", pref.getUriOrKey());
                    pushPending = true;
                }
            } else if (RingtonePlayer.isRingtoneValid(context, serverValue)) {
                if (!TextUtils.equals(serverValue, localValue)) {
                    properties.put("ringtoneIM", serverValue);
                    if (correctObj == null) {
                        correctObj = new JSONObject();
                    }
                    correctObj.put("ringtoneIM", serverValue);
                }
                // Update to local pref
                RingtonePlayer.saveRingtone(context, serverValue);
            }
            // Only local corrections need saving; a merge that only pushes leaves properties as
            // they were.
            if (correctObj != null) {
                saveProperties();
            }
            // postRefreshEvent ignores null, so an event is posted only when some local value
            // changed.
            postRefreshEvent(correctObj);
            // push pending
            if (pushPending) {
                // The push sends every entry of pendingUpdates, which now holds the server's
                // values with the local winners written over them.
                pushPendingUpdates();
            }
        } catch (Exception e) {
            Logger.errorWithException("JTProfileManager", "refresh server fail", e);
        }
    }

    /**
     * Runs after every sync attempt, successful or not, through the chain in syncToServer; in kids
     * mode it re-applies blockStrangers through putProperty.
     */
    private void onProfileSynced(String props) throws Exception {
        if (App.isKidsMode()) {
            setBlockStrangers(true);
        }
    }

    public void migrateAndSyncAccount() {

        if (TextUtils.isEmpty(accountKey)) {
            return;
        }

        // Both the stored copy and MtcUeDb are read below, so nothing runs before MtcDelegate is
        // initialized.
        if (!MtcDelegate.isInitialized()) {
            return;
        }

        boolean localUeUpdated = false;
        boolean serverUeUpdated = false;

        // Migrate manager version
        int currentVersion = properties.optInt("managerVersion");
        // Steps run from the stored managerVersion plus one up to this value. Example: stored 3
        // runs cases 4, 5 and 6, and a fresh profile at 0 runs all six.
        int latestVersion = 6;
        if (currentVersion < latestVersion) {
            try {
                // A throw from any step skips the version bump below, so all pending steps run
                // again on the next call; steps that catch their own errors still count as done.
                for (int version = currentVersion + 1; version < latestVersion + 1; version++) {
                    switch (version) {
                        case 1: {
                            // Create friend entries for conversations that have none.
                            Realm realm = null;
                            try {
                                realm = RealmHelper.getRealm(context);
                                RealmResults<Conversation> list = ConversationManager.queryTopConversations(realm);
                                if (list.size() > 0) {
                                    realm.beginTransaction();
                                    try {
                                        for (Conversation conversation : list) {
                                            // A conversation whose member list already has a first
                                            // element is skipped, so only conversations without
                                            // any friend entry get one.
                                            Object existedEntry = ((io.realm.OrderedRealmCollection) conversation.getMemberList()).first((Object) null);
                                            if (existedEntry != null) {
                                                continue;
                                            }
                                            realm.copyToRealmOrUpdate(new FriendEntry()
                                                    .withUid(conversation.getUid())
                                                    .withTimestamp(conversation.getTimestamp())
                                                    .withServerFriend(BuddyRelationSync.findOrCreateRelationWithFlag(realm, conversation.getUid(), conversation.getUri(), false))
                                                    .withConversation(conversation));
                                        }
                                        realm.commitTransaction();
                                    } catch (Throwable e) {
                                        // A failure rolls back the whole batch and is not
                                        // rethrown, so the migration still moves past this step.
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                    }
                                }
                            } finally {
                                // The Realm is closed on every path, including after a rollback.
                                if (realm != null) {
                                    realm.close();
                                }
                            }
                            break;
                        }
                        case 2: {
                            String wifiTrafficModePref = MtcProfDb.Mtc_ProfDbGetExtParm("settings_wifi_traffic_mode");
                            if (!TextUtils.isEmpty(wifiTrafficModePref)) {
                                try {
                                    // Stored settings are shifted up by one before being passed
                                    // on; a value that does not parse is skipped.
                                    TrafficModeActivity.setWifiTrafficMode(context, Integer.valueOf(wifiTrafficModePref) + 1);
                                } catch (Throwable ignored) { }
                            }
                            String cellularTrafficModePref = MtcProfDb.Mtc_ProfDbGetExtParm("settings_cellular_traffic_mode");
                            if (!TextUtils.isEmpty(cellularTrafficModePref)) {
                                try {
                                    TrafficModeActivity.setCellularTrafficMode(context, Integer.valueOf(cellularTrafficModePref) + 1);
                                } catch (Throwable ignored) { }
                            }
                            break;
                        }
                        case 3: {
                            int registerVersion = properties.optInt("registerVersion");
                            if (registerVersion > 0 && getSignUpDate() <= 0) {
                                // Only profiles that carried registerVersion and have no sign-up
                                // date get one of two fixed second values, chosen by a
                                // ChannelUtils check; setSignUpDate goes through putProperty and
                                // is saved at once.
                                setSignUpDate(ChannelUtils.isAmazon(context) ? 1571151600 : 1566622020);
                            }
                            // The old key is dropped from both the profile and AppPrefs whether or
                            // not a date was set.
                            properties.remove("registerVersion");
                            AppPrefs.getPrefs(context).edit()
                                    .remove("key_register_version")
                                    .apply();
                            break;
                        }
                        case 4: {
                            // Steps 4 to 6 only delete keys; the deletions are saved with the rest
                            // once localUeUpdated is set.
                            properties.remove("Ringtone_voice");
                            properties.remove("Ringtone_group");
                            break;
                        }
                        case 5: {
                            properties.remove("ringtoneVoice");
                            properties.remove("ringtoneGroup");
                            break;
                        }
                        case 6: {
                            properties.remove("adRewards");
                            break;
                        }
                    }
                }
                // Recording the version and setting localUeUpdated makes the end of the method
                // save every migration change.
                properties.put("managerVersion", latestVersion);
                localUeUpdated = true;
            } catch (Throwable e) {
                Logger.errorWithException("JTProfileManager", "upgrade manager version fail", e);
            }
        }

        // Sync phone number
        try {
            // In the blocks below, "server" means the stored properties copy and "local" means
            // MtcUeDb. An empty MtcUeDb value is filled from properties, and a non-empty one that
            // differs overwrites properties. Example: MtcUeDb "" and stored "x" give MtcUeDb "x".
            String serverPhoneNumber = properties.optString("Ue.PhoneNumber");
            String localPhoneNumber = MtcUeDb.Mtc_UeDbGetPhone();
            if (TextUtils.isEmpty(localPhoneNumber) && !TextUtils.isEmpty(serverPhoneNumber)) {
                phoneNumber = serverPhoneNumber;
                MtcUeDb.Mtc_UeDbSetPhone(serverPhoneNumber);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localPhoneNumber) && !localPhoneNumber.equals(serverPhoneNumber)) {
                phoneNumber = localPhoneNumber;
                // Writes go straight to properties and bypass putProperty, so no timestamp, event
                // or upload queue is touched.
                properties.put("Ue.PhoneNumber", localPhoneNumber);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        try {
            // The username pairs with the sync key "cyvabexId", not with a "Ue.*" key.
            String serverId = properties.optString("cyvabexId");
            String localId = MtcUeDb.Mtc_UeDbGetUserName();
            if (TextUtils.isEmpty(localId) && !TextUtils.isEmpty(serverId)) {
                userName = serverId;
                MtcUeDb.Mtc_UeDbSetUserName(serverId);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localId) && !localId.equals(serverId)) {
                userName = localId;
                properties.put("cyvabexId", localId);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync face book identity
        try {
            String serverFacebook = properties.optString("Ue.Facebook");
            String localFacebook = MtcUeDb.Mtc_UeDbGetFacebook();
            if (TextUtils.isEmpty(localFacebook) && !TextUtils.isEmpty(serverFacebook)) {
                facebookId = serverFacebook;
                MtcUeDb.Mtc_UeDbSetFacebook(serverFacebook);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localFacebook) && !localFacebook.equals(serverFacebook)) {
                facebookId = localFacebook;
                properties.put("Ue.Facebook", localFacebook);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync google identity
        try {
            String serverGoogle = properties.optString("Ue.Google");
            String localGoogle = MtcUeDb.Mtc_UeDbGetGoogle();
            if (TextUtils.isEmpty(localGoogle) && !TextUtils.isEmpty(serverGoogle)) {
                googleId = serverGoogle;
                MtcUeDb.Mtc_UeDbSetGoogle(serverGoogle);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localGoogle) && !localGoogle.equals(serverGoogle)) {
                googleId = localGoogle;
                properties.put("Ue.Google", localGoogle);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync email identity
        try {
            String serverEmail = properties.optString("Ue.Email");
            String localEmail = MtcUeDb.Mtc_UeDbGetEmail();
            if (TextUtils.isEmpty(localEmail) && !TextUtils.isEmpty(serverEmail)) {
                email = serverEmail;
                MtcUeDb.Mtc_UeDbSetEmail(serverEmail);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localEmail) && !localEmail.equals(serverEmail)) {
                email = localEmail;
                properties.put("Ue.Email", localEmail);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync id
        try {
            String serverId = properties.optString("Ue.Id");
            String localId = MtcUeDb.Mtc_UeDbGetId();
            // Id has no fill-back direction: whenever the two differ, an empty MtcUeDb value
            // included, MtcUeDb wins.
            if (!TextUtils.equals(serverId, localId)) {
                id = localId;
                properties.put("Ue.Id", localId);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync id type
        try {
            int serverIdType = properties.optInt("Ue.IdType", 0);
            int localIdType = MtcUeDb.Mtc_UeDbGetIdType();
            // For the id type, 0 plays the role of empty.
            if (localIdType == 0 && serverIdType != 0) {
                idType = serverIdType;
                MtcUeDb.Mtc_UeDbSetIdType(serverIdType);
                serverUeUpdated = true;
            } else if (localIdType != 0 && localIdType != serverIdType) {
                idType = localIdType;
                properties.put("Ue.IdType", localIdType);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync id type x
        try {
            String serverIdTypeX = properties.optString("Ue.IdTypeX");
            String localIdTypeX = MtcUeDb.Mtc_UeDbGetIdTypeX();
            // Same rule as the id: MtcUeDb wins whenever the two differ.
            if (!TextUtils.equals(serverIdTypeX, localIdTypeX)) {
                idTypeX = localIdTypeX;
                properties.put("Ue.IdTypeX", localIdTypeX);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync country code for authentication
        try {
            String serverCountryCode = properties.optString("Ue.CountryCode");
            String localCountryCode = MtcUeDb.Mtc_UeDbGetAuthCountryCode();
            if (TextUtils.isEmpty(localCountryCode) && !TextUtils.isEmpty(serverCountryCode)) {
                countryCode = serverCountryCode;
                MtcUeDb.Mtc_UeDbSetAuthCountryCode(serverCountryCode);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localCountryCode) && !localCountryCode.equals(serverCountryCode)) {
                countryCode = localCountryCode;
                properties.put("Ue.CountryCode", localCountryCode);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync uid
        try {
            String serverUid = properties.optString("Ue.Uid");
            String localUid = MtcUeDb.Mtc_UeDbGetUid();
            // Same rule as the id: MtcUeDb wins whenever the two differ.
            if (!TextUtils.equals(serverUid, localUid)) {
                uid = localUid;
                properties.put("Ue.Uid", localUid);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // Sync password
        try {
            String serverPassword = properties.optString("Ue.Password");
            String localPassword = MtcUeDb.Mtc_UeDbGetPassword();
            if (TextUtils.isEmpty(localPassword) && !TextUtils.isEmpty(serverPassword)) {
                password = serverPassword;
                MtcUeDb.Mtc_UeDbSetPassword(serverPassword);
                serverUeUpdated = true;
            } else if (!TextUtils.isEmpty(localPassword) && !localPassword.equals(serverPassword)) {
                password = localPassword;
                properties.put("Ue.Password", localPassword);
                localUeUpdated = true;
            }
            // Fall back to a device password for these id types
            if (TextUtils.isEmpty(localPassword) && TextUtils.isEmpty(serverPassword)) {
                int localIdType = MtcUeDb.Mtc_UeDbGetIdType();
                if (localIdType == 5
                        || localIdType == 17
                        || localIdType == 13) {
                    localPassword = MtcDelegate.getDeviceId(context);
                    password = localPassword;
                    MtcUeDb.Mtc_UeDbSetPassword(localPassword);
                    serverUeUpdated = true;
                    properties.put("Ue.Password", localPassword);
                    localUeUpdated = true;
                }
            }
        } catch (JSONException ignored) { }

        // Sync account id
        try {
            String serverId = properties.optString("Ue.AccountId");
            String localId = MtcUeDb.Mtc_UeDbGetAccountId();
            // MtcUeDb wins whenever the two differ, as for the id.
            if (!TextUtils.equals(serverId, localId)) {
                accountId = localId;
                properties.put("Ue.AccountId", localId);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // AppVersion
        try {
            String serverAppVersion = properties.optString("Ue.AppVersion");
            String localAppVersion = MtcProfDb.Mtc_ProfDbGetAppVer();
            // The version comes from MtcProfDb, which wins whenever the two differ.
            if (!TextUtils.equals(serverAppVersion, localAppVersion)) {
                appVersion = localAppVersion;
                properties.put("Ue.AppVersion", localAppVersion);
                localUeUpdated = true;
            }
        } catch (JSONException ignored) { }

        // One save covers all changes to properties, migration steps included.
        if (localUeUpdated) {
            saveProperties();
        }

        if (serverUeUpdated) {
            // Every value written into MtcUeDb above is persisted with one provision save.
            MtcProf.Mtc_ProfSaveProvision();
        }
    }

    /**
     * Posted by putProperty for a single local change, carrying just that key and value, and only
     * for a logged-in account.
     */
    public static class ProfileUpdateEvent {
        public JSONObject p;
        ProfileUpdateEvent(JSONObject p) {
            this.p = p;
        }
    }

    /**
     * Posted after a server merge, carrying every key whose local value was corrected.
     */
    public static class ProfileRefreshEvent {
        public JSONObject p;
        ProfileRefreshEvent(JSONObject p) {
            this.p = p;
        }
    }

    private void postRefreshEvent(JSONObject p) {
        if (p == null) {
            return;
        }
        EventBus.getDefault().post(new ProfileRefreshEvent(p));
    }

    private void postUpdateEvent(JSONObject p) {
        // The logged-out "" account never posts update events, including for the defaults written
        // while its instance is built.
        if (p == null || TextUtils.isEmpty(accountKey)) {
            return;
        }
        EventBus.getDefault().post(new ProfileUpdateEvent(p));
    }

    private void pushPendingUpdates() {
        if (pendingUpdates == null) {
            return;
        }
        try {
            // Stamps the whole upload with the current time in seconds; mergeServerProfile later
            // compares the local per-key stamps against this value.
            pendingUpdates.put("PropTimestamp", String.valueOf(System.currentTimeMillis()/1000));
            JSONArray dictArr = new JSONArray();
            Iterator<String> iterator = pendingUpdates.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString turns numbers and booleans into text, so every value is uploaded as a
                // string.
                final String value = pendingUpdates.optString(key);
                // A cyvabexId that fails validation is left out of the upload, but it stays in
                // pendingUpdates.
                if ("cyvabexId".equals(key)
                        && !UsernameValidator.getInstance().validate(context, value, false)) {
                    continue;
                }
                JSONObject dict = new JSONObject();
                dict.put("MtcUePropertyNameKey", key);
                dict.put("MtcUePropertyValueKey", value);
                dictArr.put(dict);
            }
            if (dictArr.length() == 0) {
                return;
            }
            // Upload errors become false and are otherwise ignored; pendingUpdates is not cleared,
            // so later pushes send the same entries again.
            Observable.just(dictArr.toString())
                    .compose(RxDisposables.connectedToMain())
                    .flatMap(UeRequests::setProperties)
                    .onErrorReturnItem(false)
                    .subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProperties() {
        if (properties == null) {
            return;
        }
        if (propTimestamps != null) {
            try {
                // Folds propTimestamps into properties under "PropTimestamp" before writing, so
                // loadProperties can read both back from one string.
                properties.put("PropTimestamp", propTimestamps);
            } catch (Exception e) {}
        }
        // apply() writes asynchronously; the stored string is the whole profile of this account.
        getPrefs().edit().putString("JTProfileManager", properties.toString()).apply();
    }

    private void loadProperties() {
        // The preference key inside the file matches the prefix of the file name.
        String s = getPrefs().getString("JTProfileManager", null);
        if (!TextUtils.isEmpty(s)) {
            try {
                properties = new JSONObject(s);
                // A saved string that fails to parse is logged and treated as if no profile had
                // been saved.
                propTimestamps = properties.optJSONObject("PropTimestamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (properties == null) {
            properties = new JSONObject();
        }
        if (propTimestamps == null) {
            propTimestamps = new JSONObject();
        }
        // Runs on every construction, so language, device country, SIM country, version and time
        // zone are refreshed each time an instance is built; putProperty skips the values that did
        // not change.
        fillDefaults();
    }

    private void fillDefaults() {
        Locale systemLocale = LanguageUtil.getSystemLocale();
        // Lang is the app's saved language, while Device.Lang is the system one.
        setLang(LanguageUtil.getSavedLocale(context).getLanguage());
        setDeviceLang(systemLocale.getLanguage());
        setDeviceCountry(systemLocale.getCountry());
        setPhoneCountry(UiUtils.getSimCountryIso(context));
        setPublicVersion("android." + UiUtils.getVersionName(context));
        // Raw offset in seconds, without daylight saving; example: UTC+8 gives "28800".
        setTimeZone(String.valueOf(TimeZone.getDefault().getRawOffset() / 1000L));
    }

    private SharedPreferences getPrefs() {
        // One preferences file per account; the logged-out account uses the bare prefix.
        return context.getSharedPreferences("JTProfileManager" + accountKey, Context.MODE_PRIVATE);
    }

    private void putProperty(String key, Object value) {
        // A value equal to the stored one is ignored, so no stamp, save or event follows;
        // JSONObject values compare by identity here.
        if (value.equals(properties.opt(key))) {
            return;
        }
        try {
            properties.put(key, value);
            // Seconds, the same unit pushPendingUpdates uses for the server stamp.
            propTimestamps.put(key, System.currentTimeMillis()/1000);
            JSONObject p = new JSONObject();
            p.put(key, value);
            postUpdateEvent(p);
            saveProperties();
            // Only sync keys are queued, and only after a merge has created pendingUpdates; the
            // delayed task is reset on each write, so writes less than 1000 ms apart go out in one
            // push.
            if (SYNC_KEYS.contains(key) && pendingUpdates != null) {
                pendingUpdates.put(key, value);
                MtcDelegate.handler.removeCallbacks(refreshTask);
                MtcDelegate.handler.postDelayed(refreshTask, 1000);
            }
        } catch (Exception e) {}
    }

    private String getStringProperty(String key, String defaultValue) {
        String value = properties.optString(key);
        // Empty counts as missing, so a stored "" returns the default.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Scheduled by putProperty on MtcDelegate.handler; it pushes whatever pendingUpdates holds
     * when it runs.
     */
    private Runnable refreshTask = () -> {
        if (pendingUpdates != null) {
            pushPendingUpdates();
        }
    };
}
