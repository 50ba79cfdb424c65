/*
 * Tests the call manager's queue with a locally signed-in user and a second account registered
 * with MtcCloud as the peer. Before each test the peer is registered and the local user is signed
 * in, and after each test every call is ended so the next one starts with no current call.
 * queueCallToBob places an outgoing call and returns the manager's current call. The tests then
 * drive that call with startCalling, terminateCall or an incoming MtcCloud.callFrom, and let
 * queued work run with SignedInUser.idle before they assert call states, call ids and lookups by
 * engine id.
 */
package com.zenrimex.cyvabex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The call queue's rules: when a call is dialed, cancelled before the dial, and how a second call from the same peer is met. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CallManagerTest {
    private Application app;
    private String bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // addAccount returns the peer's id, which callOut takes as its target, so it is refreshed
        // before every test.
        bob = MtcCloud.addAccount("phone", "5550302", "pw2", "Bob");
        // Signs in only when MtcDelegate reports no login, so repeated setup never signs in a
        // second time.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550301", "Alice");
        }
    }

    @After
    public void endCalls() {
        // Without this, a call left by one test would still be current() when the next test
        // starts.
        SignedInUser.endCalls();
    }

    /**
     * Null once no call is queued or active, as the first test asserts after hanging up.
     */
    private static CallItem current() {
        return CallManager.getInstance().getCurrentCall();
    }

    private CallItem queueCallToBob() {
        // callOut only queues the call: the tests see state 1 here and state 2 only after
        // startCalling.
        CallManager.getInstance().callOut(app, bob, "[phone:5550302@im.example]", "Bob", null, false, "test");
        return current();
    }

    @Test
    public void hangingUpBeforeTheDialCancelsItWithoutReachingTheEngine() {
        CallItem call = queueCallToBob();
        assertEquals(1, call.getCallState());
        CallManager.getInstance().startCalling(call);
        assertEquals(2, call.getCallState());
        // Terminates after startCalling has moved the call to state 2 but before idle lets the
        // dial go out.
        CallManager.getInstance().terminateCall(call, 1000, "self");
        SignedInUser.idle(2);
        assertEquals(13, call.getCallState());
        // The call id stays the invalid id because no engine call was ever made for it.
        assertEquals(UserIdUtils.getInvalidId(), call.getCallId());
        assertNull(current());
    }

    @Test
    public void onlyACallNotYetDialedIsDialed() {
        // The id returned for the incoming call is checked against the ringing item's call id
        // below.
        int id = MtcCloud.callFrom(bob, false);
        SignedInUser.idle(1);
        CallItem ringing = current();
        assertEquals(6, ringing.getCallState());
        // A ringing incoming call passed to startCalling keeps state 6 and its id, so only a call
        // not yet dialed is dialed.
        CallManager.getInstance().startCalling(ringing);
        SignedInUser.idle(1);
        assertEquals(6, ringing.getCallState());
        assertEquals(id, ringing.getCallId());

        // Ends the incoming call from the peer's side, so the outgoing call below is queued alone.
        MtcCloud.termFrom(id);
        SignedInUser.idle(2);
        CallItem call = queueCallToBob();
        CallManager.getInstance().startCalling(call);
        SignedInUser.idle(2);
        assertTrue(CallItem.isInCall(call.getCallState()));
        assertFalse(call.getCallId() == UserIdUtils.getInvalidId());
    }

    @Test
    public void theSamePeerCallingBeforeOurDialIsPlacedEndsTheDialAndRings() {
        CallItem dial = queueCallToBob();
        assertEquals(1, dial.getCallState());
        // The peer calls while our call to the same peer is still at state 1, before it is dialed.
        int id = MtcCloud.callFrom(bob, false);
        SignedInUser.idle(2);
        assertFalse(CallItem.isActive(dial.getCallState()));
        // The new call is looked up by its engine id, because the queued dial is no longer the one
        // to check.
        assertEquals(6, CallManager.getInstance().findCallByMtcId(id).getCallState());
    }

    @Test
    public void theSamePeerCallingDuringATalkEndsTheTalkAndRings() {
        CallItem talk = queueCallToBob();
        CallManager.getInstance().startCalling(talk);
        SignedInUser.idle(2);
        assertTrue(CallItem.isInCall(talk.getCallState()));
        // The second argument asks for video, which the ringing item reports through isVideoCall.
        int id = MtcCloud.callFrom(bob, true);
        SignedInUser.idle(2);
        assertFalse(CallItem.isActive(talk.getCallState()));
        CallItem ringing = CallManager.getInstance().findCallByMtcId(id);
        assertEquals(6, ringing.getCallState());
        assertTrue(ringing.isVideoCall());
    }

    /** A bluetooth headset connecting while a voice call talks takes the call's audio (SCO linked). */
    @Test
    public void aHeadsetConnectingDuringAVoiceCallCarriesItsAudio() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The shadow then reports SCO as usable off a call, so the audio manager can route to the
        // headset.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        AndroidAudioManager audio = AndroidAudioManager.getInstance(app);
        // Former tests' calls end with a delayed release the test's end drops: let go of their holds.
        for (Object held : ReflectionHelpers.<java.util.List<?>>getField(audio, "users").toArray()) {
            audio.release((Integer) held);
        }
        // Uses the audio manager's own adapter, so the profile proxy set next is the one that the
        // audio manager queries.
        BluetoothAdapter adapter = ReflectionHelpers.getField(audio, "bluetoothAdapter");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        CallItem talk = queueCallToBob();
        CallManager.getInstance().startCalling(talk);
        SignedInUser.idle(2);
        assertTrue(CallItem.isInCall(talk.getCallState()));
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The headset shadow must list the device before the broadcast arrives, since the
        // broadcast only reports a connection.
        shadowOf(headset).addConnectedDevice(device);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        SignedInUser.idle(1);
        // The audio type is expected to be 3 one idle step after the broadcast; the SCO link
        // itself is awaited below because it may come later.
        assertEquals(3, audio.getAudioType());
        assertTrue("the headset was never linked", SignedInUser.await(() -> headset.isAudioConnected(device)));
    }
}
