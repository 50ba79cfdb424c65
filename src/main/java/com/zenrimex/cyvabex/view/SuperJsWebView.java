/*
 * Hosts a JS-bridge WebView inside a FrameLayout and handles both the page and the native side of
 * a message protocol between them. Construction inflates the layout, optionally adds a
 * loading/failure overlay, and builds the WebView. The WebView's clients report page events to
 * optional listeners and route navigations to native handlers first. loadUrl starts a load-state
 * machine: a timer flips the overlay to a failure view unless the page reports "loaded" in time,
 * or an error arrives first. Pages send JSON actions through the "jtJsToApp" handler;
 * handleJsToApp dispatches them to status-bar, settings, credit, membership, sticker and
 * friend-picker flows, most of which answer through the bridge callback.
 */
package com.zenrimex.cyvabex.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.JsToAppInfo;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.fix.FixWebChromeClient;
import com.zenrimex.cyvabex.holder.PersonHolder;
import com.zenrimex.cyvabex.holder.WebBadgeEvent;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.AdRewardUtils;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.plus.PlusPurchaseDialog;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PurchaseFlow;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用法和系统的WebView接近, 但使用第三方的webview实现.
 */
public class SuperJsWebView extends FrameLayout implements View.OnClickListener {

    /**
     * Log tag, also passed to Logger directly by the purchase and VIP flows.
     */
    private static final String KEY_TAG = "SuperJsWebView";

    /**
     * Optional page-event listener; every client callback null-checks it before forwarding.
     */
    private WebViewListener webViewListener;
    private WebChromeListener chromeListener;

    /**
     * Cached result of isWebViewAvailable, shared by all instances: null until the first probe,
     * then fixed for the life of the process.
     */
    private static Boolean webViewAvailable = null;

    /**
     * Created in setupWebView rather than declared in the layout, so the reload button can discard
     * it and build a fresh one with caching turned off.
     */
    private com.github.lzyzsd.jsbridge.BridgeWebView webView;
    @BindView(R.id.loadingView) SuperLoadingView loadingView;
    @BindView(R.id.tvDescription) TextView tvLoadFail;
    @BindView(R.id.btnReload) Button btnReload;

    /**
     * Analytics source handed to handleExternalUrl; when empty, "web" is used instead.
     */
    private String trackFrom;
    /**
     * Last URL passed to loadUrl, reloaded by the reload button after the WebView is rebuilt.
     */
    private String currentUrl;
    /**
     * Read from the loadingEnabled styleable attribute and false by default. It gates the overlay
     * stub, the timeout and every show/hide of the loading and failure views.
     */
    private boolean loadingEnabled;

    /**
     * Load states: NONE before any load, LOAD while waiting, SUCCESS when the page reports it
     * finished, FAIL on a WebView error, TIMEOUT when the timer fires first.
     */
    private static final int LOAD_STATE_LOAD = 0x1;
    private static final int LOAD_STATE_LOAD_SUCCESS = 0x2;
    private static final int LOAD_STATE_LOAD_FAIL = 0x3;
    private static final int LOAD_STATE_TIMEOUT = 0x4;
    private static final int LOAD_STATE_NONE = 0x0;
    private int loadState = LOAD_STATE_NONE;

    /**
     * Count of transitions into LOAD_STATE_LOAD since the last loadUrl. loadUrl resets it to 0 and
     * then moves to LOAD, so it is 1 after any load; isFirstLoad tests for that value.
     */
    private int loadCount;

    /**
     * Kept so that a WebView rebuilt by the reload button gets the same color as the one it
     * replaces.
     */
    private int backgroundColor = 0;

    /**
     * Every handler added through registerJsHandler, kept so that setupWebView can register them
     * again on a rebuilt WebView.
     */
    private Map<String, com.github.lzyzsd.jsbridge.BridgeHandler> jsHandlers = com.google.common.collect.Maps.newHashMap();

    /**
     * Billing helper shared by every purchase and price flow. destroyWebView resets it and sets it
     * to null.
     */
    private PurchaseManager billing = new PurchaseManager();

