/*
 * Shared helpers that holders use to choose a view type and to style rows. The view type encodes a
 * message type, which may be overridden, plus the direction. Colors depend first on missed state
 * and then on direction, and bubble backgrounds take their color from the current activity theme.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class MessageHolderUtils {

    // Message type shifted left by one, lowest bit set for outgoing messages
    public static int getStateFlags(Context context, CallLog callLog) {
        int type = callLog.getType();
        // The overrides are checked in order, so a log with state 108 becomes 16 even if it is
        // also a sticker or a Giphy.
        if (callLog.getState() == 108) {
            type = 16;
        } else if (callLog.isSticker() && callLog.hasStickerResource(context)) {
            type = callLog.hasRawStickerResource(context) ? 21 : 24;
        } else if (callLog.isGiphy()) {
            type = 22;
        } else if (callLog.isConfSchedule()) {
            type = 29;
        }
        // Example: an outgoing sticker with a raw resource gives (21 << 1) | 1 = 43, which
        // MessageHolderFactory maps to the outgoing dynamic sticker layout.
        return (type << 1) | (!callLog.isIncoming() ? 0x1 : 0x0);
    }

    static int getIconColor(Context context, CallLog callLog) {
        // A missed call takes the missed tint regardless of direction.
        if (callLog.isMissed()) {
            return ContextCompat.getColor(context, R.color.call_log_item_missed_tint_color);
        } else {
            return ContextCompat.getColor(context, callLog.isIncoming() ? R.color.text_color_secondary : R.color.call_log_item_sent_tint_color);
        }
    }

    /**
     * Follows the same missed-first rule as getIconColor, but uses the primary text and sent text
     * colors.
     */
    static int getTextColor(Context context, CallLog callLog) {
        if (callLog.isMissed()) {
            return ContextCompat.getColor(context, R.color.call_log_item_missed_tint_color);
        } else {
            return ContextCompat.getColor(context, callLog.isIncoming() ? R.color.text_color_primary : R.color.call_log_item_sent_text_color);
        }
    }

    /**
     * Builds a rounded rectangle whose selected state uses a darkened bubble color and whose
     * default state uses the theme's bubble color for the given direction.
     */
    static Drawable getBackground(Context context, boolean incoming) {
        int backgroundColor;
        if (incoming) {
            backgroundColor = ThemeManager.getInstance().getActivityTheme(context, "MessageHolderUtils.getIncomingBackground").getIncomingBubbleColor();
        } else {
            backgroundColor = ThemeManager.getInstance().getActivityTheme(context, "MessageHolderUtils.getOutgoingBackground").getOutgoingBubbleColor();
        }
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.setShape(GradientDrawable.RECTANGLE)
                .setCornerRadius((float) context.getResources().getDimensionPixelSize(R.dimen.message_background_radius));
        int pressColor = ThemeDrawables.darken(backgroundColor);
        builder.setSelectedState().setColor(pressColor);
        builder.setDefaultState().setColor(backgroundColor);
        return builder.build();
    }

    /**
     * Only text row types get a highlight color; every other type returns 0, which as an ARGB int
     * is fully transparent.
     */
    static int getHighlightColor(Context context, int viewType) {
        switch (viewType) {
            case 5:
                return ContextCompat.getColor(context, R.color.message_text_out_highlight_color);
            case 4:
            case 50:
                return ContextCompat.getColor(context, R.color.message_text_in_highlight_color);
            default:
                return 0;
        }
    }
}
