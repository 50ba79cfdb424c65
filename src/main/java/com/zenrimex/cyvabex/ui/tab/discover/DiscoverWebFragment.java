/*
 * Hosts the discover tab as a web page in a SuperJsWebView, with swipe-to-refresh. When the UI is
 * loaded it registers JavaScript handlers and then loads either a test page or the bundled asset
 * page. The page then calls back into the app for user info, clicks, logs and tracking. RxBus
 * events flow the other way: badge events for this web view update the main activity's discover
 * badge, and title events are pushed into the page as hideRedDot calls. Refresh asks the page to
 * refresh itself through JavaScript and always stops the spinner, whether the call succeeds, fails
 * or times out.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.FindContactsActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.RemindAvatarEditActivity;
import com.zenrimex.cyvabex.ScanQRActivity;
import com.zenrimex.cyvabex.analytics.WebEventTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.TitleHolder;
import com.zenrimex.cyvabex.holder.WebBadgeEvent;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserInfoJson;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverWebFragment extends DiscoverBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.bridgeWebView)
    SuperJsWebView mWebView;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_web;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_DISCOVER;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu();
        setupRefresh();

        // Only badge events whose web view id matches this web view's toString pass the filter;
        // their count goes to selectTab.
        addDisposable(RxBus.getInstance()
                .observeType(WebBadgeEvent.class)
                .filter(this::isSameUrl)
                .map(WebBadgeEvent::getBadgeCount)
                .subscribe(this::selectTab));
        // Every TitleHolder event calls the page's hideRedDot with the title; the subscriber does
        // nothing further.
        addDisposable(RxBus.getInstance()
                .observeType(TitleHolder.class)
                .doOnNext(this::notifyRedDotHidden)
                .subscribe());
    }

    private boolean isSameUrl(WebBadgeEvent holder) throws Exception {
        return mWebView.toString().equals(holder.getWebViewId());
    }

    private void notifyRedDotHidden(TitleHolder titleHolder) throws Exception {
        mWebView.evaluateJs("hideRedDot", titleHolder.getTitle());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void markUiLoaded() {
        super.markUiLoaded();

        // The handlers are registered before loadUrl so they are in place when the page starts
        // running.
        mWebView.registerJsHandler("initWeb", this::getDeviceInfo);
        mWebView.registerJsHandler("clickEvent", this::handleClickEvent);
        mWebView.registerJsHandler("writeLog", this::writeLog);
        mWebView.registerJsHandler("track", this::trackEvent);

        String url;
        // Test mode loads a remote test page; otherwise the page comes from the app's bundled
        // assets.
        if (AdvancedSettingsActivity.isTestModeEnabled(mWebView.getContext())) {
            url = "http://h5.test.example/discover/";
        } else {
            url = "file:///android_asset/discover/index.html";
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed only if markUiLoaded has run.
        if (!isUiLoaded()) {
            return;
        }
        mWebView.destroyWebView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DiscoverWebCameraPermission.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code used when opening AddFriendsActivity
        if (requestCode == 2) {
            RemindAvatarEditActivity.start(requireContext());
        }
    }

    /**
     * Returns true when the web view consumed a back step, and false if the view is not bound or
     * has no history.
     */
    public boolean goBackInWeb() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(getContext()));
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The load progress is read once when refresh starts. If the page is not at 100, or the
        // JavaScript refresh gives no reply within 5 seconds, the error is logged and replaced by
        // an empty stream. doOnTerminate then runs on every path, so the spinner always stops.
        addDisposable(Observable.just(mWebView.getProgress())
                .map(DiscoverWebFragment::checkLoaded)
                .flatMap(this::refreshWeb)
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(DiscoverWebFragment::logRefreshError)
                .onErrorResumeNext(Observable.<Boolean>empty())
                .doOnTerminate(this::stopRefreshing)
                .subscribe());
    }

    private static Boolean checkLoaded(Integer progress) throws Exception {
        if (progress < 100) {
            // For example, a progress of 60 throws "not loaded:60", which skips the JavaScript
            // refresh and goes straight to the error log.
            throw Exceptions.propagate(new CodedException("not loaded:" + progress));
        }
        return true;
    }

    private ObservableSource<Boolean> refreshWeb(Boolean aBoolean) throws Exception {
        return Observable.create(new CallbackSubscriber<Boolean, SuperJsWebView, Void>(mWebView) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Emits true and completes when the page's refresh callback returns, whatever
                // result string it carries.
                getFirstArg().evaluateJsWithCallback("refresh", "", result -> onRefreshResult(emitter, result));
            }

            private void onRefreshResult(ObservableEmitter emitter, String r) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    private static void logRefreshError(Throwable throwable) throws Exception {
        Logger.errorWithException("DiscoverWebFragment", "onRefresh fail", throwable);
    }

    private void stopRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    void openScanQr() {
        Intent intent = new Intent(getContext(), ScanQRActivity.class);
        startActivity(intent);
    }

    void showCameraPermissionTip() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera),
                getString(R.string.Permission_content_qr),
                null);
    }

    private void selectTab(int tab) {
        Activity activity = getActivity();
        // Badge events can arrive after the fragment has detached or while the activity is
        // closing; in that case they are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateDiscoverBadge(tab);
        }
    }

    private void getDeviceInfo(String data, CallBackFunction callback) {
        try {
            // Answers the page's initWeb call with the user info JSON; if building it throws, the
            // stack trace is printed and the page gets no reply.
            callback.onCallBack(UserInfoJson.buildUserInfoJson(requireContext()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleClickEvent(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            // The page sends JSON like {"type":3,"value":...,"barsHidden":1}. A missing type reads
            // as 0 and falls to default, so nothing happens.
            int type = json.optInt("type");
            String value = json.optString("value");
            switch (type) {
                case 1:
                    ShareMessage shareMessage = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
                    ShareParams shareParams = new ShareParams.Builder(2,
                            "discoverBannerAddFriends", shareMessage).build();
                    ShareDialog.showShareSheet(requireActivity(),
                            requireContext().getString(R.string.Invite), shareParams);
                    break;
                case 2:
                    // The scanner opens only once the camera check passes; a later grant arrives
                    // through onRequestPermissionsResult.
                    DiscoverWebCameraPermission.requestCameraPermission(this);
                    break;
                case 3:
                    // barsHidden is 0 when absent. It is passed with value and the "discover" tag
                    // to the new web screen, and this fragment is passed as well.
                    int barsHidden = json.optInt("barsHidden");
                    BridgeWebViewActivity.start(requireContext(), this, value, "discover",
                            barsHidden, null, true);
                    break;
                case 4:
                    openFindContacts();
                    break;
                case 5:
                    openAddFriends();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the click is ignored.
            Logger.errorWithException("DiscoverWebFragment", "onClickEvent failed", e);
        }
    }

    private void openFindContacts() {
        Intent intent = new Intent(requireContext(), FindContactsActivity.class);
        startActivity(intent);
    }

    private void openAddFriends() {
        // Request code 2 is what onActivityResult matches to show the avatar prompt afterwards.
        AddFriendsActivity.start(this, 2);
    }

    private void writeLog(String data, CallBackFunction callback) {
        // Writes the page's message to the app log unchanged; the callback is never invoked.
        Logger.info("discover web", data);
    }

    private void trackEvent(String data, CallBackFunction callback) {
        // Forwards the raw data string from the page to the web event tracker.
        WebEventTracker.trackWebEvent(getContext(), "", data);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }
}
