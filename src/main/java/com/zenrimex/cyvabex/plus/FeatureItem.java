package com.zenrimex.cyvabex.plus;

/**
 * One page of the feature pager in the purchase dialogs. A summary or background of 0 means the
 * page has none.
 */
public class FeatureItem {

    private final int iconRes;
    private final int titleRes;
    private final int summaryRes;
    private final int backgroundRes;

    public FeatureItem(int iconRes, int titleRes, int summaryRes, int backgroundRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.backgroundRes = backgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSummaryRes() {
        return summaryRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
