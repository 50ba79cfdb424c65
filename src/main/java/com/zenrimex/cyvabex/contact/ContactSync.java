package com.zenrimex.cyvabex.contact;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Starts a device contact sync for a screen that waits for it, and tells that screen with a
 * ContactRefreshEvent once ContactManager reports the sync ended.
 */
public class ContactSync {

    private static final ContactSync INSTANCE = new ContactSync();

    public static void sync(Context context) {
        startSync(context);
    }

    public static void startSync(Context context) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(INSTANCE)) {
            bus.register(INSTANCE);
        }
        ContactManager.startSync(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSynced(ContactSyncedEvent event) {
        EventBus.getDefault().post(new ContactRefreshEvent());
    }
}
