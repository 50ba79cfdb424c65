/*
 * Provides one shared helper for the login fragment, created through the holder class. login and
 * getFriends return Observables that fail at once with a CodedException built from -128.
 * onActivityResult consumes nothing, and release and logout do nothing.
 */
package com.zenrimex.cyvabex.facebook;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Observable;

import java.util.List;

public class FacebookLoginHelper {

    /**
     * The JVM initialises this holder, and so builds INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    public static FacebookLoginHelper getInstance() {
        return FacebookLoginHelper.InstanceHolder.INSTANCE;
    }

    public void release() {
    }

    public Observable<ContactMatchResult> login(Fragment from) {
        return Observable.error(new CodedException(-128));
    }

    public void logout() {
    }

    public Observable<List<FacebookFriend>> getFriends(Context context) {
        return Observable.error(new CodedException(-128));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
