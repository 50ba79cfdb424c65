/* Stand-in for the Meizu push SDK: a status report the stand-in never sends. */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
