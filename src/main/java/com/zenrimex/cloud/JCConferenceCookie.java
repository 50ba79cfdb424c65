/*
 * Records one pending conference operation under an integer cookie key. It holds the operation
 * type and the user ids the operation touches. JCConferenceInfo.handleCookie finds, creates and
 * removes these records by matching getCookie.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class JCConferenceCookie {
    /**
     * 类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCCookieType {
    }

    /**
     * 全员禁音
     */
    public static final int COOKIE_TYPE_CONFERENCE_MUTEALL = 0;
    /**
     * 全员解音
     */
    public static final int COOKIE_TYPE_CONFERENCE_UNMUTEALL = 1;
    /**
     * 禁音
     */
    public static final int COOKIE_TYPE_CONFERENCE_MUTE = 2;
    /**
     * 解音
     */
    public static final int COOKIE_TYPE_CONFERENCE_UNMUTE = 3;

    /**
     * 导入候选人
     */
    public static final int COOKIE_TYPE_CONFERENCE_IMPORTCANDIDATES = 4;

    /**
     * Neither constructor sets this, so it starts at 0, the same value as
     * COOKIE_TYPE_CONFERENCE_MUTEALL.
     */
    public int type;
    public List<String> userIds;
    /**
     * The key that handleCookie matches on; it is 0 when the no-argument constructor is used.
     */
    private int mCookie;

    JCConferenceCookie() {
        userIds = new ArrayList<>();
    }

    JCConferenceCookie(int cookie) {
        userIds = new ArrayList<>();
        mCookie = cookie;
    }

    public int getCookie() {
        return mCookie;
    }
}
