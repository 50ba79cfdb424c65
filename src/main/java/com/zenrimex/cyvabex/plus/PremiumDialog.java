/*
 * Shows the premium purchase screen: a paged list of premium features above three plan cards (12,
 * 6 and 1 months), whose prices and discount labels depend on the subscription checkbox. When the
 * dialog opens, emptyPurchaseStream loads product details for two sku lists in parallel. The first
 * of these loads then queries owned purchases and restores any that are not yet acknowledged. A
 * purchase click picks a payment channel and checks that it is connected, falling back to HMS on
 * code 16. It then buys through billingHelper with one retry on code 9, and verifies the purchase
 * with the server after a one-second delay, offering a retry dialog on failure. notifyClosed
 * refreshes the title and expiry text after setup, after restore and after verification.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.hmspay.HuaweiEnvChecker;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.ViewPagerHelper;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PremiumDialog extends RxPurchaseDialog {

    /**
     * Bound by PremiumDialog_ViewBinding; notifyClosed rewrites its text whenever premium state
     * may have changed.
     */
    @BindView(R.id.title) TextView mTvTitle;
    /**
     * Indexed by plan position in the same order as plans: selectPlan(0) passes "25" to the
     * feature pager summary, and selectPlan(2) passes "5".
     */
    private String[] discountPercents = new String[] { "25", "10", "5" };

    @Override
    protected int getLayoutId() {
        return R.layout.cyvabex_premium;
    }

    @Override
    public void initViews() {
        // Plan order is fixed at 12, 6 and 1 months. Index 2 (one month) is the entry whose
        // product detail every price update passes as its last argument.
        plans = new PurchaseParams[] {
                new PurchaseParams("", "", 54, "", "", 56, R.id.plus_one_year, 12),
                new PurchaseParams("", "", 42, "", "", 43, R.id.plus_six_months, 6),
                new PurchaseParams("", "", 0, "", "", 0, R.id.plus_one_month, 1)
        };
        // Both arrays are read at indices 0 to 2 here and in the apply methods, so billingHelper
        // must return at least three entries in plan order.
        planNames = billingHelper.getSkuNames(2, billingHelper.getName());
        planPrices = billingHelper.getSkuPrices(2, billingHelper.getName());
        // Copies sku values into the plans by position: planPrices[i] goes into the receipt and
        // planNames[i] into the product id.
        for (int i = 0; i < plans.length; i++) {
            plans[i].setReceipt(planPrices[i]);
            plans[i].setProductId(planNames[i]);
        }
    }

    @Override
    public void setupViews(View rootView) {
        // Feature
        List<FeatureItem> featureItems = com.google.common.collect.Lists.newArrayList(new FeatureItem[] {
                new FeatureItem(R.drawable.ic_premium_video_record, R.string.unlimited_video_record, 0, R.drawable.bg_vip_feature_video_record),
                new FeatureItem(R.drawable.ic_premium_voice_record, R.string.unlimited_voice_record, 0, R.drawable.bg_vip_feature_voice_record),
                new FeatureItem(R.drawable.ic_premium_large_meeting, R.string.Up_to_50_people_group_video_calls, 0, R.drawable.bg_vip_feature_large_meeting),
                new FeatureItem(R.drawable.ic_premium_games, R.string.all_games_during_calls, 0, R.drawable.bg_vip_feature_games),
                new FeatureItem(R.drawable.ic_premium_free_points, R.string.vip_premium_free_points, 0, R.drawable.bg_vip_feature_free_points),
                new FeatureItem(R.drawable.ic_premium_out, R.string.CyvaBex_Out_service_summary1, 0, R.drawable.bg_vip_feature_min),
                new FeatureItem(R.drawable.ic_premium_out, R.string.CyvaBex_Out_service_summary2, 0, R.drawable.bg_vip_feature_min),
                new FeatureItem(R.drawable.ic_premium_hd, R.string.vip_hd_video_call, 0, R.drawable.bg_vip_feature_hd),
                new FeatureItem(R.drawable.ic_premium_unique, R.string.vip_unique, 0, R.drawable.bg_vip_feature_unique),
                new FeatureItem(R.drawable.ic_premium_stickers_call, R.string.all_stickers_for_calls, 0, R.drawable.bg_vip_feature_stickers_call),
                new FeatureItem(R.drawable.ic_premium_stickers_chat, R.string.all_stickers_for_chat, 0, R.drawable.bg_vip_feature_stickers_chat),
                new FeatureItem(R.drawable.ic_premium_themes, R.string.All_themes, 0, R.drawable.bg_vip_feature_themes),
                new FeatureItem(R.drawable.ic_premium_ringtones, R.string.All_ringtones, 0, R.drawable.bg_vip_feature_ringtones),
                new FeatureItem(R.drawable.ic_premium_no_ads, R.string.Turn_off_Ads, 0, R.drawable.bg_vip_feature_no_ads)
        });
        // Premium users get a 72dp pager and others a 56dp one, converted to pixels for the
        // adapter.
        int pagerHeight = PremiumManager.isPremium(getContext()) ? DensityUtils.dpToPx(getContext(), 72.0F) : DensityUtils.dpToPx(getContext(), 56.0F);
        pagerAdapter = new FeaturePagerAdapter(featureItems, true, pagerHeight);
        mViewPager.setAdapter(pagerAdapter);
        // The starting feature page comes from the "extra_tab_index" argument; it falls back to 0
        // when there are no arguments, and getInt also returns 0 when the key is absent.
        mViewPager.setCurrentItem(getArguments() != null ? getArguments().getInt("extra_tab_index") : 0);
        mViewPager.addOnPageChangeListener(this);
        mPagerIndicator.setViewPager(mViewPager);
        ViewPagerHelper.attach(mViewPager);
        
        // Plans
        for (int i = 0; i < plans.length; i++) {
            PurchaseParams plan = plans[i];
            // Each plan's card is looked up by the id returned from getPrice and stored in
            // planViews at the same index, so planViews needs at least three slots.
            View item = rootView.findViewById(plan.getPrice());
            planViews[i] = item;
            TextView month = item.findViewById(R.id.tv_month);
            // Only the one-month card uses the singular label.
            if (plan.getDuration() == 1) {
                month.setText(R.string.Month);
            } else {
                month.setText(R.string.Months);
            }
            TextView tips = item.findViewById(R.id.tv_tips);
            // Six- and twelve-month cards get a badge; the one-month card keeps whatever tv_tips
            // holds in the layout.
            if (plan.getDuration() == 6) {
                tips.setText(R.string.Most_popular);
            } else if (plan.getDuration() == 12) {
                tips.setText(R.string.Best_value);
            }
            TextView monthCount = item.findViewById(R.id.tv_month_count);
            monthCount.setText(String.valueOf(plan.getDuration()));
            // With the subscription box checked, price and discount come from getToken and
            // getQuantity; otherwise they come from getCurrency and getPeriod.
            setPriceText(item, checkBoxSubs.isChecked() ? plan.getToken() : plan.getCurrency());
            setDiscountText(item, checkBoxSubs.isChecked() ? plan.getQuantity() : plan.getPeriod());
        }
        // The checkbox is shown only in paid mode. Its checked state was already read above,
        // whatever its visibility.
        checkBoxSubs.setVisibility(App.isPaidMode() ? View.VISIBLE : View.GONE);
        ViewCompat.setBackground(mPurchaseButton, AppCompatResources.getDrawable(requireContext(), R.drawable.bg_premium_button_selector));
        // With the checkbox gone, the purchase button reuses its bottom margin as its top margin.
        if (checkBoxSubs.getVisibility() == View.GONE) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPurchaseButton.getLayoutParams();
            mlp.topMargin = mlp.bottomMargin;
            mPurchaseButton.setLayoutParams(mlp);
        }
        // Reapplies the current selection so the pager summary shows that plan's discount, then
        // sets the title and expiry text for the current premium state.
        selectPlan(selectedPlan);
        notifyClosed();
    }

    @Override
    protected Observable<Boolean> emptyPurchaseStream() {
        // Never errors, because any failure becomes a single false. The pay-show event is reported
        // when a subscriber attaches, before the queries start.
        return Observable.just(this)
                .compose(RxDisposables.connectedToMain())
                .flatMap(this::queryRestoreSources)
                .onErrorReturnItem(false)
                .doOnSubscribe(this::trackRestoreStart);
    }

    /**
     * Merges two independent streams, so the caller may get a boolean from each, in either order.
     */
    private ObservableSource<Boolean> queryRestoreSources(PremiumDialog __) {
        // The first branch loads details for planPrices and then queries owned purchases even if
        // that load failed, since its error becomes false. takeLast(1) keeps only the last restore
        // result, so notifyClosed runs once after all restores. With nothing to restore this
        // branch emits nothing and refreshes nothing.
        return Observable.merge(
                billingHelper.queryProductDetails(requireContext(), true, Arrays.asList(planPrices), billingHelper.getName())
                        .doOnNext(this::applyRestoredThird)
                        .doOnNext(this::applyRestoredSecond)
                        .doOnNext(this::applyRestoredFirst)
                        .map(PremiumDialog::isRestoreMapped)
                        .onErrorReturnItem(false)
                        .flatMap(this::clickPurchase)
                        .doOnNext(this::collectPurchases)
                        .flatMap(this::emitPurchases)
                        .flatMap(this::restorePurchase)
                        .takeLast(1)
                        .doOnNext(this::queryPurchases)
                        .onErrorReturnItem(false),

                billingHelper.queryProductDetails(requireContext(), false, Arrays.asList(planNames), billingHelper.getName())
                        .doOnNext(this::applyPurchasedThird)
                        .doOnNext(this::applyPurchasedSecond)
                        .doOnNext(this::applyPurchasedFirst)
                        .map(PremiumDialog::isPurchaseMapped)
                        .onErrorReturnItem(false)
        );
    }

    /**
     * Each of these three methods updates one plan from its detail, which is null when the sku is
     * missing from the map. Each passes true as the third argument and the one-month detail as the
     * last.
     */
    private void applyRestoredThird(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planPrices[2]), 2, true, skuDetailMap.get(planPrices[2]));
    }

    private void applyRestoredSecond(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planPrices[1]), 1, true, skuDetailMap.get(planPrices[2]));
    }

    private void applyRestoredFirst(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planPrices[0]), 0, true, skuDetailMap.get(planPrices[2]));
    }

    /**
     * Discards the details map; downstream only needs to know the load finished.
     */
    private static Boolean isRestoreMapped(Map<String, PurchaseItemDetail> map) throws Exception {
        return true;
    }

    /**
     * Ignores the flag, so owned purchases are queried whether or not the detail load succeeded.
     */
    private ObservableSource<Map<String, PurchaseInfo>> clickPurchase(Boolean __) throws Exception {
        return billingHelper.queryPurchases(getContext(), billingHelper.getName());
    }

    /**
     * Appends every owned purchase whose sku appears in getSkuIds(2, ...) to purchaseRecords,
     * which this method does not clear. Skus that are not owned are skipped, and a null sku array
     * adds nothing.
     */
    private void collectPurchases(Map<String, PurchaseInfo> purchases) throws Exception {
        String[] skus = billingHelper.getSkuIds(2, billingHelper.getName());
        if (skus != null) {
            for (String sku : skus) {
                PurchaseInfo purchase = purchases.get(sku);
                if (purchase != null) {
                    this.purchaseRecords.add(purchase);
                }
            }
        }
        // The loading indicator goes on only when there is something to restore.
        if (!purchaseRecords.isEmpty()) {
            toggleLoading(true);
        }
    }

    /**
     * Ignores its input and emits the collected records one by one; an empty list completes at
     * once, so restorePurchase never runs.
     */
    private ObservableSource<PurchaseInfo> emitPurchases(Map<String, PurchaseInfo> map) throws Exception {
        return Observable.fromArray(purchaseRecords.toArray(new PurchaseInfo[0]));
    }

    /**
     * Acknowledged purchases are skipped with false. Others go to VipManager.subscribe as a
     * "restore" and map to true on any response and to false on error, so one failed restore does
     * not stop the rest.
     */
    private ObservableSource<Boolean> restorePurchase(PurchaseInfo purchase) throws Exception {
        return purchase.isAcknowledged() ? Observable.just(false)
                : VipManager.subscribe(requireContext(), purchase, "premium", "restore", sourceFrom, billingHelper, billingHelper.getName())
                .map(PremiumDialog::isVerified)
                .onErrorReturnItem(false);
    }

    /**
     * Treats any server response as success; the JSON content is never inspected.
     */
    private static Boolean isVerified(JSONObject jsonObject) throws Exception {
        return true;
    }

    /**
     * The restore result is ignored; only the title and expiry text are refreshed.
     */
    private void queryPurchases(Boolean isVerified) throws Exception {
        notifyClosed();
    }

    /**
     * Same pattern as the restore set, but these methods read planNames and pass false as the
     * third argument.
     */
    private void applyPurchasedThird(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planNames[2]), 2, false, skuDetailMap.get(planNames[2]));
    }

    private void applyPurchasedSecond(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planNames[1]), 1, false, skuDetailMap.get(planNames[2]));
    }

    private void applyPurchasedFirst(Map<String, PurchaseItemDetail> skuDetailMap) throws Exception {
        updatePlanPrice(skuDetailMap.get(planNames[0]), 0, false, skuDetailMap.get(planNames[2]));
    }

    /**
     * Discards the map, as isRestoreMapped does.
     */
    private static Boolean isPurchaseMapped(Map<String, PurchaseItemDetail> map) throws Exception {
        return true;
    }

    private void trackRestoreStart(Disposable __) throws Exception {
        PayTracker.reportPayShow(requireContext(), "premium", sourceFrom);
    }

    @Override
    public void onPurchase() {
        // Subscription mode counts as on when the checkbox is hidden or checked; the helper
        // returns the payment channels available for the selected plan.
        List<String> mls = billingHelper.getSupportedPlatforms(2, checkBoxSubs.getVisibility() != View.VISIBLE || checkBoxSubs.isChecked(), selectedPlan);
        // With no channel available, a click and a "notSupport" failure are reported and nothing
        // is bought.
        if (mls.isEmpty()) {
            PayTracker.reportPayClick(requireContext(), "premium", "purchase", sourceFrom, getSelectedProductId());
            PayTracker.reportPayFailure(requireContext(), "premium", "purchase", sourceFrom, getSelectedProductId(), "notSupport");
        } else if (mls.size() > 1) {
            // With several channels the user chooses one. The product id is converted for that
            // channel before buying, and dismissing the sheet is reported as a click plus a
            // cancel.
            DialogUtils.showPlatformSheet(requireContext(), R.string.Choose_a_payment_method, DialogUtils.buildPlatforms(requireContext(), mls), new DialogUtils.PlatformSelectListener() {
                @Override
                public void onSelected(int which) {
                    String payChannel = mls.get(which);
                    String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), payChannel, 2);
                    startPurchase(productId, payChannel);
                }

                @Override
                public void onCancel() {
                    PayTracker.reportPayClick(requireContext(), "premium", "purchase", sourceFrom, getSelectedProductId());
                    PayTracker.reportPayCancel(requireContext(), "premium", "purchase", sourceFrom, getSelectedProductId());
                }
            });
        } else {
            // With exactly one channel, the purchase goes through it directly without a sheet.
            String payChannel = mls.get(0);
            String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), payChannel, 2);
            startPurchase(productId, payChannel);
        }
    }
    
    private void startPurchase(String productId, String payChannel) {
        // Buys only after checkConnected emits, because the zip forwards the original pair at that
        // point. Errors go to onPurchaseError and are then swallowed, so the chain completes.
        addDisposable(Observable.just(new Pair<>(productId, payChannel))
                .flatMap(this::queryOrderInfo)
                .doOnNext(this::onPurchaseSuccess)
                .doOnError(throwable -> onPurchaseError(productId, payChannel, throwable))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Pair<String, String>> queryOrderInfo(Pair<String, String> info) throws Exception {
        return billingHelper.checkConnected(getContext(), info.getSecond())
                .zipWith(Observable.just(info), PremiumDialog::pairWithPurchase);
    }

    private void onPurchaseSuccess(Pair<String, String> info) throws Exception {
        performPurchase(info.getFirst(), info.getSecond());
    }

    private void onPurchaseError(String productId, String payChannel, Throwable throwable) throws Exception {
        // Code 16 means the default channel is unavailable; fall back to HMS
        if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 16) {
            startHmsPurchase(productId, payChannel);
        } else {
            // Any other connection error is reported as a click plus a "notSupport" failure.
            PayTracker.reportPayClick(requireContext(), "premium", "purchase", sourceFrom, productId);
            PayTracker.reportPayFailure(requireContext(), "premium", "purchase", sourceFrom, productId, "notSupport");
        }
    }

    private void startHmsPurchase(String productId, String payChannel) {
        // Same shape as startPurchase but gated on the Huawei environment check. The loading
        // indicator stays on from subscribe until the stream ends or is disposed.
        addDisposable(Observable.just(new Pair<>(productId, payChannel))
                .flatMap(this::queryHmsOrder)
                .doOnNext(this::onHmsPurchaseSuccess)
                .doOnError(throwable -> onHmsPurchaseError(productId, throwable))
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::hideLoading)
                .doOnDispose(this::hideLoadingOnCancel)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Pair<String, String>> queryHmsOrder(Pair<String, String> info) throws Exception {
        return HuaweiEnvChecker.checkEnvReady(requireActivity())
                .zipWith(Observable.just(info), PremiumDialog::pairWithOrder);
    }

    private void onHmsPurchaseSuccess(Pair<String, String> info) throws Exception {
        performPurchase(info.getFirst(), info.getSecond());
    }

    /**
     * A failure on the HMS path is reported the same way as an unsupported channel.
     */
    private void onHmsPurchaseError(String productId, Throwable throwable) throws Exception {
        PayTracker.reportPayClick(requireContext(), "premium", "purchase", sourceFrom, productId);
        PayTracker.reportPayFailure(requireContext(), "premium", "purchase", sourceFrom, productId, "notSupport");
    }

    private void showLoading(Disposable __) throws Exception {
        toggleLoading(true);
    }

    private void hideLoading() throws Exception {
        toggleLoading(false);
    }

    private void hideLoadingOnCancel() throws Exception {
        toggleLoading(false);
    }

    @Override
    public void selectPlan(int position) {
        // Position must be 0 to 2 to index discountPercents.
        super.selectPlan(position);
        pagerAdapter.setSummaryArg(discountPercents[position]);
    }

    /**
     * isSubscription is read from the checkbox when the purchase starts and carried into
     * handlePurchaseResult, so toggling the box during the billing flow does not change how the
     * result is verified.
     */
    private void performPurchase(String productId, String payChannel) {
        PayTracker.reportPayClick(requireContext(), "premium", "purchase", sourceFrom, productId);
        boolean isSubscription = checkBoxSubs.isChecked();
        PurchaseInfo purchaseInfo = new PurchaseInfo().setSubscription(isSubscription).setSku(productId);
        addDisposable(billingHelper.purchase(requireActivity(), purchaseInfo, payChannel)
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {

                    // Held by this anonymous instance, so each performPurchase call gets its own
                    // single retry.
                    private int retryCount;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> flowable) throws Exception {
                        return flowable.flatMap(this::retryIfNeeded);
                    }

                    // Code 9: refresh the details once, then retry the purchase
                    private ObservableSource<?> retryIfNeeded(Throwable throwable) throws Exception {
                        // Because of short-circuiting, retryCount++ runs only for code 9. The
                        // first code-9 error sees 0 < 1 and refreshes details with an empty sku
                        // list, and that refresh's emission resubscribes to
                        // billingHelper.purchase. A second code-9 error sees 1 < 1 and fails
                        // through.
                        if (throwable instanceof CodedException
                                && ((CodedException) throwable).getCode() == 9
                                && retryCount++ < 1) {
                            return billingHelper.queryProductDetails(requireContext(), true, com.google.common.collect.Lists.newArrayList(new String[] {}), payChannel)
                                    .doOnSubscribe(this::showRetryLoading)
                                    .doOnTerminate(this::hideRetryLoadingOnTerminate)
                                    .doOnDispose(this::hideRetryLoadingOnDispose);
                        }
                        // Any other error ends the retries and reaches onPurchaseFailure.
                        return Observable.error(throwable);
                    }

                    private void showRetryLoading(Disposable __) throws Exception {
                        toggleLoading(true);
                    }

                    private void hideRetryLoadingOnTerminate() throws Exception {
                        toggleLoading(false);
                    }

                    private void hideRetryLoadingOnDispose() throws Exception {
                        toggleLoading(false);
                    }

                })
                .doOnNext(this::onVerified)
                .doOnNext(purchase -> handlePurchaseResult(isSubscription, payChannel, purchase))
                .doOnError(throwable -> onPurchaseFailure(productId, throwable))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * Runs before handlePurchaseResult, so the purchase is marked before server verification
     * starts.
     */
    private void onVerified(PurchaseInfo purchase) throws Exception {
        markPurchased();
    }

    private void handlePurchaseResult(boolean isSubscription, String payChannel, PurchaseInfo purchase) throws Exception {
        PayTracker.reportPaySuccess(requireContext(), "premium", "purchase", sourceFrom, purchase.getSku());
        // Overwrites the flag on the returned purchase with the mode captured at click time.
        purchase.setSubscription(isSubscription);
        if (purchase.isSubscription()) {
            replacePurchase(purchase);
        }
        // Selects the plan whose sku matches the bought one among the channel's sku ids; a null
        // array or an unknown sku (index -1) leaves the selection unchanged.
        String[] monthAnnualSkus = billingHelper.getSkuIds(2, payChannel);
        int indexOfSelected = monthAnnualSkus == null ? -1 : Arrays.asList(monthAnnualSkus).indexOf(purchase.getSku());
        if (indexOfSelected >= 0) {
            selectPlan(indexOfSelected);
        }
        verifyAndPurchase(purchase, payChannel);
    }

    private void onPurchaseFailure(String productId, Throwable throwable) throws Exception {
        // The casts below require every error reaching this method to be a CodedException.
        logMessage("purchase premium fail:" + CodedException.describe(throwable));
        int code = ((CodedException) throwable).getCode();
        String detail = ((CodedException) throwable).getMessage();
        // Code 4: the user canceled
        if (code == 4) {
            PayTracker.reportPayCancel(requireContext(), "premium", "purchase", sourceFrom, productId);
        } else {
            PayTracker.reportPayFailure(requireContext(), "premium", "purchase", sourceFrom, productId, CodedException.codeToName(code, detail));
        }
    }

    /**
     * The "Upgrade" title is used only for a non-premium user whose Plus is active; everyone else
     * gets "Get". Premium users see the getPremiumDue millis formatted in the default locale's
     * date style, and others have the expiry line hidden.
     */
    private void notifyClosed() {
        if (!PremiumManager.isPremium(getContext()) && PlusManager.isPlusActive(getContext())) {
            mTvTitle.setText(R.string.Upgrade_To_CyvaBex_Premium);
        } else {
            mTvTitle.setText(R.string.Get_CyvaBex_Premium);
        }
        if (PremiumManager.isPremium(getContext())) {
            mRemainDays.setText(getString(R.string.expire_date,
                    SimpleDateFormat.getDateInstance().format(new Date(ProfileManager.getInstance(getContext()).getPremiumDue()))));
        } else {
            mRemainDays.setVisibility(View.GONE);
        }
    }

    private void verifyAndPurchase(PurchaseInfo purchase, String payChannel) {
        // Waits one second, then verifies on the main thread. On success the original purchase is
        // forwarded and the title refreshed. On failure a dialog offers a retry that calls this
        // method again with the same purchase and channel, with no limit on attempts.
        addDisposable(Observable.just(purchase)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(item -> verifyPurchase(payChannel, item))
                .zipWith(Observable.just(purchase), PremiumDialog::extractPurchase)
                .doOnNext(this::onPurchaseVerified)
                .doOnError(throwable -> showRetryDialog(purchase, payChannel, throwable))
                .doOnSubscribe(this::showVerifyLoading)
                .doOnTerminate(this::hideLoadingOnTerminate)
                .doOnDispose(this::hideLoadingOnDispose)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * Subscriptions go through VipManager.subscribe and one-time purchases through
     * VipManager.consume.
     */
    private ObservableSource<JSONObject> verifyPurchase(String payChannel, PurchaseInfo purchase) throws Exception {
        if (purchase.isSubscription()) {
            return VipManager.subscribe(requireContext(), purchase, "premium", "purchase", sourceFrom, billingHelper, payChannel);
        }
        return VipManager.consume(requireContext(), purchase, "premium", "purchase", sourceFrom, billingHelper, payChannel);
    }

    private void onPurchaseVerified(PurchaseInfo __) throws Exception {
        notifyClosed();
    }

    /**
     * The dialog and button index are unused; the retry reuses the captured purchase and channel.
     */
    private void retryPurchase(PurchaseInfo info, String payChannel, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        verifyAndPurchase(info, payChannel);
    }

    private void showRetryDialog(PurchaseInfo info, String payChannel, Throwable throwable) throws Exception {
        VipManager.showPurchaseFailDialog(getContext(), getString(R.string.CyvaBex_Premium),
                (dialog, which) -> retryPurchase(info, payChannel, dialog, which));
    }

    private void showVerifyLoading(Disposable __) throws Exception {
        toggleLoading(true);
    }

    private void hideLoadingOnTerminate() throws Exception {
        toggleLoading(false);
    }

    private void hideLoadingOnDispose() throws Exception {
        toggleLoading(false);
    }

    /**
     * Builds the dialog's arguments through createArguments, with 0 as the first argument and the
     * given string as the second.
     */
    public static Bundle isPurchasable(String isPurchasableParam) {
        return createArguments(0, isPurchasableParam);
    }

    /**
     * Zip combiner that drops the server response and keeps the purchase.
     */
    private static PurchaseInfo extractPurchase(JSONObject __, PurchaseInfo purchase) throws Exception {
        return purchase;
    }

    /**
     * Zip combiners for the connection and HMS checks: they drop the check result and pass the
     * original product and channel pair through.
     */
    private static Pair<String, String> pairWithPurchase(Boolean response, Pair<String, String> productId) throws Exception {
        return productId;
    }

    private static Pair<String, String> pairWithOrder(Boolean response, Pair<String, String> productId) throws Exception {
        return productId;
    }
}
