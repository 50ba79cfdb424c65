/*
 * Base for a game scene bridge that holds a Bundle of shared state and forwards ready,
 * remote-message and score notifications to a single GameCallback. Subclasses supply model
 * binding, scene loading, pausing, reset and teardown.
 */
package com.zenrimex.cyvabex.call.game.engine;

import android.os.Bundle;

import com.zenrimex.cyvabex.call.game.model.GameRecord;

public abstract class GameBridge {
    private Bundle state;
    private GameCallback listener;

    public Bundle getState() {
        return state;
    }

    public void setState(Bundle state) {
        this.state = state;
    }

    public void setListener(GameCallback callback) {
        this.listener = callback;
    }

    /**
     * Each notify method is a no-op until setListener supplies a callback, and a later setListener
     * replaces the earlier one.
     */
    protected void notifyReady(boolean bothReady, int myScore) {
        if (listener != null) {
            listener.onReady(bothReady, myScore);
        }
    }

    protected void notifyRemote(String key, String value) {
        if (listener != null) {
            listener.onRemoteSet(key, value);
        }
    }

    protected void notifyScore(String gameId, int score) {
        if (listener != null) {
            listener.onScore(gameId, score);
        }
    }

    public abstract void bindModel(GameRecord model);

    public abstract void loadScene(String scene);

    public abstract void setPaused(boolean paused);

    public abstract void reset();

    public abstract void destroy();

    public abstract void pauseIfPlaying();

}
