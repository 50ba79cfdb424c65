/*
 * Restores credit purchases with the payment server, fetches the current balance, and stores the
 * balance and user type per signed-in uid in default shared preferences. queryPurchasedProduct
 * chains a store connection check, a subscription query, a SKU filter and restorePurchase for each
 * match. consumePurchase submits the receipt. It emits only results whose reason is 1 and
 * otherwise fails with a CodedException carrying the reason, which restorePurchase turns back into
 * a reason object. fetchCreditsWithCallback asks the payment service for the balance, and
 * onCreditResult stores it and answers an optional CreditCallback.
 */
package com.zenrimex.cyvabex.ui.out;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.PayServerTracker;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.CreditChangedEvent;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.plus.PurchaseOrder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditManager {
    private static final String TAG = "CreditManager";
    /**
     * Both preference keys get the current uid appended, so each account keeps its own values; for
     * uid "42" the credit key is "user_credit42".
     */
    private static final String KEY_CREDIT = "user_credit";
    private static final String KEY_TYPE = "user_type";

    /**
     * takeLast(1) keeps only the reason object of the last restored product. Any error along the
     * chain, including -129 when no SKU matches, is logged and replaced by an empty JSONObject, so
     * subscribers get no error. If an earlier step completes without emitting, nothing is emitted
     * at all.
     */
    public static Observable<JSONObject> queryPurchasedProduct(Context context, PurchaseManager manager, String uid) {
        return Observable.just(new Pair<>(context, manager))
                .flatMap(m -> queryProductList(uid, m))
                .flatMap(m -> queryOrderStatus(uid, m))
                .flatMap(m -> filterPurchasedProducts(manager, uid, m))
                .flatMap(m -> restoreProduct(context, manager, uid, m))
                .takeLast(1)
                .doOnError(e -> logQueryFailure((Throwable) e))
                .onErrorReturnItem(new JSONObject());
    }

    private static ObservableSource<Pair<Context, PurchaseManager>> queryProductList(String uid, Pair<Context, PurchaseManager> m) throws Exception {
        // The connection check's Boolean is waited for but discarded, because the zip re-emits the
        // context and manager. A false result still goes on to the subscription query, while an
        // error aborts the whole chain.
        return m.getSecond().checkConnected(m.getFirst(), uid)
                .zipWith(Observable.just(m), CreditManager::passThroughCredit);
    }

    private static ObservableSource<Map<String, PurchaseInfo>> queryOrderStatus(String uid, Pair<Context, PurchaseManager> m) throws Exception {
        return m.getSecond().querySubscriptions(m.getFirst(), uid);
    }

    /**
     * Keeps only purchases whose SKU appears in getSkuPrices(3, uid) and emits them one by one.
     * For map keys {a, b} and price SKUs [b, c], only b's info is emitted. Null infos are skipped,
     * and a null SKU array or no match throws CodedException(-129).
     */
    private static ObservableSource<PurchaseInfo> filterPurchasedProducts(PurchaseManager manager, String uid, Map<String, PurchaseInfo> m) throws Exception {
                List<PurchaseInfo> boughtSubs = Lists.newArrayList();
                String[] skus = manager.getSkuPrices(3, uid);
                if (skus != null) {
                    for (Object o : m.keySet()) {
                        String sku = (String) o;
                        PurchaseInfo info = m.get(sku);
                        if (info == null) {
                            continue;
                        }
                        boolean inList = false;
                        for (String mSku : skus) {
                            if (mSku.equals(sku)) {
                                inList = true;
                                break;
                            }
                        }
                        if (inList) {
                            boughtSubs.add(info);
                        }
                    }
                }

                if (boughtSubs.isEmpty()) {
                    throw Exceptions.propagate(new CodedException(-129));
                }
                return Observable.fromArray(boughtSubs.toArray(new PurchaseInfo[boughtSubs.size()]));
    }

    private static ObservableSource<JSONObject> restoreProduct(Context context, PurchaseManager manager, String uid, PurchaseInfo info) throws Exception {
        return restorePurchase(context, info, manager, uid);
    }

    private static void logQueryFailure(Throwable e) throws Exception {
        Logger.errorWithException(TAG, "queryPurchasedProduct fail", e);
    }

    /**
     * Consume failures become a {"reason": code} object instead of ending the stream, so
     * handleRestoreResult sees failures and successes in the same form.
     */
    private static Observable<JSONObject> restorePurchase(Context context, PurchaseInfo info, PurchaseManager manager, String uid) {
        return consumePurchase(context, info, "restore", TAG, manager, uid)
                .onErrorResumeNext((Throwable e) -> toReasonObject(e))
                .flatMap(o -> handleRestoreResult(manager, context, info, uid, o));
    }

    private static ObservableSource<JSONObject> toReasonObject(Throwable e) throws Exception {
        final JSONObject reasonObject = new JSONObject();
        // The error is read as a CodedException and its code becomes the reason, e.g. a -126
        // failure yields {"reason": -126}.
        reasonObject.put("reason", ((CodedException) e).getCode());
        return Observable.just(reasonObject);
    }

    private static ObservableSource<JSONObject> handleRestoreResult(PurchaseManager manager, Context context, PurchaseInfo info, String uid, JSONObject o) throws Exception {
                // optInt gives 0 and optString gives "" for missing keys, so an object without a
                // reason takes the default branch and is returned as is.
                int reason = o.optInt("reason");
                String curCredit = o.optString("curCredit");
                String userType = o.optString("userType");
                // only these results go on to the purchase check, anything else is returned as is
                switch (reason) {
                    case -117:
                    case -127:
                    case -126: {
                        break;
                    }
                    // 1 is the success code that ensureSuccess lets through, so the returned
                    // balance and type are stored before the purchase check.
                    case 1: {
                        saveCredit(curCredit);
                        saveUserType(userType);
                        break;
                    }
                    default: {
                        return Observable.just(o);
                    }
                }

                // checkPurchased runs only for its effect. Its errors are logged and become false,
                // and the zip re-emits the original result object whatever the Boolean is.
                return manager.checkPurchased(context, info, uid)
                        .doOnNext(result -> logConsumeSuccess(result))
                        .doOnError(e -> logConsumeFailure((Throwable) e))
                        .onErrorReturnItem(false)
                        .zipWith(Observable.just(o), CreditManager::passThroughResult);
    }

    private static void logConsumeSuccess(Boolean result) throws Exception {
        Logger.info(TAG, "consumePurchasedProduct success");
    }

    private static void logConsumeFailure(Throwable e) throws Exception {
        Logger.info(TAG, "consumePurchasedProduct fail:" + e.getMessage());
    }

    /**
     * Builds a PurchaseOrder with category "credit" from the store purchase, reports the attempt,
     * submits the receipt and tracks the outcome; restore calls pass TAG as betweenId. Failures
     * from handleConsumeError, such as -127, also reach ensureSuccess and become errors.
     */
    public static Observable<JSONObject> consumePurchase(Context context, PurchaseInfo info, String consumeType, String betweenId, PurchaseManager manager, String uid) {
        final PurchaseOrder plusInfo = new PurchaseOrder(context.getApplicationContext(),
                info.getSku(), info.getOrderId(), info.getPurchaseToken(),
                info.getPurchaseTime(), false,
                "credit", consumeType, betweenId);
        return Observable.just(plusInfo)
                .doOnNext(i -> reportPurchaseToServer(i))
                .compose(RxDisposables.<PurchaseOrder>connectedToMain())
                .flatMap(i -> submitReceipt(manager, uid, i))
                .onErrorResumeNext((Throwable e) -> handleConsumeError(manager, context, info, uid, e))
                .zipWith(Observable.just(plusInfo), CreditManager::reportConsumeResult)
                .map(o -> ensureSuccess(o));
    }

    private static void reportPurchaseToServer(PurchaseOrder i) throws Exception {
        PayServerTracker.reportPayServer(i.getContext(),
                i.getConsumeType(), i.getBetweenId(), i.getCategory(),
                i.getProductId());
    }

    private static ObservableSource<JSONObject> submitReceipt(PurchaseManager manager, String uid, PurchaseOrder i) throws Exception {
        // Receipt fields go as one JSON string, with orderTime as the purchase time in text form.
        // The locale comes from getLocale(3, uid), matching the SKU lookup.
        final JSONObject extra = new JSONObject();
        extra.put("appVersion", getAppVersionTag(i.getContext()));
        extra.put("orderId", i.getOrderId());
        extra.put("orderTime", String.valueOf(i.getOrderTime()));
        extra.put("purchaseToken", i.getPurchaseToken());
        extra.put("productId", i.getProductId());
        return PaymentRequests.requestPaymentInfo(manager.getLocale(3, uid), extra.toString());
    }

    /**
     * Turns a submit failure into a result object by parsing the exception detail as JSON. Reason
     * 2036 with a reasonDetail containing "2000" anywhere marks the purchase for a re-check, and
     * userType "2" forces reason -127. Detail
     * {"MtcPaymentInformationKey":{"reason":2036,"reasonDetail":"2000","userType":"2"}} gives
     * {"reason":-127} with a re-check. An empty detail gives {"reason": ex.getCode()} and no
     * re-check.
     */
    private static ObservableSource<JSONObject> handleConsumeError(PurchaseManager manager, Context context, PurchaseInfo info, String uid, Throwable e) throws Exception {
        final CodedException ex = (CodedException) e;
                boolean needRestore = false;
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(ex.getDetail())) {
                    JSONObject detail = new JSONObject(ex.getDetail());
                    JSONObject paymentObj = detail.optJSONObject("MtcPaymentInformationKey");
                    if (2036 == paymentObj.optInt("reason")) {
                        String detailList = paymentObj.optString("reasonDetail");
                        if (!TextUtils.isEmpty(detailList) && detailList.contains(String.valueOf(2000))) {
                            needRestore = true;
                        }
                    }
                    String userType = paymentObj.optString("userType");
                    if ("2".equals(userType)) {
                        object.put("reason", -127);
                    }
                }
                // if not set type error object yet , use default
                if (!object.has("reason")) {
                    object.put("reason", ex.getCode());
                }
                
                return Observable.just(new Pair<>(object, needRestore))
                        .flatMap(m -> retryRestoreIfFailed(manager, context, info, uid, m));
    }

    /**
     * When flagged, checkPurchased runs and its Boolean (false on error) is dropped. The object
     * passes on unchanged either way, so its reason still decides ensureSuccess.
     */
    private static ObservableSource<JSONObject> retryRestoreIfFailed(PurchaseManager manager, Context context, PurchaseInfo info, String uid, Pair<JSONObject, Boolean> m) throws Exception {
        if (m.getSecond()) {
            return manager.checkPurchased(context, info, uid)
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just(m.getFirst()), CreditManager::passThroughObject);
        }
        return Observable.just(m.getFirst());
    }

    /**
     * Failure reports name the reason through CodedException.codeToName; the object is returned
     * unchanged.
     */
    private static JSONObject reportConsumeResult(JSONObject r, PurchaseOrder i) throws Exception {
        int reason = r.optInt("reason");
        if (reason == 1) {
            PayServerTracker.reportPayServerSuccess(i.getContext(),
                    i.getConsumeType(), i.getBetweenId(), i.getCategory(),
                    i.getProductId());
        } else {
            PayServerTracker.reportPayServerFailure(i.getContext(),
                    i.getConsumeType(), i.getBetweenId(), i.getCategory(),
                    i.getProductId(), CodedException.codeToName(reason));
        }
        return r;
    }

    private static JSONObject ensureSuccess(JSONObject r) throws Exception {
        final int reason = r.optInt("reason");
        // Anything but 1, including a missing reason read as 0, becomes an error, so only
        // successful results leave consumePurchase.
        if (reason != 1) {
            throw Exceptions.propagate(new CodedException(reason));
        }
        return r;
    }

    /**
     * Formats to two decimals, then drops one trailing zero: "12.5" becomes "12.50" and then
     * "12.5", "3" becomes "3.00" and then "3.0", and "1.25" stays. Input that Float.valueOf cannot
     * parse throws NumberFormatException to the caller.
     */
    public static String formatCredit(String credit) {
        DecimalFormat format = new DecimalFormat("0.00");
        final String creditStr = format.format(Float.valueOf(credit));
        String newCredit = creditStr;
        if (creditStr.endsWith("0")) {
            newCredit = creditStr.substring(0, creditStr.length() - 1);
        }
        return newCredit;
    }

    /**
     * Finds the country whose dial code equals the number's dial prefix and returns the premium
     * price of the carrier with the longest matching prefix. It returns "1.0" when nothing
     * matches.
     */
    public static String getRateForNumber(Context context, String number) {
        List<OutCountry> outCountries = OutCountryManager.getInstance().getCountries(context);
        String countryCode = CountryManager.getDialPrefix(context, number);
        for (OutCountry country : outCountries) {
            if (TextUtils.equals(country.dialCode, countryCode)) {
                String num = number;
                // Only a number with a leading "+" is reduced to digits; any other number is
                // matched as given.
                if (number.startsWith("+")) {
                    num = PhoneNumbers.extractDigits(number.substring(1));
                }
                List<OutCountry.Carrier> carriers = country.carriers;
                // Tries prefixes from the whole number down to one digit, so longer prefixes win.
                // For "4479" it tests "4479", "447", "44" and "4". At one length, the first
                // carrier listing that prefix is chosen.
                for (int i = num.length(); i > 0; i--) {
                    String sub = num.substring(0, i);
                    boolean find = false;
                    for (OutCountry.Carrier carrier : carriers) {
                        for (String phoneNumber : carrier.phoneNumbers) {
                            if (TextUtils.equals(phoneNumber, sub)) {
                                find = true;
                                break;
                            }
                        }
                        if (find) {
                            return carrier.premiumPrice;
                        }
                    }
                }
            }
        }
        // default premium price is 1.0
        return "1.0";
    }

    public static void fetchCredits(Context context) {
        fetchCreditsWithCallback(context, null);
    }

    public static void fetchCreditsWithCallback(final Context context, final CreditCallback creditCallback) {
        // When not logged in, no request is made and the callback is never called.
        if (!MtcDelegate.isLoggedIn()) return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("appVersion", getAppVersionTag(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventTracker.trackEventPairs(context, "cyvabexCreditsGet", new String[0]);
        // The lambda is registered with MtcNotify, and the value addCallback returns is the
        // request's first argument. onCreditResult calls removeCallback with its int argument when
        // a result arrives.
        int ret = MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback((msg, errorCode, data) -> {
            onCreditResult(context, creditCallback, msg, errorCode, data);
        }), "cyvabexGetCredit", obj.toString());
        // When the request is not accepted, this method only tracks the failure and leaves the
        // stored balance and callback untouched.
        if (ret != Mtc.ZOK) {
            EventTracker.trackEventPairs(context, "cyvabexCreditsGetResult",
                    new String[]{"result", "fail", "error", "invokeFail"});
        }
    }

    /**
     * Success needs the OK notification and a reason of "1" in MtcPaymentInformationKey. The fail
     * notification, any other message, another reason, or unreadable JSON (including a missing
     * information object) give errorType "fail", "", "reasonNot1" or "json".
     */
    private static void onCreditResult(Context context, CreditCallback creditCallback, String msg, int errorCode, String data) {
        MtcNotify.removeCallback(errorCode);
        boolean success = false;
        String curCredit = null;
        String userType = null;
        String reason = null;
        String errorType = "";
        switch (msg) {
            case "MtcPaymentExecuteActionDidFailNotification":
                // fail
                errorType = "fail";
                break;
            case "MtcPaymentExecuteActionOkNotification":
                // success
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject informationObject = jsonObject.optJSONObject("MtcPaymentInformationKey");
                    curCredit = informationObject.optString("curCredit");
                    userType = informationObject.optString("userType");
                    reason = informationObject.optString("reason");
                    if ("1".equals(reason)) {
                        success = true;
                    } else {
                        errorType = "reasonNot1";
                    }
                } catch (Exception e) {
                    errorType = "json";
                    CrashReport.postCatchedException(new IllegalArgumentException("cyvabexCreditsGetResult json error: " + data));
                }
                break;
            default:
                break;
        }
        if (success) {
            EventTracker.trackEventPairs(context, "cyvabexCreditsGetResult", new String[]{"result", "ok"});
            saveCredit(curCredit);
            saveUserType(userType);
            if (creditCallback != null) {
                creditCallback.onCreditAndType(curCredit, userType);
            }
        } else {
            EventTracker.trackEventPairs(context, "cyvabexCreditsGetResult", new String[]{"result", "fail", "error", errorType});
            // Every failure resets the stored balance to "0" and posts CreditChangedEvent.
            // onCredit gets a reason that stays null unless an OK notification's information
            // object was read.
            saveCredit("0");
            if (creditCallback != null) {
                creditCallback.onCredit(reason);
            }
        }
    }
    /**
     * Unlike formatCredit, this keeps both decimals, so a stored "12.5" gives "12.50".
     */
    public static String getFormattedCredit() {
        DecimalFormat format = new DecimalFormat("0.00");
        final float creditFloat = loadCredit();
        return format.format(creditFloat);
    }

    /**
     * A missing entry defaults to "0.00" and an unparseable one to 0.
     */
    private static float loadCredit() {
        Context context = App.getInstance();
        final String creditStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_CREDIT + ProfileManager.getInstance().getUid(), "0.00");
        float credit = 0.0f;
        try {
            credit = Float.valueOf(creditStr);
        } catch (NumberFormatException e) {
            credit = 0.0f;
        }
        return credit;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * listeners of the CreditChangedEvent posted next read the new value.
     */
    public static void saveCredit(String credit) {
        Context context = App.getInstance();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_CREDIT + ProfileManager.getInstance().getUid(), credit).apply();
        org.greenrobot.eventbus.EventBus.getDefault().post(new CreditChangedEvent());
    }

    /**
     * Returns "0" when no type has been saved for the current uid.
     */
    public static String getUserType() {
        Context context = App.getInstance();
        final String type = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_TYPE + ProfileManager.getInstance().getUid(), "0");
        return type;
    }

    /**
     * The stored user type of the current uid, as callers that gate calling read it ("2" is a
     * fake user).
     */
    public static String getStatus() {
        return getUserType();
    }

    /**
     * Unlike saveCredit, this posts no CreditChangedEvent.
     */
    public static void saveUserType(String userType) {
        Context context = App.getInstance();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_TYPE + ProfileManager.getInstance().getUid(), userType).apply();
    }

    /**
     * A message-only dialog whose OK button just dismisses it.
     */
    public static void showFakeUserDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.Fake_user_dialog_message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * Sent as appVersion in receipts and credit requests: "cyvabex.android_" followed by the
     * version name.
     */
    private static String getAppVersionTag(Context context) {
        return "cyvabex.android" + "_" + UiUtils.getVersionName(context);
    }

    /**
     * A zip combiner that keeps the result object and drops the Boolean from checkPurchased.
     */
    private static JSONObject passThroughResult(Boolean consumed, JSONObject r) throws Exception {
        return r;
    }

    private static JSONObject passThroughObject(Boolean restored, JSONObject obj) throws Exception {
        return obj;
    }

    /**
     * A zip combiner that keeps the context and manager pair and drops the connection Boolean.
     */
    private static Pair<Context, PurchaseManager> passThroughCredit(Boolean consumed, Pair<Context, PurchaseManager> pair) throws Exception {
        return pair;
    }
}
