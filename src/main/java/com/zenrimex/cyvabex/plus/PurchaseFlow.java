/*
 * Runs a purchase as one reactive chain over a single mutable PurchaseState. The steps are: pick a
 * payment platform (asking the user only when several are offered), check availability, check the
 * connection, build the purchase request, then purchase with at most one retry. Every step mutates
 * or passes on the same state object, so later steps read fields that earlier ones rewrote, such
 * as skuId after a platform switch. purchaseProduct (payment type 5) hands the result to
 * FamilyApi.verifyPurchase and restorePurchase (type 2) hands it to VipManager.subscribe; both
 * then emit true.
 */
package com.zenrimex.cyvabex.plus;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.hmspay.HuaweiEnvChecker;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

/**
 * 选择支付平台 → 检查可用 → 检查连接 → 发起购买（错误码 9 时重试一次）。
 */
public class PurchaseFlow {

    /* 商品购买：购买完成后交由 FamilyApi 校验 */
    public static Observable<Boolean> purchaseProduct(BaseActivity activity, PurchaseManager paymentService, String skuId,
            String type, boolean buyAfterSubs) {
        // Emits true only after verifyPurchase emits; any error in the chain reaches the
        // subscriber as onError.
        return buildFlow(activity, paymentService, 5, skuId, type, buyAfterSubs, "", "")
                .flatMap(state -> FamilyApi.verifyPurchase(state.activity, state.paymentMethod, state.purchaseRecord))
                .map(code -> true);
    }

    /* 订阅购买：购买完成后交由 VipManager 处理 */
    public static Observable<Boolean> restorePurchase(BaseActivity activity, PurchaseManager paymentService, String skuId,
            String type, boolean buyAfterSubs, String developerPayload, String goodsInfo) {
        // developerPayload becomes state.source, which is written into the purchase record, while
        // goodsInfo becomes state.extra and is passed only to VipManager.subscribe.
        return buildFlow(activity, paymentService, 2, skuId, type, buyAfterSubs, developerPayload, goodsInfo)
                .flatMap(state -> VipManager.subscribe(state.activity, state.purchaseRecord, "premium", "restore",
                        state.extra, state.source, state.paymentService, state.paymentMethod))
                .map(json -> true);
    }

    private static Observable<PurchaseState> buildFlow(BaseActivity activity, PurchaseManager paymentService, int paymentType,
            String skuId, String type, boolean buyAfterSubs, String source, String extra) {
        PurchaseState state = new PurchaseState();
        state.activity = activity;
        state.paymentService = paymentService;
        state.paymentType = paymentType;

        state.skuId = skuId;
        state.paymentMethod = type;
        state.buyAfterSubs = buyAfterSubs;
        state.source = source;
        state.extra = extra;
        // The order matters because the platform choice can rewrite skuId and paymentMethod, which
        // the checks and the purchase record then use.
        return Observable.just(state)
                .flatMap(PurchaseFlow::choosePaymentService)
                .flatMap(PurchaseFlow::loadPurchaseDetails)
                .flatMap(PurchaseFlow::fetchOrder)
                .map(PurchaseFlow::buildPurchaseRecord)
                .flatMap(PurchaseFlow::verifyWithRetry);
    }

