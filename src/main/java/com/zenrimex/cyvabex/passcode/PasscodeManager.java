/*
 * Guards an action with a parental passcode when kids mode is on, and keeps that passcode in
 * private SharedPreferences. requirePasscode wraps the kids-mode flag and the host in a Pair and
 * flat-maps it. With kids mode off it emits true at once. Otherwise it shows the set-passcode flow
 * when no passcode is stored, or the verify flow when one is, and relays that requester's true or
 * false.
 */
package com.zenrimex.cyvabex.passcode;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.rx.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class PasscodeManager {

    /**
     * The kids-mode flag is read when requirePasscode is called, not when the result is
     * subscribed, because Observable.just takes its value eagerly.
     */
    public static Observable<Boolean> requirePasscode(FragmentActivity activity) {
        return Observable.just(new Pair(App.isKidsMode(), activity))
                .flatMap(PasscodeManager::checkPasscodeInActivity);
    }

    private static ObservableSource<Boolean> checkPasscodeInActivity(Pair pair) throws Exception {
        boolean enabled = (Boolean) pair.getFirst();
        if (!enabled) {
            return Observable.just(true);
        }
        // An empty stored value, including the "" default from getPasscode, counts as no passcode.
        // The set flow then runs, and saving a new passcode there also emits true, which grants
        // access.
        if (TextUtils.isEmpty(getPasscode())) {
            return new SetPasscodeRequester((FragmentActivity) pair.getSecond()).requestAccess();
        } else {
            return new AccessPasscodeRequester((FragmentActivity) pair.getSecond()).requestAccess();
        }
    }

    /**
     * Same decision as the activity variant, but the dialog fragment goes into the fragment's
     * child FragmentManager.
     */
    public static Observable<Boolean> requirePasscode(Fragment fragment) {
        return Observable.just(new Pair(App.isKidsMode(), fragment))
                .flatMap(PasscodeManager::checkPasscodeInFragment);
    }

    private static ObservableSource<Boolean> checkPasscodeInFragment(Pair pair) throws Exception {
        boolean enabled = (Boolean) pair.getFirst();
        if (!enabled) {
            return Observable.just(true);
        }
        if (TextUtils.isEmpty(getPasscode())) {
            return new SetPasscodeRequester((Fragment) pair.getSecond()).requestAccess();
        } else {
            return new AccessPasscodeRequester((Fragment) pair.getSecond()).requestAccess();
        }
    }

    /**
     * apply() writes to disk in the background, but getPasscode sees the new value at once through
     * the shared in-memory preferences.
     */
    public static void savePasscode(String passcode) {
        App.getInstance().getSharedPreferences("parent_control", Context.MODE_PRIVATE)
                .edit()
                .putString("key_parent_passcode", passcode)
                .apply();
    }

    public static String getPasscode() {
        return App.getInstance()
                .getSharedPreferences("parent_control", Context.MODE_PRIVATE)
                .getString("key_parent_passcode", "");
    }
}
