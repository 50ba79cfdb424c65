/*
 * Runs a two-player game inside a call. Two copies of the same layout are shown: one for the local
 * game, the other mirroring the peer. The constructor builds the views, bindModel creates both
 * games, and reset attaches them and starts a loop thread. That thread posts frameTick to the main
 * thread about every 12 ms to drive the local game. Local game events are wrapped in JSON and sent
 * with notifyRemote. Messages from the peer come in through loadScene and are replayed on
 * peerGame, so the peer view is driven by received events rather than by ticks.
 */
package com.zenrimex.cyvabex.call.game.flappy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.call.game.avatar.GameFactory;
import com.zenrimex.cyvabex.call.game.engine.BitmapLoader;
import com.zenrimex.cyvabex.call.game.engine.GameBridge;
import com.zenrimex.cyvabex.call.game.engine.GameEvent;
import com.zenrimex.cyvabex.call.game.engine.GameOverlay;
import com.zenrimex.cyvabex.call.game.engine.GameView;
import com.zenrimex.cyvabex.call.game.engine.Game;
import com.zenrimex.cyvabex.call.game.engine.TouchDownEvent;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallGameScene extends GameBridge {

    /**
     * Both games stay null until bindModel, so bindModel must be called before reset, touches or
     * pause.
     */
    private SantaGame myGame;
    private SantaGame peerGame;
    private Thread loopThread;
    private boolean paused;
    /**
     * Bound to the main looper, so frameTick and every game event it dispatches run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Returns early once paused or destroyed. peerGame is never ticked here.
     */
    private Runnable frameTick = new Runnable() {
        // One instance is reused for every frame.
        private GameEvent tickEvent = new GameEvent("tick");

        @Override
        public void run() {
            if (paused || !running) {
                return;
            }
            if (myGame.isColumnSpawnDue()) {
                myGame.dispatchEvent(SantaGame.createRandomColumnEvent());
            }
            myGame.dispatchEvent(tickEvent);
        }
    };
    /**
     * Read by the loop thread and by frameTick; destroy clears it, which ends both.
     */
    private boolean running = true;

    private final Context context;
    private final LinearLayout container;
    private final RelativeLayout myView;
    private final RelativeLayout peerView;
    private final GameView myGameView;
    private final GameView peerGameView;
    private final View pausedView;

    public CallGameScene(Context context, LinearLayout container) {
        this.context = context;
        int rotation = PlatformUtils.getDisplayRotation(context);

        this.container = container;
        RelativeLayout myViewContainer = (RelativeLayout) container.findViewById(R.id.my_game_view);
        RelativeLayout peerViewContainer = (RelativeLayout) container.findViewById(R.id.peer_game_view);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.game_christmas_scene, null);
        if (AndroidVersion.isApi17OrLater()) {
            // Forcing left-to-right keeps the game layout unmirrored in right-to-left locales on
            // API 17 and later.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        myView = view;
        myViewContainer.addView(myView);
        myGameView = (GameView) view.findViewById(R.id.game_view_call);
        pausedView = view.findViewById(R.id.game_paused);

        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.game_christmas_scene, null);
        if (AndroidVersion.isApi17OrLater()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        peerView = view;
        peerViewContainer.addView(peerView);
        peerGameView = (GameView) view.findViewById(R.id.game_view_call);

        handler = new Handler(Looper.getMainLooper());

        // In landscape (90 or 270 degrees), setPaused(true) makes peer_container visible. In
        // portrait, the layout's own visibility is kept.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setPaused(true);
        }

        Bundle state = new Bundle();
        setState(state);
        // remote_key is read by sendSyncEvent as the channel key for notifyRemote.
        getState().putString("sync_value", "sync_game_flappy_2015");
        getState().putString("game_id", "flappy_2015");
        getState().putString("remote_key", "flappy_game_key");

    }

    @Override
    public void setPaused(boolean paused) {
        View view = container.findViewById(R.id.peer_container);
        view.setVisibility(paused ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindModel(GameRecord model) {
        int myScore = 0;
        int peerScore = 0;
        boolean syncEnabled = false;
        if (model != null) {
            myScore = model.myMaxScore;
            peerScore = model.peerMaxScore;
            syncEnabled = model.syncEnabled;
        }
        getState().putInt("peer_current_score", 0);
        getState().putInt("peer_max_score", peerScore);
        getState().putInt("my_current_score", 0);
        getState().putInt("my_max_score", myScore);

        myGame = new SantaGame(!syncEnabled);
        peerGame = new SantaGame(syncEnabled);
        configureGame(myGame, true);
        configureGame(peerGame, false);
        configureScene(myView, true, !syncEnabled);
        configureScene(peerView, false, syncEnabled);
    }

    public SantaGame getGame(boolean mine) {
        return mine ? myGame : peerGame;
    }

    public RelativeLayout getSceneView(boolean mine) {
        return mine ? myView : peerView;
    }

    public void configureGame(SantaGame game, boolean mine) {
        // Both games use a fixed 1080 by 1080 logical size. The time value 12 is the same figure
        // as the loop thread's frame interval.
        game.setSize(1080.0F, 1080.0F);
        game.setTime(12L);
        game.setRunning(true);

        game.setBitmapLoader(new BitmapResourceProvider(container.getContext()));
        // Only the local game forwards its events to the peer. Both games report state to a
        // GameOverlay.
        if (mine) {
            game.addEventListener(event -> sendEvent(event));
        }
        game.addStateListener(new GameOverlay(mine, this));
    }

    private void sendEvent(GameEvent event) {
        sendSyncEvent(context, event);
    }

    /**
     * Touch handling and the game-over click are wired only on the local scene. The resume button
     * is wired on both. The peer's game-over button is made invisible but keeps its layout space.
     */
    public void configureScene(RelativeLayout view, boolean mine, boolean red) {
        ImageView tvGetReady = (ImageView) view.findViewById(R.id.ready);
        tvGetReady.setImageResource(red ? R.drawable.get_ready_red : R.drawable.get_ready_blue);

        View tap = view.findViewById(R.id.tap).findViewById(R.id.tap);
        tap.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);

        View overlayGameOver = view.findViewById(R.id.game_over_button);
        if (mine) {
            view.setOnTouchListener((v, event) -> onTouch(v, event));
            overlayGameOver.setOnClickListener(v -> onGameOverClick(v));
        }

        View overlayPaused = view.findViewById(R.id.game_resume_button);
        overlayPaused.setOnClickListener(v -> onResumeClick(v));

        overlayGameOver.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean onTouch(View v, MotionEvent event) {
        if (!myGame.isRunning()) {
            // Returning false while the game is stopped lets the touch go on to other handlers.
            return false;
        }
        // Masking the action drops the pointer-index bits, so only a first-finger down counts. The
        // touch position is not used and (0,0) is sent.
        if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
            return false;
        }
        myGame.dispatchEvent(new TouchDownEvent(0.0F, 0.0F));
        return true;
    }

    private void onGameOverClick(View v) {
        restartGame();
    }

    private void onResumeClick(View v) {
        resume();
    }

    /**
     * Produces {versionCode, platform, action:"sync_event", sync_json}, which the peer's loadScene
     * routes to handleSyncEvent.
     */
    private void sendSyncEvent(Context context, GameEvent event) {
        String key = getState().getString("remote_key");
        notifyRemote(key, buildSyncMessage(context, event));
    }

    private static String buildSyncMessage(Context context, GameEvent event) {
        JSONObject jsonObject = buildBaseMessage(context);
        try {
            jsonObject.put("action", "sync_event");
            jsonObject.put("sync_json", event.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same envelope with action "update_score". On the receiving side, loadScene hands the score
     * to notifyReady.
     */
    public static String buildScoreMessage(Context context, int score) {
        JSONObject jsonObject = buildBaseMessage(context);
        try {
            jsonObject.put("action", "update_score");
            jsonObject.put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static JSONObject buildBaseMessage(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Receivers drop any message whose versionCode is 0 or missing.
            jsonObject.put("versionCode", UiUtils.getVersionCode(context));
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void reset() {
        myGameView.attach(myGame, GameView.SizeMode.SizeModeFixedHeight);
        peerGameView.attach(peerGame, GameView.SizeMode.SizeModeFixedHeight);
        restartGame();
        peerGame.dispatchEvent(new GameEvent("load"));
        peerGame.dispatchEvent(new GameEvent("start"));
        if (loopThread == null) {
            // posts a frame tick to the main thread at most every 12 ms
            loopThread = new Thread(new Runnable() {

                private long lastFrameTime = 0;

                @Override
                public void run() {
                    while (running) {
                        long now = SystemClock.elapsedRealtime();
                        long delta = now - lastFrameTime;
                        // The first pass does not sleep because lastFrameTime is 0. For example,
                        // with the last post at 100 ms and now at 105 ms, delta is 5, so it sleeps
                        // 7 ms before posting again.
                        if (lastFrameTime > 0 && delta < 12) {
                            try {
                                Thread.sleep(12 - delta);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        lastFrameTime = SystemClock.elapsedRealtime();

                        handler.post(frameTick);
                    }
                }
            });
            loopThread.start();
        }
    }

    private void restartGame() {
        // load is dispatched before start, and the same order is used for the peer game in reset.
        myGame.dispatchEvent(new GameEvent("load"));
        myGame.dispatchEvent(new GameEvent("start"));
    }

    @Override
    public void destroy() {
        // Clearing running stops the loop and makes frameTick posts that are still queued return
        // at once. Listeners and bitmap loaders are then detached from both games.
        running = false;
        myGame.clearEventListeners();
        myGame.clearStateListeners();
        myGame.setBitmapLoader((BitmapLoader) null);
        peerGame.clearEventListeners();
        peerGame.clearStateListeners();
        peerGame.setBitmapLoader((BitmapLoader) null);
        ViewParent parent = container.getParent();
        // The container is removed only when its parent is a ViewGroup.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(container);
        }
    }

    /**
     * Repeated calls do nothing. Only the local game is stopped; the paused flag also blocks
     * frameTick.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            myGame.setRunning(false);
            pausedView.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            myGame.setRunning(true);
            pausedView.setVisibility(View.GONE);
        }
    }

    private void handleSyncEvent(JSONObject jsonObject) {
        // The event is rebuilt from the sync_json string and replayed on the peer's game.
        GameEvent event = GameFactory.parseEvent(jsonObject.optString("sync_json"));
        peerGame .dispatchEvent(event);
    }

    @Override
    public void loadScene(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            int version = jsonObject.optInt("versionCode");
            if (version == 0) {
                return;
            }
            String action = jsonObject.optString("action");
            if ("update_score".equals(action)) {
                int score = jsonObject.optInt("score");
                notifyReady(false, score);
            } else if ("sync_event".equals(action)) {
                handleSyncEvent(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pauseIfPlaying() {
        // Pauses when the local game is running at stage 2, or when it is in the showing state.
        if (myGame.getState() == Game.GameState.GameRunning && myGame.getStage() == 2) {
            pause();
        } else if (myGame.getState() == Game.GameState.GameShowing) {
            pause();
        }
    }

}
