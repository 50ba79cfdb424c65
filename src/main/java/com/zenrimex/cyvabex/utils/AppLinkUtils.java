/*
 * Routes incoming app links to screens, dialogs and actions. handleAppLink checks the scheme and
 * host with isAppLinkUri, then dispatches on the path, accepting each route with or without a
 * trailing slash. Routes that need network, permission or passcode work run as RxJava chains
 * registered with RxDisposables under the caller's who object: profile links search for the user
 * and open their info screen, meeting links request the microphone and join a conference, and
 * rate-us links wait for the passcode first. Meeting mode changes the accepted hosts and scheme
 * and decides which meeting route is live.
 */
package com.zenrimex.cyvabex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MyQRActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.plus.PlusPurchaseDialog;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.ui.search.ContactSearch;
import com.zenrimex.cyvabex.ui.search.ContactSearch.SearchResult;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.TimeUnit;

public class AppLinkUtils {

    /**
     * Returns false for foreign URIs, an empty path, an unknown path, or a recognised route whose
     * required parameter is missing or rejected, so the caller can fall back to other handling.
     * Only the rate-us route uses openSource.
     */
    public static boolean handleAppLink(final BaseActionBarActivity activity, final Object who, final Uri data, final String openSource) {
        if (!isAppLinkUri(data)) {
            return false;
        }
        Logger.info("AppLinkUtils", data.toString());
        final String path = data.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A link that names the signed-in user is not handled, so one's own profile link opens
        // nothing.
        if ("/u".equals(path) || "/u/".equals(path)) {
            String u = data.getQueryParameter("u");
            if (!TextUtils.isEmpty(u) && !u.equals(ProfileManager.getInstance(activity).getUserName())) {
                AppLinkUtils.openUserProfile(activity, who, u);
                return true;
            } else {
                return false;
            }
        } else if ("/newchat".equals(path) || "/newchat/".equals(path)) {
            ChooseUserActivity.start(activity, false, 2, false, false, activity.getString(R.string.menu_home_add));
            return true;
        } else if ("/wallet".equals(path) || "/wallet/".equals(path)) {
            MembershipActivity.start(activity);
            return true;
        } else if ("/qr".equals(path) || "/qr/".equals(path)) {
            BaseActivity.openActivity(activity, MyQRActivity.class);
            return true;
        } else if ("/theme".equals(path) || "/theme/".equals(path)) {
            BaseActivity.openActivity(activity, ThemeActivity.class);
            return true;
        } else if ("/sound".equals(path) || "/sound/".equals(path)) {
            BaseActivity.openActivity(activity, RingtonesActivity.class);
            return true;
        } else if ("/h5l".equals(path) || "/h5l/".equals(path)) {
            String link = data.getQueryParameter("link");
            // Only https links on an app-link host or on the host of the app's web pages open in
            // the bridge web view. Any other link falls through, and the method returns false.
            if (!TextUtils.isEmpty(link) && isTrustedBridgeLink(Uri.parse(link))) {
                BridgeWebViewActivity.start(activity, who, link);
                return true;
            }
        } else if ("/webLink".equals(path) || "/webLink/".equals(path)) {
            String link = data.getQueryParameter("link");
            if (!TextUtils.isEmpty(link)) {
                WebViewActivity.startWithObject(activity, who, link);
                return true;
            }
        } else if ("/dl".equals(path) || "/dl/".equals(path)) {
            SocialLauncher.openAppStore(activity);
            return true;
        } else if (App.isMeetingMode() && ("/app/m".equals(path) || "/app/m/".equals(path))) {
            String pin = data.getQueryParameter("pin");
            if (!TextUtils.isEmpty(pin)) {
                handleMeetingPin(activity, who, pin);
            }
            return true;
        } else if (!App.isMeetingMode() && path.startsWith("/m/")) {
            // the meeting pin is the last path segment
            String pin = data.getLastPathSegment();
            if (!TextUtils.isEmpty(pin)) {
                handleMeetingPin(activity, who, pin);
            }
            // Returns true even when there is no pin, so the link is consumed rather than passed
            // on.
            return true;
        } else if ("/rateus".equals(path) || "/rateus/".equals(path)) {
            // Runs only if the passcode check emits true. The activity and openSource are zipped
            // onto that result so RateHelper.openStore receives both.
            RxDisposables.addDisposable(who, PasscodeManager.requirePasscode(activity).filter(pass
                    -> pass).zipWith(
                    Observable.just(activity),
                    AppLinkUtils::passActivity
            ).zipWith(Observable.just(openSource),
                    Pair::new)
                    .doOnNext(AppLinkUtils::saveRateUsResult).subscribe());
            return true;
        } else if ("/family".equals(path) || "/family/".equals(path)) {
            BaseDialogFragment.show(activity, FamilyDialog.class, activity.getSupportFragmentManager(), FamilyDialog.createArguments(0, "familyReminder"));
            return true;
        } else if ("/premium".equals(path) || "/premium/".equals(path)) {
            BaseDialogFragment.show(activity, PremiumDialog.class, activity.getSupportFragmentManager(), PremiumDialog.isPurchasable("premiumReminder"));
            return true;
        } else if ("/plus".equals(path) || "/plus/".equals(path)) {
            BaseDialogFragment.show(activity, PlusPurchaseDialog.class, activity.getSupportFragmentManager(), PlusPurchaseDialog.isPurchasable("plusReminder"));
            return true;
        } else if ("/openApp".equals(path)
                || "/openApp/".equals(path)) {
            String action = data.getQueryParameter("action");
            if ("pay".equals(action)) {
                String type = data.getQueryParameter("type");
                // Stays -1 when months is missing or not a number, because any parse failure is
                // swallowed.
                int months = -1;
                try {
                    months = Integer.valueOf(data.getQueryParameter("months"));
                } catch (Throwable ignore) {
                }
                // Only 1, 6 or 12 count as a plan length. For example, months=3 passes 3 with
                // isMonths false to the dialog.
                boolean isMonths = months == 1 || months == 6 || months == 12;
                String from = data.getQueryParameter("from");
                // An unknown type, or an action other than pay, falls through to return false.
                if ("family".equals(type)) {
                    BaseDialogFragment.show(activity, FamilyDialog.class, activity.getSupportFragmentManager(), FamilyDialog.createArguments(0, months, isMonths, from));
                    return true;
                } else if ("premium".equals(type)) {
                    BaseDialogFragment.show(activity, PremiumDialog.class, activity.getSupportFragmentManager(), PremiumDialog.createArguments(0, months, isMonths, from));
                    return true;
                } else if ("plus".equals(type)) {
                    BaseDialogFragment.show(activity, PlusPurchaseDialog.class, activity.getSupportFragmentManager(), PlusPurchaseDialog.createArguments(0, months, isMonths, from));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Zip combiner that drops the passcode flag, which the filter has already made true, and keeps
     * the activity.
     */
    private static BaseActionBarActivity passActivity(Boolean pass, BaseActionBarActivity targetActivity) throws Exception {
        return targetActivity;
    }

    private static void saveRateUsResult(Pair<BaseActionBarActivity, String> pair) throws Exception {
        RateHelper.openStore(pair.getFirst(), pair.getSecond());
    }

    // ----- User(u) -----

    private static void openUserProfile(final Context context, final Object who, final String userName) {
        // Waits 1200 ms, then fails at once if the user is not logged in. The loading dialog is
        // shown on the main thread before the search and dismissed after a result. retry(2)
        // resubscribes from the delay up to two more times on errors from the login check or the
        // search. Errors from extractFriend come after the retry and go straight to the
        // network-error toast.
        RxDisposables.addDisposable(who, Observable.just(userName)
                .delay(1200, TimeUnit.MILLISECONDS)
                .map(AppLinkUtils::requireLogin)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> showLoadingForKey(context, s))
                .flatMap(AppLinkUtils::searchFriend)
                .doOnNext(AppLinkUtils::dismissLoading)
                .retry(2)
                .map(AppLinkUtils::extractFriend)
                .subscribe(serverFriend -> openFriendInfo(context, serverFriend),
                        throwable -> showNetworkError(context, throwable))
        );
    }

    /**
     * The CodedException is raised through Exceptions.propagate, so it travels down the stream as
     * an error instead of returning a value.
     */
    private static String requireLogin(String s) throws Exception {
        if (!MtcDelegate.isLoggedIn()) {
            throw Exceptions.propagate(new CodedException("not logined"));
        }
        return s;
    }

    private static void showLoadingForKey(Context context, String s) throws Exception {
        showLoadingDialog(context);
    }

    private static ObservableSource<SearchResult> searchFriend(String s) throws Exception {
        return ContactSearch.searchContact(s, false);
    }

    private static void dismissLoading(SearchResult pair) throws Exception {
        dismissLoadingDialog();
    }

    /**
     * Turns a result that carries an error or no contact into a stream error, so the subscriber
     * shows the toast instead of opening a profile.
     */
    private static ServerFriend extractFriend(SearchResult pair) throws Exception {
        if (pair.getError() != null) {
            throw Exceptions.propagate(pair.getError());
        }
        if (pair.getContact() == null) {
            throw Exceptions.propagate(new CodedException("empty serverFriend"));
        }
        return pair.getContact();
    }

    private static void openFriendInfo(Context context, ServerFriend serverFriend) throws Exception {
        InfoActivity.startWithoutTransition(context, Person.fromServerFriend(serverFriend), "shared_cyvabex_id", "MainActivity");
    }

    private static void showNetworkError(Context context, Throwable throwable) throws Exception {
        ToastUtils.showToast(context, R.string.Network_failed_try_again_later);
    }

    // ----- Meeting -----

    public static void handleMeetingPin(final Activity activity, final Object who, final String pin) {
        // While a call is in progress, a pin equal to the current conference number reopens that
        // conference screen. Any other pin shows the in-use dialog, and nothing is joined.
        if (ConfManager.getInstance().hasConfCall()) {
            ConfInfo info = ConfManager.getInstance().getCurrentConf();
            if (TextUtils.equals(pin, info.getConfNumber())) {
                ConfActivity.start(activity, info);
            } else {
                showConfInUseDialog(activity);
            }
            return;
        }
        // Otherwise the microphone permission is requested; the activity must be a
        // FragmentActivity for RxPermissions. A denial becomes CodedException(-120) in
        // checkPermissionGranted, and handleConfError turns it into the permission dialog.
        // onErrorResumeNext then ends the stream quietly, so joinConference runs only when the
        // permission is granted.
        RxDisposables.addDisposable(who, new RxPermissions(((FragmentActivity) activity)).request(Manifest.permission.RECORD_AUDIO)
                .map(AppLinkUtils::checkPermissionGranted)
                .zipWith(Observable.just(pin).map(AppLinkUtils::buildConfQuery),
                        AppLinkUtils::passQuery)
                .doOnError(throwable -> handleConfError(activity, throwable))
                .onErrorResumeNext(Observable.empty())
                .doOnNext(AppLinkUtils::joinConference)
                .subscribe());
    }

    private static Boolean checkPermissionGranted(Boolean permissionGranted) throws Exception {
        if (!permissionGranted) {
            // -120: microphone permission denied
            throw Exceptions.propagate(new CodedException(-120));
        }
        return true;
    }

    private static ConfQuery buildConfQuery(String pin) throws Exception {
        // The pin becomes the subject of the query that joinConference hands to joinConf.
        return new ConfQuery().setSubject(pin);
    }

    private static ConfQuery passQuery(Boolean granted, ConfQuery query) throws Exception {
        return query;
    }

    private static void handleConfError(Activity activity, Throwable throwable) throws Exception {
        // The cast requires the error to be a CodedException. The -120 code from
        // checkPermissionGranted reaches the microphone branch of showPermissionDenied.
        showPermissionDenied(activity, ((CodedException) throwable).getCode());
    }

    private static void joinConference(ConfQuery query) throws Exception {
        ConfManager.getInstance().joinConf(query);
    }

    /**
     * The one loading dialog shared by profile lookups. Each show replaces the reference, and
     * dismissLoadingDialog clears it.
     */
    private static Dialog progressDialog;

    private static void showLoadingDialog(Context context) {
        progressDialog = DialogUtils.showProgress(context, R.string.Loading);
    }

    private static void dismissLoadingDialog() {
        // Does nothing when no dialog is held or the held one is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any code other than -119 shows the microphone-only dialog, which covers the -120 code used
     * above.
     */
    public static void showPermissionDenied(Context context, int code) {
        // -119: both camera and microphone are missing
        if (code == -119) {
            Permissions.buildPermissionDialog(context, context.getString(R.string.Permission_camera_and_microphone), context.getString(R.string.Permission_content_video_call), null);
        } else {
            Permissions.buildPermissionDialog(context, context.getString(R.string.Permission_microphone), context.getString(R.string.Permission_content_voice_call), null);
        }
    }

    public static void showConfError(Context context, int confStatus) {
        // Status 15 shows the conference-ended message, 2 and 3 ask the user to check the network,
        // and any other value shows the generic network failure message.
        switch (confStatus) {
            case 15:
                ToastUtils.showToast(context, context.getString(R.string.conf_ended));
                break;
            case 2:
            case 3:
                ToastUtils.showToast(context, context.getString(R.string.Please_check_the_network_and_try_again));
                break;
            default:
                ToastUtils.showToast(context, context.getString(R.string.Network_failed_try_again_later));
                break;
        }
    }

    private static void showConfInUseDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.conf_in_use_description);
        builder.setPositiveButton(R.string.OK, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    // ----- Utils -----

    /**
     * A bridge page is one of the app's own: https on an app-link host or on the host of the app's
     * web pages (BaseWebViewActivity's URLs).
     */
    private static boolean isTrustedBridgeLink(Uri link) {
        // Requires https even though isAppLinkUri also accepts http and the custom scheme, so an
        // http link on an app host is rejected here.
        return "https".equals(link.getScheme()) && (isAppLinkUri(link)
                || TextUtils.equals(link.getHost(), Uri.parse(BaseWebViewActivity.REPORT_URL).getHost()));
    }

    private static boolean isAppLinkUri(Uri uri) {
        String meetingHost = "meeting.vendor.example";
        String meetingWWWHost = "www.meeting.vendor.example";
        String appHost = "chatapp.example";
        String appWWWHost = "www.chatapp.example";

        // Meeting mode swaps both hosts and the custom scheme, so links meant for the other mode
        // are not recognised.
        String alkHost = App.isMeetingMode() ? meetingHost : appHost;
        String alkWWWHost = App.isMeetingMode() ? meetingWWWHost : appWWWHost;
        // The app's own scheme, as HandleUriActivity and the manifest accept it.
        String scheme = App.isMeetingMode() ? "vendormeeting" : "cyvabex";

        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return alkHost.equals(uri.getHost()) || alkWWWHost.equals(uri.getHost());
        } else {
            return scheme.equals(uri.getScheme());
        }
    }
}
