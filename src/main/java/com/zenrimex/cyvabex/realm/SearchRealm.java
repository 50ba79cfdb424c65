package com.zenrimex.cyvabex.realm;

import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

/**
 * Looks up stored people on a background thread: a phone contact by its value, or a server friend
 * by uid or phone. Each emits the uid found, or the key itself when nothing is stored for it.
 */
public class SearchRealm {

    public static Observable<String> search(String value) {
        return Observable.fromCallable(() -> {
            try (Realm realm = RealmHelper.getRealm()) {
                Contact contact = realm.where(Contact.class).equalTo("value", value).findFirst();
                String uid = contact == null ? null : contact.getUid();
                return uid == null || uid.isEmpty() ? value : uid;
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<String> query(String key) {
        return Observable.fromCallable(() -> {
            try (Realm realm = RealmHelper.getRealm()) {
                ServerFriend friend = realm.where(ServerFriend.class)
                        .equalTo("uid", key).or().equalTo("phone", key).findFirst();
                String uid = friend == null ? null : friend.getUid();
                return uid == null || uid.isEmpty() ? key : uid;
            }
        }).subscribeOn(Schedulers.io());
    }
}
