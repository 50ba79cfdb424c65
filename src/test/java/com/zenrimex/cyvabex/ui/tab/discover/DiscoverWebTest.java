/*
 * Builds the main screen, switches to Discover and plays the JavaScript bridge exchange by hand on
 * the tab's BridgeWebView, since Robolectric's WebView runs no scripts. It sends the queue signal
 * and then a fetched queue of two messages. It checks that the answer to the message with a
 * callback id is loaded back into the page. It also checks that the other message starts
 * FindContactsActivity.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvabex.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zenrimex.cyvabex.FindContactsActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Discover tab: its page calls the app's JS bridge handlers and gets their answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class DiscoverWebTest {

    @Test
    public void pageCallsReachTheAppsHandlers() throws Exception {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "+12025550177", "Dora");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInUser.idle(2);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        SignedInUser.idle(2);
        DiscoverWebFragment discover = (DiscoverWebFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab_" + MainActivity.TAB_DISCOVER);
        BridgeWebView web = null;
        // Keeps the last BridgeWebView among mWebView's direct children. If there is none, web
        // stays null and the shadow calls below fail.
        for (int i = 0; i < discover.mWebView.getChildCount(); i++) {
            if (discover.mWebView.getChildAt(i) instanceof BridgeWebView) {
                web = (BridgeWebView) discover.mWebView.getChildAt(i);
            }
        }
        assertEquals("file:///android_asset/discover/index.html", shadowOf((WebView) web).getLastLoadedUrl());
        // The app ships that page and the bridge script it brings; the page makes the calls below.
        String page = new Scanner(main.getAssets().open("discover/index.html"), "UTF-8").useDelimiter("\\A").next();
        // Opening and closing the bridge script only proves that the asset exists, since open
        // throws if it does not.
        main.getAssets().open("WebViewJavascriptBridge.js").close();
        assertTrue(page.contains("callHandler('initWeb'") && page.contains("callHandler('clickEvent'"));
        WebViewClient client = shadowOf((WebView) web).getWebViewClient();
        // Called by hand, as the WebView would call it once the page has loaded.
        client.onPageFinished(web, "file:///android_asset/discover/index.html");
        // The page queues two calls and signals the app, which fetches the queue.
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        // Only initWeb carries a callbackId, so only it gets an answer. clickEvent's data is a
        // JSON string nested inside the message.
        String queue = "[{\"handlerName\":\"initWeb\",\"callbackId\":\"cb_page_1\",\"data\":\"\"},"
                + "{\"handlerName\":\"clickEvent\",\"data\":\"{\\\"type\\\":4}\"}]";
        // The fetched queue arrives URL-encoded after the _fetchQueue return path.
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
        SignedInUser.idle(1);
        String answer = shadowOf((WebView) web).getLastLoadedUrl();
        // The answer is delivered by loading a javascript: URL that carries the page's callback
        // id.
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative(")
                && answer.contains("cb_page_1"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("clickEvent type 4 opened nothing", next);
        assertEquals(FindContactsActivity.class.getName(), next.getComponent().getClassName());
    }
}
