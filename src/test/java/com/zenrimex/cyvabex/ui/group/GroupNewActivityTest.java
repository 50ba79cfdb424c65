/*
 * Starts GroupNewActivity with one chosen member, types a group name and taps Next. The result
 * intent must carry the created group with that name and two members. A freshly built group list
 * must then show the name, which shows the group was stored and not merely returned.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GroupNewActivityTest {

    /** With the members chosen, naming the group and tapping Next creates it; the group list then shows it. */
    @Test
    public void createGroupAndSeeItInTheList() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550004001", "Gina");
        String hal = MtcCloud.addAccount("phone", "15550004002", "pw", "Hal");
        ArrayList<Person> members = new ArrayList<>();
        members.add(Person.fromIds("[phone:15550004002@im.example]", hal, "Hal"));
        // The chosen members reach the screen as a parcelable list under extra_members.
        Intent intent = new Intent(context, GroupNewActivity.class).putParcelableArrayListExtra("extra_members", members);
        Activity activity = Robolectric.buildActivity(GroupNewActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_group_name)).setText("Hiking");
        SignedInUser.tap(activity.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // RESULT_OK is the signal that creation succeeded before the returned group is examined.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ServerGroup group = shadow.getResultIntent().getParcelableExtra("extra_server_group");
        assertEquals("Hiking", group.getGroupName());
        // Two counts the one chosen member plus the signed-in user, who is not in the list passed
        // in.
        assertEquals(2, group.getMemberList().size());

        // The list is built only after creation, so it can find the group only through what was
        // stored.
        Activity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        SignedInUser.idle(1);
        assertTrue(SignedInUser.shows(list.getWindow().getDecorView(), "Hiking"));
    }
}
