/*
 * Signs in and makes sure WorkManager exists, then tests scheduling a meeting. The first test goes
 * from the choice screen to the scheduling screen and taps done. It then reads the
 * ConfScheduledLog passed to the info screen, checks the list of scheduled meetings shows one row,
 * and starts the meeting from the info screen. The second test drives the duration wheels directly
 * and checks the minute choices and the duration text they produce.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.aigestudio.wheelpicker.WheelPicker;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.manager.ConfManager;

import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Scheduling a meeting as a signed-in user, then finding it in the list of scheduled meetings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfScheduledTest {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550102", "Bob");
        // on a device the start-up provider initialises WorkManager before the app runs
        try {
            // getInstance throws IllegalStateException while WorkManager is uninitialised. Only in
            // that case is it initialised with a default configuration, since initialising twice
            // would also throw.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
    }

    @Test
    public void scheduleMeetingThenListIt() {
        Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get()
                .findViewById(R.id.tv_scheduled_meeting).performClick();
        // Robolectric records the started activity rather than running it, so the test reads the
        // intent and builds the scheduling screen itself.
        Intent scheduling = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfScheduledActivity.class.getName(), scheduling.getComponent().getClassName());
        Robolectric.buildActivity(ConfScheduledActivity.class, scheduling).setup().get()
                .findViewById(R.id.btn_done).performClick();
        SignedInUser.idle(3);
        Intent info = shadowOf(app).getNextStartedActivity();
        // The latest toast serves as the failure message, so if no info screen was started the
        // report shows what the app toasted instead.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), info);
        assertEquals(ConfScheduledInfoActivity.class.getName(), info.getComponent().getClassName());
        ConfScheduledLog log = info.getParcelableExtra("extra_scheduled_info");
        // No wheel was touched, so the parcelled log carries the duration the screen started with:
        // 15.
        assertEquals(15, log.getDuration());
        ConfScheduledInfoActivity infoScreen = Robolectric.buildActivity(ConfScheduledInfoActivity.class, info).setup().get();

        ActivityController<ConfScheduledListActivity> list = Robolectric.buildActivity(
                ConfScheduledListActivity.class, new Intent(app, ConfScheduledListActivity.class)).setup();
        SignedInUser.idle(3);
        RecyclerView rv = list.get().findViewById(R.id.recyclerView);
        // Exactly one row is expected, so the list must only show the meeting scheduled just
        // above.
        assertEquals(1, rv.getAdapter().getItemCount());

        // the chairman starts it from its screen: the reserved number opens the meeting
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        infoScreen.findViewById(R.id.btn_start).performClick();
        SignedInUser.idle(3);
        ConfInfo live = ConfManager.getInstance().getCurrentConf();
        assertNotNull(live);
        // The live conference must use the number reserved in the log rather than a fresh one.
        assertEquals(log.getConfNumber(), live.getConfNumber());
        assertEquals(6, live.getInfoState());
        // This class has no @After, so the started meeting is left here.
        SignedInUser.leaveMeeting();
    }

    @Test
    public void durationFollowsTheWheels() {
        ConfScheduledActivity screen = Robolectric.buildActivity(ConfScheduledActivity.class,
                new Intent(app, ConfScheduledActivity.class)).setup().get();
        WheelPicker hours = screen.findViewById(R.id.wheel_duration_hour);
        WheelPicker minutes = screen.findViewById(R.id.wheel_duration_minute);
        TextView duration = screen.findViewById(R.id.vct_conf_duration);
        hours.setSelectedItemPosition(1);
        // After moving the hour wheel, the test calls onItemSelected itself with the same position
        // and data, so the screen recomputes the minutes and the text.
        screen.onItemSelected(hours, 1, 1);
        // At 1 hour the minute wheel offers 4 choices and the text reads "1" with the hour unit;
        // at 24 hours only one minute choice remains.
        assertEquals(4, minutes.getData().size());
        assertEquals("1" + screen.getString(R.string.conf_scheduled_hour), duration.getText().toString());
        hours.setSelectedItemPosition(24);
        screen.onItemSelected(hours, 24, 24);
        assertEquals(1, minutes.getData().size());
        assertEquals("24" + screen.getString(R.string.conf_scheduled_hour), duration.getText().toString());
    }
}
