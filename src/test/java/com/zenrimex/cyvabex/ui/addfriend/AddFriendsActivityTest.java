/*
 * Robolectric tests of the add-friend hub under the device app. The first signs in and opens the
 * hub. It follows the search entry through the recorded started intent, then follows the invite
 * entry into a bottom sheet whose copy-link row fills the clipboard. The second opens the social
 * friends screen and checks that it closes with a load-failed toast naming the network.
 */
package com.zenrimex.cyvabex.ui.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.ui.search.SearchFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The add-friend hub: its entries open search and the SNS invite sheet; Facebook is not in this build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AddFriendsActivityTest {

    @Test
    public void hubOpensSearchAndTheInviteSheet() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550009201", "Jo");
        // The hub is built from the intent its companion makes, with an entry-point string.
        // setup() carries it through create, start and resume.
        Activity hub = Robolectric.buildActivity(AddFriendsActivity.class,
                AddFriendsActivity.Companion.createIntent(app, "friendList")).setup().get();

        hub.findViewById(R.id.search).performClick();
        // Robolectric only records a started activity and does not launch it, so the search tap is
        // checked through the next started intent.
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(SearchFriendsActivity.class.getName(), next.getComponent().getClassName());

        // Short idles around the invite tap let queued work run, so the sheet is showing before
        // the latest dialog is read.
        SignedInUser.idle(2);
        hub.findViewById(R.id.invite).performClick();
        SignedInUser.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        assertTrue(SignedInUser.shows(sheet.getWindow().getDecorView(), hub.getString(R.string.Invite)));

        // Copy link puts the invite link, on the app's link host, on the clipboard
        RecyclerView targets = sheet.findViewById(R.id.recycler_view_bottom_sheet);
        assertTrue(SignedInUser.listShows(targets, hub.getString(R.string.Copy_link)));
        // Rows are matched on their shown text. Each row showing the copy-link label is clicked,
        // so a duplicate label would be clicked twice.
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (SignedInUser.shows(targets.getChildAt(i), hub.getString(R.string.Copy_link))) {
                targets.getChildAt(i).performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://chatapp.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void facebookFriendsReportTheyCannotLoad() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550009203", "Jo");
        Activity facebook = Robolectric.buildActivity(FindFacebookFriendsActivity.class).setup().get();
        // await's result is asserted, so the test fails if the screen never starts finishing.
        assertTrue(SignedInUser.await(facebook::isFinishing));
        // The expected toast is built from the same format and name resources, so the check does
        // not depend on the strings' wording.
        assertEquals(app.getString(R.string.load_failed_format, app.getString(R.string.facebook)), ShadowToast.getTextOfLatestToast());
    }
}
