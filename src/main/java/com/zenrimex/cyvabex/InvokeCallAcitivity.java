/*
 * Handles an incoming intent whose data is a "cyvabex" URI. If a user is logged in and the URI has
 * a non-empty authority, the URI goes to CallLauncher.handleCallUri tagged "invoke". The activity
 * finishes either way. With no stored login user it stops MtcService and opens the launch screen
 * instead.
 */
package com.zenrimex.cyvabex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.ui.CallLauncher;

public class InvokeCallAcitivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String avaMtjId = AppPrefs.getLoginedUser(this);
        if (TextUtils.isEmpty(avaMtjId)) {
            goToLogin();
            return;
        }
        Uri uri = getIntent().getData();
        if (uri != null && TextUtils.equals(uri.getScheme(), "cyvabex")
                && !TextUtils.isEmpty(uri.getAuthority())) {
            CallLauncher.handleCallUri(uri, "invoke");
        }

        finish();
    }

    private void goToLogin() {
        // The background service is stopped before routing to login. The flags bring an existing
        // launch screen to the front rather than stacking a new one.
        Intent service = new Intent(this, MtcService.class);
        stopService(service);

        Intent it = new Intent(LaunchActivity.getLaunchAction());
        it.setPackage(getPackageName());
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public String getLogTag() {
        return "InvokeCallAcitivity";
    }
}
