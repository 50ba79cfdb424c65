/*
 * Checks what the chat's bottom panel sends apart from text and media. Each test opens a fresh
 * chat through chatWith and then polls Realm for the CallLog row the pick produces. Stickers and
 * GIFs come from the emoji panel, and only that test starts ApiServer first. The contact card and
 * the scheduled meeting go through the "more" grid, which hands off to the user chooser or to the
 * scheduling screen and comes back to the chat. sent(uid, type) is the shared probe used by most
 * checks.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.server.ApiServer;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledActivity;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the chat's bottom panel offers besides text and media: a sticker, a GIF, the "more" items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class PanelPicksTest {

    /**
     * Puts the same play-services version entry into the app's meta-data before each test builds
     * its chat.
     */
    @Before
    public void playServicesVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    /**
     * Signs in as me, creates the peer's account, launches MessageActivity for it, builds the
     * started intent into a live activity and idles once before returning. Callers then read the
     * peer's uid back through MessageActivity.getCurrentUid().
     */
    private static MessageActivity chatWith(String me, String peer, String name) {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, me, "Jo");
        String uid = MtcCloud.addAccount("phone", peer, "pw", name);
        MessageActivity.launchByUid(app, uid, "[phone:" + peer + "@im.example]", name, "notification");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        SignedInUser.idle(1);
        return chat;
    }

    /**
     * Matches uid, type and state 104 together, so a row that exists but is in another state still
     * gives null and keeps await polling.
     */
    private static CallLog sent(String uid, int type) {
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", type)
                .equalTo("state", 104).findFirst();
    }

    /**
     * Waits until the list has an adapter with items, SignedInUser.listShows no longer reports
     * "-", and position 0 has a bound holder, then clicks that first row. A list that never loads
     * fails the assertTrue instead of throwing on a null holder.
     */
    private static void clickFirst(RecyclerView list) {
        assertTrue(SignedInUser.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && !SignedInUser.listShows(list, "-") && list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void stickerAndGifFromThePanelGoOutAsTheirMessages() {
        // Started before the chat is opened; no other test in this class starts it.
        ApiServer.start();
        MessageActivity chat = chatWith("15550008001", "15550008002", "Amy");
        // The open chat's current uid is taken as Amy's and used for every later query.
        String amy = MessageActivity.getCurrentUid();
        SignedInUser.tap(chat.findViewById(R.id.iv_emoji));
        SignedInUser.tap(chat.findViewById(R.id.tv_stickers));
        SignedInUser.idle(1);
        ViewPager pager = chat.findViewById(R.id.vp_sticker);
        SignedInUser.listShows(pager, "-");
        // The pager's first child is taken as the first sticker page's RecyclerView, and its first
        // item is clicked.
        clickFirst((RecyclerView) pager.getChildAt(0));
        assertTrue(SignedInUser.await(() -> sent(amy, 2) != null));
        // sent(amy, 2) only proves that a type-2 row in state 104 exists; isSticker checks what
        // that row holds.
        assertTrue(sent(amy, 2).isSticker());

        SignedInUser.tap(chat.findViewById(R.id.tv_gifs));
        RecyclerView gifs = chat.findViewById(R.id.rcl_gifs);
        // Until the search answers the list holds only its empty view.
        assertTrue(SignedInUser.await(() -> gifs.getAdapter() != null
                && !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) gifs.getAdapter()).getData().isEmpty()));
        clickFirst(gifs);
        // Counts all of Amy's state-104 rows instead of using sent(), so the sticker row counts as
        // one and the GIF must bring the total to exactly 2. Then at least one of her rows must be
        // a GIF.
        assertTrue(SignedInUser.await(() -> RealmHelper.getRealm().where(CallLog.class).equalTo("uid", amy)
                .equalTo("state", 104).findAll().size() == 2));
        assertTrue(RealmHelper.getRealm().where(CallLog.class).equalTo("uid", amy).findAll().stream().anyMatch(CallLog::isGif));
    }

    @Test
    public void contactCardFromTheMoreItemsIsSentToTheChat() {
        MessageActivity chat = chatWith("15550008003", "15550008004", "Bea");
        String bea = MessageActivity.getCurrentUid();
        // Ned exists only as a cloud account; he is never opened in a chat and is only handed back
        // as the chooser's result.
        String ned = MtcCloud.addAccount("phone", "15550008005", "pw", "Ned");
        SignedInUser.tap(chat.findViewById(R.id.iv_more));
        RecyclerView more = chat.findViewById(R.id.rcl_im_more);
        SignedInUser.listShows(more, "-");
        // Scans every item in the more grid and clicks each one whose view shows the Contact_card
        // string.
        for (int i = 0; i < more.getAdapter().getItemCount(); i++) {
            if (SignedInUser.shows(more.findViewHolderForAdapterPosition(i).itemView, chat.getString(R.string.Contact_card))) {
                more.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // The card item starts the chooser for a result, so the test takes that pending request
        // instead of building ChooseUserActivity.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChooseUserActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the request the way the chooser would: RESULT_OK with a "picked_persons" list
        // that holds only Ned.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("picked_persons",
                new ArrayList<>(Collections.singletonList(Person.fromIds("[phone:15550008005@im.example]", ned, "Ned")))));
        assertTrue(SignedInUser.await(() -> sent(bea, 5) != null));
        // The card stored in Bea's chat must carry Ned's uid.
        assertEquals(ned, MtcUserManager.parseNameCardPerson(sent(bea, 5).getContent()).getUid());
    }

    @Test
    public void meetingScheduledFromTheMoreItemsGoesToTheChatAsItsCard() {
        MessageActivity chat = chatWith("15550008006", "15550008007", "Kim");
        String kim = MessageActivity.getCurrentUid();
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialised, and initialize throws when it already is. Probing first means initialize
        // runs only when it is needed.
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            // On a device the start-up provider initialises WorkManager before the app runs.
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        SignedInUser.tap(chat.findViewById(R.id.iv_more));
        RecyclerView more = chat.findViewById(R.id.rcl_im_more);
        SignedInUser.listShows(more, "-");
        for (int i = 0; i < more.getAdapter().getItemCount(); i++) {
            // Same scan as the contact-card test, matching the conf_scheduled label this time.
            if (SignedInUser.shows(more.findViewHolderForAdapterPosition(i).itemView, chat.getString(R.string.conf_scheduled))) {
                more.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // The scheduling screen is started through the application context, so its intent is read
        // from the app shadow, unlike the chooser request above, which came from the chat's
        // shadow.
        Intent scheduling = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfScheduledActivity.class.getName(), scheduling.getComponent().getClassName());
        ConfScheduledActivity schedule = Robolectric.buildActivity(ConfScheduledActivity.class, scheduling).setup().get();
        // Done is pressed with the screen's default values, with nothing filled in first.
        schedule.findViewById(R.id.btn_done).performClick();
        assertTrue(SignedInUser.await(() -> sent(kim, 2) != null));
        // The sticker test also queries type 2, so isConfSchedule is what tells this row apart.
        assertTrue(sent(kim, 2).isConfSchedule());
        assertTrue(schedule.isFinishing());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        SignedInUser.listShows(list, "");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The newest row at position 0 must use adapter view type 59, the layout whose
        // tv_conf_scheduled_title is read next.
        assertEquals(59, list.getAdapter().getItemViewType(0));
        String title = ((android.widget.TextView) row.findViewById(R.id.tv_conf_scheduled_title)).getText().toString();
        // Formatting conf_scheduled_invite with an empty argument gives the title's fixed prefix.
        // The real title fills that argument, so only the prefix is compared, and the actual title
        // serves as the failure message.
        assertTrue(title, title.startsWith(chat.getString(R.string.conf_scheduled_invite, "")));
    }
}