    public SuperJsWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperJsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * The order matters: loadingEnabled must be read before setupLoadingView decides whether to
     * inflate the stub, and the background color before setupWebView paints the new WebView.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_super_js_web_view, this);
        ButterKnife.bind(this, this);
        readAttributes(context, attrs, defStyleAttr);
        readBackgroundColor(context);
        setupLoadingView(context);
        setupWebView(context, false);
    }

    /**
     * Reads only loadingEnabled. The TypedArray is recycled in finally, so a failed read still
     * returns it.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuperJsWebView, defStyleAttr, 0);
        try {
            loadingEnabled = ta.getBoolean(R.styleable.SuperJsWebView_loadingEnabled, false);
        } finally {
            ta.recycle();
        }
    }

    private void readBackgroundColor(Context context) {
        backgroundColor = ContextCompat.getColor(context, R.color.background);
    }

    /**
     * With loading disabled the stub stays uninflated and the overlay fields keep whatever
     * ButterKnife bound. That is why the show/hide helpers null-check each view.
     */
    private void setupLoadingView(Context context) {
        if (!loadingEnabled) {
            return;
        }
        ViewStub vsLoading = (ViewStub) findViewById(R.id.vsLoading);
        View loadingRoot = vsLoading.inflate();
        loadingView = (SuperLoadingView) loadingRoot.findViewById(R.id.loadingView);
        tvLoadFail = (TextView) loadingRoot.findViewById(R.id.tvDescription);
        btnReload = (Button) loadingRoot.findViewById(R.id.btnReload);
        // The reload button is the only view whose clicks reach this class's onClick.
        btnReload.setOnClickListener(this);
        ViewTintUtils.applyBackground(btnReload, ThemeDrawables.getThemeColor(context));
    }

    /**
     * Builds and configures a new WebView and inserts it at child index 0, so the overlay views
     * stacked above it stay on top. clearCacheEnabled picks LOAD_NO_CACHE; init passes false and
     * the reload button passes true. The built-in handlers and every saved jsHandlers entry are
     * registered on each call.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context context, boolean clearCacheEnabled) {
        webView = new com.github.lzyzsd.jsbridge.BridgeWebView(context);
        webView.setBackgroundColor(backgroundColor);
        addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(UiUtils.getUserAgent(context));
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        // A fixed 100% text zoom keeps page layout independent of the system font-size setting.
        settings.setTextZoom(100);
        settings.setCacheMode(clearCacheEnabled ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        if (AndroidVersion.isApi21OrLater()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAllowUniversalAccessFromFileURLs(true);
        if (AndroidVersion.isApi17OrLater()) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Subclasses the bridge's own client, so each override calls super first to keep the
        // bridge's message handling working.
        webView.setWebViewClient(new com.github.lzyzsd.jsbridge.BridgeWebViewClient(webView) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webViewListener != null) {
                    webViewListener.onPageStarted(SuperJsWebView.this, url, favicon);
                }
            }

            // The third argument tells the listener whether the timeout already fired for this
            // load. finishLoading never overwrites LOAD_STATE_TIMEOUT, so the flag stays set even
            // if the page reports it has loaded afterwards.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewListener != null) {
                    boolean shouldReset = loadState == LOAD_STATE_TIMEOUT;
                    webViewListener.onPageFinished(SuperJsWebView.this, url, shouldReset);
                }
            }

            // An error cancels this view's pending timeout timer and marks the load failed. On the
            // first load with the overlay enabled, it also swaps the spinner and WebView for the
            // failure view and reload button.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                RxDisposables.disposeAll(SuperJsWebView.this);
                setLoadState(LOAD_STATE_LOAD_FAIL);
                logInfo("onReceivedError:" + errorCode + ", " + description);
                if (loadingEnabled && isFirstLoad()) {
                    hideLoadingView();
                    showLoadFailView();
                    hideWebView();
                }
                if (webViewListener != null) {
                    webViewListener.onReceivedError(SuperJsWebView.this, errorCode, description, failingUrl);
                }
            }

            // Pre-N overload. The order is: the listener first, then app-level external handling
            // with trackFrom defaulting to "web", then the bridge client. A NullPointerException
            // anywhere lets the WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (webViewListener != null && webViewListener.shouldOverrideUrlLoading(SuperJsWebView.this, url)) {
                        return true;
                    }
                    if (handleExternalUrl(view.getContext(), SuperJsWebView.this, url, TextUtils.isEmpty(trackFrom) ? "web" : trackFrom)) {
                        return true;
                    }
                    if (super.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    return false;
                }
                return false;
            }

            // Same order as the String overload, plus one extra rule. A main-frame navigation
            // started by a user gesture, to a host containing neither listed substring, is handed
            // to the system with ACTION_VIEW. If no app can open it, the exception is ignored and
            // the bridge client decides.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (webViewListener != null && webViewListener.shouldOverrideUrlLoading(SuperJsWebView.this, url)) {
                    return true;
                }
                if (handleExternalUrl(view.getContext(), SuperJsWebView.this, url, TextUtils.isEmpty(trackFrom) ? "web" : trackFrom)) {
                    return true;
                }
                String host = request.getUrl().getHost();
                // An empty host never matches, so gesture navigations without a host also go out
                // to the system.
                boolean hasHost = !TextUtils.isEmpty(host) && (host.contains("sampleapp") || host.contains("samplecall"));
                if (request.isForMainFrame() && request.hasGesture() && !hasHost) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        getContext().startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new FixWebChromeClient(context) {

            // Progress and title are forwarded unchanged after the superclass handles them.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (chromeListener != null) {
                    chromeListener.onProgressChanged(SuperJsWebView.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (chromeListener != null) {
                    chromeListener.onReceivedTitle(SuperJsWebView.this, title);
                }
            }

            // For Android 5.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Without a FileChooserHost, the chooser is left to the superclass.
                if (fileChooserCallback == null) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Any request still pending is answered with null before the new one is stored, so
                // the page's earlier chooser is completed rather than left waiting.
                if (SuperJsWebView.this.filePathCallback != null) {
                    SuperJsWebView.this.filePathCallback.onReceiveValue(null);
                    SuperJsWebView.this.filePathCallback = null;
                }
                SuperJsWebView.this.filePathCallback = filePathCallback;
                // The request is only answered later, in handleActivityResult under
                // REQUEST_ACTION_CHOOSE_FILE. If the host cannot start the chooser, the stored
                // callback is cleared and false is returned, telling the WebView no chooser is
                // showing.
                boolean availalbe = fileChooserCallback.startActivityForResult(fileChooserParams.createIntent(), REQUEST_ACTION_CHOOSE_FILE);
                if (!availalbe) {
                    SuperJsWebView.this.filePathCallback = null;
                }
                return availalbe;
            }
        });
        // These two built-in handlers are registered directly and are not stored in jsHandlers,
        // because every setupWebView call registers them again.
        webView.registerHandler("jtJsToApp", (jsMsg, callback) -> handleJsToApp(jsMsg, callback));
        webView.registerHandler("loadingSuccess", (jsMsg, callback) -> onLoadingSuccess(jsMsg, callback));
        for (String key : jsHandlers.keySet()) {
            webView.registerHandler(key, jsHandlers.get(key));
        }
    }

    private void removeWebView() {
        if (webView != null) {
            removeView(webView);
        }
    }

    /**
     * Parses the page's JSON into a JsToAppInfo and dispatches on its action. Unparseable data is
     * logged and the callback is never called. The JsToAppListener gets first refusal; returning
     * true skips all built-in handling. Unknown actions are ignored silently. Some actions answer
     * through the callback, others only act natively.
     */
    private void handleJsToApp(String jsMsg, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        JsToAppInfo data = GsonUtils.fromJson(jsMsg, JsToAppInfo.class);
        if (data == null) {
            logInfo("onJs2App invalid data:" + jsMsg);
            return;
        }
        String action = data.getAction();
        logInfo("onJs2App:" + jsMsg);
        if (onJsToAppInfoCallback != null && onJsToAppInfoCallback.onJsToApp(data, callback)) {
            return;
        }
        // Both action names end the loading phase and answer the page with "true".
        if ("h5loaded".equals(action) || "hideAppLoading".equals(action)) {
            finishLoading(callback);
        } else if ("changeStatusBar".equals(action)) {
            setStatusBarStyle(data.getStatusBar());
        } else if ("refreshMembership".equals(action)) {
            refreshMembership();
        } else if ("refreshCredits".equals(action)) {
            refreshCredits();
        } else if ("redDot".equals(action)) {
            notifyRedDot(data.getRedDotNum());
        } else if ("subMembership".equals(action)) {
            showSubscriptionDialog(data);
        } else if ("startConf".equals(action)) {
            startConf();
        } else if ("reportInfo".equals(action)) {
            reportInfo(callback);
        } else if ("purchase".equals(action)) {
            purchaseSku(data);
        } else if ("hdPlusWifi".equals(action)) {
            setWifiTrafficMode(data);
        } else if ("hdPlusCellular".equals(action)) {
            setCellularTrafficMode(data);
        } else if ("closeAds".equals(action)) {
            setAdsEnabled(data);
        } else if ("openTheme".equals(action)) {
            openThemeSettings();
        } else if ("openSound".equals(action)) {
            openRingtoneSettings();
        } else if ("getGoodsSku".equals(action)) {
            // "purchase" and "putGoodsSku" both start the same one-time credit purchase.
            getSkuPackages(callback);
        } else if ("putGoodsSku".equals(action)) {
            purchaseSku(data);
        } else if ("familyInvite".equals(action)) {
            // "familyInvite" confirms the invite code and answers with the numeric result (see
            // queryCredits).
            queryCredits(data.getCode(), callback);
        } else if ("vipPay".equals(action)) {
            // "vipPay" starts a purchase for the user or, when a gift receiver is set, for a
            // friend. "vipPrice" looks up a price without buying.
            handleVipPurchase(data.getType(), data.getMonths(), data.isSubscription(), data.getGiftReceiver(), data.getFrom(), callback);
        } else if ("vipPrice".equals(action)) {
            handleVipGift(data.getType(), data.getMonths(), data.isSubscription(), callback);
        } else if ("getTrial".equals(action)) {
            grantStickers(data.getStickers(), callback);
        } else if ("getTrialData".equals(action)) {
            queryOwnedStickers(callback);
        } else if ("chooseFriend".equals(action)) {
            handleChooseFriend(callback);
        }
    }

    /**
     * Endpoint for the "loadingSuccess" handler. The message body is ignored and the effect
     * matches the "h5loaded" action.
     */
    private void onLoadingSuccess(String jsonMsg, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        logInfo("loadingSuccess");
        finishLoading(callback);
    }

    /**
     * 注册H5到应用的JS处理
     */
    public void registerJsHandler(String key, com.github.lzyzsd.jsbridge.BridgeHandler handler) {
        // Requires the WebView built in init. The handler also goes into jsHandlers, so a rebuild
        // after the reload button keeps it; registering the same key again replaces the stored
        // handler.
        webView.registerHandler(key, handler);
        jsHandlers.put(key, handler);
    }

    /**
     * 调用JS回调
     */
    public void evaluateJs(String key, String jsonData) {
        // Calls a handler on the page side and expects no reply.
        webView.callHandler(key, jsonData, null);
    }

    public void evaluateJsWithCallback(String key, String jsonData, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        webView.callHandler(key, jsonData, callback);
    }

    /**
     * Turns the page's membership type and feature index into a dialog and a preselected item id.
     * "plus" picks PlusPurchaseDialog, "family" picks FamilyDialog, and any other type picks
     * PremiumDialog. extraId stays 0 when no rule matches. For example, type "plus" with index
     * "points" gives 2, and type "premium" with index "credits" gives 5. The context must be a
     * FragmentActivity.
     */
    private void showSubscriptionDialog(JsToAppInfo data) {
        boolean isPlus = "plus".equals(data.getType());
        boolean isFamily = "family".equals(data.getType());
        int extraId = 0;
        if ("credits".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 7;
            } else if (!isPlus) {
                extraId = 5;
            }
        } else if ("outCall".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 8;
            } else if (!isPlus) {
                extraId = 6;
            }
        } else if ("hd".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 9;
            } else if (!isPlus) {
                extraId = 7;
            }
        } else if ("points".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 6;
            } else if (isPlus) {
                extraId = 2;
            } else {
                extraId = 4;
            }
        } else if ("noAds".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 15;
            } else if (isPlus) {
                extraId = 5;
            } else {
                extraId = 13;
            }
        } else if ("ringtones".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 14;
            } else if (isPlus) {
                extraId = 4;
            } else {
                extraId = 12;
            }
        } else if ("themes".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 13;
            } else if (isPlus) {
                extraId = 3;
            } else {
                extraId = 11;
            }
        } else if ("videoRecord".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 2;
            }
        } else if ("voiceRecord".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 3;
            } else {
                extraId = 1;
            }
        } else if ("largeMeeting".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 4;
            } else if (!isPlus) {
                extraId = 2;
            }
        } else if ("games".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 5;
            } else if (!isPlus) {
                extraId = 3;
            }
        } else if ("stickersCalls".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 11;
            } else if (!isPlus) {
                extraId = 9;
            }
        } else if ("stickers".equals(data.getIndex())) {
            if (isFamily) {
                extraId = 12;
            } else if (!isPlus) {
                extraId = 10;
            }
        } else if (!"upperLimit".equals(data.getIndex())) {
            if ("kidsAccount".equals(data.getIndex())) {
                if (isFamily) {
                    extraId = 1;
                }
            } else if (!isPlus) {
                extraId = 8;
            }
        }
        FragmentActivity context = (FragmentActivity) getContext();
        // Resolved from the raw index, so the tracking key records the feature even where extraId
        // stays 0.
        String trackFrom = resolveTrackFrom(data.getIndex(), data.getFrom());
        if (isPlus) {
            BaseDialogFragment.show(context, PlusPurchaseDialog.class, context.getSupportFragmentManager(), PlusPurchaseDialog.createArguments(extraId, trackFrom));
        } else if (isFamily) {
            BaseDialogFragment.show(context, FamilyDialog.class, context.getSupportFragmentManager(), FamilyDialog.createArguments(extraId, trackFrom));
        } else {
            BaseDialogFragment.show(context, PremiumDialog.class, context.getSupportFragmentManager(), PremiumDialog.createArguments(extraId, trackFrom));
        }
    }

    /**
     * An empty source becomes "none". An empty item returns the source alone; otherwise both are
     * joined through PayTracker. For example, item "hd" with no source gives joinKey("hd",
     * "none").
     */
    private String resolveTrackFrom(String item, String source) {
        if (TextUtils.isEmpty(source)) {
            source = "none";
        }
        if (TextUtils.isEmpty(item)) {
            return source;
        }
        return PayTracker.joinKey(item, source);
    }

    /**
     * Opens the current conference if one is in progress, otherwise the screen for starting one.
     * The second branch requires an Activity context.
     */
    private void startConf() {
        if (ConfManager.getInstance().hasConfCall()) {
            ConfActivity.start(getContext(), ConfManager.getInstance().getCurrentConf());
        } else {
            ConfChoiceActivity.start((Activity) getContext());
        }
    }

    private static final String KEY_DEFENDANT = "defendant";
    /**
     * Answers with {"defendant": value} taken from the host activity's "json_data" intent extra.
     * The callback is called only when that JSON has the key. A missing extra or invalid JSON is
     * caught and only printed, so the page then gets no answer.
     */
    private void reportInfo(com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        Activity activity = AccountUtils.unwrapActivity(getContext());
        if (activity != null) {
            String jsonData = activity.getIntent().getStringExtra("json_data");
            try {
                JSONObject object = new JSONObject(jsonData);
                if(object.has(KEY_DEFENDANT)) {
                    JSONObject object1 = new JSONObject().put(KEY_DEFENDANT, object.optString(KEY_DEFENDANT));
                    callback.onCallBack(object1.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switching on stores mode 0; switching off stores the default Wi-Fi mode from
     * TrafficModeActivity. The cellular variant below does the same with the cellular default.
     */
    private void setWifiTrafficMode(JsToAppInfo data) {
        int trafficMode = data.isOn() ? 0 : TrafficModeActivity.getDefaultTrafficMode(getContext(), true);
        TrafficModeActivity.setWifiTrafficMode(getContext(), trafficMode);
    }

    private void setCellularTrafficMode(JsToAppInfo data) {
        int trafficMode = !data.isOn() ? TrafficModeActivity.getDefaultTrafficMode(getContext(), false) : 0;
        TrafficModeActivity.setCellularTrafficMode(getContext(), trafficMode);
    }

    private void setAdsEnabled(JsToAppInfo data) {
        ProfileManager.getInstance().setCloseAds(data.isOn());
    }

    private void openThemeSettings() {
        BaseActivity.openActivity(getContext(), ThemeActivity.class);
    }

    private void openRingtoneSettings() {
        BaseActivity.openActivity(getContext(), RingtonesActivity.class);
    }

    /**
     * Takes the first three entries of the price list for product type 3 on the current billing
     * platform and answers with them as the large, medium and small packages. A JSON or indexing
     * failure is only printed, and no answer is sent.
     */
    private void getSkuPackages(com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        String[] skuPrices = billing.getSkuPrices(3, billing.getName());
        try {
            JSONObject data = new JSONObject();
            data.put("largePackage", skuPrices[0]);
            data.put("mediumPackage", skuPrices[1]);
            data.put("smallPackage", skuPrices[2]);
            callback.onCallBack(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always a one-time (non-subscription) purchase of the page's SKU, with the source defaulting
     * to "none". The subscription is tied to the host activity's disposables rather than to this
     * view's.
     */
    private void purchaseSku(JsToAppInfo data) {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setSubscription(false);
        purchase.setSku(data.getSku());
        String from = TextUtils.isEmpty(data.getFrom()) ? "none" : data.getFrom();
        RxDisposables.addDisposable(getActivity(), buildPurchaseObservable(purchase, from, billing.getName())
                .subscribe());
    }

    /**
     * Reports the click, checks billing availability, then runs the platform purchase with the
     * original PurchaseInfo. A successful purchase is reported and then consumed for credits. Any
     * error from the whole chain becomes false, and the last step logs the outcome for the SKU.
     */
    private Observable<Boolean> buildPurchaseObservable(PurchaseInfo purchase, String from, String platform) {
        PayTracker.reportPayClick(getContext(), "credit", "purchase", from, purchase.getSku());
        return billing.checkAvailable(getContext(), platform)
                .zipWith(Observable.just(purchase), (p, ji) -> ji)
                .flatMap(ji -> verifyPurchase(platform, ji))
                .retryWhen(new io.reactivex.functions.Function<Observable<Throwable>, ObservableSource<?>>() {
                    // Belongs to this one pipeline's retry function, so each purchase gets its own
                    // count.
                    private int retryCount;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> t) throws Exception {
                        return t.flatMap(error -> {
                            if (error instanceof CodedException) {
                                // Only a CodedException with code 9 is retried, and only once: the
                                // first time retryCount is 0 < 1, then it becomes 1 and later
                                // errors go through. The retry queries product details with a
                                // progress dialog; its emission makes retryWhen resubscribe the
                                // whole upstream, so availability is checked again and the
                                // purchase is retried.
                                if (((CodedException) error).getCode() == 9
                                        && retryCount++ < 1) {
                                    return billing.queryProductDetails(getContext(), false, com.google.common.collect.Lists.newArrayList(new String[]{purchase.getSku()}), platform)
                                            .doOnSubscribe(b -> getActivity().showProgress(getContext().getString(R.string.Loading)))
                                            .doOnTerminate(() -> getActivity().dismissProgress())
                                            .doOnDispose(() -> getActivity().dismissProgress());
                                }
                            }
                            return Observable.error(error);
                        });
                    }
                })
                .doOnError(throwable -> reportPurchaseError(from, purchase, throwable))
                .doOnNext(info -> reportPurchaseSuccess(from, info))
                .flatMap(info -> consumePurchase(from, platform, info))
                .onErrorReturnItem(false)
                .zipWith(Observable.just(purchase), (r, i) -> {
                    String status = r ? "success" : "failed";
                    Logger.info(KEY_TAG, "purchase " + purchase.getSku() + " " + status);
                    return r;
                });
    }

    /**
     * Launches the platform purchase flow from the unwrapped host activity.
     */
    private ObservableSource<PurchaseInfo> verifyPurchase(String platform, PurchaseInfo purchaseInfo) throws Exception {
        return billing.purchase(AccountUtils.unwrapActivity(getContext()), purchaseInfo, platform);
    }

    /**
     * Code 4 is reported as a cancel and any other code as a failure named by
     * CodedException.codeToName. It sits before the consume step in the chain, so it only sees
     * availability and purchase errors.
     */
    private void reportPurchaseError(String from, PurchaseInfo purchase, Throwable throwable) throws Exception {
        CodedException error = (CodedException) throwable;
        int code = error.getCode();
        String message = error.getMessage();
        if (code == 4) {
            PayTracker.reportPayCancel(getContext(), "credit", "purchase", from, purchase.getSku());
        } else {
            PayTracker.reportPayFailure(getContext(), "credit", "purchase", from, purchase.getSku(), CodedException.codeToName(code, message));
        }
    }

    private void reportPurchaseSuccess(String from, PurchaseInfo purchase) throws Exception {
        PayTracker.reportPaySuccess(getContext(), "credit", "purchase", from, purchase.getSku());
    }

    /**
     * Wraps credit consumption in a progress dialog. The dialog is dismissed on completion, on
     * error and on disposal, so an interrupted flow does not leave it showing.
     */
    private ObservableSource<Boolean> consumePurchase(String from, String platform, PurchaseInfo purchaseInfo) throws Exception {
        return purchaseCredits(purchaseInfo, from, platform)
                .doOnSubscribe(b -> getActivity().showProgress(getContext().getString(R.string.Loading)))
                .doOnTerminate(() -> getActivity().dismissProgress())
                .doOnDispose(() -> getActivity().dismissProgress());
    }

    /**
     * Consumes a purchase with the credit service and returns whether the billing side then
     * reports it as purchased. A service error becomes {"reason": code} so that it takes the same
     * path as a reply. Only reasons 1, -127, -126 and -117 pass; others fail with a
     * CodedException, show the failure dialog, and end as false.
     */
    private Observable<Boolean> purchaseCredits(PurchaseInfo purchaseInfo, String from, String platform) {
        return CreditManager.consumePurchase(getContext(), purchaseInfo, "purchase", from, billing, platform)
                .onErrorResumeNext(t -> {
                    JSONObject o = new JSONObject();
                    o.put("reason", ((CodedException) t).getCode());
                    return Observable.just(o);
                })
                .map(r -> {
                    int reason = r.optInt("reason");
                    // For example, a reply with reason -126 passes with no extra action and goes
                    // on to checkPurchased. A reason such as 0 throws, so checkPurchased is
                    // skipped.
                    if (reason == 1 || reason == -127 || reason == -126 || reason == -117) {
                        return r;
                    }
                    throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
                })
                .doOnNext(r -> {
                    int reason = r.optInt("reason");
                    // Reason 1 means credits were added: the balance and user type are saved and
                    // the page is told. Reason -127 shows the fake-user dialog instead.
                    if (reason == 1) {
                        onCreditsBought(r.optString("curCredit"), r.optString("userType"));
                    } else if (reason == -127) {
                        CreditManager.showFakeUserDialog(getContext());
                    }
                })
                .doOnError(error -> VipManager.showPurchaseFailDialog(getContext(), getContext().getString(R.string.credits), (dialog, which) -> {
                    // The failure dialog's button queries owned subscriptions on the same platform
                    // and runs purchaseCredits again for each non-null entry. An empty map is
                    // filtered out, and query errors end quietly.
                    RxDisposables.addDisposable(getActivity(), billing.querySubscriptions(getContext(), platform)
                            .onErrorResumeNext(Observable.empty())
                            .doOnNext(map -> Logger.info(KEY_TAG, "Credit queryPurchasedProduct: " + map.size()))
                            .map(map -> {
                                List<PurchaseInfo> list = com.google.common.collect.Lists.newArrayList();
                                for (String key : map.keySet()) {
                                    PurchaseInfo info = map.get(key);
                                    if (info == null) {
                                        continue;
                                    }
                                    list.add(info);
                                }
                                return list;
                            })
                            .filter(l -> l.size() > 0)
                            .flatMap(purchaseList -> Observable.fromArray(purchaseList.toArray(new PurchaseInfo[]{})))
                            .flatMap(info -> purchaseCredits(info, from, platform))
                            .subscribe());
                }))
                .zipWith(Observable.just(purchaseInfo), (p, i) -> i)
                .flatMap(info -> {
                    // The confirmation check uses the original purchaseInfo carried in by the zip,
                    // not the credit reply.
                    return billing.checkPurchased(getContext(), info, platform);
                })
                .onErrorReturnItem(false)
                .zipWith(Observable.just(purchaseInfo), (r, i) -> {
                    String status = r ? "success" : "failed";
                    Logger.info(KEY_TAG, "consume " + purchaseInfo.getSku() + " " + status);
                    return r;
                });
    }

    /**
     * Saves the new balance and user type, pushes a "refreshOutCallCoins" action to the page's
     * "jtAppToJs" handler, and shows a confirmation dialog that can only be closed with OK.
     */
    private void onCreditsBought(String curCredit, String uType) {
        CreditManager.saveCredit(curCredit);
        CreditManager.saveUserType(uType);
        JsToAppInfo data = new JsToAppInfo();
        data.setAction("refreshOutCallCoins");
        data.setOutCallCoins(curCredit);
        evaluateJs("jtAppToJs", GsonUtils.toJson(data));
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.Buy_credits_successfully_format, curCredit));
        builder.setPositiveButton(R.string.OK, null);
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirms a family invite code and answers with the resulting number as text. A failure shows
     * the family error and answers "0".
     */
    private void queryCredits(String code, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        RxDisposables.addDisposable(getActivity(), FamilyApi.confirmInvite(getContext(), code)
                .doOnError(throwable -> {
                    FamilyApi.showPurchaseError(getContext(), throwable);
                })
                .onErrorReturnItem(0)
                .zipWith(Observable.just(callback), (n, cb) -> new Pair<>(cb, n))
                .doOnNext(p -> p.getFirst().onCallBack(String.valueOf(p.getSecond())))
                .subscribe());
    }

    /**
     * The source defaults to "h5". An empty receiver uid means the user is buying for themselves;
     * otherwise the purchase is a gift for that friend.
     */
    private void handleVipPurchase(String type, double months, boolean isSubscription, String friendUid, String from, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        from = TextUtils.isEmpty(from) ? "h5" : from;
        if (TextUtils.isEmpty(friendUid)) {
            handleVipPrice(type, months, isSubscription, from, callback);
        } else {
            handleVipGiftForFriend(type, months, isSubscription, friendUid, from, callback);
        }
    }

    /**
     * Maps the type to a product code: family is 5, premium is 2, anything else fails with -137.
     * Months map to a list index: 12 is 0, 6 is 1, 1 is 2, anything else fails. For example,
     * premium with 6 months as a subscription uses getSkuIds(2, platform)[1]. The first supported
     * platform is used; none fails with -128. Family buys the product directly; premium goes
     * through restorePurchase with the receiver and source.
     */
    private Observable<Boolean> buildVipObservable(String type, double months, boolean isSubscription, String friendUid, String source) {
        return Observable.just(type)
                .map(input -> {
                    if ("family".equals(input)) {
                        return 5;
                    } else if ("premium".equals(input)) {
                        return 2;
                    }
                    throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-137, "Unknown type:" + input));
                })
                .zipWith(Observable.just(months), Pair::new)
                .map(pair -> {
                    int index;
                    // months is a double compared by value, so 12.0 matches but 3 or 12.5 fall
                    // through to the error.
                    if (pair.getSecond() == 12) {
                        index = 0;
                    } else if (pair.getSecond() == 6) {
                        index = 1;
                    } else if (pair.getSecond() == 1) {
                        index = 2;
                    } else {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-137, "Unknown months:" + pair.getSecond()));
                    }
                    return new Pair<>(pair.getFirst(), index);
                })
                .zipWith(Observable.just(new Pair<>(new Pair<>(isSubscription, source), friendUid)), Pair::new)
                .flatMap(pair -> {
                    int type1 = pair.getFirst().getFirst();
                    int index = pair.getFirst().getSecond();
                    boolean isSubscription1 = pair.getSecond().getFirst().getFirst();
                    String from = pair.getSecond().getFirst().getSecond();
                    String receiver = pair.getSecond().getSecond();
                    List<String> platforms = billing.getSupportedPlatforms(type1, isSubscription1, index);
                    if (platforms.isEmpty()) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-128, "No platform support, type:" + type + ", months:" + months + ", isSubscription:" + isSubscription));
                    }
                    String platform = platforms.get(0);
                    String[] priceRef = isSubscription1 ? billing.getSkuIds(type1, platform) : billing.getSkuPrices(type1, platform);
                    if (5 == type1) {
                        return PurchaseFlow.purchaseProduct(getActivity(), billing, priceRef[index], platform, isSubscription1);
                    }
                    return PurchaseFlow.restorePurchase(getActivity(), billing, priceRef[index], platform, isSubscription1, receiver, from);
                });
    }

    /**
     * 发起购买
     */
    private void handleVipPrice(String type, double months, boolean isSubscription, String source, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        // Answers the page with "ok" on success, "cancel" for code 4, or codeToName(code, message)
        // for any other failure.
        RxDisposables.addDisposable(getActivity(), buildVipObservable(type, months, isSubscription, "", source)
                .map(b -> "ok")
                .doOnError(error -> Logger.error(KEY_TAG, "handle vip play fail:" + CodedException.describe(error)))
                .onErrorReturn(throwable -> {
                    CodedException error = (CodedException) throwable;
                    int code = error.getCode();
                    String message = error.getMessage();
                    return code == 4  ? "cancel"
                            : CodedException.codeToName(code, message);
                })
                .zipWith(Observable.just(callback), Pair::new)
                .doOnNext(p -> p.getSecond().onCallBack(p.getFirst()))
                .subscribe());
    }

    /**
     * Opens the friend picker, then listens for a PersonHolder on RxBus. handleActivityResult
     * posts one when the picker returns a selection. Each event with a person answers the page
     * with JSON holding uid and displayName. A null person becomes an error that is logged and
     * ends the stream quietly.
     */
    private void handleChooseFriend(com.github.lzyzsd.jsbridge.CallBackFunction callback) {

        RxDisposables.addDisposable(getActivity(),
                Observable.just(callback)
                        .doOnNext(ignored -> ChooseUserActivity.start(getActivity(), true, 1,
                                getActivity().getString(R.string.Choose_friend), true, true, false, REQUEST_ACTION_CHOOSE_FRIEND))

                        .flatMap(ignored ->
                                RxBus.getInstance().observeType(PersonHolder.class)
                                        .map((f) -> {
                                            if (f.getPerson() == null) {
                                                throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("no friend selected"));
                                            }
                                            JSONObject json = new JSONObject();
                                            json.put("uid", f.getPerson().getUid());
                                            json.put("displayName", f.getPerson().getDisplayName());
                                            return json.toString();
                                        })
                                        .zipWith(Observable.just(callback), Pair::new)
                                        .doOnNext(pair -> pair.getSecond().onCallBack(pair.getFirst()))
                                        .map(b -> true))

                        .doOnError(error -> Logger.error(KEY_TAG, "choose friend failed:" + CodedException.describe(error)))
                        .onErrorResumeNext(Observable.empty())
                        .subscribe());

    }
    /**
     * 购买Vip, 送给朋友
     */
    private void handleVipGiftForFriend(String type, double months, boolean isSubscription, String friendUid, String source, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        // Answers the page first, exactly as handleVipPrice does. Only an "ok" result continues:
        // the friend is loaded from Realm, a gift message is sent, the chat is opened and the host
        // activity finishes. Any other result throws and is swallowed by the empty fallback, so
        // nothing else happens.
        RxDisposables.addDisposable(getActivity(), buildVipObservable(type, months, isSubscription, friendUid, source)
                .map(b -> "ok")
                .doOnError(error -> Logger.error(KEY_TAG, "handle vip gift for friend fail:" + CodedException.describe(error)))
                .onErrorReturn(throwable -> {
                    CodedException error = (CodedException) throwable;
                    int code = error.getCode();
                    String message = error.getMessage();
                    return code == 4  ? "cancel"
                            : CodedException.codeToName(code, message);
                })
                .zipWith(Observable.just(callback), Pair::new)
                .doOnNext(p -> p.getSecond().onCallBack(p.getFirst()))
                .doOnNext(p -> {
                    if (!"ok".equals(p.getFirst())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("handle vip gift for friend fail"));
                    }
                })
                .zipWith(Observable.just(friendUid), (p, uid) -> uid)
                .map(uid -> {
                    // The Realm instance is closed when the lookup returns, in this same step.
                    try (Realm realm = RealmHelper.getRealm()) {
                        return Person.fromRealm(realm, uid);
                    }
                })
                .zipWith(Observable.just(months), Pair::new)
                .doOnNext(p -> {
                    sendGiftMessage(getContext(), p.getFirst(), p.getSecond());
                    MessageActivity.launch(getContext(), p.getFirst(), "SuperJsWebView");
                    getActivity().finish();
                })
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * Sends the friend a link message pointing to the membership page. The title uses the singular
     * string when months == 1 and otherwise formats the month count. The summary carries the
     * sender's display name.
     */
    private static void sendGiftMessage(Context context, Person person, double months) {
        String title = months == 1 ? context.getString(R.string.Enjoy_premium_for_one_month) : context.getString(R.string.Enjoy_premium_for_months_format, months);
        ImSystemInfo.MtcImParametersKeyBean keyBean = new ImSystemInfo.MtcImParametersKeyBean()
                .setCover("https://h5.sampleapp.example/appStatic/images/banner_gift_premium.png")
                .setLink(BaseWebViewActivity.MEMBERSHIP_URL)
                .setTitle(title)
                .setSummary(context.getString(R.string.has_sent_you_a_gift_format,
                        ProfileManager.getInstance(context).getDisplayName()));
        MtcUserManager.sendLink(person, keyBean);
    }

    /**
     * 查询Vip价格
     */
    private void handleVipGift(String type, double months, boolean isSubscription, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        // Looks up the displayed price of one product and answers with it. Unlike
        // buildVipObservable, this also accepts "plus" (code 1). The list entry chosen by type,
        // month index and subscription flag is used as the product id for the details query. An
        // unavailable product fails with code 9. Any failure answers "false".
        RxDisposables.addDisposable(getActivity(), Observable.just(type)
                .map(input -> {
                    if ("family".equals(input)) {
                        return 5;
                    } else if ("premium".equals(input)) {
                        return 2;
                    } else if ("plus".equals(input)) {
                        return 1;
                    } else {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-137, "Unknown type:" + input));
                    }
                })
                .zipWith(Observable.just(new Pair<>(months, isSubscription)), (type1, pair) -> {
                    int index;
                    if (pair.getFirst() == 12) {
                        index = 0;
                    } else if (pair.getFirst() == 6) {
                        index = 1;
                    } else if (pair.getFirst() == 1) {
                        index = 2;
                    } else {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-137, "Unknown months:" + pair.getFirst()));
                    }
                    String[] priceRef = pair.getSecond() ? billing.getSkuIds(type1, billing.getName()) : billing.getSkuPrices(type1, billing.getName());
                    return priceRef[index];
                })
                .zipWith(Observable.just(isSubscription), Pair::new)
                .flatMap(pair -> billing.checkAvailable(getContext(), billing.getName())
                        .zipWith(Observable.just(pair), (p, ji) -> ji)
                        .flatMap(ji -> billing.queryProductDetails(getContext(), pair.getSecond(), com.google.common.collect.Lists.newArrayList(new String[]{pair.getFirst()}), billing.getName())
                        .zipWith(Observable.just(pair.getFirst()), Pair::new)
                        .map(pair2 -> {
                                    // Product details come back as a map keyed by product id, so a
                                    // missing key means the store returned no usable entry for
                                    // this id.
                                    PurchaseItemDetail purchaseItemDetail = pair2.getFirst().get(pair2.getSecond());
                                    if (purchaseItemDetail == null) {
                                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(9, "RESULT_NO_VALID_PRODUCT_DETAIL:" + pair2.getSecond()));
                                    }
                                    return purchaseItemDetail.getPrice();
                                })))
                .doOnError(error -> Logger.errorWithException(KEY_TAG, "handle vip price fail", error))
                .onErrorReturnItem(String.valueOf(false))
                .zipWith(Observable.just(callback), (b, cb) -> new Pair<>(cb, b))
                .doOnNext(p -> p.getFirst().onCallBack(p.getSecond()))
                .subscribe());
    }

    /**
     * Saves each sticker's name and end time as a reward, then answers "true". A JSONException
     * from saving stops the loop, and the callback is not called.
     */
    private void grantStickers(List<JsToAppInfo.StickersBean> stickers, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        try {
            for (JsToAppInfo.StickersBean sticker : stickers) {
                ProfileManager.getInstance(getContext()).setReward(sticker.getName(), sticker.getEndTime());
            }
            callback.onCallBack(String.valueOf(Boolean.TRUE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks three fixed reward names and includes only the unexpired ones, each with its end
     * time, in {"stickers": [...]}. With none active, the page gets an empty array.
     */
    private void queryOwnedStickers(com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        try {
            JSONArray array = new JSONArray();
            if (AdRewardUtils.isNotExpired(ProfileManager.getInstance(getContext()).getReward("Panda"))) {
                JSONObject p = new JSONObject().put("name", "Panda").put("endTime", ProfileManager.getInstance(getContext()).getReward("Panda"));
                array.put(p);
            }
            if (AdRewardUtils.isNotExpired(ProfileManager.getInstance(getContext()).getReward("Christmas"))) {
                JSONObject e = new JSONObject().put("name", "Christmas").put("endTime", ProfileManager.getInstance(getContext()).getReward("Christmas"));
                array.put(e);
            }
            if (AdRewardUtils.isNotExpired(ProfileManager.getInstance(getContext()).getReward("Catdog"))) {
                JSONObject dog = new JSONObject().put("name", "Catdog").put("endTime", ProfileManager.getInstance(getContext()).getReward("Catdog"));
                array.put(dog);
            }
            callback.onCallBack(new JSONObject().put("stickers", array).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels this view's timeout timer. The state becomes SUCCESS unless the timeout already
     * fired, which keeps onPageFinished's reset flag true. Then the spinner is hidden if the
     * overlay is in use, and the page gets "true".
     */
    private void finishLoading(com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        // 结束动画
        RxDisposables.disposeAll(SuperJsWebView.this);
        if (loadState != LOAD_STATE_TIMEOUT) {
            setLoadState(LOAD_STATE_LOAD_SUCCESS);
        }
        if (loadingEnabled && isFirstLoad()) {
            hideLoadingView();
        }
        callback.onCallBack(String.valueOf(Boolean.TRUE));
    }

    /**
     * Flag 1 sets status bar mode 3, flag 2 applies light status bar styling, and flag 3 resets
     * it; other values are ignored. The context must be an Activity.
     */
    private void setStatusBarStyle(int flag) {
        logInfo("onJsSetStatusBar:" + flag);
        switch (flag) {
            case 1:
                StatusBarUtils.setStatusBarMode((Activity) getContext(), 3, true);
                break;
            case 2:
                StatusBarUtils.setLightStatusBar((Activity) getContext());
                break;
            case 3:
                StatusBarUtils.resetLightStatusBar((Activity) getContext());
                break;
        }
    }

    private void refreshMembership() {
        VipManager.queryVip().subscribe();
    }

    private void refreshCredits() {
        CreditManager.fetchCredits(getContext());
    }

    private void notifyRedDot(int num) {
        // The event carries this instance's toString(), so subscribers can tell which web view the
        // count came from.
        WebBadgeEvent redDotEvent = new WebBadgeEvent(this.toString(), num);
        RxBus.getInstance().post(redDotEvent);
    }

    private void showWebView() {
        webView.setVisibility(VISIBLE);
    }

    private void hideWebView() {
        webView.setVisibility(GONE);
    }

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.startBallAnimations();
            loadingView.setVisibility(VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopBallAnimations();
            loadingView.setVisibility(GONE);
        }
    }

    private void showLoadFailView() {
        if (tvLoadFail != null) {
            tvLoadFail.setVisibility(VISIBLE);
        }
        if (btnReload != null) {
            btnReload.setVisibility(VISIBLE);
        }
    }

    private void hideLoadFailView() {
        if (tvLoadFail != null) {
            tvLoadFail.setVisibility(GONE);
        }
        if (btnReload != null) {
            btnReload.setVisibility(GONE);
        }
    }

    /**
     * Locks the host activity to portrait when the URL's cyvaBexCode value has bit value 2 set.
     * For example, 3 & 2 == 2 locks, while 1 & 2 == 0 does not. Any exception is ignored, so a bad
     * code leaves the orientation unchanged.
     */
    private void applyOrientationLock(String url) {
        Activity activity = AccountUtils.unwrapActivity(getContext());
        if (activity == null) {
            return;
        }
        try {
            int cyvaBexCode = parseCyvaBexCode(url);
            if ((cyvaBexCode & 2) == 2) {
                // bit 1, 锁定当前竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                logInfo("js handled lock portrait");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Assumes the unwrapped host is a BaseActivity. The purchase and picker flows rely on it for
     * progress dialogs, disposables and finish().
     */
    private BaseActivity getActivity() {
        return (BaseActivity) AccountUtils.unwrapActivity(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The WebView is resumed and paused with window attachment rather than with the activity
        // lifecycle.
        webView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        webView.onPause();
    }

    /**
     * Detaches this view, stops and destroys the WebView, cancels this view's timers and resets
     * the billing helper. Afterwards billing is null and the WebView is destroyed, so the instance
     * must not be used again.
     */
    public void destroyWebView() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.destroy();
        RxDisposables.disposeAll(this);
        if (billing != null) {
            billing.initializeAll();
            billing = null;
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * Applies any orientation lock, then restarts the state machine. Resetting to NONE first makes
     * setLoadState count the move to LOAD, so loadCount becomes 1 and isFirstLoad holds for this
     * load.
     */
    public void loadUrl(String url) {
        logInfo("load:" + url);
        applyOrientationLock(url);
        loadCount = 0;
        loadState = LOAD_STATE_NONE;
        setLoadState(LOAD_STATE_LOAD);
        // Starts the timeout timer, registered under this view so that finishLoading,
        // onReceivedError and destroyWebView can cancel it. The first tick is skipped. A later
        // tick acts only while still loading, with the overlay enabled, on the first load. It
        // marks TIMEOUT, stops the load, and shows the failure view in place of the WebView.
        RxDisposables.addDisposable(this, RxDisposables.intervalTicks(15000, 15000)
                .skip(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(v -> isLoadingState())
                .filter(v -> loadingEnabled && isFirstLoad())
                .doOnNext(v -> Logger.error(KEY_TAG, "js2App hide loading timeout"))
                .doOnNext(v -> setLoadState(LOAD_STATE_TIMEOUT))
                .doOnNext(v -> webView.stopLoading())
                .doOnNext(v -> hideLoadingView())
                .doOnNext(v -> showLoadFailView())
                .doOnNext(v -> hideWebView())
                .subscribe());
        // The URL is saved before loading so that the reload button can repeat it.
        webView.loadUrl(currentUrl = url);
        if (loadingEnabled) {
            showLoadingView();
            hideLoadFailView();
            showWebView();
        }
    }

    public void setTrackFrom(String from) {
        this.trackFrom = from;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    /**
     * Only the reload button listens here. It replaces the WebView with a new one that does not
     * use the cache, restoring registered handlers, then loads the last URL again, which restarts
     * the loading overlay and timer.
     */
    @Override
    public void onClick(View v) {
        removeWebView();
        setupWebView(v.getContext(), true);
        loadUrl(currentUrl);
    }

    public boolean isLoadingState() {
        return loadState == LOAD_STATE_LOAD;
    }

    public boolean isLoaded() {
        return loadState == LOAD_STATE_LOAD_SUCCESS;
    }

    public int getProgress() {
        return webView.getProgress();
    }

    /**
     * Setting the current state again does nothing, so a repeated move to LOAD is not counted
     * twice.
     */
    private void setLoadState(int state) {
        if (loadState == state) {
            return;
        }
        loadState = state;
        if (state == LOAD_STATE_LOAD) {
            loadCount += 1;
        }
    }

    private boolean isFirstLoad() {
        return loadCount == 1;
    }

    /**
     * Stores the color for future rebuilds and applies it to the WebView only, not to this
     * FrameLayout. The failure text turns light on exactly opaque black (0xff000000) and dark on
     * any other color.
     */
    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(backgroundColor = color);
        if (tvLoadFail != null) {
            boolean dark = color == 0xff000000;
            tvLoadFail.setTextColor(Color.parseColor(dark ? "#deffffff" : "#ff262626"));
        }
    }

    /**
     * Implemented by the host to start the file chooser intent. It returns false when it cannot
     * start one.
     */
    public interface FileChooserHost {
        boolean startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Delivers results for the three request codes. A file chooser result is parsed by
     * FileChooserParams and sent to the pending callback, only on API 21+. A single-file result is
     * sent only when OK with data, else null. A friend pick posts the first person for
     * handleChooseFriend; a cancel or empty list posts nothing. Returns false in all cases.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_ACTION_CHOOSE_FILE && SuperJsWebView.this.filePathCallback != null && AndroidVersion.isApi21OrLater()) {
            SuperJsWebView.this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
        } else if (requestCode == REQUEST_ACTION_CHOOSE_FILE_INPUT && uploadCallback != null) {
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == REQUEST_ACTION_CHOOSE_FRIEND) {
            List<Person> persons = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                persons = intent.getParcelableArrayListExtra("picked_persons");
            }
            if (persons != null && !persons.isEmpty()) {
                RxBus.getInstance().post(new PersonHolder(persons.get(0)));
            }
        }
        return false;
    }

    private static final int REQUEST_ACTION_CHOOSE_FILE_INPUT = 101;
    private static final int REQUEST_ACTION_CHOOSE_FILE = 100;
    private static final int REQUEST_ACTION_CHOOSE_FRIEND = 102;

    /**
     * No-op adapter: subclasses override only what they need. onPageFinished's boolean is true
     * when the load timed out.
     */
    public static class WebViewListener {

        public boolean shouldOverrideUrlLoading(SuperJsWebView view, String url) {
            return false;
        }

        public void onPageStarted(SuperJsWebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(SuperJsWebView view, String url, boolean loadState) {
        }

        public void onReceivedError(SuperJsWebView view, int errorCode, String description, String failingUrl) {
        }
    }

    public static class WebChromeListener {

        public void onReceivedTitle(SuperJsWebView view, String title) {
        }

        public void onProgressChanged(SuperJsWebView view, int newProgress) {
        }
    }

    public void setSuperJsWebViewClient(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setSuperJsWebChromeClient(WebChromeListener chromeListener) {
        this.chromeListener = chromeListener;
    }

    /**
     * Returning true from onJsToApp consumes the message and skips every built-in action,
     * including the loading ones.
     */
    public interface JsToAppListener {

        boolean onJsToApp(JsToAppInfo data, com.github.lzyzsd.jsbridge.CallBackFunction callback);
    }

    private JsToAppListener onJsToAppInfoCallback;

    public void setOnJsToAppInfoCallback(JsToAppListener onJsToAppInfoCallback) {
        this.onJsToAppInfoCallback = onJsToAppInfoCallback;
    }

    private FileChooserHost fileChooserCallback;
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> filePathCallback; // for Android 5+

    public void setFileChooserCallback(FileChooserHost fileChooseUtil) {
        this.fileChooserCallback = fileChooseUtil;
    }

    public static boolean handleExternalUrl(Context context, Object obj, String url, String from) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(url) && url.startsWith("market://")) {
            return SocialLauncher.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host) && (host.endsWith("weibo.com") || host.endsWith("weibo.cn"))) {
            return SocialLauncher.openWeiboUrl(context, url);
        }
        Activity activity = AccountUtils.unwrapActivity(context);
        if (activity instanceof BaseActionBarActivity) {
            return AppLinkUtils.handleAppLink((BaseActionBarActivity) activity, obj, Uri.parse(url), from);
        }
        return false;
    }

    /**
     * Below API 19 this is false without a probe. Otherwise a throwaway WebView is built on the
     * application context once, and the outcome is cached in the static field, failure included.
     * Creating a WebView can reset the process locale, so the saved locale is reapplied to both
     * contexts whether the probe succeeds or not.
     */
    public static boolean isWebViewAvailable(Context context) {
        if (!AndroidVersion.isApi19OrLater()) {
            return false;
        }
        if (webViewAvailable != null) {
            return webViewAvailable;
        }
        boolean done = false;
        try {
            WebView webView = new WebView(context.getApplicationContext());
            webView.removeAllViews();
            webView.destroy();
            done = true;
        } catch (Throwable e) {
            Logger.errorWithException("SuperJsWebView", "WebView init fail", e);
        } finally {
            LanguageUtil.applySavedLocale(context);
            LanguageUtil.applySavedLocale(context.getApplicationContext());
        }
        webViewAvailable = done;
        return done;
    }

    /**
     * Reads the integer query parameter cyvaBexCode. If parsing fails, it falls back to the single
     * character right after "cyvaBexCode=" in the raw URL. For example, "?cyvaBexCode=2x" fails to
     * parse as a whole and gives 2 from the fallback. A missing parameter or a non-digit character
     * gives 0.
     */
    public static int parseCyvaBexCode(String url) {
        int id = 0;
        try {
            String param = Uri.parse(url).getQueryParameter("cyvaBexCode");
            return Integer.valueOf(param);
        } catch (Exception e) {
            // 查询参数解析失败时, 直接从原始url中截取参数后的一位数字
            int idx = url.indexOf("cyvaBexCode=");
            if (idx > 0) {
                String v = url.substring(idx + "cyvaBexCode=".length(), idx + "cyvaBexCode=".length() + 1);
                try {
                    int n = Integer.valueOf(v);
                    id = n;
                } catch (Exception ignored) {
                }
            }
        }
        return id;
    }

    /**
     * All instances log under the same tag.
     */
    private static void logInfo(String string) {
        Logger.info(KEY_TAG, string);
    }
}
