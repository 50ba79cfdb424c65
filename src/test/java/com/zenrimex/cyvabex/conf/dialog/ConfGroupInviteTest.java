/*
 * Drives a group voice call under Robolectric and checks what inviting more group members from the
 * meeting's participant list does. Each test signs in, registers extra accounts with MtcCloud and
 * creates a group through GroupManager. openMembersOfCall then starts the call with some members
 * and opens the ConfParticipantListFragment. invite taps the list's add button and answers the
 * picker it started with ServerMember rows read from Realm. The first test checks which activity
 * the picker names and that the invitee enters the current ConfInfo as not joined. The second test
 * counts the list adapter's insert and remove notifications.
 */
package com.zenrimex.cyvabex.conf.dialog;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static com.zenrimex.cyvabex.SignedInUser.next;
import static com.zenrimex.cyvabex.SignedInUser.shown;
import static com.zenrimex.cyvabex.SignedInUser.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.CallLauncher;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Inviting more of the group into a group's meeting from its members list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfGroupInviteTest {

    @After
    public void leaveAnyMeeting() {
        // Runs after every test so that a call a test started is not left open for the next one.
        SignedInUser.leaveMeeting();
    }

    /**
     * Polls through SignedInUser.await until Realm holds the row whose id ServerMember.joinId
     * builds from the group id and uid. The one-slot array lets the lambda hand the found row
     * back, and the assert fails the test if the wait gave up without one.
     */
    private static ServerMember member(String groupId, String uid) {
        ServerMember[] m = {null};
        SignedInUser.await(() -> (m[0] = RealmHelper.getRealm().where(ServerMember.class)
                .equalTo("id", ServerMember.joinId(groupId, uid)).findFirst()) != null);
        assertNotNull(m[0]);
        return m[0];
    }

    /**
     * createGroup delivers the group asynchronously, so the subscriber stores it in a one-slot
     * array and the test waits on await until it is set. Errors are only printed, so a failed
     * creation shows up as the assertTrue failing.
     */
    private static ServerGroup createTeam(Person... people) {
        ServerGroup[] group = {null};
        GroupManager.createGroup("Team", new ArrayList<>(java.util.Arrays.asList(people)))
                .subscribe(g -> group[0] = g, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> group[0] != null));
        return group[0];
    }

    /** Starts the group page's voice call with these members (its request code 5) and opens the meeting's members list. */
    private static ConfParticipantListFragment openMembersOfCall(ServerGroup group, String... uids) {
        ArrayList<ServerMember> members = new ArrayList<>();
        for (String uid : uids) {
            members.add(member(group.getGroupId(), uid));
        }
        // The call is started with the group as the Person and only the requested members, so
        // anyone left out of uids stays outside the call and can be invited later.
        CallLauncher.startGroupCall(Person.fromIds("", group.getGroupId(), group.getGroupName()), false, true, members);
        idle(3);
        // next() takes the activity the call started, and the idle calls let posted work run
        // before the members button is looked up and clicked.
        FragmentActivity screen = next();
        idle(3);
        screen.findViewById(R.id.conf_button_member).performClick();
        idle(3);
        return shown(screen, ConfParticipantListFragment.class);
    }

    /** Taps the list's add button and answers the member picker it starts with these uids. */
    private static ShadowActivity.IntentForResult invite(ConfParticipantListFragment list, String groupId, String... uids) {
        FragmentActivity screen = list.requireActivity();
        viewOf(list).findViewById(R.id.iv_top_right).performClick();
        // The add button starts the picker for a result, and the shadow records that intent so the
        // test can both check its target and answer it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<ServerMember> picked = new ArrayList<>();
        for (String uid : uids) {
            picked.add(member(groupId, uid));
        }
        // Delivers RESULT_OK with the picked rows under "extra_group_members" to the screen, the
        // way the picker would return them.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_group_members", picked));
        idle(3);
        // The picker intent is returned so a caller can check which activity it named.
        return pick;
    }

    @Test
    public void hostInvitesAGroupMemberWhoIsListedAsNotJoined() {
        String alice = SignedInUser.signInForMeetings();
        String dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        ServerGroup team = createTeam(Person.fromIds("[phone:5550177@im.example]", dan, "Dan"),
                Person.fromIds("[phone:5550188@im.example]", carol, "Carol"));
        // Only the signed-in user and the first added account are in the call, so the third
        // account is a group member still outside it.
        ConfParticipantListFragment list = openMembersOfCall(team, alice, dan);
        // Taken before the invite, so the checks below read the same ConfInfo the invite should
        // update.
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        ShadowActivity.IntentForResult pick = invite(list, team.getGroupId(), carol);
        assertEquals(GroupMemberListActivity.class.getName(), pick.intent.getComponent().getClassName());
        ConfParticipant invited = info.findParticipant(carol);
        assertNotNull(invited);
        // Being invited adds the participant, but joining has not happened, so isJoined stays
        // false.
        assertFalse(invited.isJoined());
    }

    @Test
    public void invitingTwoAtOnceTellsTheMembersListTwoRowsWereAdded() {
        String alice = SignedInUser.signInForMeetings();
        String dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        String erin = MtcCloud.addAccount("phone", "5550199", "pw", "Erin");
        ServerGroup team = createTeam(Person.fromIds("[phone:5550177@im.example]", dan, "Dan"),
                Person.fromIds("[phone:5550188@im.example]", carol, "Carol"),
                Person.fromIds("[phone:5550199@im.example]", erin, "Erin"));
        ConfParticipantListFragment list = openMembersOfCall(team, alice, dan);
        RecyclerView rows = viewOf(list).findViewById(R.id.rcl_participants);
        // told[0] sums inserted rows and told[1] removed rows, across every notification the
        // adapter sends.
        int[] told = {0, 0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[1] += itemCount;
            }
        });
        invite(list, team.getGroupId(), carol, erin);
        // Two invitees must arrive as exactly 2 inserted rows with none removed, so a refresh that
        // removed and re-added rows would fail the second check.
        assertEquals(2, told[0]);
        assertEquals(0, told[1]);
    }
}
