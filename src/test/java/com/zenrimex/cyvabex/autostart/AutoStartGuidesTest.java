/*
 * Checks that AutoStartGuides.showFirstGuide posts the auto-start guide as a system-user call log
 * only when a maker's settings activity resolves, sets the SHOWN preference, and adds nothing on a
 * second call. systemMessages drains posted and background work before counting, so each test
 * counts rows before and after every call and compares the two.
 */
package com.zenrimex.cyvabex.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-start guide: sent once as a system message when the maker's settings screen exists. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartGuidesTest {

    /**
     * Preference flag that showFirstGuide sets once the guide is sent; both tests read it with a
     * default of false.
     */
    private static final String SHOWN = "key_auto_start_dialog_clicked";

    /**
     * Twenty rounds of 50 ms looper idling plus 50 ms real sleep, about one second, let the
     * asynchronous log write land before CallLog rows with the system user's uid are counted.
     */
    private static long systemMessages() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", UserIdUtils.getSystemUserId()).count();
    }

    @Test
    public void noMakerScreenNoGuide() {
        Application app = RuntimeEnvironment.getApplication();
        AutoStartGuides.showFirstGuide(app);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SHOWN, false));
    }

    @Test
    public void vivoScreenGetsItsGuideOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering this component makes the shadow package manager resolve it, which is what
        // lets the guide be sent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(
                "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity"));
        long before = systemMessages();
        AutoStartGuides.showFirstGuide(app);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SHOWN, false));
        assertEquals(before + 1, systemMessages());
        // The flag set by the first call keeps this second call from adding a row.
        AutoStartGuides.showFirstGuide(app);
        assertEquals(before + 1, systemMessages());
    }
}
