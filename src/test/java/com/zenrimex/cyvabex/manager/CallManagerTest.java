package com.zenrimex.cyvabex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

/** The call queue's rules: when a call is dialed, cancelled before the dial, and how a second call from the same peer is met. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CallManagerTest {
    private Application app;
    private String bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        bob = MtcCloud.addAccount("phone", "5550302", "pw2", "Bob");
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550301", "Alice");
        }
    }

    @After
    public void endCalls() {
        SignedInUser.endCalls();
    }

    private static CallItem current() {
        return CallManager.getInstance().getCurrentCall();
    }

    private CallItem queueCallToBob() {
        CallManager.getInstance().callOut(app, bob, "[phone:5550302@im.example]", "Bob", null, false, "test");
        return current();
    }

    @Test
    public void hangingUpBeforeTheDialCancelsItWithoutReachingTheEngine() {
        CallItem call = queueCallToBob();
        assertEquals(1, call.getCallState());
        CallManager.getInstance().startCalling(call);
        assertEquals(2, call.getCallState());
        CallManager.getInstance().terminateCall(call, 1000, "self");
        SignedInUser.idle(2);
        assertEquals(13, call.getCallState());
        assertEquals(UserIdUtils.getInvalidId(), call.getCallId());
        assertNull(current());
    }

    @Test
    public void onlyACallNotYetDialedIsDialed() {
        int id = MtcCloud.callFrom(bob, false);
        SignedInUser.idle(1);
        CallItem ringing = current();
        assertEquals(6, ringing.getCallState());
        CallManager.getInstance().startCalling(ringing);
        SignedInUser.idle(1);
        assertEquals(6, ringing.getCallState());
        assertEquals(id, ringing.getCallId());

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
        int id = MtcCloud.callFrom(bob, false);
        SignedInUser.idle(2);
        assertFalse(CallItem.isActive(dial.getCallState()));
        assertEquals(6, CallManager.getInstance().findCallByMtcId(id).getCallState());
    }

    @Test
    public void theSamePeerCallingDuringATalkEndsTheTalkAndRings() {
        CallItem talk = queueCallToBob();
        CallManager.getInstance().startCalling(talk);
        SignedInUser.idle(2);
        assertTrue(CallItem.isInCall(talk.getCallState()));
        int id = MtcCloud.callFrom(bob, true);
        SignedInUser.idle(2);
        assertFalse(CallItem.isActive(talk.getCallState()));
        CallItem ringing = CallManager.getInstance().findCallByMtcId(id);
        assertEquals(6, ringing.getCallState());
        assertTrue(ringing.isVideoCall());
    }
}
