/*
 * Builds a horizontal row in code: an icon, a label that takes the remaining width, and a white
 * unread badge at the end that starts hidden. Sizes are turned from dp into pixels by a local
 * helper. The badge's text also stores the last count set, which getUnreadText reads back.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvabex.R;

/**
 * A row entry: an icon, a label and an unread count, which is hidden while it is 0.
 */
public class TabLayout extends LinearLayout {

    private ImageView icon;
    private TextView text;
    private TextView unread;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 12 dp value is used for the row's padding on every side and for the label's side
        // margins.
        int padding = dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        text = new TextView(context);
        text.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 gives the label whatever the icon and badge leave, which pushes
        // the badge to the end.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = textParams.rightMargin = padding;
        addView(text, textParams);

        unread = new TextView(context);
        unread.setTextColor(Color.WHITE);
        unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        unread.setGravity(Gravity.CENTER);
        unread.setBackgroundResource(R.drawable.tab_overflow_background);
        // The badge is 18 dp tall and at least 18 dp wide, so one digit gets a square box and
        // longer counts widen it.
        unread.setMinWidth(dpToPx(context, 18));
        unread.setVisibility(View.GONE);
        addView(unread, new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(context, 18)));
    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 18 dp at density 1.33 is
        // 23.94, which becomes 24 rather than 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because icon was added with this LinearLayout's LayoutParams.
        // setLayoutParams then asks for a new layout with the new size.
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        params.width = width;
        params.height = height;
        icon.setLayoutParams(params);
    }

    public void setIconResId(int resId) {
        icon.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    /**
     * The count is kept as text even while hidden, so getUnreadText gives "0" for no unread.
     */
    public void setUnreadCount(int count) {
        unread.setText(String.valueOf(count));
        // Negative counts also hide the badge, though their text is kept.
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public String getUnreadText() {
        // Before the first setUnreadCount this is an empty string.
        return unread.getText().toString();
    }
}
