package com.zenrimex.cyvabex.call.abnormal;

import android.app.Activity;
import android.content.Context;

/**
 * Screen driven by CallAbnormalController. requireHostActivity supplies the activity used to open the
 * share sheet and other screens.
 */
public interface CallAbnormalView {

    Context getContext();
    Activity requireHostActivity();
    void dismiss();

    void setInviteVisible(boolean visible);

    void setGameVisible(boolean available, boolean enabled);

    void showRetry();

    void showGameStatus(boolean available, boolean inviteVisible, boolean gameEnable);

    void requestCallPhone(String phone);
}
