/*
 * Hosts a two-player game overlay on a call: it inflates score, avatar and video-surface views,
 * attaches itself to a container the caller supplies, and drives a GameBridge built by
 * GameFactory. show() releases any previous game, then creates and binds a new one and defers
 * reset() to a later pass of the game layer's message queue. hide() announces the stop, saves the
 * max scores into the GameRecord and detaches. Score state lives in the bridge's Bundle: onReady
 * updates it and updateScoreTexts reads it back. Incoming messages enter through handleMessage,
 * and every outgoing event, including stream data and visibility changes, goes as a string event
 * to one GameEventReceiver.
 */
package com.zenrimex.cyvabex.call.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.call.game.avatar.AvatarHelper;
import com.zenrimex.cyvabex.call.game.avatar.GameFactory;
import com.zenrimex.cyvabex.call.game.engine.GameBridge;
import com.zenrimex.cyvabex.call.game.engine.GameCallback;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

/**
 * 游戏浮层View
 */
public class GameLayerView extends RelativeLayout implements GameCallback {

    /**
     * Receives each outgoing event as a name plus optional string parameters, for example
     * "send_stream_data" with a key and a value.
     */
    public interface GameEventReceiver {
        void onGameEvent(String event, String... params);
    }

    private Activity activity;
    private ViewGroup surfaceContainer;
    private ViewGroup gameLayer;
    private ViewGroup scorePanel;
    private TextView myScoreText;
    private TextView peerScoreText;
    private TextView myMaxScoreText;
    private TextView peerMaxScoreText;
    private RelativeLayout peerSurfaceView;
    private RelativeLayout mySurfaceView;

    private ImageView myAvatar;
    private ImageView peerAvatar;

    /**
     * Set by show() and cleared by releaseGame(); isGameRunning() and most guards in this class
     * test it for null.
     */
    private GameBridge gameController;

    private String myUri;
    private String peerUri;
    private String gameName;
    /**
     * The record passed to show(); saveMaxScores writes the bridge's max scores back into it when
     * the game is released.
     */
    private GameRecord gameScore;
    /**
     * True when this side joined through a peer's invitation. show() then sends no invitation or
     * sync start of its own, and handleMessage forwards no incoming invitation.
     */
    private boolean invited;

    private GameEventReceiver eventReceiver;

    public GameLayerView(Activity context) {
        this(context, null);
    }

