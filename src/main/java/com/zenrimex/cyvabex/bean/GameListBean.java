/*
 * Describes one game entry: a GameBean built from an id and a path, an int image value, a name and
 * two flags. The constructor fills every field except isShowNew, which stays false until the
 * chained setShowNew sets it.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class GameListBean extends ProGuardImpl {
    private GameBean gameBean;
    private int gameImgRes;
    private String gameName;
    private boolean needPremium;
    private boolean isShowNew;

    /**
     * Builds a new GameBean from id and urlPath each time; setGameBean can replace it later.
     */
    public GameListBean(String id, String urlPath, int gameImgRes, String gameName, boolean needPremium) {
        this.gameBean = new GameBean(id, urlPath);
        this.gameImgRes = gameImgRes;
        this.gameName = gameName;
        this.needPremium = needPremium;
    }

    public GameBean getGameBean() {
        return gameBean;
    }

    public void setGameBean(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public int getGameImgRes() {
        return gameImgRes;
    }

    public void setGameImgRes(int gameImgRes) {
        this.gameImgRes = gameImgRes;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isNeedPremium() {
        return needPremium;
    }

    public void setNeedPremium(boolean needPremium) {
        this.needPremium = needPremium;
    }

    public boolean isShowNew() {
        return isShowNew;
    }

    /**
     * Returns this so the call can follow the constructor, as in new
     * GameListBean(...).setShowNew(true).
     */
    public GameListBean setShowNew(boolean showNew) {
        isShowNew = showNew;
        return this;
    }

    @Override
    public String toString() {
        // Leaves isShowNew out of the text.
        return "GameListBean{" +
                "gameBean=" + gameBean +
                ", gameImgRes=" + gameImgRes +
                ", gameName='" + gameName + '\'' +
                ", needPremium=" + needPremium +
                '}';
    }
}
