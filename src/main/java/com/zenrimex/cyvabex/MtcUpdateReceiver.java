/*
 * Responds to a tap on an update notification. It logs an analytics event, then opens the URL from
 * the "extra_url" extra in whichever app handles ACTION_VIEW. A missing or empty URL is ignored
 * after logging. The launch needs FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
 * activity, and a missing handler is caught and printed.
 */
package com.zenrimex.cyvabex;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.ui.MtcDelegate;

public class MtcUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AnalyticsHelper.onEvent(context, "update_notification_select", null);
        final String extraUrl = intent.getStringExtra("extra_url");
        if (TextUtils.isEmpty(extraUrl)) {
            return;
        }

        // On newer versions the URL is opened after a one second delay.
        if (AndroidVersion.isApi21OrLater()) {
            // The delayed launch runs on MtcDelegate's handler, and the lambda keeps the
            // receiver's context and URL.
            MtcDelegate.handler.postDelayed(() -> viewUrlAfterDelay(context, extraUrl), 1000);
        } else {
            viewUrl(context, extraUrl);
        }
    }

    private void viewUrlAfterDelay(Context context, String extraUrl) {
        viewUrl(context, extraUrl);
    }

    private void viewUrl(Context context, String extraUrl) {
        try {
            // Uri.parse accepts any string, so a URL that no app can open only shows up as
            // ActivityNotFoundException.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(extraUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
