/*
 * Tests the main screen under Robolectric against the engine's local cloud. Signed out, the screen
 * finishes and hands over to the welcome screen. Signed in, it checks tab switching on the bottom
 * bar, the user centre and its entries, the unread badges for messages and friend requests, and
 * the theme page. Most tests start from signedInMain, which ends any open session before it signs
 * in again. They then follow each screen's next started intent through the next helper, and often
 * open that screen with SignedInUser.open.
 */
package com.zenrimex.cyvabex;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.AccountActivity;
import com.zenrimex.cyvabex.settings.GeneralActivity;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.settings.ThemePreviewActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen: the welcome screen when signed out, the tabs and the user centre when signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MainActivityTest {
    /**
     * The number Carol signs in with; the user centre must later show exactly this string as her
     * mobile number.
     */
    private static final String PHONE = "+12025550144";

    /**
     * Ends any session still open and idles until the logout settles, so every test signs in from
     * a signed-out engine. It then builds MainActivity through a full setup and idles again before
     * the screen is inspected.
     */
    private static MainActivity signedInMain() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            idle(2);
        }
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), PHONE, "Carol");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        return main;
    }

    /**
     * Robolectric removes the intent it returns from its queue, so two calls never see the same
     * start; it returns null when nothing was started.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutOpensTheWelcomeScreen() {
        // No one is signed in here, because RoomyDeviceApp clears the cloud's accounts for each
        // test, so the screen finishes itself at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LaunchActivity.getLaunchAction(), next(main).getAction());
    }

    @Test
    public void bottomTabsSwitchTheShownTab() {
        MainActivity main = signedInMain();
        assertFalse(main.isFinishing());
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar);
        // One child per tab, in the same order as the tabs array below, so child i stands for
        // tabs[i].
        assertEquals(5, bar.getChildCount());
        int[] tabs = {MainActivity.TAB_FRIENDS, MainActivity.TAB_CALLS, MainActivity.TAB_IM,
                MainActivity.TAB_DISCOVER, MainActivity.TAB_SINGLE};
        // Walks the bar from its last child to its first, so the last click lands on the Friends
        // tab at child 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            idle(2);
            // Each tab's fragment is found by the tag "tab_" followed by its tab constant.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("tab_" + tabs[i]);
            assertTrue("tab " + tabs[i], shown != null && shown.isAdded() && !shown.isHidden());
            assertTrue(bar.getChildAt(i).isSelected());
            for (int other : tabs) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab_" + other);
                // Every other tab either has no fragment yet or has one that is hidden, so only
                // the selected tab is visible.
                assertTrue(other == tabs[i] || f == null || f.isHidden());
            }
        }
        // The meeting tab was shown first and hidden later, but its fragment and view still exist,
        // so their texts can be read after the loop.
        android.view.View meeting = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_SINGLE).getView();
        assertEquals("New meeting", ((android.widget.TextView) meeting.findViewById(R.id.tv_new_meeting)).getText().toString());
        assertEquals("Join a meeting", ((android.widget.TextView) meeting.findViewById(R.id.tv_join_meeting)).getText().toString());
    }

    @Test
    public void avatarOpensUserCentreAndItsEntries() {
        MainActivity main = signedInMain();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(0).performClick();
        idle(2);
        Fragment friends = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_FRIENDS);
        friends.getView().findViewById(R.id.iv_toolbar_avatar).performClick();
        Intent centre = next(main);
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());

        UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
        assertEquals(PHONE, ((android.widget.TextView) user.findViewById(R.id.nav_mobile_number)).getText().toString());
        // Parallel arrays: tapping entries[i] must start screens[i]. The header opens the account
        // page.
        int[] entries = {R.id.nav_header_layout, R.id.tab_theme, R.id.tv_premium, R.id.generalItem};
        Class<?>[] screens = {AccountActivity.class, ThemeActivity.class, MembershipActivity.class, GeneralActivity.class};
        for (int i = 0; i < entries.length; i++) {
            user.findViewById(entries[i]).performClick();
            idle(2);
            // Each tap must start exactly one screen; next consumes it, so the following entry's
            // check sees only its own start.
            assertEquals(screens[i].getName(), next(user).getComponent().getClassName());
        }
    }

    @Test
    public void messageArrivingOnCallsBadgesMessages() {
        MainActivity main = signedInMain();
        // Dan needs an account and a relation with Carol before his text can count as an unread
        // message.
        MtcCloud.addAccount("phone", "+12025550145", "pw", "Dan");
        MtcBuddy.setElsewhere("[phone:+12025550145@im.example]", 13, "Dan");
        idle(1);
        MtcCloud.textFrom("[phone:+12025550145@im.example]", "hello");
        android.view.View messagesTab = ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(2);
        // Child 2 of the bar is the messages tab. The badge must read 1 for the single text.
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(messagesTab, "1")));
        // The IM fragment stays hidden, so the badge appears without the user ever opening the
        // messages tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_IM).isHidden());
    }

    /** A request badges the Friends tab and New friends, at its arrival and at the next start, until New friends opens. */
    @Test
    public void friendRequestBadgesFriendsUntilNewFriendsOpens() {
        MainActivity main = signedInMain();
        // Eve's account is created inline, and her request carries a serialised invite with a
        // greeting and a source.
        MtcBuddy.applyFrom(MtcCloud.addAccount("phone", "+12025550146", "pw", "Eve"),
                com.zenrimex.cyvabex.bean.GsonUtils.toJson(new com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo("Hi", "searchPhone", "")));
        android.view.View friendsTab = ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(0);
        // The New friends entry lives in the header layout of the friends list's adapter, not in
        // the list rows.
        com.zenrimex.cyvabex.view.TabLayout newFriends = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) SignedInUser
                .friendsTab(main.getSupportFragmentManager()).getRecyclerView().getAdapter()).getHeaderLayout().findViewById(R.id.tab_new_friends);
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(friendsTab, "1") && "1".equals(newFriends.getUnreadText())));

        // A second MainActivity shows the same badge, so the unread count outlives the screen that
        // first showed it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(((ViewGroup) again.findViewById(R.id.bottom_navigation_bar)).getChildAt(0), "1")));

        // Tapping New friends only starts its screen; opening that screen through
        // SignedInUser.open is what clears both badges.
        newFriends.performClick();
        SignedInUser.open(next(main));
        assertTrue(SignedInUser.await(() -> !SignedInUser.shows(friendsTab, "1") && "0".equals(newFriends.getUnreadText())));
    }

    @Test
    public void themePageAppliesAFreeThemeAndGatesAVipOne() {
        MainActivity main = signedInMain();
        // Uses the Calls tab's avatar this time, so both tabs' toolbars are shown to reach the
        // user centre.
        Fragment calls = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS);
        calls.getView().findViewById(R.id.iv_toolbar_avatar).performClick();
        UserCenterActivity user = SignedInUser.open(next(main));
        user.findViewById(R.id.tab_theme).performClick();
        ThemeActivity themes = SignedInUser.open(next(user));
        themes.findViewById(R.id.tv_theme_pure).performClick();
        ThemePreviewActivity pure = SignedInUser.open(next(themes));
        RecyclerView list = pure.findViewById(R.id.recyclerView);
        // Called only so the list lays out its rows before getChildAt; its result is not used.
        SignedInUser.listShows(list, "");
        // The row at child index 2 is the theme the next assertion expects to find stored as
        // localDeepOrange.
        list.getChildAt(2).performClick();
        shadowOf(pure).clickMenuItem(R.id.action_done);
        assertEquals("localDeepOrange", ProfileManager.getInstance(main).getTheme());
        // Done both saves the theme and sends the user back to MainActivity.
        assertEquals(MainActivity.class.getName(), next(pure).getComponent().getClassName());

        themes.findViewById(R.id.tv_theme_personality).performClick();
        ThemePreviewActivity personality = SignedInUser.open(next(themes));
        // Done on the personality page shows PremiumDialog instead of applying a theme, so the
        // stored theme stays localDeepOrange.
        shadowOf(personality).clickMenuItem(R.id.action_done);
        idle(1);
        assertTrue(SignedInUser.shown(personality, PremiumDialog.class) != null);
        assertEquals("localDeepOrange", ProfileManager.getInstance(main).getTheme());
    }
}
