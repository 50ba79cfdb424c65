/*
 * Drives the incoming-call screen from a call item kept in a CallItemHolder. It loads the item
 * from CallManager and tells the attached view either how to render or to finish. When answering,
 * it checks whether a phone call, another app call or a meeting blocks it, and asks the view for
 * the matching dialog. Decline, answer checks and the notification calls use the view directly, so
 * they expect attachView to have run.
 */
package com.zenrimex.cyvabex.call.incoming;

import com.zenrimex.cyvabex.call.notification.CallNotificationService;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.CallLauncher;

public class CallIncomingPresenterImpl implements CallIncomingPresenter {

    private CallIncomingView view;
    private CallItemHolder itemHolder = new CallItemHolder();

    CallIncomingPresenterImpl() {
    }

    @Override
    public void loadCallItem(int callItemId) {
        // An id with no matching call stores null, which attachView treats as a missing item.
        itemHolder.setItem(CallManager.getInstance().findCallById(callItemId));
    }

    @Override
    public void attachView(CallIncomingView view) {
        this.view = view;
        if (itemHolder.hasItem()) {
            view.setSubButtonEnabled(itemHolder.isVideoCall());
        } else {
            view.finishView();
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public int getCallItemId() {
        return itemHolder.getCallId();
    }

    @Override
    public void declineCall() {
        view.finishView();
        CallManager.getInstance().terminateCall(itemHolder.getItem(), 1002, "self");
    }

    @Override
    public void answerCall() {
        itemHolder.preemptAndLaunch();
    }

    @Override
    public void handleIncomingCall(boolean isFromSlide) {
        // The checks run in order and stop at the first one that matches: a regular phone call,
        // then an app call, then a meeting.
        if (CallLauncher.isInCall()) {
            Logger.info("checkMultipleCall", "isInPhoneCall");
            view.showAnswerBlockedDialog();
            return;
        }
        if (CallManager.getInstance().checkInCall(true, "checkMultipleCall")) {
            view.showDuplicateNormalCallDialog();
            return;
        }
        if (ConfManager.getInstance().isInCyvaBexConfCall(true, "checkMultipleCall")) {
            view.showDuplicateMeetingCallDialog();
            return;
        }
        // true stops the local camera and then launches. false launches through answerCall and
        // leaves the camera alone.
        if (isFromSlide) {
            itemHolder.stopCameraAndLaunch();
        } else {
            answerCall();
        }
    }

    @Override
    public void showNotification() {
        // Needs an attached view to get its Context.
        CallNotificationService.start(view.getContext(), itemHolder.getItem());
    }

    @Override
    public void hideNotification() {
        CallNotificationService.stop(view.getContext(), itemHolder.getItem());
    }
}
