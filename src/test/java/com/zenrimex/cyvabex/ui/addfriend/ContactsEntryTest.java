/*
 * A Robolectric test that walks from the add-friend hub to the contacts screen. It binds a fake
 * address book provider to the contacts authority and grants the contacts permission. One
 * contact's number is registered in the cloud fake, so the screen must list that contact under
 * registered contacts with an Add action, and the other under invite contacts. Add changes the
 * relation held by the buddy fake, and Invite opens a sheet titled with the contact's name.
 */
package com.zenrimex.cyvabex.ui.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.FindContactsActivityTest;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The hub's Contacts entry: the address book synced, a contact who is a user added, another invited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ContactsEntryTest {

    @Test
    public void contactsEntryAddsAUserAndInvitesAnother() {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(app, "+447911123400", "Jo");
        // addAccount returns Ann's uid. The test keeps it to read her relation to me after the Add
        // tap.
        String ann = MtcCloud.addAccount("phone", "+447911123401", "pw", "Ann");
        // Ann has an account, Zed has none
        Robolectric.setupContentProvider(FindContactsActivityTest.AddressBook.class, "com.android.contacts");
        // The permission is granted before the screen is built, so its permission check passes and
        // the book can be read.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity hub = Robolectric.buildActivity(AddFriendsActivity.class,
                AddFriendsActivity.Companion.createIntent(app, "friendList")).setup().get();
        hub.findViewById(R.id.contacts).performClick();
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(FindContactsActivity.class.getName(), next.getComponent().getClassName());

        // The contacts screen is built from the exact intent the hub started, keeping any extras
        // the hub put on it.
        Activity screen = Robolectric.buildActivity(FindContactsActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both rows must be bound before row() is used, because row() scans only the list's
        // existing child views.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Ann") && SignedInUser.listShows(list, "Zed")));
        // the user under "registered contacts" with Add, the other under "invite contacts" with Invite
        assertTrue(SignedInUser.shows(row(list, "Ann"), app.getString(R.string.registered_contacts)));
        assertTrue(SignedInUser.shows(row(list, "Zed"), app.getString(R.string.invite_contacts)));

        View add = row(list, "Ann").findViewById(R.id.tvAction);
        assertEquals(app.getString(R.string.add), ((android.widget.TextView) add).getText().toString());
        add.performClick();
        // The Add tap must move my relation to Ann to 13 in the buddy fake. await allows for the
        // change to arrive after the click returns.
        assertTrue(SignedInUser.await(() -> MtcBuddy.relationOf(me, ann) == 13));

        // Its result is ignored. The list is scanned again before Zed's row is fetched.
        SignedInUser.listShows(list, "Zed");
        row(list, "Zed").findViewById(R.id.tvAction).performClick();
        SignedInUser.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        // The sheet's title joins the invite string and the contact's name with a single space.
        assertTrue(SignedInUser.shows(sheet.getWindow().getDecorView(), app.getString(R.string.invite) + " Zed"));
    }

    /**
     * Returns the first child for which shows() finds name. A row that is not currently a child is
     * not found, and a missing row fails the test with an AssertionError.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInUser.shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
