/*
 * Restores premium subscriptions from a payment platform and asks the payment service for a
 * minimum call length through a notification callback. restorePremium chains a connection check, a
 * purchase query, a filter that keeps only premium SKUs and a subscribe step for each purchase,
 * then emits only the last result. Every failure ends as an empty JSONObject, and some error codes
 * first trigger a VIP re-query. Premium status lives in ProfileManager: updatePremium writes it
 * and isPremium compares its due time with the clock.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumManager {
    /**
     * @param premiumSku    the sku of premium
     * @param premiumDue    the due of premium
     */
    static void updatePremium(Context context, String premiumSku, long premiumDue) {
        // Only the due time is compared, so a call with an unchanged due also leaves the stored
        // SKU untouched.
        if (premiumDue == ProfileManager.getInstance(context).getPremiumDue()) {
            return;
        }
        ProfileManager.getInstance(context).setPremiumSku(premiumSku);
        ProfileManager.getInstance(context).setPremiumDue(premiumDue);
    }

    public static Observable<JSONObject> restorePremium(Context context, PurchaseManager purchaseManager, String platform) {
        // takeLast(1) keeps only the final restore result when several premium purchases are
        // found. onErrorReturnItem turns any failure into an empty JSONObject, so subscribers
        // never receive onError.
        return Observable.just(new Pair<>(context, purchaseManager))
                .flatMap(pair -> queryOwnedPurchases(platform, pair))
                .flatMap(pair -> queryPurchaseHistory(platform, pair))
                .flatMap(purchases -> filterSubscriptions(purchaseManager, platform, purchases))
                .flatMap(purchase -> restoreSubscription(context, purchaseManager, platform, purchase))
                .takeLast(1)
                .doOnError(throwable -> logRestoreError(throwable))
                .onErrorReturnItem(new JSONObject());
    }

    private static ObservableSource<Pair<Context, PurchaseManager>> queryOwnedPurchases(String platform, Pair<Context, PurchaseManager> contextPaymentServicePair) throws Exception {
        // This step only waits on checkConnected. Zipping with the original pair re-emits the
        // context and manager for the next step.
        return contextPaymentServicePair.getSecond().checkConnected(contextPaymentServicePair.getFirst(), platform)
                .zipWith(Observable.just(contextPaymentServicePair), PremiumManager::passServiceContext);
    }

    private static ObservableSource<Map<String, PurchaseInfo>> queryPurchaseHistory(String platform, Pair<Context, PurchaseManager> contextPaymentServicePair) throws Exception {
        return contextPaymentServicePair.getSecond().queryPurchases(contextPaymentServicePair.getFirst(), platform);
    }

    private static ObservableSource<PurchaseInfo> filterSubscriptions(PurchaseManager purchaseManager, String platform, Map<String, PurchaseInfo> purchases) throws Exception {
        Logger.info("PremiumManager", "Premium queryPurchasedSubscription:" + purchases.size());
        List<PurchaseInfo> recoverPurchases = com.google.common.collect.Lists.newArrayList();
        // These are the premium SKUs for payment type 2 on this platform. A purchase is kept only
        // when its map key equals one of them.
        String[] premiumProductIds = purchaseManager.getSkuNames(2, platform);
        if (premiumProductIds != null) {
            for (String purchasedProductId : purchases.keySet()) {
                PurchaseInfo p = purchases.get(purchasedProductId);
                if (p == null) {
                    continue;
                }
                for (String premiumProductId : premiumProductIds) {
                    if (premiumProductId.equals(purchasedProductId)) {
                        recoverPurchases.add(p);
                        break;
                    }
                }
            }
        }
        if (recoverPurchases.isEmpty()) {
            // Code -129 marks that no premium purchase was found; logRestoreError recognises it
            // and re-queries VIP state.
            throw Exceptions.propagate(new CodedException(-129));
        }
        return Observable.fromArray(recoverPurchases.toArray(new PurchaseInfo[recoverPurchases.size()]));
    }

    private static ObservableSource<JSONObject> restoreSubscription(Context context, PurchaseManager purchaseManager, String platform, PurchaseInfo purchaseInfo) throws Exception {
        // Acknowledged purchases yield an empty JSONObject without calling VipManager.subscribe.
        if (purchaseInfo.isAcknowledged()) {
            return Observable.just(new JSONObject());
        }
        // Errors are absorbed per purchase after a VIP re-sync, so one failing purchase does not
        // stop the later ones from being processed.
        return VipManager.subscribe(context, purchaseInfo, "premium", "restore", "PremiumManager", purchaseManager, platform)
                .doOnError(throwable -> resyncOnError(throwable))
                .onErrorReturnItem(new JSONObject());
    }

    private static void logRestoreError(Throwable throwable) throws Exception {
        Logger.error("PremiumManager", "Premium queryPurchasedSubscription fail" + throwable);
        // Only codes -129 and -128 trigger a VIP re-query; any other error is only logged.
        if (throwable instanceof CodedException
                && (((CodedException) throwable).getCode() == -129
                || ((CodedException) throwable).getCode() == -128)) {
            VipManager.queryVip().subscribe();
        }
    }

    public interface MinCallLengthListener {
        void onResult(int reason, int remainingLength, String pricePerMin);
    }

    public static boolean isPremium(Context context) {
        // A due time of zero or any past time counts as not premium.
        return ProfileManager.getInstance(context).getPremiumDue() > System.currentTimeMillis();
    }

    public static void getMinCallLength(Context context, String purchasedProductId, MinCallLengthListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", purchasedProductId);
            jsonObject.put("appName", getAppId(context));
        } catch (JSONException e) {
            listener.onResult(-1, 0, "");
            return;
        }
        EventTracker.reportPaymentInvoke(context, "cyvabexGetMinCallLength");
        // The listener is called later from the notification callback, not before this method
        // returns; only the JSON error path above calls it synchronously.
        MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback((name, what, object) -> handleMinCallLengthResult(listener, context, name, what, object)), "cyvabexGetMinCallLength", jsonObject.toString());
    }

    private static void handleMinCallLengthResult(MinCallLengthListener listener, Context context, String name, int what, String object) {
        // The callback is removed first, so it runs at most once whatever the outcome.
        MtcNotify.removeCallback(what);
        if ("MtcPaymentExecuteActionOkNotification".equals(name)) {
            try {
                JSONObject o = new JSONObject(object);
                o = o.optJSONObject("MtcPaymentInformationKey");
                // optInt and optString fall back to 0 or an empty string when a field is missing,
                // so an incomplete payload still reaches the listener.
                listener.onResult(o.optInt("reason"), o.optInt("remainingLength"), o.optString("pricePerMin"));
            } catch (JSONException e) {
                listener.onResult(-1, 0, "");
            }
        } else {
            EventTracker.reportPaymentFailed(context, "cyvabexGetMinCallLength");
            listener.onResult(-1, 0, "");
        }
    }

    private static String getAppId(Context context) {
        // The app id is the fixed prefix plus the installed version name, sent as appName.
        return "cyvabex.android_" + UiUtils.getVersionName(context);
    }

    private static void resyncOnError(Throwable throwable) throws Exception {
        VipManager.queryVip().subscribe();
    }

    /**
     * Zip combiner that drops the boolean from checkConnected and keeps the pair flowing.
     */
    @SuppressWarnings("unused")
    private static Pair<Context, PurchaseManager> passServiceContext(Boolean checkConnectedOnly, Pair<Context, PurchaseManager> pair) {
        return pair;
    }
}
