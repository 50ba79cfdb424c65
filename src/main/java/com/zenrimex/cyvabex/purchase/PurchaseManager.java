/*
 * Routes purchase requests by platform name to one of a set of PurchasePlatform plugins, taken
 * from the App when it exists and otherwise a single UnsupportedPurchasePlatform. Synchronous
 * lookups scan the array for an equal getName() and fall back to a fixed value (an error, three
 * empty strings, 0 or null) when none matches. Reactive calls go through findPlatformAsync, which
 * instead falls back to the first platform, then zip the found platform with the caller's
 * arguments and flatMap into the matching platform method. convertProductId maps a product key
 * between two platforms by its position in their parallel SKU arrays.
 */
package com.zenrimex.cyvabex.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 支付管理器
 */

public class PurchaseManager {

    /**
     * Set once by a constructor; the lookups that return from inside their loop take the first
     * plugin whose name matches.
     */
    private PurchasePlatform[] platforms;

    public PurchaseManager() {
        // Without an App instance the manager still works, with one platform whose reactive calls
        // either error with code -128 or emit false.
        if (App.getInstance() != null) {
            platforms = App.getInstance().createPlugins();
        } else {
            platforms = new PurchasePlatform[]{new UnsupportedPurchasePlatform()};
        }
    }

    /**
     * A manager over a store's own platforms instead of the App's plugins.
     */
    protected PurchaseManager(PurchasePlatform... platforms) {
        this.platforms = platforms;
    }

    /**
     * 查询可使用的支付平台
     */
    public Observable<Boolean> checkAllAvailable(Context context) {
        // flatMap merges every platform's check, toList waits until all of them complete, and the
        // list is replaced by a single true whatever the individual results; an error from any
        // platform ends the stream with that error instead.
        return Observable.fromArray(platforms)
                .flatMap(purchasePlatform -> purchasePlatform.checkAvailable(context))
                .toList()
                .map(list -> true)
                .toObservable();
    }

