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

    public void onSocialLogin(Context context, String type, Bundle data) {
        onDone();
    }

    public void onLogout(Context context, String type) {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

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
}
