package com.zenrimex.conference;

/**
 * What changed in a conference.
 */
public class ConfChangeInfo {
}
