package com.zenrimex.cyvabex.conf.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** Inviting more of the group into a group's meeting from its members list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfGroupInviteTest {

    @After
    public void leaveAnyMeeting() {
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        if (info != null) {
            ConfManager.getInstance().leaveConf(info);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ServerMember member(String groupId, String uid) {
        ServerMember[] m = {null};
        SignedInUser.await(() -> (m[0] = RealmHelper.getRealm().where(ServerMember.class)
                .equalTo("id", ServerMember.joinId(groupId, uid)).findFirst()) != null);
        assertNotNull(m[0]);
        return m[0];
    }

    @Test
    public void hostInvitesAGroupMemberWhoIsListedAsNotJoined() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String alice = SignedInUser.signIn(app, "5550101", "Alice");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        ServerGroup[] group = {null};
        GroupManager.createGroup("Team", new ArrayList<>(java.util.Arrays.asList(
                Person.fromIds("[phone:5550177@im.example]", dan, "Dan"),
                Person.fromIds("[phone:5550188@im.example]", carol, "Carol"))))
                .subscribe(g -> group[0] = g, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> group[0] != null));
        String groupId = group[0].getGroupId();
        ArrayList<ServerMember> members = new ArrayList<>();
        members.add(member(groupId, alice));
        members.add(member(groupId, dan));
        // the group page's voice call with the picked members (its request code 5)
        CallLauncher.startGroupCall(Person.fromIds("", groupId, group[0].getGroupName()), false, true, members);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        idle();
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_member).performClick();
        idle();
        ConfParticipantListFragment list = shown(screen, ConfParticipantListFragment.class);
        (list.getView() != null ? list.getView() : list.getDialog().getWindow().getDecorView())
                .findViewById(R.id.iv_top_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupMemberListActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<ServerMember> picked = new ArrayList<>();
        picked.add(member(groupId, carol));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_group_members", picked));
        idle();
        ConfParticipant invited = info.findParticipant(carol);
        assertNotNull(invited);
        assertFalse(invited.isJoined());
    }
}
