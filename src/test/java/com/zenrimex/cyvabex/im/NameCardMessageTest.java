/*
 * Drives the contact-card flow under Robolectric. One test signs in, befriends two accounts
 * through the cloud stub, opens the first friend's info screen, shares it and picks the second
 * friend in the chooser. The other test opens a chat with a peer, injects an incoming NameCard
 * info message and taps the rendered row. Both tests poll Realm through card(uid) for the CallLog
 * row of type 5 and decode its content with parseNameCardPerson to check whose uid the card
 * carries. The @Before step puts a play-services version into the app's meta-data before any
 * activity is built.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A friend's contact card shared into a chat, and one a peer sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class NameCardMessageTest {

    @Before
    public void playServicesVersion() {
        // The manifest lacks the play-services version entry; the chat's panel asks play services.
        Application app = RuntimeEnvironment.getApplication();
        // Edits the shadow package manager's live PackageInfo for this app's own package, so the
        // meta-data entry is present for every activity the test builds afterwards.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    /**
     * Returns the first CallLog row with this uid and type 5, or null while none exists; the tests
     * call it inside SignedInUser.await rather than reading it once.
     */
    private static CallLog card(String uid) {
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 5).findFirst();
    }

    /**
     * Creates a cloud account, adds a buddy relation for its phone URI, triggers a friend refresh
     * and waits until a ServerFriend row with the new uid is in Realm, then returns that uid.
     * Refresh errors are only printed, so a failed sync surfaces as the assertTrue around await
     * failing.
     */
    private static String befriend(String phone, String name) {
        String uid = MtcCloud.addAccount("phone", phone, "pw", name);
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:" + phone + "@im.example]", name, "");
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        assertTrue(SignedInUser.await(() -> RealmHelper.getRealm().where(ServerFriend.class).equalTo("uid", uid)
                .findFirst() != null));
        return uid;
    }

    @Test
    public void sharedCardOfAFriendIsSentToTheChosenFriend() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550007001", "Jo");
        String kim = befriend("15550007002", "Kim");
        String ned = befriend("15550007003", "Ned");
        // A bare host activity gives startWithoutTransition something to start from; the intent it
        // records is then built into a real InfoActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfoActivity.startWithoutTransition(host, Person.fromIds("[phone:15550007002@im.example]", kim, "Kim"), null, "test");
        Activity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SignedInUser.idle(1);
        SignedInUser.tap(info.findViewById(R.id.tvShare));
        // The share tap must start ChooseUserActivity; its intent is reused as is, so the chooser
        // gets the extras the info screen put in it.
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(ChooseUserActivity.class.getName(), share.getComponent().getClassName());
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class, share).setup().get();
        SignedInUser.idle(2);
        RecyclerView list = choose.findViewById(R.id.rcl_choose_user);
        assertTrue(SignedInUser.listShows(list, "Ned"));
        // Rows without a bound holder come back null and are skipped; the loop clicks the first
        // row showing Ned and stops, so Kim is never selected.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && SignedInUser.shows(row.itemView, "Ned")) {
                row.itemView.performClick();
                break;
            }
        }
        // Menu item id 1 confirms the chooser's pick; the checks that follow look at Ned's
        // conversation, not Kim's.
        shadowOf(choose).clickMenuItem(1);
        assertTrue(SignedInUser.await(() -> card(ned) != null && card(ned).getState() == 104));
        // The card is stored under Ned's uid but describes Kim, so parsing its content must give
        // back Kim's uid.
        assertEquals(kim, MtcUserManager.parseNameCardPerson(card(ned).getContent()).getUid());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void cardFromAPeerOpensThatPersonsInfo() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550007004", "Jo");
        String amy = MtcCloud.addAccount("phone", "15550007005", "pw", "Amy");
        String zed = MtcCloud.addAccount("phone", "15550007006", "pw", "Zed");
        // Launched from the application context, so the started intent is read from the
        // application shadow rather than from an activity shadow.
        MessageActivity.launchByUid(app, amy, "[phone:15550007005@im.example]", "Amy", "notification");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Delivers, as if from Amy, a NameCard info whose JSON names Zed by Uri, Uid and
        // DisplayName with an empty ThumbnailUrl; the chat is already open, so the card should be
        // both stored and shown.
        MtcCloud.infoFrom("[phone:15550007005@im.example]", "NameCard", "{\"Uri\":\"[phone:15550007006@im.example]\","
                + "\"Uid\":\"" + zed + "\",\"DisplayName\":\"Zed\",\"ThumbnailUrl\":\"\"}", "{}");
        assertTrue(SignedInUser.await(() -> card(amy) != null));
        assertTrue(card(amy).isIncoming());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.listShows(list, "Zed"));
        // The chat was empty before the card arrived, so position 0 holds the card; tapping its
        // content view should open Zed's info, not Amy's.
        SignedInUser.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content));
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // InfoActivity's Person is read from the "person" parcelable inside the "extra_data"
        // bundle; its uid shows that the card's Uid field, not the sender, chose the screen.
        assertEquals(zed, ((Person) info.getBundleExtra("extra_data").getParcelable("person")).getUid());
    }
}
