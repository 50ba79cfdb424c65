/*
 * Hosts the user-facing resolution for an HMS Status, reports its outcome on RxBus as a
 * PayResultIntent, then finishes. HuaweiEnvChecker launches it and waits on the bus for that post.
 */
package com.zenrimex.cyvabex.hmspay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.support.api.client.Status;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.rx.RxBus;

public class JTHuaweiPayActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Status status = getIntent().getParcelableExtra("status");
        if (status != null && status.hasResolution()) {
            try {
                // Request code 100 must match the check in onActivityResult, and returning here
                // leaves the post to that callback.
                status.startResolutionForResult(this, 100);
                return;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no status, no resolution, or a failed send; the null intent makes
        // the listener treat it as failure.
        RxBus.getInstance().post(new PayResultIntent(null));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            RxBus.getInstance().post(new PayResultIntent(data));
        }
        finish();
    }

    public static void launch(Context context, Status status) {
        Intent intent = new Intent(context, JTHuaweiPayActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    public String getLogTag() {
        return "JTHuaweiPayActivity";
    }
}
