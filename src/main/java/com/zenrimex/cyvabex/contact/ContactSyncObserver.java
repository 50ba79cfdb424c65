/*
 * Watches the device contacts provider and turns changes into debounced sync runs. A
 * ContentObserver posts ContactChangedEvent on RxBus for each change, and a subscription waits for
 * 3000 ms of quiet before calling ContactManager.startSync on the main thread. registerObserver
 * installs both once, and unregisterObserver removes both so registration can be repeated.
 */
package com.zenrimex.cyvabex.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;

import java.util.concurrent.TimeUnit;

public class ContactSyncObserver {

    private ContentObserver observer;

    public void registerObserver(Context context) {
        // Without contacts permission nothing is registered and observer stays null, so a later
        // call can still register.
        if (Permissions.hasContactsPermission(context) && observer == null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            observer = new ContactsObserver(new Handler());
            context.getApplicationContext().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, observer);
            // Example: ten changes within two seconds produce one sync three seconds after the
            // last. The subscription is tracked under this instance for disposeAll.
            RxDisposables.addDisposable(this, RxBus.getInstance()
                    .observeType(ContactChangedEvent.class)
                    .debounce(3000, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(ContactSyncObserver::onContactsChanged).subscribe()
            );
        }
    }

    private static void onContactsChanged(ContactChangedEvent event) throws Exception {
        ContactManager.startSync(App.getInstance());
    }

    /**
     * Does nothing unless registered, and clears observer so registerObserver works again.
     */
    public void unregisterObserver(Context context) {
        if (observer != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
            RxDisposables.disposeAll(this);
            observer = null;
        }
    }

    private static class ContactsObserver extends ContentObserver {

        ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            RxBus.getInstance().post(new ContactChangedEvent());
        }
    }

    /**
     * The holder class creates the single instance lazily on first call.
     */
    public static ContactSyncObserver getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ContactSyncObserver instance = new ContactSyncObserver();
    }
}
