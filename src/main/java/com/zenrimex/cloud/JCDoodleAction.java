package com.zenrimex.cloud;

/**
 * One doodle action exchanged in a conference.
 */
public class JCDoodleAction {
}
