/*
 * Walks the transfer-ownership flow of the group management screen: a signed-in user creates a
 * group with one other account, opens ManageGroupActivity for it, picks that member in the user
 * picker and confirms. Helpers find the first fragment of a type, search a view tree depth first
 * for the first RecyclerView, and read a group from Realm by id. The final checks read the stored
 * group again, so they see what the transfer wrote rather than what the screen held.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.ui.pick.JTPickUserFragment;
import com.zenrimex.cyvabex.ui.pick.PickUserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ManageGroupActivityTest {

    /** Manage group -> transfer ownership: the member picked and confirmed owns the group, I am a member. */
    @Test
    public void ownerTransfersTheGroup() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550016401", "Ria");
        String sam = MtcCloud.addAccount("phone", "15550016402", "pw", "Sam");
        List<Person> members = new ArrayList<>();
        members.add(Person.fromIds("[phone:15550016402@im.example]", sam, "Sam"));
        ServerGroup[] group = {null};
        // createGroup emits the group asynchronously, so a one-element array captures it. The wait
        // also requires the group to be stored, because the activity is handed only its id.
        GroupManager.createGroup("Band", members).subscribe(g -> group[0] = g, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> group[0] != null && stored(group[0].getGroupId()) != null));

        Intent intent = new Intent(context, ManageGroupActivity.class).putExtra("group_id", group[0].getGroupId());
        FragmentActivity manage = Robolectric.buildActivity(ManageGroupActivity.class, intent).setup().get();
        SignedInUser.tap(manage.findViewById(R.id.view_transfer_ownership));
        SignedInUser.idle(1);
        // find returns the first fragment of the type and otherwise throws an AssertionError
        // naming it, so a missing picker fails here.
        JTPickUserFragment picker = find(manage, JTPickUserFragment.class);
        RecyclerView list = firstList(picker.requireView());
        // Waits until the picker's list has loaded the member.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Sam")));
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // The member is matched by uid in the adapter data. The child view is offset by the header
        // count because headers are child views but not data items, so data item 0 under one
        // header is child 1.
        for (int i = 0; i < adapter.getData().size(); i++) {
            Person p = ((PickUserItem) adapter.getItem(i)).getPerson();
            if (p != null && sam.equals(p.getUid())) {
                // onItemClick is called directly with the member's row instead of dispatching a
                // touch on it.
                picker.onItemClick(adapter, list.getChildAt(i + adapter.getHeaderLayoutCount()), i);
            }
        }
        // The picker's invite button submits the choice, after which the confirm dialog is looked
        // up.
        SignedInUser.tap(picker.requireView().findViewById(R.id.invite));
        SignedInUser.idle(1);
        BasicConfirmDialogFragment confirm = find(manage, BasicConfirmDialogFragment.class);
        SignedInUser.tap(confirm.getDialog().findViewById(R.id.lbConfirm));

        // After the confirm, the screen must finish with RESULT_OK.
        assertTrue(SignedInUser.await(manage::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(manage).getResultCode());
        ServerGroup after = stored(group[0].getGroupId());
        assertEquals(sam, after.getOwner().getUid());
        // The new owner is the picked uid, the stored group no longer marks the signed-in user as
        // owner, and that user is still a member.
        assertTrue(!after.isOwner() && after.getMember(me) != null);
    }

    private static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView firstList(View root) {
        // Depth first: the root itself if it is a list, otherwise the first list found among its
        // children in order, or null if there is none.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ServerGroup stored(String groupId) {
        // Returns null until the group has been written, which the wait in the test polls for.
        try (Realm realm = RealmHelper.getRealm()) {
            return ServerGroupHelpers.findGroup(realm, groupId);
        }
    }
}
