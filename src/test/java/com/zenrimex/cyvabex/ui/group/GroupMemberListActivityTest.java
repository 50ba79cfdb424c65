/*
 * Builds a group of the signed-in user plus 20 generated members and opens the member list for it
 * in mode 3. The test clicks every row, checks that a dialog is showing, then taps start_call. The
 * picked members in the result intent must number 16, the cap for an unpaid user.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GroupMemberListActivityTest {

    /** Choosing members for a group voice call stops at 16 with me for an unpaid user, who is told it needs Premium. */
    @Test
    public void groupCallOver16MembersIsPremium() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550007001", "Lee");
        List<Person> members = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Appending the index keeps every id distinct; for i = 3 this gives uid 9999_71003 and
            // display name M3.
            members.add(Person.fromIds("[phone:1555000710" + i + "@im.example]", "9999_7100" + i, "M" + i));
        }
        ServerGroup[] group = {null};
        GroupManager.createGroup("Big", members).subscribe(g -> group[0] = g, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> group[0] != null));

        Intent intent = new Intent(context, GroupMemberListActivity.class)
                .putExtra("extra_group_id", group[0].getGroupId()).putExtra("extra_mode", 3);
        GroupMemberListActivity activity = Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The 21 clicks cover positions 0 to 20, one for each of the 20 added members plus the
        // user, so selection is pushed past the cap.
        for (int i = 0; i < 21; i++) {
            activity.onItemClick((BaseQuickAdapter) list.getAdapter(), list, i);
        }
        // The Premium notice is expected to be the most recently created dialog, and it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SignedInUser.tap(activity.findViewById(R.id.start_call));
        // The chosen members come back in the activity's result intent under extra_group_members.
        ArrayList<?> picked = Shadows.shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_group_members");
        assertEquals(16, picked.size()); // me and 15 others
    }
}
