/*
 * Tests the share-in path under Robolectric: a send intent must resolve to
 * IntermediateJumpEmptyActivity, which, for a signed-in user, starts ChooseUserActivity with the
 * shared text or a path to a copied picture. The chooser then ticks its last row and sends, and
 * sentToFay reads the CallLog row that sending writes. signIn runs before each test so there is a
 * session and a stored friend record that fills the chooser's list. The signed-out and
 * direct-share cases instead check that the jump activity finishes and starts the welcome action
 * or MessageActivity.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.realm.RealmHelper;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Text or a picture shared from another app: the share sheet opens the app, the user picks who gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ShareInTest {
    /**
     * Sandbox application, used for the package manager, permissions and the queue of started
     * activities.
     */
    private Application app;
    /**
     * Uid that MtcCloud.addAccount returns for the friend account; keys the stored friend and the
     * CallLog lookups.
     */
    private String fay;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fay = MtcCloud.addAccount("phone", "+12025550192", "pw", "Fay");
        // A new session is opened only when the engine reports none; otherwise the engine's
        // current user is stored again as the app's signed-in user, which the signed-out test
        // clears with null.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "+12025550191", "Gus");
        } else {
            MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        }
        // Fay as the friend list sync stores her.
        Realm realm = RealmHelper.getRealm();
        realm.beginTransaction();
        ServerFriend friend = new ServerFriend();
        friend.setUid(fay);
        friend.setName("Fay");
        friend.setSortKey("fay");
        friend.setPhone("+12025550192");
        friend.setRelationType(13);
        realm.copyToRealmOrUpdate(friend);
        realm.commitTransaction();
    }

    /**
     * Only the action and MIME type take part in resolution here, so callers add the extras to the
     * returned intent after the manifest filter has been checked.
     */
    private Intent send(String type) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.notes"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(send, 0);
        assertNotNull(handler);
        // A different handler name means the intent filter no longer accepts this MIME type.
        assertEquals(IntermediateJumpEmptyActivity.class.getName(), handler.activityInfo.name);
        return send;
    }

    /** The share reaches the app, which asks whom to send it to. */
    private Intent shareIn(Intent send) {
        // setup runs create, start and resume, as Android would on launch.
        Robolectric.buildActivity(IntermediateJumpEmptyActivity.class, send).setup();
        // Peeking leaves the intent queued for the next line; polling for up to 5 s allows the
        // chooser to be started from asynchronous work.
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseUserActivity.class.getName(), choose.getComponent().getClassName());
        return choose;
    }

    /** Ticks Fay's row and taps Send. */
    private void sendToFay(Intent chooseIntent) {
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class, chooseIntent).setup().get();
        // Two seconds of main-looper time let the list load the stored friend.
        SignedInUser.idle(2);
        RecyclerView list = choose.findViewById(R.id.rcl_choose_user);
        list.measure(1080, 1920);
        // View holders exist only for laid-out rows, so findViewHolderForAdapterPosition returns
        // null without this layout.
        list.layout(0, 0, 1080, 1920);
        // The friend stored in signIn is expected in the last row, within the 1920 px laid out.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        // A RoboMenu takes the place of the toolbar menu; item 0 is checked to be Send before it
        // is selected.
        Menu menu = new RoboMenu(choose);
        choose.onCreateOptionsMenu(menu);
        assertEquals(choose.getString(R.string.Send), menu.getItem(0).getTitle().toString());
        choose.onOptionsItemSelected(menu.getItem(0));
        SignedInUser.idle(2);
        // Sending finishes the chooser.
        assertTrue(choose.isFinishing());
    }

    private CallLog sentToFay(String text) {
        // Returns null until the send has written a row for this uid and text; if there are
        // several, the first match is used.
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", fay).equalTo("content", text).findFirst();
    }

    @Test
    public void sharedTextGoesToTheChosenFriend() {
        Intent choose = shareIn(send("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"));
        // The chooser receives the text under share_text.
        assertEquals("look at this", choose.getStringExtra("share_text"));
        sendToFay(choose);
        // Sent through the engine: the message gets its id.
        assertTrue(SignedInUser.await(() -> sentToFay("look at this") != null
                && sentToFay("look at this").getMsgId() > 0));
    }

    @Test
    public void sharedPictureIsCopiedForTheChoice() throws Exception {
        File picture = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Eight bytes are enough, since only the existence and length of the copy are checked.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        Intent choose = shareIn(send("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        // share_img_path names a copy made by the app, so a matching length shows the whole stream
        // was copied.
        File copy = new File(choose.getStringExtra("share_img_path"));
        assertTrue(copy.exists());
        assertEquals(picture.length(), copy.length());
        assertTrue(choose.getBooleanExtra("share_from_other_app", false));
    }

    @Test
    public void shareWhileSignedOutOpensTheWelcomeScreen() {
        // Clearing the stored user makes the jump activity treat the share as signed out.
        MtcDelegate.setLoginedUser(app, null);
        IntermediateJumpEmptyActivity jump = Robolectric.buildActivity(IntermediateJumpEmptyActivity.class,
                send("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        assertTrue(jump.isFinishing());
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.getLaunchAction(), welcome.getAction());
        // The welcome intent keeps the shared text, so the share can continue after login.
        assertEquals("hi", welcome.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void directShareSendsStraightToTheChatItNames() {
        // The share sheet's target for a recent chat carries the chat's ids (ShareChooserTargetService).
        Intent send = send("text/plain").putExtra(Intent.EXTRA_TEXT, "straight to you")
                .putExtra("extra_uid", fay).putExtra("extra_uri", "[phone:+12025550192@im.example]")
                .putExtra("extra_display_name", "Fay");
        // With extra_uid set, the chooser is skipped: the jump activity opens MessageActivity and
        // sends at once.
        IntermediateJumpEmptyActivity jump = Robolectric.buildActivity(IntermediateJumpEmptyActivity.class, send)
                .setup().get();
        assertTrue(jump.isFinishing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(com.zenrimex.cyvabex.im.MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(SignedInUser.await(() -> sentToFay("straight to you") != null
                && sentToFay("straight to you").getMsgId() > 0));
    }
}
