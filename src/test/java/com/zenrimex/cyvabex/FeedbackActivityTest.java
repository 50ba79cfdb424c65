/*
 * Walks from the help screen's feedback preference into `FeedbackActivity` and presses send three
 * times. The first press has no text, the second has an invalid contact address, and the third has
 * a valid one. The dialog checks search the latest dialog's view tree for an exact text. The last
 * step checks that the address was saved and that the screen stayed open.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;
import android.preference.PreferenceManager;

import com.cyvabex.R;
import com.zenrimex.cyvabex.settings.AboutHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help → feedback: the form refuses an empty report and a bad address, and sends a good one. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Whether the latest dialog shows this text. */
    private static boolean dialogShows(String text) {
        // Running the main looper first lets a dialog posted by the click be showing before its
        // views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first and matches whole text only, so "Fill in" would not match a longer
     * message.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            // The loop returns at the first child subtree that holds the text.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedbackFromHelpIsCheckedAndSent() {
        AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class).setup().get();
        // The idle lets the preference fragment attach before it is looked up by the content
        // container id.
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) help.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("setting_feedback").performClick();
        // The preference click starts an activity, and its intent is reused to build
        // `FeedbackActivity` with the same extras.
        Intent next = shadowOf(help).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();

        // The first send has an empty description.
        shadowOf(feedback).clickMenuItem(R.id.send);
        assertTrue(dialogShows(feedback.getString(R.string.Describe_the_issue_your_encountered)));

        ((EditText) feedback.findViewById(R.id.feedback_txt)).setText("calls drop after a minute");
        ((EditText) feedback.findViewById(R.id.contact_info)).setText("not an address");
        shadowOf(feedback).clickMenuItem(R.id.send);
        // The description is filled this time, so only the address check can raise this dialog.
        assertTrue(dialogShows(feedback.getString(R.string.Fill_in_valid_email)));
        // An invalid address keeps the form open.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.contact_info)).setText("me@example.com");
        shadowOf(feedback).clickMenuItem(R.id.send);
        // The idle runs the work the send posted before the saved address is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The contact address is kept for next time; the engine stand-in refuses the log upload,
        // so the screen stays open without the thank-you toast, as the code does on a failed send.
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(feedback).getString("feedback_email", null));
        assertFalse(feedback.isFinishing());
    }
}
