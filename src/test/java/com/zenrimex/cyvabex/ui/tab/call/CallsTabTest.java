/*
 * Checks the calls tab of the main screen under Robolectric. Before each test, a peer account is
 * registered and a user signs in unless one already is. A call from the peer is then placed and
 * terminated, so the tab has a row for that peer. After each test the calls are ended and every
 * screen the test built is torn down. callsTab opens the main screen on the tab, rowOf finds the
 * peer's entry in the adapter data, and rowView turns that entry into its laid-out view.
 */
package com.zenrimex.cyvabex.ui.tab.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The calls tab of the main screen: a row per peer, a tap calls back, the card of a long press deletes the row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CallsTabTest {
    private Application app;
    private String bob;
    /**
     * Controllers of the screens a test built, in build order. leave pauses, stops and destroys
     * each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void missACallFromBob() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        bob = MtcCloud.addAccount("phone", "5550802", "pw2", "Bob");
        // Signs in only if MtcDelegate has no user, keeping any session still present in the
        // process.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550801", "Alice");
        }
        // callFrom's result goes straight to termFrom, so the call ends with no answer step in
        // between. The idle gives the app time to record it.
        MtcCloud.termFrom(MtcCloud.callFrom(bob, false));
        SignedInUser.idle(2);
    }

    @After
    public void leave() {
        // Calls are ended before the screens are destroyed.
        SignedInUser.endCalls();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Opens the main screen on its calls tab; returns the tab's list, laid out. */
    private RecyclerView callsTab() {
        // Sets MtcDelegate's user from the current profile user before the main screen is built.
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        SignedInUser.idle(2);
        ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        SignedInUser.idle(2);
        RecyclerView list = main.get().getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS)
                .getView().findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.listShows(list, "Bob"));
        return list;
    }

    private static int rowOf(RecyclerView list, String name) {
        // Matches by the name CallConversationHelper derives from each CallConversation and
        // returns the first matching data index. With no match it throws an AssertionError naming
        // the missing row.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (name.equals(com.zenrimex.cyvabex.calllog.CallConversationHelper.getDisplayName(
                    (com.zenrimex.cyvabex.calllog.CallConversation) adapter.getData().get(i)))) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View rowView(RecyclerView list, int row) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Adapter data index plus header count gives the RecyclerView position; with one header,
        // data index 0 is position 1. The row must be laid out, or the holder lookup yields null.
        return list.findViewHolderForAdapterPosition(row + adapter.getHeaderLayoutCount()).itemView;
    }

    @Test
    public void tappingARowCallsThePeerBack() {
        RecyclerView list = callsTab();
        int row = rowOf(list, "Bob");
        rowView(list, row).performClick();
        SignedInUser.idle(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivityA.class.getName(), next.getComponent().getClassName());
        // CallManager's current call must be an outgoing call to the peer's id.
        CallItem call = CallManager.getInstance().getCurrentCall();
        assertEquals(bob, call.getUserId());
        assertFalse(call.isIncoming());
    }

    @Test
    public void deletingTheRowFromItsCardEmptiesTheTab() {
        RecyclerView list = callsTab();
        int row = rowOf(list, "Bob");
        rowView(list, row).performLongClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<InfoActivity> card = Robolectric.buildActivity(InfoActivity.class, next).setup();
        screens.add(card);
        SignedInUser.idle(1);
        SignedInUser.tap(card.get().findViewById(R.id.tvDelConversation));
        // SignedInUser.reply is given the card and an empty result intent, and it returns the
        // confirm screen's intent.
        Intent confirm = SignedInUser.reply(card.get(), new Intent());
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Waits on the list that callsTab returned, which belongs to the main screen still in
        // screens.
        assertTrue(SignedInUser.await(() -> !SignedInUser.listShows(list, "Bob")));
    }
}
