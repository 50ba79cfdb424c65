/*
 * Drives MessageActivity under Robolectric through text chats with one peer at a time and with a
 * group: sending, receiving, forwarding, muting, clearing history, duplicate delivery and emoji
 * input. Each test signs in, opens a chat from the intent launchByUid starts, and acts through its
 * views and menu. It then checks the CallLog and Conversation rows the app keeps in Realm. Stored
 * results come from the app's background scheduler, so checks poll with the local await before
 * asserting.
 */
package com.zenrimex.cyvabex.im;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.realm.RealmHelper;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** A chat with a friend: sign in, open the chat, send a text, get one back and see it read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MessageActivityTest {
    private static final String PEER = "[phone:222@im.example]";
    private static final String PEER2 = "[phone:333@im.example]";
    private String peerUid;
    private String peer2Uid;

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest lacks the play-services version entry; the chat's panel asks play services.
        android.os.Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putInt("com.google.android.gms.version", 12451000);
        // Two peers with fixed numbers; the tests that need more add them themselves.
        peerUid = MtcCloud.addAccount("phone", "222", "secret", "Bob");
        peer2Uid = MtcCloud.addAccount("phone", "333", "secret", "Cid");
        com.zenrimex.cyvabex.SignedInUser.signIn(context, "111", "Me");
    }

    private static Conversation conversation(String uid) {
        // findFirst gives null when the uid has no conversation row.
        return RealmHelper.getRealm().where(Conversation.class).equalTo("uid", uid).findFirst();
    }

    private static List<CallLog> logs(String uid) {
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid).findAll();
    }

    /**
     * launchByUid only starts an intent; the activity is built from that intent and run through
     * setup() so its views exist.
     */
    private static MessageActivity openChat(String uid, String uri, String name) {
        MessageActivity.launchByUid(RuntimeEnvironment.getApplication(), uid, uri, name, "notification");
        return Robolectric.buildActivity(MessageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the input text and taps send; idle(2) runs the posted work, so the new row is stored
     * when the method returns.
     */
    private static void type(MessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        activity.findViewById(R.id.ib_send_text).performClick();
        idle(2);
    }

    /** Waits for work the app does on its background scheduler. */
    private static void await(java.util.function.BooleanSupplier done) {
        // Polls at most 50 times with 100 ms sleeps, about five seconds. It never fails on its
        // own, so each caller asserts after it returns. An interrupt ends the wait early.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            idle(2);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // One last idle after the loop runs work posted once the condition turned true.
        idle(2);
    }

    @Test
    public void sendAndReceiveText() {
        MessageActivity activity = openChat(peerUid, PEER, "Bob");
        type(activity, "hello Bob");
        List<CallLog> sent = logs(peerUid);
        assertEquals(1, sent.size());
        // A text row stores the typed text as its content.
        assertEquals("hello Bob", sent.get(0).getContent());
        // The send's answer is stored by a background task.
        await(() -> sent.get(0).getMsgId() > 0);
        assertTrue(sent.get(0).getMsgId() > 0);

        MtcCloud.textFrom(PEER, "hi there");
        await(() -> logs(peerUid).size() == 2);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, logs(peerUid).size());
        CallLog got = RealmHelper.getRealm().where(CallLog.class).equalTo("uid", peerUid)
                .equalTo("incoming", true).findFirst();
        assertEquals("hi there", got.getContent());
        assertTrue(got.isIncoming());
        // The reply arrived while the chat was open, so it is stored already marked read.
        assertTrue(got.isRead());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void voiceCallFromTheChatMenuShowsInTheChatReopened() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = openChat(peerUid, PEER, "Bob");
        // Menu item 1 starts a voice call; RECORD_AUDIO was granted first so the call needs no
        // permission prompt.
        shadowOf(chat).clickMenuItem(1);
        SignedInUser.callScreen();
        idle(3);
        SignedInUser.endCalls();
        chat.finish();
        // The chat is reopened after the call ends, and its list must show the call's summary
        // text.
        RecyclerView list = openChat(peerUid, PEER, "Bob").findViewById(R.id.recycler_view);
        String summary = com.zenrimex.cyvabex.calllog.CallLogUtils.getCallSummary(RuntimeEnvironment.getApplication(),
                logs(peerUid).get(0));
        assertFalse(summary.isEmpty());
        assertTrue(SignedInUser.listShows(list, summary));
    }

    @Test
    public void muteAndClearHistoryFromChatDetails() {
        MessageActivity chat = openChat(peer2Uid, PEER2, "Cid");
        type(chat, "one");
        type(chat, "two");
        assertEquals(2, logs(peer2Uid).size());
        shadowOf(chat).clickMenuItem(3);
        Intent detailsIntent = shadowOf(chat).getNextStartedActivity();
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, detailsIntent)
                .setup().get();
        RecyclerView members = details.findViewById(R.id.recyclerView_members);
        View footer = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) members.getAdapter()).getFooterLayout();
        // Muting is written by background work, so the flag is polled before the assert.
        footer.findViewById(R.id.cb_mute_notifications).performClick();
        await(() -> conversation(peer2Uid).isMuted());
        assertTrue(conversation(peer2Uid).isMuted());
        footer.findViewById(R.id.tv_clear_history).performClick();
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Answering the confirm screen with RESULT_OK clears the history; the rows are then polled
        // away.
        shadowOf(details).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        await(() -> logs(peer2Uid).isEmpty());
        assertEquals(0, logs(peer2Uid).size());
    }

    @Test
    public void sameMessageTwiceIsStoredOnceAndReadWhenOpened() {
        String uid = MtcCloud.addAccount("phone", "444", "secret", "Dee");
        // One raw message JSON with message id 7 and imdn id uid-7, delivered twice unchanged.
        String json = "{\"MtcImUserUriKey\":\"" + uid + "\",\"MtcImSenderUidKey\":\"" + uid
                + "\",\"MtcImDisplayNameKey\":\"Dee\",\"MtcImMsgIdKey\":7,\"MtcImImdnIdKey\":\"" + uid
                + "-7\",\"MtcImLabelKey\":\"" + uid + "\",\"MtcImTimeKey\":1,\"MtcImUserDataKey\":\"{}\","
                + "\"MtcImTextKey\":\"once\"}";
        MessageManager.receiveTextMessage(RuntimeEnvironment.getApplication(), json, true);
        await(() -> logs(uid).size() == 1);
        MessageManager.receiveTextMessage(RuntimeEnvironment.getApplication(), json, true);
        // A condition that never holds runs the full five seconds, so a duplicate row written late
        // would have landed before the count is checked.
        await(() -> false);
        assertEquals(1, logs(uid).size());
        // No chat was open when it arrived, so the row stays unread until the chat opens.
        assertFalse(logs(uid).get(0).isRead());
        openChat(uid, "[phone:444@im.example]", "Dee");
        await(() -> logs(uid).get(0).isRead());
        assertTrue(logs(uid).get(0).isRead());
    }

    @Test
    public void textToUnknownAccountFails() {
        // This uid was never added as an account, so the send must end in state 109 with no
        // positive message id.
        MessageActivity chat = openChat("9999_999999", "[phone:999@im.example]", "Nobody");
        type(chat, "anyone?");
        CallLog log = logs("9999_999999").get(0);
        await(() -> log.getState() == 109);
        assertEquals(109, log.getState());
        assertTrue(log.getMsgId() <= 0);
    }

    @Test
    public void longPressForwardsATextToAFriendChosenInTheChooser() {
        String flo = MtcCloud.addAccount("phone", "555", "secret", "Flo");
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:555@im.example]", "Flo", "");
        // Friends are refreshed so the chooser lists Flo; errors are only printed.
        BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        MessageActivity bob = openChat(peerUid, PEER, "Bob");
        type(bob, "pass it on");
        SignedInUser.longPressPick(bob.findViewById(R.id.recycler_view), 0, "Forward");
        // Peeked rather than taken, leaving the request queued for SignedInUser.reply to answer
        // with the chooser's result.
        Intent pick = shadowOf(bob).peekNextStartedActivityForResult().intent;
        ChooseUserActivity choose = SignedInUser.open(pick);
        RecyclerView friends = choose.findViewById(R.id.rcl_choose_user);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(friends, "Flo")));
        SignedInUser.tapRow(friends, "Flo");
        // Menu item 1 confirms the chosen friend and sets the chooser's result.
        shadowOf(choose).clickMenuItem(1);
        SignedInUser.reply(bob, shadowOf(choose).getResultIntent());
        // The forwarded text is stored under Flo's uid and must reach state 104, as in the group
        // send.
        await(() -> logs(flo).size() == 1 && logs(flo).get(0).getState() == 104);
        assertEquals(1, logs(flo).size());
        assertEquals("pass it on", logs(flo).get(0).getContent());
        assertEquals(104, logs(flo).get(0).getState());
    }

    @Test
    public void groupTextIsSentAndAMembersTextShown() {
        // groupBy returns the group's id; the members include the signed-in user's own address.
        String group = MtcGroup.groupBy(PEER, "Team", PEER2, "[phone:111@im.example]");
        // A group chat is opened with no peer address.
        MessageActivity chat = openChat(group, null, "Team");
        type(chat, "hi team");
        CallLog sent = logs(group).get(0);
        await(() -> sent.getState() == 104);
        assertEquals(104, sent.getState());
        MtcGroup.textFrom(PEER2, group, "hi all");
        await(() -> logs(group).size() == 2);
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view), "hi all"));
    }

    @Test
    public void emojiGoesInAtTheCursorAndIsDeletedWhole() {
        String uid = MtcCloud.addAccount("phone", "777", "secret", "Gil");
        MessageActivity chat = openChat(uid, "[phone:777@im.example]", "Gil");
        EditText input = chat.findViewById(R.id.et_input);
        BottomActionPanel panel = chat.findViewById(R.id.bottom_action_panel);
        input.setText("ab");
        SignedInUser.tap(chat.findViewById(R.id.iv_emoji));
        SignedInUser.tap(chat.findViewById(R.id.tv_emoji));
        // The cursor goes between "a" and "b", so the emoji must be inserted there.
        input.setSelection(1);
        androidx.viewpager.widget.ViewPager pager = chat.findViewById(R.id.vp_emoji);
        SignedInUser.listShows(pager, "");
        // The current emoji page is found by a tag equal to its position.
        RecyclerView page = pager.findViewWithTag(pager.getCurrentItem());
        CharSequence emoji = (CharSequence) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) page.getAdapter()).getItem(0);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("a" + emoji + "b", input.getText().toString());
        // One delete removes the whole emoji, however many chars it spans, back to "ab".
        SignedInUser.tap(chat.findViewById(R.id.iv_emoji_delete));
        assertEquals("ab", input.getText().toString());
        idle(2);
        // Selected through the panel's callback directly. The cursor is still after "a", so the
        // sent text is again "a", the emoji, "b".
        panel.onEmojiSelected(emoji);
        chat.findViewById(R.id.ib_send_text).performClick();
        idle(2);
        assertEquals("a" + emoji + "b", logs(uid).get(0).getContent());
    }
}
