/*
 * Drives calls that other apps request. An ACTION_VIEW `cyvabex` link goes to
 * `InvokeCallAcitivity`, and a partner app's `com.cyvabex.call` action resolves through the
 * manifest to `IntermediateJumpEmptyActivity`. Each test signs in as ME after logging out any
 * earlier session, with EVA registered as the peer, and ends calls afterwards. `placedCall` checks
 * that a request reached `CallActivityA` with a call to EVA. The refusal test checks the error
 * result for a foreign account and the route to the launch screen when signed out.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.manager.CallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Calls that another app asks for: a number through InvokeCallAcitivity, a partner app's call action through
 * IntermediateJumpEmptyActivity (which calls only for the partner's own signed-in account; partner accounts, id
 * type 17 with a code of CodeList, cannot be had in this build, whose code list is empty).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ExternalCallTest {
    private static final String ME = "+12025550181";
    private static final String EVA = "+12025550182";
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MtcCloud.addAccount("phone", EVA, "pw", "Eva");
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(2);
        }
        SignedInUser.signIn(app, ME, "Max");
    }

    @After
    public void endCalls() {
        SignedInUser.endCalls();
    }

    private CallItem placedCall() {
        // `peek` leaves the queued start in place, so `getNextStartedActivity` can then take it.
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivityA.class.getName(), screen.getComponent().getClassName());
        CallItem call = CallManager.getInstance().getCurrentCall();
        // The peer URI uses the same bracketed phone form the other tests build by hand.
        assertEquals("[phone:" + EVA + "@im.example]", call.getPeerUri());
        return call;
    }

    private static Intent invoke(String number) {
        // The number is the link's host and `type=voice` asks for a voice call. The explicit
        // component makes only `InvokeCallAcitivity` receive the link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("cyvabex://" + number + "?type=voice"))
                .setComponent(new ComponentName("com.cyvabex", InvokeCallAcitivity.class.getName()));
    }

    private Intent callAction(String from) {
        // `Uri.encode` escapes characters such as the leading plus of each number inside the query
        // string.
        Intent intent = new Intent("com.cyvabex.call", Uri.parse("cyvabex://call?from=" + Uri.encode(from)
                + "&fromtype=phone&to=" + Uri.encode(EVA) + "&totype=phone&toName=Eva&video=1"));
        // Resolving through the package manager checks that the manifest declares this action and
        // link for `IntermediateJumpEmptyActivity`.
        ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(handler);
        assertEquals(IntermediateJumpEmptyActivity.class.getName(), handler.activityInfo.name);
        return intent;
    }

    @Test
    public void anotherAppsNumberIsCalledByVoice() {
        Activity invoke = Robolectric.buildActivity(InvokeCallAcitivity.class, invoke(EVA)).setup().get();
        assertTrue(invoke.isFinishing());
        CallItem call = placedCall();
        assertEquals("invoke", call.getScenario());
        assertFalse(call.isVideoCall());
    }

    @Test
    public void callRequestsForAnotherAccountOrWhenSignedOutAreRefused() {
        // The `from` number is not ME, so this asks to call for another account.
        IntermediateJumpEmptyActivity jump = Robolectric.buildActivity(IntermediateJumpEmptyActivity.class,
                callAction("+12025550189")).setup().get();
        SignedInUser.idle(2);
        assertTrue(jump.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(jump).getResultCode());
        // The default of 0 passed to `getIntExtra` makes a missing error extra fail the check,
        // which expects exactly 19.
        assertEquals(19, shadowOf(jump).getResultIntent().getIntExtra("error", 0));
        assertNull(CallManager.getInstance().getCurrentCall());

        // Clearing the logged-in user gives the signed-out case without ending the engine login.
        MtcDelegate.setLoginedUser(app, null);
        Activity invoke = Robolectric.buildActivity(InvokeCallAcitivity.class, invoke(EVA)).setup().get();
        assertTrue(invoke.isFinishing());
        // Signed out, the request goes to the launch action instead of a call.
        assertEquals(LaunchActivity.getLaunchAction(), shadowOf(app).getNextStartedActivity().getAction());
        SignedInUser.idle(2);
        assertNull(CallManager.getInstance().getCurrentCall());
        // The user is set back from the engine's current profile, so `endCalls` and later tests
        // run signed in.
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
    }
}
