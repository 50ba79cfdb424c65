package com.zenrimex.cyvabex.plus.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.passcode.KidsPasscodeTest;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.ui.tab.friend.FriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The kids build started from the launcher. A sandbox of its own: the splash opens the main screen
 * only when no other screen of the app is alive, which screens of other tests would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KidsPasscodeTest.KidsApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.KidsProHelper"})
public class KidsTabTest {

    /** Launcher -> main screen; the bottom bar's first tab is the kids tab KidsProHelper makes: the child's friends, without the new-friends header. */
    @Test
    public void launcherThenKidsTabListsFriends() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550016221", "Ivy");
        MtcCloud.addAccount("phone", "15550016222", "pw", "Pip");
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:15550016222@im.example]", "Pip", "");
        SignedInUser.idle(1);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        SignedInUser.idle(5);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        SignedInUser.idle(1);

        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(0).performClick();
        SignedInUser.idle(1);
        FriendsFragment kids = SignedInUser.friendsTab(main.getSupportFragmentManager());
        kids.onRefresh();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(kids.getRecyclerView(), "Pip")));
        assertFalse(SignedInUser.listShows(kids.getRecyclerView(), context.getString(R.string.New_friends)));
    }
}
