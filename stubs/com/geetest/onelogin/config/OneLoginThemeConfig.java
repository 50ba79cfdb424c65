/* Stand-in for the Geetest one-login SDK: the look of the one-login page. */
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {

    private OneLoginThemeConfig() {
    }

    /**
     * Each setter ignores its arguments, so build yields a config with no theme settings.
     */
    public static class Builder {
        public Builder setStatusBar(int statusBarColor, int navigationBarColor, boolean lightColor) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogoImgView(String imgPath, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
