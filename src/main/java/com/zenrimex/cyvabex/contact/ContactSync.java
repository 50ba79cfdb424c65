package com.zenrimex.cyvabex.contact;

import android.content.Context;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.realm.Realm;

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

    /**
     * The waiting screens read the address book as Contact rows: each synced ContactRecord is kept
     * as the Contact of its number, registered when the number resolved to a user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSynced(ContactSyncedEvent event) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.executeTransaction(r -> {
                for (ContactRecord record : r.where(ContactRecord.class).findAll()) {
                    Contact contact = r.where(Contact.class).equalTo("value", record.getValue()).findFirst();
                    if (contact == null) {
                        contact = new Contact();
                        contact.setValue(record.getValue());
                        contact = r.copyToRealm(contact);
                    }
                    contact.setAndroidContactId(record.getAndroidContactId());
                    contact.setName(record.getName());
                    contact.setNameSortKey(record.realmGet$nameSortKey());
                    contact.setUid(record.getUid() == null ? "" : record.getUid());
                    contact.setRegistered(UserIdUtils.isUid(record.getUid()));
                    contact.setServerFriend(r.where(ServerFriend.class).equalTo("uid", contact.getUid()).findFirst());
                }
            });
        }
        EventBus.getDefault().post(new ContactRefreshEvent());
    }
}
