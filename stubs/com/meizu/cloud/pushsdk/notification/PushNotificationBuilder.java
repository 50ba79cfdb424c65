/* Stand-in for the Meizu push SDK: how the SDK's own notifications look. */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {

    private int statusbarIcon;

    public void setmStatusbarIcon(int statusbarIcon) {
        this.statusbarIcon = statusbarIcon;
    }
}
