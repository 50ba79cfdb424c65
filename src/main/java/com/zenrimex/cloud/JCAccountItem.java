package com.zenrimex.cloud;

/**
 * One user of a status query: its id and its status.
 */
public class JCAccountItem {

    public String userId;
    public int status;
}
