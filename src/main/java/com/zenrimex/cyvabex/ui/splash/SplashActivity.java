/*
 * Decides at launch whether to show a full-screen ad, shows it, then opens MainActivity and
 * finishes. When ads are allowed and this is the only activity, three ad sources load in parallel
 * and the first to emit wins within a configured timeout; the ad view is then fetched with
 * fallbacks, drawn over the decor view with a skip label, and held until a video ends or the show
 * period runs out. Load results and dismissals are reported to LaunchAdTracker. The public static
 * helpers add and remove overlay views on the decor view by id.
 */
package com.zenrimex.cyvabex.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.ads.HuaweiNativeAds;
import com.zenrimex.cyvabex.ads.NativeAdInitializer;
import com.zenrimex.cyvabex.ads.NativeAdManager;
import com.zenrimex.cyvabex.analytics.LaunchAdTracker;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.VideoEndEvent;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.rx.AdPlacements;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Completion leads to closeSplash through doOnTerminate: when shouldShowSplash is false
        // the filter drops the item and the stream completes at once, and loadSplashAd turns its
        // errors into -1 so it completes rather than failing.
        bindLifecycle(Observable.just(this)
                .map(SplashActivity::shouldShowSplash)
                .filter(SplashActivity::isTrue)
                .flatMap(this::loadSplashAd)
                .doOnTerminate(this::closeSplash)
                .subscribe());
    }

    /**
     * False when PremiumGuard rules out ads or when more than one activity is running; an activity
     * count of 2, for example, gives false and the app goes straight to MainActivity.
     */
    private static Boolean shouldShowSplash(Activity activity) throws Exception {
        if (!PremiumGuard.shouldShowAds(activity)) {
            return false;
        }
        return UiUtils.getActivityCount(activity) <= 1;
    }

    private static boolean isTrue(Boolean ok) throws Exception {
        return ok;
    }

    /**
     * Loads the launch ad and keeps it on screen, returning a stream that completes when the ad is
     * done or emits -1 after any error. isShow is always true here because of the filter.
     */
    private ObservableSource<Long> loadSplashAd(Boolean isShow) throws Exception {
        // Each source swallows its own errors so one failure does not end the merge; firstOrError
        // keeps the first Boolean from whichever source emits first and disposes the rest, and if
        // all three fail it signals NoSuchElementException.
        Observable<Boolean> ret = Observable.merge(
                Observable.just(this)
                        .map(SplashActivity::getFacebookPlacement)
                        .flatMap(this::loadDbAdSource)
                        .flatMap(this::loadDbAdWithPlacement)
                        .onErrorResumeNext(Observable.empty()),
                Observable.just(this).map(AdPlacements::getGooglePlacementId)
                        .flatMap(this::loadAdsSource)
                        .flatMap(this::loadNativeAd)
                        .onErrorResumeNext(Observable.empty()),
                Observable.just(this).map(AdPlacements::getHuaweiPlacementId)
                        .flatMap(this::loadHuaweiSource)
                        .flatMap(this::loadHuaweiAd)
                        .onErrorResumeNext(Observable.empty()))
                .firstOrError()
                .toObservable();

        // The timeout bounds only the load race in ret, which completes after its single item;
        // views are built after observeOn moves to the main thread. doOnComplete logs a normal
        // end, whether ticks ran out or a video finished, as a timeout dismissal, doOnDispose logs
        // a skip, and doOnError runs before onErrorReturnItem so the failure is reported before it
        // is replaced by -1.
        return ret
                .timeout(ConfigManager.getInstance().getLaunchAdLoadTimeout(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportLoadOk)
                .doOnNext(this::applyLocale)
                .doOnNext(this::applyLocaleApp)
                .flatMap(this::loadAdWithFallback)
                .map(SplashActivity::toAdPair)
                .doOnNext(this::applyWindowBackground)
                .doOnNext(this::attachAd)
                .map(SplashActivity::withVideoFlag)
                .flatMap(this::waitForSplashAd)
                .doOnSubscribe(this::reportLoad)
                .doOnDispose(this::reportSkip)
                .doOnComplete(this::reportTimeout)
                .doOnError(this::reportError)
                .onErrorReturnItem(-1L);
    }

    /**
     * The activity argument is unused; it only lets the placement getter fit map.
     */
    private static String getFacebookPlacement(SplashActivity activity) throws Exception {
        return AdPlacements.getFacebookPlacementId();
    }

    /**
     * Runs initSdk, then preloadAd, then pairs the result with the placement id; zipWith discards
     * the Boolean, so a false from either step still lets loadDbAdWithPlacement run, while an
     * error or an empty result stops this branch.
     */
    private ObservableSource<String> loadDbAdSource(String source) throws Exception {
        return App.getInstanceFrom(this).getDatabase().initSdk(this)
                .flatMap(this::loadDbBackupAd)
                .zipWith(Observable.just(source), SplashActivity::selectDbSource);
    }

    private static String selectDbSource(Boolean v, String last) {
        return last;
    }

    private ObservableSource<Boolean> loadDbBackupAd(Boolean v) throws Exception {
        return App.getInstanceFrom(this).getDatabase().preloadAd(this);
    }

    private ObservableSource<Boolean> loadDbAdWithPlacement(String source) throws Exception {
        return App.getInstanceFrom(this).getDatabase().loadAd(this, source, "launch");
    }

    /**
     * Same zip pattern: NativeAdInitializer must emit before the placement id passes on to
     * loadNativeAd.
     */
    private ObservableSource<String> loadAdsSource(String source) throws Exception {
        return NativeAdInitializer.init(this).zipWith(Observable.just(source), SplashActivity::selectAdsSource);
    }

    private static String selectAdsSource(Boolean v, String last) {
        return last;
    }

    private ObservableSource<Boolean> loadNativeAd(String source) throws Exception {
        return NativeAdManager.loadAd(this, source, "launch");
    }

    /**
     * initSdk, then checkAvailability, whose Boolean the zip discards like the other branches.
     */
    private ObservableSource<String> loadHuaweiSource(String source) throws Exception {
        return HuaweiNativeAds.initSdk(this)
                .flatMap(this::loadHuaweiBackup)
                .zipWith(Observable.just(source), SplashActivity::selectHuaweiSource)
                ;
    }

    private static String selectHuaweiSource(Boolean v, String last) {
        return last;
    }

    private ObservableSource<Boolean> loadHuaweiBackup(Boolean v) throws Exception {
        return HuaweiNativeAds.checkAvailability(this);
    }

    private ObservableSource<Boolean> loadHuaweiAd(String source) throws Exception {
        return HuaweiNativeAds.load(this, source, "launch");
    }

    /**
     * Runs only once some source has loaded, before any view is built.
     */
    private void reportLoadOk(Boolean v) throws Exception {
        LaunchAdTracker.reportLaunchAdLoadResult(this, "ok", "launch");
    }

    /**
     * The saved locale is applied to both the activity and the application context before the ad
     * and skip views, whose text comes from string resources, are created.
     */
    private void applyLocale(Boolean v) throws Exception {
        LanguageUtil.applySavedLocale(this);
    }

    private void applyLocaleApp(Boolean v) throws Exception {
        LanguageUtil.applySavedLocale(this.getApplicationContext());
    }

    /**
     * Asks the database ads for a view first, then NativeAdManager, then HuaweiNativeAds. All
     * three getAdView methods are invoked while this chain is built; each fallback is subscribed
     * only after the one before it errors.
     */
    private ObservableSource<View> loadAdWithFallback(Boolean v) throws Exception {
        return App.getInstanceFrom(this).getDatabase().getAdView(this, false)
                .onErrorResumeNext(NativeAdManager.getAdView(this, false))
                .onErrorResumeNext(HuaweiNativeAds.getAdView(this, false));
    }

    /**
     * Pairs the ad with a new skip view whose click opens MainActivity and finishes the splash.
     */
    private static Pair<View, View> toAdPair(View ad) throws Exception {
        return new Pair<>(ad, createSkipView(ad.getContext(),SplashActivity::onCloseClicked));
    }

    /**
     * openMainAndFinish requires that closeView's context unwraps to a SplashActivity.
     */
    private static void onCloseClicked(View closeView) {
        openMainAndFinish(closeView.getContext());
    }

    /**
     * Paints the window background before the overlay is added.
     */
    private void applyWindowBackground(Pair<View, View> p) throws Exception {
        getWindow().getDecorView().setBackgroundColor(
                ContextCompat.getColor(this, R.color.background));
    }

    private void attachAd(Pair<View, View> p) throws Exception {
        attachAdOverlay(this, p.getFirst(), p.getSecond());
    }

    /**
     * Only a tag equal to the string VIDEO marks a video ad; a null or other tag takes the timed
     * path.
     */
    private static Pair<Boolean, View> withVideoFlag(Pair<View, View> p) throws Exception {
        return new Pair<>("VIDEO".equals(p.getFirst().getTag()), p.getSecond());
    }

    /**
     * Video ads finish on the first VideoEndEvent. Other ads tick until getLaunchAdShowTimeout,
     * and each tick updates the skip label.
     */
    private ObservableSource<Long> waitForSplashAd(Pair<Boolean, View> p) throws Exception {
        if (p.getFirst()) {
            return RxBus.getInstance()
                    .observeType(VideoEndEvent.class)
                    .map(SplashActivity::toOne)
                    .take(1L);
        }
        return RxDisposables.intervalTicks(1000L, ConfigManager.getInstance().getLaunchAdShowTimeout())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> updateSkipText(p, t));
    }

    /**
     * Any value would do; take(1) completes on the first event.
     */
    private static Long toOne(VideoEndEvent event) throws Exception {
        return 1L;
    }

    /**
     * t is divided by 1000, so a tick value of 3000 shows the Skip text followed by (3).
     */
    private void updateSkipText(Pair<Boolean, View> p, Long t) throws Exception {
        ((TextView) p.getSecond()).setText(getString(R.string.Skip) + "(" + t / 1000L + ")");
    }

    /**
     * Fires when the load chain is subscribed.
     */
    private void reportLoad(Disposable disposable) throws Exception {
        LaunchAdTracker.reportLaunchAdLoad(this, "launch");
    }

    private void reportSkip() throws Exception {
        LaunchAdTracker.reportLaunchAdDismiss(this, "skip", "launch");
    }

    private void reportTimeout() throws Exception {
        LaunchAdTracker.reportLaunchAdDismiss(this, "timeout", "launch");
    }

    /**
     * CodedException -199 is logged but not reported as a failure, other coded errors report fail,
     * and any other throwable, such as the TimeoutException from the load timeout or
     * NoSuchElementException when every source fails, is reported as timeout.
     */
    private void reportError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            if (codedException.getCode() != -199) {
                LaunchAdTracker.reportLaunchAdLoadResult(this, "fail", "launch");
            }
            Logger.info("AdTracker", "show splash ad fail(" + codedException.getCode() + "): " + codedException.getMessage());
        } else {
            LaunchAdTracker.reportLaunchAdLoadResult(this, "timeout", "launch");
            Logger.info("AdTracker", "show splash ad fail: timeout");
        }
    }

    private void closeSplash() throws Exception {
        openMainAndFinish(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left with the back key; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The context must unwrap to a SplashActivity. The isFinishing check makes repeat calls, from
     * the skip click and from doOnTerminate, do nothing. When other activities exist MainActivity
     * is not launched, but finally still finishes the splash; overridePendingTransition(0, 0)
     * removes the switch animation.
     */
    private static void openMainAndFinish(Context view) {
        SplashActivity activity = (SplashActivity) AccountUtils.unwrapActivity(view);
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (UiUtils.getActivityCount(activity) > 1) {
                return;
            }
            MainActivity.launchFromTag(activity, activity.getLogTag());
            activity.overridePendingTransition(0, 0);
        } finally {
            activity.finish();
        }
    }

    @Override
    public String getLogTag() {
        return "SplashActivity";
    }

    /**
     * Uses the nativeCloseView id so removeAdViews can find it; 8dp padding on every side enlarges
     * the touch area.
     */
    public static TextView createSkipView(Context context, View.OnClickListener clickListener) {
        TextView skipView = new TextView(context);
        skipView.setId(R.id.nativeCloseView);
        skipView.setText(R.string.Skip);
        skipView.setTextColor(ContextCompat.getColor(context, R.color.text_color_secondary));
        int padding = DensityUtils.dpToPx(context, 8.0F);
        skipView.setPadding(padding, padding, padding, padding);
        skipView.setOnClickListener(clickListener);
        ViewCompat.setBackground(skipView, ThemeDrawables.createListItemBackground(
                context));
        return skipView;
    }

    /**
     * Shares the nativeCloseView id with the skip view, so removeAdViews removes either; the back
     * icon is a copy tinted in the theme color.
     */
    public static ImageView createBackView(Context context, View.OnClickListener clickListener) {
        ImageView backView = new ImageView(context);
        backView.setId(R.id.nativeCloseView);
        backView.setImageDrawable(DrawableUtils.tintDrawableCopy(
                ContextCompat.getDrawable(context, R.drawable.ic_back_small),
                ThemeDrawables.getThemeColor(context)));
        backView.setScaleType(ImageView.ScaleType.FIT_XY);
        backView.setOnClickListener(clickListener);
        ViewTintUtils.applyBackground(backView, ContextCompat.getColor(context, R.color.background),
                ThemeDrawables.getMediumPressedColor(context));
        return backView;
    }

    /**
     * Views are added in z-order: a full-screen background (-1 is MATCH_PARENT), the ad, then the
     * close view on top. The close view sits at the top end, 8dp below the status bar inset, with
     * a 16dp margin on the right in left-to-right layouts and on the left in right-to-left ones.
     */
    public static void attachAdOverlay(Activity activity, View ad, View closeView) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        View background = new View(activity);
        background.setId(R.id.nativeAdBackground);
        background.setBackgroundColor(ContextCompat.getColor(activity, R.color.background));
        decorView.addView(background, -1, -1);
        decorView.addView(ad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.topMargin = DensityUtils.dpToPx(activity, 8.0F) + StatusBarUtils.getTopInset(activity);
        lp.rightMargin = UiUtils.isRtl(activity) ? 0 : DensityUtils.dpToPx(activity, 16.0F);
        lp.leftMargin = UiUtils.isRtl(activity) ? DensityUtils.dpToPx(activity, 16.0F) : 0;
        decorView.addView(closeView, lp);
    }

    /**
     * Same layering as attachAdOverlay, but the close view is a fixed 24dp square 16dp below the
     * inset with no gravity set, so the frame puts it at its default top-start corner, with 16dp
     * on the left in left-to-right layouts and on the right otherwise.
     */
    public static void attachSmallAdOverlay(Activity activity, View ad, View closeView) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        View background = new View(activity);
        background.setId(R.id.nativeAdBackground);
        background.setBackgroundColor(ContextCompat.getColor(activity, R.color.background));
        decorView.addView(background, -1, -1);
        decorView.addView(ad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(activity, 24.0F), DensityUtils.dpToPx(activity, 24.0F));
        lp.topMargin = DensityUtils.dpToPx(activity, 16.0F) + StatusBarUtils.getTopInset(activity);
        lp.leftMargin = UiUtils.isRtl(activity) ? 0 : DensityUtils.dpToPx(activity, 16.0F);
        lp.rightMargin = UiUtils.isRtl(activity) ? DensityUtils.dpToPx(activity, 16.0F) : 0;
        decorView.addView(closeView, lp);
    }

    /**
     * findViewById returns one match per id, so each call removes at most one view per id; the ad
     * itself is removed only if it carries the nativeAdViewContainer or nativeAdView id.
     */
    public static void removeAdViews(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        View nativeAdBackground = decorView.findViewById(R.id.nativeAdBackground);
        if (nativeAdBackground != null) {
            decorView.removeView(nativeAdBackground);
        }
        View nativeAdViewContainer = decorView.findViewById(R.id.nativeAdViewContainer);
        if (nativeAdViewContainer != null) {
            decorView.removeView(nativeAdViewContainer);
        }
        View nativeAdView = decorView.findViewById(R.id.nativeAdView);
        if (nativeAdView != null) {
            decorView.removeView(nativeAdView);
        }

        View closeView = decorView.findViewById(R.id.nativeCloseView);
        if (closeView != null) {
            decorView.removeView(closeView);
        }
    }

    /**
     * Checks only the nativeAdView id; an overlay whose ad carries only the container id reads as
     * absent.
     */
    public static boolean hasAdView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        return root.findViewById(R.id.nativeAdView) != null;
    }

    /**
     * Shows a clicked in-list ad full screen over the activity, with the skip view at the top end.
     */
    public static void showFullScreenAd(Activity activity, View ad, View skipView) {
        attachAdOverlay(activity, ad, skipView);
    }

    /**
     * Ends the full-screen ad that showFullScreenAd put over the activity.
     */
    public static void hideFullScreenAd(Activity activity) {
        removeAdViews(activity);
    }

    /**
     * The close view of an ad shown over a web page: a back arrow.
     */
    public static View createSplashView(Activity activity, View.OnClickListener clickListener) {
        return createBackView(activity, clickListener);
    }

    /**
     * The small overlay, with the 24dp close view.
     */
    public static void showSplash(Activity activity, View ad, View closeView) {
        attachSmallAdOverlay(activity, ad, closeView);
    }

    public static void hideSplash(Activity activity) {
        removeAdViews(activity);
    }

    /**
     * Same test as hasAdView, so it holds for any overlay whose ad carries the nativeAdView id.
     */
    public static boolean isShowing(Activity activity) {
        return hasAdView(activity);
    }
}
