/*
 * Ties user-scoped background work to the login lifecycle through static methods and one static
 * flag. onUserInitialized migrates the account and records an analytics event. It then sets up
 * messaging, conversations, relation and group receivers and real-name support, and starts the
 * resident service when that is enabled. initIfReady runs its sync work once per login, and
 * onLogout clears the flag, the profile and the contact observer. Relation sync is asynchronous: a
 * callback registered with MtcNotify receives the server's relation list and copies changed
 * identifiers into the profile.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactSyncObserver;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.helpers.RealNameHelper;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSessionManager {
    /**
     * Guards initIfReady so its sync work runs at most once until onLogout resets it.
     */
    private static boolean initialized;
    private static String LOG_TAG = "MomentCatcher";

    public static void onUserInitialized(Context context) {
        Logger.info(LOG_TAG, "onUserInitialized");
        //init user-related managers
        ProfileManager.getInstance(context).migrateAndSyncAccount();
        // The event name joins id type and id with a colon, so type 3 with id abc gives "3:abc".
        EventTracker.trackEvent(context, ProfileManager.getInstance(context).getIdTypeX() + ":" + ProfileManager.getInstance(context).getId());
        MessageManager.init();
        ConversationManager.fixConversations();
        BuddyRelationSync.registerBuddyChangedReceiver(context);
        GroupManager.registerGroupReceiver(context);
        RealNameHelper.Companion.getInstance().realNameSDKInit(context);

        if (MtcService.isResidentNotificationEnabled(context)) {
            UiUtils.startService(context, MtcService.class, "MomentCatcher");
        }
    }

    static boolean initIfReady(Context context) {
        // Returns false both when already initialized and when not yet logged in, so a caller can
        // try again after login.
        if (!initialized && MtcDelegate.isLoggedIn()) {
            // The flag is set before the sync calls, so if one of them throws, the work is still
            // not repeated until logout.
            initialized = true;
            syncRelations();
            ContactManager.startSync(context);
            ContactSyncObserver.getInstance().registerObserver(context);
            CreditManager.fetchCredits(context);
            //check plus
            VipManager.queryVip().subscribe();
            return true;
        }
        return false;
    }

    static void onLogout(Context context) {
        ProfileManager.reset();
        // Clearing the flag lets the first initIfReady after the next login run the sync again.
        initialized = false;
        ContactSyncObserver.getInstance().unregisterObserver(context);
    }

    private static void syncRelations() {
        // the callback cookie is passed as the request cookie
        MtcUe.Mtc_UeGetAllRelations(MtcNotify.addCallback((callbackName, param1, param2) -> handleRelationsResult(callbackName, param1, param2)));
    }

    private static void handleRelationsResult(String callbackName, int cookie, String data) {
        // The callback is removed first, for every notification name, so a failed request does not
        // leave it registered.
        MtcNotify.removeCallback(cookie);
        if ("MtcUeGetAllRelationsOkNotifcation".equals(callbackName)) {
            try {
                // Defaults are empty strings, so a type missing from the server list overwrites a
                // stored value with empty in the comparisons below.
                String phoneNumber = "";
                String userName = "";
                String facebook = "";
                String google = "";
                String email = "";

                JSONArray array = new JSONArray(data);
                // When a type appears more than once, the last entry wins, and entries with any
                // other id type are skipped.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject relation = array.getJSONObject(i);
                    String idType = relation.optString("MtcUeIdTypeKey");
                    if ("phone".equals(idType)) {
                        phoneNumber = relation.optString("MtcUeIdKey");
                    } else if ("username".equals(idType)) {
                        userName = relation.optString("MtcUeIdKey");
                    } else if ("facebook".equals(idType)) {
                        facebook = relation.optString("MtcUeIdKey");
                    } else if ("email".equals(idType)) {
                        email = relation.optString("MtcUeIdKey");
                    } else if ("google".equals(idType)) {
                        google = relation.optString("MtcUeIdKey");
                    }
                }

                // The profile's own id type protects one field: type 1 keeps the phone number,
                // type 5 keeps Facebook and type 13 keeps Google.
                int idType = ProfileManager.getInstance().getIdType();

                String uid = MtcUeDb.Mtc_UeDbGetUid();
                // The profile uid is rewritten only when the database uid differs from the one the
                // live UE reports.
                if (!TextUtils.equals(uid, MtcUe.Mtc_UeGetUid())) {
                    ProfileManager.getInstance().setUid(MtcUe.Mtc_UeGetUid());
                }

                if (idType != 1
                        && !TextUtils.equals(ProfileManager.getInstance().getPhoneNumber(), phoneNumber)) {
                    ProfileManager.getInstance().setPhoneNumber(phoneNumber);
                    // App receives whatever CountryManager.getCallingCodeOf returns for the new
                    // number, not the number itself.
                    App.setPhoneNumber(CountryManager.getCallingCodeOf(phoneNumber));
                }
                // Username and email have no id-type guard and always follow the server list.
                if (!TextUtils.equals(ProfileManager.getInstance().getUserName(), userName)) {
                    ProfileManager.getInstance().setUserName(userName);
                }
                if (idType != 5
                        && !TextUtils.equals(ProfileManager.getInstance().getFacebook(), facebook)) {
                    ProfileManager.getInstance().setFacebook(facebook);
                }
                if (idType != 13
                        && !TextUtils.equals(ProfileManager.getInstance().getGoogle(), google)) {
                    ProfileManager.getInstance().setGoogle(google);
                }
                if (!TextUtils.equals(ProfileManager.getInstance().getEmail(), email)) {
                    ProfileManager.getInstance().setEmail(email);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
