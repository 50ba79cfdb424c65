/*
 * Hosts a bridged web page and ties it to the app's ad providers. onCreate reads the start URL
 * from the intent, colours the window from flags parsed out of that URL, and reports the first
 * page-load outcome through H5Tracker. When the intent asks for it, onCreate first covers the page
 * with a splash native ad and waits for a skip event, then loads the URL alongside a banner
 * attempt. The page asks for ads through onJsToApp: adLoad races several providers and replies by
 * evaluating JSON into the page, while adShow answers through the bridge callback. Ad lifecycle
 * events come back over RxBus as numbered ValueHolder values, with 6 meaning skip the splash, and
 * adLoadIds ties each reply to the page's latest load id per ad type.
 */
package com.zenrimex.cyvabex.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.common.collect.Maps;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.ads.GoogleAdManager;
import com.zenrimex.cyvabex.ads.HuaweiBannerAds;
import com.zenrimex.cyvabex.ads.HuaweiNativeAds;
import com.zenrimex.cyvabex.ads.HuaweiRewardAds;
import com.zenrimex.cyvabex.ads.NativeAdManager;
import com.zenrimex.cyvabex.ads.RewardedAdManager;
import com.zenrimex.cyvabex.analytics.H5Tracker;
import com.zenrimex.cyvabex.analytics.LaunchAdTracker;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.JsToAppInfo;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.AdPlacements;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as mWebView's bridge listener in onCreate, so each JsToAppInfo from the page arrives
 * at onJsToApp together with a callback, and the boolean result tells whether the action was
 * consumed here.
 */
public class BridgeWebViewActivity extends BaseWebViewActivity implements SuperJsWebView.JsToAppListener {

    /**
     * Ad type names as the page sends them in adType; they are also the keys of adLoadIds and are
     * echoed back in every event sent to the page.
     */
    private static final String TAG_VIDEO_AD = "video";
    private static final String TAG_INTERSTITIAL_AD = "interstitial";
    /**
     * Action names for a load request and a show request; onJsToApp compares them with equals
     * against getAction(), so matching is exact and case-sensitive.
     */
    private static final String ACTION_INTERSTITIAL_AD = "adLoad";
    private static final String ACTION_INTERSTITIAL_AD_SHOW = "adShow";

    /**
     * Receives the banner view from the onCreate ad chain, and is made visible only once a banner
     * source has loaded while the page had not yet finished loading.
     */
    @BindView(R.id.native_banner_ad_container) ViewGroup nativeBannerAdContainer;
    /**
     * Hidden while the splash ad is shown and made visible again afterwards; touches on it are
     * forwarded to mWebView.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.bridgeWebView) SuperJsWebView mWebView;

    /**
     * Reset at every onPageStarted, so with redirects elapsedSeconds measures only from the most
     * recent page start.
     */
    private long pageStartTime;
    /**
     * Becomes true after the first onPageFinished, which stops any further load reports;
     * onReceivedError reports without setting it.
     */
    private boolean reported;
    /**
     * Latest adLoadId per ad type, written in onJsToApp and read whenever an event is sent to the
     * page; a later adLoad of the same type overwrites the earlier id, and a type never requested
     * yields null.
     */
    private Map<String, String> adLoadIds = Maps.newHashMap();

