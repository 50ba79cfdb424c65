package com.zenrimex.cyvabex.conf.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.manager.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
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

    private Application app;
    private String dan;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550101", "Alice");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
    }

    @After
    public void leaveAnyMeeting() {
        SignedInUser.leaveMeeting();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private <T extends FragmentActivity> T next() {
        return SignedInUser.open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chatSendsThroughTheMeetingAndShowsAMembersText() {
        assertTrue(ProHelper.getInstance().getClass().getName().endsWith("MeetingProHelper"));
        Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get()
                .findViewById(R.id.tv_new_meeting).performClick();
        next().findViewById(R.id.tv_start).performClick();
        idle();
        FragmentActivity screen = next();
        idle();
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        String number = info.getConfNumber();
        MtcCloud.confJoinedBy(dan, number);
        idle();
        // the meeting build's way to its chat page (1: chat)
        ProHelper.getInstance().launchConfMoreView(screen, info, 1);
        ConfMoreActivity chat = next();
        idle();
        ((EditText) chat.findViewById(R.id.input)).setText("Hello all");
        SignedInUser.tap(chat.findViewById(R.id.send));
        idle();
        assertEquals(Collections.singletonList("text:Hello all"), MtcConf2.textsOf(number));
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view), "Hello all"));
        MtcConf2.textFrom(dan, number, "Hi from Dan");
        idle();
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view), "Hi from Dan"));
    }
}
