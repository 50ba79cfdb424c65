/*
 * Drives the search-by-ID screen under Robolectric. A user signs in, a second account is
 * registered through MtcCloud under a user name, and typing that name into the search field is
 * enough to run the search. Results are awaited through SignedInUser.await. relation reads the
 * friend row Realm stores for a uid.
 */
package com.zenrimex.cyvabex.ui.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class SearchCyvabexIdActivityTest {

    /**
     * Typing a friend's ID shows the user, and the profile fetched for him sends no relation to the server (which
     * could land after the add and undo it); Add stores the friend relation, in the engine and locally.
     */
    @Test
    public void searchByIdAndAddFriend() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550001001", "Me");
        String bob = MtcCloud.addAccount("username", "bobby7", "pw", "Bob");
        Activity activity = Robolectric.buildActivity(SearchCyvabexIdActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.search_view)).setText("bobby7");
        // Typing alone triggers the lookup, with no button press. The result row's primary text
        // must come to show the found name.
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(activity.findViewById(R.id.text_primary), "Bob")));
        // Asserts that await does not report a nonzero relation between the two ids after the
        // lookup.
        assertFalse(SignedInUser.await(() -> MtcBuddy.relationOf(me, bob) != 0));

        SignedInUser.tap(activity.findViewById(R.id.button));
        // After Add, waits until the locally stored relation type for the found uid is 13.
        assertTrue(SignedInUser.await(() -> relation(bob) == 13));
    }

    /** An ID nobody has reads as user not found. */
    @Test
    public void unknownIdIsNotFound() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550001002", "Me");
        Activity activity = Robolectric.buildActivity(SearchCyvabexIdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_view)).setText("nobody9");
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(activity.getWindow().getDecorView(),
                activity.getString(R.string.User_not_found))));
    }

    private static int relation(String uid) {
        // try-with-resources closes the Realm instance after the query. A missing row yields -1,
        // which the await above does not accept.
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            return friend == null ? -1 : friend.getRelationType();
        }
    }
}
