/*
 * Gathers what a share action needs: a numeric type, title strings, the ShareMessage, and optional
 * image, target and invite source. These are filled through a builder that mutates and returns one
 * instance. The type selects the kind of share: 2 is an invite, 5 is text, 6 is a web page, and
 * the default 1 matches none of these. getMessage picks a localized line from ShareMessage
 * according to that type.
 */
package com.zenrimex.cyvabex.snsshare;

import android.text.TextUtils;

public class ShareParams {
    private int type = 1;
    private String title = "";
    private String subtitle = "";
    private String text = "";
    private boolean avatarShown = false;

    private ShareMessage content = null;

    private ShareImage image = null;

    private ShareContent target = null;

    private InviteSource source = null;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ShareMessage getContent() {
        return content;
    }

    public ShareImage getImage() {
        return image;
    }

    public ShareContent getTarget() {
        return target;
    }

    public InviteSource getSource() {
        return source;
    }

    public boolean isInvite() {
        return getType() == 2;
    }

    public boolean isTextShare() {
        return getType() == 5;
    }

    public boolean isWebPageShare() {
        return getType() == 6;
    }

    public boolean hasLink() {
        // The content message must be non-null, since it is dereferenced without a check; an empty
        // or null link counts as no link.
        return !TextUtils.isEmpty(getContent().getLink());
    }

    public boolean isAvatarShown() {
        return avatarShown;
    }

    public String getMessage() {
        String msgFmt;
        // The invite check comes first; any type other than 2, 5 or 6, including the default 1,
        // falls through to the free-app text.
        if (ShareParams.this.isInvite()) {
            msgFmt = ShareMessage.cyvaBexIdText();
        } else if (ShareParams.this.isTextShare() || ShareParams.this.isWebPageShare()) {
            msgFmt = ShareMessage.fromCyvaBexText();
        } else {
            msgFmt = ShareMessage.getFreeAppText();
        }
        return msgFmt;
    }

    private ShareParams() {
    }

    public static class Builder {
        private final ShareParams result = new ShareParams();

        public Builder(int type, String title, ShareMessage message) {
            // The constructor's title argument is stored in text, not title; title is set only
            // through setTitle and otherwise stays empty.
            result.type = type;
            result.text = title;
            result.content = message;
        }

        public Builder setTitle(String title) {
            result.title = title;
            return this;
        }

        public Builder setAvatarShown(boolean avatarShown) {
            result.avatarShown = avatarShown;
            return this;
        }

        public Builder setImage(ShareImage image) {
            result.image = image;
            return this;
        }

        public Builder setTarget(ShareContent target) {
            result.target = target;
            return this;
        }

        public Builder setSource(InviteSource source) {
            result.source = source;
            return this;
        }

        public ShareParams build() {
            return result;
        }
    }
}
