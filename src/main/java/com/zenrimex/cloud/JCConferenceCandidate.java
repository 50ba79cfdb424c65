package com.zenrimex.cloud;

/**
 * A user to import into a conference as a candidate. userIdType 1 marks a phone-style id.
 */
public class JCConferenceCandidate {

    public String userId;
    public int userIdType;
    public String displayName;
}
