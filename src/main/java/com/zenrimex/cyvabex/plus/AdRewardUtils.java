/*
 * Builds string keys for ad-reward resources and maps each key to an analytics event name.
 * Stickers and doodle stickers use their group or category unchanged. Ringtones and themes get a
 * "ringtone#" or "theme#" prefix, so adRewardEventFor can tell them apart by prefix.
 */
package com.zenrimex.cyvabex.plus;

import com.zenrimex.cyvabex.doodle.stickerlist.DoodleStickerItem;
import com.zenrimex.cyvabex.im.sticker.Sticker;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.theme.ThemeConfig;

import java.util.concurrent.TimeUnit;

public class AdRewardUtils {

    /** 一天的毫秒数。 */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /** 广告奖励是否仍在生效期内（{@code expire > now}）。 */
    public static boolean isNotExpired(long expire) {
        return expire > System.currentTimeMillis();
    }

    public static String stickerKey(Sticker sticker) {
        return sticker.getGroup();
    }

    public static String doodleStickerKey(DoodleStickerItem sticker) {
        return sticker.getCategory();
    }

    public static String ringtoneKey(Ringtone2 ringtone) {
        return "ringtone#" + ringtone.getUriOrKey();
    }

    public static String themeKey(ThemeConfig theme) {
        return "theme#" + theme.getThemeKey();
    }

    /**
     * This is an exact, case-sensitive match against three fixed group names, so a doodle category
     * equal to one of them also passes.
     */
    public static boolean isAdRewardSticker(String key) {
        return "Panda".equals(key) || "Christmas".equals(key) || "Catdog".equals(key);
    }

    /** 资源 key → 上报事件名。 */
    public static String adRewardEventFor(String key) {
        // The sticker test runs before the prefix tests. For example, a themeKey result of
        // "theme#dark" fails this test and then maps to "adRewardsTheme".
        if (isAdRewardSticker(key))
            return "adRewardsImSticker";
        if (key.startsWith("ringtone#"))
            return "adRewardsRingtone";
        if (key.startsWith("theme#"))
            return "adRewardsTheme";
        return "unknown";
    }
}
