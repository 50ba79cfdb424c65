/*
 * Small view helpers: password visibility, hit-testing a touch against a view's window bounds,
 * margins, dialog widths from screen size and orientation, and detaching views from their parents.
 * They also set rounded stroke backgrounds and apply colour tints to text and images. The rounded
 * backgrounds go through ThemeDrawables, and tint colours come either from the caller or from the
 * themeColor attribute.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.zenrimex.cyvabex.App;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

public class ViewUtils {
    /**
     * HideReturnsTransformationMethod shows the text as typed, and PasswordTransformationMethod
     * masks it.
     */
    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    /**
     * The bounds are window coordinates, so the event's X and Y must be in the same space. Edges
     * are excluded. A 50x40 view at (100, 200) matches x strictly between 100 and 150 and y
     * strictly between 200 and 240.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] rootViewLocation = new int[]{0, 0};
        view.getLocationInWindow(rootViewLocation);
        int left = rootViewLocation[0];
        int top = rootViewLocation[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        return event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom;
    }

    /**
     * Below API 21, a compact view loses its background and any other view keeps its own.
     */
    public static void setRippleBackground(View view, boolean compact) {
        if (AndroidVersion.isApi21OrLater()) {
            ViewCompat.setBackground(view, AppCompatResources.getDrawable(view.getContext(), R.drawable.bg_ripple_24dp));
        } else if (compact) {
            view.setBackgroundResource(0);
        }
    }

    public static void setTopMargin(View view, int marginTop) {
        // The view's layout params must be MarginLayoutParams, or the cast throws. setLayoutParams
        // makes the new margin take effect.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.topMargin = marginTop;
        view.setLayoutParams(marginLayoutParams);
    }

    public static boolean isCompactScreen(Context context) {
        // Only the 90 and 270 degree rotations count, which are the sideways orientations.
        final int displayRotation = PlatformUtils.getDisplayRotation(context);
        return displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
    }

    /**
     * Returns the same view so the call can be chained, for example before adding the view to a
     * new parent.
     */
    public static View removeFromParent(View view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
        return view;
    }

    /**
     * Tablets get a fixed width. Phones get the screen width in portrait, or the height in
     * landscape, minus the margin dimen. With a margin of 80px on a 1080px-wide portrait screen,
     * the width is 1000px. Does nothing when the root view id is absent.
     */
    public static void adjustDialogWidth(View view) {
        View rootView = view.findViewById(R.id.view_dialog_root_view);

        if (rootView == null) return;

        ViewGroup.LayoutParams layoutParam = rootView.getLayoutParams();
        Context context = rootView.getContext();
        if (UiUtils.isTablet(context)) {
            layoutParam.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_pad_width);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParam.width = context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelOffset(R.dimen.dialog_width_margin);
        } else {
            layoutParam.width = context.getResources().getDisplayMetrics().heightPixels -
                    context.getResources().getDimensionPixelOffset(R.dimen.dialog_width_margin);
        }
        rootView.setLayoutParams(layoutParam);
    }

    public static boolean isPortraitOrTablet(Context context) {
        return UiUtils.isTablet(context) || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Uses the shorter screen side minus 40dp, rounded. A 1080x2340 screen at density 3 gives 1080
     * - 120 = 960. Without a WindowManager it falls back to 250dp.
     */
    public static int getDialogWidth(Context context) {
        int dialogWidth;
        if (context == null) {
            context = App.getInstance();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null){
            // shorter screen side minus 40dp
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            dialogWidth -= (int) (40 * metrics.density + 0.5f);
        } else {
            dialogWidth = DensityUtils.dpToPx(context, 250);
        }

        return dialogWidth;
    }

    /**
     * The listener must be the same instance that was added, or nothing is removed.
     */
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Gives the view a transparent background with a round-cornered border: widthDp thick,
     * corners of radiusDp.
     */
    public static void setRoundBorder(View view, int color, float widthDp, int radiusDp) {
        android.graphics.drawable.GradientDrawable border = new android.graphics.drawable.GradientDrawable();
        border.setColor(android.graphics.Color.TRANSPARENT);
        border.setStroke(DensityUtils.dpToPx(view.getContext(), widthDp), color);
        border.setCornerRadius(DensityUtils.dpToPx(view.getContext(), radiusDp));
        ViewCompat.setBackground(view, border);
    }

    /**
     * A fully rounded background filled with fillColorRes and bordered strokeWidthDp thick in
     * strokeColor; pressing shows strokeColor at 26% alpha.
     */
    public static void drawStrokeRoundBackground(View view, int fillColorRes, int strokeColor, float strokeWidthDp) {
        Context context = view.getContext();
        // The 100dp and stroke values are converted to pixels. The fill colour is resolved from
        // its resource id, while strokeColor is used as a colour value.
        ViewCompat.setBackground(view, com.cyvabex.ui.ThemeDrawables.createStrokeOnlyDrawable(context,
                DensityUtils.dpToPx(context, 100.f), DensityUtils.dpToPx(context, strokeWidthDp),
                androidx.core.content.ContextCompat.getColor(context, fillColorRes),
                com.cyvabex.ui.ThemeDrawables.withAlpha(strokeColor, 0.26f), strokeColor));
    }

    /**
     * A fully rounded transparent background bordered widthDp thick in color, as on the outlined
     * add and invite buttons of the friend lists.
     */
    public static void setStroke(View view, int color, float widthDp) {
        // Passes a colour resource id for the fill, as drawStrokeRoundBackground expects.
        drawStrokeRoundBackground(view, android.R.color.transparent, color, widthDp);
    }

    /**
     * Fills the view's background with color, whose alpha makes it translucent.
     */
    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Draws the image in color.
     */
    public static void tint(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * Writes the text and its compound drawables in color.
     */
    public static void tint(TextView view, int color) {
        view.setTextColor(color);
        // The relative array holds the start, top, end and bottom drawables, and empty slots are
        // skipped. mutate keeps the recolouring from spreading to other users of the same
        // drawable. Before API 21, an SRC_IN colour filter stands in for setTint.
        for (android.graphics.drawable.Drawable d : TextViewCompat.getCompoundDrawablesRelative(view)) {
            if (d != null) {
                if (AndroidVersion.isApi21OrLater()) {
                    d.mutate().setTint(color);
                } else {
                    d.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Shows the text as a link-like action in the theme colour.
     */
    public static void applyStyle(TextView view) {
        // The colour is resolved from the themeColor attribute of the view's own theme.
        tint(view, ColorUtils2.getAttrColor(view.getContext(), R.attr.themeColor));
    }

    /**
     * Takes any tint off the image, so its drawable shows in its own colours for each state.
     */
    public static void resetImage(ImageView view) {
        // A null tint list removes the tint set by tint(ImageView, int).
        ImageViewCompat.setImageTintList(view, null);
    }
}
