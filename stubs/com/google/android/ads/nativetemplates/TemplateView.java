// Stand-in for Google's native ad templates (com.google.android.ads.nativetemplates, a source module that was
// never published): TemplateView, as the app calls it. A plain frame around an ad view with the given styles.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class TemplateView extends FrameLayout {

    private NativeTemplateStyle styles;
    private UnifiedNativeAdView nativeAdView;

    public TemplateView(Context context) {
        super(context);
        initView(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        nativeAdView = new UnifiedNativeAdView(context);
        addView(nativeAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        if (styles.getMainBackgroundColor() != null) {
            nativeAdView.setBackground(styles.getMainBackgroundColor());
        }
    }

    public UnifiedNativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        nativeAdView.setNativeAd(nativeAd);
    }
}
