/*
 * Handles entry points that show no screen of their own. A custom "<package>.call" action carries
 * a URI whose host chooses the operation: "wake" activates the account, "logout" logs out,
 * "changename" renames, and any other host calls a contact. Shortcut actions, a parcelled person
 * and share-send intents take other routes. The call path activates the account through
 * AccountManager, shows a progress dialog, looks up the callee by URI and starts the call,
 * reporting the outcome through finishWithError or finishWithSuccess. The share path checks for a
 * logged-in user and storage permission, then either sends straight to a known person or copies
 * the media to a file and opens ChooseUserActivity.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.db.ThirdPartyServerFriend;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageShare;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.manager.AccountManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaFiles;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.aidl.codes.CodeList;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class IntermediateJumpEmptyActivity extends BaseActionBarActivity implements MtcDelegate.StateListener {
    /**
     * Caller id from the "from" query parameter; checkAccount compares it with the current profile
     * id.
     */
    private String from;

    private String to;

    /**
     * Nickname from the URI; it is passed to account activation, and checkAccount applies it when
     * it is not placing a call.
     */
    private String name;

    /**
     * Display name for the callee; it is ignored when empty or equal to "unknown".
     */
    private String toName;

    /**
     * Only the value "1" makes the third-party call a video call.
     */
    private String video;

    /**
     * Caller id type; it is compared with the profile's type and matched against CodeList in
     * checkLogoutTypes.
     */
    private String fromType;

    /**
     * Callee id type; callFriend builds a URI only for "phone" or a type listed in CodeList.codes.
     */
    private String toType;

    /**
     * Timeout subscription created in onCreate and disposed by cancelPolling.
     */
    private Disposable pollDisposable;

    /**
     * Set when storage permission is requested, so onCreate leaves the share to the permission
     * callbacks instead of the chooser route.
     */
    private boolean permissionRequested;

    /**
     * Captured once in onCreate and forwarded to ChooseUserActivity and MessageActivity.
     */
    private boolean shareFromOtherApp;

    /**
     * The shared* fields are filled by handleSendIntent and the file callbacks; launchChooseUser
     * needs at least one of the text, image path or video path.
     */
    private String sharedText;

    private String sharedImagePath;

    private String sharedVideoPath;

    private Uri sharedImageUri;

    private Uri sharedVideoUri;

    private Dialog permissionDialog;

    /**
     * The one progress dialog, reused for both the loading and the logging-out message; it is
     * nulled when dismissed.
     */
    private ProgressDialog loginDialog;

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        logDebug("action:" + action);
        // Only the custom call action takes the URI route; every other action falls through to
        // shortcut, parcelled-person and share handling.
        if (TextUtils.equals(action, getPackageName() + ".call")) {
            // With no network the request fails at once with error 5, before the URI is read.
            if (!MtcDelegate.checkNet(this)) {
                finishWithError(5);
                return;
            }
            Uri uri = intent.getData();
            logDebug("mUri:" + uri);
            if (uri == null) {
                finishWithError(16);
                return;
            }
            // from, fromtype and name are read for every host because activation, the logout type
            // check and renaming all use them.
            from = uri.getQueryParameter("from");
            fromType = uri.getQueryParameter("fromtype");
            name = uri.getQueryParameter("name");

            if ("wake".equals(uri.getHost())) {
                dealWithAccount(false);
            } else if ("logout".equals(uri.getHost())) {
                handleLogout();
            } else if ("changename".equals(uri.getHost())) {
                handleChangeName();
            } else {
                // The callee fields must be set before dealWithAccount, because callFriend reads
                // them from the success callback.
                to = uri.getQueryParameter("to");
                toType = uri.getQueryParameter("totype");
                toName = uri.getQueryParameter("toName");
                video = uri.getQueryParameter("video");

                dealWithAccount(true);

                // Give up with an error if the call has not started within 30 seconds.
                cancelPolling();
                // The interval's first tick comes after 30 seconds and ends the activity with
                // error 18. A finished call path closes the activity sooner, and onDestroy
                // disposes the subscription.
                pollDisposable = Observable.interval(30L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onPollTick,
                                IntermediateJumpEmptyActivity::ignoreError
                        );
            }
        } else {
            // && binds tighter than ||, so the API 25 check applies only to ADD_SHORTCUT;
            // ADD_LAUNCH_SHORTCUT is accepted on any version.
            if (TextUtils.equals(action, "com.zenrimex.cyvabex.shortcut.ADD_SHORTCUT") && AndroidVersion.isApi25OrLater()
                    || TextUtils.equals(action, "com.zenrimex.cyvabex.shortcut.ADD_LAUNCH_SHORTCUT")) {
                // The callee is built from the uri, uid and display-name extras. startVideoCall
                // always requests video here and finishes with success.
                Person p = Person.fromIds(
                        intent.getStringExtra("extra_uri"),
                        intent.getStringExtra("extra_uid"), intent.getStringExtra("extra_display_name"));
                startVideoCall(p, true, false);
                return;
            }

            if (TextUtils.equals(action, "com.zenrimex.cyvabex.aidl.CyvaBexAidlService.ADD_AIDL")) {
                // Here the person arrives as a parcelable, and the video flag defaults to false
                // when the extra is absent.
                Person p = intent.getParcelableExtra("extra_person");
                startVideoCall(p, intent.getBooleanExtra("extra_has_video_call", false), false);
            }

            shareFromOtherApp = UiUtils.isFromOtherApp(this);
            // True means the activity is already handed off: finishing for lack of login, or
            // sharing directly.
            if (checkAccountAndPermission()) {
                return;
            }
            if (!permissionRequested) {
                handleSendIntent(getIntent());
            }
        }
    }

    /**
     * The tick value is unused; the first tick decides the outcome.
     */
    private void onPollTick(Long i) throws Exception {
        finishWithError(18);
    }

    @Override
    public void finish() {
        // Every finishWith* helper ends here, so the progress dialog is dismissed before the
        // window goes away.
        logDebug("dealWithAccount finish loginDialog");
        dismissLoginDialog();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases everything this activity may have started: both dialogs, the timeout
        // subscription, and the MtcDelegate listener that handleLogout adds.
        dismissLoginDialog();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        cancelPolling();
        MtcDelegate.removeListener(this);
        super.onDestroy();
    }

    /**
     * Returns true with no logged-in user after finishing. Only requests from other apps first
     * reopen the launch screen, with the original extras and request code 1. It also returns true
     * once a direct share to the extra_uid person has started. It returns false when there is no
     * extra_uid, which leads to the chooser route, or when storage permission has just been
     * requested.
     */
    private boolean checkAccountAndPermission() {
        Intent intent = getIntent();
        if (TextUtils.isEmpty(AppPrefs.getLoginedUser(this))) {
            if (UiUtils.isFromOtherApp(this)) {
                Intent it = new Intent(LaunchActivity.getLaunchAction());
                it.setPackage(getPackageName());
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (getIntent().getExtras() != null) {
                    it.putExtras(getIntent().getExtras());
                }
                startActivityForResult(it, 1);
            }
            finish();
            return true;
        }

        // A non-empty extra_uid marks a direct share to a known person.
        if (!TextUtils.isEmpty(intent.getStringExtra("extra_uid"))) {
            // Text can be shared without storage access.
            if (Permissions.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || "android.intent.action.SEND".equals(intent.getAction()) && intent.getType() != null
                    && intent.getType().startsWith("text/")) {
                directShare();
                return true;
            } else {
                // Set before the request so that onCreate does not also start the chooser flow.
                permissionRequested = true;
                IntermediateJumpPermissions.requestStorage(this);
            }
        }

        return false;
    }

    /**
     * Only ACTION_SEND with a MIME type is handled. The text/, image/ and video/ prefixes each
     * fill one field, and the flow continues only when that payload is present.
     */
    private void handleSendIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    resolveSharedMedia();
                }
            } else if (type.startsWith("image/")) {
                sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (sharedImageUri != null) {
                    resolveSharedMedia();
                }
            } else if (type.startsWith("video/")) {
                sharedVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (sharedVideoUri != null) {
                    resolveSharedMedia();
                }
            }
        }
    }

    /**
     * Image and video URIs are first copied to local files by MediaFiles. The ready callbacks
     * record the absolute path and open the chooser, while errors just finish. Text needs no
     * conversion and goes straight to the chooser.
     */
    private void resolveSharedMedia() {
        if (sharedImageUri != null) {
            bindLifecycle(MediaFiles.toImageFile(this, sharedImageUri).subscribe(this::onImageFileReady, this::onImageFileError));
        } else if (sharedVideoUri != null) {
            bindLifecycle(MediaFiles.toVideoFile(this, sharedVideoUri).subscribe(this::onVideoFileReady, this::onVideoFileError));
        } else {
            launchChooseUser();
        }
    }

    private void onImageFileReady(File file) throws Exception {
        sharedImagePath = file.getAbsolutePath();
        launchChooseUser();
    }

    private void onImageFileError(Throwable throwable) throws Exception {
        finish();
    }

    private void onVideoFileReady(File file) throws Exception {
        sharedVideoPath = file.getAbsolutePath();
        launchChooseUser();
    }

    private void onVideoFileError(Throwable throwable) throws Exception {
        finish();
    }

    private void launchChooseUser() {
        // With no text, image path or video path there is nothing to share, so the activity
        // finishes. For example, an image whose copy failed never reaches this point, because its
        // error callback finishes first.
        if (TextUtils.isEmpty(sharedText) && TextUtils.isEmpty(sharedImagePath) && TextUtils.isEmpty(sharedVideoPath)) {
            finish();
            return;
        }
        // The chooser gets search, groups, group creation, a send action and selection mode 2,
        // with whichever payload was set, and then this activity finishes.
        Intent intent = new Intent(this, ChooseUserActivity.class);
        intent.putExtra("choose_has_search", true);
        intent.putExtra("choose_title", getString(R.string.Share));
        intent.putExtra("choose_has_share_send_action", true);
        intent.putExtra("share_from_other_app", shareFromOtherApp);
        intent.putExtra("share_text", sharedText);
        intent.putExtra("share_img_path", sharedImagePath);
        intent.putExtra("share_video_path", sharedVideoPath);
        intent.putExtra("choose_has_show_group", true);
        intent.putExtra("choose_has_create_group_for_im", true);
        intent.putExtra("choose_selection_mode", 2);
        intent.putExtra("choose_has_show_one_button", true);
        intent.putExtra("choose_has_send", true);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the shared payload straight to the person described by the extras. Text goes to
     * MessageShare.sendToPerson and the activity finishes. Images and videos are first converted
     * to files. The message screen opens only when GlobalManager reports no active session.
     */
    private void directShare() {
        Intent intent = getIntent();
        Person person = Person.fromIdsAndAvatars(
                intent.getStringExtra("extra_uri"), intent.getStringExtra("extra_uid"),
                intent.getStringExtra("extra_display_name"),
                intent.getStringExtra("extra_avatar_small"), intent.getStringExtra("extra_avatar_large"));
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.startsWith("text/")) {
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    MessageShare.sendToPerson(text, person);
                    if (!GlobalManager.getInstance().hasActiveSession()) {
                        MessageActivity.launchWithOrigin(this, person, "direct_share", shareFromOtherApp);
                    }
                    EventTracker.trackEventPairs(this, "directShare", "type", "text");
                    finish();
                }
            } else if (type.startsWith("image/")) {
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // zipWith pairs the converted file with the single person from
                    // Observable.just. doOnTerminate finishes the activity after either success or
                    // error.
                    bindLifecycle(MediaFiles.toImageFile(this, uri)
                            .zipWith(Observable.just(person), Pair::new)
                            .doOnTerminate(this::finish)
                            .subscribe(this::onImageShareReady, this::onImageShareError));
                } else {
                    finish();
                }
                // This event is logged even when the stream extra is missing and the activity has
                // already finished.
                EventTracker.trackEventPairs(this, "directShare", "type", "image");
            } else if (type.startsWith("video/")) {
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    bindLifecycle(MediaFiles.toVideoFile(this, uri)
                            .zipWith(Observable.just(person), Pair::new)
                            .doOnTerminate(this::finish).subscribe(this::onVideoShareReady, this::onVideoShareError));
                } else {
                    finish();
                }
                EventTracker.trackEventPairs(this, "directShare", "type", "video");
            }
        } else {
            finish();
        }
    }

    /**
     * onNext runs before the terminate signal, so the share and the optional message-screen launch
     * happen before doOnTerminate finishes the activity.
     */
    private void onImageShareReady(Pair<File, Person> pair) throws Exception {
        MessageShare.shareImageTo(this, pair.getFirst().getAbsolutePath(), pair.getSecond());
        if (!GlobalManager.getInstance().hasActiveSession()) {
            MessageActivity.launchWithOrigin(this, pair.getSecond(), "direct_share", shareFromOtherApp);
        }
    }

    private void onImageShareError(Throwable throwable) throws Exception {
        finish();
    }

    private void onVideoShareReady(Pair<File, Person> pair) throws Exception {
        MessageShare.shareVideoTo(this, pair.getFirst().getAbsolutePath(), pair.getSecond());
        if (!GlobalManager.getInstance().hasActiveSession()) {
            MessageActivity.launchWithOrigin(this, pair.getSecond(), "direct_share", shareFromOtherApp);
        }
    }

    private void onVideoShareError(Throwable throwable) throws Exception {
        finish();
    }

    // Storage permission granted.
    void onStoragePermissionGranted() {
        // Resumes the direct-share path that checkAccountAndPermission paused when it requested
        // storage.
        directShare();
    }

    // Storage permission denied.
    void onStoragePermissionDenied() {
        finish();
    }

    // Storage permission permanently denied: point the user to the settings.
    void onStoragePermissionNeverAskAgain() {
        // Both the title and the message name the storage permission, and the message is appended
        // after the share explanation.
        String title = getString(
                R.string.Permission_title_format, getString(R.string.Permission_storage));
        String message = getString(R.string.Permission_content_next_format,
                getString(R.string.Permission_storage));
        // Settings opens the app's settings page, and Deny only closes the dialog. Either button
        // dismisses the dialog, and its dismiss listener then finishes the activity.
        permissionDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(getString(R.string.Permission_share_image_video) + message)
                .setPositiveButton(R.string.Settings, this::onPermissionDialogSettings)
                .setNegativeButton(R.string.Deny, null)
                .create();
        // Touching outside does not close the dialog, so the user must pick a button or press
        // back.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setOnDismissListener(this::onPermissionDialogDismissed);
        permissionDialog.show();
    }

    private void onPermissionDialogSettings(DialogInterface dialogInterface, int i) {
        Permissions.openAppSettings(this);
    }

    private void onPermissionDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result, together with this activity, to IntermediateJumpPermissions, the same
        // helper that issued the storage request.
        IntermediateJumpPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * hasVideo chooses video or voice, and the tag records a third-party link versus a shortcut or
     * parcelled-person request. The activity finishes with success after the CallLauncher call,
     * whatever that call does.
     */
    private void startVideoCall(Person person, boolean hasVideo, boolean fromThirdParty) {
        logDebug("dealWithAccount onVideoCall hasVideo:" + hasVideo);
        CallLauncher.startCallChecked(this, person, hasVideo, 0,
                fromThirdParty ? "third_party_call" : "shortcut_call");
        finishWithSuccess();
    }

    /**
     * Runs when activation fails with code 2, and on the change-name path. If logged in and
     * from/fromType match the current profile, it either calls (toCall) or sets the nickname and
     * succeeds. A mismatch gives error 19, and not being logged in gives error 3.
     */
    private void checkAccount(boolean toCall) {
        logDebug("dealWithAccount checkAccount toCall:" + toCall
                + " currentId:" + ProfileManager.getInstance(this).getId()
                + " currentType:" + ProfileManager.getInstance(this).getIdTypeX());

        if (MtcDelegate.isLoggedIn()) {
            if (TextUtils.equals(fromType, ProfileManager.getInstance(this).getIdTypeX())
                    && TextUtils.equals(from, ProfileManager.getInstance(this).getId())) {
                if (toCall) {
                    callFriend();
                } else {
                    ProfileManager.getInstance(this).setNickName(name);
                    finishWithSuccess();
                }
            } else {
                finishWithError(19);
            }
            return;
        }
        finishWithError(3);
    }

    /**
     * Builds the callee URI only for toType "phone" or a type listed in CodeList.codes. An
     * unlisted type leaves uri empty and ends with error 7. Otherwise the friend is loaded
     * asynchronously by that URI.
     */
    private void callFriend() {
        String uri = "";
        if (!"phone".equals(toType)) {
            for (String code : CodeList.codes) {
                if (TextUtils.equals(code, toType)) {
                    uri = UserIdUtils.formatUserUriX(toType, to);
                    break;
                }
            }
        } else {
            uri = UserIdUtils.formatUserUriX(toType, to);
        }

        if (TextUtils.isEmpty(uri)) {
            finishWithError(7);
            return;
        }
        logDebug("dealWithAccount callFriend start uri:" + uri);
        bindLifecycle(AccountManager.loadByUriAsync(this, uri)
                .subscribe(
                        this::onThirdPartyFriendLoaded,
                        this::onThirdPartyFriendError
                ));
    }

    private void onThirdPartyFriendLoaded(ThirdPartyServerFriend thirdPartyFriend) throws Exception {
        logDebug("get ThirdPartServerFriend success thirdPartFriend:" + thirdPartyFriend.toString());
        Person person = Person.fromServerFriend(thirdPartyFriend.getServerFriend());
        // A usable toName overrides the server's display name. If there is none and the server
        // name is empty, the name becomes "unknown".
        if (!TextUtils.isEmpty(toName) && !"unknown".equals(toName)) {
            person.setDisplayName(toName);
        } else if (TextUtils.isEmpty(person.getDisplayName())) {
            person.setDisplayName("unknown");
        }
        startVideoCall(person, TextUtils.equals(video, "1"), true);
    }

    private void onThirdPartyFriendError(Throwable throwable) throws Exception {
        Logger.errorWithException(getLogTag(), "get thirdPartSeverFriend fail", throwable);
        // A failed lookup of the callee ends with error 4.
        finishWithError(4);
    }

    private void showLoginDialog() {
        // Creates the indeterminate dialog only while the activity is not finishing and none is
        // showing; otherwise it only updates the message of the existing dialog.
        if (!isFinishing() && (loginDialog == null || !loginDialog.isShowing())) {
            logDebug("dealWithAccount showLoginDialog");
            loginDialog = ProgressDialog.show(
                    this, null, getString(R.string.loading), true);
        } else if (loginDialog != null) {
            loginDialog.setMessage(getString(R.string.loading));
        }
    }

    private void dismissLoginDialog() {
        if (loginDialog != null) {
            logDebug("dealWithAccount dismissLoginDialog");
            loginDialog.dismiss();
            // Nulling the field makes repeated dismiss calls no-ops and lets a later show create a
            // fresh dialog.
            loginDialog = null;
        }
    }

    private void finishWithError(int errCode) {
        logDebug("dealWithAccount search person finishError:" + errCode);
        // The caller receives RESULT_CANCELED with the code in the "error" extra.
        Intent intent = new Intent();
        intent.putExtra("error", errCode);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void finishWithSuccess() {
        logDebug("dealWithAccount search person finishSuccess");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * begin shows the progress dialog. On success the other activities are closed, then the call
     * or the success result follows. Failure code 2 falls back to checkAccount, which uses the
     * current login. Any other failure code is passed on as the result error.
     */
    private void dealWithAccount(boolean toCall) {
        AccountManager.activate(this, fromType, from, name, toName, new AccountManager.AccountResultListener() {
            @Override
            public void onSuccess(String userInfo) {
                logDebug("dealWithAccount onDealWithSuccess userInfo:" + userInfo + " toCall:" + toCall);
                App.finishOtherActivities(IntermediateJumpEmptyActivity.this);
                if (toCall) {
                    callFriend();
                } else {
                    finishWithSuccess();
                }
            }

            @Override
            public void onFailure(int errCode, String... errString) {
                logDebug("dealWithAccount onDealWithFailed errCode:" + errCode
                        + " :" + Arrays.toString(errString) + " toCall:" + toCall);
                if (errCode == 2) {
                    checkAccount(toCall);
                } else {
                    finishWithError(errCode);
                }
            }

            @Override
            public void begin() {
                showLoginDialog();
            }

            @Override
            public void end() {
                logDebug("dealWithAccount onComplete");
            }
        });
    }

    public void cancelPolling() {
        // Checking isDisposed makes repeated calls harmless.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
    }

    private void handleLogout() {
        if (checkLogoutTypes()) {
            return;
        }

        // Logout runs only after checkLogoutTypes has confirmed the caller's type matches the
        // current one.
        AnalyticsHelper.onEvent(this, "third_party_logout", null);

        // The listener is added before logout is posted to MtcDelegate's handler, so
        // onStateChanged can observe the resulting state change.
        MtcDelegate.addListener(this);
        MtcDelegate.handler.post(MtcDelegate::logout);

        if (!isFinishing() && (loginDialog == null || !loginDialog.isShowing())) {
            loginDialog = ProgressDialog.show(
                    this, null, getString(R.string.Logging_out), true);
        } else if (loginDialog != null) {
            loginDialog.setMessage(getString(R.string.Logging_out));
        }
    }

    /**
     * Uses the same type check as logout, then checkAccount(false), which renames only when
     * from/fromType match the current profile.
     */
    private void handleChangeName() {
        if (checkLogoutTypes()) {
            return;
        }

        showLoginDialog();
        checkAccount(false);
    }

    /**
     * Returns true after finishing with an error. Error 20 means no current code. Error 7 means
     * fromType matches no known code or differs from the current one. When both codes are present
     * and equal, it returns false and the caller proceeds.
     */
    private boolean checkLogoutTypes() {
        String mUeIdType = CodeList.getCurrentCode();
        logDebug("dealWithAccount logout mUeIdType:" + mUeIdType);
        if (TextUtils.isEmpty(mUeIdType)) {
            finishWithError(20);
            return true;
        }

        String mFromType = CodeList.matchCode(fromType);
        logDebug("dealWithAccount logout mFromType:" + mFromType);
        if (TextUtils.isEmpty(mFromType) || !TextUtils.equals(mUeIdType, mFromType)) {
            finishWithError(7);
            return true;
        }

        return false;
    }

    /**
     * Empty error consumer for the timeout subscription.
     */
    private static void ignoreError(Throwable e) throws Exception {

    }

    @Override
    public void onStateChanged(int state, int reason) {
        // Only state 1 is handled: it sets the result to OK and closes every activity through
        // App.finishAllActivities. Other states are ignored.
        switch (state) {
            case 1:
                setResult(RESULT_OK);
                App.finishAllActivities();
                break;
        }
    }

    @Override
    public void onNetChanged(int net, int val) {

    }

    @Override
    public String getLogTag() {
        return "IntermediateJumpEmptyActivity";
    }
}
