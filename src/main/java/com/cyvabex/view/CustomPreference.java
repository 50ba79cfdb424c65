/*
 * A settings row that keeps its title colour, summary colour, unread dot and end icon as fields.
 * Each setter stores its value and calls notifyChanged. onBindViewHolder then applies all of them
 * to whichever recycled row view it is given.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.cyvabex.R;
import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * A settings row whose title and summary colours can be set, with an optional unread dot after
 * the title and an optional clickable icon at the end. The values live in this object and are
 * applied on every bind.
 */
public class CustomPreference extends Preference {
    /**
     * A colour of 0 means unset, so the theme colour is kept; transparent cannot be chosen.
     */
    private int titleColor;
    private int summaryColor;
    private boolean unreadDot;
    private int widgetIcon;
    private View.OnClickListener widgetIconListener;

    public CustomPreference(Context context) {
        this(context, null);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        // Passing the library's preferenceStyle attribute keeps the default preference look when
        // this is inflated from XML.
        this(context, attrs, R.attr.preferenceStyle);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleColor(int color) {
        titleColor = color;
        notifyChanged();
    }

    public void setSummaryColor(int color) {
        summaryColor = color;
        notifyChanged();
    }

    public void setUnreadDot(boolean show) {
        unreadDot = show;
        notifyChanged();
    }

    /**
     * An icon at the row's end; 0 removes it. The listener, when set, handles clicks on it.
     */
    public void setWidgetIcon(int iconRes, View.OnClickListener listener) {
        widgetIcon = iconRes;
        widgetIconListener = listener;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            if (titleColor != 0) {
                title.setTextColor(titleColor);
            }
            // The dot stays null when not wanted, and setting a null end drawable clears any dot
            // left from a recycled row.
            GradientDrawable dot = null;
            if (unreadDot) {
                int size = DensityUtils.dpToPx(getContext(), 8f);
                dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFFF3B30);
                dot.setSize(size, size);
                // The padding is the gap between the title text and the dot. It is only set when
                // the dot is shown.
                title.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 6f));
            }
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dot, null);
        }
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null && summaryColor != 0) {
            summary.setTextColor(summaryColor);
        }
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup widgetFrame = (ViewGroup) frame;
            // Cleared on every bind so a recycled row neither keeps another row's icon nor stacks
            // a second one.
            widgetFrame.removeAllViews();
            if (widgetIcon != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(widgetIcon);
                icon.setOnClickListener(widgetIconListener);
                // Without a listener the icon is made non-clickable, so touches on it are not
                // consumed by the icon.
                icon.setClickable(widgetIconListener != null);
                widgetFrame.addView(icon);
            }
            // The frame is hidden when there is no icon, so it takes up no width in the row.
            widgetFrame.setVisibility(widgetIcon != 0 ? View.VISIBLE : View.GONE);
        }
    }
}
