/*
 * Shows a web game page in a SuperJsWebView with a close button and a loading indicator, and
 * connects that page to native code. start stores the friend and type, then loads the URL. The
 * page calls the registered JS handlers: initWeb reads back user and friend info, loadingSuccess
 * reveals the page, and the rest are passed as named events to the single EventReceiver. Native
 * code sends messages to the page through receiveMessage. A load error, the close item and
 * finishWeb all emit web_close_web_game, and teardown is left to the receiver, which calls
 * destroyWebView.
 */
package com.zenrimex.cyvabex.gamewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ActionMenuView;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cyvabex.R;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserInfoJson;
import com.zenrimex.cyvabex.view.SuperJsWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWebViewLayout extends FrameLayout {

    /**
     * Each event name, such as web_send_message, arrives with the page's raw data string as its
     * only argument.
     */
    public interface EventReceiver {
        void onEvent(String event, String... args);
    }

    private ActionMenuView menuView;
    private SuperJsWebView webView;
    private View loadingView;

    private Person friend;
    private String type;
    private EventReceiver eventReceiver;

    /**
     * Read from outside this class. It is true only after the page answers isGameListView with
     * "1", and is reset to false at each page start.
     */
    public boolean gameListView;

    public GameWebViewLayout(Context context) {
        this(context, null);
    }

    public GameWebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_game_web, this, true);
        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.aiv_load);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setSuperJsWebViewClient(new SuperJsWebView.WebViewListener() {
            @Override
            public void onPageStarted(SuperJsWebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // While the web view is invisible, the loading indicator and close menu are shown,
                // and the list flag waits for a new answer.
                gameListView = false;
                setWebViewVisible(false);
            }

            @Override
            public void onReceivedError(SuperJsWebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error is handled as the game closing, with an empty config string.
                notifyWebClosed("");
            }
        });
        webView.registerJsHandler("initWeb", this::onInitWeb);
        webView.registerJsHandler("finishWeb", this::onFinishWeb);
        webView.registerJsHandler("writeLog", this::onWriteLog);
        webView.registerJsHandler("sendMessage", this::onSendMessage);
        webView.registerJsHandler("track", this::onTrack);
        webView.registerJsHandler("loadingSuccess", this::onLoadingSuccess);
        webView.registerJsHandler("inviteFriend", this::onInviteFriend);
        initMenu();
    }

    private void initMenu() {
        menuView = findViewById(R.id.menuExit);
        MenuItem item = menuView.getMenu().add(Menu.NONE, 1, 0, R.string.Close);
        // The close icon is tinted opaque white and always shown as an action.
        item.setIcon(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(getContext(), R.drawable.ic_close_dark), 0xffffffff)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuView.setOnMenuItemClickListener(this::onMenuItemClicked);
    }

    private boolean onMenuItemClicked(MenuItem item) {
        notifyWebClosed("");
        return true;
    }

    /**
     * Must be called before the page sends initWeb, because onInitWeb reads friend without a null
     * check. Returns this so calls can be chained.
     */
    public GameWebViewLayout start(String url, Person friend, String type) {
        this.friend = friend;
        this.type = type;
        webView.loadUrl(url);
        return this;
    }

    private void onInitWeb(String data, CallBackFunction callback) {
        try {
            // Adds the friend fields and type to the user info JSON. On a JSONException the
            // callback is skipped, so the page gets no reply.
            JSONObject o = UserInfoJson.buildUserInfoJson(getContext());
            o.put("friendUid", friend.getUid());
            o.put("friendNickname", friend.getDisplayName());
            o.put("friendAvatarUrl", friend.getAvatarSmall());
            o.put("type", type);
            callback.onCallBack(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page's data string is passed on unchanged as the close config.
     */
    private void onFinishWeb(String data, CallBackFunction callback) {
        notifyWebClosed(data);
    }

    private void onWriteLog(String data, CallBackFunction callback) {
        Logger.info(getFormatTag(), data);
    }

    private void onSendMessage(String data, CallBackFunction callback) {
        dispatchEvent("web_send_message", data);
    }

    private void onTrack(String data, CallBackFunction callback) {
        dispatchEvent("web_track", data);
    }

    private void onLoadingSuccess(String data, CallBackFunction callback) {
        setWebViewVisible(true);
        dispatchEvent("web_loading_success", data);
        // The reply sets gameListView later and asynchronously, so the flag can still hold the old
        // value right after this call.
        webView.evaluateJsWithCallback("isGameListView", "", this::updateGameListView);
    }

    private void updateGameListView(String s) {
        gameListView = "1".equals(s);
    }

    private void onInviteFriend(String data, CallBackFunction callback) {
        dispatchEvent("web_invite_friend", data);
    }

    public void setEventReceiver(EventReceiver eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    /**
     * When no receiver has been set, events are dropped.
     */
    private void dispatchEvent(String event, String... args) {
        if (eventReceiver != null) {
            eventReceiver.onEvent(event, args);
        }
    }

    public void receiveMessage(String msg) {
        webView.evaluateJs("receiveMessage", msg);
    }

    /**
     * The web view is destroyed first, and then this layout removes itself from its parent, if it
     * has one.
     */
    public void destroyWebView() {
        webView.destroyWebView();
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void notifyWebClosed(String config) {
        dispatchEvent("web_close_web_game", config);
    }

    /**
     * The web view is made INVISIBLE rather than GONE, so it keeps its size in the layout while
     * loading.
     */
    private void setWebViewVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.GONE : View.VISIBLE);
        menuView.setVisibility(visible ? View.GONE : View.VISIBLE);
        webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private String getFormatTag() {
        return "GameWebViewLayout";
    }
}
