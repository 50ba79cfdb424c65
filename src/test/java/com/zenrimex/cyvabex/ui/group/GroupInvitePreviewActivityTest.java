/*
 * Covers two ways into a group invitation. The first test has another account create a group and
 * invite the user, then waits for the invitation row in the local call log. It starts the invite
 * preview from a main activity, checks the preview's texts and taps Join; joining must store the
 * group with the user as a member, finish the preview and open the chat. The second test accepts
 * the same kind of invitation before the join preview opens, so tapping join meets the
 * already-joined case and shows a dialog. The helpers poll Realm for the invitation row and the
 * stored group, and scan fragments for a shown dialog.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.GroupRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GroupInvitePreviewActivityTest {

    /** A friend's group invitation arrives as a message; its preview names the group and joining opens the group chat. */
    @Test
    public void invitationPreviewThenJoin() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550016101", "Dee");
        String eli = MtcCloud.addAccount("phone", "15550016102", "pw", "Eli");
        String fay = MtcCloud.addAccount("phone", "15550016103", "pw", "Fay");
        // The group holds its creator and one other account, which is why the preview below
        // expects the member count 2.
        String groupId = MtcGroup.groupBy(eli, "Runners", fay);
        MtcGroup.inviteFrom(eli, groupId);
        CallLog invite = awaitInvite(groupId);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start only queues an intent on the main activity; the preview is then built from that
        // captured intent.
        GroupInvitePreviewActivity.start(main, invite); // as a tap on the invitation in the chat does
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(GroupInvitePreviewActivity.class, started).setup().get();
        View root = preview.getWindow().getDecorView();
        assertTrue(SignedInUser.shows(root, context.getString(R.string.group_invite_title, "Eli")));
        assertTrue(SignedInUser.shows(root, "Runners"));
        assertTrue(SignedInUser.shows(root, context.getString(R.string.many_members, 2)));

        SignedInUser.tap(preview.findViewById(R.id.tvJoin));
        // Each call to stored opens its own Realm, so every poll sees the latest stored
        // membership.
        assertTrue(SignedInUser.await(() -> stored(groupId) != null && stored(groupId).getMember(me) != null));
        // Joining must also finish the preview.
        assertTrue(preview.isFinishing());
        Intent chat = Shadows.shadowOf(preview).getNextStartedActivity();
        // The chat is checked by class name as a string rather than by class reference.
        assertEquals("com.zenrimex.cyvabex.im.MessageActivity", chat.getComponent().getClassName());
    }

    /** Joining from the join preview when already in the group says so in a dialog. */
    @Test
    public void joinPreviewTellsAlreadyJoined() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016111", "Gus");
        String hana = MtcCloud.addAccount("phone", "15550016112", "pw", "Hana");
        String groupId = MtcGroup.groupBy(hana, "Chess");
        // The returned apply id identifies this invitation, and acceptRelation needs it to accept
        // exactly this one.
        int apply = MtcGroup.inviteFrom(hana, groupId);
        CallLog invite = awaitInvite(groupId);
        // Accepting through GroupRequests before the preview exists makes the user a member
        // already, so the later tap takes the already-joined path.
        GroupRequests.acceptRelation(apply, groupId, "").subscribe(); // accepted on another device of mine
        SignedInUser.idle(1);

        Intent intent = new Intent(context, GroupJoinPreviewActivity.class)
                .putExtra(GroupJoinPreviewFragment.KEY_GROUP_JOIN_CALL_LOG, invite);
        FragmentActivity join = Robolectric.buildActivity(GroupJoinPreviewActivity.class, intent).setup().get();
        assertTrue(SignedInUser.shows(join.getWindow().getDecorView(), "Chess"));
        SignedInUser.tap(join.findViewById(R.id.tv_join));
        Dialog[] dialog = {null};
        // Assigning inside the lambda keeps the dialog found on the poll that succeeded, for the
        // check below.
        assertTrue(SignedInUser.await(() -> (dialog[0] = dialog(join)) != null));
        assertTrue(SignedInUser.shows(dialog[0].getWindow().getDecorView(), context.getString(R.string.already_joined)));
    }

    /**
     * Fails the test through assertTrue if await gives up before a matching row appears; otherwise
     * returns the row that ended the wait.
     */
    private static CallLog awaitInvite(String groupId) {
        CallLog[] log = {null};
        assertTrue(SignedInUser.await(() -> (log[0] = invite(groupId)) != null));
        return log[0];
    }

    private static CallLog invite(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            // Rows of type 23 are narrowed to those whose content mentions this group id, so an
            // invitation for another group is skipped.
            for (CallLog log : realm.where(CallLog.class).equalTo("type", 23).findAll()) {
                if (log.getContent().contains(groupId)) {
                    // The copy() result is returned instead of the row itself, since the Realm is
                    // closed when the method exits.
                    return log.copy();
                }
            }
            // Null means no matching row yet, which awaitInvite treats as keep waiting.
            return null;
        }
    }

    /**
     * Returns null until the group is stored, which the join test's poll relies on.
     */
    private static ServerGroup stored(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            return ServerGroupHelpers.findGroup(realm, groupId);
        }
    }

    /**
     * Returns the dialog of the first DialogFragment whose dialog has been created; other
     * fragments are skipped, and null means none is showing yet.
     */
    private static Dialog dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }
}
