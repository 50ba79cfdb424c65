/*
 * Shows the entry screen that leads a user into login or sign-up, checks for a forced update, and
 * in paid mode asks for terms acceptance before first use. A tap on either button records the
 * chosen flow in isLoginFlow and hands off to LaunchPermissions. startLoginOrSignUp later reads
 * that flag, asks for the passcode through PasscodeManager and starts the matching login or
 * sign-up screen. Results come back in onActivityResult, keyed by request code, and lead on to the
 * main screen, profile setup or social binding, after which this activity finishes. VersionChecker
 * callbacks and every onResume can raise a non-cancelable update dialog.
 */
package com.zenrimex.cyvabex.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.model.SharedFlag;
import com.zenrimex.cyvabex.model.VersionChecker;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.AboutActivity;
import com.zenrimex.cyvabex.settings.VersionActivity;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;

/**
 * LaunchCActivity extends this screen, overrides onSignUpClick and falls back on startSignUp, so
 * the click handlers and navigation helpers below are shared with it.
 */
public class LaunchActivity extends BaseActivity implements VersionChecker.VersionListener {
    @BindView(R.id.btn_signup)
    LoadingButton mBtnSignUp;
    @BindView(R.id.btn_login)
    TextView mBtnLogin;
    @BindView(R.id.tv_version)
    TextView mVersion;

    /**
     * Kept so a second update signal does not stack another dialog while one is showing; set back
     * to null when either button is clicked.
     */
    private AlertDialog forcedUpdateDialog;
    /**
     * True after the login button and false after startSignUp; startLoginOrSignUp branches on it.
     */
    private boolean isLoginFlow;

    /**
     * True when MtcDelegate.openAccount returns a non-null value for these credentials; the
     * request code is passed through unchanged.
     */
    public static boolean hasResult(Context context, int requestCode, String user, String password) {
        return MtcDelegate.openAccount(context, requestCode, user, password) != null;
    }

    /**
     * Records the current profile user as the logged-in user before returning RESULT_OK and
     * closing the given activity.
     */
    public static void finishWithCurrentUser(Activity activity) {
        MtcDelegate.setLoginedUser(activity, MtcProf.Mtc_ProfGetCurUser());
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_launch;
    }

