/*
 * Runs a purchase dialog with a feature pager that advances on a timer and three plan tiles (year,
 * six months, month). A checkbox switches the tiles' prices and discount labels between
 * subscription and one-time product data. The purchase button is enabled only for products not
 * already held as auto-renewing. Once billing reports availability, the dialog can press the
 * purchase button by itself when its arguments ask for it. Dismissing the dialog emits the
 * purchased flag on the close subject.
 */
package com.zenrimex.cyvabex.plus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Iterator;
import java.util.List;

public class RxPurchaseDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.button_pager_indicator)
    FixedCirclePageIndicator mPagerIndicator;
    @BindView(R.id.days_left)
    TextView mRemainDays;
    @BindView(R.id.purchase_button_inner)
    Button mPurchaseButton;
    @BindView(R.id.checkbox_subs)
    CheckBox checkBoxSubs;

    String sourceFrom;

    /**
     * Indexed like planViews: 0 is the year, 1 six months, 2 one month. Each plan holds the
     * subscription price and discount (token, quantity) and the one-time ones (currency, period).
     */
    PurchaseParams[] plans;
    FeaturePagerAdapter pagerAdapter;

    String[] planNames;
    String[] planPrices;

    private io.reactivex.subjects.PublishSubject<Boolean> closeSubject;

    private boolean purchased = false;
    private boolean payRequested;
    private Dialog loadingDialog;
    private int currentPage = 0;
    int selectedPlan = 0;

    PurchaseManager billingHelper = new PurchaseManager();

    /**
     * Known purchases, at most one per sku when added through replacePurchase; isPurchasable scans
     * it.
     */
    List<PurchaseInfo> purchaseRecords = com.google.common.collect.Lists.newArrayList();

    View[] planViews = new View[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so plan state and
        // subscriptions survive them.
        setRetainInstance(true);
        sourceFrom = getArguments().getString("extra_from");
        payRequested = getArguments().getBoolean("extra_pay");
        // createArguments(tabIndex, from) stores 0 months, so the default of 12 applies only when
        // the key is missing. Both 0 and 12 map to the year plan, as does any value other than 1
        // or 6.
        int months = getArguments().getInt("extra_months", 12);
        // Plan index: 0 = one year, 1 = six months, 2 = one month
        selectedPlan = months == 1 ? 2 : months == 6 ? 1 : 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupViews(view);
        // Ticks every 3 s with the first tick skipped, and advances the pager only while
        // currentPage is 0. The modulo wraps the last page to the first; with 6 pages, item 5 goes
        // to 0.
        addDisposable(RxDisposables.intervalTicks(3000L, Long.MAX_VALUE)
                .skip(1)
                .filter(t -> currentPage == 0)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(t -> {
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % pagerAdapter.getCount(), true);
                })
                .subscribe());
        // onErrorResumeNext turns any error from the billing check or the query into a plain
        // completion, so the bare subscribe never receives one.
        addDisposable(billingHelper.checkAllAvailable(requireContext())
                .flatMap(this::queryPurchases)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    public void initViews() {
    }

    public void setupViews(final View view) {
    }

    /**
     * The availability flag is ignored. Nothing is emitted unless extra_pay was set; in that case
     * the purchase button is clicked once on the main thread.
     */
    private ObservableSource queryPurchases(Boolean billingAvailable) throws Exception {
        return Observable.merge(emptyPurchaseStream(), Observable.just(payRequested)
                .filter(RxPurchaseDialog::isTrue)
                .compose(RxDisposables.defaultSchedulerToMain())
                .doOnNext(this::clickPurchase));
    }

    private static boolean isTrue(Boolean b) throws Exception {
        return b;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    private void clickPurchase(Boolean b) throws Exception {
        mPurchaseButton.performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewPager.clearOnPageChangeListeners();
        billingHelper.initializeAll();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyClosed();
    }

    /**
     * Both details must be non-null or nothing changes. Example: a price of "$30.00" on a plan of
     * duration 6 gives 5.0 per unit, and "$10.00" gives 10.0, so discount = round((10 - 5) * 100 /
     * 10) = 50. Values are stored for either mode, but the tile is redrawn only when the checkbox
     * matches the mode being updated; onToggleSubs shows the other set later.
     */
    void updatePlanPrice(PurchaseItemDetail monthDetail, int index, boolean subscribe, PurchaseItemDetail yearDetail) {
        if (monthDetail == null || yearDetail == null) {
            return;
        }
        final PurchaseParams plan = plans[index];
        float monthPrice = RxPurchaseDialog.parsePrice(monthDetail.getPrice()) / plan.getDuration();
        float yearPrice = parsePrice(yearDetail.getPrice());
        float percent = yearPrice - monthPrice;
        int discount = Math.round(percent * 100f / yearPrice);
        if (subscribe) {
            plan.setToken(monthDetail.getPrice());
            plan.setQuantity(discount);
        } else {
            plan.setCurrency(monthDetail.getPrice());
            plan.setPeriod(discount);
        }
        if (checkBoxSubs.isChecked() != subscribe) {
            return;
        }
        setPriceText(planViews[index], subscribe ? plan.getToken() : plan.getCurrency());
        setDiscountText(planViews[index], discount);
    }

    /**
     * The selection is kept both in selectedPlan and in each tile's selected state, and
     * getSelectedProductId reads the tiles. All three planViews must be set.
     */
    public void selectPlan(int index) {
        selectedPlan = index;
        for (int i = 0; i < planViews.length; ++i) {
            View planView = planViews[i];
            planView.setSelected(i == index);
            // The one-month plan never shows tips or a discount
            boolean showTips = i == index && i != 2;
            ((TextView) planView.findViewById(R.id.tv_tips)).setVisibility(showTips ? View.VISIBLE : View.GONE);
            boolean showDiscount = i == index && i != 2;
            ((TextView) planView.findViewById(R.id.tv_discount)).setVisibility(showDiscount ? View.VISIBLE : View.GONE);
        }
        updatePurchaseButton();
    }

    /**
     * Falls back to index 0 when no tile is selected; this local shadows the field. The checkbox
     * picks the subscription product id; otherwise the one-time id comes from getReceipt.
     */
    public String getSelectedProductId() {
        int selectedPlan = 0;
        for (int i = 0; i < planViews.length; ++i) {
            if (planViews[i].isSelected()) {
                selectedPlan = i;
                break;
            }
        }
        return checkBoxSubs.isChecked() ? plans[selectedPlan].getProductId() : plans[selectedPlan].getReceipt();
    }

    Observable<Boolean> emptyPurchaseStream() {
        return Observable.empty();
    }

    /**
     * Removes the first record with the same sku, then appends, so the new record always ends up
     * last.
     */
    void replacePurchase(PurchaseInfo purchaseInfo) {
        Iterator<PurchaseInfo> iterator = purchaseRecords.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getSku(), purchaseInfo.getSku())) {
                iterator.remove();
                break;
            }
        }
        purchaseRecords.add(purchaseInfo);
    }

    void updatePurchaseButton() {
        // A product held as auto-renewing cannot be bought again. A product held as non-renewing,
        // or an id with no record, leaves the button enabled.
        if (isPurchasable(getSelectedProductId())) {
            mPurchaseButton.setEnabled(true);
            mPurchaseButton.setText(R.string.Continue);
        } else {
            mPurchaseButton.setEnabled(false);
            mPurchaseButton.setText(R.string.Purchased);
        }
    }

    private boolean isPurchasable(String productId) {
        for (PurchaseInfo purchaseInfo : purchaseRecords) {
            if (TextUtils.equals(productId, purchaseInfo.getSku())) {
                return !purchaseInfo.isAutoRenewing();
            }
        }
        return true;
    }

    @OnClick(R.id.plus_one_month)
    void onPlusOneMonthSelected() {
        selectPlan(2);
    }

    @OnClick(R.id.plus_six_months)
    void onPlusSixMonthsSelected() {
        selectPlan(1);
    }

    @OnClick(R.id.plus_one_year)
    void onPlusOneYearSelected() {
        selectPlan(0);
    }

    @OnClick(R.id.purchase_button_inner)
    void onPurchase() {
    }

    /**
     * Redraws all three tiles from the stored values for the new mode, then rechecks the button,
     * because the selected product id changes with the mode.
     */
    @OnCheckedChanged
    void onToggleSubs(CompoundButton buttonView) {
        for (int i = 0; i < planViews.length; ++i) {
            View planView = planViews[i];
            PurchaseParams plan = plans[i];
            setPriceText(planView, buttonView.isChecked() ? plan.getToken() : plan.getCurrency());
            setDiscountText(planView, buttonView.isChecked() ? plan.getQuantity() : plan.getPeriod());
        }
        updatePurchaseButton();
    }

    io.reactivex.subjects.PublishSubject<Boolean> getCloseSubject() {
        return closeSubject;
    }

    void setCloseSubject(io.reactivex.subjects.PublishSubject<Boolean> closeSubject) {
        this.closeSubject = closeSubject;
    }

    void markPurchased() {
        purchased = true;
    }

    /**
     * Emits once and then completes, so the subject receives at most one result; with no subject
     * set, the result is dropped.
     */
    private void notifyClosed() {
        if (closeSubject != null) {
            closeSubject.onNext(purchased);
            closeSubject.onComplete();
        }
    }

    void toggleLoading(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            // A new progress dialog is created only when none is showing, so repeated calls do not
            // stack dialogs.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogUtils.showProgress(getContext(), R.string.Loading);
            }
        }
        if (!showLoadingDialog) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onPageSelected(int page) {
        currentPage = page;
    }

    /**
     * Keeps only digits and dots and parses what remains, e.g. "$4.99" gives 4.99 and "1,299.00"
     * gives 1299.0. Empty input, input with no digits, or input with several dots, which Float
     * rejects, gives 0.
     */
    static float parsePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return 0;
        }
        final char[] chars = price.toCharArray();
        final StringBuilder value = new StringBuilder();
        final String number = "0123456789.";
        for (char c : chars) {
            if (number.contains("" + c)) {
                value.append(c);
            }
        }
        try {
            return Float.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void setPriceText(View planView, String price) {
        TextView tvPrice = planView.findViewById(R.id.tv_price);
        tvPrice.setText(price);
    }

    static void setDiscountText(View planView, int percent) {
        // A zero or negative saving clears the label instead of showing a percentage.
        if (percent > 0) {
            ((TextView) planView.findViewById(R.id.tv_discount))
                    .setText(planView.getContext().getString(R.string.Save_percent_format, String.valueOf(percent)));
        } else {
            ((TextView) planView.findViewById(R.id.tv_discount)).setText("");
        }
    }

    static void logMessage(String msg) {
        Logger.error("PurchaseDialog", msg);
    }

    /**
     * These overloads default to month 0, which selects the year plan, and to no automatic
     * purchase.
     */
    public static Bundle createArguments(int tabIndex, String from) {
        return createArguments(tabIndex, 0, from);
    }

    public static Bundle createArguments(int tabIndex, int month, String from) {
        return createArguments(tabIndex, month, false, from);
    }

    public static Bundle createArguments(int tabIndex, int month, boolean pay, String from) {
        Bundle args = new Bundle();
        args.putInt("extra_months", month);
        args.putInt("extra_tab_index", tabIndex);
        args.putBoolean("extra_pay", pay);
        args.putString("extra_from", from);
        return args;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageScrollStateChanged(int state) {
    }
}
