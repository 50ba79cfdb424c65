/*
 * Process-wide holder of the current GameRecord, created lazily through the holder-class
 * singleton.
 */
package com.zenrimex.cyvabex.call.game.session;

import com.zenrimex.cyvabex.call.game.model.GameRecord;

/**
 * 游戏会话，绑定游戏记录
 */
public class GameSession {

    private GameRecord model;

    public void setModel(GameRecord model) {
        this.model = model;
    }

    public GameRecord getModel() {
        return model;
    }

    /**
     * Reads and writes the singleton rather than this instance. An existing model is returned
     * unchanged even when gameId differs; otherwise a new one is created with zero counts.
     */
    public GameRecord obtainModel(String gameId, String fnUserName, boolean motion) {
        GameRecord model = GameSession.getInstance().getModel();
        if (model == null) {
            model = new GameRecord(gameId, fnUserName, 0, 0, motion);
            GameSession.getInstance().setModel(model);
        }
        return model;
    }

    /**
     * After clearing, the next obtainModel call builds a fresh record.
     */
    public void clearModel() {
        model = null;
    }

    public static GameSession getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final GameSession INSTANCE = new GameSession();
    }

}
