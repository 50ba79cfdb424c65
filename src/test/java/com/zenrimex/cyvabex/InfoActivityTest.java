/*
 * Checks the contact card `InfoActivity` for a friend: blocking and removing through its more
 * menu, and Message opening the chat. Menu actions go through a selection screen and then a
 * confirmation screen, each answered by `reply`. `befriend` signs in, registers the peer, adds a
 * relation through `MtcBuddy` and refreshes friends, waiting until the local `ServerFriend` record
 * holds 13. Each test uses its own pair of numbers.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.settings.BlacklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import io.realm.Realm;

/** The contact card: its more menu (block, remove) and Message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class InfoActivityTest {

    @Test
    public void blockFriendPutsHimOnTheBlacklist() {
        String kim = befriend("15550006001", "15550006002", "Kim");
        chooseAndConfirm(openCard("15550006002", kim, "Kim"), 8 /* Add to blacklist */);
        // After the block is confirmed, the local record must reach 16 before the blacklist screen
        // is checked for Kim.
        assertTrue(awaitLong(() -> relation(kim) == 16));

        Activity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(blacklist.findViewById(R.id.blacklist_recyclerview), "Kim")));
    }

    @Test
    public void removeFriendEndsTheFriendship() {
        String lee = befriend("15550006003", "15550006004", "Lee");
        chooseAndConfirm(openCard("15550006004", lee, "Lee"), 6 /* Remove friend */);
        // Removal is checked both in the local record and on the `MtcBuddy` side, each expected to
        // be 15.
        assertTrue(awaitLong(() -> relation(lee) == 15
                && MtcBuddy.relationOf("[phone:15550006003@im.example]", lee) == 15));
    }

    @Test
    public void messageOpensTheChatWithHim() {
        String ned = befriend("15550006007", "15550006008", "Ned");
        Activity card = openCard("15550006008", ned, "Ned");
        SignedInUser.tap(card.findViewById(R.id.ivMessage));
        Intent chat = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(com.zenrimex.cyvabex.im.MessageActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** The card's change goes through the engine, the server and the friends' sync: in a full run it takes more than one wait. */
    private static boolean awaitLong(java.util.function.BooleanSupplier done) {
        // The second wait runs only when the first returns false, giving the change up to two
        // waits.
        return SignedInUser.await(done) || SignedInUser.await(done);
    }

    /** Signs in and makes the peer a friend through the engine and a relation refresh. */
    private static String befriend(String myPhone, String phone, String name) {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, myPhone, "Jo");
        String uid = MtcCloud.addAccount("phone", phone, "pw", name);
        // Relation 13 is added toward the peer's bracketed phone address, then `refreshFriends` is
        // subscribed to bring relations into Realm. Errors are only printed, so a failed refresh
        // shows up as the await below failing.
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:" + phone + "@im.example]", name, "");
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> relation(uid) == 13));
        return uid;
    }

    private static Activity openCard(String phone, String uid, String name) {
        // A plain host activity is needed for `startWithoutTransition` to start from, and the card
        // is built from the intent it queued.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfoActivity.startWithoutTransition(host, Person.fromIds("[phone:" + phone + "@im.example]", uid, name), null, "test");
        Activity card = Robolectric.buildActivity(InfoActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        SignedInUser.idle(1);
        return card;
    }

    /** Picks an item of the card's more menu. */
    private static void choose(Activity card, int item) {
        SignedInUser.tap(card.findViewById(R.id.tvSettings));
        // The settings tap opens the more menu. `reply` answers it with the chosen item, and the
        // intent it answered must be `BasicSingleSelectActivity`.
        Intent menu = SignedInUser.reply(card, new Intent().putExtra("extra_select_id", item));
        assertEquals(BasicSingleSelectActivity.class.getName(), menu.getComponent().getClassName());
    }

    private static void chooseAndConfirm(Activity card, int item) {
        choose(card, item);
        // An empty reply answers the confirmation screen that the chosen item opens.
        Intent confirm = SignedInUser.reply(card, new Intent());
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    /**
     * Returns -1 when no record has this uid, which no relation checked by these tests equals.
     */
    private static int relation(String uid) {
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            return friend == null ? -1 : friend.getRelationType();
        }
    }
}
