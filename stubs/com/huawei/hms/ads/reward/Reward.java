/* Stand-in for the Huawei HMS Ads SDK: the reward of a watched reward ad. */
package com.huawei.hms.ads.reward;

public interface Reward {
}
