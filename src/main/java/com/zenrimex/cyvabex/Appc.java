/*
 * Picks one push channel and supplies the location service and purchase plugins for the
 * application. initApplication first clears leftover push notifications, then runs the base setup.
 * onPushStart and onPushStop try MzPushHelper, OppoPushManager and VivoPush in a fixed order, and
 * fall back to MiPushHelper when none of them returns true. getAppComponent creates one
 * AMapLocationService on first use and keeps it in the inherited baseComponent field.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.wxpay.WxPayProvider;
import com.zenrimex.cyvabex.alipay.AlipayPayProvider;
import com.zenrimex.cyvabex.base.LocationService;
import com.zenrimex.cyvabex.hmspay.HuaweiPayService;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.push.meizu.MzPushHelper;
import com.zenrimex.cyvabex.push.mi.MiPushHelper;
import com.zenrimex.cyvabex.push.oppo.OppoPushManager;
import com.zenrimex.cyvabex.push.vivo.VivoPush;
import com.xiaomi.mipush.sdk.MiPushClient;

public class Appc extends App {

    @Override
    public void initApplication() {
        // Runs before super.initApplication, so stale notifications are cleared before the base
        // setup continues.
        initPush();
        super.initApplication();
    }

    private void initPush() {
        // Meizu, Oppo and Vivo devices use their own push channel; all others go through the Xiaomi SDK
        if (MzPushHelper.isMeizuDevice(this)
                || OppoPushManager.isPushSupported(this)
                || VivoPush.isSupport(this)) {
            BaseNotificationHandler.cancelUnmanagedNotifications(this);
        } else {
            MiPushClient.clearNotification(this);
        }
    }

    @Override
    public void onPushStart() {
        // The first helper that returns true ends the chain, so later helpers are not tried.
        // MiPushHelper.start runs only when all three return false.
        if (MzPushHelper.start(this)) {
            return;
        }
        if (OppoPushManager.init(this)) {
            return;
        }
        if (VivoPush.start(this)) {
            return;
        }
        MiPushHelper.start(this);
    }

    @Override
    public void onPushStop() {
        // Uses the same order as onPushStart, and the first true return ends the chain. The Oppo
        // and Vivo stop calls take no context.
        if (MzPushHelper.stop(this)) {
            return;
        }
        if (OppoPushManager.stop()) {
            return;
        }
        if (VivoPush.stop()) {
            return;
        }
        MiPushHelper.stop(this);
    }

    @Override
    public LocationService getAppComponent() {
        // The first call stores the new instance in baseComponent, and later calls return that
        // same object.
        if (baseComponent == null) {
            baseComponent = new AMapLocationService();
        }
        return baseComponent;
    }

    @Override
    public PurchasePlatform[] createPlugins() {
        // Each call builds a new array with new provider instances.
        return new PurchasePlatform[]{
                new AlipayPayProvider(),
                new WxPayProvider(),
                new HuaweiPayService()
        };
    }

}