    @Override
    public void onCreatePrepare() {
        super.onCreatePrepare();
        // Fullscreen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.trackEventPairs(this, "launch_create", new String[0]);

        // Paired with removeListener in onDestroy, so update results stop arriving once this
        // screen is gone.
        VersionChecker.addListener(this);

        initButtons();

        // When the shared flag is set, the login flow starts at once, as if the login button had
        // been tapped.
        if (SharedFlag.getInstance().isEnabled()) {
            onLoginClick();
        }

        ((TextView) findViewById(R.id.tv_version)).setText("" + VersionActivity.VersionFragment.getVersionName(this));

        TextView tvSlogan = findViewById(R.id.tv_slogan);
        // Meeting mode hides the logo background and turns the slogan into a bold app-name title.
        // Raising its weight to 28.4 and shrinking the spacer to 0.6 gives the title most of the
        // space in the shared LinearLayout.
        if (App.isMeetingMode()) {
            findViewById(R.id.iv_logo_background).setVisibility(View.GONE);

            LinearLayout.LayoutParams spLp = (LinearLayout.LayoutParams) tvSlogan.getLayoutParams();
            spLp.weight = 28.4f;
            tvSlogan.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvSlogan.setTextSize(28);
            tvSlogan.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
            tvSlogan.setText(R.string.app_name);
            // The params are set again so the view lays out with the new weight; changing the
            // field alone does not request a new layout.
            tvSlogan.setLayoutParams(spLp);

            View spSlogan = findViewById(R.id.sp_slogan);
            LinearLayout.LayoutParams spSloganLp = (LinearLayout.LayoutParams) spSlogan.getLayoutParams();
            spSloganLp.weight = 0.6f;
            spSlogan.setLayoutParams(spSloganLp);
        } else {
            tvSlogan.setText(App.isKidsMode() ? R.string.slogan_kids : R.string.slogan);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only paid mode asks, and only until AppPrefs records acceptance; the 5 passed here
        // matches the request code handled in onActivityResult.
        if (App.isPaidMode() && !AppPrefs.isTermsAccepted(this)) {
            BasicConfirmActivity.startForResultWithSummary(this,
                    String.format("", getString(R.string.app_name)),
                    String.format("在您使用 %s 前，请您认真阅读并了解《用户协议》和《隐私政策》，点击同意即表示您已阅读并同意所有条款。", getString(R.string.app_name)),
                    "",
                    "",
                    2,
                    5);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a required update blocks the screen again when the user
        // leaves and comes back.
        if (VersionChecker.isUpdateRequired(this)) {
            showForcedUpdateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        VersionChecker.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen; any
        // failure is only printed.
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chosen before the branches: a profile with a phone number reports type phone, otherwise
        // cyvabexId, and every tracked result below reuses it.
        String loginType = TextUtils.isEmpty(ProfileManager.getInstance(this).getPhoneNumber()) ? "cyvabexId" : "phone";
        //返回登录界面
        if (requestCode == 3) {
            // Request code 3 is the login result. OK goes to the main screen, 2 restarts login,
            // and 3 switches to sign-up and is tracked as notExist; any other result leaves this
            // screen as it is.
            if (resultCode == RESULT_OK) {
                EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{"action", "login", "type", loginType, "result", ""});
                goToMain();
            } else if (resultCode == 2) {
                onLoginClick();
            } else if (resultCode == 3) {
                onSignUpClick();
                EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{"action", "login", "type", loginType, "result", "notExist"});
            }
        } else if (requestCode == 2) {
            // Request code 2 is the sign-up result. OK leads to social binding in CyvaBex mode
            // outside paid mode and to profile setup otherwise; 4 is tracked as signup_to_login
            // and goes straight to the main screen.
            if (resultCode == RESULT_OK) {
                EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{"action", "signup", "type", loginType, "result", ""});
                if (App.isCyvaBexMode() && !App.isPaidMode()) {
                    goToBindSocialAccount();
                } else {
                    goToAddProfile();
                }
            } else if (resultCode == 2) {
                onLoginClick();
            } else if (resultCode == 3) {
                onSignUpClick();
            } else if (resultCode == 4) {
                EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{"action", "signup_to_login", "type", loginType, "result", ""});
                goToMain();
            }
        } else if (requestCode == 5) {
            // Code 5 is the first terms prompt: acceptance is stored, and any other result opens a
            // second prompt started with 6.
            if (resultCode == RESULT_OK) {
                AppPrefs.setTermsAccepted(this);
            } else {
                //不同意
                BasicConfirmActivity.startForResultWithSummary(this,
                        "",
                        String.format("%s 仅会将您的信息用于提供服务和改善体验。我们将全力保障您的信息安全，请同意后使用。\n\n若您不同意《用户协议》和《隐私政策》，很遗憾我们将无法为您提供服务。",
                                getString(R.string.app_name)),
                        "",
                        "",
                        3,
                        6);
            }
        } else if (requestCode == 6) {
            // Code 6 is that second prompt: acceptance is stored, and refusal closes this screen.
            if (resultCode == RESULT_OK) {
                //仍然同意
                AppPrefs.setTermsAccepted(this);
            } else {
                //退出
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded so LaunchPermissions can carry on the flow it started in
        // requestForLogin or requestForSignUp.
        LaunchPermissions.onRequestResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.btn_signup)
    public void onSignUpClick() {
        startSignUp();
    }

    @OnClick(R.id.btn_login)
    public void onLoginClick() {
        // Set before the permission request, so startLoginOrSignUp takes the login branch when it
        // runs afterwards.
        isLoginFlow = true;
        LaunchPermissions.requestForLogin(this);
    }

    /**
     * Public entry to sign-up that bypasses the click handler; LaunchCActivity calls it when its
     * one-click chain fails.
     */
    public void startSignUp() {
        isLoginFlow = false;
        LaunchPermissions.requestForSignUp(this);
    }

    @Override
    public void onVersionResult(int state) {
        // Only state 2 forces the update dialog; every other state is ignored here.
        if (state == 2) {
            showForcedUpdateDialog();
        }
    }

    @OnClick(R.id.tv_version)
    void showAboutView() {
        // The about screen opens only when the passcode check emits true; the subscription is tied
        // to this screen through bindLifecycle.
        bindLifecycle(PasscodeManager.requirePasscode(this)
                .filter(b -> b)
                .doOnNext(aBoolean ->
                        openActivity(this, AboutActivity.class))
                .subscribe());
    }
    public void requestLogin() {
        // Kids mode outside paid mode offers a choice sheet whose chosen index goes to
        // onPermissionResult. Every other mode asks for the passcode and then picks a login
        // method.
        if (App.isKidsMode() && !App.isPaidMode()) {
            DialogUtils.showSingleChoiceSheet(this,
                    com.google.common.collect.Lists.newArrayList(new String[]{}),
                    this::onPermissionResult);
        } else {
            // bind Lifecycle
            bindLifecycle(PasscodeManager.requirePasscode(this)
                    .filter(confirmed -> confirmed)
                    .doOnNext(this::loginAfterCheck)
                    .subscribe());
        }
    }

    private void onPermissionResult(int which) {
        // Index 0 is phone login and 1 is CyvaBex ID login, each behind the passcode; any other
        // index does nothing.
        switch (which) {
            case 0:
                bindLifecycle(PasscodeManager.requirePasscode(this)
                        .filter(confirmed -> confirmed)
                        .doOnNext(this::loginWithPhoneOnConfirm)
                        .subscribe());
                break;
            case 1:
                bindLifecycle(PasscodeManager.requirePasscode(this)
                        .filter(confirmed -> confirmed)
                        .doOnNext(this::loginWithCyvaBexIdOnConfirm)
                        .subscribe());
                break;
            default:
                // ignored
        }
    }

    /**
     * The value is always true here, because the caller filters out false before this runs.
     */
    private void loginWithPhoneOnConfirm(Boolean confirmed) throws Exception {
        loginWithPhone();
    }

    private void loginWithCyvaBexIdOnConfirm(Boolean confirmed) throws Exception {
        loginWithCyvaBexId();
    }

    private void loginAfterCheck(Boolean confirmed) throws Exception {
        loginByAvailableMethod();
    }

    private void loginByAvailableMethod() {
        // CyvaBex mode outside paid mode logs in by CyvaBex ID; every other combination uses phone
        // login.
        if (App.isCyvaBexMode() && !App.isPaidMode()) {
            loginWithCyvaBexId();
        } else {
            //其他则要求使用"电话号码登录"
            loginWithPhone();
        }
    }

    private void loginWithPhone() {
        LoginActivity.start(this);

        EventTracker.trackEventPairs(this, "signupLoginClick", new String[]{"action", "login", "type", "phone"});
    }

    private void loginWithCyvaBexId() {
        EventTracker.trackEventPairs(this, "loginCyvaBexIdClick", new String[0]);
        // Started with 3, the same code that the login branch of onActivityResult handles.
        CyvaBexIdLoginActivity.start(this, 3, true);
    }

    public void requestSignUp() {
        // bind Lifecycle
        bindLifecycle(PasscodeManager.requirePasscode(this)
                .filter(confirmed -> confirmed)
                .doOnNext(this::onSignUpConfirmed)
                .subscribe());
    }


    private void onSignUpConfirmed(Boolean confirmed)
        throws Exception {
        signUpByAvailableMethod();
    }

    private void signUpByAvailableMethod() {
        // Outside paid mode, sign-up uses the CyvaBex ID screen; paid mode uses the phone sign-up
        // screen.
        if (!App.isPaidMode()) {
            signUpWithCyvaBexId();
        } else {
            signUpWithPhone();
        }
    }

    private void signUpWithPhone() {
        Intent intent = new Intent(this, SignupActivity.class);
        // Request code 2 routes the result to the sign-up branch of onActivityResult.
        startActivityForResult(intent, 2);

        EventTracker.trackEventPairs(this, "signupLoginClick", new String[]{"action", "signup", "type", "phone"});
    }

    private void signUpWithCyvaBexId() {
        EventTracker.trackEventPairs(this, "signupCyvaBexIdClick", new String[0]);
        // Started with 2, so its result also lands in the sign-up branch.
        CyvaBexIdLoginActivity.start(this, 2, false);
    }

    /**
     * Runs whichever flow the last onLoginClick or startSignUp chose. Before either call
     * isLoginFlow is false, so sign-up is the default.
     */
    public void startLoginOrSignUp() {
        if (isLoginFlow) {
            requestLogin();
        } else {
            requestSignUp();
        }
    }

    private void showForcedUpdateDialog() {
        // Returns early while a dialog is showing, so repeated signals from onResume and
        // onVersionResult show only one dialog.
        if (forcedUpdateDialog != null && forcedUpdateDialog.isShowing()) {
            return;
        }
        DialogInterface.OnClickListener listener = this::onForcedUpdateClick;
        // Neither back nor an outside touch can dismiss it, so the user must pick Exit or Update.
        forcedUpdateDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.Forced_update_content, MtcDelegate.getAppName()))
                .setCancelable(false)
                .setNegativeButton(R.string.Exit, listener)
                .setPositiveButton(R.string.Update, listener)
                .create();

