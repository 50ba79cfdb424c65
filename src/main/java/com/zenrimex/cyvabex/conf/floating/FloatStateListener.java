/*
 * Observes ConfInfo and reflects its state on a FloatView: joining or connecting shows waiting,
 * talking shows a timer from the start time, and any other state dismisses the window. bindView
 * replays the current state with oldState 0, so a view must be bound before attach lets real
 * callbacks arrive.
 */
package com.zenrimex.cyvabex.conf.floating;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

class FloatStateListener extends ConfInfo.ConfInfoObserver {
    private ConfFloatHelper helper;
    private FloatView view;

    FloatStateListener(ConfInfo info) {
        helper = new ConfFloatHelper(info);
    }

    void bindView(FloatView view) {
        this.view = view;
        onInfoStateChanged(0, helper.getState());
    }

    void unbindView() {
        view = null;
    }

    void attach() {
        helper.attachListener(this);
    }

    void detach() {
        helper.detachListener(this);
    }

    void onTap() {
        // Requires a bound view, since its context is used to start the conference screen.
        helper.openConference(view.getContext());
    }

    boolean matchesConference(ConfInfo info) {
        return helper.matchesConference(info);
    }

    @Override
    public void onInfoStateChanged(int oldState, int newState) {
        // Every state that is not joining, connecting or talking asks ConfManager to close this
        // conference's bubble.
        if (ConfInfo.isJoining(newState) || ConfInfo.isConnecting(newState)) {
            view.showJoining();
        } else if (ConfInfo.isTalking(newState)) {
            view.showTime(helper.getStartTime());
        } else {
            helper.dismissConfWindow();
        }
    }
}
