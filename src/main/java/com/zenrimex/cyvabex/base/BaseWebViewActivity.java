/*
 * Base activity for screens that host a SuperJsWebView. The subclass supplies the web view and
 * chooses whether the JavaScript bridge handlers and the keyboard resize workaround are installed.
 * Back and home walk the page history before closing, and file chooser requests and activity
 * results pass through the web view. The bridge handlers answer page requests with user data,
 * sharing, logging, tracking and credit storage. A delete result clears local data, registers for
 * MtcDelegate state, shows a progress dialog and posts a logout whose state change relaunches
 * MainActivity.
 */
package com.zenrimex.cyvabex.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.WebEventTracker;
import com.zenrimex.cyvabex.fix.AndroidBug5497Workaround;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserInfoJson;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getWebView is called right after super.onCreate and again in onDestroy, so subclasses must
 * return a non-null view from that point on.
 */
public abstract class BaseWebViewActivity extends BaseActivity implements MtcDelegate.StateListener {
    /**
     * The host is picked once, when the class loads, from App.isPaidMode, and every URL built from
     * it below shares that choice.
     */
    private static final String host = App.isPaidMode() ? "cn.h5.app.example" : "h5.app.example";
    public static final String REPORT_URL = "https://"+host+"/report?cyvaBexCode=10";
    public static final String DELETE_URL = "https://"+host+"/delete/";
    public static final String OUTCALL_URL = "https://"+host+"/outcall?cyvaBexCode=3";
    public static final String USER_GUIDE_URL = "https://"+host+"/userGuide/";
    public static final String POINTS_URL = "https://"+host+"/points?cyvaBexCode=3";
    public static final String GIFT_BOX_URL = "https://"+host+"/giftBox/";
    public static final String ANNOUNCEMENTS_URL = "https://"+host+"/announcements/";
    public static final String RATE_US_URL = App.isMeetingMode() ? "https://meeting.company.example/rateus" : "https://app.example/rateus";
    public static final String SUPPORT_US_URL = "https://"+host+"/supportUs/";
    /**
     * The host URL appears here percent-encoded, as a parameter inside another link.
     */
    public static final String MEMBERSHIP_URL = "https://app.example/h5l?link=https%3A%2F%2F"+host+"%2Fmembership%2Findex.html%3FjusTalkCode%3D3";

    /**
     * Shown by logoutAfterDelete and dismissed when onStateChanged receives state 1.
     */
    private Dialog logoutDialog;

    protected abstract boolean isJsHandlerEnabled();

    protected abstract boolean shouldAssistKeyboard();

