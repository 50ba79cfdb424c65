package com.zenrimex.cyvabex.conf.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.manager.ConfManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The screen share button of the meeting's more sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfScreenShareTest {

    @After
    public void leaveAnyMeeting() {
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        if (info != null) {
            ConfManager.getInstance().leaveConf(info);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static FragmentActivity next(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        try {
            return (FragmentActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(FragmentActivity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View viewOf(DialogFragment f) {
        return f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
    }

    /** Sharing is only for the meeting numbered by one's own uid: in a new meeting the button refuses. */
    @Test
    public void screenShareInANewMeetingIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550101", "Alice");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get()
                .findViewById(R.id.tv_new_meeting).performClick();
        next(app).findViewById(R.id.tv_start).performClick();
        idle();
        FragmentActivity screen = next(app);
        idle();
        screen.findViewById(R.id.conf_button_more).performClick();
        idle();
        ConfMoreFragment more = shown(screen, ConfMoreFragment.class);
        viewOf(more).findViewById(R.id.conf_button_screen_share).performClick();
        idle();
        BasicConfirmDialogFragment refusal = shown(screen, BasicConfirmDialogFragment.class);
        assertNotNull(refusal);
        assertTrue(SignedInUser.shows(viewOf(refusal), screen.getString(R.string.cannot_start_screen)));
        assertNull(more.getChildFragmentManager().findFragmentByTag("RxScreenCapturePermissions"));
    }
}
