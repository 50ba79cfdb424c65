/*
 * Loads one Huawei native ad into a static cache and builds views that display it. load emits true
 * at once when checkAvailable(false) finds an ad that has not been shown. Otherwise, after the
 * initialization and placement id checks, it starts a single NativeAdLoader request that all
 * concurrent subscribers share through pendingCallbacks. getAdView inflates a large image and
 * video template, and getMessageAdView inflates a message layout picked by whether the ad has
 * video. Both bind the same cached NativeAd and set adShown, while getAdView with recreate set can
 * rebuild a view for an ad that was already shown. Dislike clicks and video ends are posted to
 * RxBus.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.holder.VideoEndEvent;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class HuaweiNativeAds extends HuaweiAdManager {

    /**
     * Subscribers waiting on the request in flight. The first one added starts the load, and the
     * success and failure callbacks answer every entry and then clear the list.
     */
    private static List<ObservableEmitter<Boolean>> pendingCallbacks = com.google.common.collect.Lists.newArrayList();
    /**
     * The last successfully loaded ad. Both view builders read it, and it is null until the first
     * success.
     */
    private static NativeAd nativeAd;
    /**
     * Set whenever a view is built. After that, checkAvailable(false) reports no ad until the next
     * loaded ad resets it.
     */
    private static boolean adShown = false;
    /**
     * Set right after loader.loadAd; onNativeAdLoaded subtracts it to report the load duration.
     */
    private static long loadStartTime;

    /**
     * Passes recreate=false to checkAvailable, so a cached ad that has already been shown does not
     * short-circuit, and a new request is made.
     */
    public static Observable<Boolean> load(Context context, String placementId, String scene) {
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(placementId, scene)))
                .zipWith(checkAvailable(false), (host, cached) -> new Pair<>(new Pair<>(host.getFirst(), cached), host.getSecond()))
                .flatMap(host -> {
                    if (host.getFirst().getSecond()) {
                        return Observable.just(true);
                    } else if (!initialized) {
                        return Observable.error(new CodedException("Huawei ad SDK is not initialized"));
                    } else if (TextUtils.isEmpty(host.getSecond().getFirst())) {
                        return Observable.error(new CodedException("empty placement id"));
                    } else {
                        return Observable.just(host)
                                .flatMap(args ->
                                        Observable.create(new CallbackSubscriber<Boolean, String, String>(args.getFirst().getFirst(), args.getSecond().getFirst(), args.getSecond().getSecond()) {
                                            @Override
                                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                                // Only the subscriber that makes the list size 1
                                                // starts a request; later ones wait here for the
                                                // shared result.
                                                pendingCallbacks.add(emitter);
                                                if (pendingCallbacks.size() > 1) {
                                                    // a request is in process
                                                    return;
                                                }

                                                // The loader uses the application context passed
                                                // into the CallbackSubscriber, and its unit id comes
                                                // from selectSecond keyed by "native" and the
                                                // placement id.
                                                NativeAdLoader.Builder builder = new NativeAdLoader.Builder(getContext(), HuaweiAdManager.selectSecond("native", getFirstArg()));
                                                // Success goes to onNativeAdLoaded below, while
                                                // failure and interaction events go to the
                                                // AdListener.
                                                builder.setNativeAdLoadedListener(ad -> onNativeAdLoaded(ad));
                                                builder.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdFailed(int errorCode) {
                                                        AdTracker.reportAdLoadFail(getContext(), "native", "huawei", getFirstArg(), getSecondArg(), HuaweiAdManager.getErrorMessage(errorCode));
                                                        for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                            if (!emitter.isDisposed())
                                                                emitter.tryOnError(new CodedException(errorCode));
                                                            emitter.onComplete();
                                                        }
                                                        pendingCallbacks.clear();
                                                    }

                                                    @Override
                                                    public void onAdClicked() {
                                                        AdTracker.reportAdClicked(getContext(), "native", "huawei", getFirstArg(), getSecondArg());
                                                    }

                                                    @Override
                                                    public void onAdImpression() {
                                                        AdTracker.reportAdImpression(getContext(), "native", "huawei", getFirstArg(), getSecondArg());
                                                    }
                                                });
                                                // Every request uses the same fixed choices position
                                                // and dislike option.
                                                NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                                                        .setChoicesPosition(1)
                                                        .setRequestCustomDislikeThisAd(false)
                                                        .build();
                                                builder.setNativeAdOptions(adConfiguration);
                                                AdParam adParam = new AdParam.Builder().build();
                                                NativeAdLoader loader = builder.build();
                                                loader.loadAd(adParam);

                                                AdTracker.reportAdLoad(getContext(), "native", "huawei", getFirstArg(), getSecondArg());
                                                loadStartTime = SystemClock.elapsedRealtime();
                                            }

                                            // Reports the load duration, caches the ad, answers
                                            // every waiting subscriber, and only then attaches the
                                            // dislike listener to the new ad.
                                            private void onNativeAdLoaded(NativeAd ad) {
                                                AdTracker.reportAdLoadOk(getContext(), "native", "huawei", getFirstArg(), getSecondArg(), SystemClock.elapsedRealtime() - loadStartTime);
                                                // The cached ad is replaced only on success; a
                                                // failed load keeps the previous one, shown or not.
                                                nativeAd = ad;
                                                adShown = false;
                                                for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                    emitter.onNext(true);
                                                    emitter.onComplete();
                                                }
                                                pendingCallbacks.clear();
                                                // The listener is attached to each newly loaded ad,
                                                // so a dislike is reported for whichever ad is
                                                // current.
                                                ad.setDislikeAdListener(() -> onDislike());
                                            }

                                            private void onDislike() {
                                                Logger.info("AdTracker", "Huawei native ad dislike clicked");
                                                // RxBus subscribers receive a ValueHolder carrying
                                                // 8. The cached ad and adShown are left as they are.
                                                RxBus.getInstance().post(new ValueHolder(8));
                                            }

                                        })
                                );
                    }
                });
    }

    /**
     * With recreate=true, the only requirement is a cached ad. For example, after getMessageAdView
     * has set adShown, getAdView(ctx, false) errors, but getAdView(ctx, true) builds a second view
     * for the same ad.
     */
    public static Observable<View> getAdView(Context context, boolean recreate) {
        return checkAvailable(recreate)
                .map(cached -> {
                    if (!cached) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("ad to view fail, no cache ad"));
                    }
                    return true;
                })
                .zipWith(Observable.just(context), (cached, context1) -> {
                    NativeView adView = (NativeView) View.inflate(context1, R.layout.layout_huawei_native_large_image_video_template, null);
                    // Every view built by this method gets the same id.
                    adView.setId(R.id.nativeAdView);
                    TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
                    MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                    TextView sourceView = (TextView) adView.findViewById(R.id.ad_source);
                    TextView ctaView = (TextView) adView.findViewById(R.id.ad_call_to_action);
                    // The sub-views are registered with the NativeView before setNativeAd binds
                    // the ad to it.
                    adView.setTitleView(titleView);
                    adView.setMediaView(mediaView);
                    adView.setAdSourceView(sourceView);
                    adView.setCallToActionView(ctaView);

                    titleView.setText(nativeAd.getTitle());
                    mediaView.setMediaContent(nativeAd.getMediaContent());
                    // An empty source or call to action is made INVISIBLE rather than GONE, so the
                    // layout keeps its space.
                    sourceView.setVisibility(TextUtils.isEmpty(nativeAd.getAdSource()) ? View.INVISIBLE : View.VISIBLE);
                    sourceView.setText(nativeAd.getAdSource());
                    ctaView.setVisibility(TextUtils.isEmpty(nativeAd.getCallToAction()) ? View.INVISIBLE : View.VISIBLE);
                    ctaView.setText(nativeAd.getCallToAction());
                    adView.setNativeAd(nativeAd);

                    return (View) adView;
                })
                .doOnNext(view -> {
                    // For video ads, the view is tagged "VIDEO" so callers can tell it apart, and
                    // the end of playback is posted as a VideoEndEvent on RxBus.
                    VideoOperator operator = nativeAd.getVideoOperator();
                    if (operator.hasVideo()) {
                        view.setTag("VIDEO");
                        operator.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                            @Override
                            public void onVideoEnd() {
                                RxBus.getInstance().post(new VideoEndEvent());
                            }
                        });
                    }
                })
                .doOnNext(view -> adShown = true);
    }

    /**
     * Always checks with recreate=false, so it errors once any view has been built for the current
     * ad.
     */
    public static Observable<View> getMessageAdView(Context context) {
        return checkAvailable(false)
                .map(cached -> {
                    if (!cached) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("ad to view fail, no cache ad"));
                    }
                    return true;
                })
                .zipWith(Observable.just(context), (aBoolean, context1) -> {
                    // The layout depends on whether the ad has video, and the two layouts share
                    // the ids looked up below.
                    NativeView adView = (NativeView) View.inflate(context1, nativeAd.getVideoOperator().hasVideo() ? R.layout.layout_huawei_native_video_messages : R.layout.layout_huawei_native_image_messages, null);

                    TextView titleView = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
                    MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView cta = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
                    ImageView closeView = (ImageView) adView.findViewById(R.id.native_ad_close);
                    adView.setTitleView(titleView);
                    adView.setMediaView(mediaView);
                    // The body view is registered as the ad source view and shows getAdSource, not
                    // a separate body text.
                    adView.setAdSourceView(bodyView);
                    adView.setCallToActionView(cta);

                    titleView.setText(nativeAd.getTitle());
                    mediaView.setMediaContent(nativeAd.getMediaContent());
                    bodyView.setVisibility(TextUtils.isEmpty(nativeAd.getAdSource()) ? View.INVISIBLE : View.VISIBLE);
                    bodyView.setText(nativeAd.getAdSource());
                    cta.setVisibility(TextUtils.isEmpty(nativeAd.getCallToAction()) ? View.INVISIBLE : View.VISIBLE);
                    cta.setText(nativeAd.getCallToAction());
                    // The call to action takes the theme color, and the close icon is a tinted
                    // drawable in the secondary text color, both resolved from the caller's
                    // context.
                    cta.setTextColor(ThemeDrawables.getThemeColor(context));
                    closeView.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_close_dark),
                            androidx.core.content.ContextCompat.getColor(context, R.color.text_color_secondary)));
                    adView.setNativeAd(nativeAd);

                    return (View) adView;
                })
                .doOnNext(view -> adShown = true);
    }

    /**
     * Snapshots nativeAd and the shown state when called. The result is true when an ad exists and
     * either it has not been shown or recreate is set; for example, with an ad cached and adShown
     * true it gives false for recreate=false and true for recreate=true. Unlike the banner and
     * reward checks, it does not look at any loading state.
     */
    public static Observable<Boolean> checkAvailable(boolean recreate) {
        return Observable.just(new Pair<>(nativeAd, !adShown || recreate))
                .map(result -> (result.getFirst() != null) && result.getSecond());
    }

}
