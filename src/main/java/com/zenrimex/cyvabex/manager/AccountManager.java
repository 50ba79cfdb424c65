/*
 * Activates a phone-number account through the Mtc client and loads friend records by URI.
 * activate first checks the session in runStep, and only when the profile holds no phone number
 * does it validate the input and start the server chain. Each server step registers a one-shot
 * MtcNotify callback, passes its id with the request and removes it when the reply arrives. The
 * auth code leads to a password fetch, and a fetch failing with reason 1 leads to a second auth
 * code and account creation. Every failure reaches the caller as onFailure followed by end, while
 * success passes through onLoginSuccess.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.UserSessionManager;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.db.ThirdPartyServerFriend;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.aidl.codes.CodeList;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activation & uid lookup
 */

public class AccountManager {


    /**
     * Internal step result: onUseAlternate fires when a login exists or the client state reaches
     * 15, and onNoPrimary fires when the profile has no phone number.
     */
    public interface AccountStepListener extends TaskCallback {
        void onUseAlternate();
        void onNoPrimary();
    }

    /**
     * onSuccess receives the session key that is also stored in AppPrefs. onFailure receives this
     * class's codes, among them 2 from onUseAlternate, 5 without network, 7 to 9 for bad input and
     * 10 for a repeat creation within 60 seconds.
     */
    public interface AccountResultListener extends TaskCallback {
        void onSuccess(String sessionKey);
        void onFailure(int reason, String... args);
    }

    /**
     * Removes itself on the first state of 15 or more, so it completes the step at most once;
     * lower states leave it registered.
     */
    private static class ServerReadyCallback implements MtcDelegate.StateListener {

        private AccountStepListener stepListener;


         ServerReadyCallback(AccountStepListener listener) {
            stepListener = listener;
        }


        @Override
        public void onStateChanged(int state, int extra) {
            if (state >= 15) {
                MtcDelegate.removeListener(this);
                if (stepListener != null) {
                    stepListener.onUseAlternate();
                    stepListener.end();
                }
            }
        }

        @Override
        public void onNetChanged(int state, int extra) {

        }
    }

    /**
     * Checks in order for an active login, then for an empty stored phone number, and either of
     * these finishes at once. A stored number instead defers onUseAlternate and end to
     * ServerReadyCallback, which never fires if the state stays below 15.
     */
    private static void runStep(AccountStepListener listener) {

        if (listener != null) listener.begin();

        if (MtcDelegate.isLoggedIn()) {
            if (listener !=null) {
                listener.onUseAlternate();
                listener.end();
            }
            return;
        }

        String phoneNumber = ProfileManager.getInstance(App.getInstance()).getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            if (listener != null) {
                listener.onNoPrimary();
                listener.end();
            }
            return;
        }

