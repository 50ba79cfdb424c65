/*
 * Checks the billing connection, reads the owned purchases and keeps those whose map key is one of
 * the group-1 SKU names for the given billing name. Each kept purchase that is not yet
 * acknowledged is sent to VipManager as a "plus" restore. The whole run ends as a single
 * JSONObject, and any failure is logged and replaced by an empty one. Some failure codes, and any
 * error from the restore call, start a VipManager.queryVip() refresh. Plus status comes from the
 * due time in ProfileManager, which saveExpireTime writes and isPlusActive compares with the
 * clock.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlusManager {

    /**
     * Each stage starts only after the previous one emits. takeLast(1) passes on only the result
     * of the last restored purchase. When nothing matches, the -129 error is logged and the caller
     * gets an empty JSONObject instead of an error.
     */
    public static Observable<JSONObject> queryPlusSubscription(final Context context, final PurchaseManager skuHelper, final String _name) {
        return Observable.just(new Pair<>(context, skuHelper))
                .flatMap(pair -> fetchSkuDetails(_name, pair))
                .flatMap(pair -> queryPurchases(_name, pair))
                .flatMap(purchaseMap -> filterSubscribed(skuHelper, _name, purchaseMap))
                .flatMap(purchaseInfo -> restorePurchase(context, skuHelper, _name, purchaseInfo))
                .takeLast(1).doOnError(PlusManager::logQueryError).onErrorReturnItem(new JSONObject());
    }

    private static ObservableSource<Pair<Context, PurchaseManager>> fetchSkuDetails(String _name, Pair<Context, PurchaseManager> pair) throws Exception {
        // zipWith against a one-item source completes after the first connection signal, so the
        // pair is forwarded once and pickSecond drops the Boolean.
        return pair.getSecond().checkConnected(pair.getFirst(), _name)
                .zipWith(Observable.just(pair), PlusManager::pickSecond);
    }

    private static ObservableSource<Map<String, PurchaseInfo>> queryPurchases(String _name, Pair<Context, PurchaseManager> pair) throws Exception {
        return pair.getSecond().queryPurchases(pair.getFirst(), _name);
    }

    private static ObservableSource<PurchaseInfo> filterSubscribed(PurchaseManager skuHelper, String _name, Map<String, PurchaseInfo> purchaseMap) throws Exception {
        Logger.info("PlusManager", "Plus queryPurchasedSubscription:" + purchaseMap.size());
        List<PurchaseInfo> purchaseInfos = com.google.common.collect.Lists.newArrayList();
        // Map keys are matched against the SKU names of group 1 for this billing name. A null
        // array leaves the list empty, which leads to the -129 error below.
        String[] skuNames = skuHelper.getSkuNames(1, _name);
        if (skuNames != null) {
            for (String key : purchaseMap.keySet()) {
                PurchaseInfo it = purchaseMap.get(key);
                // Keys whose value is null are skipped and never counted as a match.
                if (it == null) {
                    continue;
                }
                boolean active = false;
                for (String skuName : skuNames) {
                    if (skuName.equals(key)) {
                        active = true;
                        break;
                    }
                }
                if (active) {
                    purchaseInfos.add(it);
                }
            }
        }
        // An empty list, from no purchases or from none matching, is raised as CodedException
        // -129. The caller's error handler then re-queries VIP state.
        if (purchaseInfos.isEmpty()) {
            throw Exceptions.propagate(new CodedException(-129));
        } else {
            return Observable.fromArray(purchaseInfos.toArray(new PurchaseInfo[purchaseInfos.size()]));
        }
    }

    private static ObservableSource<JSONObject> restorePurchase(Context context, PurchaseManager skuHelper, String _name, PurchaseInfo purchaseInfo) throws Exception {
        // An acknowledged purchase needs no server call and yields an empty JSONObject.
        if (purchaseInfo.isAcknowledged()) {
            return Observable.just(new JSONObject());
        } else {
            // A failed restore triggers a VIP re-query and is swallowed as an empty JSONObject, so
            // one failing purchase does not fail the whole query.
            return VipManager.subscribe(context, purchaseInfo, "plus",
                    "restore", "PlusManager", skuHelper, _name).doOnError(error -> resyncAfterError(error)).onErrorReturnItem(new JSONObject());
        }
    }

    private static void resyncAfterError(Throwable error) throws Exception {
        VipManager.queryVip().subscribe();
    }

    private static void logQueryError(Throwable error) throws Exception {
        Logger.errorWithException("PlusManager", "Plus queryPurchasedSubscription fail", error);
        if (error instanceof CodedException) {
            CodedException e = (CodedException) error;
            // Only code -129 (raised above when nothing matches) and code -128 re-query VIP; other
            // errors are just logged.
            if (e.getCode() == -129 || e.getCode() == -128) {
                VipManager.queryVip().subscribe();
            }
        }
    }

    public static boolean isPlusActive(Context context) {
        // The due time is in epoch milliseconds, so a due of 0 or any past time reads as inactive.
        return ProfileManager.getInstance(context).getPlusDue() > System.currentTimeMillis();
    }

    static void saveExpireTime(Context context, String sku, long expireTime) {
        // Both writes are skipped when the due time is unchanged, so the stored SKU is replaced
        // only together with a new due time.
        if (expireTime == ProfileManager.getInstance(context).getPlusDue()) {
            return;
        }
        ProfileManager.getInstance(context).setPlusSku(sku);
        ProfileManager.getInstance(context).setPlusDue(expireTime);
    }

    /**
     * Keeps the parent out-call due date the server reports; 0 when the parent is not a vip.
     */
    public static void updateParentOutCall(Context context, long expireTime, boolean isVip) {
        // Written with apply(), so the value is stored asynchronously. A parent that is not a vip
        // always stores 0.
        context.getSharedPreferences("PlusManager", Context.MODE_PRIVATE).edit()
                .putLong("parentOutCallDue", isVip ? expireTime : 0)
                .apply();
    }

    public static boolean getPlusConfig(boolean isVideo) {
        return isVideo ?
                ProfileManager.getInstance().isVideoRecordTimeout()
                : ProfileManager.getInstance().isVoiceRecordTimeout();
    }

    /**
     * Zip combiner for fetchSkuDetails: it ignores the connection result and returns the pair
     * unchanged.
     */
    private static Pair<Context, PurchaseManager> pickSecond(Boolean billingClient, Pair<Context, PurchaseManager> pair) throws Exception {
        return pair;
    }

}
