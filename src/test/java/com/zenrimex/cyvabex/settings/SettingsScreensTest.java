/*
 * Robolectric tests for the general settings hub and the screens it opens: navigation targets, the
 * update check, the privacy screen's block-strangers toggle and blacklist, language choice, the
 * gated top traffic quality, and the resident-notification service toggle. open sets up an
 * activity and idles the main looper. tap clicks a preference in the content fragment and builds
 * the activity from the intent that click started, through SignedInUser.open. Stored values are
 * read back through ProfileManager, LanguageUtil and static readers on the activities, while
 * started and stopped components are read from the application's shadow.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.view.RadioButtonPreference;

import com.zenrimex.cyvabex.Appc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub and the screens a user opens from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class SettingsScreensTest {

    /**
     * Builds and sets up the activity without an intent, then idles so its preference fragment is
     * attached before any lookup.
     */
    private static <T extends AppCompatActivity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps a preference of the screen and opens the activity it starts. */
    private static Activity tap(AppCompatActivity activity, String key) {
        Preference preference = fragment(activity).findPreference(key);
        preference.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails with the key in the message when the click started no activity.
        assertNotNull(key + " starts nothing", next);
        // The result is typed only as Activity, so callers check which screen opened with
        // instanceof.
        return SignedInUser.open(next);
    }

    @Test
    public void generalOpensLanguageCallPrivacyAbout() {
        GeneralActivity general = open(GeneralActivity.class);
        assertEquals(general.getString(R.string.Settings), general.getTitle().toString());
        // Each tap pops one intent from the general screen's queue, so the four taps check four
        // separately started screens in order.
        assertTrue(tap(general, "settings_language") instanceof LanguageActivity);
        assertTrue(tap(general, "settings_call") instanceof SettingsCallActivity);
        assertTrue(tap(general, "settings_privacy") instanceof PrivacyActivity);
        assertTrue(tap(general, "me_about") instanceof AboutActivity);
    }

    @Test
    public void checkUpdateSaysLatest() {
        GeneralActivity general = open(GeneralActivity.class);
        fragment(general).findPreference("settings_check_update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the presence and visibility of some dialog after the click are checked, not its
        // text.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void blockStrangersIsStoredAndBlacklistShowsBlocked() {
        Application app = RuntimeEnvironment.getApplication();
        // The friend is given relation type 16 and written to Realm in one transaction before the
        // privacy screen opens, so it is already stored when the blacklist loads.
        ServerFriend blocked = new ServerFriend().withUid("uid-blocked").withRelationType(16);
        blocked.setName("Mallory");
        blocked.updateSortKey("mallory");
        RealmHelper.getRealm(app).executeTransaction(realm -> realm.copyToRealmOrUpdate(blocked));

        PrivacyActivity privacy = open(PrivacyActivity.class);
        // The starting value is read rather than assumed: the first click must invert it, and the
        // second must bring it back, leaving the stored setting as it was found.
        boolean before = ProfileManager.getInstance(app).isBlockStrangers();
        fragment(privacy).findPreference("privacy_block_strangers").performClick();
        assertEquals(!before, ProfileManager.getInstance(app).isBlockStrangers());
        fragment(privacy).findPreference("privacy_block_strangers").performClick();
        assertEquals(before, ProfileManager.getInstance(app).isBlockStrangers());

        // The blacklist is reached through the privacy screen's own preference, and idling lets
        // its list load before counting.
        Activity blacklist = tap(privacy, "privacy_block_list");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = blacklist.findViewById(R.id.blacklist_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // One header row, then the blocked friend.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void languageChoiceIsSavedOnDone() {
        Application app = RuntimeEnvironment.getApplication();
        LanguageActivity language = open(LanguageActivity.class);
        LanguageActivity.LanguageSettingsFragment fragment =
                (LanguageActivity.LanguageSettingsFragment) fragment(language);
        // The fragment's onClick is called directly with the Germany radio preference; the choice
        // is only stored when Done is pressed.
        fragment.onClick((RadioButtonPreference) fragment.findPreference("language_germany"));
        shadowOf(language).clickMenuItem(R.id.action_done);
        // The stored form is the language and the country separated by a semicolon.
        assertEquals("de;DE", LanguageUtil.getSavedLanguage(app));
        // The restart into MainActivity is read from the application's shadow rather than from the
        // language activity's.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The top call quality is premium: an unpaid user gets the offer and the mode stays. */
    @Test
    public void trafficModeTopQualityIsGated() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is opened with extra_traffic_mode 1, and the Wi-Fi mode is what is read back
        // afterwards.
        Intent wifi = new Intent(app, TrafficModeActivity.class).putExtra("extra_traffic_mode", 1);
        TrafficModeActivity activity = Robolectric.buildActivity(TrafficModeActivity.class, wifi).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TrafficModeActivity.TrafficModeFragment fragment = (TrafficModeActivity.TrafficModeFragment) fragment(activity);
        int before = TrafficModeActivity.getWifiTrafficMode(app);

        // Choosing the super-high radio is done by calling onClick directly, as the radio group
        // would on a tap.
        fragment.onClick((RadioButtonPreference) fragment.findPreference("traffic_mode_super_high"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean offered = false;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            offered |= f instanceof com.zenrimex.cyvabex.plus.PremiumDialog;
        }
        assertTrue("the premium offer is shown", offered);
        // Besides the offer appearing, the stored Wi-Fi mode must still equal the value read
        // before the click.
        assertEquals(before, TrafficModeActivity.getWifiTrafficMode(app));
    }

    /** The resident notification toggle starts the resident service and stops it again. */
    @Test
    public void residentNotificationStartsAndStopsService() {
        Application app = RuntimeEnvironment.getApplication();
        GeneralActivity general = open(GeneralActivity.class);
        androidx.preference.TwoStatePreference resident = fragment(general).findPreference("settings_resident_notification");
        boolean wasOn = resident.isChecked();
        resident.performClick();
        // Which queue is read depends on the starting state: from on, the first click must stop
        // MtcService; from off, it must start it. Each call pops one intent, and an empty queue
        // gives null, so getComponent throws.
        Intent service = wasOn ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        assertEquals(com.zenrimex.cyvabex.MtcService.class.getName(), service.getComponent().getClassName());
        resident.performClick();
        // The second click must do the opposite of the first, so the queues are swapped.
        service = wasOn ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        assertEquals(com.zenrimex.cyvabex.MtcService.class.getName(), service.getComponent().getClassName());
    }
}
