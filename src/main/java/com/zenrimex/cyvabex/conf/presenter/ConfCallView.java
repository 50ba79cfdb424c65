package com.zenrimex.cyvabex.conf.presenter;

import android.content.Context;

/**
 * Screen callbacks driven by ConfPresenter between attach and detach.
 */
public interface ConfCallView {

    void updateCallState(boolean isAudio, boolean isConnected, String imageId, String desc, boolean isMute);

    void showToast(int id);

    void finishView();

    Context getContext();

    void showWaiting();

    void showBusy();

    void showRetryDialog();

    void showErrorState();
}