    private static ObservableSource<PurchaseState> choosePaymentService(PurchaseState contextType) {
        PurchaseManager paymentService = contextType.paymentService;
        int paymentType = contextType.paymentType;
        String oldType = contextType.paymentMethod;
        String productId = contextType.skuId;
        boolean isSubs = contextType.buyAfterSubs;
        // index is the product's position in the current platform's list, or -1 if it is absent.
        // It goes to getSupportedPlatforms together with the payment type and the subscription
        // flag.
        int index = indexOfMethod(paymentService, paymentType, productId, oldType, isSubs);
        List<String> types = paymentService.getSupportedPlatforms(paymentType, isSubs, index);
        // With exactly one supported platform, the selection sheet is skipped and the current
        // platform is kept.
        if (types.size() == 1) {
            return Observable.just(contextType);
        }
        return Observable.create(new CallbackSubscriber<PurchaseState, PurchaseState, List<String>>(
                contextType, types) {
            @Override
            public void subscribe(ObservableEmitter<PurchaseState> emitter) {
                DialogUtils.showPlatformSheet(contextType.activity, R.string.Choose_a_payment_method,
                        DialogUtils.buildPlatforms(contextType.activity, types), new DialogUtils.PlatformSelectListener() {
                    @Override
                    public void onSelected(int index) {
                        String newType = types.get(index);
                        // convertProductId must run before paymentMethod is overwritten, because
                        // it reads the old platform from contextType.paymentMethod.
                        contextType.skuId = contextType.paymentService.convertProductId(contextType.skuId, contextType.paymentMethod, newType, contextType.paymentType);
                        contextType.paymentMethod = newType;

                        emitter.onNext(contextType);
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        if (!emitter.isDisposed()) {
                            // Cancelling fails the flow with code 4 unless the subscriber has
                            // already been disposed.
                            emitter.onError(new CodedException(4));
                        }
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private static int indexOfMethod(PurchaseManager paymentService, int paymentType, String productId, String oldType, boolean isSubs) {
        // Subscriptions look up the SKU id list and other purchases look up the price list, both
        // for the old platform.
        List<String> oldList = Arrays.asList(isSubs ? paymentService.getSkuIds(paymentType, oldType) : paymentService.getSkuPrices(paymentType, oldType));
        return oldList.indexOf(productId);
    }

    private static ObservableSource<PurchaseState> loadPurchaseDetails(PurchaseState pair) throws Exception {
        // Zipping with just(pair) emits the state once, after the first availability result; an
        // error from checkAvailable aborts the chain.
        return pair.paymentService.checkAvailable(pair.activity, pair.paymentMethod)
                .zipWith(Observable.just(pair), PurchaseFlow::passThroughState);
    }

    /**
     * 检查支付平台连接；错误码 16 时改为检查华为支付环境，其余错误继续抛出。
     */
    private static ObservableSource<PurchaseState> fetchOrder(PurchaseState pair) throws Exception {
        return pair.paymentService.checkConnected(pair.activity, pair.paymentMethod)
                .onErrorResumeNext(throwable -> {
                    // Code 16 is the only connection error that is recovered, by running
                    // checkEnvReady instead; any other error is rethrown.
                    if (!(throwable instanceof CodedException)
                            || ((CodedException) throwable).getCode() != 16) {
                        throw Exceptions.propagate(throwable);
                    }
                    return HuaweiEnvChecker.checkEnvReady(pair.activity);
                })
                .zipWith(Observable.just(pair), PurchaseFlow::passThroughState);
    }

    private static PurchaseState buildPurchaseRecord(PurchaseState pair) throws Exception {
        // The request carries the subscription flag, the SKU (possibly converted for a new
        // platform) and source as the developer payload.
        pair.purchaseRecord = new PurchaseInfo()
                .setSubscription(pair.buyAfterSubs)
                .setSku(pair.skuId)
                .setDeveloperPayload(pair.source);
        return pair;
    }

    private static ObservableSource<PurchaseState> verifyWithRetry(PurchaseState pair) throws Exception {
        return pair.paymentService.purchase(pair.activity, pair.purchaseRecord, pair.paymentMethod)
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // Each verifyWithRetry call creates a new Function instance, so this counter
                    // limits retries for that purchase call.
                    private int retryCount;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
                        // Tracing retryCount++ < 1: the first code-9 error sees 0, bumps it to 1
                        // and retries. A second code-9 error sees 1, fails the test and passes the
                        // error on.
                        return throwableObservable.flatMap(throwable -> {
                            // 错误码 9 时先刷新商品信息，再重试一次购买
                            if (throwable instanceof CodedException &&
                                    ((CodedException) throwable).getCode() == 9
                                    && retryCount++ < 1) {
                                // When this refresh emits, retryWhen resubscribes to purchase.
                                return pair.paymentService.queryProductDetails(
                                        pair.activity, true, com.google.common.collect.Lists.newArrayList(new String[]{}), pair.paymentMethod);
                            }
                            // If the observable emits an error, repetition stops
                            return Observable.error(throwable);
                        });
                    }
                }).zipWith(Observable.just(pair), (purchaseInfo, pair1) -> {
                    // The PurchaseInfo returned by the platform replaces the request record; this
                    // is what verifyPurchase or subscribe receives.
                    pair1.purchaseRecord = purchaseInfo;
                    return pair1;
                });
    }

    /**
     * Zip combiner that discards the check result and passes the state on unchanged.
     */
    @SuppressWarnings("unused")
    private static PurchaseState passThroughState(Boolean accountCheck, PurchaseState p) {
        return p;
    }

    /**
     * Mutable state shared by every step of one flow. purchaseRecord first holds the request and
     * then the purchase result.
     */
    private static class PurchaseState {
        BaseActivity activity;
        PurchaseManager paymentService;
        int paymentType;
        String skuId;
        String paymentMethod;
        boolean buyAfterSubs;
        String source;
        String extra;
        PurchaseInfo purchaseRecord;
    }

}
