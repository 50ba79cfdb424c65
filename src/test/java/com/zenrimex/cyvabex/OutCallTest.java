package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.cyvabex.server.ApiServer;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A phone-number call from the dialpad by a user who never paid: the top-up offer, then the credit check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class OutCallTest {
    private org.robolectric.android.controller.ActivityController<MinCallActivity> controller;

    /** The call screen is left even when a check fails, so no call stays open for the next test. */
    @org.junit.After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPhoneCallWithoutCreditOffersATopUpAndWithoutPremiumMinutesIsStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550401", "Alice");
        }
        // The account signed up with the account server too.
        com.cyvabex.server.AccountService.addAccount(com.zenrimex.cyvabex.profile.ProfileManager.getInstance(app).getUid(),
                "+15550401", null, "pw123456");
        String number = "+12025550123";
        Person person = Person.fromIdsAndAvatarsWithPhone(UserIdUtils.formatUserUri(1, number), number, number, null, null, number);
        assertTrue(CallLauncher.startCallOrMinCall(app, person, "dialpad"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MinCallActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MinCallActivity.class, next).setup();
        MinCallActivity screen = controller.get();
        // The server is asked on a background thread.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            SignedInUser.idle(1);
        }
        // Without an out-call membership the server gives no number to call from: the call is not placed,
        // and the user is offered a top-up of call credit.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), screen.getString(com.cyvabex.R.string.call_ended)));
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), number));
        android.view.View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SignedInUser.shows(offer, screen.getString(com.cyvabex.R.string.gold_coins_not_enough_error)));
        SignedInUser.tap(offer.findViewById(com.cyvabex.R.id.lbConfirm));
        SignedInUser.idle(1);
        Intent topUp = shadowOf(app).getNextStartedActivity();
        assertNotNull(topUp);
        assertEquals(com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity.class.getName(), topUp.getComponent().getClassName());
        controller.pause().stop().destroy();
        controller = null;

        // The test's own call gives the out-call membership: the server now names the number to call
        // from, and the credit check finds no paid minutes without Premium, so the call ends before
        // it reaches the number.
        com.cyvabex.server.AccountService.setMembership(com.zenrimex.cyvabex.profile.ProfileManager.getInstance(app).getUid(),
                com.cyvabex.server.AccountService.MEMBERSHIP_OUT_CALL, System.currentTimeMillis() + 86_400_000L);
        assertTrue(CallLauncher.startCallOrMinCall(app, person, "dialpad"));
        controller = Robolectric.buildActivity(MinCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
        String stopped = screen.getString(com.cyvabex.R.string.payment_try_end_prompt);
        for (int i = 0; i < 50 && !SignedInUser.shows(screen.getWindow().getDecorView(), stopped); i++) {
            Thread.sleep(100);
            SignedInUser.idle(1);
        }
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), stopped));
    }
}
