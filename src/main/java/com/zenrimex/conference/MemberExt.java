package com.zenrimex.conference;

/**
 * Extra information of a conference member: its uri and the expand text.
 */
public class MemberExt {

    public String uri;
    public String expand;
}
