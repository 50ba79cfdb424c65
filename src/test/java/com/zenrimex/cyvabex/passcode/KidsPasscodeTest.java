package com.zenrimex.cyvabex.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MyQRActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.observers.TestObserver;

/**
 * The kids build (APP_CHANNEL of the kids channel): a guarded screen opened from the background asks for the parental passcode.
 * Its own sandbox (the instrumented packages differ), so the app's count of started activities
 * starts at 0 and the first start is a return to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KidsPasscodeTest.KidsApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.passcode"})
public class KidsPasscodeTest {

    public static class KidsApp extends RoomyDeviceApp {
        public KidsApp() {
            super("CyvaBexKids");
        }
    }

    @Test
    public void passcodeIsSetThenAskedOnForeground() {
        assertTrue(App.isKidsMode());
        // first time: the parent sets a passcode, typed twice
        ActivityController<MyQRActivity> first = Robolectric.buildActivity(MyQRActivity.class).setup();
        SignedInUser.idle(1);
        enter("1234");
        enter("1234");
        assertEquals("1234", PasscodeManager.getPasscode());
        assertFalse(first.get().isFinishing());
        first.pause().stop();

        // back in the foreground: a wrong code is refused, cancelling closes the screen
        ActivityController<MyQRActivity> second = Robolectric.buildActivity(MyQRActivity.class).setup();
        SignedInUser.idle(1);
        Dialog verify = enter("9999");
        assertTrue(verify.isShowing());
        verify.cancel();
        SignedInUser.idle(1);
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void recreatingDuringConfirmationCancelsTheRequest() {
        ActivityController<MyQRActivity> screen = Robolectric.buildActivity(MyQRActivity.class).setup();
        SignedInUser.idle(1);
        TestObserver<Boolean> result = new SetPasscodeRequester(screen.get()).requestAccess().test();
        SignedInUser.idle(1);
        enter("1234");
        // the confirmation dialog is open when the screen is rotated
        screen.recreate();
        SignedInUser.idle(1);
        result.assertValues(false).assertComplete();
        screen.pause().stop();
    }

    /** Types code into the passcode dialog shown last and confirms it; returns the dialog. */
    public static Dialog enter(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(code);
        dialog.findViewById(android.R.id.button1).performClick();
        SignedInUser.idle(1);
        return dialog;
    }
}
