/*
 * Reads one theme style's attributes into a fixed snapshot. resId names a style resource, and the
 * constructor pulls each Theme styleable value from it once; after that the getters only return
 * stored values. Colors are ARGB ints and resource fields hold resource ids. An attribute the
 * style leaves out defaults to 0, to false for plus, or to null for the key.
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.cyvabex.R;

public class ThemeConfig {

    private boolean plus;
    /**
     * ThemeManager compares this numeric id against fixed values: 1012 for the dark check, and the
     * lists in isPureId and isPersonalityId.
     */
    private int themeId;
    private int themeColor;
    /**
     * Holds a string resource id, not text; getThemeName resolves it.
     */
    private int themeName;
    private int callIconColor;
    private int themeBackground;
    private int loginBackground;
    private int loginMaskBackground;
    private int themeBackgroundThumbnail;
    private int themeThumbnailSmall;
    private int aboutBackground;
    private int callBackgroundThumbnail;
    private int callBackground;
    private int imBackgroundThumbnail;
    private int imBackground;
    private int listSectionColor;
    private int appTheme;
    private int incomingBubbleColor;
    private int outgoingBubbleColor;
    /**
     * Must be a key in ThemeManager's map, or saveTheme ignores this config.
     */
    private String themeKey;
    private int accentColor;
    private int accentIconColor;
    private int accentTextColor;

    public ThemeConfig(Context context, int resId) {
        // Reads the attribute values defined in the given style resource; the TypedArray must be
        // recycled once read, which the last statement does.
        TypedArray array = context.obtainStyledAttributes(resId, R.styleable.Theme);

        themeKey = array.getString(R.styleable.Theme_themeKey);
        plus = array.getBoolean(R.styleable.Theme_plus, false);
        themeId = array.getInt(R.styleable.Theme_themeId, 0);
        // Colors are resolved to ints here, so a different palette needs a new ThemeConfig.
        themeColor = array.getColor(R.styleable.Theme_themeColor, 0);
        themeName = array.getResourceId(R.styleable.Theme_themeName, 0);
        callIconColor = array.getColor(R.styleable.Theme_callIconColor, 0);
        themeBackground = array.getResourceId(R.styleable.Theme_themeBackground, 0);
        themeBackgroundThumbnail = array.getResourceId(R.styleable.Theme_themeBackgroundThumbnail, 0);
        themeThumbnailSmall = array.getResourceId(R.styleable.Theme_themeThumbnailSmall, 0);
        aboutBackground = array.getResourceId(R.styleable.Theme_aboutBackground, 0);
        callBackgroundThumbnail = array.getResourceId(R.styleable.Theme_callBackgroundThumbnail, 0);
        callBackground = array.getResourceId(R.styleable.Theme_callBackground, 0);
        imBackgroundThumbnail = array.getResourceId(R.styleable.Theme_imBackgroundThumbnail, 0);
        imBackground = array.getResourceId(R.styleable.Theme_imBackground, 0);
        listSectionColor = array.getColor(R.styleable.Theme_listSectionColor, 0);
        appTheme = array.getResourceId(R.styleable.Theme_appTheme, 0);
        loginBackground = array.getResourceId(R.styleable.Theme_loginBackground, 0);
        loginMaskBackground = array.getResourceId(R.styleable.Theme_loginMaskBackground, 0);
        incomingBubbleColor = array.getColor(R.styleable.Theme_incomingBubbleColor, 0);
        outgoingBubbleColor = array.getColor(R.styleable.Theme_outgoingBubbleColor, 0);

        accentColor = array.getColor(R.styleable.Theme_accentColor, 0);
        accentIconColor = array.getColor(R.styleable.Theme_accentIconColor, 0);
        accentTextColor = array.getColor(R.styleable.Theme_accentTextColor, 0);

        // Returns the array to the shared pool; nothing reads from it after this.
        array.recycle();
    }

    public boolean isPlus() {
        return plus;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Throws Resources.NotFoundException when the style set no name, since themeName then stays 0.
     */
    public String getThemeName(Context context) {
        return context.getResources().getString(themeName);
    }

    public int getCallBackgroundThumbnail() {
        return callBackgroundThumbnail;
    }

    public int getCallBackground() {
        return callBackground;
    }

    public int getImBackgroundThumbnail() {
        return imBackgroundThumbnail;
    }

    public int getImBackground() {
        return imBackground;
    }

    public int getListSectionColor() {
        return listSectionColor;
    }

    public int getAppTheme() {
        return appTheme;
    }

    public int getBackgroundThumbnail() {
        return themeBackgroundThumbnail;
    }

    public int getThumbnailSmall() {
        return themeThumbnailSmall;
    }

    public int getIncomingBubbleColor() {
        return incomingBubbleColor;
    }

    public int getOutgoingBubbleColor() {
        return outgoingBubbleColor;
    }

    public String getThemeKey() {
        return themeKey;
    }
}
