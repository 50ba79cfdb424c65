package com.zenrimex.cyvabex;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.passcode.SetPasscodeRequester;
import com.zenrimex.cyvabex.plus.kids.KidsVipManager;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.ui.tab.friend.FriendsFragment;

import io.reactivex.Observable;

/**
 * The kids build: the friends list is the kids tab, sensitive actions need the parental passcode
 * and purchases go through the kids VIP web page.
 */
public class KidsProHelper extends ProHelper {

    @Override
    public BaseTabFragment getKidsTabFragment() {
        BaseTabFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_ui_load_async", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the dialog, the parent enters the passcode (or sets one first). Without it nothing can
     * be verified, so the check fails.
     */
    @Override
    public Observable<Boolean> checkKidsParentControl(FragmentActivity activity, boolean showPasswordDialog, String from) {
        if (!showPasswordDialog) {
            return Observable.just(false);
        }
        return PasscodeManager.requirePasscode(activity);
    }

    @Override
    public Observable<Boolean> setKidsParentControl(FragmentActivity activity) {
        return new SetPasscodeRequester(activity).requestAccess();
    }

    /**
     * Opens the kids VIP page for the product and emits whether the user is VIP now; the page
     * itself reports a purchase later through KidsVipManager.
     */
    @Override
    public Observable<Boolean> launchRxKidsPurchase(Object o, String productId, String purchaseFrom,
            boolean showProgressDialog, boolean freeVip) {
        Context context = o instanceof Fragment ? ((Fragment) o).getContext()
                : o instanceof Context ? (Context) o : null;
        if (context == null) {
            return Observable.just(false);
        }
        String path = purchaseFrom;
        // The page adds "/welcome/" itself.
        if (path != null && path.startsWith("/welcome/")) {
            path = path.substring("/welcome/".length());
        }
        KidsVipWebViewActivity.start(context, true, productId, path);
        return Observable.just(KidsVipManager.isVip(context));
    }

    @Override
    public void launchKidsMembershipActivity(FragmentActivity activity) {
        KidsVipWebViewActivity.start(activity, false, "me", null);
    }
}
