/*
 * Specialises JusHelper for the China build by wiring in Alipay and another purchase manager,
 * several vendor push channels, and the AdTracker and AnalyticsTracker pair for event tracking.
 * Push start and stop try the parent class first, then the vendor helpers in a fixed order.
 * Notification clearing picks between MiPushClient and NotificationDispatcher using a per-instance
 * cached device check. Incoming push intents are recognised by their extras and forwarded to
 * PushNotifier as JSON.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.adtracking.AdTracker;
import com.zenrimex.cyvabex.analytics.AnalyticsTracker;
import com.zenrimex.cyvabex.analytics.OnlineConfig;
import com.zenrimex.cyvabex.otherpurchase.OtherPurchaseManager;
import com.zenrimex.cyvabex.alipay.AlipayPurchaseManager;
import com.zenrimex.cyvabex.base.PushNotifier;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.config.ConfigOnline;
import com.zenrimex.cyvabex.helpers.JusHelper;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.push.oppo.OppoPushManager;
import com.zenrimex.cyvabex.push.hms.HmsPushHelper;
import com.zenrimex.cyvabex.push.meizu.MzPushHelper;
import com.zenrimex.cyvabex.push.mi.MiPushHelper;
import com.zenrimex.cyvabex.push.vivo.VivoPush;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

public class JusCnHelper extends JusHelper {
    /**
     * Null until cancelNotCyvaBexNotifications first runs. After that it caches the support checks
     * so they run only once.
     */
    private Boolean mClearMiPush;

    @Override
    public PurchaseManager[] getPurchaseManager() {
        return new PurchaseManager[]{
                new AlipayPurchaseManager(),
                new OtherPurchaseManager(),
        };
    }

    @Override
    public boolean startPush(Context context) {
        // The || chain short-circuits: helpers run in order and stop at the first that returns
        // true. For example, if HmsPushHelper.start succeeds, the Meizu, OPPO, vivo and Mi helpers
        // are never called.
        return super.startPush(context) ||
                HmsPushHelper.start(context) ||
                MzPushHelper.start(context) ||
                OppoPushManager.init(context) ||
                VivoPush.start(context) ||
                MiPushHelper.start(context);
    }

    @Override
    public boolean stopPush(Context context) {
        // Stopping follows the same order and short-circuit as startPush.
        return super.stopPush(context) ||
                HmsPushHelper.stop(context) ||
                MzPushHelper.stop(context) ||
                OppoPushManager.stop() ||
                VivoPush.stop() ||
                MiPushHelper.stop(context);
    }

    @Override
    public void trackInit(Context context) {
        AdTracker.init(context);
        AnalyticsTracker.init(context);
    }

    @Override
    public void trackOnPrivacyPolicyAgreed(Context context) {
        AdTracker.onPrivacyPolicyAgreed(context);
        AnalyticsTracker.onPrivacyPolicyAgreed(context);
    }

    /**
     * Does nothing: the user id is not passed to either tracker.
     */
    @Override
    public void trackUserId(Context context, String userId) {
    }

    @Override
    public void trackEvent(Context context, String eventName, Bundle properties) {
        // Only the event name reaches the trackers, and the properties bundle is ignored.
        AdTracker.trackEvent(context, eventName);
        AnalyticsTracker.trackEvent(context, eventName);
    }

    @Override
    public void trackEvent(Context context, String eventName, Bundle properties, String channel, Map<String, Object> superProperties) {
        // The channel goes only to AdTracker, both trackers get superProperties, and the bundle is
        // dropped.
        AdTracker.trackEvent(context, eventName, channel, superProperties);
        AnalyticsTracker.trackEvent(context, eventName, superProperties);
    }

    @Override
    public void trackUserProperties(Bundle properties) {
    }

    @Override
    public void trackActivityResume(Context context) {
        AnalyticsTracker.onActivityResume(context);
    }

    @Override
    public void trackActivityPause(Context context) {
        AnalyticsTracker.onActivityPause(context);
    }

    @Override
    public ConfigOnline getConfigOnline() {
        return new OnlineConfig();
    }

    @Override
    public void cancelNotCyvaBexNotifications(Context context) {
        // Evaluated once per instance. The result is true only when the device matches none of the
        // Meizu, OPPO, vivo or HMS checks.
        if (mClearMiPush == null) {
            mClearMiPush = !MzPushHelper.isMeizuDevice(context)
                    && !OppoPushManager.isPushSupported(context)
                    && !VivoPush.isSupport(context)
                    && !HmsPushHelper.isSupport(context);
        }

        if (mClearMiPush) {
            MiPushClient.clearNotification(context);
        } else {
            NotificationDispatcher.cancelAll(context);
        }
    }

    @Override
    public boolean handleNotificationPushIntentIfNeed(Context context, Intent intent) {
        // Any intent carrying key_message counts as handled and returns true, even when the
        // message is null or its pushType is not "MiPush". Only a MiPush message is forwarded,
        // with its extras map serialised to JSON.
        if (intent.hasExtra("key_message")) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            if (message != null && "MiPush".equals(message.getExtra().get("pushType"))) {
                PushNotifier.onPushReceived(context, "JusPush." + "Mi", GsonUtils.toJson(message.getExtra()), 2);
            }
            return true;
        } else if (intent.hasExtra("pushType")) {
            // An intent with a pushType extra is consumed whatever its value. Only "HmsPush"
            // forwards all of the intent's extras as JSON.
            if ("HmsPush".equals(intent.getStringExtra("pushType"))) {
                PushNotifier.onPushReceived(context, "JusPush." + "HMS", bundleToJsonString(intent.getExtras()), 2);
            }
            return true;
        }
        // Returning false lets the caller treat the intent as an ordinary one.
        return false;
    }
}
