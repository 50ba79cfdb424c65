/*
 * Robolectric tests of group screens and stored group state. Groups are made through the group
 * fake or through GroupManager. The tests drive the friends tab, group list, group info, member
 * picker, chooser and chat details, and check results on screen and in the ServerGroup rows in
 * Realm. Helpers create a group and wait until it is stored, open chat details for a group, leave
 * a group by tapping leave and confirming, and read a stored group or its name by id.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.im.MessageDetailsActivity;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.GroupRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GroupInfoActivityTest {

    /** Friends tab -> Groups: a group a friend made with me is listed; tapping it shows its name and members. */
    @Test
    public void groupListAndGroupInfoFromTheFriendsTab() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550016001", "Uma");
        String vic = MtcCloud.addAccount("phone", "15550016002", "pw", "Vic");
        String wes = MtcCloud.addAccount("phone", "15550016003", "pw", "Wes");
        // Vic owns the group, with me and Wes in it. That makes three members, which the info
        // screen must report.
        MtcGroup.groupBy(vic, "Climbers", me, wes);

        // The tab_index extra opens MainActivity on the friends tab.
        Intent main = new Intent(context, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        SignedInUser.idle(1);
        RecyclerView friends = SignedInUser.friendsTab(activity.getSupportFragmentManager()).getRecyclerView();
        // Its result is ignored. The call waits on the friends list before tab_groups is looked up
        // inside it.
        SignedInUser.listShows(friends, "");
        // The groups entry lives inside the friends list, so it is found through the RecyclerView.
        friends.findViewById(R.id.tab_groups).performClick();
        Activity groups = SignedInUser.next();
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Climbers")));

        // Climbers is my only group, so it sits at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity info = SignedInUser.next();
        SignedInUser.idle(1);
        View root = info.getWindow().getDecorView();
        assertTrue(SignedInUser.shows(root, "Climbers"));
        // The expected text comes from the members format with 3. await allows the count to load
        // after the name.
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(root, context.getString(R.string.many_members, 3))));
    }

    /** Chat details: the group's new name reaches the engine and the group; an owner leaving hands the group on. */
    @Test
    public void renameThenOwnerLeavesAndTheNextMemberOwnsIt() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016011", "Xia");
        String yan = MtcCloud.addAccount("phone", "15550016012", "pw", "Yan");
        ServerGroup group = newGroup("Book club", Person.fromIds("[phone:15550016012@im.example]", yan, "Yan"));
        Activity details = details(context, group);

        View header = details.findViewById(R.id.tvName);
        // The name view may not take clicks itself, so the loop walks up to the first ancestor
        // that has a click listener.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        // The first reply answers the chooser with select id -1. The second gives the name editor
        // the new name.
        SignedInUser.reply(details, new Intent().putExtra("extra_select_id", -1));
        SignedInUser.reply(details, new Intent().putExtra("extra_name", "Readers"));
        assertTrue(SignedInUser.await(() -> "Readers".equals(storedName(group.getGroupId()))));

        // Leaving must delete the group row from Realm and finish the details screen.
        leave(details);
        assertTrue(SignedInUser.await(() -> storedName(group.getGroupId()) == null));
        assertTrue(details.isFinishing());
        // Yan, left alone, asks me back: the group keeps its new name and Yan now owns it
        int apply = MtcGroup.inviteFrom(yan, group.getGroupId());
        GroupRequests.acceptRelation(apply, group.getGroupId(), "").subscribe();
        GroupManager.refreshGroupsSince(0).subscribe();
        // The one-slot array carries the stored group out of the lambda. The wait needs both Yan
        // and me back, two members.
        ServerGroup[] back = {null};
        assertTrue(SignedInUser.await(() -> (back[0] = stored(group.getGroupId())) != null && back[0].getMembers().size() == 2));
        assertEquals("Readers", back[0].getGroupName());
        assertEquals(yan, back[0].getOwner().getUid());
    }

    /** The last member leaving dissolves the group: the engine no longer knows it. */
    @Test
    public void lastMemberLeavingDissolvesTheGroup() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016021", "Zed");
        ServerGroup group = newGroup("Solo");
        Activity details = details(context, group);
        leave(details);
        assertTrue(SignedInUser.await(() -> storedName(group.getGroupId()) == null));
        // The Boolean starts as null, so the await can tell "no answer yet" apart from false.
        Boolean[] known = {null};
        // Once the last member has left, updateGroupIfStale must emit false for the group.
        GroupManager.updateGroupIfStale(group.getGroupId(), 0).subscribe(b -> known[0] = b);
        assertTrue(SignedInUser.await(() -> known[0] != null));
        assertEquals(Boolean.FALSE, known[0]);
    }

    /** Group info -> delete members: the owner picks a member and removes them; the group shows one member fewer. */
    @Test
    public void ownerRemovesAMember() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016031", "Abe");
        String bo = MtcCloud.addAccount("phone", "15550016032", "pw", "Bo");
        String cy = MtcCloud.addAccount("phone", "15550016033", "pw", "Cy");
        ServerGroup group = newGroup("Trio", Person.fromIds("[phone:15550016032@im.example]", bo, "Bo"),
                Person.fromIds("[phone:15550016033@im.example]", cy, "Cy"));
        // Group info reads the group id from extra_group_id.
        Intent intent = new Intent(context, GroupInfoActivity.class).putExtra("extra_group_id", group.getGroupId());
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        SignedInUser.tap(info.findViewById(R.id.tvDeleteMembers));
        GroupMemberListActivity pick = (GroupMemberListActivity) SignedInUser.next();
        RecyclerView list = pick.findViewById(R.id.recyclerView);
        // Its result is ignored. The call waits on the member list before the loop reads its
        // adapter.
        SignedInUser.listShows(list, "");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter item named Cy is selected by calling onItemClick on the activity
            // directly, with the child view at the same index.
            if ("Cy".equals(((GroupMemberListAdapter) list.getAdapter()).getItem(i).getDisplayName())) {
                pick.onItemClick((GroupMemberListAdapter) list.getAdapter(), list.getChildAt(i), i);
            }
        }
        // This button confirms the pick. The info screen, still alive, must then show a count of
        // 2.
        SignedInUser.tap(pick.findViewById(R.id.start_call));
        View root = info.getWindow().getDecorView();
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(root, context.getString(R.string.many_members, 2))));
        // Cy's uid must be gone from the stored group, and Bo's must remain.
        assertNull(stored(group.getGroupId()).getMember(cy));
        assertNotNull(stored(group.getGroupId()).getMember(bo));
    }

    /** Group info -> add members: a friend picked in the chooser joins the group. */
    @Test
    public void ownerAddsAFriend() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016041", "Dot");
        String eli = MtcCloud.addAccount("phone", "15550016042", "pw", "Eli");
        String fay = MtcCloud.addAccount("phone", "15550016043", "pw", "Fay");
        try (Realm realm = RealmHelper.getRealm()) { // Eli, a friend as the friend list sync stores one
            realm.beginTransaction();
            ServerFriend friend = new ServerFriend();
            friend.setUid(eli);
            friend.setName("Eli");
            friend.setSortKey("eli");
            friend.setRelationType(13);
            // copyToRealmOrUpdate inserts the row, or updates an existing one with the same key,
            // inside the open transaction.
            realm.copyToRealmOrUpdate(friend);
            realm.commitTransaction();
        }
        ServerGroup group = newGroup("Duo", Person.fromIds("[phone:15550016043@im.example]", fay, "Fay"));
        Intent intent = new Intent(context, GroupInfoActivity.class).putExtra("extra_group_id", group.getGroupId());
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        SignedInUser.tap(info.findViewById(R.id.tvAddMembers));
        Activity choose = SignedInUser.next();
        SignedInUser.idle(1);
        RecyclerView list = choose.findViewById(R.id.rcl_choose_user);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Eli")));
        // The last adapter position is clicked. The await just before it ensures Eli is already
        // listed.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        choose.onOptionsItemSelected(new RoboMenuItem(1)); // Done
        assertTrue(SignedInUser.await(() -> stored(group.getGroupId()).getMember(eli) != null));
        // Three members: me, Fay and Eli.
        assertEquals(3, stored(group.getGroupId()).getMembers().size());
    }

    /** Chat details of a group someone else owns: tapping the owner opens the owner's card, with its add button. */
    @Test
    public void tappingTheOwnerInChatDetailsShowsTheirCardNotMine() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550016051", "Gil");
        String hal = MtcCloud.addAccount("phone", "15550016052", "pw", "Hal");
        String groupId = MtcGroup.groupBy(hal, "Hikers", me);
        assertTrue(SignedInUser.await(() -> stored(groupId) != null));
        Activity details = details(context, stored(groupId));
        // The member row for Hal is found by name in the members list and tapped.
        SignedInUser.tapRow(details.findViewById(R.id.recyclerView_members), "Hal");
        Activity card = SignedInUser.next();
        SignedInUser.idle(1);
        // The card is Hal's, shown by its add button being visible. assertEquals takes the message
        // as its first argument.
        assertEquals("add button on the owner's card", View.VISIBLE, card.findViewById(R.id.lb_add_friend).getVisibility());
    }

    /**
     * Creates the group through GroupManager with the given members, then waits until the group is
     * also stored in Realm. Errors are only printed, so a failed create shows up as this await
     * failing.
     */
    private static ServerGroup newGroup(String name, Person... members) {
        List<Person> list = new ArrayList<>();
        for (Person p : members) {
            list.add(p);
        }
        ServerGroup[] group = {null};
        GroupManager.createGroup(name, list).subscribe(g -> group[0] = g, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> group[0] != null && stored(group[0].getGroupId()) != null));
        return group[0];
    }

    private static Activity details(Context context, ServerGroup group) {
        // The group id and group name fill the places where fromIds takes a user's uid and name.
        // The other ids and avatars are null.
        Person person = Person.fromIdsAndAvatars(null, group.getGroupId(), group.getGroupName(), null, null);
        Intent intent = new Intent(context, MessageDetailsActivity.class).putExtra("person", person);
        Activity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        // Its result is ignored. The call waits on the details screen before callers look up its
        // views.
        SignedInUser.listShows(details.getWindow().getDecorView(), "");
        return details;
    }

    /** Leave group, confirmed. */
    private static void leave(Activity details) {
        SignedInUser.listShows(details.getWindow().getDecorView(), "");
        SignedInUser.tap(details.findViewById(R.id.tv_leave_group));
        // An empty Intent serves as the confirmation result; no extras are needed.
        SignedInUser.reply(details, new Intent());
    }

    private static ServerGroup stored(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            // The group is looked up by id through ServerGroupHelpers. Callers treat null as "not
            // stored".
            ServerGroup g = ServerGroupHelpers.findGroup(realm, groupId);
            return g;
        }
    }

    private static String storedName(String groupId) {
        ServerGroup g = stored(groupId);
        // Returns null when the group is not stored. The leave tests wait for exactly that.
        return g == null ? null : g.getGroupName();
    }

}
