/*
 * Holds two names for one wallpaper: the drawable shown as the grid thumbnail, and the large name
 * that is compared and returned as the choice.
 */
package com.zenrimex.cyvabex.ui.wallpaper;

class WallpaperItem {
    private String resourceName;
    private String largeName;

    WallpaperItem(String resourceName, String largeName) {
        this.resourceName = resourceName;
        this.largeName = largeName;
    }

    String getResourceName() {
        return resourceName;
    }

    String getLargeName() {
        return largeName;
    }
}
