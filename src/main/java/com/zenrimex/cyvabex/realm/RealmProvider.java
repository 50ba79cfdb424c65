package com.zenrimex.cyvabex.realm;

import android.content.Context;

import com.zenrimex.cyvabex.App;

import io.realm.Realm;

/**
 * Opens the current account's realm, the same one RealmHelper opens. Each call returns an
 * instance that the caller must close.
 */
public class RealmProvider {

    public static Realm getRealm() {
        return RealmHelper.getRealm(App.getInstance());
    }

    public static Realm getRealm(Context context) {
        return RealmHelper.getRealm(context);
    }

    public static Realm open() {
        return getRealm();
    }

    public static Realm open(Context context) {
        return getRealm(context);
    }

    public static Realm getInstance() {
        return getRealm();
    }
}
