/*
 * Robolectric tests that sign users in through MtcDelegate after adding accounts with
 * MtcCloud.addAccount. The helper loginAs opens an account, sets the password, logs in, lets time
 * pass and returns the last stat code seen by a listener. The tests then check isLoggedIn and
 * getState after a successful login, a logout, a wrong password and an unknown account, and check
 * how openAccount shapes the id it returns.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login through MtcDelegate against the engine stand-in: the states a user's sign-in reaches, and its refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MtcDelegateLoginTest {

    private static int loginAs(Application app, String phone, String password) {
        // A one-element array so the anonymous listener can write to it; it stays 0 when no report
        // counts.
        int[] got = {0};
        MtcDelegate.StateListener listener = new MtcDelegate.StateListener() {
            @Override
            public void onStateChanged(int state, int statCode) {
                // Reports with state 14 are ignored, and each other report overwrites the code, so
                // the last one wins.
                if (state != 14) {
                    got[0] = statCode;
                }
            }

            @Override
            public void onNetChanged(int newNet, int oldNet) {
            }
        };
        MtcDelegate.addListener(listener);
        // Account type 1 takes the phone as is; the last test shows that type returns the id
        // without a prefix.
        MtcDelegate.openAccount(app, 1, null, phone);
        // The password is set after the account is opened and before login, and login uses what is
        // set at that point.
        MtcUeDb.Mtc_UeDbSetPassword(password);
        MtcDelegate.login(app, 1);
        // The listener stays registered through this call, so only reports delivered by then are
        // counted.
        SignedInUser.idle(2);
        MtcDelegate.removeListener(listener);
        return got[0];
    }

    @Test
    public void loginLogsInThenLogoutReturnsToInitialized() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(MtcDelegate.isInitialized());
        // Adds the phone and password that the login below is expected to succeed with.
        MtcCloud.addAccount("phone", "5550111", "pw1", "Alice");
        loginAs(app, "5550111", "pw1");
        assertTrue(MtcDelegate.isLoggedIn());
        MtcDelegate.logout();
        SignedInUser.idle(1);
        assertFalse(MtcDelegate.isLoggedIn());
        // After logout the state reads 1, the value the test name calls initialized.
        assertEquals(1, MtcDelegate.getState());
    }

    @Test
    public void refusedLoginsEndInTheTokenErrorStateWithTheServerCode() {
        Application app = RuntimeEnvironment.getApplication();
        MtcCloud.addAccount("phone", "5550112", "right", "Bea");
        // A wrong password for a known account gives 57603, while an account never added gives
        // 57604; both leave the state at 19.
        assertEquals(57603, loginAs(app, "5550112", "wrong"));
        assertEquals(19, MtcDelegate.getState());
        assertEquals(57604, loginAs(app, "5550999", "any"));
        assertEquals(19, MtcDelegate.getState());
        assertFalse(MtcDelegate.isLoggedIn());
    }

    @Test
    public void openAccountPrefixesNonPhoneIdTypes() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("5550113", MtcDelegate.openAccount(app, 1, null, "5550113"));
        // A non-phone type gets its number and ")" put in front, so type 3 turns "alice" into
        // "3)alice".
        assertEquals("3)alice", MtcDelegate.openAccount(app, 3, null, "alice"));
    }
}
