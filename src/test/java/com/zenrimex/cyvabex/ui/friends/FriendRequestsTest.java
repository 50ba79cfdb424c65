/*
 * Robolectric tests of friend requests against the buddy and cloud fakes. Requests, answers,
 * blocks and info messages are pushed in from peer accounts, and the UI is driven through the
 * new-friends list, the person card and the send-request screen. Outcomes are read from Realm,
 * through the friend row's relation type and call log rows of given types, and from the fake's own
 * relation and pending-request state. Helpers open a card from the list, pick the card intent out
 * of the started activities, build the invite payload and read a stored relation.
 */
package com.zenrimex.cyvabex.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import io.realm.Realm;

/** Friend requests: received, listed, accepted from the card; sent and accepted by the peer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FriendRequestsTest {

    @Test
    public void receivedRequestIsListedAndAcceptedFromTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(app, "15550007001", "Jo");
        String max = MtcCloud.addAccount("phone", "15550007002", "pw", "Max");
        // The payload carries the message the card must later show.
        MtcBuddy.applyFrom(max, invite("Hi, it's Max"));

        Activity card = openFromList("Max");
        assertTrue(SignedInUser.shows(card.getWindow().getDecorView(), "Hi, it's Max"));

        SignedInUser.tap(card.findViewById(R.id.lb_add_friend));
        // Accepting must settle on both sides. The stored friend row and the peer's relation in
        // the fake must both reach 13.
        assertTrue(SignedInUser.await(() -> relation(max) == 13 && MtcBuddy.relationOf(max, me) == 13));
        assertEquals(13, MtcBuddy.relationOf(me, max));
    }

    @Test
    public void sentRequestBecomesAFriendshipWhenThePeerAccepts() {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(app, "15550007003", "Jo");
        String ada = MtcCloud.addAccount("phone", "15550007004", "pw", "Ada");
        Person person = Person.fromIds("[phone:15550007004@im.example]", ada, "Ada");

        Activity send = Robolectric.buildActivity(SendFriendRequestActivity.class,
                SendFriendRequestActivity.Companion.newIntent(app, person)).setup().get();
        ((EditText) send.findViewById(R.id.etVerifyInfo)).setText("Jo from school");
        // The send posts the request with the verify text. The screen finishing marks the send as
        // done.
        send.findViewById(R.id.pbSend).performClick();
        assertTrue(SignedInUser.await(send::isFinishing));
        // The fake's pending request carries the verify text. The local relation must not yet be
        // 13 before Ada answers.
        assertTrue(MtcBuddy.pendingRequest(me, ada).contains("Jo from school"));
        assertFalse(relation(ada) == 13);

        // Ada's acceptance is pushed from the fake, so the relation changes with no UI step on my
        // side.
        MtcBuddy.answer(ada, true);
        assertTrue(SignedInUser.await(() -> relation(ada) == 13));
    }

    @Test
    public void requestFromABlockedUserIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550007005", "Jo");
        String bob = MtcCloud.addAccount("phone", "15550007006", "pw", "Bob");
        // Bob gets relation 16 directly in the buddy fake. A refresh from 0 copies it into Realm,
        // and the await holds until that copy is stored, before the request arrives.
        MtcBuddy.Mtc_BuddyAddRelation(0, 16, bob, "Bob", "");
        com.zenrimex.cyvabex.contact2.BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> relation(bob) == 16));

        MtcBuddy.applyFrom(bob, invite("let me in"));
        // Its condition never holds, so this only gives the request time to be handled until the
        // wait gives up. The count that follows then sees any row that was made.
        SignedInUser.await(() -> false);
        try (Realm realm = RealmProvider.getRealm()) {
            // No call log row of type 25 may exist for Bob.
            assertEquals(0, realm.where(com.zenrimex.cyvabex.calllog.CallLog.class).equalTo("uid", bob).equalTo("type", 25).count());
        }
    }

    @Test
    public void friendRequestNoticeFromAPeerIsStored() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "15550007009", "Jo");
        String kay = MtcCloud.addAccount("phone", "15550007010", "pw", "Kay");
        // A FriendRequest info message from Kay must yield exactly one call log row of type 7 for
        // her.
        MtcCloud.infoFrom(kay, "FriendRequest", "2", "{}");
        assertTrue(SignedInUser.await(() -> RealmProvider.getRealm().where(com.zenrimex.cyvabex.calllog.CallLog.class)
                .equalTo("uid", kay).equalTo("type", 7).count() == 1));
    }

    @Test
    public void acceptingALapsedRequestShowsExpired() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550007007", "Jo");
        String eve = MtcCloud.addAccount("phone", "15550007008", "pw", "Eve");
        // applyFrom returns the request that expire then marks as lapsed, so the card shows a
        // request that can no longer be accepted.
        MtcBuddy.expire(MtcBuddy.applyFrom(eve, invite("hello")));

        Activity card = openFromList("Eve");
        SignedInUser.tap(card.findViewById(R.id.lb_add_friend));
        assertTrue(SignedInUser.await(() -> {
            // peek leaves the intent in the queue, so each poll can check again until the confirm
            // screen has been started.
            Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
            return next != null && BasicConfirmActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertFalse(relation(eve) == 13);
    }

    /** Opens the request list and taps the row of name; returns the card it opens. */
    private static Activity openFromList(String name) {
        // The row tapped is always the first child, so callers set up only one request.
        Activity list = Robolectric.buildActivity(NewFriendsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(rows, name)));
        SignedInUser.idle(1);
        rows.getChildAt(0).performClick();
        // The tap only records started intents. The card is built from the intent nextCard picks
        // and set up here.
        Activity card = Robolectric.buildActivity(InfoActivity.class, nextCard()).setup().get();
        SignedInUser.idle(1);
        return card;
    }

    /** The card the app opened last among the screens started so far. */
    private static Intent nextCard() {
        // Drains every started intent of the app. The last one that targets the card and carries
        // extra_data wins, and the result is null if none does.
        Intent card = null;
        for (Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
             next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (next.getBundleExtra("extra_data") != null && InfoActivity.class.getName().equals(next.getComponent().getClassName())) {
                card = next;
            }
        }
        return card;
    }

    private static String invite(String message) {
        // Only the message varies between tests. The other two fields are the same for every
        // invite.
        return GsonUtils.toJson(new ServerBuddyInviteInfo(message, "searchPhone", ""));
    }

    private static int relation(String uid) {
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            // -1 means there is no friend row with that uid.
            return friend == null ? -1 : friend.getRelationType();
        }
    }
}