    public Observable<Boolean> checkAvailable(final Context context, final String platform) {
        // Only the first platform with an equal name answers; an unknown name gives an error
        // Observable with code -128 rather than throwing.
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.checkAvailable(context);
            }
        }
        return Observable.error(new CodedException(-128));
    }

    /**
     * 解绑所有支付平台资源
     */
    public void initializeAll() {
        // With no scheduler, fromArray emits synchronously, so each platform's release() has run
        // by the time subscribe() returns.
        Observable.fromArray(platforms)
                .doOnNext(PurchasePlatform::release)
                .subscribe();
    }

    /**
     * 查询是否连接成功
     */
    public Observable<Boolean> checkConnected(final Context context, final String platform) {
        // Same lookup as checkAvailable, also erroring with -128 for an unknown name.
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.checkConnected(context);
            }
        }
        return Observable.error(new CodedException(-128));
    }

    /**
     * 查询商品详情
     */
    public Observable<Map<String, PurchaseItemDetail>> queryProductDetails(final Context context, final boolean isSubscriptions, final List<String> skuIdList, final String platform) {
        // Observable.just emits once, so zipWith pairs the single platform found with one nested
        // Pair of (context, (isSubscriptions, skuIdList)), which flatMap unpacks into the platform
        // call; the emitted map is whatever that platform emits.
        return findPlatformAsync(platform)
                .zipWith(Observable.just(new Pair<>(context, new Pair<>(isSubscriptions, skuIdList))), Pair::new)
                .flatMap(pair -> {
                    return pair.getFirst().queryProductDetails(pair.getSecond().getFirst(), pair.getSecond().getSecond().getFirst(), pair.getSecond().getSecond().getSecond());
                });
    }

    /**
     * 查询商品列表
     */
    public Observable<Map<String, PurchaseInfo>> queryProducts(final Context context, final String platform) {
        // Here the zip puts the context first and the platform second, the reverse of the other
        // methods, so getSecond() is the platform.
        return findPlatformAsync(platform)
                .zipWith(Observable.just(context), (purchasePlatform, c) -> new Pair<>(c, purchasePlatform))
                .flatMap(pair -> pair.getSecond().queryProducts(pair.getFirst()));
    }

    /**
     * 查询订阅列表
     */
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(final Context context, final String platform) {
        return findPlatformAsync(platform).zipWith(Observable.just(context), (purchasePlatform, c) -> new Pair<>(c, purchasePlatform))
                .flatMap(pair -> pair.getSecond().querySubscriptions(pair.getFirst()));
    }

    /**
     * 查询已购买的商品
     */
    public Observable<Map<String, PurchaseInfo>> queryPurchases(final Context context, final String platform) {
        return findPlatformAsync(platform).zipWith(Observable.just(context), (purchasePlatform, c) -> new Pair<>(c, purchasePlatform))
                .flatMap(pair -> pair.getSecond().queryPurchases(pair.getFirst()));
    }

    /**
     * 发起支付流程
     */
    public Observable<PurchaseInfo> purchase(final Activity activity, final PurchaseInfo purchaseInfo, final String platform) {
        // The platform's purchase gets null for oldPurchaseInfo, so this path never passes a
        // previous purchase.
        return findPlatformAsync(platform).zipWith(Observable.just(new Pair<>(activity, purchaseInfo)), Pair::new)
                .flatMap(pair -> pair.getFirst().purchase(pair.getSecond().getFirst(), pair.getSecond().getSecond(), null));
    }

    /**
     * 查询道具是否已购买
     */
    public Observable<Boolean> checkPurchased(final Context context, final PurchaseInfo purchaseInfo, final String platform) {
        return findPlatformAsync(platform).zipWith(Observable.just(new Pair<>(context, purchaseInfo)), Pair::new)
                .flatMap(pair -> pair.getFirst().isPurchased(pair.getSecond().getFirst(), pair.getSecond().getSecond()));
    }

    /**
     * 确认购买信息
     */
    public Observable<Boolean> acknowledge(final PurchaseInfo purchaseInfo, final String platform) {
        // Acknowledging is delegated to the platform's verifyPurchase; the unsupported platform
        // answers false.
        return findPlatformAsync(platform).zipWith(Observable.just(purchaseInfo), Pair::new)
                .flatMap(pair -> pair.getFirst().verifyPurchase(pair.getSecond()));
    }

    /**
     * 获取SKU数组
     */
    public String[] getSkuIds(int type, String platform) {
        // An unknown platform yields the shared three-empty-string array, not null.
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getSkuIds(type);
            }
        }
        return PurchasePlatform.EMPTY_STRINGS;
    }

    /**
     * 获取指定SKU名称
     */
    public String[] getSkuNames(int type, String platform) {
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getSkuNames(type);
            }
        }
        // An unknown platform yields null.
        return null;
    }

    /**
     * 获取指定SKU价格
     */
    public String[] getSkuPrices(int type, String platform) {
        // Same fallback as getSkuIds for an unknown platform.
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getSkuPrices(type);
            }
        }
        return PurchasePlatform.EMPTY_STRINGS;
    }

    /**
     * An unknown platform yields status 0 here, and null from getDescription and getLocale below.
     */
    public int getStatus(int product, String platform) {
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getStatus(product);
            }
        }
        return 0;
    }

    public String getDescription(int product, String platform) {
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getDescription(product);
            }
        }
        return null;
    }

    public String getLocale(int product, String platform) {
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(platform)) {
                return purchasePlatform.getLocale(product);
            }
        }
        return null;
    }

    /**
     * Reports the first platform's name, the same platform findPlatformAsync falls back to.
     */
    public String getName() {
        return platforms[0].getName();
    }

    public int getPlatformCount() {
        return platforms.length;
    }

    /**
     * 获取支持商品的平台数组
     */
    public List<String> getSupportedPlatforms(int feature, boolean isSubscriptions, int count) {
        // Names come out in the platform array's order, one per platform whose supportsFeature is
        // true; an empty list means none qualify.
        List<String> supported = com.google.common.collect.Lists.newArrayList();
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.supportsFeature(feature, isSubscriptions, count)) {
                supported.add(purchasePlatform.getName());
            }
        }
        return supported;
    }

    /**
     * Same platform or an empty id returns the id unchanged, an unknown platform returns null,
     * then the price arrays, the id arrays and the name arrays are tried in that order. Example:
     * source prices ["p1","p2","p3"] and id "p2" give index 1, so the target's prices[1] is
     * returned, or its ids[1] if that price is empty.
     */
    public String convertProductId(String id, String fromPlatform, String toPlatform, int product) {
        if (fromPlatform.equals(toPlatform)) {
            return id;
        }
        if (TextUtils.isEmpty(id)) {
            return id;
        }
        PurchasePlatform fromPurchasePlatform = null;
        PurchasePlatform toPurchasePlatform = null;
        // The loop does not stop at a match, so for duplicate names the last matching platform is
        // kept.
        for (PurchasePlatform purchasePlatform : platforms) {
            if (purchasePlatform.getName().equals(fromPlatform)) {
                fromPurchasePlatform = purchasePlatform;
            }
            if (purchasePlatform.getName().equals(toPlatform)) {
                toPurchasePlatform = purchasePlatform;
            }
        }
        if (fromPurchasePlatform == null || toPurchasePlatform == null) {
            return null;
        }

        //Price equals
        int priceIndex = Arrays.asList(fromPurchasePlatform.getSkuPrices(product)).indexOf(id);
        // The target arrays are indexed with the source's position, so they must be at least as
        // long as the source's; when both target entries are empty the search goes on to the id
        // arrays.
        if (priceIndex >= 0) {
            String[] priceArray = toPurchasePlatform.getSkuPrices(product);
            if (!TextUtils.isEmpty(priceArray[priceIndex])) {
                return priceArray[priceIndex];
            } else {
                String[] idArray = toPurchasePlatform.getSkuIds(product);
                if (!TextUtils.isEmpty(idArray[priceIndex])) {
                    return idArray[priceIndex];
                }
            }
        }

        //Id equals
        int idIndex = Arrays.asList(fromPurchasePlatform.getSkuIds(product)).indexOf(id);
        if (idIndex >= 0) {
            String[] idArray = toPurchasePlatform.getSkuIds(product);
            if (!TextUtils.isEmpty(idArray[idIndex])) {
                return idArray[idIndex];
            } else {
                String[] priceArray = toPurchasePlatform.getSkuPrices(product);
                if (!TextUtils.isEmpty(priceArray[idIndex])) {
                    return priceArray[idIndex];
                }
            }
        }

        //Name equals
        String[] fromNameArray = fromPurchasePlatform.getSkuNames(product);
        String[] toNameArray = toPurchasePlatform.getSkuNames(product);
        // getSkuNames may return null, so both arrays are checked; a name match returns the target
        // entry even if it is empty.
        if (fromNameArray != null && toNameArray != null) {
            int nameIndex = Arrays.asList(fromNameArray).indexOf(id);
            if (nameIndex >= 0) {
                return toNameArray[nameIndex];
            }
        }

        // No source array held the id.
        return null;
    }

    private Observable<PurchasePlatform> findPlatformAsync(String platform) {
        // The lookup runs inside map, so it happens at subscription, not when the method is
        // called; an unknown name is logged and answered by platforms[0] instead of an error,
        // unlike the synchronous lookups.
        return Observable.just(platform).map(p -> {
            for (PurchasePlatform purchasePlatform : platforms) {
                if (purchasePlatform.getName().equals(p)) {
                    return purchasePlatform;
                }
            }
            Logger.error("PurchaseManagerExecutor", "getRxPurchaseManager fail, not support platform:" + p);
            return platforms[0];
        });
    }

}