        forcedUpdateDialog.setCanceledOnTouchOutside(false);
        forcedUpdateDialog.show();
    }

    private void onForcedUpdateClick(DialogInterface dialog, int which) {
        // Cleared first so a later check builds a fresh dialog. Both buttons cancel the update
        // notification and finish this screen; Update also opens the app store first.
        forcedUpdateDialog = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SocialLauncher.openAppStore(this);
        }
        VersionChecker.cancelUpdateNotification(this);
        finish();
    }

    private void initButtons() {
        // Login gets a theme-colored background (with 2.0f passed to ViewTintUtils) and
        // theme-colored text. Sign-up gets a theme-colored background and the progress behavior
        // that LaunchCActivity shows and hides.
        ViewTintUtils.applyBackground(mBtnLogin, ThemeDrawables.getThemeColor(this), 2.0f);
        mBtnLogin.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyBackground(mBtnSignUp, ThemeDrawables.getThemeColor(this));
        //设置 button 样式
        ProgressButtonManager.bind(this, mBtnSignUp);
    }

    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity. The extras set the tab and
        // where the call came from, and this screen finishes afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("check_password", true);
        intent.putExtra("tab_index", MainActivity.TAB_FRIENDS);
        intent.putExtra("from_activity_name", "LoginActivity");
        intent.putExtra("from_tag", "LaunchActivity");

        startActivity(intent);
        finish();
    }

    public void goToAddProfile() {
        Intent intent = new Intent(this, AddProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    private void goToBindSocialAccount() {
        Intent intent = new Intent(this, BindSocialAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Paid mode uses the .cn action string; every other mode uses the plain one.
     */
    public static String getLaunchAction() {
        return App.isPaidMode() ?
                "com.zenrimex.cyvabex.action.cn.LAUNCH" :
                "com.zenrimex.cyvabex.action.LAUNCH";
    }

    @Override
    protected String getTitleText() {
        // Together with the overrides below, this screen declares no title, no Realm use, no
        // toolbar, no menu resource and no navigation to BaseActivity.
        return null;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "LaunchActivity";
    }

    protected int getMenuResId() {
        return 0;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }
}
