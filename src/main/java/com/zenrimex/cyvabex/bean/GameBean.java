package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * A game that can be played in a call: its id and, for a web game, the page it loads. Travels as
 * JSON between the two sides of the call.
 */
public class GameBean extends ProGuardImpl {

    private String gameId;
    private String gameUrl;

    /** Callers pass the page first (null for a native game), then the id: GameListFactory, CallActivity. */
    public GameBean(String gameUrl, String gameId) {
        this.gameId = gameId;
        this.gameUrl = gameUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