    protected abstract SuperJsWebView getWebView();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isJsHandlerEnabled()) {
            registerJsHandlers();
        }
        if (shouldAssistKeyboard()) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        // File chooser intents are started through SocialLauncher, and their results return
        // through onActivityResult to the web view.
        getWebView().setFileChooserCallback((intent, requestCode) -> handleFileChooser(intent, requestCode));
    }

    private boolean handleFileChooser(Intent intent, int requestCode) {
        return SocialLauncher.startIntentForResult(BaseWebViewActivity.this, intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the superclass. The listener is also removed here in
        // case a logout started by logoutAfterDelete never reported back.
        getWebView().destroyWebView();
        MtcDelegate.removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through page history, and the activity closes only when the page has
        // nothing to go back to.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWebView().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStateChanged(int stateId, int cookie) {
        // Only state 1 is handled: the progress dialog closes and MainActivity is launched with
        // fromManualLogout set to true.
        if (stateId == 1) {
            dismissLogoutDialog();
            Bundle data = new Bundle();
            data.putBoolean("fromManualLogout", true);
            MainActivity.launchWithBundle(this, data, "DeleteAccountActivity");
        }
    }

    @Override
    public void onNetChanged(int netType, int cookie) {

    }

    /**
     * Each handler is registered under the name pages call, and each one runs on this activity.
     */
    private void registerJsHandlers() {
        getWebView().registerJsHandler("initWeb", (data, callback) -> handleInitWeb(data, callback));
        getWebView().registerJsHandler("finishWeb", (data, callback) -> handleFinishWeb(data, callback));
        getWebView().registerJsHandler("clickShare", (data, callback) -> handleClickShare(data, callback));
        getWebView().registerJsHandler("writeLog", (data, callback) -> handleWriteLog(data, callback));
        getWebView().registerJsHandler("track", (data, callback) -> handleTrack(data, callback));
        getWebView().registerJsHandler("getUid", (data, callback) -> handleGetUid(data, callback));
        getWebView().registerJsHandler("getDeleteResult", (data, callback) -> handleGetDeleteResult(data, callback));
        getWebView().registerJsHandler("getUserInfo", (data, callback) -> handleGetUserInfo(data, callback));
        getWebView().registerJsHandler("rechargeSuccess", (data, callback) -> handleRechargeSuccess(data, callback));
    }

    /**
     * Replies with the JSON from UserInfoJson. If building it throws, no reply is sent.
     */
    private void handleInitWeb(String data, CallBackFunction callback) {
        try {
            JSONObject json = UserInfoJson.buildUserInfoJson(BaseWebViewActivity.this);
            callback.onCallBack(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleFinishWeb(String data, CallBackFunction callback) {
        finish();
    }

    /**
     * The page's from field becomes the share title and its title field the message text. Only
     * type 1 opens the sheet, so other types, or a missing type read as 0, get no reply.
     */
    private void handleClickShare(String data, CallBackFunction callback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.optInt("type");
            String title = jsonObject.optString("from");
            String text = jsonObject.optString("title");
            String url = jsonObject.optString("url");
            boolean showAppLink = jsonObject.optBoolean("showCyvaBex");
            if (type == 1) {
                ShareDialog.showShareSheet(BaseWebViewActivity.this, getString(R.string.Share), new ShareParams.Builder(6, title, new ShareMessage.Builder(text, url).build()).setAvatarShown(showAppLink).build(), null, code -> {
                    onShareFinished(callback, code);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with null whatever the result code, which only signals that the share sheet
     * finished.
     */
    private static void onShareFinished(CallBackFunction callback, int code) {
        callback.onCallBack(null);
    }

    /**
     * Writes the raw bridge payload to the log under this activity's tag.
     */
    private void handleWriteLog(String data, CallBackFunction callback) {
        Logger.info(getLogTag(), data);
    }

    /**
     * Passes the raw bridge payload to WebEventTracker with an empty event name.
     */
    private void handleTrack(String data, CallBackFunction callback) {
        WebEventTracker.trackWebEvent(BaseWebViewActivity.this, "", data);
    }

    /**
     * Replies with userType username and the profile's user name as userId.
     */
    private void handleGetUid(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("userType", "username");
            json.put("userId", ProfileManager.getInstance(BaseWebViewActivity.this).getUserName());
            callback.onCallBack(json.toString());
        } catch (JSONException e) {
            Logger.errorWithException(getLogTag(), "onGetUid fail", e);
        }
    }

    /**
     * Result 0 or 2 shows the deleted toast and starts the logout. A missing result key reads as 0
     * through optInt, any other value does nothing, and malformed JSON is only logged.
     */
    private void handleGetDeleteResult(String data, CallBackFunction callback) {
        Logger.info(getLogTag(), "onDeleteAccount result info=" + data);
        int id = 0;
        try {
            JSONObject json = new JSONObject(data);
            int result = json.optInt("result");
            if (result == 0) {
                id = R.string.Your_account_has_been_deleted;
                logoutAfterDelete();
            } else if (result == 2) {
                id = R.string.Your_account_has_been_deleted;
                logoutAfterDelete();
            }

            if (id != 0) {
                ToastUtils.showToast(this, id);
            }
        } catch (JSONException e) {
            Logger.errorWithException(getLogTag(), "onDeleteAccount fail", e);
        }
    }

    /**
     * Profile fields and the current user are cleared only when MtcDelegate is initialized. The
     * realm file and preferences are deleted in every case.
     */
    private void logoutAfterDelete() {
        if (MtcDelegate.isInitialized()) {
            ProfileManager.getInstance(BaseWebViewActivity.this).setPhoneNumber("");
            ProfileManager.getInstance(BaseWebViewActivity.this).setUserName("");
            ProfileManager.getInstance(BaseWebViewActivity.this).setFacebook("");
            ProfileManager.getInstance(BaseWebViewActivity.this).setGoogle("");
            MtcProf.Mtc_ProfDeleteUser(MtcProf.Mtc_ProfGetCurUser());
        }

        RealmHelper.deleteRealmFile();
        ProfileManager.getInstance(BaseWebViewActivity.this).clearPrefs();
        // The listener must be in place before logout is posted, or the state change that closes
        // the dialog would be missed.
        MtcDelegate.addListener(this);
        logoutDialog = DialogUtils.showProgress(this, R.string.Logging_out);
        MtcDelegate.handler.post(MtcDelegate::logout);
    }

    private void dismissLogoutDialog() {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    /**
     * Replies with the uid and an app version string built by getAppVersionString.
     */
    private void handleGetUserInfo(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", ProfileManager.getInstance(BaseWebViewActivity.this).getUid());
            json.put("appVersion", getAppVersionString(BaseWebViewActivity.this));
            callback.onCallBack(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the page's credit field as a string, an empty one if the field is absent. No reply is
     * sent.
     */
    private void handleRechargeSuccess(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String credit = json.optString("credit");
            CreditManager.saveCredit(credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getAppVersionString(Context context) {
        // Prefixes the version name with app.android_ to form the version string sent to pages.
        return "app.android_" + UiUtils.getVersionName(context);
    }
}
