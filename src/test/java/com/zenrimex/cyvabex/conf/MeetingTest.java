/*
 * Tests the meeting flows against the fake cloud. Before each test, signInForMeetings runs; after
 * each, leaveMeeting runs, since every test reads the same ConfManager.getInstance(). Screens are
 * reached as a user reaches them, from the hub ConfChoiceActivity, and next turns each started
 * intent into the built activity of the expected type. Results are read back from ConfInfo and its
 * participants after idle, so queued work has run first. The tests cover starting and ending a
 * meeting, joining by number, host muting, a denied microphone, input filtering, and the mute and
 * camera buttons.
 */
package com.zenrimex.cyvabex.conf;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.conf.quick.ConfJoinActivity;
import com.zenrimex.cyvabex.conf.quick.ConfNewActivity;
import com.zenrimex.cyvabex.manager.ConfManager;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Meetings as a signed-in user runs them from the hub: start, join by number, members, mute, camera, leave, end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MeetingTest {
    /**
     * Kept so the tests can read the activities the app started through its shadow.
     */
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signInForMeetings();
    }

    @After
    public void leaveAnyMeeting() {
        SignedInUser.leaveMeeting();
    }

    /** Builds the screen the last started intent names, as Android would start it. */
    private static <T extends Activity> T next(Class<T> type) {
        // SignedInUser.next builds the last started activity. If it has the wrong type, the
        // assertion message is the class that actually started.
        Activity started = SignedInUser.next();
        assertTrue(started.getClass().getName(), type.isInstance(started));
        return type.cast(started);
    }

    private ConfChoiceActivity hub() {
        // Each call builds a new hub from an explicit intent, so the tests share no hub state.
        return Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get();
    }

    @Test
    public void startNewMeetingFromHubThenEnd() {
        ConfActivity screen = SignedInUser.startMeeting();
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        assertNotNull(info);
        // After a start, the tests expect state 6; the join test below expects the same value.
        assertEquals(6, info.getInfoState());
        // Meeting numbers have ten characters, matching the ten digits the join screen requires.
        assertEquals(10, info.getConfNumber().length());
        // Whoever starts the meeting is its chairman, and setSelfMute then shows as isSilent on
        // the local participant.
        assertTrue(info.getLocalParticipant().isChairman());
        ConfManager.getInstance().setSelfMute(true);
        assertTrue(info.getLocalParticipant().isSilent());
        ConfManager.getInstance().stopConf(info);
        // Two idle rounds run before the check that the conference is cleared and the meeting
        // screen is finishing.
        idle(3);
        idle(3);
        assertNull(ConfManager.getInstance().getCurrentConf());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meetingTabOpensNewMeeting() {
        // MainActivity opens on the meeting tab through the "tab_index" extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_index", MainActivity.TAB_SINGLE)).setup().get();
        idle(3);
        // Drains the intents the main screen started by itself, so next sees only what the
        // new-meeting tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the main screen opened on its own
        }
        main.findViewById(R.id.tv_new_meeting).performClick();
        next(ConfNewActivity.class);
    }

    @Test
    public void hostSeesJoinerAndMutesThem() {
        String dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
        SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        assertEquals(2, info.getParticipants().size());
        ConfParticipant joiner = info.findParticipant(dan);
        assertFalse(joiner.isMute());
        assertTrue(ConfManager.getInstance().setMemberMuted(true, dan));
        idle(3);
        assertTrue(joiner.isMute());
    }

    @Test
    public void largeMeetingOffersUnlockToUnpaidUser() {
        ConfChoiceActivity hub = hub();
        hub.findViewById(R.id.btn_large_meeting).performClick();
        idle(3);
        // A user who hasn't paid gets no new screen; a dialog fragment tagged
        // "DialogFragmentLargeMeetingUnlock" is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("DialogFragmentLargeMeetingUnlock"));
    }

    @Test
    public void startWithoutMicrophoneStartsNoMeeting() {
        // With RECORD_AUDIO denied, pressing start leaves no current conference.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        hub().findViewById(R.id.tv_new_meeting).performClick();
        next(ConfNewActivity.class).findViewById(R.id.tv_start).performClick();
        idle(3);
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    @Test
    public void newMeetingPasswordKeepsLettersAndDigits() {
        hub().findViewById(R.id.tv_new_meeting).performClick();
        EditText password = next(ConfNewActivity.class).findViewById(R.id.et_password);
        password.setText("ab c-1");
        // The field's filter drops everything except letters and digits: "ab c-1" loses the space
        // and the hyphen and becomes "abc1".
        assertEquals("abc1", password.getText().toString());
    }

    @Test
    public void joinNeedsTenDigits() {
        hub().findViewById(R.id.tv_join_meeting).performClick();
        ConfJoinActivity join = next(ConfJoinActivity.class);
        EditText number = join.findViewById(R.id.et_conf_number);
        // Nine digits leave the join button disabled.
        number.setText("888800010");
        assertFalse(join.findViewById(R.id.lb_join).isEnabled());
        number.setText("8888000101");
        // A tenth digit enables join, and the text is grouped 3-3-4, so "8888000101" shows as
        // "888-800-0101".
        assertEquals("888-800-0101", number.getText().toString());
        assertTrue(join.findViewById(R.id.lb_join).isEnabled());
    }

    @Test
    public void joinMeetingByNumberSeesHostAndMutes() {
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        // Registers a meeting hosted by Carol under this number in the fake cloud, so the join
        // finds a chairman already there.
        MtcCloud.confStartedBy(carol, "8888000101");
        hub().findViewById(R.id.tv_join_meeting).performClick();
        ConfJoinActivity join = next(ConfJoinActivity.class);
        ((EditText) join.findViewById(R.id.et_conf_number)).setText("8888000101");
        join.findViewById(R.id.lb_join).performClick();
        idle(3);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        assertNotNull(info);
        assertEquals(6, info.getInfoState());
        assertEquals(2, info.getParticipants().size());
        ConfParticipant self = info.getLocalParticipant();
        assertFalse(self.isChairman());
        assertTrue(info.findParticipant(carol).isChairman());
        // Turning the camera on sets isVideo; muting and then unmuting leaves isMute false.
        ConfManager.getInstance().setSelfCamera(true);
        assertTrue(self.isVideo());
        ConfManager.getInstance().setSelfMute(true);
        ConfManager.getInstance().setSelfMute(false);
        assertFalse(self.isMute());
        ConfManager.getInstance().leaveConf(info);
        idle(3);
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    @Test
    public void joinUnknownNumberFails() {
        hub().findViewById(R.id.tv_join_meeting).performClick();
        ConfJoinActivity join = next(ConfJoinActivity.class);
        ((EditText) join.findViewById(R.id.et_conf_number)).setText("7777000101");
        join.findViewById(R.id.lb_join).performClick();
        // The conference is current right after the click, holding the typed number. The same
        // ConfInfo is kept, because after idle it is no longer current and its state is expected
        // to be 11.
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        assertEquals("7777000101", info.getConfNumber());
        idle(3);
        assertEquals(11, info.getInfoState());
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    /** Taps a button of the meeting screen's bar, which takes one tap a half second. */
    private static void press(View button) throws InterruptedException {
        button.performClick();
        idle(1);
        Thread.sleep(300);
    }

    @Test
    public void bottomButtonsMuteAndTurnTheCameraOnAndOff() throws InterruptedException {
        // Registers a front-facing camera at index 0 before the meeting starts.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        ConfActivity screen = SignedInUser.startMeeting();
        ConfParticipant self = ConfManager.getInstance().getCurrentConf().getLocalParticipant();
        View mute = screen.findViewById(R.id.conf_button_mute);
        View camera = screen.findViewById(R.id.conf_button_camera);
        // What the meeting's client sends.
        com.zenrimex.conference.ConfEventInfo sent = ConfManager.getInstance().getSdk().getConferenceInfo();
        // The first pass turns mute and camera on and the second turns them off. localAudio is
        // always the opposite of isSilent, while localVideo follows isVideo.
        for (boolean on : new boolean[]{true, false}) {
            press(mute);
            assertEquals(on, self.isSilent());
            assertEquals(on, mute.isSelected());
            assertEquals(!on, sent.localAudio);
            press(camera);
            assertEquals(on, self.isVideo());
            assertEquals(on, camera.isSelected());
            assertEquals(on, sent.localVideo);
        }
    }
}
