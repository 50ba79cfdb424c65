/*
 * Runs one-to-one calls end to end under Robolectric. Each test places a call through CallLauncher
 * or has the peer call in with MtcCloud, then opens the call activity. It then checks
 * CallManager's current call, the fragment in fragment_container and the newest Realm call log.
 * signIn runs before each test but signs in only when MtcDelegate has no session, so one session
 * serves every test. endCalls ends any call and destroys each controller collected in screens.
 * SignedInUser.idle and await sit between each action and its check, because state, screens and
 * logs change on posted or background work.
 */
package com.zenrimex.cyvabex.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.incoming.CallInComingFragment;
import com.zenrimex.cyvabex.call.main.CallMainFragment;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

import java.util.List;

/** One-to-one calls as a signed-in user makes and gets them, through CallLauncher, CallManager and CallActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CallScreensTest {
    private Application app;
    private String bob;
    /**
     * Every activity controller a test opens goes here, so endCalls can take each one through
     * pause, stop and destroy.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Granting audio, camera and storage up front lets the call screens start without stopping
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A front camera registered at index 0 gives video calls a camera to open.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // addAccount returns the peer's id, which both CallLauncher and MtcCloud.callFrom use to
        // reach the peer.
        bob = MtcCloud.addAccount("phone", "5550202", "pw2", "Bob");
        // The sign-in survives between tests, so it happens only when no user is logged in yet.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550201", "Alice");
        }
    }

    @After
    public void endCalls() {
        // Ends any call still running, so the next test starts with no current call.
        SignedInUser.endCalls();
        // The user leaves the screens, so the app is in the background again for the next test.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Builds the call activity through SignedInUser.callScreen and records its controller for
     * teardown. Two idle rounds then let the fragment for the current call state attach before the
     * caller inspects it.
     */
    private CallActivity openCallScreen() {
        org.robolectric.android.controller.ActivityController<CallActivityA> controller = SignedInUser.callScreen();
        screens.add(controller);
        CallActivity screen = controller.get();
        SignedInUser.idle(2);
        return screen;
    }

    /**
     * Returns null once no call is active; the tests assert this after every hang-up.
     */
    private static CallItem current() {
        return CallManager.getInstance().getCurrentCall();
    }

    /**
     * The fragment in fragment_container shows which stage of the call the screen is at, for
     * example CallMainFragment in a call or CallInComingFragment while ringing.
     */
    private static Fragment shown(CallActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private CallActivity placeCall(boolean video) {
        // The Person pairs the peer's URI-style id with its account id and display name, which is
        // why the screen and log later show "Bob".
        CallLauncher.startCall(app, Person.fromIds("[phone:5550202@im.example]", bob, "Bob"), video, "test");
        return openCallScreen();
    }

    /** The newest call log once its call's end has reached it: logs are written on a thread of their own. */
    private static CallLog lastLog() {
        // A log whose state is still 0 has not yet received its call's end, so the wait goes on
        // until the newest log exists and its state is non-zero.
        SignedInUser.await(() -> newestLog() != null && newestLog().getState() != 0);
        return newestLog();
    }

    private static CallLog newestLog() {
        try (Realm realm = RealmHelper.getRealm()) {
            // Sorting by timestamp in descending order makes findFirst return the latest log, or
            // null when the table is empty.
            CallLog log = realm.where(CallLog.class).sort("timestamp", io.realm.Sort.DESCENDING).findFirst();
            return log;
        }
    }

    @Test
    public void voiceCallIsAnsweredMutedPutOnSpeakerAndHungUpIntoTheLog() {
        CallActivity screen = placeCall(false);
        CallItem call = current();
        // The call reaches an in-call state as soon as the screen has idled, with no answer step
        // from the peer.
        assertTrue(CallItem.isInCall(call.getCallState()));
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen) instanceof CallMainFragment);
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), "Bob"));

        View mute = screen.findViewById(R.id.cib_call_button_mute);
        // Mute and speaker show their on state as the button's selected flag, so each click is
        // checked through isSelected.
        mute.performClick();
        assertTrue(mute.isSelected());
        View speaker = screen.findViewById(R.id.cib_call_button_speaker);
        speaker.performClick();
        assertTrue(speaker.isSelected());

        // The close button hangs up. After idling, the call is inactive, no current call remains
        // and the activity is finishing.
        screen.findViewById(R.id.cib_call_button_close1).performClick();
        SignedInUser.idle(2);
        assertFalse(CallItem.isActive(call.getCallState()));
        assertNull(current());
        assertTrue(screen.isFinishing());
        CallLog log = lastLog();
        assertEquals("Bob", log.getName());
        // An outgoing call is logged with the peer's display name and isIncoming false.
        assertFalse(log.isIncoming());
    }

    @Test
    public void videoCallCarriesVideoAndEndsWhenThePeerHangsUp() {
        CallActivity screen = placeCall(true);
        CallItem call = current();
        assertTrue(CallItem.isInCall(call.getCallState()));
        assertTrue(call.isVideoCall());
        assertTrue(MtcCall.Mtc_CallHasVideo(call.getCallId()));
        // termFrom ends the call from the peer's side by its id. Three idle rounds let that end
        // reach CallManager and the screen.
        MtcCloud.termFrom(call.getCallId());
        SignedInUser.idle(3);
        assertNull(current());
        assertTrue(screen.isFinishing());
    }

    /** Whether the call ringtone plays (the player of ToneController is private). */
    private static boolean ringing() throws ReflectiveOperationException {
        // The player sits in a private field of the ToneController singleton, so it is read by
        // reflection. Before any tone has been set up the field is null, and ringing then reports
        // false.
        java.lang.reflect.Field player = com.zenrimex.cyvabex.conf.ToneController.class.getDeclaredField("audioPlayer");
        player.setAccessible(true);
        Object ringtone = player.get(com.zenrimex.cyvabex.conf.ToneController.getInstance());
        return ringtone != null && ((com.cyvabex.ui.RingtonePlayer) ringtone).isPlaying();
    }

    /**
     * Slides a button of the incoming-call bar as a finger does: pressed, dragged dx pixels across the screen, let go.
     * The bar lies across the screen with decline at its left end and answer at its right end; a button is slid toward the other end.
     */
    private static void slide(CallActivity screen, int button, int dx) {
        View knob = screen.findViewById(button);
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share downTime t and are spaced 100 ms apart, pressing at x 540, y
        // 1500. With dx -1000 the answer button is released at x -460, past the left end; with dx
        // 1000 the decline button ends at x 1540.
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 1500, 0));
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 540 + dx, 1500, 0));
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 540 + dx, 1500, 0));
        SignedInUser.idle(2);
    }

    @Test
    public void incomingCallRingsOnItsScreenAndIsAnswered() throws Exception {
        // Giving every data source an empty MediaInfo lets ShadowMediaPlayer prepare and play the
        // default ringtone instead of failing on an unknown source.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // callFrom returns the incoming call's id, later compared with the answered call's id.
        int id = MtcCloud.callFrom(bob, false);
        SignedInUser.idle(1);
        // No ringtone was chosen: the default one rings.
        assertTrue(ringing());
        CallActivity screen = openCallScreen();
        assertTrue(shown(screen) instanceof CallInComingFragment);
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), "Bob"));
        // Answer is slid left, toward the decline end. Once answered, the call is in call and the
        // ringtone has stopped.
        slide(screen, R.id.call_answer, -1000);
        assertTrue(CallItem.isInCall(current().getCallState()));
        assertEquals(id, current().getCallId());
        assertFalse(ringing());
        // The call is ended from this side by hand; endCalls would also end it, but the test
        // checks that no current call remains.
        CallManager.getInstance().terminateCall(current(), 1000, "self");
        SignedInUser.idle(2);
        assertNull(current());
    }

    @Test
    public void incomingCallDeclinedAndAMissedCallAreLoggedAsIncoming() {
        MtcCloud.callFrom(bob, false);
        SignedInUser.idle(1);
        CallActivity screen = openCallScreen();
        // Declining removes the current call and finishes the screen without any further idling
        // beyond slide's own.
        slide(screen, R.id.call_decline, 1000);
        assertNull(current());
        assertTrue(screen.isFinishing());

        // This second call is a video call that nobody answers, and the peer ends it while it is
        // still ringing.
        int missed = MtcCloud.callFrom(bob, true);
        SignedInUser.idle(1);
        // The unanswered incoming call sits in state 6 until the peer ends it.
        assertEquals(6, current().getCallState());
        MtcCloud.termFrom(missed);
        SignedInUser.idle(2);
        assertNull(current());
        // The missed (video) call's log is written after the declined one's, on the logs' own thread.
        SignedInUser.await(() -> lastLog().getType() == 1);
        CallLog log = lastLog();
        assertTrue(log.isIncoming());
        assertEquals("Bob", log.getName());
        // The missed call's log is expected to carry state 3 and type 1.
        assertEquals(3, log.getState());
        assertEquals(1, log.getType());

        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen =
                Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(mainScreen);
        MainActivity main = mainScreen.get();
        SignedInUser.idle(2);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        SignedInUser.idle(2);
        Fragment calls = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS);
        // The tab's list holds the call.
        androidx.recyclerview.widget.RecyclerView list = calls.getView().findViewById(R.id.recycler_view);
        // The adapter's rows are CallConversation objects. The check passes if any row's display
        // name resolves to "Bob".
        List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        boolean bobRow = false;
        for (Object row : rows) {
            bobRow |= "Bob".equals(CallConversationHelper.getDisplayName((CallConversation) row));
        }
        assertTrue(bobRow);
    }

    @Test
    public void recordingInACallShowsTheUnlockOfferToAnUnpaidUser() {
        CallActivity screen = placeCall(false);
        View record = screen.findViewById(R.id.cib_call_button_voice_record);
        // For a signed-in user who has not paid, recording is refused: the button stays unselected
        // and the unlock dialog fragment is added by its tag.
        assertTrue(record.isShown());
        record.performClick();
        SignedInUser.idle(1);
        assertFalse(record.isSelected());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("DialogFragmentRecordUnlock"));
        CallManager.getInstance().terminateCall(current(), 1000, "self");
        SignedInUser.idle(2);
    }
}
