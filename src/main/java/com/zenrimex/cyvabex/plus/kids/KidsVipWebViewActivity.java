/*
 * Shows the kids membership purchase page, loaded from a bundled HTML asset, in a bridged web
 * view, and sends the page its plans, prices, purchase state and expiry through JavaScript calls.
 * On creation it waits for login if needed and checks kids VIP state. It then checks billing,
 * queries product details and existing purchases side by side, and restores or consumes purchases
 * that are not yet acknowledged. At the end it either pushes the plans to the page or closes. The
 * page calls back through registered handlers to buy a plan, open a link, close, or hide the
 * native loading view. The kidsProducts array and the purchaseInfos list are shared state: the
 * pipelines change them, and buildProductList reads them each time it sends plans.
 */
package com.zenrimex.cyvabex.plus.kids;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.holder.LoginEvent;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.zenrimex.cyvabex.view.SuperLoadingView;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle and purchase callbacks all run through bindLifecycle, so each Rx chain started here is
 * tied to this activity.
 */
public class KidsVipWebViewActivity extends BaseWebViewActivity {

    @BindView(R.id.bridgeWebView)
    SuperJsWebView mWebView;

    @BindView(R.id.loadingView)
    SuperLoadingView mLoadingView;

    /**
     * Purchase manager.
     */
    private PurchaseManager purchaseManager = new PurchaseManager();

    /**
     * Purchase in app product ids.
     */
    private String[] inAppIds;

    /**
     * Purchase subscription product ids.
     */
    private String[] subsIds;

    /**
     * Subscription purchase infos, used to mark products as purchased.
     */
    private List<PurchaseInfo> purchaseInfos = Lists.newArrayList();

    /**
     * Four plans in fixed order: lifetime, yearly, half-year, monthly. Index 0 is the lifetime
     * plan, which is why initKidsProducts and applyPrices treat i == 0 differently.
     */
    private KidsOrderInfo[] kidsProducts;

    /**
     * Progress dialog reused by showLoading; it holds at most the one dialog currently shown.
     */
    private Dialog loadingDialog;

    /**
     * Did start activity from automatically pop up.
     */
    private boolean autoLaunch;

    /**
     * Source tag from the launching intent, passed to every PayTracker report and KidsVipManager
     * call.
     */
    private String from;

    /**
     * Optional route appended to the page URL. A non-empty path also suppresses the kids notice in
     * handleInitWebView.
     */
    private String path;


    @Override
    protected SuperJsWebView getWebView() {
        return mWebView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_vip_web_view;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "KidsVipWebViewActivity";
    }

