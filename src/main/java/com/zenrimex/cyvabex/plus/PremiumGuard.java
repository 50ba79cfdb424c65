/*
 * Decides whether the current user may use gated items (stickers, doodle stickers, games, themes,
 * ringtones, preferences and features) and whether ads are shown. Several checks pass when the
 * item is not gated, when isPremium holds, or when an ad reward stored in ProfileManager under the
 * item's key has not expired.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.bean.GameListBean;
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleStickerItem;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.im.sticker.Sticker;
import com.zenrimex.cyvabex.plus.kids.KidsVipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.theme.ThemeConfig;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.view.RadioButtonPreference;

public class PremiumGuard {

    /**
     * Family membership grants access in every mode. Otherwise kids mode passes when
     * App.isForegroundSafe is false or KidsVipManager reports VIP, and normal mode asks
     * PremiumManager.
     */
    private static boolean isPremium(Context context) {
        return FamilyApi.isFamilyValid(context)
                || (App.isKidsMode() ? (!App.isForegroundSafe(context) || KidsVipManager.isVip(context)) : PremiumManager.isPremium(context));
    }

    public static boolean canUseSticker(Context context, Sticker sticker) {
        return !sticker.isNeedPremium() || isPremium(context) || AdRewardUtils.isNotExpired(ProfileManager.getInstance(context).getReward(AdRewardUtils.stickerKey(sticker)));
    }

    public static boolean canUseDoodleSticker(Context context, DoodleStickerItem item) {
        return !item.isNeedPremium() || isPremium(context) || AdRewardUtils.isNotExpired(ProfileManager.getInstance(context).getReward(AdRewardUtils.doodleStickerKey(item)));
    }

    /**
     * Games have no ad-reward path: a gated game opens only through isPremium.
     */
    public static boolean canPlayGame(Context context, GameListBean bean) {
        if (!bean.isNeedPremium()) {
            return true;
        }
        return isPremium(context);
    }

    /**
     * Outside kids mode an active Plus also grants access, but only when
     * PlusManager.getPlusConfig(hasSubFeature) returns true.
     */
    public static boolean canUseFeature(Context context, boolean hasSubFeature) {
        return isPremium(context) || (!App.isKidsMode() && PlusManager.isPlusActive(context) && PlusManager.getPlusConfig(hasSubFeature));
    }

    /**
     * Only the personality themes are gated; the pure colour themes are always usable.
     */
    public static boolean canUseTheme(Context context, ThemeConfig theme) {
        return !ThemeManager.getInstance().isPersonalityId(theme.getThemeId()) || PlusManager.isPlusActive(context) || isPremium(context) || AdRewardUtils.isNotExpired(ProfileManager.getInstance(context).getReward(AdRewardUtils.themeKey(theme)));
    }

    public static boolean canUseSetting(Context context, Ringtone2 ringtone) {
        // Only ringtones of type 3 are gated. Besides premium, an active Plus or an unexpired ad
        // reward unlocks them.
        return ringtone.getType() != 3 || PlusManager.isPlusActive(context) || isPremium(context) || AdRewardUtils.isNotExpired(ProfileManager.getInstance(context).getReward(AdRewardUtils.ringtoneKey(ringtone)));
    }

    public static boolean canUsePreference(Context context, RadioButtonPreference preference) {
        // && binds tighter than ||, so a preference is free when neither flag is set. A VIP or
        // kids-VIP preference needs isPremium.
        return !preference.isVip() && !preference.isKidsVip() || isPremium(context);
    }

    public static boolean shouldShowAds(Context context) {
        // No ads in kids mode, none in paid mode except on the Huawei channel, and none on Huawei
        // when ProfileManager marks the channel restricted.
        if (!App.isKidsMode()
                && (!App.isPaidMode() || ChannelUtils.isHuawei(context))
                && (!ChannelUtils.isHuawei(context) || !ProfileManager.getInstance(context).isChannelRestricted())) {
            // && binds tighter than ||, so ads show when the user has no family, premium or Plus,
            // and also whenever isCloseAds is false. For example, a premium user with isCloseAds
            // false still gets true.
            return !FamilyApi.isFamilyValid(context) && !PremiumManager.isPremium(context) && !PlusManager.isPlusActive(context)
                    || !ProfileManager.getInstance(context).isCloseAds();
        }
        return false;
    }

    public static boolean isRestricted(Context context) {
        // True unless the channel is Huawei and ProfileManager marks it restricted; shouldShowAds
        // applies the same test.
        return !ChannelUtils.isHuawei(context) || !ProfileManager.getInstance(context).isChannelRestricted();
    }
}
