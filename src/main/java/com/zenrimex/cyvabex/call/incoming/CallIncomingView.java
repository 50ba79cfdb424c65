/*
 * Screen operations the incoming-call presenter calls: set the sub button, supply a Context, show
 * the blocking dialogs, and close.
 */
package com.zenrimex.cyvabex.call.incoming;

import android.content.Context;

public interface CallIncomingView {

    void setSubButtonEnabled(boolean enable);

    Context getContext();

    void showAnswerBlockedDialog();

    void showDuplicateNormalCallDialog();

    void showDuplicateMeetingCallDialog();

    void finishView();

}