        MtcDelegate.addListener(new ServerReadyCallback(listener));
    }

    /**
     * begin is called once here. The inner step's own begin and end are empty, so the caller's end
     * comes from notifyResult or onLoginSuccess.
     */
    public static void activate(final Context context, final String countryCode, final String phoneNumber,
                                final String userName, final String password, final AccountResultListener listener) {
        if (listener != null) listener.begin();

        runStep(new AccountStepListener() {

            @Override
            public void begin() {

            }

            @Override
            public void end() {

            }

            @Override
            public void onUseAlternate() {
                // Both an active login and a stored number end activation with code 2, and no
                // request is sent.
                notifyResult(2, listener);
            }

            @Override
            public void onNoPrimary() {
                String validPhoneCode = "";
                // countryCode must match an entry of CodeList.codes exactly; otherwise
                // validPhoneCode stays empty and code 7 is reported.
                for (String pc : CodeList.codes) {
                    if (TextUtils.equals(pc, countryCode)) {
                        validPhoneCode = pc;
                        break;
                    }
                }
                if (TextUtils.isEmpty(validPhoneCode)) {
                    notifyResult(7, listener);
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    notifyResult(8, listener);
                } else if (!phoneNumber.startsWith(validPhoneCode)) {
                    notifyResult(9, listener);
                } else if (!LaunchActivity.hasResult(context, 17, validPhoneCode, phoneNumber)) {
                    notifyResult(1, listener);
                } else {

                    MtcDelegate.connectWithDefaults(context);
                    requestAuthCode(context, validPhoneCode, phoneNumber, 0,
                            userName, listener);
                }
            }
        });
    }

    /**
     * The callback is registered first so that its id can go with the request. If the request is
     * refused, the removal and code 1 are posted to MtcDelegate.handler instead of running inside
     * this call.
     */
    private static void requestAuthCode(final Context context, String validPhoneCode, String phoneNumber,
                                        final int reqType, final String userName,
                                        final AccountResultListener listener) {
        final int notifyId = MtcNotify.addCallback((notify, cookie, jsonStr) ->
                onAuthCodeNotification(reqType, context, listener, validPhoneCode, phoneNumber, userName,
                                notify, cookie, jsonStr));

        int ret = MtcUe.Mtc_UeRequestClientAuthCodeX(reqType, notifyId,
                validPhoneCode, phoneNumber, 2000);
        if (ret != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> cancelCallbackAndFail(notifyId, listener));
        }
    }

    /**
     * Removes its own callback first. On success it continues by reqType: 2 goes to account
     * creation and any other value to password fetch. On failure it passes MtcUeReasonKey, which
     * is 0 when absent, to handleFailure. A notification under any other name is dropped without
     * telling the listener.
     */
    private static void onAuthCodeNotification(int reqType, Context context,
                                               AccountResultListener listener,
                                               String validPhoneCode, String phoneNumber, String userName,
                                               String notify, int cookie, String jsonStr) {
        MtcNotify.removeCallback(cookie);
        if ("MtcUeRequestClientAuthCodeOkNotification".equals(notify)) {
            try {
                JSONObject o = new JSONObject(jsonStr);
                String authCodeKey = o.optString("MtcUeAuthCodeKey");
                if (reqType == 2) {
                    long lastTime = AppPrefs.getLastAuthTime(context);
                    long curTime = System.currentTimeMillis();
                    // Absolute seconds since the last successful creation. A stored 1,000,000 ms
                    // with now at 1,045,000 ms gives 45 and code 10, while now at 1,061,000 ms
                    // gives 61 and the account is created.
                    long diff = Math.abs(curTime - lastTime) / 1000;
                    if (diff <= 60) {
                        // a new account may be created at most once every 60 seconds
                        notifyResult(10, listener);
                    } else {
                        createAccount(context, authCodeKey, validPhoneCode, phoneNumber, userName, listener);
                    }
                } else {
                    fetchPassword(context, authCodeKey, validPhoneCode, phoneNumber, userName, listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // -1004, like -1003 and -1005 below, marks unparsable JSON and ends as code 5 or
                // 1.
                handleFailure(context, -1004, listener);
            }
        } else if ("MtcUeRequestClientAuthCodeDidFailNotification".equals(notify)) {
            try {
                JSONObject o = new JSONObject(jsonStr);
                int reason = o.optInt("MtcUeReasonKey");
                handleFailure(context, reason, listener);
            } catch (JSONException e) {
                e.printStackTrace();
                //json的问题
                handleFailure(context, -1004, listener);
            }
        }
    }

    private static void cancelCallbackAndFail(int notifyId, AccountResultListener listener) {
        MtcNotify.removeCallback(notifyId);
        notifyResult(1, listener);
    }

    /**
     * The device id becomes the password and is stored in the profile before the request, so it
     * stays stored even if creation fails. A refused request reports reason -3 through the
     * handler.
     */
    private static void createAccount(final Context context, String authCodeKey,
                                      String phoneCode, String phoneNumber, final String userName,
                                      AccountResultListener listener) {
        String pwd = MtcDelegate.getDeviceId(context);
        ProfileManager.getInstance(context).setPassword(pwd);

        final int notifyId = MtcNotify.addCallback((notify, cookie, jsonStr) ->
                onCreateNotification(context, userName, listener, notify, cookie, jsonStr));

        int ret = MtcUe.Mtc_UeCreateWithAuthCodeX(notifyId, authCodeKey, phoneCode, phoneNumber, pwd);
        if (ret != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onCreateTimeout(notifyId, context, listener));
        }
    }

    /**
     * Only a successful creation sets the last auth time, which the 60-second check reads.
     */
    private static void onCreateNotification(Context context, String userName, AccountResultListener listener,
                                             String notify, int cookie, String jsonStr) {
        MtcNotify.removeCallback(cookie);
        if ("MtcUeCreateOkNotification".equals(notify)) {
            AppPrefs.setLastAuthTime(context, System.currentTimeMillis());
            onLoginSuccess(context, true, userName, listener);
        } else if ("MtcUeCreateDidFailNotification".equals(notify)) {
            try {
                JSONObject o = new JSONObject(jsonStr);
                int reason = o.optInt("MtcUeReasonKey");
                handleFailure(context, reason, listener);
            } catch (JSONException e) {
                e.printStackTrace();
                handleFailure(context, -1003, listener);
            }
        }
    }

    private static void onCreateTimeout(int notifyId, Context context, AccountResultListener listener) {
        MtcNotify.removeCallback(notifyId);
        handleFailure(context, -3, listener);
    }

    /**
     * phoneCode and phoneNumber are kept in the callback so that reason 1 can restart at
     * requestAuthCode with type 2.
     */
    private static void fetchPassword(final Context context, String authCodeKey,
                                      final String phoneCode, final String phoneNumber,
                                      final String userName, final AccountResultListener listener) {
        final int notifyId = MtcNotify.addCallback((notify, cookie, jsonStr) ->
                onFetchPasswordNotification(context, userName, listener, phoneCode, phoneNumber,
                                notify, cookie, jsonStr));

        int ret = MtcUe.Mtc_UeFetchPasswordX(notifyId, authCodeKey, phoneCode, phoneNumber);
        if (ret != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onFetchPasswordTimeout(notifyId, context, listener));
        }
    }

    private static void onFetchPasswordNotification(Context context, String userName, AccountResultListener listener,
                                                   String phoneCode, String phoneNumber,
                                                   String notify, int cookie, String jsonStr) {
        MtcNotify.removeCallback(cookie);
        // Success logs in with firstTime false, so no sign-up date is marked.
        if ("MtcUeFetchPasswordOkNotification".equals(notify)) {
            onLoginSuccess(context, false, userName, listener);
        } else if ("MtcUeFetchPasswordDidFailNotification".equals(notify)) {
            try {
                JSONObject o = new JSONObject(jsonStr);
                int reason = o.optInt("MtcUeReasonKey");
                if (reason == 1) {
                    // the account has to be created: request a new auth code of type 2
                    requestAuthCode(context, phoneCode, phoneNumber, 2, userName,  listener);
                } else {
                    handleFailure(context, reason, listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleFailure(context, -1005, listener);
            }
        }
    }

    /**
     * Runs when Mtc_UeFetchPasswordX refuses the request; -6 then becomes code 5 or 1.
     */
    private static void onFetchPasswordTimeout(int notifyId, Context context, AccountResultListener listener) {
        MtcNotify.removeCallback(notifyId);
        handleFailure(context, -6, listener);
    }

    /**
     * Skips both calls when listener is null. data is forwarded as given and is empty at every
     * call in this class.
     */
    private static void notifyResult(int reason, AccountResultListener listener,
                                     String... data) {
        if (listener != null) {
            listener.onFailure(reason, data);
            listener.end();
        }
    }

    // maps a failure to the reported code: 5 without network, 6 for reason 5, otherwise 1
    private static void handleFailure(Context context, int reason, AccountResultListener listener,
                                      String... data) {
        // Network is checked first, so being offline wins over any reason: reason 5 while offline
        // reports 5, not 6.
        if (!MtcDelegate.checkNet(context))  {
            notifyResult(5, listener, data);
            return;
        }  else if (reason == 5) {
            notifyResult(6, listener, data);
        } else {
            notifyResult(1, listener, data);
        }
    }

    /**
     * Shared end of the creation and fetch paths. It saves the provision, logs in, records the
     * user, and updates profile data and a new UUID session key. It then tells App and
     * UserSessionManager before the listener gets onSuccess.
     */
    private static void onLoginSuccess(Context context, boolean firstTime, String userName,
                                       AccountResultListener listener) {
        // This stores the dial code of the country from UiUtils, not the activated number.
        App.setPhoneNumber(CountryManager.getDialCodeByCountry(context,
                UiUtils.getCountryCode(context)));
        MtcProf.Mtc_ProfSaveProvision();

        MtcDelegate.login(context, 1);

        MtcDelegate.setLoginedUser(context, MtcProf.Mtc_ProfGetCurUser());

        StatisticsRecorder.recordOnce(context, "user_activate");
        if (firstTime) {
            ProfileManager.getInstance(context).markSignUpDate();
        }

        // An empty userName keeps the current nickname.
        if (!TextUtils.isEmpty(userName)) {
            ProfileManager.getInstance(context).setNickName(userName);
        }

        String sessionKey = UUID.randomUUID().toString();
        AppPrefs.setSessionKey(context, sessionKey);

        App.getInstanceFrom(context).onLogin();

        UserSessionManager.onUserInitialized(context);

        if (listener != null) {
            listener.onSuccess(sessionKey);
            listener.end();
        }
    }

    /**
     * zip pairs the two single values so that loadByUri runs on subscription. ensureLoaded then
     * adds a uid lookup only for records without a server friend. Thrown exceptions reach the
     * subscriber as errors.
     */
    public static Observable<ThirdPartyServerFriend> loadByUriAsync(final Context context, final String uri) {
        return Observable.zip(
                Observable.just(context),
                Observable.just(uri),
                AccountManager::loadByUri
        )
                .flatMap(AccountManager::ensureLoaded);
    }

    /**
     * Returns the stored record through copy(), taken before the Realm closes, or a new unsaved
     * record holding only the uri.
     */
    private static ThirdPartyServerFriend loadByUri(Context context, String uri) throws Exception {
        try (io.realm.Realm realm = RealmHelper.getRealm(context)) {
            ThirdPartyServerFriend tpsf = realm.where(ThirdPartyServerFriend.class)
                    .equalTo("uri", uri)
                    .findFirst();
            if (tpsf != null) {
                return tpsf.copy();
            }
            return new ThirdPartyServerFriend().withUri(uri);
        }
    }

    private static ObservableSource ensureLoaded(final ThirdPartyServerFriend tpsf) throws Exception {
        if (tpsf.getServerFriend() != null) {
            return Observable.just(tpsf);
        }

        return Observable.zip(
                Observable.just(tpsf),
                UidLookup.findUidMap(new String[] {tpsf.getUri()}),
                AccountManager::saveWithContacts
        );
    }

    private static ThirdPartyServerFriend saveWithContacts(ThirdPartyServerFriend tpsf, Map<String, String> contacts) throws Exception {
        // uid is null when the lookup has no entry for the uri, and it is passed on as is.
        final String uid = contacts.get(tpsf.getUri());
        try (io.realm.Realm realm = RealmHelper.getRealm()) {
            // The relation is resolved outside the transaction, so its exceptions propagate
            // instead of being caught below.
            tpsf.withServerFriend(BuddyRelationSync.findOrCreateRelation(realm, uid, tpsf.getUri(), false));
            realm.beginTransaction();
            try {
                tpsf = realm.copyToRealmOrUpdate(tpsf).copy();
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return tpsf;
    }
}
