/*
 * Tests ChooseUserActivity as its static start method launches it: a plain Activity calls start,
 * and the intent it records is passed to Robolectric to build the chooser. The first test makes
 * sure someone is logged in, stores a friend in Realm, selects the last list row and presses
 * start_message. It expects a MessageActivity intent that carries that friend as a Person under
 * "person". The second test signs in a user who has no friends and expects the list to show the
 * add-friends text.
 */
package com.zenrimex.cyvabex.chooseuser;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxLogin;

import io.realm.Realm;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A new chat started by choosing a friend, as the add menu of the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ChooseUserActivityTest {

    @Test
    public void choosingAFriendOpensTheChat() {
        Context context = RuntimeEnvironment.getApplication();
        // Eve's account is created in the fake cloud first; the uid it returns ties the Realm
        // friend to the Person in the chat intent.
        String uid = MtcCloud.addAccount("phone", "666", "secret", "Eve");
        // Login is skipped if a session is already active. Otherwise the test creates its own
        // account, subscribes to RxLogin through test(), and idles so the login work can run.
        if (!MtcDelegate.isLoggedIn()) {
            MtcCloud.addAccount("phone", "111", "secret", "Me");
            RxLogin.login(context, "phone", "111", "secret", null).test();
            idle(2);
        }
        // Eve as the friend list sync stores her (relation 13).
        Realm realm = RealmHelper.getRealm();
        // The friend is written in one transaction. copyToRealmOrUpdate replaces any stored friend
        // with the same uid instead of adding a second one.
        realm.beginTransaction();
        ServerFriend eve = new ServerFriend();
        eve.setUid(uid);
        eve.setName("Eve");
        eve.setSortKey("eve");
        eve.setRelationType(13);
        realm.copyToRealmOrUpdate(eve);
        realm.commitTransaction();

        // start needs an Activity to launch from; the intent it records is then used to build the
        // chooser.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseUserActivity.start(from, false, 2, false, false, "new chat");
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle(2);
        RecyclerView list = choose.findViewById(R.id.rcl_choose_user);
        // A fixed measure and layout create the view holders. Without them,
        // findViewHolderForAdapterPosition has no views to return.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The friend is taken to be the last adapter item, at position itemCount minus 1.
        int friendRow = list.getAdapter().getItemCount() - 1;
        list.findViewHolderForAdapterPosition(friendRow).itemView.performClick();
        // The friend's row must be clicked before start_message, so the chat intent carries her as
        // the Person.
        choose.findViewById(R.id.start_message).performClick();
        Intent chat = shadowOf(choose).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        Person person = chat.getParcelableExtra("person");
        assertEquals(uid, person.getUid());
    }

    @Test
    public void aUserWithNoFriendsSeesTheEmptyState() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh signed-in user, with no friend stored in Realm by this test.
        SignedInUser.signIn(context, "5552601", "Nina");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseUserActivity.start(from, false, 2, false, false, "new chat");
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle(2);
        // No friends yet: the list offers to add some.
        assertTrue(SignedInUser.listShows(choose.findViewById(R.id.rcl_choose_user), choose.getString(R.string.Add_friends)));
    }
}
