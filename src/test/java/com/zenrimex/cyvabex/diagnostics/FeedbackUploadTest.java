/*
 * Checks two paths into the engine's log upload: feedback typed on the feedback screen, reached
 * from the help settings, and a native crash dump left in the log directory before sign-in. Each
 * test signs a user in, drives the app, and advances time with SignedInUser.idle. It then reads
 * what was sent through lastUpload, which takes the JSON stored under one key of MtcCloud's static
 * settings map. In the crash test the dump file has to exist before signIn, so that sign-in finds
 * it.
 */
package com.zenrimex.cyvabex.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.settings.AboutHelpActivity;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Feedback and crash capture reach the engine's log upload once signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FeedbackUploadTest {

    @SuppressWarnings("unchecked")
    private static JSONObject lastUpload() throws Exception {
        // The upload is read from MtcCloud's private static settings field, so reflection with
        // setAccessible is needed; f.get(null) works only because the field is static.
        java.lang.reflect.Field f = MtcCloud.class.getDeclaredField("settings");
        f.setAccessible(true);
        // remove, not get, consumes the entry, so one upload can be read only once; a second call
        // with no new upload in between gets null and fails the assert below.
        String sent = ((Map<String, String>) f.get(null)).remove("AcvCommit");
        assertNotNull("nothing was uploaded", sent);
        // The stored value is parsed as JSON; the tests then read its Memo and ArchiveName fields.
        return new JSONObject(sent);
    }

    @Test
    public void sentFeedbackIsUploadedWithTheContactAndTheScreenCloses() throws Exception {
        // Sign-in happens before the help screen is built, so the feedback sent later belongs to
        // this account.
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "+12025550186", "Fay");
        AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class).setup().get();
        // One second of idle lets work posted during the help screen's setup run before its
        // preference is clicked.
        SignedInUser.idle(1);
        ((PreferenceFragmentCompat) help.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("setting_feedback").performClick();
        // The preference click only records the started intent, so the feedback screen is built
        // from that intent, keeping any extras the help screen put in it.
        Intent next = shadowOf(help).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_txt)).setText("video freezes on wifi");
        ((EditText) feedback.findViewById(R.id.contact_info)).setText("fay@example.com");
        // Sending goes through the options menu item; the idle after it lets the send complete
        // before the toast and the upload are checked.
        shadowOf(feedback).clickMenuItem(R.id.send);
        SignedInUser.idle(1);
        assertEquals("Thank you for your report", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        String memo = lastUpload().getString("Memo");
        // The memo must start with the typed text and carry the contact between '#' marks; the
        // memo itself is the failure message, so a failure shows what was sent.
        assertTrue(memo, memo.startsWith("video freezes on wifi") && memo.contains("#fay@example.com#"));
    }

    @Test
    public void nativeCrashLeftByTheLastRunIsReportedAtSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dump goes into a nativeCrash folder under the engine log directory; mkdirs runs only
        // when the folder is missing, and the assert fails if it can be neither found nor made.
        File crashes = new File(MtcDelegate.getLogDir(app), "nativeCrash");
        assertTrue(crashes.isDirectory() || crashes.mkdirs());
        // The dump is made with the .nctmp ending; the check below expects the same name with
        // .nclog once the app has taken it up.
        File dump = new File(crashes, "app_1_20261201_0930_nativeCrash_a.nctmp");
        assertTrue(dump.createNewFile());
        SignedInUser.signIn(app, "+12025550187", "Gus");
        File kept = new File(crashes, "app_1_20261201_0930_nativeCrash_a.nclog");
        // await polls until the renamed file exists, so the test does not depend on how long
        // sign-in takes to find the dump.
        assertTrue("the crash dump was not taken up", SignedInUser.await(kept::exists));
        // Feedback is sent in batches, 3 s after the last request.
        SignedInUser.idle(4);
        // Four seconds of idle passes the 3-second batching window, so the batch holding the crash
        // report has gone out before it is read.
        JSONObject upload = lastUpload();
        // Both the Memo and the ArchiveName must name the native crash; the whole upload is the
        // failure message.
        assertTrue(upload.toString(), upload.getString("Memo").contains("nativeCrashOccurred")
                && upload.getString("ArchiveName").contains("nativeCrash"));
    }
}