    @Override
    protected SuperJsWebView getWebView() {
        return mWebView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bridge_web_view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start URL is mandatory: a missing extra_url throws NullPointerException here, before
        // any listener or ad chain is set up.
        String url = getIntent().getStringExtra("extra_url");
        Objects.requireNonNull(url);

        // flag 8 follows the dark theme, flag 4 selects a white background
        int bgColor;
        // For example a code of 12 has bit 8 set, so the colour follows R.bool.isDark even though
        // bit 4 is also set; a code of 4 gives white and a code of 0 gives black.
        int code = SuperJsWebView.parseCyvaBexCode(url);
        if ((code & 8) == 8) {
            bgColor = getResources().getBoolean(R.bool.isDark) ? Color.BLACK : Color.WHITE;
        } else {
            bgColor = (code & 4) == 4 ?
                    Color.WHITE : Color.BLACK;
        }

        // The default of 1 applies only to intents lacking the extra; intents built by start
        // always carry a bar state, 0 unless one is given.
        StatusBarUtils.setStatusBarMode(this, getIntent().getIntExtra("extra_bar_state", 1), true);
        // The decor view and the web view get the same colour, so the area behind and around the
        // page match while it is still blank.
        getWindow().getDecorView().setBackgroundColor(bgColor);
        mWebView.setBackgroundColor(bgColor);
        mWebView.setSuperJsWebViewClient(new SuperJsWebView.WebViewListener() {
            @Override
            public void onPageStarted(SuperJsWebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The timer restarts on every started page, but the load report is sent only while
                // reported is still false.
                pageStartTime = SystemClock.elapsedRealtime();
                if (!reported) {
                    H5Tracker.reportH5Load(BridgeWebViewActivity.this, url);
                }
            }

            @Override
            public void onPageFinished(SuperJsWebView view, String url, boolean timeout) {
                super.onPageFinished(view, url, timeout);
                // The first finish decides the report: a timeout counts as a failure with reason
                // "timeout", anything else as a success, each with whole seconds since the last
                // page start.
                if (!reported) {
                    if (timeout) {
                        H5Tracker.reportH5LoadFailure(BridgeWebViewActivity.this, url, "timeout", elapsedSeconds());
                    } else {
                        H5Tracker.reportH5LoadSuccess(BridgeWebViewActivity.this, url, elapsedSeconds());
                    }
                    reported = true;
                }
            }

            @Override
            public void onReceivedError(SuperJsWebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error reports a failure with the failing URL and description but leaves
                // reported false, so the onPageFinished that follows can still send its own
                // report.
                if (!reported) {
                    H5Tracker.reportH5LoadFailure(BridgeWebViewActivity.this, failingUrl, description, elapsedSeconds());
                }
            }
        });
        // Routes the page's bridge calls to onJsToApp; onDestroy clears this registration again.
        mWebView.setOnJsToAppInfoCallback(this);

        // Touch events on the toolbar are replayed into the web view and the web view's result is
        // returned as consumed, so the page also gets gestures made over the bar.
        toolbar.setOnTouchListener((v, event) -> mWebView.dispatchTouchEvent(event));

        // Needed for onProfileChangedEvent to receive profile updates on the main thread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        addDisposable(RxBus.getInstance().observeType(ValueHolder.class)
                .doOnNext(value -> {
                    // Values 1 to 3 are rewarded video events and 4 and 5 are interstitial events;
                    // each becomes a JSON event evaluated in the page with the stored load id of
                    // its type. Any other value, including the splash skip value 6, is ignored
                    // here.
                    switch (value.getValue()) {
                        case 1:
                            Logger.info("AdTracker", "h5OnVideoAdClicked");
                            // For example value 2 sends action onAdRewarded with adType video and
                            // whatever id the last video adLoad stored.
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdClicked").setAdLoadId(adLoadIds.get(TAG_VIDEO_AD)).setAdType(TAG_VIDEO_AD)));
                            break;
                        case 2:
                            Logger.info("AdTracker", "h5OnVideoAdRewarded");
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdRewarded").setAdLoadId(adLoadIds.get(TAG_VIDEO_AD)).setAdType(TAG_VIDEO_AD)));
                            break;
                        case 3:
                            Logger.info("AdTracker", "h5OnVideoAdClosed");
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdClosed").setAdLoadId(adLoadIds.get(TAG_VIDEO_AD)).setAdType(TAG_VIDEO_AD)));
                            break;
                        case 4:
                            Logger.info("AdTracker", "h5OnInterstitialAdClicked");
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdClicked").setAdLoadId(adLoadIds.get(TAG_INTERSTITIAL_AD)).setAdType(TAG_INTERSTITIAL_AD)));
                            break;
                        case 5:
                            Logger.info("AdTracker", "h5OnInterstitialAdClosed");
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdClosed").setAdLoadId(adLoadIds.get(TAG_INTERSTITIAL_AD)).setAdType(TAG_INTERSTITIAL_AD)));
                            break;
                        default:
                            break;
                    }
                })
                .subscribe());

