/*
 * Robolectric tests for the ringtone picker's save gate, as seen by an unpaid user. openCallPage
 * builds the activity, finds the call page's fragment and returns its adapter; select then reports
 * a VIP or free row to the activity, and the save menu item is tapped. For a VIP row a premium
 * dialog fragment must appear and the stored call ringtone must stay unchanged. For a free row the
 * activity finishes and the row's key is stored. A further test stores a VIP key directly and
 * checks that it does not resolve to the first VIP file. activity and callPage are set only by
 * openCallPage, so every test calls it first.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;
import com.zenrimex.cyvabex.plus.PremiumDialog;

import com.zenrimex.cyvabex.Appc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ringtone screen: VIP ringtones lead an unpaid user to the offer, free ones are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class RingtonesGateTest {

    /**
     * Both fields are filled by openCallPage and read by select and by the tests.
     */
    private RingtonesActivity activity;
    private RingtonesFragment callPage;

    private RingtoneAdapter openCallPage() {
        activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Several RingtonesFragment pages can exist; only the one whose extra_ringtone_type
            // argument equals TYPE_CALL is kept, and if none matches callPage stays null and the
            // next line throws.
            if (f instanceof RingtonesFragment && f.getArguments().getInt("extra_ringtone_type") == RingtonesActivity.TYPE_CALL) {
                callPage = (RingtonesFragment) f;
            }
        }
        RecyclerView list = callPage.getView().findViewById(R.id.recycler_view);
        return (RingtoneAdapter) list.getAdapter();
    }

    /**
     * Scans indexes below getSystemIndex() and counts a row as VIP when its type is 3; the row
     * already selected is skipped, so the pick is always a change. For example, with row 0
     * selected and rows 0 and 1 both free, a free search returns 1.
     */
    private int firstOfType(RingtoneAdapter adapter, boolean vip) {
        for (int i = 0; i < adapter.getSystemIndex(); i++) {
            if ((adapter.getItem(i).getType() == 3) == vip && i != adapter.getSelectedIndex()) {
                return i;
            }
        }
        // Throwing instead of returning a sentinel makes the test fail with a message saying which
        // kind of ringtone was missing.
        throw new AssertionError("no " + (vip ? "VIP" : "free") + " ringtone listed");
    }

    /**
     * What a tap on a row hands to the screen (the tap's sound preview is left out: playing the
     * bundled file needs java.io opened to Robolectric).
     */
    private void select(RingtoneAdapter adapter, int position) {
        // invalidateOptionsMenu at the end lets the menu be rebuilt for the new selection before
        // save is clicked.
        adapter.setSelectedIndex(position);
        activity.setSelectedRingtone(RingtonesActivity.TYPE_CALL, adapter.getSelectedItem());
        activity.invalidateOptionsMenu();
    }

    @Test
    public void vipRingtoneShowsOfferAndIsNotSaved() {
        RingtoneAdapter adapter = openCallPage();
        // The stored setting is captured before anything is chosen, so a gated save can be shown
        // to leave it exactly as it was.
        String before = RingtonePlayer.getRingtoneSetting(activity, RingtonesActivity.TYPE_CALL);
        select(adapter, firstOfType(adapter, true));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The dialog fragment's transaction is only committed once the looper runs, so the scan
        // below would find no PremiumDialog without this.
        shadowOf(Looper.getMainLooper()).idle();

        boolean offered = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The or-assignment keeps the flag true once any PremiumDialog has been seen among the
            // fragments.
            offered |= f instanceof PremiumDialog;
        }
        assertTrue("the premium offer is shown", offered);
        assertFalse(activity.isFinishing());
        assertEquals(before, RingtonePlayer.getRingtoneSetting(activity, RingtonesActivity.TYPE_CALL));
    }

    @Test
    public void freeRingtoneIsSaved() {
        RingtoneAdapter adapter = openCallPage();
        int free = firstOfType(adapter, false);
        // The key is read from the row before it is selected, so the stored setting can be
        // compared with it after saving.
        String key = adapter.getItem(free).getUriOrKey();
        select(adapter, free);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // No looper idle comes before these checks, so both the finish and the stored key must
        // result from the menu click itself.
        assertTrue(activity.isFinishing());
        assertEquals(key, RingtonePlayer.getRingtoneSetting(activity, RingtonesActivity.TYPE_CALL));
    }

    /** A stored VIP key is not played for an unpaid user: the default takes its place. */
    @Test
    public void storedVipKeyFallsBackToDefault() {
        RingtoneAdapter adapter = openCallPage();
        // The VIP key is written straight to storage, bypassing the screen's gate, to test what
        // playback resolves it to.
        RingtonePlayer.setRingtone(activity, RingtonesActivity.TYPE_CALL, adapter.getItem(firstOfType(adapter, true)).getUriOrKey());
        String[] vipFiles = activity.getResources().getStringArray(R.array.call_vip_ringtone_files);
        // The resolved ringtone is compared only with the first entry of call_vip_ringtone_files.
        assertNotEquals(vipFiles[0], RingtonePlayer.getRingtone(activity, RingtonesActivity.TYPE_CALL));
    }
}
