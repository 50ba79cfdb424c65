/*
 * Mutable holder for one game pairing, with public fields written directly: the game, the peer,
 * both players' best scores and a sync flag.
 */
package com.zenrimex.cyvabex.call.game.model;

public class GameRecord {

    public String gameName;
    public String peerUri;
    public int myMaxScore;
    public int peerMaxScore;
    public boolean syncEnabled;

    public GameRecord(String gameName, String peerUri, int myMaxScore, int peerMaxScore, boolean syncEnabled) {
        this.gameName = gameName;
        this.peerUri = peerUri;
        this.myMaxScore = myMaxScore;
        this.peerMaxScore = peerMaxScore;
        this.syncEnabled = syncEnabled;
    }
}
