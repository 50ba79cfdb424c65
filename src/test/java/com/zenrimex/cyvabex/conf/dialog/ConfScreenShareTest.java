/*
 * Checks that the screen share button in the meeting's more sheet refuses in a freshly started
 * meeting: a confirm dialog with the cannot_start_screen text appears, and no fragment tagged
 * "RxScreenCapturePermissions" is added to the sheet.
 */
package com.zenrimex.cyvabex.conf.dialog;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static com.zenrimex.cyvabex.SignedInUser.shown;
import static com.zenrimex.cyvabex.SignedInUser.viewOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screen share button of the meeting's more sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfScreenShareTest {

    @After
    public void leaveAnyMeeting() {
        // Runs after the test so the started meeting does not carry over into other tests.
        SignedInUser.leaveMeeting();
    }

    /** Sharing is only for the meeting numbered by one's own uid: in a new meeting the button refuses. */
    @Test
    public void screenShareInANewMeetingIsRefused() {
        SignedInUser.signInForMeetings();
        FragmentActivity screen = SignedInUser.startMeeting();
        screen.findViewById(R.id.conf_button_more).performClick();
        idle(3);
        // shown looks up the more sheet that the button click added to the screen.
        ConfMoreFragment more = shown(screen, ConfMoreFragment.class);
        viewOf(more).findViewById(R.id.conf_button_screen_share).performClick();
        idle(3);
        BasicConfirmDialogFragment refusal = shown(screen, BasicConfirmDialogFragment.class);
        assertNotNull(refusal);
        assertTrue(SignedInUser.shows(viewOf(refusal), screen.getString(R.string.cannot_start_screen)));
        // The tag is looked up among the sheet's child fragments, so its absence shows that
        // nothing was added there after the refusal.
        assertNull(more.getChildFragmentManager().findFragmentByTag("RxScreenCapturePermissions"));
    }
}
