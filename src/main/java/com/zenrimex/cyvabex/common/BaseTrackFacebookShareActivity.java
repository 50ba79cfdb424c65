/*
 * Activity base that passes activity results to the application's SnsHandler when the request code
 * matches one of the two codes the handler exposes.
 */
package com.zenrimex.cyvabex.common;

import android.content.Intent;

import com.zenrimex.cyvabex.rx.lifecycle.RxAppCompatActivity;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.facebook.SnsHandler;

public class BaseTrackFacebookShareActivity extends RxAppCompatActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored, after the superclass has handled it, when either the App instance
        // or its SnsHandler component is null.
        App app = App.getInstanceFrom(this);
        SnsHandler snsHandler = app == null ? null : app.getJComponent();
        if (snsHandler == null) {
            return;
        }
        // The request code is compared with the values of getIconRes and getTitleRes; any other
        // code is left to the superclass.
        if (requestCode == snsHandler.getIconRes() || requestCode == snsHandler.getTitleRes()) {
            snsHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
