/*
 * Shows the Plus purchase screen: a pager of feature cards and three plan tiles for 12, 6 and 1
 * months. The tile prices start from billingHelper and are refreshed from product details inside
 * emptyPurchaseStream, which also re-reads owned purchases and restores any unacknowledged one
 * through VipManager. A purchase click picks a payment platform and checks the billing connection,
 * falling back to the HMS environment check on code 16. It then launches the purchase, retrying
 * once on code 9, and verifies it with VipManager, offering a retry dialog if verification fails.
 * Every subscription is registered with addDisposable.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.zenrimex.cyvabex.utils.ViewTintUtils;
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

public class PlusPurchaseDialog extends RxPurchaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.cyvabex_plus;
    }

    @Override
    public void initViews() {
        // Plans are ordered year, six months, month. Index 0/1/2 means the same duration in every
        // array below, so markYearly uses 0 and markMonthly uses 2.
        PurchaseParams[] pns = {new PurchaseParams("", "", 51, "", "", 49, R.id.plus_one_year, 12),
                new PurchaseParams("", "", 30, "", "", 21, R.id.plus_six_months, 6),
                new PurchaseParams("", "", 0, "", "", 0, R.id.plus_one_month, 1)
        };
        plans = pns;
        // Both arrays must hold at least three entries in plan order, because entry i is copied
        // onto plans[i].
        planPrices = billingHelper.getSkuPrices(1, billingHelper.getName());
        planNames = billingHelper.getSkuIds(1, billingHelper.getName());
        for (int i = 0; i < plans.length; i++) {
            plans[i].setProductId(planNames[i]);
            plans[i].setReceipt(planPrices[i]);
        }
    }

    @Override
    public void setupViews(View contentView) {
        List<FeatureItem> features = com.google.common.collect.Lists.newArrayList(
                new FeatureItem(R.drawable.ic_plus_video_record, R.string.one_free_video_record, 0, 0),
                new FeatureItem(R.drawable.ic_plus_voice_record, R.string.one_free_voice_record, 0, 0),
                new FeatureItem(R.drawable.ic_plus_free_points, R.string.vip_plus_free_points, 0, 0),
                new FeatureItem(R.drawable.ic_plus_themes, R.string.All_themes, 0, 0),
                new FeatureItem(R.drawable.ic_plus_ringtone, R.string.All_ringtones, 0, 0),
                new FeatureItem(R.drawable.ic_plus_no_ads, R.string.Turn_off_Ads, 0, 0));
        // Uses 72 dp when Plus is active and 56 dp otherwise, converted to pixels for the feature
        // cards.
        int topMargin = DensityUtils.dpToPx(getContext(), PlusManager.isPlusActive(getContext()) ? 72.0F : 56.0F);
        pagerAdapter = new FeaturePagerAdapter(features, false, topMargin);
        mViewPager.setAdapter(pagerAdapter);
        // Opens on the card index passed as "extra_tab_index", or on the first card when the
        // dialog has no arguments.
        mViewPager.setCurrentItem(getArguments() != null ? getArguments().getInt("extra_tab_index") : 0);
        mViewPager.addOnPageChangeListener(this);
        mPagerIndicator.setViewPager(mViewPager);
        ViewPagerHelper.setup(mViewPager);

        for (int i = 0; i < plans.length; i++) {
            PurchaseParams param = plans[i];
            // Each tile is looked up by the resource id given as the seventh constructor argument
            // and read back through getPrice(). planViews is filled in plan order.
            View planView = contentView.findViewById(param.getPrice());
            planViews[i] = planView;
            TextView tvMonth = planView.findViewById(R.id.tv_month);
            // Only the one-month tile gets the singular label. The 6- and 12-month tiles get a tip
            // text, while the one-month tile keeps its layout default.
            if (param.getDuration() == 1) {
                tvMonth.setText(R.string.Month);
            } else {
                tvMonth.setText(R.string.Months);
            }
            TextView tvTips = planView.findViewById(R.id.tv_tips);
            if (param.getDuration() == 6) {
                tvTips.setText(R.string.Most_popular);
            } else if (param.getDuration() == 12) {
                tvTips.setText(R.string.Best_value);
            }
            TextView tvMonthCount = planView.findViewById(R.id.tv_month_count);
            tvMonthCount.setText(String.valueOf(param.getDuration()));
            // When the subscription box is checked the tile shows token/quantity values, otherwise
            // currency/period. These texts are replaced once product details arrive.
            setPriceText(planView, checkBoxSubs.isChecked() ? param.getToken() : param.getCurrency());
            setDiscountText(planView, checkBoxSubs.isChecked() ? param.getQuantity() : param.getPeriod());
        }
        // The checkbox is shown only in paid mode. When it is hidden, the button's top margin is
        // set to its bottom margin.
        checkBoxSubs.setVisibility(App.isPaidMode() ? View.VISIBLE : View.GONE);
        ViewTintUtils.applyDefaultBackground(mPurchaseButton);
        if (checkBoxSubs.getVisibility() == View.GONE) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPurchaseButton.getLayoutParams();
            layoutParams.topMargin = layoutParams.bottomMargin;
            mPurchaseButton.setLayoutParams(layoutParams);
        }
        selectPlan(selectedPlan);
        notifyClosed();
    }

    @Override
    protected Observable<Boolean> emptyPurchaseStream() {
        // The first subscription reports a paywall show. Any error in the merged stream ends as a
        // single false.
        return Observable.just(this).compose(RxDisposables.connectedToMain())
                .flatMap(this::loadPurchaseStatus)
                .onErrorReturnItem(false)
                .doOnSubscribe(this::showRestoreProgress);
    }

    private ObservableSource<Boolean> loadPurchaseStatus(PlusPurchaseDialog dialog) throws Exception {
        // Merges two lookups. Details for planNames (flag true) update the tiles and then drive
        // the restore of owned purchases; details for planPrices (flag false) only update the
        // tiles. Each branch turns its own error into false, so one failing does not stop the
        // other. Because the error becomes false before the flatMap, owned purchases are still
        // queried even when the price lookup fails.
        return Observable.merge(billingHelper.queryProductDetails(requireContext(), true, Arrays.asList(planNames),
                billingHelper.getName())
                .doOnNext(this::markMonthly)
                .doOnNext(this::markSixMonths)
                .doOnNext(this::markYearly)
                .map(PlusPurchaseDialog::mapToTrue)
                .onErrorReturnItem(false).flatMap(this::clickPurchase).doOnNext(this::collectRestored)
                .flatMap(this::streamRestored).flatMap(this::restoreSubscription).takeLast(1)
                .doOnNext(this::queryPurchases).onErrorReturnItem(false),
                billingHelper.queryProductDetails(requireContext(), false, Arrays.asList(planPrices),
                        billingHelper.getName()).doOnNext(this::markSubscriptionMonthly)
                        .doOnNext(this::markSubscriptionSixMonths).doOnNext(this::markSubscriptionYearly)
                        .map(PlusPurchaseDialog::mapToTrueSubscription)
                        .onErrorReturnItem(false));
    }

    private void markMonthly(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        // The one-month entry (index 2) is passed as the last argument for every tile, this one
        // included.
        updatePlanPrice(skuDetailsMap.get(planNames[2]), 2, true, skuDetailsMap.get(planNames[2]));
    }

    private void markSixMonths(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        updatePlanPrice(skuDetailsMap.get(planNames[1]), 1, true, skuDetailsMap.get(planNames[2]));
    }

    private void markYearly(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        updatePlanPrice(skuDetailsMap.get(planNames[0]), 0, true, skuDetailsMap.get(planNames[2]));
    }

    private static Boolean mapToTrue(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        return true;
    }

    private ObservableSource<Map<String, PurchaseInfo>> clickPurchase(Boolean aBoolean) throws Exception {
        // Re-reads owned purchases for the current billing name whatever the Boolean says.
        return billingHelper.queryPurchases(getContext(), billingHelper.getName());
    }

    private void collectRestored(Map<String, PurchaseInfo> purchaseMap) throws Exception {
        // Walks the group-1 SKU names and appends any owned purchase stored under that key to
        // purchaseRecords. A null array adds nothing.
        String[] skuNames = billingHelper.getSkuNames(1, billingHelper.getName());
        if (skuNames != null) {
            for (String key : skuNames) {
                PurchaseInfo purchaseInfo = purchaseMap.get(key);
                if (purchaseInfo != null) {
                    purchaseRecords.add(purchaseInfo);
                }
            }
        }
        // The purchase button is refreshed only when at least one record exists.
        if (!purchaseRecords.isEmpty()) {
            updatePurchaseButton();
        }
    }

    private ObservableSource<PurchaseInfo> streamRestored(Map<String, PurchaseInfo> purchaseMap) throws Exception {
        // Emits every entry in purchaseRecords, not only those from this map. An empty list emits
        // nothing, so takeLast(1) and queryPurchases in the caller see no item.
        return Observable.fromArray(purchaseRecords.toArray(new PurchaseInfo[0]));
    }

    private ObservableSource<Boolean> restoreSubscription(PurchaseInfo purchaseInfo) throws Exception {
        // An acknowledged purchase counts as false, meaning nothing was restored. A successful
        // server call maps to true and a failed one to false.
        if (purchaseInfo.isAcknowledged()) {
            return Observable.just(false);
        }
        return VipManager.subscribe(requireContext(), purchaseInfo, "plus", "restore", sourceFrom,
                billingHelper, billingHelper.getName()).map(PlusPurchaseDialog::jsonToTrue).onErrorReturnItem(false);
    }

    private static Boolean jsonToTrue(JSONObject jsonObject) throws Exception {
        return true;
    }

    private void queryPurchases(Boolean aBoolean) throws Exception {
        // Refreshes the expiry label once the last restore result arrives.
        notifyClosed();
    }

    private void markSubscriptionMonthly(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        // Same pattern as the one-time details, but keyed by planPrices and passing false.
        updatePlanPrice(skuDetailsMap.get(planPrices[2]), 2, false, skuDetailsMap.get(planPrices[2]));
    }

    private void markSubscriptionSixMonths(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        updatePlanPrice(skuDetailsMap.get(planPrices[1]), 1, false, skuDetailsMap.get(planPrices[2]));
    }

    private void markSubscriptionYearly(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        updatePlanPrice(skuDetailsMap.get(planPrices[0]), 0, false, skuDetailsMap.get(planPrices[2]));
    }

    private static Boolean mapToTrueSubscription(Map<String, PurchaseItemDetail> skuDetailsMap) throws Exception {
        return true;
    }

    private void showRestoreProgress(Disposable disposable) throws Exception {
        PayTracker.reportPayShow(requireContext(), "plus", sourceFrom);
    }

    @Override
    public void onPurchase() {
        // Subscription mode is assumed whenever the checkbox is hidden, so outside paid mode the
        // plan is always looked up as a subscription.
        List<String> platforms = billingHelper.getSupportedPlatforms(1,
                checkBoxSubs.getVisibility() != View.VISIBLE || checkBoxSubs.isChecked(), selectedPlan);
        // With no platform, only a click and a "notSupport" failure are reported and nothing
        // starts.
        if (platforms.isEmpty()) {
            PayTracker.reportPayClick(requireContext(), "plus", "purchase", sourceFrom, getSelectedProductId());
            PayTracker.reportPayFailure(requireContext(), "plus", "purchase", sourceFrom, getSelectedProductId(), "notSupport");
        } else if (platforms.size() > 1) {
            // With several platforms, a sheet lets the user pick one. The selected product id is
            // converted for that platform, and cancelling reports a click and a cancel.
            DialogUtils.showPlatformSheet(requireContext(), R.string.Choose_a_payment_method, DialogUtils.buildPlatforms(requireContext(), platforms),
                    new DialogUtils.PlatformSelectListener() {
                        @Override
                        public void onSelected(int index) {
                            String platform = platforms.get(index);
                            String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), platform, 1);
                            startPurchase(productId, platform);
                        }

                        @Override
                        public void onCancel() {
                            PayTracker.reportPayClick(requireContext(), "plus", "purchase", sourceFrom, getSelectedProductId());
                            PayTracker.reportPayCancel(requireContext(), "plus", "purchase", sourceFrom, getSelectedProductId());
                        }
                    });
        } else {
            // With exactly one platform, the sheet is skipped.
            String platform = platforms.get(0);
            String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), platform, 1);
            startPurchase(productId, platform);
        }
    }

    private void startPurchase(final String productId, final String _name) {
        // The pair is (productId, platform name). Errors go to onPurchaseError and are then
        // swallowed, so the stream simply ends.
        addDisposable(Observable.just(new Pair<>(productId, _name))
                .flatMap(this::queryBillingClient)
                .doOnNext(this::onBillingResult)
                .doOnError(error -> onPurchaseError(productId, _name, error))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Pair<String, String>> queryBillingClient(Pair<String, String> params) throws Exception {
        // Forwards the pair once the connection check emits, dropping the Boolean result.
        return billingHelper.checkConnected(getContext(), params.getSecond())
                .zipWith(Observable.just(params), PlusPurchaseDialog::pickSecondPair);
    }

    private void onBillingResult(Pair<String, String> params) throws Exception {
        purchaseSku(params.getFirst(), params.getSecond());
    }

    private void onPurchaseError(String productId, String _name, Throwable error) throws Exception {
        // Code 16 from the billing check falls back to HMS payment.
        if (error instanceof CodedException && ((CodedException) error).getCode() == 16) {
            retryWithHms(productId, _name);
        } else {
            // Every other connection error is reported as a "notSupport" failure.
            PayTracker.reportPayClick(requireContext(), "plus", "purchase", sourceFrom, productId);
            PayTracker.reportPayFailure(requireContext(), "plus", "purchase", sourceFrom, productId, "notSupport");
        }
    }

    private void retryWithHms(final String productId, final String _name) {
        // The loading state is shown while the HMS check runs. doOnTerminate and doOnDispose both
        // hide it, so it clears on success, error or dialog disposal.
        addDisposable(Observable.just(new Pair<>(productId, _name))
                .flatMap(this::queryHmsPay)
                .doOnNext(this::onHmsResult)
                .doOnError(error -> onHmsError(productId, error))
                .doOnSubscribe(this::showPurchaseProgress)
                .doOnTerminate(this::hidePurchaseProgressOnEnd)
                .doOnDispose(this::hidePurchaseProgressOnDispose)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Pair<String, String>> queryHmsPay(Pair<String, String> params) throws Exception {
        // The pair reaches purchaseSku unchanged, with the same productId and platform name as the
        // first attempt.
        return HuaweiEnvChecker.checkEnvReady(requireActivity())
                .zipWith(Observable.just(params), PlusPurchaseDialog::pickFirstPair);
    }

    private void onHmsResult(Pair<String, String> params) throws Exception {
        purchaseSku(params.getFirst(), params.getSecond());
    }

    private void onHmsError(String productId, Throwable error) throws Exception {
        PayTracker.reportPayClick(requireContext(), "plus", "purchase", sourceFrom, productId);
        PayTracker.reportPayFailure(requireContext(), "plus", "purchase", sourceFrom, productId, "notSupport");
    }

    private void showPurchaseProgress(Disposable disposable) throws Exception {
        toggleLoading(true);
    }

    private void hidePurchaseProgressOnEnd() throws Exception {
        toggleLoading(false);
    }

    private void hidePurchaseProgressOnDispose() throws Exception {
        toggleLoading(false);
    }

    private void purchaseSku(final String sku, final String _name) {
        PayTracker.reportPayClick(requireContext(), "plus", "purchase", sourceFrom, sku);
        // The checkbox state is read once, before the purchase UI opens, and reused when the
        // purchase succeeds.
        final boolean isSub = checkBoxSubs.isChecked();
        addDisposable(billingHelper.purchase(requireActivity(), new PurchaseInfo().setSubscription(isSub).setSku(sku), _name)
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // Counts code-9 retries for this purchase only, because each purchaseSku call
                    // creates a new Function.
                    int retryCount;

                    // On code 9, reload the product details once and retry the purchase.
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) {
                        return errors.flatMap(throwable -> {
                            // On the first code-9 error, retryCount goes from 0 to 1, the details
                            // reload runs and its emission resubscribes the purchase. A second
                            // code-9 finds 1 < 1 false and passes the error on, as does any other
                            // error.
                            if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 9 && retryCount++ < 1) {
                                // The reload uses the flag true and an empty id list, and shows
                                // loading while it runs.
                                return billingHelper.queryProductDetails(requireContext(), true, com.google.common.collect.Lists.newArrayList(new String[]{}), _name)
                                        .doOnSubscribe(this::onRetryStart).doOnTerminate(this::onRetryEnd)
                                        .doOnDispose(this::onRetryDispose);
                            }
                            return Observable.error(throwable);
                        });
                    }

                    private void onRetryStart(Disposable disposable) throws Exception {
                        toggleLoading(true);
                    }

                    private void onRetryEnd() throws Exception {
                        toggleLoading(false);
                    }

                    private void onRetryDispose() throws Exception {
                        toggleLoading(false);
                    }
                }).doOnNext(this::onPurchaseVerified).doOnNext(it -> onPurchaseSuccess(isSub, _name, it))
                .doOnError(error -> onPurchaseFailure(sku, error)).onErrorResumeNext(Observable.empty()).subscribe());
    }

    private void onPurchaseVerified(PurchaseInfo purchaseInfo) throws Exception {
        // markPurchased runs before the success report and verification.
        markPurchased();
    }

    private void onPurchaseSuccess(boolean isSub, String _name, PurchaseInfo purchaseInfo) throws Exception {
        PayTracker.reportPaySuccess(requireContext(), "plus", "purchase", sourceFrom, purchaseInfo.getSku());
        // The subscription flag on the returned purchase is overwritten with the checkbox state
        // captured at launch. Only subscriptions go through replacePurchase.
        purchaseInfo.setSubscription(isSub);
        if (purchaseInfo.isSubscription()) {
            replacePurchase(purchaseInfo);
        }
        String[] skuNames = billingHelper.getSkuNames(1, _name);
        // If the bought SKU is at index 1 of the group-1 names, selectPlan(1) runs. A null array
        // or an unknown SKU gives -1 and leaves the selection alone.
        int selected = skuNames == null ? -1 : Arrays.asList(skuNames).indexOf(purchaseInfo.getSku());
        if (selected >= 0) {
            selectPlan(selected);
        }
        verifyPurchase(purchaseInfo, _name);
    }

    private void onPurchaseFailure(String sku, Throwable error) throws Exception {
        logMessage("purchase plus fail:" + CodedException.describe(error));
        // Code 4 is reported as a cancel. Any other code is reported as a failure named by
        // CodedException.codeToName.
        if (((CodedException) error).getCode() == 4) {
            PayTracker.reportPayCancel(requireContext(), "plus", "purchase", sourceFrom, sku);
        } else {
            PayTracker.reportPayFailure(requireContext(), "plus", "purchase", sourceFrom, sku,
                    CodedException.codeToName(((CodedException) error).getCode(), ((CodedException) error).getMessage()));
        }
    }

    private void notifyClosed() {
        // With an active plan, the label shows the due date in the default locale date format;
        // otherwise it is hidden.
        if (PlusManager.isPlusActive(getContext())) {
            mRemainDays.setText(getString(R.string.expire_date,
                    SimpleDateFormat.getDateInstance().format(new Date(ProfileManager.getInstance(getContext()).getPlusDue()))));
        } else {
            mRemainDays.setVisibility(View.GONE);
        }
    }

    private void verifyPurchase(PurchaseInfo pp, String _name) {
        // Waits one second, then on the main thread asks VipManager to subscribe or consume,
        // depending on the purchase's subscription flag. The zip passes the original purchase on,
        // and any error opens the fail dialog instead of propagating.
        addDisposable(Observable.just(pp).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .flatMap(it -> queryVerifyResult(_name, it))
                .zipWith(Observable.just(pp), PlusPurchaseDialog::pickPurchase)
                .doOnNext(this::onVerifyDone)
                .doOnError(error -> showVerifyError(pp, _name, error))
                .doOnSubscribe(this::showVerifyProgress).doOnTerminate(this::hideVerifyProgressOnEnd)
                .doOnDispose(this::hideVerifyProgressOnDispose)
                .onErrorResumeNext(Observable.empty()).subscribe());
    }

    private ObservableSource<JSONObject> queryVerifyResult(String _name, PurchaseInfo it) throws Exception {
        if (it.isSubscription()) {
            return VipManager.subscribe(requireContext(), it, "plus",
                    "purchase", sourceFrom, billingHelper, _name);
        }
        return VipManager.consume(requireContext(), it, "plus",
                "purchase", sourceFrom, billingHelper, _name);
    }

    private void onVerifyDone(PurchaseInfo pp) throws Exception {
        // Refreshes the expiry label after the server accepted the purchase.
        notifyClosed();
    }

    private void retryVerify(PurchaseInfo pp, String _name, DialogInterface dialog, int which) {
        verifyPurchase(pp, _name);
    }

    private void showVerifyError(PurchaseInfo pp, String _name, Throwable error) throws Exception {
        // The dialog's retry button starts a fresh verifyPurchase chain with the same purchase and
        // billing name.
        VipManager.showPurchaseFailDialog(getContext(),
                getString(R.string.CyvaBex_Plus), (dialog, which) -> retryVerify(pp, _name, dialog, which));
    }

    private void showVerifyProgress(Disposable disposable) throws Exception {
        toggleLoading(true);
    }

    private void hideVerifyProgressOnEnd() throws Exception {
        toggleLoading(false);
    }

    private void hideVerifyProgressOnDispose() throws Exception {
        toggleLoading(false);
    }

    public static Bundle isPurchasable(final String productId) {
        // Builds dialog arguments with 0 as the first value and the given product id.
        return RxPurchaseDialog.createArguments(0, productId);
    }

    /**
     * Zip combiners drop the server or check result and keep the purchase or pair they were zipped
     * with.
     */
    private static PurchaseInfo pickPurchase(JSONObject __, PurchaseInfo pp) throws Exception {
        return pp;
    }

    private static Pair<String, String> pickFirstPair(Boolean billingClient, Pair<String, String> pair) throws Exception {
        return pair;
    }

    private static Pair<String, String> pickSecondPair(Boolean billingClient, Pair<String, String> pair) throws Exception {
        return pair;
    }

}
