/*
 * Handles links that open the app, then finishes at once. Web links and the app's own scheme go to
 * MainActivity, or to the ongoing call if there is one, and are logged as an invite open. Any
 * other URI has its query parameters posted to a statistics URL. It then shows the ongoing call
 * or, when the host is main, opens the friends tab.
 */
package com.zenrimex.cyvabex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.manager.CallManager;
import com.cyvabex.R;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HandleUriActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleUri();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleUri reads the new link's data.
        setIntent(intent);
        handleUri();
    }

    private void handleUri() {
        Uri uri = getIntent().getData();
        // A missing URI yields an empty scheme, which matches none of the three schemes and takes
        // the statistics branch, where the null check skips the post.
        String scheme = uri == null ? "" : uri.getScheme();
        if (TextUtils.equals(scheme, "https")
                || TextUtils.equals(scheme, "http")
                || TextUtils.equals(scheme, App.isMeetingMode() ? "juphoonmeeting" : "cyvabex")) {
            if (CallManager.getInstance().isInCall()) {
                CallManager.getInstance().showCurrentCall(this);
            } else {
                MainActivity.launchWithUri(this, uri, "HandleUriActivity");
                EventTracker.trackEventPairs(this, "inviteOpen", new String[] {"type", scheme});
            }
        } else {
            // Building the request can throw, for example on a malformed statistics URL. The error
            // is printed and navigation still proceeds.
            try {
                if (uri != null) {
                    postStatistics(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CallManager.getInstance().isInCall()) {
                CallManager.getInstance().showCurrentCall(this);
            } else if (uri != null && "main".equals(uri.getHost())) {
                MainActivity.launchTab(this, MainActivity.TAB_FRIENDS, "HandleUriActivity");
            }
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }

    private void postStatistics(Uri uri) {
        Set<String> paramsNameSet = uri.getQueryParameterNames();
        FormBody.Builder builder = new FormBody.Builder();
        for (String param : paramsNameSet) {
            // Names come from a set and getQueryParameter returns the first value, so a name
            // repeated in the query is sent once, with its first value.
            builder.add(param, uri.getQueryParameter(param));
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(HttpUrl.get(getString(R.string.channel_statistics_url)))
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();
        // The call runs asynchronously and both outcomes are only logged; the activity finishes
        // without waiting.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                logDebug("postInformationToStatisticServer post onFailure() e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logDebug("postInformationToStatisticServer post onResponse() response="
                        + response.body().string());
            }
        });
    }

    @Override
    public String getLogTag() {
        return "HandleUriActivity";
    }

}
