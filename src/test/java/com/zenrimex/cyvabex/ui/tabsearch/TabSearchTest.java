/*
 * Robolectric tests of TabSearchActivity, opened from the search action of the friends tab's
 * toolbar. Each test signs in and seeds friends through friend(), which adds an account and a
 * buddy relation and then refreshes the friend store. The first test also makes a finished call
 * and a group, then sets queries on the SearchView and polls the RecyclerView for shown text. The
 * second test taps a result to start a call, and the @After hook ends any call still active,
 * because CallManager is one instance shared across tests.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.group.GroupNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The search of the main screen's tabs: a typed keyword finds call logs, friends and groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class TabSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void hangUp() {
        // A call left active would still be the current call of the shared CallManager in the next
        // test; it is ended with the arguments shown and given time to settle.
        CallItem call = CallManager.getInstance().getCurrentCall();
        if (call != null && CallItem.isActive(call.getCallState())) {
            CallManager.getInstance().terminateCall(call, 1000, "self");
            SignedInUser.idle(1);
        }
    }

    @Test
    public void keywordFindsCallsFriendsAndGroups() {
        SignedInUser.signIn(app, "15550012001", "Me");
        String carol = friend("15550012002", "Carol");
        String carmen = friend("15550012003", "Carmen");
        // An outgoing call to Carol is made and ended, which gives the call log that the keyword
        // search is expected to find.
        MtcCloud.termFrom(MtcCloud.callFrom(carol, false));
        SignedInUser.idle(2);
        ArrayList<Person> members = new ArrayList<>();
        // Carmen is both a friend and the group's only member, so "car" can match the group by its
        // name and again by its member.
        members.add(Person.fromIds("[phone:15550012003@im.example]", carmen, "Carmen"));
        Activity newGroup = Robolectric.buildActivity(GroupNewActivity.class,
                new Intent(app, GroupNewActivity.class).putParcelableArrayListExtra("extra_members", members)).setup().get();
        ((EditText) newGroup.findViewById(R.id.et_group_name)).setText("Car club");
        // Tapping next creates the group "Car club" with Carmen in it; idle(2) lets that finish
        // before the search opens.
        SignedInUser.tap(newGroup.findViewById(R.id.btn_next));
        SignedInUser.idle(2);

        TabSearchActivity search = openSearch();
        SearchView box = search.findViewById(R.id.search);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The false argument sets the text without submitting it, so results must come from the
        // typed-text path.
        box.setQuery("car", false);
        // the group's and Carol's call logs (the group by its name and its member), Carmen under Friends
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Car club")));
        // member_colon formats the member's name into the line that explains why the group's row
        // matched.
        assertTrue(SignedInUser.listShows(list, app.getString(R.string.member_colon, "Carmen")));
        assertTrue(SignedInUser.listShows(list, "Carol"));
        assertTrue(SignedInUser.listShows(list, app.getString(R.string.Friends)));
        assertTrue(SignedInUser.listShows(list, "Carmen"));

        // "carm" still matches Carmen but no longer Carol; await polls until Carol's row is gone,
        // since the list may still show the results for "car".
        box.setQuery("carm", false);
        assertTrue(SignedInUser.await(() -> !SignedInUser.listShows(list, "Carol")));
        assertTrue(SignedInUser.listShows(list, "Carmen"));
        box.setQuery("zzq", false);
        // A keyword that matches nothing is expected to show the No_results text instead of an
        // empty list.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, app.getString(R.string.No_results))));
    }

    /** With the microphone and camera allowed, tapping a found friend calls her at once. */
    @Test
    public void tappingAFoundFriendCallsHer() {
        // Both permissions are granted before the tap, so no permission request stands between the
        // click and the call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        SignedInUser.signIn(app, "15550012011", "Me");
        String dana = friend("15550012012", "Dana");
        TabSearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        ((SearchView) search.findViewById(R.id.search)).setQuery("dan", false);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Dana")));

        // Each laid-out row showing Dana is clicked; getChildAt covers only rows on screen, which
        // is enough for a single-friend result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (SignedInUser.shows(row, "Dana")) {
                row.performClick();
            }
        }
        SignedInUser.idle(1);
        CallItem call = CallManager.getInstance().getCurrentCall();
        // The current call must target Dana's uid and be outgoing.
        assertTrue(call != null && dana.equals(call.getUserId()) && !call.isIncoming());
    }

    /**
     * Returns the new account's uid. refreshFriends(0L) brings the relation into the local friend
     * store, and idle(2) lets it finish; errors are only printed.
     */
    private String friend(String phone, String name) {
        String uid = MtcCloud.addAccount("phone", phone, "pw", name);
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, uid, name, "");
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        SignedInUser.idle(2);
        return uid;
    }

    /** The search icon of the friends tab's toolbar. */
    private TabSearchActivity openSearch() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SignedInUser.idle(2);
        // The fragment is found by the tag "tab_" plus its index, and getView is non-null only
        // once its view exists, hence the idle before it.
        Toolbar toolbar = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_FRIENDS)
                .getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_tab_search, 0);
        // Robolectric records started activities instead of launching them, so the search activity
        // is built from the recorded intent after checking its target.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TabSearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TabSearchActivity.class, next).setup().get();
    }
}
