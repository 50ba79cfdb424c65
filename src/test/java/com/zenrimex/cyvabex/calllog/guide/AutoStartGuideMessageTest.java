/*
 * Drives the app from sign-in, through the messages tab, to the background-start guide, and checks
 * that confirming the guide opens the maker's settings activity. Before the main screen is built,
 * the test sets the device manufacturer and registers that settings activity with the shadow
 * package manager, so the app can resolve it. Control passes from a bottom bar tap, to a CallLog
 * row with the system user's uid stored in Realm, and then to the tab fragment's row click, which
 * starts MessageActivity. There, tapping the guide card opens an AlertDialog whose positive button
 * starts the settings screen. laidOut and rowOf find the rendered list and the guide
 * conversation's position.
 */
package com.zenrimex.cyvabex.calllog.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.ui.tab.message.MessageEntry;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** On a vivo phone the messages tab posts the background-start guide; opening it leads to the maker's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AutoStartGuideMessageTest {

    /**
     * The component the guide must start; it is also added to the shadow package manager, so the
     * app sees it as installed.
     */
    private static final ComponentName VIVO_SCREEN = ComponentName.unflattenFromString(
            "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");

    /**
     * Looks up the message list under root and passes it to listShows with an empty text, dropping
     * the boolean result; the caller then reads the list's child views.
     */
    private static RecyclerView laidOut(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        SignedInUser.listShows(list, "");
        return list;
    }

    /**
     * Returns the adapter position of the first MessageEntry whose call log uid equals uid, or -1
     * if there is none; entries of other types or with a null call log are skipped.
     */
    private static int rowOf(BaseQuickAdapter<?, ?> rows, String uid) {
        for (int i = 0; i < rows.getData().size(); i++) {
            Object entry = rows.getData().get(i);
            if (entry instanceof MessageEntry && ((MessageEntry) entry).getCallLog() != null
                    && uid.equals(((MessageEntry) entry).getCallLog().getUid())) {
                // Adds the header count because adapter positions count headers first; with one
                // header, data index 0 becomes position 1.
                return i + rows.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    @Test
    public void guideMessageOpensTheMakersBackgroundStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The manufacturer and the settings activity must both be set up before MainActivity is
        // built, because the guide is chosen when the tab opens.
        ShadowBuild.setManufacturer("vivo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(VIVO_SCREEN);
        SignedInUser.signIn(app, "+12025550184", "Vera");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInUser.idle(1);
        // The messages tab (third) posts the guides when it opens.
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        String system = UserIdUtils.getSystemUserId();
        // await yields false if no such row turns up, and the assertion then fails with this
        // message.
        assertTrue("no guide was posted", SignedInUser.await(() ->
                RealmHelper.getRealm().where(CallLog.class).equalTo("uid", system).count() > 0));

        // The tab's fragment is found by the tag "tab_" plus TAB_IM; its list adapter supplies the
        // rows searched below.
        RecyclerView conversations = main.getSupportFragmentManager()
                .findFragmentByTag("tab_" + MainActivity.TAB_IM).getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) conversations.getAdapter();
        assertTrue("the guide's conversation is not listed", SignedInUser.await(() -> rowOf(rows, system) >= 0));
        // Drains every intent MainActivity started on its own, so that the next read returns only
        // what the row tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        // The row's tap, as the list hands it to the tab.
        ((BaseQuickAdapter.OnItemClickListener) main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_IM))
                .onItemClick(rows, conversations, rowOf(rows, system) - rows.getHeaderLayoutCount());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());

        // The chat intent is handed to buildActivity, because Robolectric records started intents
        // without launching them.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        SignedInUser.idle(1);
        RecyclerView messages = laidOut(activity.getWindow().getDecorView());
        View guide = null;
        // The loop keeps the last child that holds tvClickText, not the first.
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i).findViewById(R.id.tvClickText) != null) {
                guide = messages.getChildAt(i);
            }
        }
        assertNotNull("the chat shows no guide card", guide);
        // The tap lands on the card's content view; the dialog it opens is read as the latest
        // shown dialog.
        SignedInUser.tap(guide.findViewById(R.id.content));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("tapping the guide asks nothing", dialog);
        // After the positive button, one idle round runs before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull("the guide opened no settings screen", settings);
        // The settings intent must name exactly the component registered above.
        assertEquals(VIVO_SCREEN, settings.getComponent());
    }
}
