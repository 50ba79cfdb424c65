/* Stand-in for the Meizu push SDK: a notification message the stand-in never shows. */
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