    public GameLayerView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLayerView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Activity context) {
        activity = context;
        LayoutInflater.from(activity).inflate(R.layout.layer_game, this, true);

        gameLayer = findViewById(R.id.game_layer);
        myScoreText = findViewById(R.id.game_score_my_current);
        peerScoreText = findViewById(R.id.game_score_peer_current);
        myMaxScoreText = findViewById(R.id.game_score_my_max);
        peerMaxScoreText = findViewById(R.id.game_score_peer_max);
        myAvatar = findViewById(R.id.avatar_me);
        peerAvatar = findViewById(R.id.avatar_peer);
        peerSurfaceView = findViewById(R.id.peer_video_game_surface);
        mySurfaceView = findViewById(R.id.my_video_game_surface);
        scorePanel = findViewById(R.id.layout_game_score);

        CircleButton quitButton = findViewById(R.id.quit);
        // Waits for the first layout so the notch height can be read, then removes itself so the
        // margin is set once, placing the score panel 10dp below the notch.
        quitButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(quitButton, this);
                int top = StatusBarUtils.getNotchHeight(activity);
                setGameScorePaddingTop(top + DensityUtils.dpToPx(activity, 10.0F));
            }
        });
        styleQuitButton(quitButton, R.drawable.image_share_close);
        quitButton.setOnClickListener(this::onQuitClick);
    }

    private void onQuitClick(View button) {
        notifyEventReceiver("request_hide");
    }

    public void setEventReceiver(GameEventReceiver eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    public void setGameScorePaddingTop(int t) {
        ViewUtils.setTopMargin(scorePanel, t);
    }

    public ViewGroup getPeerSurfaceView() {
        return peerSurfaceView;
    }

    public void setPeerSurfaceBackgroundColor(int color) {
        peerSurfaceView.setBackgroundColor(color);
    }

    public ViewGroup getMySurfaceView() {
        return mySurfaceView;
    }

    public void setMySurfaceBackgroundColor(int color) {
        mySurfaceView.setBackgroundColor(color);
    }

    /**
     * Reads the four score ints from the bridge's state Bundle, where keys never written read as
     * 0; the game must be running.
     */
    private void updateScoreTexts() {
        Bundle bundle = gameController.getState();
        myScoreText.setText(String.valueOf(bundle.getInt("my_current_score")));
        peerScoreText.setText(String.valueOf(bundle.getInt("peer_current_score")));
        myMaxScoreText.setText(String.valueOf(bundle.getInt("my_max_score")));
        peerMaxScoreText.setText(String.valueOf(bundle.getInt("peer_max_score")));
    }

    private void styleQuitButton(CircleButton quitButton, int quitDrawable) {
        Resources resources = activity.getResources();
        quitButton.setStroke(2, resources.getColor(R.color.call_menu_default_stroke_color));
        quitButton.setDisabledStroke(2, resources.getColor(R.color.call_menu_default_disabled_stroke_color));
        quitButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_video_normal_color));
        quitButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        quitButton.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
        quitButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        quitButton.setImageResource(quitDrawable);
    }

    /**
     * Stores the peer URI only when it changed, and also writes it into a running bridge's state;
     * the peer avatar is updated only on the next show().
     */
    public void setGamePeerStart(String peerUri) {
        if (!TextUtils.equals(peerUri, this.peerUri)) {
            this.peerUri = peerUri;
            if (gameController != null) {
                gameController.getState().putString("peer_uri", peerUri);
            }
        }
    }

    /**
     * Pauses a running game, then treats a rotation of 90 or 270 degrees as peer view, which keeps
     * it paused and drops the notch offset.
     */
    public void refreshPeerView() {
        if (gameController != null && isGameRunning()) {
            gameController.pauseIfPlaying();
            int rotation = PlatformUtils.getDisplayRotation(activity);
            setPeerView(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        }
    }

    /**
     * destroy() runs before saveMaxScores, and the field is cleared only afterwards, because
     * saveMaxScores returns at once when gameController is null.
     */
    private void releaseGame() {
        if (gameController != null) {
            gameController.destroy();
            saveMaxScores();
            gameController = null;
        }
    }

    /**
     * Releasing first saves the previous game's max scores into its own record before the fields
     * below are overwritten.
     */
    public void show(String gameName, String myUri, ViewGroup svContainer, GameRecord gameScore, boolean invited) {
        releaseGame();

        this.gameName = gameName;
        this.myUri = myUri;
        this.surfaceContainer = svContainer;
        // Detaching from a previous parent avoids the IllegalStateException that addView throws
        // for a child that already has a parent; -1 is MATCH_PARENT.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.surfaceContainer.addView(this, new ViewGroup.LayoutParams(-1, -1));

        AvatarHelper.setAvatar(myAvatar, myUri);
        // Uses the peer URI stored by setGamePeerStart; while it is null or empty, AvatarHelper
        // leaves the view unchanged.
        AvatarHelper.setAvatar(peerAvatar, peerUri);

        this.invited = invited;
        // Only the inviting side starts sync. For the flappy game it sends the sync value that the
        // peer maps back to a game name in handleMessage, then sends the invitation itself.
        if (!invited) {
            notifyEventReceiver("layer_sync_start", GameFactory.isFlappyGame(this.gameName) ? "sync_game_flappy_2015" : null);
            notifyEventReceiver("send_stream_data", "game_invitation", this.gameName);
        }
        this.surfaceContainer.setVisibility(View.VISIBLE);

        // createGame builds a scene only for the flappy game name, and it inserts that scene's
        // view into gameLayer.
        gameController = GameFactory.createGame(activity, this.gameName, gameLayer);
        gameController.setListener(this);
        gameController.getState().putString("peer_uri", peerUri);
        gameController.bindModel(gameScore);
        this.gameScore = gameScore;

        // reset() is posted to the game layer's queue so it runs after show() returns, and
        // startGame checks the field again in case hide() ran in between.
        gameLayer.post(this::startGame);

        notifyEventReceiver("shown");
    }

    private void startGame() {
        if (gameController != null) {
            gameController.reset();
        }
    }

    /**
     * The stop event carries the bridge's sync value before the release clears the controller, so
     * the peer can compare it with its own game's value.
     */
    public void hide() {
        if (gameController != null) {
            notifyEventReceiver("layer_sync_stop", gameController.getState().getString("sync_value"));
        }
        releaseGame();

        if (this.surfaceContainer != null) {
            // Clears the whole container, which also removes this view from it.
            this.surfaceContainer.removeAllViews();
        }

        notifyEventReceiver("hidden");
    }

    public boolean isGameRunning() {
        return gameController != null;
    }

    /**
     * Routes one incoming key and data pair and returns whether it was consumed. An invitation is
     * always consumed, but it is forwarded only for the flappy game when this side neither joined
     * by invitation nor runs a game. A sync start maps the sync value to a game name. A sync stop
     * asks to hide only when it matches the running game's sync value. Any other key goes to
     * loadScene when it equals the running game's remote key.
     */
    public boolean handleMessage(String key, String data) {
        boolean handled = false;

        if ("game_invitation".equals(key)) {
            if (!invited && gameController == null) {
                if (GameFactory.isFlappyGame(data)) {
                    notifyEventReceiver("invitation", data);
                }
            }
            handled = true;
        } else if (isSyncStartKey(key)) {
            String gameName = GameFactory.syncToGameName(data);
            if (gameName != null) {
                notifyEventReceiver("invitation", gameName);
                handled = true;
            }
        } else if (isSyncStopKey(key)) {
            if (gameController != null && TextUtils.equals(gameController.getState().getString("sync_value"), data)) {
                notifyEventReceiver("request_hide");
                handled = true;
            }
        } else {
            if (gameController != null && TextUtils.equals(gameController.getState().getString("remote_key"), key)) {
                gameController.loadScene(data);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Copies the bridge's max scores into the record given to the last show(); that record must
     * not be null while a game runs.
     */
    private void saveMaxScores() {
        if (gameController == null) {
            return;
        }
        int myMaxScore = gameController.getState().getInt("my_max_score");
        int peerMaxScore = gameController.getState().getInt("peer_max_score");
        gameScore.myMaxScore = myMaxScore;
        gameScore.peerMaxScore = peerMaxScore;
    }

    /**
     * Peer view pauses the game and places the score panel 10dp from the top. Otherwise play
     * resumes and the notch height is added, matching the offset set after the first layout; the
     * game must be running.
     */
    public void setPeerView(boolean isPeerView) {
        gameController.setPaused(isPeerView);
        if (isPeerView) {
            setGameScorePaddingTop(DensityUtils.dpToPx(activity, 10.0F));
        } else {
            setGameScorePaddingTop(StatusBarUtils.getNotchHeight(activity) + DensityUtils.dpToPx(activity, 10.0F));
        }
    }

    /**
     * Stores the reported score for the local or the peer player and raises that player's max when
     * it is beaten. For example, with a max of 12, a report of 15 sets both current and max to 15,
     * while a report of 9 changes only current. The labels are then refreshed.
     */
    @Override
    public void onReady(boolean isMe, int currentScore) {
        Bundle state = gameController.getState();
        if (isMe) {
            state.putInt("my_current_score", currentScore);
            if (currentScore > state.getInt("my_max_score")) {
                state.putInt("my_max_score", currentScore);
            }
        } else {
            state.putInt("peer_current_score", currentScore);
            if (currentScore > state.getInt("peer_max_score")) {
                state.putInt("peer_max_score", currentScore);
            }
        }
        updateScoreTexts();
    }

    /**
     * Forwards the score to the receiver as a string for sending to the peer.
     */
    @Override
    public void onScore(String key, int value) {
        notifyEventReceiver("send_update_score", key, String.valueOf(value));
    }

    /**
     * Sends the state the game wants mirrored as stream data; on the other side, handleMessage
     * passes it to loadScene when the key matches that game's remote key.
     */
    @Override
    public void onRemoteSet(String key, String value) {
        notifyEventReceiver("send_stream_data", key, value);
    }

    private void notifyEventReceiver(String event, String... params) {
        if (eventReceiver != null) {
            eventReceiver.onGameEvent(event, params);
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null key gives false.
     */
    public static boolean isSyncStartKey(String key) {
        return "sync_start_key".equals(key);
    }

    public static boolean isSyncStopKey(String key) {
        return "sync_stop_key".equals(key);
    }
}
