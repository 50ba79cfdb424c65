/*
 * StateListener that shows and hides the game-over, ready and tap views of one side of a
 * CallGameScene, either local or remote. When the game ends it reports the local score, and when
 * the game finishes it reports the local player as ready. The scene's state Bundle supplies the
 * keys "my_max_score", "game_id" and "remote_key", and this class writes "has_ever_played".
 */
package com.zenrimex.cyvabex.call.game.engine;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.call.game.flappy.CallGameScene;

public class GameOverlay implements StateListener {

    private CallGameScene bridge;
    private boolean local;
    public View gameOverView;
    public View readyView;
    public View tapView;

    /**
     * Finds the three overlay views once, from the scene view that matches this side.
     */
    public GameOverlay(boolean local, CallGameScene bridge) {
        this.local = local;
        this.bridge = bridge;
        RelativeLayout overlay = bridge.getSceneView(local);
        gameOverView = overlay.findViewById(R.id.game_over);
        readyView = overlay.findViewById(R.id.ready);
        tapView = overlay.findViewById(R.id.tap);
    }

    @Override
    public void onStateChanged() {
        if (bridge.getGame(local).getState() == Game.GameState.GameOver) {
            // Only the local side reports a score, so the remote overlay never sends the
            // opponent's result as its own.
            if (local) {
                int score = bridge.getState().getInt("my_max_score");
                String gameId = bridge.getState().getString("game_id");
                bridge.notifyScore(gameId, score);
            }
            gameOverView.setVisibility(View.VISIBLE);
            readyView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the tap view's layout space, so the surrounding
            // views do not shift.
            tapView.setVisibility(View.INVISIBLE);
        } else if (bridge.getGame(local).getState() == Game.GameState.GameRunning) {
            gameOverView.setVisibility(View.GONE);
            switch (bridge.getGame(local).getStage()) {
                // Stage 1 shows the ready prompt; the tap hint is visible only on the local side,
                // because only the local player touches this game.
                case 1:
                    readyView.setVisibility(View.VISIBLE);
                    tapView.setVisibility(local ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 2:
                    // Reaching stage 2 records in the shared Bundle that the player has played at
                    // least once.
                    bridge.getState().putBoolean("has_ever_played", true);
                    readyView.setVisibility(View.GONE);
                    tapView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFinish() {
        if (local) {
            // The passed column count is the score; it is reported as ready with bothReady true
            // and also sent as a score message under the remote key.
            int myScore = bridge.getGame(local).getPassedColumnCount();
            bridge.notifyReady(true, myScore);
            String remoteKey = bridge.getState().getString("remote_key");
            bridge.notifyRemote(remoteKey, CallGameScene.buildScoreMessage(App.getInstance(), myScore));
        }
    }

}
