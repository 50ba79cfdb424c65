package com.zenrimex.cloud;

/**
 * Result of a media channel query.
 */
public class JCMediaChannelQueryInfo {
}
