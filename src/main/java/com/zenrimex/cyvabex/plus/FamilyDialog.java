/*
 * Shows the Premium Family purchase screen, with a feature pager and three plan cards (yearly,
 * six-month and monthly), and runs the purchase through billingHelper. initViews fills plans,
 * planNames and planPrices. setupViews reads them, so initViews has to have run first.
 * emptyPurchaseStream loads store prices into the cards. A tap goes through onPurchase to pick a
 * platform, then startPurchase, then purchase, then onPurchaseResult and verifyPurchase, which
 * confirms with FamilyApi. Indexes 0, 1 and 2 mean year, six months and one month in plans,
 * planNames, planPrices, planViews and discountPercents alike, so these arrays must keep the same
 * order.
 */
package com.zenrimex.cyvabex.plus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.google.common.collect.Lists;
import com.cyvabex.R;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.hmspay.HuaweiEnvChecker;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.ViewPagerHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FamilyDialog extends RxPurchaseDialog {

    @BindView(R.id.title)
    TextView mTvTitle;

    /**
     * Summary argument for the feature pager, indexed by the selected plan. Selecting the yearly
     * plan (index 0) passes "25", and the monthly plan (index 2) passes "5".
     */
    private String[] discountPercents = new String[]{"25", "10", "5"};

    @Override
    protected int getLayoutId() {
        return R.layout.cyvabex_premium;
    }

    @Override
    public void initViews() {
        // The order here fixes the plan indexes used everywhere else: 0 is twelve months, 1 is six
        // months and 2 is one month. The last constructor argument is the duration that setupViews
        // and selectPlan read back.
        plans = new PurchaseParams[]{
                new PurchaseParams("", "", 58, "", "", 59, R.id.plus_one_year, 12),
                new PurchaseParams("", "", 42, "", "", 43, R.id.plus_six_months, 6),
                new PurchaseParams("", "", 0, "", "", 0, R.id.plus_one_month, 1)
        };
        // Both arrays are looked up for the current payment name. The loop below indexes them by
        // plan position, so each must hold at least three entries in the same year, six-month,
        // month order.
        planNames = billingHelper.getSkuNames(5, billingHelper.getName());
        planPrices = billingHelper.getSkuPrices(5, billingHelper.getName());
        for (int i = 0; i < plans.length; i++) {
            plans[i].setProductId(planPrices[i]);
            plans[i].setReceipt(planNames[i]);
        }
    }

    @Override
    public void setupViews(View v) {
        List<FeatureItem> featureItems = Lists.newArrayList(new FeatureItem[]{
                new FeatureItem(R.drawable.ic_premium_family_upper_limit, R.string.CyvaBex_Premium_Family_guide_hint, 0, R.drawable.bg_vip_feature_upper_limit),
                new FeatureItem(R.drawable.ic_premium_family_kids_accounts, R.string.Available_for_CyvaBex_Kid_accounts, 0, R.drawable.bg_vip_feature_kids_account),
                new FeatureItem(R.drawable.ic_premium_video_record, R.string.unlimited_video_record, 0, R.drawable.bg_vip_feature_video_record),
                new FeatureItem(R.drawable.ic_premium_voice_record, R.string.unlimited_voice_record, 0, R.drawable.bg_vip_feature_voice_record),
                new FeatureItem(R.drawable.ic_premium_large_meeting, R.string.Up_to_50_people_group_video_calls, 0, R.drawable.bg_vip_feature_large_meeting),
                new FeatureItem(R.drawable.ic_premium_games, R.string.all_games_during_calls, 0, R.drawable.bg_vip_feature_games),
                new FeatureItem(R.drawable.ic_premium_free_points, R.string.vip_premium_free_points, R.string.Organizer_only, R.drawable.bg_vip_feature_free_points),
                new FeatureItem(R.drawable.ic_premium_out, R.string.CyvaBex_Out_service_summary1, R.string.Organizer_only, R.drawable.bg_vip_feature_min),
                new FeatureItem(R.drawable.ic_premium_out, R.string.CyvaBex_Out_service_summary2, 0, R.drawable.bg_vip_feature_min),
                new FeatureItem(R.drawable.ic_premium_hd, R.string.vip_hd_video_call, 0, R.drawable.bg_vip_feature_hd),
                new FeatureItem(R.drawable.ic_premium_unique, R.string.vip_unique, 0, R.drawable.bg_vip_feature_unique),
                new FeatureItem(R.drawable.ic_premium_stickers_call, R.string.all_stickers_for_calls, 0, R.drawable.bg_vip_feature_stickers_call),
                new FeatureItem(R.drawable.ic_premium_stickers_chat, R.string.all_stickers_for_chat, 0, R.drawable.bg_vip_feature_stickers_chat),
                new FeatureItem(R.drawable.ic_premium_themes, R.string.All_themes, 0, R.drawable.bg_vip_feature_themes),
                new FeatureItem(R.drawable.ic_premium_ringtones, R.string.All_ringtones, 0, R.drawable.bg_vip_feature_ringtones),
                new FeatureItem(R.drawable.ic_premium_no_ads, R.string.Turn_off_Ads, 0, R.drawable.bg_vip_feature_no_ads)
        });
        // Pager pages get a taller minimum height (72dp instead of 56dp) while the family
        // membership is still running, which leaves room for the expiry line.
        int minHeightPx = DensityUtils.dpToPx(getContext(), isPremiumActive() ? 72.0F : 56.0F);
        pagerAdapter = new FeaturePagerAdapter(featureItems, true, minHeightPx);
        mViewPager.setAdapter(pagerAdapter);
        // With no arguments the pager opens on the first page. Bundle.getInt also gives 0 when the
        // key is absent.
        int currentItem = getArguments() != null ? getArguments().getInt("extra_tab_index") : 0;
        mViewPager.setCurrentItem(currentItem);
        mViewPager.addOnPageChangeListener(this);
        mPagerIndicator.setViewPager(mViewPager);
        ViewPagerHelper.setup(mViewPager);

        for (int i = 0; i < plans.length; i++) {
            PurchaseParams params = plans[i];
            // getPrice() supplies the view id of the card for this plan, so planViews ends up in
            // the same order as plans.
            planViews[i] = v.findViewById(params.getPrice());
            TextView tvMonth = planViews[i].findViewById(R.id.tv_month);
            if (params.getDuration() == 1) {
                tvMonth.setText(R.string.Month);
            } else {
                tvMonth.setText(R.string.Months);
            }
            TextView tvTip = planViews[i].findViewById(R.id.tv_tips);
            // Only the six- and twelve-month cards get badge text. The one-month card keeps
            // whatever the layout holds, and selectPlan hides its badge anyway.
            if (params.getDuration() == 6) {
                tvTip.setText(R.string.Most_popular);
            } else if (params.getDuration() == 12) {
                tvTip.setText(R.string.Best_value);
            }
            TextView tvMonthCount = planViews[i].findViewById(R.id.tv_month_count);
            tvMonthCount.setText(String.valueOf(params.getDuration()));
            // Alipay and WeChat Pay plans show the value from getCurrency(), and every other
            // payment shows the value from getToken().
            setPriceText(planViews[i], isAlipayOrWxpay(billingHelper.getName()) ? params.getCurrency() : params.getToken());
        }

        checkBoxSubs.setVisibility(View.GONE);
        ViewCompat.setBackground(mPurchaseButton, AppCompatResources.getDrawable(
                requireContext(), R.drawable.bg_premium_button_selector));
        // With the subscription checkbox hidden, the button's top margin is matched to its bottom
        // margin so the button does not sit against the cards above.
        if (checkBoxSubs.getVisibility() == View.GONE) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPurchaseButton.getLayoutParams();
            layoutParams.topMargin = layoutParams.bottomMargin;
            mPurchaseButton.setLayoutParams(layoutParams);
        }

        // Applying the current selection here sets the card states, the badges and the pager
        // summary before the user touches anything.
        selectPlan(selectedPlan);

        showTitleAndExpiry();
    }

    @Override
    protected Observable<Boolean> emptyPurchaseStream() {
        // Emits true once the price query delivers product details and the cards are filled, and
        // emits false instead of an error if the query fails. The pay-show event is logged when
        // subscribed.
        return Observable.just(this)
                .compose(RxDisposables.connectedToMain())
                .flatMap(dialog -> queryOrders(dialog))
                .map(orders -> true)
                .onErrorReturnItem(false)
                .doOnSubscribe(disposable -> logPurchaseStart(disposable));
    }

    /**
     * The lookup key depends on the payment: Alipay and WeChat Pay query by planNames (with false
     * as the second argument), and other payments query by planPrices (with true). The result map
     * is read with the same keys. The monthly item is passed to the six-month and yearly setters
     * as the base for their savings percentage.
     */
    private ObservableSource<?> queryOrders(FamilyDialog dialog) throws Exception {
        if (isAlipayOrWxpay(billingHelper.getName())) {
            return billingHelper.queryProductDetails(requireContext(), false, Arrays.asList(planNames), billingHelper.getName()).doOnNext(orders -> {
                setMonthPrice((PurchaseItemDetail) orders.get(planNames[2]));
                setSixMonthPrice((PurchaseItemDetail) orders.get(planNames[1]), (PurchaseItemDetail) orders.get(planNames[2]));
                setYearPrice((PurchaseItemDetail) orders.get(planNames[0]), (PurchaseItemDetail) orders.get(planNames[2]));
            });
        } else {
            return billingHelper.queryProductDetails(requireContext(), true, Arrays.asList(planPrices), billingHelper.getName()).doOnNext(orders -> {
                setMonthPrice((PurchaseItemDetail) orders.get(planPrices[2]));
                setSixMonthPrice((PurchaseItemDetail) orders.get(planPrices[1]), (PurchaseItemDetail) orders.get(planPrices[2]));
                setYearPrice((PurchaseItemDetail) orders.get(planPrices[0]), (PurchaseItemDetail) orders.get(planPrices[2]));
            });
        }
    }

    private void logPurchaseStart(Disposable disposable) throws Exception {
        PayTracker.reportPayShow(requireContext(), "family", sourceFrom);
    }

    @Override
    public void onPurchase() {
        // Lists the payment platforms that can sell the selected plan. An empty list is logged as
        // a click followed by a "notSupport" failure, and nothing is bought.
        List<String> payments = billingHelper.getSupportedPlatforms(5, !isAlipayOrWxpay(billingHelper.getName()), selectedPlan);
        if (payments.isEmpty()) {
            PayTracker.reportPayClick(requireContext(), "family", "purchase", sourceFrom, getSelectedProductId());
            PayTracker.reportPayFailure(requireContext(), "family", "purchase", sourceFrom, getSelectedProductId(), "notSupport");
            return;
        }
        // With several platforms the user picks one from a sheet, and cancelling is logged as a
        // click plus a cancel. A single platform is used directly without asking.
        if (payments.size() > 1) {
            DialogUtils.showPlatformSheet(requireContext(), R.string.Choose_a_payment_method, DialogUtils.buildPlatforms(requireContext(), payments), new DialogUtils.PlatformSelectListener() {
                @Override
                public void onSelected(int which) {
                    String payment = payments.get(which);
                    // The product id is converted for the chosen platform, because
                    // getSelectedProductId returns the id for the current payment name.
                    String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), payment, 5);
                    startPurchase(productId, payment);
                }

                @Override
                public void onCancel() {
                    PayTracker.reportPayClick(requireContext(), "family", "purchase", sourceFrom, getSelectedProductId());
                    PayTracker.reportPayCancel(requireContext(), "family", "purchase", sourceFrom, getSelectedProductId());
                }
            });
        } else {
            String payment = payments.get(0);
            String productId = billingHelper.convertProductId(getSelectedProductId(), billingHelper.getName(), payment, 5);
            startPurchase(productId, payment);
        }
    }

    private void startPurchase(String productId, String payment) {
        // Checks the platform connection and then launches the purchase. Errors are handled in
        // doOnError and then swallowed by onErrorResumeNext, so subscribe() with no error callback
        // never receives one.
        addDisposable(
                Observable.just(new Pair<>(productId, payment))
                        .flatMap(this::queryOrder)
                        .doOnNext(this::purchaseOrder)
                        .doOnError(throwable -> handlePurchaseError(productId, payment, throwable))
                        .onErrorResumeNext(Observable.empty())
                        .subscribe()
        );
    }

    private void handlePurchaseError(String productId, String payment, Throwable throwable) throws Exception {
        // Code 16 falls back to the Huawei payment flow
        if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 16) {
            startHuaweiPurchase(productId, payment);
        } else {
            PayTracker.reportPayClick(requireContext(), "family", "purchase", sourceFrom, productId);
            // Any error other than code 16, including a failed connection check, is reported as
            // "notSupport" under the product id.
            PayTracker.reportPayFailure(requireContext(), "family", "purchase", sourceFrom, productId, "notSupport");
        }
    }

    private void startHuaweiPurchase(String productId, String payment) {
        // Checks the Huawei environment before buying. Loading is shown on subscribe and cleared
        // on terminate or dispose, so neither completion nor an early teardown leaves the spinner
        // up.
        addDisposable(Observable.just(new Pair<>(productId, payment))
                .flatMap(this::queryHuaweiOrder)
                .doOnNext(this::purchaseHuawei)
                .doOnError(throwable -> handleHuaweiError(productId, throwable))
                .doOnSubscribe(disposable -> showLoadingOnSubscribe(disposable))
                .doOnTerminate(this::onTerminate)
                .doOnDispose(this::onDisposeLoading)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Pair<String, String>> queryOrder(Pair<String, String> productIdAndPayment) throws Exception {
        String myPayment = productIdAndPayment.getSecond();
        // zipWith pairs the first connection result with the single input pair, so at most one
        // item goes on. The combiner keeps the pair and drops the Boolean, and an error from
        // checkConnected reaches handlePurchaseError.
        return billingHelper.checkConnected(getContext(), myPayment).zipWith(Observable.just(productIdAndPayment), (willContinue, orderAndPayment) -> returnOrderAlt(willContinue, orderAndPayment));
    }

    private void purchaseOrder(Pair<String, String> orderAndPayment) throws Exception {
        purchase(orderAndPayment.getFirst(), orderAndPayment.getSecond());
    }

    private ObservableSource<Pair<String, String>> queryHuaweiOrder(Pair<String, String> productIdAndPayment) throws Exception {
        // Same zip pattern as queryOrder: the environment check only gates the flow, and the pair
        // passes through unchanged.
        return HuaweiEnvChecker.checkEnvReady(requireActivity()).zipWith(Observable.just(productIdAndPayment), (aVoid, o) -> returnOrder(aVoid, o));
    }

    private void purchaseHuawei(Pair<String, String> orderAndPayment) throws Exception {
        purchase(orderAndPayment.getFirst(), orderAndPayment.getSecond());
    }

    private void handleHuaweiError(String productId, Throwable throwable) throws Exception {
        PayTracker.reportPayClick(requireContext(), "family", "purchase", sourceFrom, productId);
        PayTracker.reportPayFailure(requireContext(), "family", "purchase", sourceFrom, productId, "notSupport");
    }

    private void showLoadingOnSubscribe(Disposable disposable) throws Exception {
        toggleLoading(true);
    }

    private void onTerminate() throws Exception {
        toggleLoading(false);
    }

    private void onDisposeLoading() throws Exception {
        toggleLoading(false);
    }

    @Override
    public void selectPlan(int index) {
        // Exactly one card is selected, the one matching index. The discount and badge views show
        // only on the selected card and only when it is not the monthly plan (index 2). For
        // example, index 1 shows both on the six-month card and hides them on the other two.
        for (int i = 0; i < planViews.length; i++) {
            View plan = planViews[i];
            plan.setSelected(i == index);
            boolean showTip = i != 2 && i == index;
            boolean showDiscount = i != 2 && i == index;
            plan.findViewById(R.id.tv_discount).setVisibility(showDiscount ? View.VISIBLE : View.GONE);
            plan.findViewById(R.id.tv_tips).setVisibility(showTip ? View.VISIBLE : View.GONE);
            TextView tvMonth = plan.findViewById(R.id.tv_month);
            if (plans[i].getDuration() == 1) {
                tvMonth.setText(R.string.Month);
            } else {
                tvMonth.setText(R.string.Months);
            }
        }
        updatePurchaseButton();
        // discountPercents must have an entry for every plan index, because the selected index is
        // used directly.
        pagerAdapter.setSummaryArg(discountPercents[index]);
    }

    @Override
    public String getSelectedProductId() {
        String payment = billingHelper.getName();
        int position = 0;
        // The selected card is read back from the view state. If none is selected, position stays
        // 0 and the yearly plan is returned.
        for (int i = 0; i < planViews.length; i++) {
            View plan = planViews[i];
            if (plan.isSelected()) {
                position = i;
                break;
            }
        }
        // Returns a planNames entry for Alipay and WeChat Pay and a planPrices entry otherwise,
        // matching the keys queryOrders used.
        return isAlipayOrWxpay(payment) ? planNames[position] : planPrices[position];
    }

    private void purchase(String orderId, String payment) {
        PayTracker.reportPayClick(requireContext(), "family", "purchase", sourceFrom, orderId);
        // Every payment except Alipay and WeChat Pay is bought as a subscription.
        boolean isSubs = !isAlipayOrWxpay(payment);

        PurchaseInfo info = new PurchaseInfo()
                .setSubscription(isSubs)
                .setSku(orderId);

        addDisposable(billingHelper.purchase(requireActivity(), info, payment)
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // Belongs to this Function instance, so each purchase() call gets exactly one
                    // extra attempt. The first code-9 error passes the check (0 < 1) and moves the
                    // counter to 1. A second one fails it (1 < 1), and that error goes on to
                    // onPurchaseFailed.
                    private int retryCount = 0;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(throwable -> retryOnUnavailable(throwable));
                    }

                    // Code 9: reload the product list once, then retry the purchase
                    private ObservableSource<?> retryOnUnavailable(Throwable throwable) throws Exception {
                        if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 9 && retryCount++ < 1) {
                            // The product list is reloaded with an empty id list. When this emits,
                            // retryWhen subscribes to billingHelper.purchase again. Loading covers
                            // the reload and is cleared on terminate or dispose.
                            return billingHelper.queryProductDetails(requireContext(), true, Lists.newArrayList(new String[]{}), payment)
                                    .doOnSubscribe(this::onRetrySubscribe)
                                    .doOnTerminate(this::onRetryTerminate)
                                    .doOnDispose(this::onRetryDispose);
                        }
                        return Observable.error(throwable);
                    }

                    private void onRetrySubscribe(Disposable disposable) throws Exception {
                        toggleLoading(true);
                    }

                    private void onRetryTerminate() throws Exception {
                        toggleLoading(false);
                    }

                    private void onRetryDispose() throws Exception {
                        toggleLoading(false);
                    }
                })
                .doOnNext(this::onPurchaseComplete)
                .doOnNext(it -> onPurchaseResult(isSubs, payment, it))
                .doOnError(it -> onPurchaseFailed(orderId, it))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private void onPurchaseComplete(PurchaseInfo purchaseInfo) throws Exception {
        markPurchased();
    }

    private void onPurchaseResult(boolean isSubs, String payment, PurchaseInfo purchaseInfo) throws Exception {
        PayTracker.reportPaySuccess(requireContext(), "family", "purchase", sourceFrom, purchaseInfo.getSku());
        // The subscription flag is set again from the value chosen at purchase time before it
        // decides whether replacePurchase runs.
        purchaseInfo.setSubscription(isSubs);
        if (purchaseInfo.isSubscription()) {
            replacePurchase(purchaseInfo);
        }

        // Moves the selection to the card whose id matches the purchased SKU in the id list for
        // this payment. If the list is null or the SKU is not in it, index stays -1 and the
        // selection is left as it was.
        int index = -1;
        String[] productIds = billingHelper.getSkuIds(5, payment);
        if (productIds != null) {
            index = Arrays.asList(productIds).indexOf(purchaseInfo.getSku());
        }
        if (index >= 0) {
            selectPlan(index);
        }
        verifyPurchase(purchaseInfo, payment);
    }

    private void onPurchaseFailed(String orderId, Throwable throwable) throws Exception {
        logMessage("purchase family fail:" + CodedException.describe(throwable));
        // Code 4 is reported as a cancel. Every other code is reported as a failure under the name
        // codeToName gives for the code and message.
        CodedException ce = (CodedException) throwable;
        int code = ce.getCode();
        String message = ce.getMessage();
        if (code == 4) {
            PayTracker.reportPayCancel(requireContext(), "family", "purchase", sourceFrom, orderId);
        } else {
            PayTracker.reportPayFailure(requireContext(), "family", "purchase", sourceFrom, orderId, CodedException.codeToName(code, message));
        }
    }

    private void setMonthPrice(PurchaseItemDetail order) {
        if (order == null) {
            return;
        }
        ((TextView) planViews[2].findViewById(R.id.tv_price)).setText(order.getPrice());
    }

    private void setSixMonthPrice(PurchaseItemDetail sixMonthOrder, PurchaseItemDetail monthOrder) {
        if (sixMonthOrder == null) {
            return;
        }
        // The six-month price is spread over six months and compared with the monthly price. For
        // example, 30.00 for six months gives 5.00 a month, and against 6.00 monthly that is
        // round(1.00 × 100 / 6) = 17, shown as a 17 percent saving. No saving text is set unless
        // the result is above zero.
        float monthPrice = parsePrice(sixMonthOrder.getPrice()) / 6;
        float monthlyMonthPrice = parsePrice(monthOrder.getPrice());
        int percent = Math.round((monthlyMonthPrice - monthPrice) * 100F / monthlyMonthPrice);

        ((TextView) planViews[1].findViewById(R.id.tv_price)).setText(sixMonthOrder.getPrice());
        if (percent > 0) {
            ((TextView) planViews[1].findViewById(R.id.tv_discount)).setText(getString(R.string.Save_percent_format, String.valueOf(percent)));
        }
    }

    private void setYearPrice(PurchaseItemDetail yearOrder, PurchaseItemDetail monthOrder) {
        if (yearOrder == null) {
            return;
        }
        // Same saving calculation as the six-month plan, over twelve months. For example, 48.00 a
        // year gives 4.00 a month, and against 6.00 monthly that is round(2.00 × 100 / 6) = 33.
        float monthPrice = parsePrice(yearOrder.getPrice()) / 12;
        float monthlyMonthPrice = parsePrice(monthOrder.getPrice());
        int percent = Math.round((monthlyMonthPrice - monthPrice) * 100F / monthlyMonthPrice);

        ((TextView) planViews[0].findViewById(R.id.tv_price)).setText(yearOrder.getPrice());
        if (percent > 0) {
            ((TextView) planViews[0].findViewById(R.id.tv_discount)).setText(getString(R.string.Save_percent_format, String.valueOf(percent)));
        }
    }

    private void showTitleAndExpiry() {
        mTvTitle.setText(R.string.Get_Premium_Family);
        // The expiry line shows the family due time, formatted as a date in the default locale,
        // only while that time is still in the future. Otherwise the line is hidden.
        if (isPremiumActive()) {
            mRemainDays.setText(getString(R.string.expire_date,
                    SimpleDateFormat.getDateInstance().format(new Date(ProfileManager.getInstance(getContext()).getMyFamilyDue()))));
        } else {
            mRemainDays.setVisibility(View.GONE);
        }
    }

    private void verifyPurchase(PurchaseInfo purchaseInfo, String payment) {
        // Waits one second before posting the purchase to the server. delay moves work to another
        // scheduler, so observeOn brings the request and callbacks back to the main thread, where
        // the view is touched.
        addDisposable(Observable.just(purchaseInfo)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(info -> sendOrder(payment, info))
                .doOnSubscribe(this::showLoadingOnStart)
                .doOnDispose(this::onCancelPurchase)
                .subscribe(this::onVerifySuccess, throwable -> onVerifyError(purchaseInfo, payment, throwable)));
    }

    private ObservableSource<Boolean> sendOrder(String payment, PurchaseInfo purchaseInfo) throws Exception {
        // The server response itself is discarded, and any emitted response counts as a successful
        // verification.
        return FamilyApi.verifyPurchase(requireContext(), payment, purchaseInfo).map(ret -> true);
    }

    private void showLoadingOnStart(Disposable disposable) throws Exception {
        toggleLoading(true);
    }

    /**
     * Runs when the verification is torn down before it finishes. It clears loading and refreshes
     * the button so the screen is not left in its busy state.
     */
    private void onCancelPurchase() throws Exception {
        toggleLoading(false);
        updatePurchaseButton();
    }

    private void onVerifySuccess(Boolean result) throws Exception {
        toggleLoading(false);
        updatePurchaseButton();
    }

    private void onVerifyError(PurchaseInfo purchaseInfo, String payment, Throwable throwable) throws Exception {
        toggleLoading(false);
        // The failure dialog's button calls verifyPurchase again with the same purchase and
        // payment, so the user can retry as many times as they choose.
        VipManager.showPurchaseFailDialog(getContext(), getString(R.string.CyvaBex_Premium_Family), (dialog, which) -> verifyPurchase(purchaseInfo, payment));
    }

    private boolean isAlipayOrWxpay(String payment) {
        return "alipay".equals(payment) || "wxpay".equals(payment);
    }

    private boolean isPremiumActive() {
        // Membership counts as active while the family due timestamp, in milliseconds, is later
        // than the current time. A due value of 0 or in the past counts as inactive.
        return ProfileManager.getInstance(getContext()).getMyFamilyDue() > System.currentTimeMillis();
    }

    public static Bundle createArguments(String sourceFrom) {
        // Delegates to the two-argument overload with 0 as its first argument.
        return createArguments(0, sourceFrom);
    }

    /**
     * zipWith combiner that discards the gate's Boolean and forwards the product id and payment
     * pair unchanged.
     */
    private static Pair<String, String> returnOrder(Boolean aVoid, Pair<String, String> res) throws Exception {
        return res;
    }

    private static Pair<String, String> returnOrderAlt(Boolean willContinue, Pair<String, String> res) throws Exception {
        return res;
    }
}
