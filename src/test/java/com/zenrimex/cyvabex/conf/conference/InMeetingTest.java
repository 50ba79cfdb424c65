/*
 * Exercises the meeting screen ConfActivity against the fake cloud, with a second account, Dan,
 * created before each test. Most tests pass Dan to startMeeting, so the meeting has two
 * participants. Helpers drive the pieces of UI: tapMember clicks a participant by their index in
 * ConfInfo, choose clicks a row by its label in the open single-select dialog, and
 * tickInMeetingListDialog works the meeting members list's confirm dialog. chairChanged passes a
 * chair-change command straight to ConfManager, which lets tests send changes the buttons can't
 * make. Each step is followed by idle, so posted work has run before assertions read ConfInfo or
 * the shown fragments.
 */
package com.zenrimex.cyvabex.conf.conference;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static com.zenrimex.cyvabex.SignedInUser.next;
import static com.zenrimex.cyvabex.SignedInUser.shown;
import static com.zenrimex.cyvabex.SignedInUser.tap;
import static com.zenrimex.cyvabex.SignedInUser.tapRow;
import static com.zenrimex.cyvabex.SignedInUser.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.conference.ConfCommand;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.call.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.dialog.ConfMoreFragment;
import com.zenrimex.cyvabex.conf.dialog.ConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.dialog.MeetingConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.conf.quick.ConfJoinActivity;
import com.zenrimex.cyvabex.dialog.MoreDialog;
import com.zenrimex.cyvabex.manager.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The meeting screen as a user works it: members and host actions, the more menu, the floating window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class InMeetingTest {
    private Application app;
    /**
     * Dan's uid as the fake cloud returned it; it is used both to add him to meetings and to find
     * his participant.
     */
    private String dan;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signInForMeetings();
        dan = MtcCloud.addAccount("phone", "5550177", "pw", "Dan");
    }

    @After
    public void leaveAnyMeeting() {
        SignedInUser.leaveMeeting();
    }

    /** Taps the row of this participant in the members list. */
    private static void tapMember(ConfParticipantListFragment list, ConfInfo info, String uid) {
        // Calls onItemClick on the fragment directly, with the adapter and no view. The position
        // is the participant's index in info.getParticipants(), and idle then lets any menu
        // appear.
        RecyclerView rv = viewOf(list).findViewById(R.id.rcl_participants);
        list.onItemClick((BaseQuickAdapter) rv.getAdapter(), null, info.getParticipants().indexOf(info.findParticipant(uid)));
        idle(3);
    }

    /** Taps the choice with this label in the open choice dialog. */
    private static void choose(FragmentActivity a, int label) {
        // The menu must already be shown; without it the test fails here and not in the search
        // below.
        BasicSingleSelectDialogFragment menu = shown(a, BasicSingleSelectDialogFragment.class);
        assertNotNull(menu);
        RecyclerView rv = viewOf(menu).findViewById(R.id.recyclerView);
        // Width is exact and height at most 1920, and layout creates the row views. Without them
        // the list has no children to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView item = rv.getChildAt(i).findViewById(R.id.tvItem);
            // Rows without a tvItem are skipped; the first row whose text equals the resolved
            // label is clicked.
            if (item != null && a.getString(label).equals(item.getText().toString())) {
                rv.getChildAt(i).performClick();
                idle(3);
                return;
            }
        }
        // Reached only if no row matched, so a missing option fails with its label.
        throw new AssertionError("no choice " + a.getString(label));
    }

    @Test
    public void membersButtonListsEveryoneAndHostRemovesOne() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_member).performClick();
        idle(3);
        ConfParticipantListFragment list = shown(screen, ConfParticipantListFragment.class);
        assertNotNull(list);
        TextView title = viewOf(list).findViewById(R.id.tv_title);
        // Members_format with "2" counts the host and Dan.
        assertEquals(screen.getString(R.string.Members_format, "2"), title.getText().toString());
        tapMember(list, info, dan);
        choose(screen, R.string.conf_remove);
        assertNull(info.findParticipant(dan));
        // The same title view updates in place to one member after the removal.
        assertEquals(screen.getString(R.string.Members_format, "1"), title.getText().toString());
    }

    @Test
    public void hostMutesMemberFromTheListThenHandsOverTheChair() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_member).performClick();
        idle(3);
        ConfParticipantListFragment list = shown(screen, ConfParticipantListFragment.class);
        tapMember(list, info, dan);
        choose(screen, R.string.Mute);
        // Muting acts on the ConfInfo participant right away, so the same list and info are reused
        // for the next tap.
        assertTrue(info.findParticipant(dan).isMute());
        tapMember(list, info, dan);
        choose(screen, R.string.make_host);
        // Making Dan host asks for confirmation first; tv_ok confirms it.
        viewOf(shown(screen, BasicConfirmDialogFragment.class)).findViewById(R.id.tv_ok).performClick();
        idle(3);
        assertTrue(info.findParticipant(dan).isChairman());
        assertFalse(info.getLocalParticipant().isChairman());
        // no longer the host: a tap on another member opens no menu
        tapMember(list, info, dan);
        assertNull(shown(screen, BasicSingleSelectDialogFragment.class));
    }

    @Test
    public void meetingMembersListHandsTheChairOver() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // This member list is shown through its static show method, not through a bar button.
        MeetingConfParticipantListFragment.show(screen, info);
        idle(3);
        MeetingConfParticipantListFragment list = shown(screen, MeetingConfParticipantListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.participants);
        list.onItemClick((BaseQuickAdapter) rv.getAdapter(), null, info.getParticipants().indexOf(info.findParticipant(dan)));
        idle(3);
        // The choice is made by calling onItemSelected with the string resource id of the option.
        shown(screen, MoreDialog.class).onItemSelected(R.string.make_host);
        idle(3);
        // The confirm dialog is found under the child fragment tag "RxDialogs" of the list
        // fragment, and lbConfirm confirms it.
        viewOf((DialogFragment) list.getChildFragmentManager().findFragmentByTag("RxDialogs"))
                .findViewById(R.id.lbConfirm).performClick();
        idle(3);
        assertTrue(info.findParticipant(dan).isChairman());
        assertFalse(info.getLocalParticipant().isChairman());
    }

    /** Taps this button of the meeting members list; returns the confirm dialog it opens. */
    private static void tickInMeetingListDialog(ConfActivity screen, ConfInfo info, int button, int option) {
        MeetingConfParticipantListFragment.show(screen, info);
        idle(3);
        MeetingConfParticipantListFragment list = shown(screen, MeetingConfParticipantListFragment.class);
        // The tap opens the list's confirm dialog. In that dialog, the child at index 2 of
        // rootView is taken to be the option list, and the row whose text matches option is tapped
        // before lbConfirm.
        tap(list.getView().findViewById(button));
        idle(3);
        View dialog = viewOf((DialogFragment) list.getChildFragmentManager().findFragmentByTag("RxDialogs"));
        tapRow((RecyclerView) ((ViewGroup) dialog.findViewById(R.id.rootView)).getChildAt(2), screen.getString(option));
        dialog.findViewById(R.id.lbConfirm).performClick();
        idle(3);
    }

    @Test
    public void meetingMembersListMutesAllAndHostForbidsSelfUnmute() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // Mute all is confirmed with the self-unmute row tapped once. The test then expects Dan
        // muted, with self-unmute and mute-on-entry both false.
        tickInMeetingListDialog(screen, info, R.id.mute_all, R.string.allow_self_unmute);
        assertTrue(info.findParticipant(dan).isMute());
        assertFalse(info.isSelfUnmuteAllowed());
        assertFalse(info.isMuteOnEntry());
    }

    @Test
    public void meetingMembersListUnmutesAllAndHostForbidsSelfVideo() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // Dan is muted first, so the later check that he is unmuted means something.
        ConfManager.getInstance().setMemberMuted(true, dan);
        idle(3);
        tickInMeetingListDialog(screen, info, R.id.turn_off_all_camera, R.string.allow_self_video);
        // After this dialog is confirmed, Dan is expected unmuted, self-video is expected
        // forbidden, and video as a whole is still expected allowed.
        assertFalse(info.findParticipant(dan).isMute());
        assertFalse(info.isSelfVideoAllowed());
        assertTrue(info.isVideoAllowed());
    }

    @Test
    public void hostLocksTheMeetingFromMore() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_more).performClick();
        idle(3);
        ConfMoreFragment more = shown(screen, ConfMoreFragment.class);
        assertNotNull(more);
        // The lock button lives in the more fragment the bar button shows, and a host sees it.
        viewOf(more).findViewById(R.id.conf_lock_btn).performClick();
        idle(3);
        assertTrue(info.isLocked());
    }

    @Test
    public void hostEndsTheMeetingForAll() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        screen.findViewById(R.id.conf_button_end).performClick();
        idle(3);
        // For the host, the end button's choice dialog offers finish_conference, which ends the
        // meeting for everyone.
        choose(screen, R.string.finish_conference);
        idle(3);
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    @Test
    public void addButtonSharesTheInviteUnlessLocked() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_add).performClick();
        idle(3);
        // While the meeting is unlocked, the add button shows a BottomSheetDialog titled with the
        // invite string.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals(screen.getString(R.string.discover_conf_invite),
                ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.dismiss();
        // locked: the host is offered to unlock instead, and unlocking opens it again
        ConfManager.getInstance().toggleLocked();
        idle(3);
        assertTrue(info.isLocked());
        screen.findViewById(R.id.conf_button_add).performClick();
        idle(3);
        choose(screen, R.string.conf_un_lock_prompt);
        assertFalse(info.isLocked());
    }

    @Test
    public void minimizeShowsFloatingWindowThatReopensTheMeeting() {
        // Overlay drawing is allowed, so minimizing can add the floating window. Minimizing
        // finishes the meeting screen.
        ShadowSettings.setCanDrawOverlays(true);
        ConfActivity screen = SignedInUser.startMeeting(dan);
        screen.findViewById(R.id.conf_button_minimize).performClick();
        idle(3);
        assertTrue(screen.isFinishing());
        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The most recently added window view is taken as the floating window, and it must hold
        // float_circle.
        View bubble = windows.get(windows.size() - 1).findViewById(R.id.float_circle);
        assertNotNull(bubble);
        long t = SystemClock.uptimeMillis();
        View root = bubble.getRootView();
        // A down and an up at (5,5), 50 ms apart, on the window's root make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull(back);
        // The started intent must name ConfActivity or a subclass of it, which is checked through
        // the loaded class.
        assertTrue(ConfActivity.class.isAssignableFrom(classOf(back)));
    }

    private static Class<?> classOf(Intent intent) {
        // Loads the class the intent's component names; if it can't be loaded, the test fails with
        // an AssertionError.
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void memberCannotLockOrRemoveAndOnlyLeaves() {
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        // Carol hosts the meeting under this number, and this user joins it as a plain member
        // through the hub and the join screen.
        MtcCloud.confStartedBy(carol, "8888000202");
        Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get()
                .findViewById(R.id.tv_join_meeting).performClick();
        // SignedInUser.next builds each started screen: first the join screen, then the meeting
        // screen after joining.
        ConfJoinActivity join = next();
        ((EditText) join.findViewById(R.id.et_conf_number)).setText("8888000202");
        join.findViewById(R.id.lb_join).performClick();
        idle(3);
        ConfActivity screen = next();
        idle(3);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        screen.findViewById(R.id.conf_button_more).performClick();
        idle(3);
        // Members don't see the lock button in the more fragment.
        assertEquals(View.GONE, viewOf(shown(screen, ConfMoreFragment.class)).findViewById(R.id.conf_lock_btn).getVisibility());
        screen.findViewById(R.id.conf_button_member).performClick();
        idle(3);
        // A tap on the host's row gives a member no choice dialog.
        tapMember(shown(screen, ConfParticipantListFragment.class), info, carol);
        assertNull(shown(screen, BasicSingleSelectDialogFragment.class));
        // a member's end button only leaves
        screen.findViewById(R.id.conf_button_end).performClick();
        idle(3);
        // A member's end dialog offers leave_conference, and leaving clears the current
        // conference.
        choose(screen, R.string.leave_conference);
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    /** The engine tells that the chair has passed from one uid to another. */
    private static void chairChanged(String from, String to) {
        ConfCommand cmd = new ConfCommand();
        // This test sends command type 4 with a ChairmanInfo to mean a chair change, passing it
        // straight to onCommandReceivedResult.
        cmd.commandType = 4;
        cmd.chairman = new ConfCommand.ChairmanInfo();
        cmd.chairman.previousUri = from;
        cmd.chairman.newUri = to;
        ConfManager.getInstance().onCommandReceivedResult(cmd);
    }

    @Test
    public void chairHandedToSomeoneNotListedKeepsTheOldHostListed() {
        SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        String host = info.getLocalParticipant().getUid();
        // The new chair's uid belongs to no participant. The old host is expected to stay listed
        // but lose the chair, and the count stays at 2.
        chairChanged(host, "[phone:5550199@im.example]");
        assertNotNull(info.findParticipant(host));
        assertFalse(info.findParticipant(host).isChairman());
        assertEquals(2, info.getParticipants().size());
    }

    @Test
    public void chairHandedOnBySomeoneWhoAlreadyLeftPutsTheNewHostFirst() {
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        SignedInUser.startMeeting(dan, carol);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // Carol is kicked first, so the command names a previous chair who is no longer in the
        // list.
        ConfManager.getInstance().kick(info.findParticipant(carol));
        idle(3);
        // the change from carol arrives after she has left the list
        chairChanged(carol, dan);
        // After the late command, the expected list has no null entry, keeps two participants, and
        // has Dan first as chairman.
        assertFalse(info.getParticipants().contains(null));
        assertEquals(2, info.getParticipants().size());
        assertEquals(dan, info.getParticipants().get(0).getUid());
        assertTrue(info.getParticipants().get(0).isChairman());
    }

    @Test
    public void memberWhoJoinsWithVideoIsShownInTheVideoViews() {
        ConfActivity screen = SignedInUser.startMeeting();
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        // Dan joins after the meeting has started, and his participant is expected to have video.
        MtcCloud.confJoinedBy(dan, info.getConfNumber());
        idle(3);
        assertTrue(info.findParticipant(dan).isVideo());
        // The audio-focus list is hidden. Dan may be in either the large or the small video
        // adapter, so their data is merged before the check.
        assertEquals(View.GONE, screen.findViewById(R.id.audioFocusRecyclerView).getVisibility());
        java.util.List<Object> shown = new java.util.ArrayList<>();
        shown.addAll(((BaseQuickAdapter) ((RecyclerView) screen.findViewById(R.id.videoLargeRecyclerView)).getAdapter()).getData());
        shown.addAll(((BaseQuickAdapter) ((RecyclerView) screen.findViewById(R.id.videoSmallRecyclerView)).getAdapter()).getData());
        assertTrue(shown.contains(info.findParticipant(dan)));
    }

    @Test
    public void unmuteInTheHostUnmuteHintTurnsTheMicrophoneOn() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        String self = info.getLocalParticipant().getUid();
        // The chair goes to Dan so that this user is no longer host, and only then is self muted.
        chairChanged(self, dan);
        ConfManager.getInstance().setSelfMute(true);
        // This call makes the unmute hint appear as a BasicConfirmDialogFragment; confirming it
        // with tv_ok is expected to turn the microphone back on.
        info.notifyFullScreenChanged(false, self);
        idle(3);
        viewOf(shown(screen, BasicConfirmDialogFragment.class)).findViewById(R.id.tv_ok).performClick();
        idle(3);
        assertTrue(info.getLocalParticipant().isAudio());
    }

    @Test
    public void hostLongPressingOwnTileAndChoosingUnmuteTurnsTheMicrophoneOn() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfManager.getInstance().setSelfMute(true);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up; after idle, the choice dialog is expected to
        // offer Unmute, as after a long press.
        screen.findViewById(R.id.videoFixedView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1);
        choose(screen, R.string.Unmute);
        assertTrue(ConfManager.getInstance().getCurrentConf().getLocalParticipant().isAudio());
    }

    @Test
    public void afterRotatingHostLongPressingANewcomersTileOpensTheirMenu() {
        ConfActivity screen = SignedInUser.startMeeting(dan);
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        RecyclerView tiles = screen.findViewById(R.id.videoLargeRecyclerView);
        long t = SystemClock.uptimeMillis();
        // A tap on the tiles comes before ConfMainFragment is read; the fragment is kept so that,
        // after recreate, requireActivity returns the new activity.
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ConfMainFragment main = shown(screen, ConfMainFragment.class);
        // recreate rebuilds the activity the way a rotation does.
        screen.recreate();
        idle(3);
        FragmentActivity rotated = main.requireActivity();
        String carol = MtcCloud.addAccount("phone", "5550188", "pw", "Carol");
        MtcCloud.confJoinedBy(carol, info.getConfNumber());
        idle(3);
        // The tiles are read from the recreated activity. Measuring them at full size gives
        // Carol's tile a view at her index in the adapter data.
        tiles = rotated.findViewById(R.id.videoLargeRecyclerView);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        View tile = tiles.getLayoutManager().findViewByPosition(((BaseQuickAdapter) tiles.getAdapter()).getData().indexOf(info.findParticipant(carol)));
        t = SystemClock.uptimeMillis();
        // A down 5 px inside her tile, with no up, followed by idle, is expected to open a menu in
        // the recreated activity that shows "Carol".
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tile.getX() + 5, tile.getY() + 5, 0));
        idle(1);
        BasicSingleSelectDialogFragment menu = shown(rotated, BasicSingleSelectDialogFragment.class);
        assertNotNull("no member menu", menu);
        assertTrue(SignedInUser.shows(viewOf(menu), "Carol"));
    }
}
