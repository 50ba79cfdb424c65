/*
 * Contract between the incoming-call screen and its logic: view attach and detach, loading the
 * call item, answering and declining, and turning the notification on and off.
 */
package com.zenrimex.cyvabex.call.incoming;

public interface CallIncomingPresenter {

    void loadCallItem(int callItemId);

    void attachView(CallIncomingView view);

    void detachView();

    boolean isViewAttached();

    int getCallItemId();

    void declineCall();

    void answerCall();

    void handleIncomingCall(boolean isFromSlide);

    void showNotification();

    void hideNotification();

}
