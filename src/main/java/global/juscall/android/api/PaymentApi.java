/*
 * Requests the account's payment history and call history from the payment service and turns the
 * JSON replies into PaymentRecord lists for a listener. Each fetch builds a request with accountId
 * and appName. It registers a callback with MtcNotify to get an id, then passes that id with a
 * command name to Mtc_PaymentCommon. The callback later receives a notification name and a JSON
 * string. Its handler removes the callback, parses the array under MtcPaymentInformationKey, and
 * calls onSuccess or onError depending on the notification name.
 */
package global.juscall.android.api;

import android.content.Context;

import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import global.juscall.android.listener.CallHistoryListener;
import global.juscall.android.listener.PaymentHistoryListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {

    /**
     * One record in either of two shapes: the one-argument constructor reads payment fields and
     * the two-argument one reads call fields. Fields a shape does not read keep their defaults,
     * null or 0.
     */
    public static class PaymentRecord {
        public String platform;
        public String productId;
        public double credit;
        public double curCredit;
        public long orderTime;
        public String orderId;
        public String purchaseToken;
        public int orderType;
        public String toPhoneNo;
        public long duration;

        public PaymentRecord() {
        }

        public PaymentRecord(JSONObject jsonObject) {
            orderTime = jsonObject.optLong("orderTime");
            platform = jsonObject.optString("platform");
            productId = jsonObject.optString("productId");
            // optDouble gives NaN for a missing key, and DecimalFormat then prints its NaN symbol
            // instead of a number.
            credit = jsonObject.optDouble("credit");
            curCredit = jsonObject.optDouble("curCredit");
            orderId = jsonObject.optString("orderId");
            purchaseToken = jsonObject.optString("purchaseToken");
            orderType = jsonObject.optInt("orderType");
        }

        /**
         * Chosen by overload for call-history entries: toPhoneNo, startTime and cost feed the
         * number, time and credit.
         */
        public PaymentRecord(JSONObject jsonObject, boolean callHistory) {
            toPhoneNo = jsonObject.optString("toPhoneNo");
            orderTime = jsonObject.optLong("startTime");
            // Whole seconds from millisecond times, truncated: start 1000 and end 62500 give 61. A
            // missing key reads as 0.
            duration = (jsonObject.optLong("endTime") - jsonObject.optLong("startTime")) / 1000;
            credit = jsonObject.optDouble("cost");
            platform = jsonObject.optString("platform");
            curCredit = jsonObject.optDouble("curCredit");
        }
    }

    public static void fetchCallHistory(Context context, final CallHistoryListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only printed, and the request goes out with whatever keys
            // were set.
            jsonObject.put("accountId", UserIdUtils.formatUserUriX(ProfileManager.getInstance(context).getIdTypeX(), ProfileManager.getInstance(context).getId()));
            jsonObject.put("appName", getAppName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback id ties the later notification to this listener and is passed to
        // Mtc_PaymentCommon with the command name.
        int id = MtcNotify.addCallback((name, _id, res) -> handleCallHistoryResult(listener, name, _id, res));
        MtcPayment.Mtc_PaymentCommon(id, "cyvabexCallHistory", jsonObject.toString());
    }

    private static void handleCallHistoryResult(CallHistoryListener listener, String name, int id, String res) {
        // removeCallback runs before any parsing, so it happens even when parsing fails.
        MtcNotify.removeCallback(id);
        ArrayList<PaymentRecord> records = new ArrayList<>();
        String statusReason = null;
        try {
            // A missing information object makes paymentInformation null. The resulting exception
            // is caught, so the listener gets an empty list and a null reason.
            JSONObject jsonObject = new JSONObject(res);
            JSONObject paymentInformation = jsonObject.optJSONObject("MtcPaymentInformationKey");
            String callHistory = paymentInformation.optString("callHistory");
            statusReason = paymentInformation.optString("reason");
            JSONArray arr = new JSONArray(callHistory);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject1 = arr.getJSONObject(i);
                records.add(new PaymentRecord(jsonObject1, true));
            }
        } catch (Exception e) {
            // ignore
        }
        // Any notification name other than these two calls neither listener method.
        if ("MtcPaymentExecuteActionOkNotification".equals(name)) {
            if (listener != null) {
                listener.onSuccess(records);
            }
        } else if ("MtcPaymentExecuteActionDidFailNotification".equals(name)) {
            if (listener != null) {
                listener.onError(statusReason);
            }
        }
    }

    public static void fetchPaymentHistory(Context context, final PaymentHistoryListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", UserIdUtils.formatUserUriX(ProfileManager.getInstance(context).getIdTypeX(), ProfileManager.getInstance(context).getId()));
            jsonObject.put("appName", getAppName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int id = MtcNotify.addCallback((name, _id, res) -> handlePaymentResult(listener, name, _id, res));
        MtcPayment.Mtc_PaymentCommon(id, "cyvabexPaymentHistory", jsonObject.toString());
    }

    private static void handlePaymentResult(PaymentHistoryListener listener, String name, int id, String res) {
        MtcNotify.removeCallback(id);
        ArrayList<PaymentRecord> records = new ArrayList<>();
        String reason = null;
        try {
            JSONObject jsonObject = new JSONObject(res);
            JSONObject paymentInformation = jsonObject.optJSONObject("MtcPaymentInformationKey");
            String paymentHistory = paymentInformation.optString("paymentHistory");
            reason = paymentInformation.optString("reason");
            JSONArray arr = new JSONArray(paymentHistory);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject1 = arr.getJSONObject(i);
                records.add(new PaymentRecord(jsonObject1));
            }
        } catch (Exception e) {
            // Parse errors here are printed rather than ignored. Records parsed before the error
            // are still delivered.
            e.printStackTrace();
        }
        switch (name) {
            case "MtcPaymentExecuteActionOkNotification":
                if (listener != null) {
                    listener.onSuccess(records);
                }
                break;
            case "MtcPaymentExecuteActionDidFailNotification":
                if (listener != null) {
                    listener.onError(reason);
                }
                break;
            default:
                break;
        }
    }

    private static String getAppName(Context context) {
        // Package name and version name joined by an underscore.
        return context.getApplicationContext().getPackageName() + "_" + UiUtils.getVersionName(context);
    }

}
