/*
 * Loads, caches and renders one Google native ad shared by the whole process. loadAd decides
 * whether a request is needed and hands off to NativeLoadSubscriber, which fills nativeAd and
 * settles pendingSubscribers; getAdView and getCachedAdView then build views around that ad.
 * Static state ties these together: nativeAd is the current ad, adReady turns true once a view has
 * been built from it and false when a new load starts, and getCacheStatus combines both. Callers
 * load first; both view methods error when getCacheStatus reports nothing to show.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.NativeAdLoadedEvent;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

import java.util.List;

public class NativeAdManager extends BaseAdManager {

    /**
     * Replaced by each successful load; the view builders read it without a null check and rely on
     * getCacheStatus having passed first.
     */
    static UnifiedNativeAd nativeAd;

    /**
     * elapsedRealtime at the start of the current request, read by NativeAdListener.onAdLoaded to
     * report load duration.
     */
    static long loadStartTime;

    /**
     * Emitters waiting for the request in flight; the first entry starts it, and the list is
     * cleared when the load succeeds or fails.
     */
    static List<ObservableEmitter<Boolean>> pendingSubscribers = com.google.common.collect.Lists.newArrayList();

    /**
     * True once a view has been built from the current ad, meaning it is consumed; cleared just
     * before a new request.
     */
    private static boolean adReady;

    /**
     * Emits true at once when an unconsumed ad is cached; otherwise it needs the SDK initialized
     * flag and a non-empty placement id, then waits on the request made by NativeLoadSubscriber.
     */
    public static Observable<Boolean> loadAd(Context context, String placementId, String placementTag) {
        // @formatter:off
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(placementId, placementTag)))
                .zipWith(
                        getCacheStatus(false),
                        (Pair<Context, Pair<String, String>> info, Boolean loaded) -> new Pair<>(new Pair<>(info.getFirst(), loaded), info.getSecond())
                )
                .flatMap(info -> {
                    final boolean loaded = info.getFirst().getSecond();
                    // getCacheStatus(false) is true only for an ad not yet turned into a view, so
                    // a consumed ad leads to a new request.
                    if (loaded) {
                        return Observable.just(true);
                    } else if (initialized) {
                        // TextUtils.isEmpty treats null and "" alike, so both fail here before any
                        // request is made.
                        if (TextUtils.isEmpty(info.getSecond().getFirst())) {
                            return Observable.error(new CodedException("empty placement id"));
                        } else {
                            // Clearing adReady first means that while this request runs, a
                            // previous ad, if any, counts again as available to
                            // getCacheStatus(false).
                            return Observable.just(info)
                                    .doOnNext(info2 -> adReady = false)
                                    .flatMap(info2 -> Observable.create(new NativeLoadSubscriber(
                                            info2.getFirst().getFirst(),
                                            info2.getSecond().getFirst(),
                                            info2.getSecond().getSecond()
                                    )));
                        }
                    } else {
                        return Observable.error(new CodedException("Admob SDK is not initialized"));
                    }
                });
        // @formatter:on
    }

    /**
     * With reload true, getCacheStatus gets preload true, so an ad already shown can be rendered
     * again; false demands an unused ad. On success it returns a styled TemplateView and marks the
     * ad consumed.
     */
    public static Observable<View> getAdView(Context activity, boolean reload) {
        // @formatter:off
        return getCacheStatus(reload)
                .map(hasAd -> {
                    if (hasAd) {
                        return true;
                    } else {
                        throw Exceptions.propagate(new CodedException("ad to view fail, no cache ad"));
                    }
                })
                .zipWith(
                        Observable.just(activity),
                        (res, ctx) -> {
                            TemplateView adView;
                            adView = new TemplateView(ctx);
                            adView.setId(R.id.nativeAdView);
                            adView.getNativeAdView().setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.transparent));
                            // Full width, height fitted to content and centred when the parent is
                            // a FrameLayout.
                            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                                    .withMainBackgroundColor(new ColorDrawable(ContextCompat.getColor(ctx, R.color.background)))
                                    .withPrimaryTextTypefaceColor(ContextCompat.getColor(ctx, R.color.text_color_primary))
                                    .withSecondaryTextTypefaceColor(ContextCompat.getColor(ctx, R.color.text_color_secondary))
                                    .withTertiaryTextTypefaceColor(ContextCompat.getColor(ctx, R.color.text_color_secondary))
                                    .build();
                            adView.setStyles(styles);
                            // nativeAd is non-null here, because the map step above throws when
                            // getCacheStatus is false.
                            adView.setNativeAd(nativeAd);
                            return adView;
                        }
                )
                .map(view -> (View) view)
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleVideo((View) o);
                    }

                    // Image ads pass through untouched; a video ad gets the tag "VIDEO" on the
                    // returned view, so callers can tell it apart, and a callback that runs when
                    // playback ends.
                    public void handleVideo(View view) {
                        final VideoController videoController = nativeAd.getVideoController();
                        final boolean hasVideoContent = videoController.hasVideoContent();
                        Logger.info("AdTracker", "Native ad has video content ? " + hasVideoContent);
                        if (!hasVideoContent) {
                            return;
                        }
                        view.setTag("VIDEO");
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                Logger.info("AdTracker", "Native ad video end");
                                // Posts NativeAdLoadedEvent on RxBus each time this callback runs.
                                RxBus.getInstance().post(new NativeAdLoadedEvent());
                                super.onVideoEnd();
                            }
                        });
                    }
                })
                .doOnNext(v -> adReady = true);
        // @formatter:on
    }

    /**
     * Same gate as getAdView(context, false): only an unused ad is rendered, and success marks it
     * consumed. It inflates one of two layouts by video content and wraps it in a
     * UnifiedNativeAdView with its asset views registered.
     */
    public static Observable<View> getCachedAdView(Context context) {
        // @formatter:off
        return getCacheStatus(false)
                .map(hasAd -> {
                    if (hasAd) {
                        return true;
                    } else {
                        throw Exceptions.propagate(new CodedException("ad to view fail, no cache ad"));
                    }
                })
                .zipWith(
                        Observable.just(context),
                        (res, c) -> {
                            boolean isVideo = nativeAd.getVideoController().hasVideoContent();
                            // Both layouts must contain every id looked up below, or findViewById
                            // returns null and the setters that follow fail.
                            View adView = View.inflate(c, !isVideo ? R.layout.layout_admob_native_image_messages : R.layout.layout_admob_native_video_messages, null);
                            ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon_view);
                            TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                            TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                            MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                            TextView ctaView = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
                            ImageView closeView = (ImageView) adView.findViewById(R.id.native_ad_close);

                            // A missing icon hides its view instead of leaving an empty slot.
                            if (nativeAd.getIcon() != null) {
                                adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
                            } else {
                                adIcon.setVisibility(View.GONE);
                            }
                            adTitle.setText(nativeAd.getHeadline());
                            adBody.setText(nativeAd.getBody());
                            adMedia.setMediaContent(nativeAd.getMediaContent());
                            ctaView.setText(nativeAd.getCallToAction());
                            ctaView.setTextColor(ThemeDrawables.getThemeColor(c));

                            // The close icon is tinted with the secondary text colour; it is not
                            // registered as an ad asset below.
                            closeView.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(c, R.drawable.ic_close_dark), ContextCompat.getColor(c, R.color.text_color_secondary)));

                            UnifiedNativeAdView nativeAdView = new UnifiedNativeAdView(c);

                            // Register the view used for each individual asset.
                            nativeAdView.setIconView(adIcon);
                            nativeAdView.setHeadlineView(adTitle);
                            nativeAdView.setBodyView(adBody);
                            nativeAdView.setMediaView(adMedia);
                            nativeAdView.setCallToActionView(ctaView);

                            // Set the UnifiedNativeAd that contains the ad asset to render
                            nativeAdView.setNativeAd(nativeAd);

                            // The wrapper takes full width and content height, and the inflated
                            // layout is added as its child.
                            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            nativeAdView.addView(adView);

                            return nativeAdView;
                        }
                )
                .map(view -> (View) view)
                .doOnNext(view -> adReady = true);
        // @formatter:on
    }

    /**
     * Emits one value, nativeAd != null && (!adReady || preload): for an ad already shown, preload
     * false gives false and preload true gives true; with no ad both give false.
     */
    public static Observable<Boolean> getCacheStatus(boolean preload) {
        // @formatter:off
        return Observable.just(
                new Pair<>(nativeAd, !adReady || preload)
        ).map(cache -> (cache.getFirst() != null && cache.getSecond()));
        // @formatter:on
    }

    /**
     * Tests the type only: true for UnifiedNativeAdView instances such as the wrapper
     * getCachedAdView returns.
     */
    public static boolean isNativeAdView(View view) {
        return view instanceof UnifiedNativeAdView;
    }

}
