/*
 * Shows a two-player game over a parent view and connects it to the peer. start attaches this
 * layout to the parent, creates a GameBridge through GameFactory, puts the peer URI into the
 * bridge's state Bundle and binds a GameRecord; hide sends a sync stop, destroys the bridge and
 * clears the parent. Everything sent outward goes through one EventListener as a named event with
 * string arguments, while peer messages come in through onGameMessage. The bridge reports scores
 * through GameCallback; they are kept in its state Bundle and drawn by updateScores.
 */
package com.zenrimex.cyvabex.call.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.call.game.avatar.AvatarHelper;
import com.zenrimex.cyvabex.call.game.avatar.GameFactory;
import com.zenrimex.cyvabex.call.game.engine.GameBridge;
import com.zenrimex.cyvabex.call.game.engine.GameCallback;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.ViewUtils2;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class GameLayout extends RelativeLayout implements GameCallback {

    /**
     * Receives every outgoing event: "shown", "hidden", "invitation", "request_hide",
     * "layer_sync_start", "layer_sync_stop", "send_stream_data" and "send_update_score". An
     * argument may be null, such as the sync value for any game other than flappy_2015.
     */
    public interface EventListener {
        void onEvent(String event, String... args);
    }

    @BindView(R.id.peer_surface)
    RelativeLayout peerSurface;

    @BindView(R.id.my_surface)
    RelativeLayout mySurface;

    @BindView(R.id.btn_quit)
    CircleButton btnQuit;

    @BindView(R.id.game_my_current_score)
    TextView mTextViewMyCurrentScore;

    @BindView(R.id.game_peer_current_score)
    TextView mTextViewPeerCurrentScore;

    @BindView(R.id.game_my_max_score)
    TextView mTextViewMyMaxScore;

    @BindView(R.id.game_peer_max_score)
    TextView mTextViewPeerMaxScore;

    @BindView(R.id.game_avatar_me)
    ImageView mImageViewAvatarMe;

    @BindView(R.id.game_avatar_peer)
    ImageView mImageViewAvatarPeer;

    @BindView(R.id.game_score)
    ViewGroup mGameScore;

    private EventListener eventListener;

    /**
     * peerUri may be set through setGamePeerStart before start and is copied into each new
     * session; it stays null if never set.
     */
    private String myUri;
    private String peerUri;

    /**
     * Null before start and after releaseSession; isStarted reports exactly this.
     */
    private GameBridge gameSession;
    private String gameName;
    private GameRecord gameConfig;
    private ViewGroup parentView;
    /**
     * Set by each start. While it is true, peer game_invitation messages are consumed without
     * raising "invitation".
     */
    private boolean isIncoming;

    public GameLayout(Activity activity) {
        this(activity, null);
    }

    public GameLayout(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public GameLayout(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        inflateLayout(activity);
    }

    private void inflateLayout(Activity activity) {
        LayoutInflater.from(activity).inflate(R.layout.layout_game, this, true);
        ButterKnife.bind(this, this);
        styleButton(btnQuit, R.drawable.ic_game_quit);
    }

    public void setEventReceiver(EventListener receiver) {
        this.eventListener = receiver;
    }

    public void setGameScorePaddingTop(int topPadding) {
        ViewUtils2.setTopPadding(btnQuit, topPadding);
        ViewUtils2.setTopPadding(mGameScore, topPadding);
    }

    public ViewGroup getPeerSurfaceView() {
        return peerSurface;
    }

    public void setPeerSurfaceBackgroundColor(int color) {
        peerSurface.setBackgroundColor(color);
    }

    public ViewGroup getMySurfaceView() {
        return mySurface;
    }

    public void setMySurfaceBackgroundColor(int color) {
        mySurface.setBackgroundColor(color);
    }

    /**
     * Bundle.getInt gives 0 for missing keys, so scores not yet reported show as 0; a live session
     * is required.
     */
    private void updateScores() {
        Bundle data = gameSession.getState();
        mTextViewMyCurrentScore.setText(String.valueOf(data.getInt("my_current_score")));
        mTextViewPeerCurrentScore.setText(String.valueOf(data.getInt("peer_current_score")));
        mTextViewMyMaxScore.setText(String.valueOf(data.getInt("my_max_score")));
        mTextViewPeerMaxScore.setText(String.valueOf(data.getInt("peer_max_score")));
    }

    private void styleButton(final CircleButton button, int drawableRes) {
        button.setNormalStroke(2, ContextCompat.getColor(getContext(), R.color.game_quit_stroke_normal));
        button.setPressedStroke(2, ContextCompat.getColor(getContext(), R.color.game_quit_stroke_pressed));
        button.setBackgroundNormalColor(ContextCompat.getColor(getContext(), R.color.game_quit_background_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(getContext(), R.color.game_quit_background_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(getContext(), R.color.game_quit_background_selected));
        button.setBackgroundDisabledColor(ContextCompat.getColor(getContext(), R.color.game_quit_background_disabled));
        button.setImageResource(drawableRes);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so repeating the same URI changes nothing. A
     * running session gets the new URI at once; later sessions get it at start.
     */
    public void setGamePeerStart(String peerUri) {
        if (TextUtils.equals(peerUri, this.peerUri)) {
            return;
        }
        this.peerUri = peerUri;
        if (gameSession != null) {
            gameSession.getState().putString("peer_uri", peerUri);
        }
    }

    /**
     * Pauses a playing game, then reapplies the pause state and padding for the current network
     * type; with no session it does nothing.
     */
    public void refreshLayout() {
        if (gameSession != null) {
            gameSession.pauseIfPlaying();
            int networkType = NetworkUtils.getNetworkType(getContext());
            setPeerView(networkType == 1 || networkType == 3);
        }
    }

    /**
     * Max scores are copied into the GameRecord before destroy so they outlive the bridge; keys
     * never set read as 0.
     */
    private void releaseSession() {
        if (gameSession != null) {
            gameConfig.myMaxScore = gameSession.getState().getInt("my_max_score");
            gameConfig.peerMaxScore = gameSession.getState().getInt("peer_max_score");
            gameSession.destroy();
            gameSession = null;
        }
    }

    public void start(String gameName, String myUri, ViewGroup parentView, GameRecord gameConfig, boolean incoming) {
        // This uses the previous gameConfig, which is replaced only at the end of start, so old
        // scores land in the old record.
        releaseSession();

        this.gameName = gameName;
        this.myUri = myUri;
        this.parentView = parentView;
        // addView needs this layout to be without a parent, so hide, which removes parentView's
        // children, must run before starting again into a parent.
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.parentView.setVisibility(View.VISIBLE);

        AvatarHelper.setAvatar(mImageViewAvatarMe, this.myUri);
        AvatarHelper.setAvatar(mImageViewAvatarPeer, this.peerUri);

        isIncoming = incoming;
        // Only the starting side announces the game. A gameName of "flappy_2015" sends
        // layer_sync_start with "sync_game_flappy_2015"; any other name sends it with null.
        // game_invitation then carries the name.
        if (!incoming) {
            String syncValue = null;
            if ("flappy_2015".equals(gameName)) {
                syncValue = "sync_game_flappy_2015";
            }
            dispatchEvent("layer_sync_start", syncValue);
            dispatchEvent("send_stream_data", "game_invitation", gameName);
        }

        // The bridge gets peer_uri, then the record, then reset, before setPeerView, which needs a
        // non-null session.
        gameSession = GameFactory.createGame(getContext(), gameName, this);
        gameSession.setListener(this);
        gameSession.getState().putString("peer_uri", peerUri);
        gameSession.bindModel(gameConfig);
        gameSession.reset();
        this.gameConfig = gameConfig;
        // Network types 1 and 3 set isUseTcp, which pauses the game and uses the smaller padding.
        int networkType = NetworkUtils.getNetworkType(getContext());
        boolean isUseTcp = networkType == 1 || networkType == 3;
        setPeerView(isUseTcp);
        dispatchEvent("shown");
    }

    public void hide() {
        if (gameSession != null) {
            // The sync stop goes out before releaseSession, which nulls the session holding
            // sync_value.
            dispatchEvent("layer_sync_stop", gameSession.getState().getString("sync_value"));
        }
        releaseSession();
        if (parentView != null) {
            // removeAllViews clears every child of parentView, not only this layout.
            parentView.removeAllViews();
        }
        dispatchEvent("hidden");
    }

    public boolean isStarted() {
        return gameSession != null;
    }

    /**
     * Returns true when the message was handled here. game_invitation is always consumed. A sync
     * start raises "invitation" with the mapped game name, or returns false if nothing maps. A
     * sync stop hides only when its value matches the session's sync_value. Any other key feeds
     * loadScene when it equals the session's remote_key.
     */
    public boolean onGameMessage(String key, String value) {
        if ("game_invitation".equals(key)) {
            // peer发出游戏邀请，并且自己没有在玩游戏
            if (!isIncoming && gameSession == null && GameFactory.isFlappyGame(value)) {
                dispatchEvent("invitation", value);
            }
            return true;
        } else if (isSyncStartKey(key)) {
            value = GameFactory.syncToGameName(value);
            if (value == null) {
                return false;
            }
            dispatchEvent("invitation", value);
            return true;
        } else if (isSyncStopKey(key)) {
            if (gameSession != null && TextUtils.equals(gameSession.getState().getString("sync_value"), value)) {
                dispatchEvent("request_hide");
                return true;
            }
            return false;
        } else {
            if (gameSession != null && TextUtils.equals(gameSession.getState().getString("remote_key"), key)) {
                gameSession.loadScene(value);
                return true;
            }
            return false;
        }
    }

    /**
     * For example, if the status bar is 48 px and 10 dp converts to 20 px, false gives a padding
     * of 68 px and true gives 20 px.
     */
    public void setPeerView(boolean isUseTcp) {
        gameSession.setPaused(isUseTcp);
        if (isUseTcp) {
            int paddingTop = DensityUtils.dpToPx(getContext(), 10.0F);
            setGameScorePaddingTop(paddingTop);
        } else {
            int statusHeight = StatusBarUtils.getStatusBarHeight(getContext());
            int paddingTop = statusHeight
                    + DensityUtils.dpToPx(getContext(), 10.0F);
            setGameScorePaddingTop(paddingTop);
        }
    }

    /**
     * The score becomes current and replaces the max only when higher: with a max of 7, a score of
     * 9 sets both to 9, and a later 5 sets current to 5 but keeps the max at 9.
     */
    @Override
    public void onReady(boolean mine, int score) {
        Bundle data = gameSession.getState();
        if (mine) {
            data.putInt("my_current_score", score);
            if (score > data.getInt("my_max_score")) {
                data.putInt("my_max_score", score);
            }
        } else {
            data.putInt("peer_current_score", score);
            if (score > data.getInt("peer_max_score")) {
                data.putInt("peer_max_score", score);
            }
        }
        updateScores();
    }

    @Override
    public void onRemoteSet(String key, String value) {
        dispatchEvent("send_stream_data", key, value);
    }

    @Override
    public void onScore(String event, int score) {
        dispatchEvent("send_update_score", event, String.valueOf(score));
    }

    @OnClick(R.id.btn_quit)
    void quit() {
        dispatchEvent("request_hide");
    }

    /**
     * Without a listener, events are dropped silently.
     */
    private void dispatchEvent(String event, String... args) {
        if (eventListener != null) {
            eventListener.onEvent(event, args);
        }
    }

    /**
     * Exact, case-sensitive match; null gives false.
     */
    public static boolean isSyncStartKey(String key) {
        return "sync_start_key".equals(key);
    }

    public static boolean isSyncStopKey(String key) {
        return "sync_stop_key".equals(key);
    }

}
