/*
 * Robolectric tests of DialpadActivity, reached as a user would reach it: openDialpad clicks the
 * calls tab of MainActivity, then the toolbar's action_call, then the Dialpad row of the popup
 * that opens. Each test clears the field with a long press on delete and types digits by tapping
 * keys. It then checks the formatted number, the country label, and which activity, toast or call
 * results. Every ActivityController built is kept in screens and torn down after the test, while
 * the sign-in in @Before happens only when no user is logged in.
 */
package global.juscall.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.model.CountryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dialpad, opened from the calls tab's add menu: typing, number formatting, the country picker and the call buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class DialpadTest {
    private Application app;
    /**
     * Holds the controller of each activity a test builds, so leave can pause, stop and destroy
     * each one after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        // A session still logged in from an earlier test is reused instead of signing in again.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550901", "Alice");
        }
    }

    @After
    public void leave() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * none does; contentEquals compares characters, so styled text also matches.
     */
    private static View labelled(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first Toolbar in the tree, or null if there is none.
     */
    private static Toolbar toolbarOf(View root) {
        if (root instanceof Toolbar) {
            return (Toolbar) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Toolbar found = toolbarOf(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Main screen, calls tab, add menu, Dialpad: the dialpad screen. */
    private Activity openDialpad() {
        // Sets MtcDelegate's logged-in user from the engine's current user before the main screen
        // is built.
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        SignedInUser.idle(2);
        ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        SignedInUser.idle(2);
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS).getView();
        SignedInUser.listShows(main.get().getWindow().getDecorView(), "");
        toolbarOf(tab).findViewById(R.id.action_call).performClick();
        SignedInUser.idle(1);
        // The add menu is a popup window over the main screen: its Dialpad row is tapped.
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        // The last view held by the window manager is taken to be the popup just opened, and the
        // Dialpad label is searched for inside it.
        View row = labelled(windows.get(windows.size() - 1), main.get().getString(R.string.Dialpad));
        // Climbs from the label to the view that is a direct child of the AbsListView, since
        // performItemClick needs that row and its position in the list.
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView menu = (android.widget.AbsListView) row.getParent();
        int position = menu.getPositionForView(row);
        menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        SignedInUser.idle(1);
        // getNextStartedActivity consumes the recorded intent, and the dialpad is then built from
        // it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DialpadActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DialpadActivity> dialpad = Robolectric.buildActivity(DialpadActivity.class, next).setup();
        screens.add(dialpad);
        SignedInUser.idle(1);
        return dialpad.get();
    }

    private static void type(Activity dialpad, String digits) {
        for (char c : digits.toCharArray()) {
            // The key is picked by c - '0', so only the characters 0 to 9 are valid; for example
            // '5' gives index 5 and taps dialpad_5.
            int[] keys = {R.id.dialpad_0, R.id.dialpad_1, R.id.dialpad_2, R.id.dialpad_3, R.id.dialpad_4,
                    R.id.dialpad_5, R.id.dialpad_6, R.id.dialpad_7, R.id.dialpad_8, R.id.dialpad_9};
            SignedInUser.tap(dialpad.findViewById(keys[c - '0']));
        }
    }

    private static String number(Activity dialpad) {
        return ((TextView) dialpad.findViewById(R.id.dialpad_txt)).getText().toString();
    }

    private static String country(Activity dialpad) {
        return ((TextView) dialpad.findViewById(R.id.dialpad_country)).getText().toString();
    }

    @Test
    public void aTypedNumberIsFormattedThePickedCountryReplacesItsCodeAndTheOutButtonDialsIt() {
        Activity dialpad = openDialpad();
        // A long press on delete empties the number down to "+", giving each test the same start.
        dialpad.findViewById(R.id.dialpad_delete).performLongClick();
        assertEquals("+", number(dialpad));
        assertEquals(dialpad.getString(R.string.Select_country_region), country(dialpad));
        type(dialpad, "12025550123");
        // Typing 12025550123 after "+" reads as code +1 followed by 202-555-0123, shown as "+1
        // 202-555-0123", and the country label becomes United States.
        assertEquals("+1 202-555-0123", number(dialpad));
        assertEquals("United States", country(dialpad));

        SignedInUser.tap(dialpad.findViewById(R.id.dialpad_layout_country));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(dialpad).getNextStartedActivityForResult();
        assertEquals(CountryListActivity.class.getName(), pick.intent.getComponent().getClassName());
        CountryManager.Country uk = new CountryManager.Country();
        uk.displayName = "United Kingdom";
        uk.isoCode = "GB";
        uk.dialCode = "+44";
        // The result carries the picked Country under extra_country, and receiveResult delivers it
        // to the dialpad as the picker's answer.
        shadowOf(dialpad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_country", uk));
        SignedInUser.idle(1);
        // The picked +44 replaces the code +1 while the national digits 2025550123 stay, now
        // grouped as "20 2555 0123".
        assertEquals("+44 20 2555 0123", number(dialpad));
        assertEquals("United Kingdom", country(dialpad));

        // Out-calls through the app are not offered in this edition: the out button dials the number as a phone call.
        SignedInUser.tap(dialpad.findViewById(R.id.fab_out));
        SignedInUser.idle(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI is the number without spaces: +44 and
        // 2025550123 give +442025550123.
        assertEquals("+442025550123", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void aNumberOfNoCountryIsNotCalled() {
        Activity dialpad = openDialpad();
        dialpad.findViewById(R.id.dialpad_delete).performLongClick();
        type(dialpad, "999123");
        // The digits 999123 begin with no known country code, so the label shows the
        // invalid-country text.
        assertEquals(dialpad.getString(R.string.Invalid_country_region), country(dialpad));
        SignedInUser.tap(dialpad.findViewById(R.id.fab_voice));
        SignedInUser.idle(1);
        assertEquals(dialpad.getString(R.string.Invalid_country_region), ShadowToast.getTextOfLatestToast());
        // A null next activity shows that tapping voice started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFriendsNumberIsCalledFromTheDialpad() throws InterruptedException {
        // Ben's account has the same number that will be typed, and setElsewhere puts his relation
        // in place as a friend.
        String ben = com.cyvabex.cloud.lemon.MtcCloud.addAccount("phone", "+14155550123", "pw", "Ben");
        com.cyvabex.cloud.lemon.MtcBuddy.setElsewhere(ben, 13, "Ben");
        Activity dialpad = openDialpad();
        dialpad.findViewById(R.id.dialpad_delete).performLongClick();
        type(dialpad, "14155550123");
        // The user looks at the number a moment before calling: the lookups made while typing have ended.
        SignedInUser.idle(1);
        Thread.sleep(300);
        SignedInUser.idle(1);
        SignedInUser.tap(dialpad.findViewById(R.id.fab_voice));
        // peekNextStartedActivity waits without consuming the intent, so the check below can still
        // read it.
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(com.zenrimex.cyvabex.call.CallActivityA.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The call is made to Ben's uid; endCalls ends it so the shared CallManager holds no call
        // for the next test.
        assertEquals(ben, com.zenrimex.cyvabex.manager.CallManager.getInstance().getCurrentCall().getUserId());
        SignedInUser.endCalls();
    }

    @Test
    public void aNumberCorrectedRightAfterCallingAFriendCallsTheNewNumber() throws InterruptedException {
        String dana = com.cyvabex.cloud.lemon.MtcCloud.addAccount("phone", "+14155550131", "pw", "Dana");
        com.cyvabex.cloud.lemon.MtcBuddy.setElsewhere(dana, 13, "Dana");
        // Eve is not made a friend; her number differs from Dana's only in the last digit, 131
        // against 132.
        String eve = com.cyvabex.cloud.lemon.MtcCloud.addAccount("phone", "+14155550132", "pw", "Eve");
        Activity dialpad = openDialpad();
        dialpad.findViewById(R.id.dialpad_delete).performLongClick();
        type(dialpad, "14155550131");
        SignedInUser.idle(1);
        Thread.sleep(300);
        SignedInUser.idle(1);
        SignedInUser.tap(dialpad.findViewById(R.id.fab_voice));
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The first call's intent is consumed, so the later peek sees only the intent of the
        // second call.
        shadowOf(app).getNextStartedActivity();
        SignedInUser.endCalls();
        // Back on the dialpad, the last digit is corrected and the call pressed at once.
        SignedInUser.tap(dialpad.findViewById(R.id.dialpad_delete));
        type(dialpad, "2");
        SignedInUser.tap(dialpad.findViewById(R.id.fab_voice));
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The second call must go to Eve's uid, not to Dana's.
        assertEquals(eve, com.zenrimex.cyvabex.manager.CallManager.getInstance().getCurrentCall().getUserId());
        SignedInUser.endCalls();
    }
}
