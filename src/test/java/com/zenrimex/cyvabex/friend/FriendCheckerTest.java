/*
 * Tests FriendChecker's block and remove, and its Facebook friend check, against the relation
 * types stored in Realm and kept by the engine. Each test signs a user in and reads the first
 * value an observable emits through first, which subscribes and waits for a value. The first test
 * shows that block fails until the Facebook check has stored a relation, then reads the stored
 * type after block and after remove. The second links two engine accounts, syncs the friend list,
 * removes the friend, and waits for both the local row and the engine to record the change. The
 * third checks which Facebook ids the check accepts.
 */
package com.zenrimex.cyvabex.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import io.realm.Realm;

/** The relation rules of the card's remove/block and of the Facebook "not yet a friend" check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FriendCheckerTest {

    @Test
    public void blockAndRemoveChangeAStoredRelationOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550008001", "Max");
        Person stranger = Person.fromIds(null, "9999_800002", "Ned");
        // Blocking someone with no stored relation emits FALSE.
        assertEquals(Boolean.FALSE, first(FriendChecker.blockPerson(stranger)));

        FacebookFriend ned = facebook("9999_800002");
        // Checking a Facebook friend not yet known emits TRUE and leaves a relation for that uid,
        // after which block and remove both succeed.
        assertEquals(Boolean.TRUE, first(FriendChecker.check(ned)));
        assertEquals(Boolean.TRUE, first(FriendChecker.blockPerson(stranger)));
        // Blocking sets the stored type to 16 and removing then sets it to 15; relation returns -1
        // when no row exists.
        assertEquals(16, relation("9999_800002"));
        assertEquals(Boolean.TRUE, first(FriendChecker.removePerson(stranger)));
        assertEquals(15, relation("9999_800002"));
    }

    @Test
    public void removeEndsTheFriendshipAtTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550008005", "Pat");
        String sam = MtcCloud.addAccount("phone", "15550008006", "pw", "Sam");
        // A relation of type 13 is added at the engine, then refreshFriends syncs the friend list;
        // its errors are only printed.
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, sam, "Sam", "");
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        // The check's result is not used; the await below waits until the stored relation reads
        // 13.
        first(FriendChecker.check(facebook(sam)));
        assertTrue(SignedInUser.await(() -> engineRelation(sam) == 13));

        assertEquals(Boolean.TRUE, first(FriendChecker.removePerson(Person.fromIds(null, sam, "Sam"))));
        // Both the stored row and the engine's relation from the signed-in user to the friend must
        // reach 15.
        assertTrue(SignedInUser.await(() -> engineRelation(sam) == 15 && MtcBuddy.relationOf(me, sam) == 15));
    }

    @Test
    public void facebookCheckSkipsMeAndNonUsers() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550008003", "Oz");
        // Emits FALSE for the signed-in user's own uid and for "not-a-uid", and TRUE for
        // 9999_800004.
        assertFalse(first(FriendChecker.check(facebook(me))));
        assertFalse(first(FriendChecker.check(facebook("not-a-uid"))));
        assertTrue(first(FriendChecker.check(facebook("9999_800004"))));
    }

    private static FacebookFriend facebook(String uid) {
        FacebookFriend friend = new FacebookFriend();
        friend.setUid(uid);
        friend.setName("F " + uid);
        return friend;
    }

    private static <T> T first(Observable<T> stream) {
        // A one-element array lets the lambda store the value, since a lambda can capture only
        // effectively final locals.
        Object[] out = {null};
        stream.subscribe(v -> out[0] = v, Throwable::printStackTrace);
        // The result of await is ignored, and errors are only printed. So if no value arrives in
        // time, null is returned and the caller's assertion fails instead.
        SignedInUser.await(() -> out[0] != null);
        @SuppressWarnings("unchecked") T value = (T) out[0];
        return value;
    }

    /** The relation the friend list and the engine keep. */
    private static int engineRelation(String uid) {
        // try-with-resources closes the Realm once the relation type has been read into a plain
        // int.
        try (Realm realm = RealmProvider.getRealm()) {
            com.zenrimex.cyvabex.contact2.ServerFriend friend = realm.where(com.zenrimex.cyvabex.contact2.ServerFriend.class)
                    .equalTo("uid", uid).findFirst();
            return friend == null ? -1 : friend.getRelationType();
        }
    }

    private static int relation(String uid) {
        try (Realm realm = RealmProvider.getRealm()) {
            // Here ServerFriend is the type in this test's own package, not the contact2 one
            // engineRelation queries; -1 again means no row.
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            return friend == null ? -1 : friend.getRelationType();
        }
    }
}
