package com.zenrimex.conference;

/**
 * A user to import into a conference. type 1 marks a phone-style id.
 */
public class Candidate {

    public String uri;
    public String displayName;
    public int type;
}
