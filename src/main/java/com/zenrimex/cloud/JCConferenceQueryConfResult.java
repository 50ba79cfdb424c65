/*
 * Holds the result of a reserved-conference query: counts per conference status, keyed by the
 * constants below, plus the list of reserved conference details.
 */
package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

public class JCConferenceQueryConfResult {

    /**
     * 会议数量key-value
     */
    public Map<String, Integer> mapCount;
    /**
     * 预约会议列表
     */
    public List<JCConferenceReserveInfo> listReserveInfo;

    /**
     * 预约总会议数量
     */
    public static final String ReservedCountKey = "ReservedCountKey";
    /**
     * 已经开始的会议数量
     */
    public static final String StartedCountKey = "StartedCountKey";
    /**
     * 已经结束的会议数量
     */
    public static final String EndedCountKey = "EndedCountKey";
    /**
     * 已经取消的会议数量
     */
    public static final String CanceledCountKey = "CanceledCountKey";

}
