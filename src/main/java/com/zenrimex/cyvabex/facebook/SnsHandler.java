package com.zenrimex.cyvabex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.ChannelUtils;

import io.reactivex.Observable;

public class SnsHandler {
    protected final boolean disabled = !App.isPaidMode();
    protected final boolean shareEnabled = !disabled || !App.isCyvaBexMode() || ChannelUtils.isOppo(App.getInstance());

    public void onInit(Context context, Bundle data) {

    }

    /**
     * Analytics events also go to the social SDK's own logger; this base handler has none.
     */
    public void logEvent(Context context, String event) {

    }

    public void logEventWithBundle(Context context, String event, Bundle values) {

    }

    public void logBundle(Context context, Bundle values) {

    }

    public void onSocialLogin(Context context, String type, Bundle data) {
        onDone();
    }

    public void onLogout(Context context, String type) {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The request codes of the screens a handler starts for a result; the base handler starts
     * none, so it gives -1, which no request uses.
     */
    public int getPrimaryRequestCode() {
        return -1;
    }

    public int getSecondaryRequestCode() {
        return -1;
    }

    public int getIconRes() {
        return 0;
    }

    public int getTitleRes() {
        return 0;
    }

    public boolean isSupported() {
        return true;
    }

    private void onDone() {
    }

    public Observable<Boolean> share(Activity activity, ShareParams params) {
        return Observable.just(false);
    }

    public Observable<Boolean> shareFallback(Activity activity, ShareParams params) {
        return Observable.just(false);
    }

    public boolean getShareEnabled() {
        return shareEnabled;
    }

    public boolean isFacebookDisabled() {
        return disabled;
    }
}
