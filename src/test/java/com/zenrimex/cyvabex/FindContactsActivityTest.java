/*
 * Tests `FindContactsActivity` against a fake address book served by `AddressBook` under the
 * `com.android.contacts` authority. Ann in that book has an account and Zed has none. Each test
 * signs in its own number, installs the provider and grants READ_CONTACTS before building the
 * screen, then waits for rows to show. Rows are found by the text they display. The tests cover
 * adding Ann, the invite sheet for Zed, Zed's card texting his number, and the find-friends button
 * opening the add-friends screen.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/** Contacts in the address book: a user among them is added, another is invited through the share sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FindContactsActivityTest {

    /** The address book: Ann has an account, Zed has none. */
    public static class AddressBook extends QueryOnlyProvider {
        /**
         * Every query returns the same two rows, whatever its URI, selection or order.
         * `MatrixCursor.addRow` needs as many values as columns, so a caller must project exactly
         * three columns, read as id, name and number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Ann's number is the one the first test registers as an account, which is what makes
            // her a user there.
            cursor.addRow(new Object[]{1L, "Ann", "+447911123401"});
            cursor.addRow(new Object[]{2L, "Zed", "+447911123402"});
            return cursor;
        }
    }

    @Test
    public void addsTheContactWhoIsAUserAndInvitesTheOther() {
        Application app = RuntimeEnvironment.getApplication();
        // `signIn` returns the signed-in uid, used below as one side of `relationOf`.
        String me = SignedInUser.signIn(app, "+447911123400", "Jo");
        String ann = MtcCloud.addAccount("phone", "+447911123401", "pw", "Ann");
        // Registering under the contacts authority routes the screen's address book queries to
        // `AddressBook`.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity screen = Robolectric.buildActivity(FindContactsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Both rows have to be shown before their buttons can be looked up by name.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Ann") && SignedInUser.listShows(list, "Zed")));

        SignedInUser.tap(button(list, "Ann"));
        // The add is checked twice: in the local `ServerFriend` record and in `MtcBuddy`'s
        // relation between the two uids, both expected to be 13.
        assertTrue(SignedInUser.await(() -> relation(ann) == 13 && MtcBuddy.relationOf(me, ann) == 13));

        SignedInUser.listShows(list, "Zed");
        SignedInUser.tap(button(list, "Zed"));
        SignedInUser.idle(1);
        // The latest dialog must be showing and titled with the Invite text followed by Zed's
        // name.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        assertTrue(SignedInUser.shows(sheet.getWindow().getDecorView(), screen.getString(R.string.Invite) + " Zed"));
    }

    /** The card of a contact who is not a user shows his number, and its Sms action texts that number. */
    @Test
    public void cardOfAContactWhoIsNotAUserTextsHisNumber() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "+447911123410", "Jo");
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity screen = Robolectric.buildActivity(FindContactsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Zed")));

        row(list, "Zed").performClick();
        // `open` builds the card from the intent the row click queued.
        Activity card = SignedInUser.open(Shadows.shadowOf(screen).getNextStartedActivity());
        SignedInUser.idle(1);
        assertTrue(SignedInUser.shows(card.findViewById(R.id.tvPhone), "+447911123402"));
        SignedInUser.tap(card.findViewById(R.id.tvPhone));
        // The tap on the number opens a chooser. This reply answers it with item 3, which picks
        // Sms.
        SignedInUser.reply(card, new Intent().putExtra("extra_select_id", 3 /* Sms */));
        // The resulting intent has an `smsto:` URI with Zed's number from the address book.
        assertEquals("smsto:+447911123402", Shadows.shadowOf(card).getNextStartedActivity().getDataString());
    }

    /** Find friends opens the add-friends screen for its answer; the contacts screen stays to come back to. */
    @Test
    public void findFriendsOpensAddFriendsAndKeepsTheContactsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "+447911123420", "Jo");
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity screen = Robolectric.buildActivity(FindContactsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Ann")));

        SignedInUser.tap(screen.findViewById(R.id.btn_find_friends));
        // The add-friends screen is started for a result, so the contacts screen waits for its
        // answer.
        Intent toAddFriends = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddFriendsActivity.class.getName(), toAddFriends.getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    private static View button(RecyclerView list, String name) {
        return row(list, name).findViewById(R.id.button);
    }

    /**
     * Only children the RecyclerView has laid out are scanned, so a row that has not been laid out
     * raises the AssertionError naming it.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInUser.shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns -1 when no record has this uid. Try-with-resources closes the Realm instance on
     * every call.
     */
    private static int relation(String uid) {
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            return friend == null ? -1 : friend.getRelationType();
        }
    }
}
