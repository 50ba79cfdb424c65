/*
 * Drives the group Settings flow end to end under Robolectric. It signs in, creates a two-person
 * group through GroupManager and waits until the stored group has a self member name, then opens
 * GroupInfoActivity for that group. The Settings tap starts a single-select menu for a result,
 * which the test builds from the captured intent. It checks the menu's three rows, picks the
 * second and hands the menu's result back to the info activity by hand. The next activity started
 * is the name editor, whose result carries the new alias; myName reads the self member's raw name
 * from Realm to confirm it.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.BasicSingleSelectActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GroupInfoFragmentTest {

    /** Group info -> Settings lists rename, alias and leave; the alias I pick becomes my name in the group. */
    @Test
    public void settingsMenuSetsMyAliasInTheGroup() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016401", "Gus");
        String hal = MtcCloud.addAccount("phone", "15550016402", "pw", "Hal");
        // A one-element array lets the subscribe lambda publish the created group, since a lambda
        // may only capture effectively final locals.
        ServerGroup[] group = {null};
        GroupManager.createGroup("Chess", new ArrayList<>(Collections.singletonList(Person.fromIds("[phone:15550016402@im.example]", hal, "Hal"))))
                .subscribe(g -> group[0] = g, Throwable::printStackTrace);
        // Polling for myName as well makes sure the self member is stored before the activity
        // reads the group, not only that the create callback fired.
        assertTrue(SignedInUser.await(() -> group[0] != null && myName(group[0].getGroupId()) != null));
        Intent intent = new Intent(context, GroupInfoActivity.class).putExtra("extra_group_id", group[0].getGroupId());
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        SignedInUser.idle(1);

        SignedInUser.tap(info.findViewById(R.id.tvSettings));
        ShadowActivity shadow = Shadows.shadowOf(info);
        // This pops the menu's intent, so building the menu from it gives it exactly the extras
        // the info screen sent.
        Intent menuIntent = shadow.getNextStartedActivityForResult().intent;
        BasicSingleSelectActivity menu = Robolectric.buildActivity(BasicSingleSelectActivity.class, menuIntent).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recyclerView);
        for (int text : new int[]{R.string.edit_group_name, R.string.edit_group_alias, R.string.leave_group}) {
            assertTrue(SignedInUser.listShows(rows, context.getString(text)));
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // Index 1 follows the row order checked above: rename at 0, alias at 1, leave at 2.
        menu.onItemClick(adapter, rows, 1); // the alias row
        // The menu's result is delivered under the original request intent, which lets the info
        // activity match it to the request code it used.
        shadow.receiveResult(menuIntent, Activity.RESULT_OK, Shadows.shadowOf(menu).getResultIntent());
        SignedInUser.idle(1);

        Intent edit = shadow.getNextStartedActivityForResult().intent;
        // The editor's answer is read under extra_name; the await then polls Realm until the
        // stored self name becomes the new alias.
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("extra_name", "Knight"));
        assertTrue(SignedInUser.await(() -> "Knight".equals(myName(group[0].getGroupId()))));
    }

    /**
     * Returns null while the group or its self member is not yet stored, so await callers treat
     * null as not ready; the name is read before try-with-resources closes the Realm.
     */
    private static String myName(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup g = ServerGroupHelpers.findGroup(realm, groupId);
            return g == null || g.getSelf() == null ? null : g.getSelf().getMemberNameRaw();
        }
    }
}