    @Override
    protected boolean shouldAssistKeyboard() {
        return true;
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean isPortraitLocked() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isJsHandlerEnabled() {
        return false;
    }

    /**
     * Steps back through the page's own history first, so in-page routes are unwound before the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Listener is added in onCreate only when the user is logged out. State 16 removes it and
     * posts a LoginEvent, which the bus subscription turns into refreshVipState. State 19 closes
     * the page.
     */
    @Override
    public void onStateChanged(int state, int reason) {
        switch (state) {
            case 16: {
                MtcDelegate.removeListener(this);
                RxBus.getInstance().post(new LoginEvent());
                break;
            }
            case 19: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first because onPurchaseChecked, finishOrShowExpire and
        // handleInitWebView all branch on autoLaunch, from or path.
        autoLaunch = getIntent().getBooleanExtra("extra_auto_launch", false);
        from = getIntent().getStringExtra("extra_from");
        path = getIntent().getStringExtra("extra_path");

        // Black when the R.bool.isDark resource is true, otherwise white. It is applied to both
        // the window and the web view.
        int rootBackgroundColor = getResources().getBoolean(R.bool.isDark) ? Color.BLACK : Color.WHITE;
        getWindow().getDecorView().setBackgroundColor(rootBackgroundColor);
        mWebView.setBackgroundColor(rootBackgroundColor);
        setLoadingVisible(true);
        // Must run before any query, because buildPriceQuery and restorePurchases read the
        // inAppIds and subsIds arrays it fills.
        initKidsProducts(purchaseManager, purchaseManager.getName());

        // When logged out, the VIP refresh is deferred until a LoginEvent arrives on RxBus. When
        // logged in, it starts at once.
        if (MtcDelegate.isLoggedIn()) {
            refreshVipState();
        } else {
            bindLifecycle(RxBus.getInstance().observeType(LoginEvent.class)
                    .doOnNext(
                            this::onLoginEvent
                    )
                    .subscribe());
            MtcDelegate.addListener(this);
        }
        PayTracker.reportPayShow(this, "kidsVip", from);
    }

    private void onLoginEvent(LoginEvent loginEvent) throws Exception {
        refreshVipState();
    }

    @Override
    protected void onDestroy() {
        purchaseManager.initializeAll();
        super.onDestroy();
    }

    /**
     * The emitted value from queryKidsVip is not used; onPurchaseChecked reads the stored state
     * through KidsVipManager.isVip instead.
     */
    private void refreshVipState() {
        bindLifecycle(KidsVipManager.queryKidsVip()
                        .doOnNext(
                                this::onPurchaseChecked
                        )
                        .subscribe()
        );
    }

    /**
     * Only an auto-launched page closes for an existing VIP; a page opened by hand always goes on
     * to load plans.
     */
    private void onPurchaseChecked(Boolean checked) throws Exception {
        if (KidsVipManager.isVip(this) && autoLaunch) {
            finish();
        } else {
            loadPlans();
        }
    }

    /**
     * checkAllAvailable is mapped to the pay way name, then flat-mapped into the zipped price and
     * purchase queries. Those two inner queries turn their own errors into false, so only setup
     * errors reach the two doOnError steps. These log and show a toast before the error is
     * swallowed. doOnTerminate sits after onErrorResumeNext, so finishOrShowExpire runs both on
     * success and after a swallowed error.
     */
    private void loadPlans() {
        bindLifecycle(purchaseManager.checkAllAvailable(this)
                .map(
                        this::getPayWay
                )
                .flatMap(
                        this::queryProductDetails
                )
                .doOnError(
                        this::showSetupError
                )
                .doOnError(
                        this::showRequestFailed
                )
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate(
                        this::finishOrShowExpire
                )
                .subscribe()
        );

        // Handlers are registered and the page is loaded right after subscribing, without waiting
        // for billing. initWebView therefore answers with whatever product data exists when the
        // page asks.
        registerJsHandlers();
        mWebView.loadUrl(buildPageUrl());
    }

    /**
     * The availability flag is ignored; the current pay way name is always what flows on.
     */
    private String getPayWay(Boolean ok) throws Exception {
        return purchaseManager.getName();
    }

    private static Boolean bothTrue(Boolean o1, Boolean o2) throws Exception {
        return o1 && o2;
    }

    /**
     * Zip pairs the single result of each query; bothTrue is true only when prices and purchases
     * both succeeded.
     */
    private ObservableSource<Boolean> queryProductDetails(String payWay) throws Exception {
        return Observable.zip(
                buildPriceQuery(payWay),
                queryPurchased(payWay),
                KidsVipWebViewActivity::bothTrue
        );
    }

    private void showSetupError(Throwable error) throws Exception {
        logDebug("Kids purchase setup fail:" + CodedException.describe(error) + ", isLogined:" + MtcDelegate.isLoggedIn());
    }

    private void showRequestFailed(Throwable error) throws Exception {
        ToastUtils.showToast(KidsVipWebViewActivity.this, R.string.request_failed_please_try_again);
    }

    /**
     * Plans are shown unless the page was auto-launched and the user already has kids VIP or a
     * valid family plan. For example, autoLaunch=true with isVip=true finishes the activity, while
     * autoLaunch=false always shows the plans, the later button and the expiry.
     */
    private void finishOrShowExpire() throws Exception {
        if ((!KidsVipManager.isVip(this) &&
                !FamilyApi.isFamilyValid(this)) || !autoLaunch) {
            sendPlanList(purchaseManager.getName());
            sendShowButton("later", true);
            sendExpireDate();
        } else {
            finish();
        }
    }

    /**
     * Each plan starts with fixed dollar strings, which are blanked when the app is in both kids
     * mode and paid mode. inAppIds comes from getSkuPrices and must hold at least four entries;
     * subsIds must hold at least three. Each plan stores inAppIds[i] through setCurrency, which is
     * later sent as the inapp productId. The productId is inAppIds[0] for the lifetime plan and
     * subsIds[i - 1] for the others. For example, the half-year plan at i=2 gets subsIds[1].
     */
    private void initKidsProducts(PurchaseManager purchaseManager, String payWay) {
        KidsOrderInfo lifetimeAccount = new KidsOrderInfo("", App.isKidsMode() && App.isPaidMode() ? "" : "$79.99", "", App.isKidsMode() && App.isPaidMode() ? "" : "$79.99", 0, 0, false);
        KidsOrderInfo yearlyAccount = new KidsOrderInfo("", App.isKidsMode() && App.isPaidMode() ? "" : "$39.99", "", App.isKidsMode() && App.isPaidMode() ? "" : "$47.99", 12, 0, false);
        KidsOrderInfo halfYearAccount = new KidsOrderInfo("", App.isKidsMode() && App.isPaidMode() ? "" : "$19.99", "", App.isKidsMode() && App.isPaidMode() ? "" : "$24.99", 6, 0, false);
        KidsOrderInfo monthlyAccount = new KidsOrderInfo("", App.isKidsMode() && App.isPaidMode() ? "" : "$3.99", "", App.isKidsMode() && App.isPaidMode() ? "" : "$4.99", 1, 0, false);
        kidsProducts = new KidsOrderInfo[]{lifetimeAccount, yearlyAccount, halfYearAccount, monthlyAccount};
        inAppIds = purchaseManager.getSkuPrices(4, payWay);
        subsIds = purchaseManager.getSkuIds(4, payWay);
        for (int i = 0; i < kidsProducts.length; i++) {
            KidsOrderInfo kidsProduct = kidsProducts[i];
            kidsProduct.setCurrency(inAppIds[i]);
            if (i == 0) {
                kidsProduct.setProductId(inAppIds[i]);
            } else {
                kidsProduct.setProductId(subsIds[i - 1]);
            }
        }
    }

    /**
     * Subscription and in-app details are queried at the same time. A failure in either is logged
     * and becomes false, so the zip in queryProductDetails still emits.
     */
    private Observable<Boolean> buildPriceQuery(final String payWay) {
        return Observable.zip(
                purchaseManager.queryProductDetails(this, true, Arrays.asList(subsIds), payWay),
                purchaseManager.queryProductDetails(this, false, Arrays.asList(inAppIds), payWay),
                (subsMap, inAppMap) -> applyPrices(payWay, subsMap, inAppMap)
        )
                .doOnError(
                        this::logQueryDetailError
                )
                .onErrorReturnItem(false);
    }

    /**
     * description takes the in-app price looked up by the currency field. price takes the
     * subscription price looked up by productId, except at i=0. A missing entry leaves null. For
     * example, i=1 (yearly) gets description from inAppMap[inAppIds[1]] and price from
     * subsMap[subsIds[0]]. The updated list is then pushed to the page.
     */
    private Boolean applyPrices(String payWay, Map subsMap, Map inAppMap) throws Exception {
        for (int i = 0; i < kidsProducts.length; i++) {
            KidsOrderInfo kidsProduct = kidsProducts[i];
            PurchaseItemDetail details = (PurchaseItemDetail) inAppMap.get(kidsProduct.getCurrency());
            String price = details != null ? details.getPrice() : null;
            kidsProduct.setDescription(price);
            // the lifetime product has no subscription, so it shows its in-app price
            if (i != 0) {
                PurchaseItemDetail detail = (PurchaseItemDetail) subsMap.get(kidsProduct.getProductId());
                price = detail != null ? detail.getPrice() : null;
            }
            kidsProduct.setPrice(price);
        }
        sendPlanList(payWay);
        return true;
    }

    private void logQueryDetailError(Throwable t) throws Exception {
        logDebug("Kids queryProductDetail fail:" + CodedException.describe(t));
    }

    /**
     * Errors, including the -129 thrown when nothing is owned, are logged and turned into false.
     */
    private Observable<Boolean> queryPurchased(final String payWay) {
        return purchaseManager.queryProducts(this, payWay)
                .flatMap(map -> restorePurchases(payWay, map))
                .doOnError(throwable -> logQueryPurchasedError(throwable))
                .onErrorReturnItem(false);
    }

    /**
     * Owned subscriptions, matched by SKU name, are appended to the shared purchaseInfos field,
     * which buildProductList uses to mark plans as purchased. Owned in-app products, matched
     * against inAppIds, go into a local list. When both are empty, CodedException(-129) is thrown.
     * Otherwise subscriptions are restored first, and only after restoreAll emits are the in-app
     * purchases handled by purchaseAll.
     */
    private ObservableSource<Boolean> restorePurchases(final String payWay, Map map) throws Exception {
        List<PurchaseInfo> noAcknowledgePurchaseInfos = Lists.newArrayList();
        String[] subsSkuNames = purchaseManager.getSkuNames(4, payWay);
        if (subsSkuNames != null) {
            for (String skuName : subsSkuNames) {
                final PurchaseInfo purchaseInfo = (PurchaseInfo) map.get(skuName);
                if (purchaseInfo != null) {
                    logDebug("Kids subs purchaseInfo: " + purchaseInfo);
                    purchaseInfos.add(purchaseInfo);
                }
            }
        }
        for (String skuName : inAppIds) {
            final PurchaseInfo purchaseInfo = (PurchaseInfo) map.get(skuName);
            if (purchaseInfo != null) {
                logDebug("Kids inapp purchaseInfo: " + purchaseInfo);
                noAcknowledgePurchaseInfos.add(purchaseInfo);
            }
        }
        if (purchaseInfos.isEmpty() && noAcknowledgePurchaseInfos.isEmpty()) {
            throw Exceptions.propagate(new CodedException(-129));
        }
        return Observable.just(purchaseInfos)
                .flatMap(purchaseInfos -> restoreAll(payWay, purchaseInfos))
                .zipWith(Observable.just(noAcknowledgePurchaseInfos), KidsVipWebViewActivity::combineList)
                .flatMap(purchaseInfos -> purchaseAll(payWay, purchaseInfos));
    }

    /**
     * An empty list emits false. Otherwise each purchase is restored concurrently through flatMap,
     * and takeLast(1) passes on just the last result, so exactly one item reaches the zipWith that
     * follows.
     */
    private ObservableSource<Boolean> restoreAll(String payWay, List<PurchaseInfo> purchaseInfos) throws Exception {
        if (purchaseInfos.isEmpty()) {
            return Observable.just(false);
        } else {
            return Observable.fromArray(purchaseInfos.toArray(new PurchaseInfo[purchaseInfos.size()]))
                    .flatMap(purchaseInfo -> restoreOne(payWay, purchaseInfo))
                    .takeLast(1);
        }
    }

    /**
     * Acknowledged subscriptions need no server call. Unacknowledged ones are sent to
     * KidsVipManager.subscribe tagged as "restore", and a failure becomes false so it cannot end
     * the other restores.
     */
    private ObservableSource<Boolean> restoreOne(String payWay, PurchaseInfo purchaseInfo) throws Exception {
        if (purchaseInfo.isAcknowledged()) {
            return Observable.just(false);
        } else {
            return KidsVipManager.subscribe(this, purchaseInfo, "kidsVip", "restore", from, purchaseManager, payWay)
                    .map(KidsVipWebViewActivity::restoreResult)
                    .onErrorReturnItem(false);
        }
    }

    private static Boolean restoreResult(JSONObject jsonObject) throws Exception {
        return true;
    }

    /**
     * The restore flag is dropped; this only sequences the in-app list to continue after
     * restoreAll emits.
     */
    private static List<PurchaseInfo> combineList(Boolean restored, List<PurchaseInfo> purchaseInfos) throws Exception {
        return purchaseInfos;
    }

    /**
     * Same shape as restoreAll: empty emits false, otherwise the last per-purchase result is
     * passed on.
     */
    private ObservableSource<Boolean> purchaseAll(String payWay, List<PurchaseInfo> purchaseInfos) throws Exception {
        if (purchaseInfos.isEmpty()) {
            return Observable.just(false);
        } else {
            return Observable.fromArray(purchaseInfos.toArray(new PurchaseInfo[purchaseInfos.size()]))
                    .flatMap(purchaseInfo -> purchaseOne(payWay, purchaseInfo))
                    .takeLast(1);
        }
    }

    /**
     * Acknowledged in-app purchases are only checked with the purchase manager; unacknowledged
     * ones are consumed through KidsVipManager tagged as "restore". Errors become false in both
     * cases.
     */
    private ObservableSource<Boolean> purchaseOne(String payWay, PurchaseInfo purchaseInfo) throws Exception {
        if (purchaseInfo.isAcknowledged()) {
            return purchaseManager.checkPurchased(this, purchaseInfo, payWay)
                    .onErrorReturnItem(false);
        } else {
            return KidsVipManager.consume(this, purchaseInfo, "kidsVip", "restore", from, purchaseManager, payWay)
                    .map(KidsVipWebViewActivity::purchaseResult)
                    .onErrorReturnItem(false);
        }
    }

    private static Boolean purchaseResult(JSONObject jsonObject) throws Exception {
        return true;
    }

    private void logQueryPurchasedError(Throwable t) throws Exception {
        logDebug("Kids queryPurchased fail:" + CodedException.describe(t));
    }

    /**
     * Calls the page function getPlanList with {"productList": [...]}; a JSON error is only
     * printed.
     */
    private void sendPlanList(String payWay) {
        try {
            JSONObject object = new JSONObject();
            JSONArray productList = buildProductList(payWay);
            if (productList == null) return;
            object.put("productList", productList);
            mWebView.evaluateJs("getPlanList", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each plan's purchased flag and type are refreshed before serializing. Type is 0 when the
     * user already has a kids plan; otherwise it is getStatus(4, payWay), the same value
     * initWebView sends as freeTrialDays. Each plan becomes {subs:{productId, price},
     * inapp:{productId: currency, price: description}, months, day, isPurchased}.
     */
    private JSONArray buildProductList(String payWay) throws JSONException {
        int purchaseStatus = KidsVipManager.hasKidsPlan(this) ? 0 : purchaseManager.getStatus(4, payWay);
        for (KidsOrderInfo kidsProduct : kidsProducts) {
            kidsProduct.setEnabled(isProductPurchased(kidsProduct.getProductId()));
            kidsProduct.setType(purchaseStatus);
        }
        JSONArray array = new JSONArray();
        for (KidsOrderInfo product : kidsProducts) {
            JSONObject object = new JSONObject();

            JSONObject subs = new JSONObject();
            subs.put("productId", product.getProductId());
            subs.put("price", product.getPrice());
            object.put("subs", subs);

            JSONObject inapp = new JSONObject();
            inapp.put("productId", product.getCurrency());
            inapp.put("price", product.getDescription());
            object.put("inapp", inapp);

            object.put("months", product.getDuration());

            object.put("day", product.getType());

            object.put("isPurchased", product.isEnabled());

            array.put(object);
        }
        return array;
    }

    /**
     * Calls the page function checkShowBtn with a single-key object, for example {"later":true}.
     */
    private void sendShowButton(String name, boolean show) {
        try {
            JSONObject object = new JSONObject();
            object.put(name, show);
            mWebView.evaluateJs("checkShowBtn", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whether the user is a lifetime kids VIP and the kids VIP due time from ProfileManager,
     * through the action envelope.
     */
    private void sendExpireDate() {
        try {
            JSONObject object = new JSONObject();
            object.put("isLifetimeVip", KidsVipManager.isLifetimeVip(this));
            object.put("expireTime", ProfileManager.getInstance(this).getKidsVipDue());
            sendActionToWeb("getExpireDate", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a payload as {"action": action, "options": options} before handing it to evaluateJs.
     */
    private void sendActionToWeb(String action, JSONObject options) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", action);
            object.put("options", options);
            mWebView.evaluateJs("", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These are the names the page calls. Registration happens inside loadPlans, so it repeats
     * each time plans are loaded.
     */
    private void registerJsHandlers() {
        mWebView.registerJsHandler("initWebView", this::handleInitWebView);
        mWebView.registerJsHandler("payForVip", this::handlePayForVip);
        mWebView.registerJsHandler("openNewWeb", this::handleOpenNewWeb);
        mWebView.registerJsHandler("clickButton", this::handleClickButton);
        mWebView.registerJsHandler("hideAppLoading", this::handleHideAppLoading);
    }

    /**
     * The notice is shown only when every condition holds: promo eligible, auto-launched, no path,
     * not VIP, no valid family plan, and the tip is due. Showing it stores the current time in
     * AppPrefs. Any exception while building the reply is caught, so the callback still fires with
     * whatever fields were filled. The later button and expiry are sent afterwards.
     */
    private void handleInitWebView(String data, CallBackFunction function) {
        final boolean isOldUser = KidsVipManager.isKidsPromoEligible(this);
        final boolean showKidsNotice = isOldUser && autoLaunch && TextUtils.isEmpty(path)
                && !KidsVipManager.isVip(this) && !FamilyApi.isFamilyValid(this)
                && KidsVipManager.isKidsTipDue(this);
        if (showKidsNotice) {
            AppPrefs.setKidsNoticeShownTime(this, System.currentTimeMillis());
        }
        final String payWay = purchaseManager.getName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isOldUser", isOldUser);
            jsonObject.put("showNotice", showKidsNotice);
            jsonObject.put("language", LanguageUtil.getSavedLocale(this).toString());
            jsonObject.put("freeTrialDays", purchaseManager.getStatus(4, payWay));
            jsonObject.put("payWay", payWay);
            jsonObject.put("productList", buildProductList(payWay));
            jsonObject.put("deviceType", "android");
            jsonObject.put("isDebug", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        function.onCallBack(jsonObject.toString());
        sendShowButton("later", true);
        sendExpireDate();
    }

    /**
     * A lifetime VIP only gets a toast, and the callback is not answered. Otherwise the callback
     * is answered with null at once, before the passcode result, and the purchase continues only
     * if the passcode step emits true.
     */
    private void handlePayForVip(final String data, CallBackFunction function) {
        if (KidsVipManager.isLifetimeVip(this)) {
            ToastUtils.showToast(KidsVipWebViewActivity.this, R.string.you_are_already_our_lifetime_member_with_access_to_all_the_features);
            return;
        }
        bindLifecycle(PasscodeManager.requirePasscode(this)
                .filter(KidsVipWebViewActivity::filterAllowed)
                .doOnNext(ok -> payForVip(data, ok))
                .subscribe());
        function.onCallBack(null);
    }

    private static boolean filterAllowed(Boolean allowed) throws Exception {
        return allowed;
    }

    /**
     * A missing productId reads as empty and a missing purchaseType as 0; purchaseType 2 marks a
     * subscription further on. With more than one payment platform, a sheet is shown: the chosen
     * index selects from platforms, and the product id is converted from the current pay way to
     * that platform. Cancelling reports both a click and a cancel. Malformed JSON is reported with
     * the product "empty".
     */
    private void payForVip(String data, Boolean ok) throws Exception {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            final String productId = jsonObject.optString("productId");
            final int purchaseType = jsonObject.optInt("purchaseType");
            if (purchaseManager.getPlatformCount() > 1) {
                final List<String> platforms = purchaseManager.getSupportedPlatforms(
                        4, purchaseType == 2
                        , 0);
                DialogUtils.showPlatformSheet(KidsVipWebViewActivity.this, R.string.Choose_a_payment_method,
                        DialogUtils.buildPlatforms(KidsVipWebViewActivity.this, platforms),
                        new DialogUtils.PlatformSelectListener() {
                            @Override
                            public void onSelected(int which) {
                                String platform = platforms.get(which);
                                String skuId = purchaseManager.convertProductId(productId,
                                        purchaseManager.getName(), platform, 4);
                                purchaseProduct(skuId, purchaseType, platform);
                            }

                            @Override
                            public void onCancel() {
                                PayTracker.reportPayClick(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId);
                                PayTracker.reportPayCancel(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId);
                            }
                        });
            } else {
                purchaseProduct(productId, purchaseType, purchaseManager.getName());
            }
        } catch (JSONException e) {
            logDebug("Kids error parsing purchase data from h5.");
            PayTracker.reportPayClick(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, "empty");
            PayTracker.reportPayFailure(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, "empty", "REASON_INVALID_PURCHASE_TYPE");
            ToastUtils.showToast(KidsVipWebViewActivity.this, R.string.purchase_failed_please_try_again);
        }
    }

    /**
     * An empty link returns early without answering the callback. Otherwise the link opens only
     * after the passcode step emits true.
     */
    private void handleOpenNewWeb(final String data, CallBackFunction function) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            final String link = jsonObject.optString("link");
            if (TextUtils.isEmpty(link)) {
                return;
            }
            bindLifecycle(PasscodeManager.requirePasscode(this)
                    .filter(KidsVipWebViewActivity::filterTrue)
                    .doOnNext(ok -> openUrl(link, ok))
                    .subscribe());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(null);
    }

    private static boolean filterTrue(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    /**
     * When no app can handle the link, the exception is only printed.
     */
    private void openUrl(String link, Boolean ok) throws Exception {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "later" button closes the page; other names only get the null reply.
     */
    private void handleClickButton(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String btnName = jsonObject.optString("btnName");
            if ("later".equals(btnName)) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(null);
    }

    /**
     * Hides the loading view when the h5 page asks for it.
     */
    private void handleHideAppLoading(String data, CallBackFunction function) {
        setLoadingVisible(false);
        function.onCallBack(null);
    }

    /**
     * An empty id is reported and toasted without any billing call. Otherwise the arguments are
     * packed into a nested Pair, the platform connection is checked, and then the purchase starts.
     * Any error in that chain is reported as "notSupport".
     */
    private void purchaseProduct(final String productId, final int purchaseType, final String platform) {
        if (TextUtils.isEmpty(productId)) {
            PayTracker.reportPayClick(this, "kidsVip", "purchase", from, "empty");
            PayTracker.reportPayFailure(this, "kidsVip", "purchase", from, "empty", "RESULT_INVALID_PRODUCT_ID");
            ToastUtils.showToast(this, R.string.purchase_failed_please_try_again);
        } else {
            bindLifecycle(Observable.just(new Pair<>(productId, new Pair<>(purchaseType, platform)))
                    .flatMap(pair -> checkPlatformPair(pair))
                    .doOnNext(this::logPurchaseCheck)
                    .doOnNext(this::purchaseFromPair)
                    .doOnError(throwable -> onPurchaseError(productId, purchaseType, platform, throwable))
                    .onErrorResumeNext(Observable.empty())
                    .subscribe());
        }
    }

    /**
     * zipWith carries the pair along while waiting for the connection result; the Boolean itself
     * is discarded, and only the emission matters.
     */
    private ObservableSource<Pair<String, Pair<Integer, String>>> checkPlatformPair(Pair<String, Pair<Integer, String>> pair) throws Exception {
        return purchaseManager.checkConnected(this, pair.getSecond().getSecond())
                .zipWith(Observable.just(pair), (ignore, p) -> combinePair(ignore, p));
    }

    private static Pair<String, Pair<Integer, String>> combinePair(Boolean ignore, Pair<String, Pair<Integer, String>> pair) throws Exception {
        return pair;
    }

    private void logPurchaseCheck(Pair<String, Pair<Integer, String>> pair) throws Exception {
        logDebug("purchaseCheck, productId:" + pair.getFirst() + ", purchaseType:" + pair.getSecond().getFirst() + ", platform:" + pair.getSecond().getSecond() + ", isSupport:true");
    }

    private void purchaseFromPair(Pair<String, Pair<Integer, String>> pair) throws Exception {
        startPurchase(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond());
    }

    private void onPurchaseError(String productId, int purchaseType, final String platform, Throwable throwable) throws Exception {
        logDebug("purchaseCheck, productId:" + productId + ", purchaseType:" + purchaseType + ", platform:" + platform + ", isSupport:false");
        PayTracker.reportPayClick(this, "kidsVip", "purchase", from, productId);
        PayTracker.reportPayFailure(this, "kidsVip", "purchase", from, productId, "notSupport");
        ToastUtils.showToast(this, R.string.purchase_failed_please_try_again);
    }

    /**
     * Linear scan of purchaseInfos by SKU; an empty id is never purchased.
     */
    private boolean isProductPurchased(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        for (PurchaseInfo purchaseInfo : purchaseInfos) {
            if (productId.equals(purchaseInfo.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The click is reported before billing starts. PurchaseInfo is marked as a subscription only
     * when purchaseType is 2.
     */
    private void startPurchase(final String productId, final int purchaseType, final String platform) {
        PayTracker.reportPayClick(this, "kidsVip", "purchase", from, productId);
        final PurchaseInfo info = new PurchaseInfo()
                .setSubscription(purchaseType == 2)
                .setSku(productId);
        bindLifecycle(purchaseManager.purchase(this, info, platform)
                // on a setup failure, query product details again and retry only once
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // One counter per startPurchase call, because each call builds a new Function.
                    // 0 < 1 allows the first retry; 1 < 1 stops the second.
                    private int retryCount;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(throwable -> retryForError(info, productId, platform, throwable));
                    }

                    // On code 9, product details for the platform are queried again with an empty
                    // id list, with the loading dialog shown meanwhile. Its emission resubscribes
                    // the purchase. Every other error, or a second code 9, goes on to
                    // onPurchaseFailed.
                    private ObservableSource<?> retryForError(final PurchaseInfo info, final String productId, final String platform, Throwable throwable) throws Exception {
                        if (throwable instanceof CodedException
                                && ((CodedException) throwable).getCode() == 9) {
                            if (retryCount++ < 1) {
                                return purchaseManager.queryProductDetails(KidsVipWebViewActivity.this, info.isSubscription(),
                                        Lists.newArrayList(new String[]{}), platform)
                                        .doOnSubscribe(this::onRetrySubscribe)
                                        .doOnTerminate(this::onRetryTerminate)
                                        .doOnDispose(this::onRetryDispose);
                            } else {
                                return Observable.error(throwable);
                            }
                        } else {
                            return Observable.error(throwable);
                        }
                    }

                    private void onRetrySubscribe(Disposable disposable) throws Exception {
                        showLoading(true);
                    }

                    private void onRetryTerminate() throws Exception {
                        showLoading(false);
                    }

                    private void onRetryDispose() throws Exception {
                        showLoading(false);
                    }
                })
                .doOnNext(purchaseInfo -> onPurchaseSuccess(productId, purchaseType, platform, purchaseInfo))
                .doOnError(throwable -> onPurchaseFailed(productId, throwable))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * The subscription flag is set again from purchaseType. For a subscription, its entry in
     * purchaseInfos is replaced so the plan shows as purchased; server verification follows in
     * both cases.
     */
    private void onPurchaseSuccess(String productId, int purchaseType, String platform, PurchaseInfo purchaseInfo) throws Exception {
        PayTracker.reportPaySuccess(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId);
        purchaseInfo.setSubscription(purchaseType == 2);
        if (purchaseInfo.isSubscription()) {
            replacePurchaseInfo(purchaseInfo);
        }
        verifyPurchase(purchaseInfo, platform);
    }

    /**
     * Code 4 is reported as a cancel with no toast. Code 5 gets the "already purchased" toast. Any
     * other code is reported under codeToName and gets the generic failure toast.
     */
    private void onPurchaseFailed(String productId, Throwable throwable) throws Exception {
        logDebug("Kids purchase fail:" + CodedException.describe(throwable));
        CodedException codedException = (CodedException) throwable;
        final int errorCode = codedException.getCode();
        final String oriCode = codedException.getMessage();
        if (errorCode == 4) {
            PayTracker.reportPayCancel(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId);
        } else if (errorCode == 5) {
            PayTracker.reportPayFailure(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId, oriCode);
            ToastUtils.showToast(KidsVipWebViewActivity.this, R.string.you_have_already_purchased_this_item);
        } else {
            PayTracker.reportPayFailure(KidsVipWebViewActivity.this, "kidsVip", "purchase", from, productId, CodedException.codeToName(errorCode, oriCode));
            ToastUtils.showToast(KidsVipWebViewActivity.this, R.string.purchase_failed_please_try_again);
        }
    }

    /**
     * The one-second delay runs on RxJava's computation scheduler, so observeOn moves the server
     * call and the callbacks back to the main thread for UI work. The loading dialog covers the
     * span from subscription to termination or disposal. A failure opens the fail dialog.
     */
    private void verifyPurchase(PurchaseInfo purchaseInfo, String platform) {
        bindLifecycle(Observable.just(purchaseInfo)
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(purchaseInfo1 -> purchaseByType(platform, purchaseInfo1))
                .doOnNext(result -> onVerifyResult(platform, result))
                .doOnError(throwable -> onSubscribeError(purchaseInfo, platform, throwable))
                .doOnSubscribe(this::onLoadingStart)
                .doOnTerminate(this::onTerminated)
                .doOnDispose(this::onDisposed)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * Subscriptions go through KidsVipManager.subscribe and one-time products through consume,
     * both tagged "purchase".
     */
    private ObservableSource<JSONObject> purchaseByType(String platform, PurchaseInfo purchaseInfo) throws Exception {
        if (purchaseInfo.isSubscription()) {
            return KidsVipManager.subscribe(this, purchaseInfo, "kidsVip", "purchase", from, purchaseManager, platform);
        } else {
            return KidsVipManager.consume(this, purchaseInfo, "kidsVip", "purchase", from, purchaseManager, platform);
        }
    }

    /**
     * Same rule as finishOrShowExpire, but the later button is not sent again.
     */
    private void onVerifyResult(String platform, JSONObject result) throws Exception {
        if ((!KidsVipManager.isVip(KidsVipWebViewActivity.this) &&
                !FamilyApi.isFamilyValid(KidsVipWebViewActivity.this)) || !autoLaunch) {
            sendPlanList(platform);
            sendExpireDate();
        } else {
            finish();
        }
    }

    /**
     * Any click on the fail dialog retries; retrySubscribe ignores both the dialog and which.
     */
    private void onSubscribeError(final PurchaseInfo purchaseInfo, final String platform, Throwable throwable) throws Exception {
        logDebug("Kids subscribe fail:" + CodedException.describe(throwable));
        VipManager.showPurchaseFailDialog(KidsVipWebViewActivity.this, getString(R.string.CyvaBex_Kids_Vip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retrySubscribe(purchaseInfo, platform, dialog, which);
                    }
                });
    }

    /**
     * Re-runs the whole verification, including the one-second delay, for the same purchase and
     * platform.
     */
    private void retrySubscribe(PurchaseInfo purchaseInfo, String platform, DialogInterface dialog, int which) {
        verifyPurchase(purchaseInfo, platform);
    }

    private void onLoadingStart(Disposable disposable) throws Exception {
        showLoading(true);
    }

    private void onTerminated() throws Exception {
        showLoading(false);
    }

    private void onDisposed() throws Exception {
        showLoading(false);
    }

    /**
     * Removes at most the first entry with the same SKU, then appends the new one, so a re-bought
     * subscription is not listed twice.
     */
    private void replacePurchaseInfo(PurchaseInfo purchaseInfo) {
        final Iterator<PurchaseInfo> iterator = purchaseInfos.iterator();
        while (iterator.hasNext()) {
            PurchaseInfo info = iterator.next();
            if (TextUtils.equals(info.getSku(), purchaseInfo.getSku())) {
                iterator.remove();
                break;
            }
        }
        purchaseInfos.add(purchaseInfo);
    }

    /**
     * Does nothing when the loading view is not bound.
     */
    private void setLoadingVisible(boolean visible) {
        if (mLoadingView == null) return;
        if (visible) {
            mLoadingView.startBallAnimations();
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.stopBallAnimations();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A new dialog is created only when none is showing, so overlapping loading phases, such as
     * the retry and verification, do not stack dialogs. Hiding dismisses the current one.
     */
    private void showLoading(boolean showing) {
        if (showing) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogUtils.showProgress(this, R.string.Loading);
            }
        }
        if (!showing) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private String buildPageUrl() {
        return "file:///android_asset/vip/index.html" + (!TextUtils.isEmpty(path) ? "#/welcome/" + path : "#/welcome")
                + "?cyvaBexCode=10";
    }

    /**
     * Start KidsVipWebViewActivity to show the page.
     *
     * @param autoLaunch whether the page pops up automatically.
     */
    public static void start(Context context, boolean autoLaunch, String from, String path) {
        // Returns without starting anything when no web view is available on the device.
        if (!SuperJsWebView.isWebViewAvailable(context)) {
            return;
        }
        Intent starter = new Intent(context, KidsVipWebViewActivity.class);
        starter.putExtra("extra_auto_launch", autoLaunch);
        starter.putExtra("extra_from", from);
        starter.putExtra("extra_path", path);
        context.startActivity(starter);
    }
}
