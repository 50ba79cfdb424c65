/* Stand-in for the Heytap (OPPO) push SDK: an alias, tag or account subscription. */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
