/*
 * Exercises the controls of a running one-to-one call and the game-ranking screen those calls lead
 * to. dialBob places a call with SignedInUser.callPeer and gives it 500 ms, and talkToBob idles
 * further and asserts the call connected. panelButton finds more-panel buttons by their visible
 * label page by page, while labelled and webViewIn search view trees depth-first. The ranking
 * tests start GameRankingActivity directly, then drive it with newIntent or with a failure
 * notification sent through MtcNotify's private notified method. Setup signs in only when no
 * session exists. Teardown leaves any meeting, ends calls and destroys every controller in
 * screens.
 */
package com.zenrimex.cyvabex.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.abnormal.CallAbnormalFragment;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.model.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The controls of a running one-to-one call: the in-call games, the more-panel buttons and how a declined call ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class InCallTest {
    private Application app;
    private String bob;
    /**
     * Controllers opened by a test, destroyed in endCalls. A test that destroys one earlier
     * removes it from the list first, so it is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Granted permissions and the front camera at index 0 let calls, video included, start
        // without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        bob = MtcCloud.addAccount("phone", "5550702", "pw2", "Bob");
        // The signed-in session carries across tests, so signing in happens only when MtcDelegate
        // reports no logged-in user.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550701", "Alice");
        }
    }

    @After
    public void endCalls() {
        // The meeting is left before calls end, because the to-meeting test moves its call into a
        // conference that endCalls alone would leave running.
        SignedInUser.leaveMeeting();
        SignedInUser.endCalls();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private static CallItem current() {
        return CallManager.getInstance().getCurrentCall();
    }

    /** Calls Bob and opens the call screen; the call is placed, but Bob has not answered yet. */
    private CallActivity dialBob(boolean video) {
        // callPeer places the call and returns the call activity's controller. Only 500 ms of
        // looper time passes, so the returned screen still shows a call being set up; the
        // declined-call test ends it at that stage.
        ActivityController<CallActivityA> controller = SignedInUser.callPeer(app, "5550702", bob, "Bob", video);
        screens.add(controller);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    private CallActivity talkToBob(boolean video) {
        CallActivity screen = dialBob(video);
        // Two more idle rounds let the call connect. The assertion stops a test at once if it
        // would otherwise run its checks on a call still being set up.
        SignedInUser.idle(2);
        assertTrue(CallItem.isInCall(current().getCallState()));
        return screen;
    }

    private static Fragment shown(CallActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The button of the call's more-panel labelled label, looked for page by page. */
    private static View panelButton(CallActivity screen, String label) {
        // Each page is selected without animation and idled so its views exist before searching.
        // The match is on the label's exact text, and the button is the call_button sibling inside
        // the label's parent. Callers pass lower-cased string resources because the panel labels
        // are matched in lower case.
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.viewpager_operation);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            SignedInUser.idle(1);
            View item = labelled(pager, label);
            if (item != null) {
                return ((View) item.getParent()).findViewById(R.id.call_button);
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static View labelled(View root, String text) {
        // Depth-first walk that returns the first TextView whose text equals text exactly,
        // checking a view before its children and children in index order; it returns null when
        // nothing matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGameChosenFromTheGameListIsPlayedAndItsRankingShownWhenTheCallEnds() {
        CallActivity screen = talkToBob(false);
        screen.findViewById(R.id.cib_call_button_game).performClick();
        SignedInUser.idle(1);
        RecyclerView list = screen.findViewById(R.id.rcl_choose_game);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> games =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        // The game list holds six entries, and its rows include the fly-Santa game's name.
        assertEquals(6, games.getData().size());
        assertTrue(SignedInUser.listShows(list, screen.getString(R.string.fly_santa_game)));
        // The item click listener is called directly for position 0 with a null view, which picks
        // that game without laying out its row.
        games.getOnItemClickListener().onItemClick(games, null, 0);
        SignedInUser.idle(1);
        assertFalse(screen.isGameListShown());
        assertFalse(screen.isNoOverlayShown());

        // When the peer ends the call during the game, the call screen finishes and the game
        // ranking activity is started with the game's results.
        MtcCloud.termFrom(current().getCallId());
        SignedInUser.idle(2);
        assertTrue(screen.isFinishing());
        // The finished call screen is destroyed here and taken out of screens, before the ranking
        // screen is built from the next started intent.
        screens.remove(0).pause().stop().destroy();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(com.zenrimex.cyvabex.GameRankingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<com.zenrimex.cyvabex.GameRankingActivity> ranking =
                Robolectric.buildActivity(com.zenrimex.cyvabex.GameRankingActivity.class, next).setup();
        screens.add(ranking);
        SignedInUser.idle(1);
        // The stand-in cloud answers with Alice's stored record: no points yet, first of her friends.
        assertEquals("#1", ((TextView) ranking.get().findViewById(R.id.ranking)).getText().toString());
        assertEquals("0", ((TextView) ranking.get().findViewById(R.id.total_score)).getText().toString());
        assertTrue(ranking.get().findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
    }

    /** A second game's result sent to the ranking screen already on top replaces the first game's scores. */
    @Test
    public void aSecondGameResultReplacesTheScoresOnTheRankingScreenOnTop() {
        // start issues an intent for the ranking screen. Passing a second result with 9 and 4 to
        // the already running activity through newIntent makes it show 9 as the top score and the
        // "won" label.
        com.zenrimex.cyvabex.GameRankingActivity.start(app, bob, 3, 5, "santa", false);
        ActivityController<com.zenrimex.cyvabex.GameRankingActivity> ranking = Robolectric.buildActivity(
                com.zenrimex.cyvabex.GameRankingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(ranking);
        SignedInUser.idle(1);
        com.zenrimex.cyvabex.GameRankingActivity.start(app, bob, 9, 4, "santa", false);
        ranking.newIntent(shadowOf(app).getNextStartedActivity());
        SignedInUser.idle(1);
        assertEquals("9", ((TextView) ranking.get().findViewById(R.id.game_score_my_max)).getText().toString());
        assertEquals(app.getString(R.string.game_result_label_won),
                ((TextView) ranking.get().findViewById(R.id.result_label)).getText().toString());
    }

    /** My own record fails to load (e.g. offline): the ranking screen shows the retry view, and its tap loads the record. */
    @Test
    public void aFailedFetchOfMyOwnRecordShowsTheRetryViewOnTheRankingScreen() throws Exception {
        com.zenrimex.cyvabex.GameRankingActivity.start(app, bob, 3, 5, "santa", false);
        // Adding and at once removing an empty callback reveals the current cookie value, so the
        // next request the ranking screen makes can be expected to use cookie + 1.
        int cookie = MtcNotify.addCallback((name, id, info) -> { });
        MtcNotify.removeCallback(cookie);
        ActivityController<com.zenrimex.cyvabex.GameRankingActivity> ranking = Robolectric.buildActivity(
                com.zenrimex.cyvabex.GameRankingActivity.class, shadowOf(app).getNextStartedActivity()).create();
        screens.add(ranking);
        // The screen's first request (cookie + 1) is for my own record; the engine answers it with its failure.
        java.lang.reflect.Method notify = MtcNotify.class.getDeclaredMethod("notified", String.class, int.class, String.class);
        notify.setAccessible(true);
        notify.invoke(null, "MtcGameGetRecordDidFailNotification", cookie + 1, "");
        ranking.start().postCreate(null).resume().visible();
        SignedInUser.idle(1);
        View retry = ranking.get().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Tapping retry sends the record request again; this time it succeeds, and the share view
        // becomes visible.
        SignedInUser.tap(retry);
        SignedInUser.idle(1);
        assertEquals(View.VISIBLE, ranking.get().findViewById(R.id.tv_share).getVisibility());
    }

    @Test
    public void aCallThePeerDeclinesEndsOnTheAbnormalScreenThatOffersAMessage() {
        CallActivity screen = dialBob(false);
        CallItem call = current();
        // The peer ends the call before answering, with code 1002. The call goes to state 12, and
        // the screen swaps in CallAbnormalFragment showing the Busy text.
        MtcCloud.termFrom(call.getCallId(), 1002);
        SignedInUser.idle(1);
        assertEquals(12, call.getCallState());
        assertTrue(shown(screen) instanceof CallAbnormalFragment);
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), screen.getString(R.string.Busy)));
        assertEquals(screen.getString(R.string.Message), ((TextView) screen.findViewById(R.id.tv_redial)).getText().toString());
        // On this screen the redial button is labelled Message, and tapping it starts
        // MessageActivity instead of calling again.
        SignedInUser.tap(screen.findViewById(R.id.btn_redial));
        SignedInUser.idle(2);
        assertEquals(com.zenrimex.cyvabex.im.MessageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCameraOfAVideoCallTurnsOffAndOnAndSwitchesSides() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at index 1, next to the front one from signIn, gives the flip button a
        // second side to switch to.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
        CallActivity screen = talkToBob(true);
        View camera = panelButton(screen, screen.getString(R.string.Camera).toLowerCase());
        assertTrue(current().isCameraOn());
        camera.performClick();
        SignedInUser.idle(1);
        // The camera button's selected flag follows whether the current call's camera is on: the
        // first click turns both off, the second turns both back on.
        assertFalse(camera.isSelected());
        assertFalse(current().isCameraOn());
        camera.performClick();
        SignedInUser.idle(1);
        assertTrue(camera.isSelected());
        assertTrue(current().isCameraOn());

        int facing = com.zenrimex.cyvabex.manager.CallCameraManager.getInstance().getFacing();
        panelButton(screen, screen.getString(R.string.Flip).toLowerCase()).performClick();
        SignedInUser.idle(1);
        // The facing is 0 or 1, so 1 - facing is the other side: starting from 0 the flip must
        // give 1, and from 1 it must give 0.
        assertEquals(1 - facing, com.zenrimex.cyvabex.manager.CallCameraManager.getInstance().getFacing());
    }

    /** Two video recordings in one minute with the camera on: the second keeps off the first one's files. */
    @Test
    public void aSecondVideoRecordingInTheSameMinuteKeepsTheFirstOnesFiles() {
        talkToBob(true);
        assertTrue(current().isCameraOn());
        // Each round sends the permission-granted value and then stop_peer, so two recordings
        // start and end back to back within the same minute.
        for (int i = 0; i < 2; i++) {
            peerSendsVideoRecord("video_record_value_permission_granted");
            peerSendsVideoRecord("video_record_value_stop_peer");
        }
        try (io.realm.Realm realm = com.zenrimex.cyvabex.realm.RealmHelper.getRealm()) {
            List<com.zenrimex.cyvabex.realm.RecollectionItem> saved =
                    realm.where(com.zenrimex.cyvabex.realm.RecollectionItem.class).equalTo("uri", bob).findAll();
            assertEquals(2, saved.size());
            assertFalse(saved.get(0).getFileKey().equals(saved.get(1).getFileKey()));
            assertFalse(saved.get(0).getFileSelfKey().equals(saved.get(1).getFileSelfKey()));
        }
    }

    private void peerSendsVideoRecord(String value) {
        // Builds the call-data JSON from the current call id, the video_record_key name and the
        // given value, and hands it to onCallData as if the engine had delivered it.
        CallManager.getInstance().onCallData("{\"MtcCallIdKey\":" + current().getCallId()
                + ",\"MtcCallDataNameKey\":\"video_record_key\",\"MtcCallDataValueKey\":\"" + value + "\"}");
        SignedInUser.idle(1);
    }

    @Test
    public void minimizingTheCallClosesItIntoTheFloatingWindowOnlyWithThePopupPermission() {
        CallActivity screen = talkToBob(false);
        View minimize = panelButton(screen, screen.getString(R.string.conf_minimized).toLowerCase());
        // Without the overlay permission, minimizing keeps the screen open and shows a dialog with
        // the Popup_not_granted text. The dialog is dismissed before the permitted attempt.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        minimize.performClick();
        SignedInUser.idle(1);
        assertFalse(screen.isFinishing());
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(SignedInUser.shows(refused.getWindow().getDecorView(), screen.getString(R.string.Popup_not_granted)));
        refused.dismiss();

        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Counts the window manager's views before minimizing, so the floating window shows up as
        // exactly one more.
        int before = windows().size();
        minimize.performClick();
        SignedInUser.idle(1);
        assertTrue(screen.isFinishing());
        // The call screen from talkToBob is the first controller. Pausing and stopping it moves
        // the app to the state in which the floating window is added.
        screens.get(0).pause().stop();
        SignedInUser.idle(1);
        // The call goes on in a small window over other apps.
        assertEquals(before + 1, windows().size());
        assertTrue(CallItem.isInCall(current().getCallState()));
    }

    private List<View> windows() {
        // The shadow of the window manager lists every view added to it, including windows drawn
        // over other apps.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void toMeetingPicksPeopleThenMovesTheCallToAGroupCall() {
        CallActivity screen = talkToBob(false);
        CallItem call = current();
        // To-meeting opens ChooseUserActivity for a result; the test then hands back two chosen
        // people and a group name as the result.
        panelButton(screen, screen.getString(R.string.To_meeting).toLowerCase()).performClick();
        SignedInUser.idle(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(com.zenrimex.cyvabex.chooseuser.ChooseUserActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent chosen = new Intent();
        ArrayList<Person> people = new ArrayList<>();
        people.add(Person.fromIds("[phone:5550702@im.example]", bob, "Bob"));
        people.add(Person.fromIds("[phone:5550703@im.example]", MtcCloud.addAccount("phone", "5550703", "pw3", "Carol"), "Carol"));
        chosen.putParcelableArrayListExtra("extra_choose_person", people);
        chosen.putExtra("extra_group_name", "Trip");
        // Popping the chooser's launch from the application-wide queue leaves the later peek to
        // see only the activity started in response to the result.
        shadowOf(app).getNextStartedActivity();
        // The choice is delivered with result code 1 on the chooser's own intent.
        shadowOf(screen).receiveResult(pick.intent, 1, chosen);
        // A group of the three is made and its meeting starts; the one-to-one call ends.
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(com.zenrimex.cyvabex.conf.ConfActivityA.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Trip", com.zenrimex.cyvabex.manager.ConfManager.getInstance().getCurrentConf().getName());
        assertFalse(CallItem.isInCall(call.getCallState()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWebGameFromTheListOpensItsPageOverTheCall() {
        CallActivity screen = talkToBob(false);
        screen.findViewById(R.id.cib_call_button_game).performClick();
        SignedInUser.idle(1);
        RecyclerView list = screen.findViewById(R.id.rcl_choose_game);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> games =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        // Position 1 is a web game: choosing it hides the game list and loads the game's page in a
        // WebView inside the call screen's window.
        games.getOnItemClickListener().onItemClick(games, null, 1);
        SignedInUser.idle(1);
        assertFalse(screen.isGameListShown());
        assertFalse(screen.isNoOverlayShown());
        android.webkit.WebView page = webViewIn(screen.getWindow().getDecorView());
        assertEquals("http://static.games.example/games/hexagon/index.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first walk, as labelled does, returning the first WebView in the tree or null when
     * there is none.
     */
    private static android.webkit.WebView webViewIn(View root) {
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.webkit.WebView found = webViewIn(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
