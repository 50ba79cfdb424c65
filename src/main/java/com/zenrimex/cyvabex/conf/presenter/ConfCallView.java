/*
 * Screen side of the conference presenter: waiting, conference and error states, toasts,
 * screen-share state, mic permission requests, and finishing.
 */
package com.zenrimex.cyvabex.conf.presenter;

import android.content.Context;

public interface ConfCallView {

    void updateScreenShareState(boolean selfSharing, boolean isSharing, String participantId, String displayName, boolean needShowOverlay);

    void showToast(int id);

    void finishView();

    Context getContext();

    void showWaiting();

    void showConference();

    void requestMicPermission();

    void showErrorState();
}
