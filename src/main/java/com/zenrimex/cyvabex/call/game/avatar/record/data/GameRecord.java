/*
 * Plain holder for one player's standing in one game: rank, best score, total score, play count
 * and user URI, filled by RecordManager from reply JSON. Only userUri and maxScore can be read
 * back here; the other fields only have setters.
 */
package com.zenrimex.cyvabex.call.game.avatar.record.data;

public class GameRecord {

    private String gameId;
    private String userUri;
    private int maxScore;
    private int sumScore;
    private int playTimes;
    private long rank;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserUri() {
        return userUri;
    }

    public void setUserUri(String userUri) {
        this.userUri = userUri;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setSumScore(int sumScore) {
        this.sumScore = sumScore;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
