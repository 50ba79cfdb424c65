package com.zenrimex.cloud;

/**
 * Media channel: only its property change set is used.
 */
public class JCMediaChannel {

    /** What changed in the media channel properties. */
    public static class PropChangeParam {
    }
}