        // Startup chain: an optional splash native ad first, then the page load together with a
        // banner ad attempt.
        addDisposable(Observable.just(getIntent().getBooleanExtra("extra_show_native_ad", false))
                .flatMap(exist -> {
                    // Three sources are tried in order for a native ad view, each subscribed only
                    // if the previous one errors.
                    if (exist) {
                        return App.getInstanceFrom(this).getDatabase().getAdView(this, false)
                                .onErrorResumeNext(NativeAdManager.getAdView(this, false))
                                .onErrorResumeNext(HuaweiNativeAds.getAdView(this, false))
                                //prepare splash
                                .map(adView -> {
                                    // Pairs the ad view with a splash view whose skip action posts
                                    // value 6, the same event the back key posts while the splash
                                    // is up.
                                    View splashView = SplashActivity.createSplashView(BridgeWebViewActivity.this, view -> postSkipEvent(view));
                                    return new Pair<>(adView, splashView);
                                })
                                .doOnNext(pair -> {
                                    //hide toolbar
                                    toolbar.setVisibility(View.GONE);
                                })
                                .doOnNext(pair -> {
                                    //show splash
                                    SplashActivity.showSplash(BridgeWebViewActivity.this, pair.getFirst(), pair.getSecond());
                                })
                                .doOnNext(pair -> {
                                    String from = getIntent().getStringExtra("extra_from");
                                    // A missing or empty extra_from is reported as an empty
                                    // string.
                                    LaunchAdTracker.reportLaunchAdLoadResult(BridgeWebViewActivity.this, "", TextUtils.isEmpty(from) ? "" : from);
                                })
                                .zipWith(RxBus.getInstance().observeType(ValueHolder.class)
                                        .filter(value -> value.getValue() == 6), (adView, value) -> true)
                                .doOnNext(skip -> SplashActivity.hideSplash(BridgeWebViewActivity.this))
                                .doOnNext(skip -> {
                                    // These steps run only after zipWith pairs the shown ad with
                                    // the first RxBus value 6, so the splash stays up until skip
                                    // is clicked or back is pressed; only then is it hidden and
                                    // the dismissal reported.
                                    String from = getIntent().getStringExtra("extra_from");
                                    LaunchAdTracker.reportLaunchAdDismiss(BridgeWebViewActivity.this, "skip", TextUtils.isEmpty(from) ? "" : from);
                                })
                                .onErrorReturnItem(false)
                                .doOnNext(skip -> toolbar.setVisibility(View.VISIBLE));
                    }
                    // Without the extra, false is emitted at once and the page loads without
                    // waiting; with it, any error in the ad chain becomes false and the toolbar is
                    // shown again, so a failed ad still lets the page load.
                    return Observable.just(false);
                })
                .zipWith(Observable.just(url), (exist, startUrl) -> startUrl)
                .flatMap(startUrl -> {
                    // The item from the previous step only gates timing: zipWith emits the URL
                    // once that first item arrives, so with a splash ad the page loads only after
                    // the splash is dismissed or the ad chain fails. The page load and the banner
                    // attempt then run side by side.
                    return Observable.merge(
                            Observable.just(startUrl)
                                    .doOnNext(s -> mWebView.loadUrl(s)),
                            Observable.just(this)
                                    .map(AdPlacements::isAdAvailable)
                                    .filter(isContentInterstitialAd -> isContentInterstitialAd)
                                    .flatMap(isContentInterstitialAd -> Observable.merge(
                                            Observable.just(ConfigManager.getInstance().getH5AdFacebookId())
                                                    .map(placementId -> {
                                                        // An empty configured id throws CodedException,
                                                        // which the onErrorResumeNext below turns into an
                                                        // empty stream, so this source simply drops out of
                                                        // the race.
                                                        if (TextUtils.isEmpty(placementId)) {
                                                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
                                                        }
                                                        return placementId;
                                                    })
                                                    .flatMap(placementId -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                                            .initSdk(BridgeWebViewActivity.this)
                                                            .flatMap(prepared -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                                                    .preloadAd(BridgeWebViewActivity.this))
                                                            .zipWith(Observable.just(placementId), (adLoadId, id) -> id))
                                                    .flatMap(placementId -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                                            .loadAd(BridgeWebViewActivity.this, placementId, ""))
                                                    .onErrorResumeNext(Observable.empty()),
                                            Observable.just(ConfigManager.getInstance().getH5AdHuaweiId())
                                                    .map(placementId -> {
                                                        // The second configured id follows the same rule:
                                                        // when it is empty, this source contributes nothing.
                                                        if (TextUtils.isEmpty(placementId)) {
                                                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
                                                        }
                                                        return placementId;
                                                    })
                                                    .flatMap(placementId -> HuaweiBannerAds.checkAvailability(BridgeWebViewActivity.this)
                                                            .flatMap(prepared -> HuaweiBannerAds.initSdk(BridgeWebViewActivity.this))
                                                            .zipWith(Observable.just(placementId), (adLoadId, id) -> id))
                                                    .flatMap(placementId -> HuaweiBannerAds.load(BridgeWebViewActivity.this, placementId, ""))
                                                    .onErrorResumeNext(Observable.empty())).firstOrError().toObservable())
                                    .filter(adLoaded -> !mWebView.isLoaded())
                                    .doOnNext(adLoaded -> nativeBannerAdContainer.setVisibility(View.VISIBLE))
                                    .zipWith(Observable.just(this), (adLoaded, context) -> context)
                                    .flatMap(context -> App.getInstanceFrom(this).getDatabase()
                                            .getBannerView(context)
                                            .onErrorResumeNext(HuaweiBannerAds.getAdView()))
                                    .doOnNext(view -> {
                                        // firstOrError takes whichever banner source emits first,
                                        // and errors if both drop out. The filter before it drops
                                        // a result that arrives after mWebView reports itself
                                        // loaded, so a banner is attached only while the page is
                                        // still loading.
                                        nativeBannerAdContainer.addView(view);
                                    })
                                    .doOnError(e -> {
                                        // Errors from any step are logged with their
                                        // CodedException code and message, then swallowed, so the
                                        // activity carries on without a banner.
                                        Logger.error(getLogTag(), "Ads load fail(" + ((CodedException) e).getCode() + "): " + e.getMessage());
                                    })
                                    .onErrorResumeNext(Observable.empty()));
                }).subscribe());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so profile events stop arriving during teardown.
        EventBus.getDefault().unregister(this);
        // The Disposable of this AdPlacements.loadAd call is discarded rather than passed to
        // addDisposable.
        AdPlacements.loadAd(this, "").subscribe();
        // Undoes the bridge registration made in onCreate.
        mWebView.setOnJsToAppInfoCallback(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the splash ad is up, back acts as skip: it posts value 6, which the onCreate chain
        // waits for, and the activity stays open.
        if (SplashActivity.isShowing(this)) {
            RxBus.getInstance().post(new ValueHolder(6));
            return;
        }
        super.onBackPressed();
    }

