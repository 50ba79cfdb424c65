/*
 * Holds one content string, empty by default, set through a nested builder whose build returns the
 * very instance the builder has been writing into.
 */
package com.zenrimex.cyvabex.snsshare;

public class InviteSource {
    private String content = "";

    public String getContent() {
        return content;
    }

    private InviteSource() {
    }

    public static class Builder {
        private final InviteSource result = new InviteSource();

        public Builder setContent(String content) {
            result.content = content;
            return this;
        }

        public InviteSource build() {
            return result;
        }
    }
}
