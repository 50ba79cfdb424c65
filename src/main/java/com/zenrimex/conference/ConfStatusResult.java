/*
 * Pairs a list of conferences with per-status counts.
 */
package com.zenrimex.conference;

import java.util.List;
import java.util.Map;

public class ConfStatusResult {
    public List<ConfInfo2> conferences;
    public Map<String, Integer> statusCounts;
}