    /**
     * These hooks give fixed answers to BaseWebViewActivity: false for Realm, portrait lock and
     * theming, true for keyboard assistance and the JS handler, and an empty title.
     */
    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "BridgeWebViewActivity";
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected boolean shouldAssistKeyboard() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean isJsHandlerEnabled() {
        return true;
    }

    @Override
    public boolean onJsToApp(JsToAppInfo jsToAppInfo, CallBackFunction cb) {
        // adLoad: loads ads of the requested type from all providers at once and reports the
        // outcome to the page as an onAdLoaded or onAdLoadFailed event.
        if (ACTION_INTERSTITIAL_AD.equals(jsToAppInfo.getAction())) {
            final String adLoadId = jsToAppInfo.getAdLoadId();
            final String adType = jsToAppInfo.getAdType();
            final String webViewUrl = jsToAppInfo.getFrom();
            final String admobUnitIdNotBlank = jsToAppInfo.getGoogleId();
            final String placementIdNotBlank = jsToAppInfo.getFacebookId();
            final String huaweiUnitIdNotBlank = jsToAppInfo.getHuaweiId();
            // With all three ids empty the request is consumed with no event sent back and
            // adLoadIds left unchanged; if at least one id is set, every provider is started,
            // including those whose id is empty.
            if (TextUtils.isEmpty(admobUnitIdNotBlank) && TextUtils.isEmpty(placementIdNotBlank) && TextUtils.isEmpty(huaweiUnitIdNotBlank)) {
                return true;
            }
            // Stored before loading, so the later events, including clicks and closes from RxBus,
            // carry this id; a second adLoad of the same type before the first finishes makes both
            // replies carry the newer id.
            adLoadIds.put(adType, adLoadId);
            // Any adType other than video takes the interstitial branch.
            if (TAG_VIDEO_AD.equals(adType)) {
                // Three rewarded providers run in parallel, each turning its own error into false;
                // filter keeps only true and firstOrError takes the first. If only the second
                // provider loads, its true becomes onAdLoaded; if all three end with false,
                // firstOrError fails with NoSuchElementException and onAdLoadFailed is sent.
                addDisposable(Observable.merge(
                        App.getInstanceFrom(this).getDatabase()
                                .initSdk(this)
                                .flatMap(prepared -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                        .preloadAd(BridgeWebViewActivity.this))
                                .zipWith(Observable.just(new Pair<>(this, new Pair<>(placementIdNotBlank, webViewUrl))),
                                        (loaded, pair) -> pair)
                                .flatMap(pair -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                        .preloadVideoAd(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()))
                                .onErrorReturnItem(false),
                        RewardedAdManager.prepareAd(this)
                                .zipWith(Observable.just(new Pair<>(this, new Pair<>(admobUnitIdNotBlank, webViewUrl))),
                                        (prepared, pair) -> pair)
                                .flatMap(pair -> RewardedAdManager.loadAd(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()))
                                .onErrorReturnItem(false),
                        HuaweiRewardAds.checkAvailability(this)
                                .flatMap(prepared -> HuaweiRewardAds.initSdk(BridgeWebViewActivity.this))
                                .zipWith(Observable.just(new Pair<>(this, new Pair<>(huaweiUnitIdNotBlank, webViewUrl))),
                                        (adLoaded, pair) -> pair)
                                .flatMap(pair -> HuaweiRewardAds.load(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()))
                                .onErrorReturnItem(false)
                ).filter(adLoaded -> adLoaded)
                        .firstOrError().toObservable()
                        .doOnNext(adLoaded -> {
                            // Only the first success is reported, since firstOrError ends the
                            // stream after it and later providers' results are not seen.
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdLoaded").setAdLoadId(adLoadIds.get(TAG_VIDEO_AD)).setAdType(TAG_VIDEO_AD)));
                        })
                        .doOnNext(adLoaded -> Logger.info("AdTracker", "h5OnVideoAdLoaded"))
                        .doOnError(e -> {
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdLoadFailed").setAdLoadId(adLoadIds.get(TAG_VIDEO_AD)).setAdType(TAG_VIDEO_AD)));
                        })
                        .doOnError(e -> Logger.error("AdTracker", "h5OnVideoAdLoadFailed"))
                        .onErrorResumeNext(Observable.empty())
                        .subscribe());
            } else {
                // Interstitial loads race two providers under the same first-true rule, replying
                // with the stored interstitial id.
                addDisposable(Observable.merge(
                        App.getInstanceFrom(this).getDatabase()
                                .initSdk(this)
                                .flatMap(prepared -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                        .preloadAd(BridgeWebViewActivity.this))
                                .zipWith(Observable.just(new Pair<>(this, new Pair<>(placementIdNotBlank, webViewUrl))),
                                        (loaded, pair) -> pair)
                                .flatMap(pair -> App.getInstanceFrom(BridgeWebViewActivity.this).getDatabase()
                                        .loadAd(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()))
                                .onErrorReturnItem(false),
                        GoogleAdManager.prepareAd(this)
                                .zipWith(Observable.just(new Pair<>(this, new Pair<>(admobUnitIdNotBlank, webViewUrl))),
                                        (prepared, pair) -> pair)
                                .flatMap(pair -> GoogleAdManager.loadAd(pair.getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()))
                                .onErrorReturnItem(false))
                        .filter(adLoaded -> adLoaded)
                        .firstOrError().toObservable()
                        .doOnNext(adLoaded -> {
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdLoaded").setAdLoadId(adLoadIds.get(TAG_INTERSTITIAL_AD)).setAdType(TAG_INTERSTITIAL_AD)));
                        })
                        .doOnNext(adLoaded -> Logger.info("AdTracker", "h5OnInterstitialAdLoaded"))
                        .doOnError(e -> {
                            mWebView.evaluateJs("", GsonUtils.toJson(new JsToAppInfo().setAction("onAdLoadFailed").setAdLoadId(adLoadIds.get(TAG_INTERSTITIAL_AD)).setAdType(TAG_INTERSTITIAL_AD)));
                        })
                        .doOnError(e -> Logger.error("AdTracker", "h5OnInterstitialAdLoadFailed"))
                        .onErrorResumeNext(Observable.empty())
                        .subscribe());
            }
            return true;
        }
        // adShow: shows the ready ad and answers the bridge callback with the outcome as a string.
        if (ACTION_INTERSTITIAL_AD_SHOW.equals(jsToAppInfo.getAction())) {
            final String adType = jsToAppInfo.getAdType();
            // The callback gets String.valueOf the result, so a Boolean result reaches the page as
            // "true" or "false", and any error becomes "false", so the page is answered even when
            // showing fails.
            addDisposable(Observable.just(adType)
                    .flatMap(type -> {
                        // Video tries the database-backed rewarded ad, then RewardedAdManager,
                        // then the third provider, each only after the previous one errors; any
                        // other type tries the interstitial and then the fallback.
                        if (TAG_VIDEO_AD.equals(type)) {
                            return App.getInstanceFrom(this).getDatabase().showRewardedAd(this, TAG_VIDEO_AD, adType)
                                    .onErrorResumeNext(RewardedAdManager.showAd(this))
                                    .onErrorResumeNext(HuaweiRewardAds.showAd(BridgeWebViewActivity.this));
                        }
                        return App.getInstanceFrom(this).getDatabase().showInterstitial(this, TAG_INTERSTITIAL_AD, adType)
                                .onErrorResumeNext(GoogleAdManager.fallback());
                    })
                    .doOnNext(result -> Logger.info("AdTracker", "h5HandleAdShow succeed"))
                    .doOnError(e -> Logger.error("AdTracker", "h5HandleAdShow failed"))
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just(cb), (result, callback) -> new Pair<>(callback, result))
                    .doOnNext(pair -> pair.getFirst().onCallBack(String.valueOf(pair.getSecond())))
                    .subscribe());
            return true;
        }
        // Other actions are reported as not handled here.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        // Only updates that contain one of the listed keys trigger a resend of the expiry values;
        // other profile changes are ignored.
        if (event.p.has("familyDue")
                || event.p.has("")
                || event.p.has("premiumDue")
                || event.p.has("")) {
            sendExpireDate();
        }
    }

    //向H5发送时长
    private void sendExpireDate() {
        // Each due value is sent as a string through String.valueOf and the object is evaluated in
        // the page like the ad events; a JSONException is only printed and nothing is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", "getExpireDate");
            obj.put("", String.valueOf(ProfileManager.getInstance(this).getMyFamilyDue()));
            obj.put("familyDue", String.valueOf(ProfileManager.getInstance(this).getFamilyDue()));
            obj.put("premiumDue", String.valueOf(ProfileManager.getInstance(this).getPremiumDue()));
            obj.put("", String.valueOf(ProfileManager.getInstance(this).getPlusDue()));
            logDebug("updateExpireDate:" + obj.toString());
            mWebView.evaluateJs("", obj.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The clicked view is ignored; the post matches onBackPressed, so both ways of skipping end
     * the splash the same way.
     */
    private static void postSkipEvent(View v) {
        RxBus.getInstance().post(new ValueHolder(6));
    }

    /**
     * Integer division truncates, for example 2999 ms since page start reports "2" and 999 ms
     * reports "0".
     */
    private String elapsedSeconds() {
        return String.valueOf((SystemClock.elapsedRealtime() - pageStartTime) / 1000);
    }

    /**
     * Each shorter overload fills a default and delegates: empty source, bar state 0, no JSON and
     * no native ad.
     */
    public static void start(Context c, Object from, String url) {
        start(c, from, url, "");
    }

    public static void start(Context c, Object from, String url, String source) {
        start(c, from, url, source, 0);
    }

    public static void start(Context c, Object from, String url, String source, int barState) {
        start(c, from, url, source, barState, null);
    }

    public static void start(Context c, Object from, String url, String source, int barState, String json) {
        start(c, from, url, source, barState, json, false);
    }

    public static void start(Context c, Object from, String url,String source, int barState, String json, boolean showNativeAd) {
        // URLs that SuperJsWebView.handleExternalUrl handles never open this activity.
        if (SuperJsWebView.handleExternalUrl(c, from, url, source)) {
            return;
        }

        Intent i = new Intent(c, BridgeWebViewActivity.class);
        i.putExtra("extra_url", url);
        i.putExtra("extra_bar_state", barState);
        i.putExtra("extra_show_native_ad", showNativeAd);
        i.putExtra("extra_from", source);
        // json_data is added only when given, while the URL, bar state, ad flag and source are
        // always put, so onCreate's defaults apply only to intents built elsewhere.
        if (json != null) {
            i.putExtra("json_data", json);
        }
        c.startActivity(i);
    }
}
