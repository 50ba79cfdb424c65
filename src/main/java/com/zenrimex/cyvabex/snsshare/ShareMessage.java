/*
 * Builds share text from a header, an optional footer or link, and an optional signature, joined
 * by newlines in composeText. Static helpers return localized invite and promo strings from app
 * resources, and some of them fill in the current user's name from ProfileManager. The header,
 * footer and signature are fixed when the builder is constructed; the link can be set afterwards
 * on either the builder or the message.
 */
package com.zenrimex.cyvabex.snsshare;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;

public class ShareMessage {
    private String header = "";
    private String footer = "";
    private String signature = "";
    /**
     * Unlike the other strings, link starts as null rather than empty.
     */
    private String link;

    public static String inviteText() {
        ProfileManager profileManager = ProfileManager.getInstance();
        String userId = profileManager.getUserName();
        // With an empty user name the generic invite string is returned instead of the one
        // formatted with the name.
        if (!TextUtils.isEmpty(userId)) {
            return App.getInstance().getString(R.string.invite_via_share_cyvabex_id_url, userId);
        }
        return App.getInstance().getString(R.string.invite_via_share_url);
    }

    public static String inviteSourceText(String senderUid) {
        return App.getInstance().getString(R.string.invite_via_share_url_source_format, senderUid);
    }

    public static String addMeText() {
        return App.getInstance().getString(R.string.Add_me_on_CyvaBex);
    }

    public static String cyvaBexIdText() {
        ProfileManager profileManager = ProfileManager.getInstance();
        // There is no empty check here, unlike inviteText, so an empty user name is passed into
        // the format as it is.
        return App.getInstance().getString(R.string.CyvaBex_ID_is_format, profileManager.getUserName());
    }

    public static String getFreeAppText() {
        return App.getInstance().getString(R.string.Get_the_free_app);
    }

    public static String fromCyvaBexText() {
        return App.getInstance().getString(R.string.From_CyvaBex);
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public String getSignature() {
        return signature;
    }

    public String getLink() {
        return link;
    }

    public ShareMessage setLink(String link) {
        this.link = link;
        return this;
    }

    /**
     * The link parameter, not the stored link field, is what gets appended; for example, header
     * "Hi", empty footer, link "u" and signature "S" give "Hi\nu\nS", while footer "F" gives
     * "Hi\nF\nS".
     */
    public String composeText(String link) {
        // The footer takes precedence over the given link
        String text = getHeader();
        if (!TextUtils.isEmpty(getFooter())) {
            text += "\n" + getFooter();
        } else if (!TextUtils.isEmpty(link)) {
            text += "\n" + link;
        }
        if (!TextUtils.isEmpty(getSignature())) {
            text += "\n" + getSignature();
        }
        return text;
    }

    private ShareMessage() {
    }

    public static class Builder {
        private final ShareMessage result = new ShareMessage();

        /**
         * This form leaves the footer empty, so composeText falls back to the link argument.
         */
        public Builder(String header, String signature) {
            result.header = header;
            result.signature = signature;
        }

        public Builder(String header, String footer, String signature) {
            result.header = header;
            result.footer = footer;
            result.signature = signature;
        }

        public Builder setLink(String link) {
            result.setLink(link);
            return this;
        }

        public ShareMessage build() {
            return result;
        }
    }
}
