/*
 * A badge showing short white bold text on a background, hidden until show() is called. The text
 * may be set before or after the view is created.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

public class OverflowBadge extends TabBadge {

    /**
     * The last text set; createView applies it and setText keeps it updated afterwards.
     */
    private String text;

    /**
     * Before the view exists the text is only stored; createView applies it.
     */
    public void setText(String text) {
        this.text = text;
        refreshText();
    }

    /**
     * Fixed 18dp height, 18dp minimum width, 5dp side padding and a single line. Short text keeps
     * the minimum size, and longer text grows the badge sideways.
     */
    @Override
    protected View createView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.tab_overflow_background);
        tv.setMaxLines(1);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setMinWidth(DensityUtils.dpToPx(context, 18));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 18));
        // These margins sit inside the wrapper BottomTab builds, so they add to that wrapper's own
        // 9dp offset.
        layoutParams.leftMargin = layoutParams.bottomMargin = DensityUtils.dpToPx(context, 4);
        tv.setLayoutParams(layoutParams);
        int padding = DensityUtils.dpToPx(context, 5);
        tv.setPadding(padding, 0, padding, 0);
        tv.setVisibility(View.GONE);
        tv.setText(text);
        return tv;
    }

    /**
     * The instanceof test also returns early while the view is still null.
     */
    private void refreshText() {
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(text);
    }
}
