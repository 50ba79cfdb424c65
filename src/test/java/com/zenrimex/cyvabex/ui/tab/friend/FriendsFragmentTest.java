/*
 * Robolectric tests of the friends tab and of the friend store behind it. Each test signs a user
 * in through SignedInUser and seeds accounts and buddy relations through MtcCloud and MtcBuddy. It
 * then either opens MainActivity on the friends tab or calls BuddyRelationSync.refreshFriends
 * directly. Outcomes are checked by polling with SignedInUser.await until the RecyclerView shows a
 * name or the stored ServerFriend carries the expected field, and SignedInUser.idle separates the
 * steps that must settle first.
 */
package com.zenrimex.cyvabex.ui.tab.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FriendsFragmentTest {

    /** A buddy the engine holds for the account shows on the friends tab. */
    @Test
    public void friendsTabListsEngineBuddies() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550002001", "Me");
        MtcCloud.addAccount("phone", "15550002002", "pw", "Carol");
        // as if added from another device of the account
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:15550002002@im.example]", "Carol", "");
        // The relation exists before the tab is opened, so this test reaches Carol through the
        // pull-to-refresh path, onRefresh, rather than through a push.
        SignedInUser.idle(1);

        // The tab_index extra picks the tab MainActivity opens on; with TAB_FRIENDS,
        // SignedInUser.friendsTab can find the FriendsFragment in the fragment manager.
        Intent intent = new Intent(context, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        // the user pulls the list down to refresh it
        FriendsFragment tab = SignedInUser.friendsTab(activity.getSupportFragmentManager());
        tab.onRefresh();
        // await returns whether the condition became true while polling, so assertTrue fails if
        // Carol's row never appears.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(tab.getRecyclerView(), "Carol")));
    }

    /** A buddy added on another device of the account is pushed by the engine: it shows without a refresh. */
    @Test
    public void engineChangePushShowsTheNewFriend() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550002003", "Me");
        // addAccount returns the new account's uid, which setElsewhere needs below.
        String dan = MtcCloud.addAccount("phone", "15550002004", "pw", "Dan");
        Intent intent = new Intent(context, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        FriendsFragment tab = SignedInUser.friendsTab(activity.getSupportFragmentManager());

        // No onRefresh or refreshFriends call follows, so the assertion checks that the change
        // pushed by the engine alone reaches the open list.
        MtcBuddy.setElsewhere(dan, 13, "Dan");
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(tab.getRecyclerView(), "Dan")));
    }

    /** Tapping Add friends sends its analytics event to Umeng (the stand-in logs it). */
    @Test
    public void addFriendsTapReachesAnalytics() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550002005", "Me");
        // READ_CONTACTS is granted before the activity is built, so the tab starts with the
        // permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(context, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = SignedInUser.friendsTab(activity.getSupportFragmentManager()).getRecyclerView();
        // The Add friends row is awaited first because findViewById on the list finds only rows
        // already laid out, and clicking a missing view would throw.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, context.getString(R.string.Add_friends))));
        list.findViewById(R.id.btn_find_friends).performClick();
        boolean sent = false;
        // The |= keeps sent true once any MobclickAgent log line matches, so later or repeated
        // entries cannot reset it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            sent |= item.msg.equals("onEvent friend_fragment_add_friends_clicked");
        }
        assertTrue("the event did not reach Umeng", sent);
    }

    /** A refresh takes a friend's new CyvaBex ID into the stored friend and keeps his avatar. */
    @Test
    public void refreshTakesAFriendsNewCyvabexId() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550002007", "Me");
        String eve = MtcCloud.addAccount("phone", "15550002008", "pw", "Eve");
        String avatar = "https://files.service.example/eve.png";
        // The extra JSON gives Eve the cyvabexId eve1 and a thumbnailUrl, which the refresh below
        // is expected to write into her stored ServerFriend.
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, eve, "Eve", "{\"cyvabexId\":\"eve1\",\"thumbnailUrl\":\"" + avatar + "\"}");
        // Errors are only printed, so a failed refresh shows up as the await below timing out.
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> "eve1".equals(stored(eve).getCyvabexId())));

        // The same relation is updated with only cyvabexId changed, eve1 to eve2, and the
        // thumbnailUrl kept as it was.
        MtcBuddy.Mtc_BuddyUpdateRelation(0, 13, eve, "Eve", "{\"cyvabexId\":\"eve2\",\"thumbnailUrl\":\"" + avatar + "\"}", null);
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        // This await's result is not asserted; the assertEquals lines below then report the
        // expected and actual values of each field.
        SignedInUser.await(() -> "eve2".equals(stored(eve).getCyvabexId()));
        assertEquals("eve2", stored(eve).getCyvabexId());
        // Checks that taking the new ID did not drop the avatar already stored.
        assertEquals(avatar, stored(eve).getThumbnailUrl());
    }

    /**
     * Reads the friend with the given uid from a Realm that try-with-resources closes. copy()
     * gives an object that stays usable after the close, and a missing friend yields a new
     * ServerFriend, so callers inside await can call its getters without a null check.
     */
    private static ServerFriend stored(String uid) {
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            return friend == null ? new ServerFriend() : friend.copy();
        }
    }
}
