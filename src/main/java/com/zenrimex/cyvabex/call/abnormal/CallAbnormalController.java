/*
 * Drives the screen shown for a call that is no longer active. It wraps the CallItem in a
 * CallAbnormalItem, picks which controls the CallAbnormalView shows from the item's reason code,
 * and turns the view's button actions into calls on CallManager, the message screen, the share
 * sheet or a phone dial. setCallItem must run before attachView, because attachView dismisses the
 * view when no item is set. Most actions read the context or host activity from the view, so they
 * need an attached view.
 */
package com.zenrimex.cyvabex.call.abnormal;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoSettingsActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;

public class CallAbnormalController implements CallAbnormalActions {

    private CallAbnormalItem checker = new CallAbnormalItem();
    private CallAbnormalView view;

    CallAbnormalController() {}

    @Override
    public void setCallItem(CallItem item) {
        checker.setCallItem(item);
    }

    @Override
    public void attachView(CallAbnormalView view) {
        this.view = view;
        // Closes the view and picks no state when no item was set or the call is still active.
        if (!checker.hasCallItem() || checker.isCallActive()) {
            this.view.dismiss();
            return;
        }
        // Choose the view state from the call's error code
        switch (checker.getReason()) {
            case 1001:
            case 1002:
            case 1101:
            case 1103:
            case 1104:
                this.view.showRetry();
                break;
            case 1102:
                // The invite control shows only when the item has a non-empty phone.
                this.view.setInviteVisible(!TextUtils.isEmpty(checker.getPhone()));
                break;
            case 1100:
            case 1407:
                this.view.setGameVisible(!TextUtils.isEmpty(checker.getPhone()), checker.isVideoCall());
                break;
            default:
                // Any code not listed above lands here, including 0. The view gets the incoming
                // flag, whether a phone exists, and whether the call is video.
                this.view.showGameStatus(checker.isIncoming(), !TextUtils.isEmpty(checker.getPhone()), checker.isVideoCall());
                break;
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public CallItem getCallItem() {
        return checker.getCallItem();
    }

    @Override
    public void forwardToSelf(String selfNumber) {
        // The current call is ended with code 1000 and reason "self" only when dialing selfNumber
        // reports success. Otherwise the call is left alone.
        if (CallLauncher.dialNumber(view.getContext(), selfNumber)) {
            CallManager.getInstance().terminateCall(checker.getCallItem(), 1000, "self");
        }
    }

    @Override
    public void closeView() {
        view.dismiss();
    }

    @Override
    public void endCall() {
        // Hands the stored call item to CallManager.redial.
        CallManager.getInstance().redial(checker.getCallItem());
    }

    @Override
    public void openMessage() {
        // Builds the peer from its URI, user id and display name, opens the message screen with
        // source tag "CallAbnormalFragment", then closes this view.
        MessageActivity.launchNewTask(view.getContext(), Person.fromIdsAndAvatars(checker.getPeerUri(), checker.getUserId(), checker.getDisplayName(), null, null), "CallAbnormalFragment");
        view.dismiss();
    }

    @Override
    public void shareInvite() {
        Context context = view.getContext();
        String sheetTitle = context.getString(R.string.Invite) + " " + checker.getDisplayName();
        ShareMessage message = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
        // Uses share type 2 with source "call". The params title is the peer's phone, while the
        // sheet heading is the localized Invite text plus the display name.
        ShareParams params = new ShareParams.Builder(2, "call", message).setTitle(checker.getPhone()).build();
        ShareDialog.showShareSheet(view.requireHostActivity(), sheetTitle, params);
    }

    @Override
    public void callPhone() {
        // A null or empty phone means there is nothing to call, so the action does nothing.
        final String phone = checker.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Free CyvaBex mode goes through InfoSettingsActivity. Every other mode asks to call
        // the phone directly.
        if (App.isCyvaBexMode() && !App.isPaidMode()) {
            InfoSettingsActivity.start(view.requireHostActivity(), 3, checker.getDisplayName(),
                    phone, 6);
        } else {
            view.requestCallPhone(phone);
        }
    }
}
