/*
 * Callbacks CallFloatContent uses to switch the float window between timer, status text, live
 * video and game ranking.
 */
package com.zenrimex.cyvabex.call.floating;

import android.content.Context;

import com.zenrimex.cyvabex.call.game.model.GameRecord;

interface CallFloatView {
    Context getContext();

    void showTimer(long baseTime, boolean isVideoCall);

    void showVideo();

    void showStatus(String title, boolean isVideoCall);

    void showGameRanking(GameRecord gameRecord);

    /**
     * rotatedSwap is passed on as the landscape flag when the video rectangle is measured.
     */
    void resizeVideo(boolean rotatedSwap);
}
