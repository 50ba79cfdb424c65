/*
 * Starts activities outside the app, such as contact insert, SMS, camera capture, the app store
 * and social pages, and returns or reports whether one was found. A failed start is caught, and
 * the plain helpers show a toast. Social links first target the service's app through a package or
 * custom scheme. If nothing handles that intent, the link falls back to WebViewActivity. The Rx
 * chains run synchronously on the calling thread, because nothing in them switches schedulers.
 */
package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.rx.Pair;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class SocialLauncher {

    public static boolean startIntent(Context context, Intent intent) {
        return startIntentSafely(context, intent, true);
    }

    /**
     * NEW_TASK lets a non-Activity context start the activity. The flags are added to the caller's
     * intent object itself. Any exception, such as no matching app, is caught and turns into
     * false, with a toast only when the toast argument is true.
     */
    public static boolean startIntentSafely(Context context, Intent intent, boolean toast) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (toast) ToastUtils.showToast(context, R.string.No_application_found_to_handle_this_action);
            return false;
        }
    }

    /**
     * No NEW_TASK flag is added here, so the result can come back to the activity's
     * onActivityResult under requestCode.
     */
    public static boolean startIntentForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.No_application_found_to_handle_this_action);
            return false;
        }
    }

    public static void openContacts(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        startIntent(context, intent);
    }

    public static void sendSms(Context context, String number) {
        // The number goes into the smsto: URI as given, with no encoding.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        startIntent(context, intent);
    }

    public static void openCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        startIntentForResult(activity, intent, requestCode);
    }

    public static void openFacebook(Context context) {
        String url = facebookUrl(context);
        WebViewActivity.start(context, url);
    }

    /**
     * The launch or its error becomes a boolean. zipWith then pairs that boolean with the context,
     * so the fallback can open the web view when the launch did not happen.
     */
    public static void openInstagram(Context context) {
        // try the Instagram app first, fall back to the web page
        Observable.just(context)
                .map(SocialLauncher::buildInstagramIntent)
                .flatMap(SocialLauncher::startInstagramIntentRx)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(context), (opened, ctx) -> {
                    // opened is false only when onErrorReturnItem replaced an exception thrown by
                    // startActivity.
                    if (!opened) {
                        WebViewActivity.start(ctx, "https://instagram.com/example_account");
                    }
                    return opened;
                })
                .subscribe();
    }
    
    private static Pair buildInstagramIntent(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/example_account"));
        // Setting the package stops a browser from taking the intent, so startActivity throws when
        // that app is absent, and the fallback runs.
        intent.setPackage("com.instagram.android");
        return new Pair(context, intent);
    }
    
    private static ObservableSource<Boolean> startInstagramIntentRx(Pair pair) throws Exception {
        return startIntentObservable((Context) pair.getFirst(), (Intent) pair.getSecond());
    }

    public static void openYoutube(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/ExampleAccount"));
        // Any exception from startActivity, not only a missing app, sends the user to the web
        // view.
        try {
            // 1. try use youtube app
            context.startActivity(intent.setPackage("com.google.android.youtube"));
        } catch (Exception e) {
            // 2. use browser instead
            WebViewActivity.start(context, "https://www.youtube.com/c/ExampleAccount");
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return UiUtils.isAppInstalled(context, "com.android.vending");
    }

    /**
     * Builds the app's own store page from its package name, on the web store URL for the Amazon
     * channel and the market: scheme otherwise.
     */
    public static void openAppStore(Context context) {
        Uri uri;
        if (ChannelUtils.isAmazon(context)) {
            uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
        } else {
            uri = Uri.parse("market://details?id=" + context.getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }

    public static void openWeibo(Context context) {
        // try the Weibo app first, fall back to the web page
        Observable.just(context)
                .map(SocialLauncher::buildWeiboIntent)
                .flatMap(SocialLauncher::startWeiboIntentRx)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(context), (opened, ctx) -> {
                    if (!opened) {
                        WebViewActivity.start(ctx, "https://weibo.com/ExampleAccount");
                    }
                    return opened;
                })
                .subscribe();
    }

    private static Pair buildWeiboIntent(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // No package is set, so any app registered for this custom scheme may handle the intent.
        intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
        return new Pair(context, intent);
    }
    
    private static ObservableSource<Boolean> startWeiboIntentRx(Pair pair) throws Exception {
        return startIntentObservable((Context) pair.getFirst(), (Intent) pair.getSecond());
    }

    /**
     * Maps a web URL onto an app deep link and returns false, with no toast, when the path is
     * empty, unmatched, or no app opens it. This lets the caller handle the URL another way. For a
     * path of the second form ending in "/abc", the text after the last slash, "abc", becomes the
     * mblogid.
     */
    public static boolean openWeiboUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if ("/ExampleAccount".equals(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
            return startIntentSafely(context, intent, false);
        } else if (path.startsWith("/1234567890")) {
            int index = path.lastIndexOf("/") + 1;
            String mblogid = path.substring(index);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("sinaweibo://detail?mblogid=" + mblogid));
            return startIntentSafely(context, intent, false);
        }
        return false;
    }

    /**
     * The context is unused; the URL is a constant.
     */
    private static String facebookUrl(Context context) {
        return "https://www.facebook.com/exampleaccount";
    }

    /**
     * The observable is cold, so the activity starts only when it is subscribed. It emits true
     * after a successful start. If startActivity throws inside doOnNext, the stream ends in an
     * error, and callers must map that to false.
     */
    public static Observable<Boolean> startIntentObservable(Context context, Intent intent) {
        return Observable.just(new Pair(context, intent))
                .doOnNext(SocialLauncher::launchPairedIntent)
                .map(SocialLauncher::toSuccess);
    }

    /**
     * Adds the flags to the paired intent itself before starting it, as startIntentSafely does.
     */
    private static void launchPairedIntent(Pair pair) throws Exception {
        ((Intent) pair.getSecond()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Context) pair.getFirst()).startActivity((Intent) pair.getSecond());
    }

    private static Boolean toSuccess(Pair pair) throws Exception {
        return true;
    }
}
