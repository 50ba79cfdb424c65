/*
 * Checks meeting chat under BusinessLoginTest.MeetingApp with MeetingProHelper instrumented.
 * Before each test the user signs in for meetings and a second account is registered, and after
 * each test any meeting is left. The first test starts a meeting with that account and opens the
 * chat page through ProHelper. It then sends a text, checks that MtcConf2 recorded it and the list
 * shows it, and finally injects an incoming text. The second test keeps the chat page's intent,
 * ends the meeting, and then builds the page from that intent.
 */
package com.zenrimex.cyvabex.conf.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.manager.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Chat in a meeting of the meeting build (APP_CHANNEL "JusMeeting", which picks its ProHelper; a
 * sandbox of its own, so that choice is made afresh): texts go out through the engine, a member's
 * text shows on the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zenrimex.cyvabex.ui.business.BusinessLoginTest.MeetingApp.class,
        instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.MeetingProHelper"})
public class ConfChatTest {

    // Uid of the second account, set in signIn and used both to start the meeting and as the
    // sender of the incoming text.
    private String dan;

    @Before
    public void signIn() {
        SignedInUser.signInForMeetings();
        dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
    }

    @After
    public void leaveAnyMeeting() {
        SignedInUser.leaveMeeting();
    }

    @Test
    public void chatSendsThroughTheMeetingAndShowsAMembersText() {
        // Guards the configuration: the rest of the test relies on the application having picked
        // the meeting build's ProHelper.
        assertTrue(ProHelper.getInstance().getClass().getName().endsWith("MeetingProHelper"));
        FragmentActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // The meeting number keys both the engine's record of sent texts and the incoming-text
        // call below.
        String number = info.getConfNumber();
        // the meeting build's way to its chat page (1: chat)
        ProHelper.getInstance().launchConfMoreView(screen, info, 1);
        ConfMoreActivity chat = SignedInUser.next();
        SignedInUser.idle(3);
        ((EditText) chat.findViewById(R.id.input)).setText("Hello all");
        SignedInUser.tap(chat.findViewById(R.id.send));
        SignedInUser.idle(3);
        // MtcConf2 keeps the sent texts under the meeting number with a "text:" prefix, so one
        // send gives exactly this one-entry list.
        assertEquals(Collections.singletonList("text:Hello all"), MtcConf2.textsOf(number));
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view), "Hello all"));
        // Simulates a message from the second account to the same meeting number, which the open
        // chat page must then add to its list.
        MtcConf2.textFrom(dan, number, "Hi from Dan");
        SignedInUser.idle(3);
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view), "Hi from Dan"));
    }

    /** The chat page opened again (from its old intent) once the meeting is over closes at once. */
    @Test
    public void chatOfAMeetingThatHasEndedClosesCleanly() {
        FragmentActivity screen = SignedInUser.startMeeting(dan);
        ProHelper.getInstance().launchConfMoreView(screen, ConfManager.getInstance().getCurrentConf(), 1);
        // launchConfMoreView only records a started activity, so the intent is taken from the
        // application's shadow to build the page later, after the meeting is gone.
        Intent chatPage = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SignedInUser.leaveMeeting();
        // Precondition for what follows: with no current conference, the chat page has no meeting
        // to show.
        assertNull(ConfManager.getInstance().getCurrentConf());
        ActivityController<ConfMoreActivity> chat = Robolectric.buildActivity(ConfMoreActivity.class, chatPage).setup();
        assertTrue(chat.get().isFinishing());
        // Destroys the activity so its lifecycle ends within the test.
        chat.destroy();
    }
}
