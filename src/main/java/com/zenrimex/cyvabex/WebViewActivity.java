/*
 * Shows the page named by the web_url extra in a SuperJsWebView, with a progress bar, a toolbar
 * title and a menu for forward, stop, reload, opening in another app and sharing. Every static
 * start overload leads to startWithFrom. That method first offers the URL to
 * SuperJsWebView.handleExternalUrl and otherwise launches this activity in a new task with the
 * url, title and from extras. getWebUrl adds an http prefix when the URL has no network or market
 * scheme. The rest of the activity uses that adjusted URL for loading, host checks, opening and
 * sharing.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

public class WebViewActivity extends BaseWebViewActivity {
    /**
     * Source tag taken from the intent; it is passed to the web view for tracking and to the share
     * parameters.
     */
    private String from;
    /**
     * Title supplied by the caller; while set, it overrides page titles as long as the view has no
     * back history.
     */
    private String title;

    @BindView(R.id.bridgeWebView) SuperJsWebView mWebView;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected boolean shouldAssistKeyboard() {
        return true;
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected SuperJsWebView getWebView() {
        return mWebView;
    }

    @Override
    protected boolean isJsHandlerEnabled() {
        // Only pages on the two listed domains return true, and an empty URL is refused before
        // parsing. The host is taken from getWebUrl, so a bare 'cyvabex.com' still yields that
        // host once http is prefixed.
        String url = getIntent().getStringExtra("web_url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(getWebUrl()).getHost();
        return isHostInDomain(host, "cyvabex.com") || isHostInDomain(host, "juscall.global");
    }

    /**
     * Case-insensitive match of the domain itself or any subdomain. The leading dot makes
     * 'a.cyvabex.com' pass but 'ajustalk.com' fail. Locale.ROOT keeps lower-casing independent of
     * the device language. A null or empty host fails.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        title = intent.getStringExtra("title");
        // The toolbar uses a close icon, and its home action is handled as finish in
        // onOptionsItemSelected.
        UiUtils.setupToolbar(this, title, ContextCompat.getColor(this, R.color.text_color_secondary), R.drawable.ic_close_dark);

        mWebView.setTrackFrom(from);
        mWebView.setSuperJsWebChromeClient(new SuperJsWebView.WebChromeListener() {
            @Override
            public void onProgressChanged(SuperJsWebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // At 100 the bar is hidden; any other value, such as 40, shows the bar and sets
                // its progress to 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(SuperJsWebView webView, String value) {
                super.onReceivedTitle(webView, value);
                // The page title passes through the overridden setTitle, which may replace it with
                // the caller's title.
                setTitle(value);
            }
        });
        mWebView.setSuperJsWebViewClient(new SuperJsWebView.WebViewListener() {
            @Override
            public void onPageFinished(SuperJsWebView webView, String url, boolean busy) {
                super.onPageFinished(webView, url, busy);
                // The title is refreshed again when the page finishes, in case no title callback
                // arrived.
                setTitle(webView.getTitle());
            }
        });
        mWebView.loadUrl(getWebUrl());
    }

    @Override
    public void setTitle(CharSequence value) {
        // For example, with title "Help", the first page shows "Help" whatever it reports, and
        // after following a link, canGoBack turns true and the page's own title is shown.
        if (!TextUtils.isEmpty(title) && !mWebView.canGoBack()) {
            value = title;
        }
        // Skips the framework call when the title would not change.
        if (!TextUtils.equals(getTitle(), value)) {
            super.setTitle(value);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stop and reload are shown as opposites of the loading state, so exactly one of them is
        // visible whenever the menu is prepared.
        UiUtils.setMenuItemVisible(menu, R.id.action_forward, mWebView.canGoForward());
        UiUtils.setMenuItemVisible(menu, R.id.action_stop, mWebView.isLoadingState());
        UiUtils.setMenuItemVisible(menu, R.id.action_reload, !mWebView.isLoadingState());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_forward) {
            mWebView.goForward();
            return true;
        } else if (id == R.id.action_stop) {
            mWebView.stopLoading();
            return true;
        } else if (id == R.id.action_reload) {
            mWebView.reload();
            return true;
        } else if (id == R.id.action_open) {
            // Hands the adjusted URL to another app through a VIEW intent.
            SocialLauncher.startIntent(this, new Intent(Intent.ACTION_VIEW, Uri.parse(getWebUrl())));
            return true;
        } else if (id == R.id.action_share) {
            // Uses the current title when it is non-empty, otherwise the text from
            // ShareMessage.addMeText, and shares it together with the adjusted URL.
            String title = !TextUtils.isEmpty(getTitle()) ? String.valueOf(getTitle()) : ShareMessage.addMeText();
            ShareDialog.showShareSheet(this, getString(R.string.Share), new ShareParams.Builder(6,
                    from, new ShareMessage.Builder(title, getWebUrl()).build()).setAvatarShown(true).build());
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Item ids not listed above are reported as not handled.
        return false;
    }

    // Addresses without a network or market scheme are opened over http
    private String getWebUrl() {
        String url = getIntent().getStringExtra("web_url");
        if (URLUtil.isNetworkUrl(url) || url.startsWith("market://")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    @Override
    public String getLogTag() {
        return "WebViewActivity";
    }

    public static void start(Context context, String webUrl) {
        // The convenience overloads fill in a new Object, a null title where none is given, and
        // "web" as the source before reaching startWithFrom.
        startWithObject(context, new Object(), webUrl);
    }

    public static void start(Context context, String webUrl, String title) {
        startWithTitle(context, new Object(), webUrl, title);
    }

    public static void startWithObject(Context context, Object object, String webUrl) {
        startWithTitle(context, object, webUrl, null);
    }

    public static void startWithTitle(Context context, Object object, String webUrl, String title) {
        startWithFrom(context, object, webUrl, title, "web");
    }

    public static void startWithFrom(Context context, Object object, String webUrl,
                                     String title, String from) {
        // The web view may take over the URL itself
        if (SuperJsWebView.handleExternalUrl(context, object, webUrl, from)) {
            // When the web view takes over the URL, no activity is started.
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        // The new-task flag lets this start from a non-activity context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_url", webUrl);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
