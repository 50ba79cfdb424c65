package com.zenrimex.cyvabex.call.game.engine;

/**
 * 游戏内回调
 */
public interface GameCallback {
    /**
     * 游戏准备
     */
    void onReady(boolean bothReady, int score);

    /**
     * 远程发消息
     * @param key 远程Key
     * @param value 消息
     */
    void onRemoteSet(String key, String value);

    /**
     * 游戏内更新分数
     * @param gameId 游戏ID
     * @param score 分数
     */
    void onScore(String gameId, int score);
}
