/*
 * Gives a key a fixed avatar by pairing one of five backgrounds with one of fourteen foregrounds,
 * both chosen from the key's hash, so the same key yields the same pair on each call.
 */
package com.zenrimex.cyvabex.call.game.avatar;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvabex.R;

public class AvatarHelper {

    private static final int[] BACKGROUND_IMAGES = {
        R.drawable.avatar_background_1,
        R.drawable.avatar_background_2,
        R.drawable.avatar_background_3,
        R.drawable.avatar_background_4,
        R.drawable.avatar_background_5,
    };

    private static final int[] FOREGROUND_IMAGES = {
        R.drawable.avatar_foreground_1,
        R.drawable.avatar_foreground_2,
        R.drawable.avatar_foreground_3,
        R.drawable.avatar_foreground_4,
        R.drawable.avatar_foreground_5,
        R.drawable.avatar_foreground_6,
        R.drawable.avatar_foreground_7,
        R.drawable.avatar_foreground_8,
        R.drawable.avatar_foreground_9,
        R.drawable.avatar_foreground_10,
        R.drawable.avatar_foreground_11,
        R.drawable.avatar_foreground_12,
        R.drawable.avatar_foreground_13,
        R.drawable.avatar_foreground_14,
    };

    private static final int FOREGROUND_COUNT = FOREGROUND_IMAGES.length;
    /**
     * 5 × 14 = 70 combinations; the hash modulo this count is split into a background row and a
     * foreground column.
     */
    private static final int TOTAL_COUNT = BACKGROUND_IMAGES.length * FOREGROUND_COUNT;

    /**
     * A null or empty key leaves the view's current images untouched.
     */
    public static void setAvatar(ImageView target, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        target.setBackgroundResource(pickBackground(key));
        target.setImageResource(pickForeground(key));
    }

    /**
     * For example, a hash of -100 becomes 100, and 100 % 70 = 30; 30 / 14 = 2 picks the third
     * background, and pickForeground's 30 % 14 = 2 picks the third foreground.
     */
    private static int pickBackground(String key) {
        int base = key.hashCode();
        if (base < 0) {
            base = -base;
        }
        int index = (base % TOTAL_COUNT) / FOREGROUND_COUNT;
        return BACKGROUND_IMAGES[index];
    }

    private static int pickForeground(String key) {
        int base = key.hashCode();
        if (base < 0) {
            base = -base;
        }
        int index = (base % TOTAL_COUNT) % FOREGROUND_COUNT;
        return FOREGROUND_IMAGES[index];
    }
}
