/*
 * Robolectric tests of the kids build, run under KidsPasscodeTest.KidsApp. Adding friends from the
 * friends tab is gated by the parent's passcode. A location info pushed by a friend is stored as
 * one CallLog row. Under the Google Play channel variant, the top call quality row opens the kids
 * VIP web page. Each test signs in through SignedInUser, builds screens with Robolectric, lets
 * queued work run with SignedInUser.idle and polls asynchronous results with SignedInUser.await.
 */
package com.zenrimex.cyvabex.plus.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.passcode.KidsPasscodeTest;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.view.RadioButtonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The kids build (APP_CHANNEL of the kids channel), in a sandbox of its own like KidsPasscodeTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KidsPasscodeTest.KidsApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.plus.kids"})
public class KidsModeTest {

    /** The kids build from Google Play, where the kids VIP features are sold. */
    public static class KidsGooglePlayApp extends KidsPasscodeTest.KidsApp {
        @Override
        public void onCreate() {
            // Edits the package info that Robolectric serves for this app, so later reads of the
            // application meta-data return "googleplay" as UMENG_CHANNEL.
            Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", "googleplay");
            // This runs only after the channel is written, so anything the app reads from its
            // meta-data during startup already sees the new value.
            super.onCreate();
        }
    }

    /** The kids tab lists friends; adding friends asks the parent's passcode, and only the right one opens Add friends. */
    @Test
    public void addingFriendsFromTheKidsTabAsksThePasscode() {
        Context context = RuntimeEnvironment.getApplication();
        // The rest of the test only means something if the application under this config runs in
        // kids mode.
        assertTrue(App.isKidsMode());
        SignedInUser.signIn(context, "15550016201", "Kit");
        // This is the parent's passcode; only an entry equal to it may open Add friends.
        PasscodeManager.savePasscode("2468");
        // Opens the main screen straight on the friends tab through the tab_index extra.
        Intent tab = new Intent(context, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        SignedInUser.idle(1);
        RecyclerView list = SignedInUser.friendsTab(main.getSupportFragmentManager()).getRecyclerView();
        // The list fills asynchronously, so this polls until the Add friends row appears.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, context.getString(R.string.Add_friends))));
        list.findViewById(R.id.btn_find_friends).performClick();
        SignedInUser.idle(1);

        // A wrong code leaves the verify dialog showing. getNextStartedActivity also removes what
        // it returns, so the null below means no activity has been started so far.
        Dialog verify = KidsPasscodeTest.enter("1111");
        assertTrue(verify.isShowing());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // After the right code, the next started activity must be AddFriendsActivity.
        KidsPasscodeTest.enter("2468");
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A friend's place reaches the kid's chat. */
    @Test
    public void placeFromAFriendIsStored() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "15550016221", "Kit");
        String max = com.cyvabex.cloud.lemon.MtcCloud.addAccount("phone", "15550016222", "pw", "Max");
        com.cyvabex.cloud.lemon.MtcBuddy.Mtc_BuddyAddRelation(0, 13, max, "Max", "");
        // Subscribing starts the refresh that brings Max into the local friends. A failure is only
        // printed, so it shows up as the await below returning false.
        com.zenrimex.cyvabex.contact2.BuddyRelationSync.refreshFriends(0L).subscribe(s -> { }, Throwable::printStackTrace);
        SignedInUser.idle(1);
        // Delivers a Location info from Max whose JSON holds coordinates and a place name.
        com.cyvabex.cloud.lemon.MtcCloud.infoFrom(max, "Location", "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"Old Mill\"}", "{}");
        // Exactly one row must match, so both a missing record and a duplicated one fail.
        assertTrue(SignedInUser.await(() -> com.zenrimex.cyvabex.realm.RealmHelper.getRealm()
                .where(com.zenrimex.cyvabex.calllog.CallLog.class).equalTo("uid", max).equalTo("type", 18).count() == 1));
    }

    /** Call quality -> the top mode is kids VIP: the kids VIP page opens on the calls plans and stays for a child who is not VIP. */
    @Test
    @Config(application = KidsGooglePlayApp.class)
    public void topCallQualityOpensTheKidsVipPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016211", "Lu");
        Intent wifi = new Intent(context, TrafficModeActivity.class).putExtra("extra_traffic_mode", 1);
        FragmentActivity settings = Robolectric.buildActivity(TrafficModeActivity.class, wifi).setup().get();
        SignedInUser.idle(1);
        // The settings page hosts its preferences fragment in R.id.content.
        TrafficModeActivity.TrafficModeFragment modes = (TrafficModeActivity.TrafficModeFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.content);
        RadioButtonPreference top = (RadioButtonPreference) modes.findPreference("traffic_mode_super_high");
        assertTrue(top.isKidsVip());
        // Calls the fragment's click handler directly with the row, as a tap would.
        modes.onClick(top); // the tap on the row
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(KidsVipWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the started page from the intent itself, so it gets the same extras the settings
        // screen sent.
        KidsVipWebViewActivity page = Robolectric.buildActivity(KidsVipWebViewActivity.class, intent).setup().get();
        SignedInUser.idle(2);
        // The signed-in child is not VIP, which is the case where the page must stay open, as
        // checked at the end.
        assertFalse(KidsVipManager.isVip(context));
        // The WebView is the first child of the bridgeWebView container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.bridgeWebView)).getChildAt(0);
        assertEquals("file:///android_asset/vip/index.html#/welcome/calls?cyvaBexCode=10",
                Shadows.shadowOf(web).getLastLoadedUrl());
        // AssetManager.open throws when the file is absent, so this fails the test if the bundled
        // page is missing.
        page.getAssets().open("vip/index.html").close(); // the app ships that page
        assertFalse(page.isFinishing());
    }
}
