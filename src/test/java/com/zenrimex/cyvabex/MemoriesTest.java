/*
 * Tests the path from a call's saved voice recording to its playback. It signs Alice in, writes a
 * small audio file, and saves it as a voice record of a call with Bob. It then walks the user
 * centre's Memories entry to the list of all memories, then Bob's own list, then the pager. The
 * pager starts playback by itself. Each step asserts the class of the next started screen and
 * builds that screen from its intent.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.doodle.DoodleFiles;
import com.zenrimex.cyvabex.ui.media.RecollectionVideoPlaybackActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Memories: a call's saved recording in the list of all memories, its contact's list, the pager and the playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MemoriesTest {

    /**
     * Calls listShows only to make the list lay out its rows, so findViewHolderForAdapterPosition
     * returns a holder; the match result is ignored.
     */
    private static RecyclerView laidOut(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        SignedInUser.listShows(list, "-");
        return list;
    }

    @Test
    public void voiceRecordingOfACallOpensFromMemoriesThroughThePagerToItsPlayback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550901", "Alice");
        // The returned id ties the saved record to Bob's account.
        String bob = MtcCloud.addAccount("phone", "5550902", "pw", "Bob");
        // What a call's recorder stores when a voice recording stops (CallItem).
        File audio = DoodleFiles.newAudioFile();
        // Gives the audio file three bytes of content before its name is saved with the record.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        DoodleFiles.saveRecord(bob, "voice", audio.getName(), null, "Bob");

        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        SignedInUser.tap(me.findViewById(R.id.tv_memories));
        Intent all = shadowOf(app).getNextStartedActivity();
        assertEquals(RecollectionListActivity.class.getName(), all.getComponent().getClassName());
        RecollectionListActivity memories = Robolectric.buildActivity(RecollectionListActivity.class, all).setup().get();
        SignedInUser.idle(1);
        RecyclerView groups = laidOut(memories);
        // One recording with one contact gives exactly one entry in the list of all memories.
        assertEquals(1, groups.getAdapter().getItemCount());
        // Tapping the entry's thumbnail opens the same list activity again, this time with an
        // intent for Bob's memories only.
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();

        Intent ofBob = shadowOf(app).getNextStartedActivity();
        assertEquals(RecollectionListActivity.class.getName(), ofBob.getComponent().getClassName());
        RecollectionListActivity bobs = Robolectric.buildActivity(RecollectionListActivity.class, ofBob).setup().get();
        SignedInUser.idle(1);
        RecyclerView items = laidOut(bobs);
        // Bob's list holds the single voice record saved above.
        assertEquals(1, items.getAdapter().getItemCount());
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();

        Intent pager = shadowOf(app).getNextStartedActivity();
        assertEquals(RecollectionPagerActivity.class.getName(), pager.getComponent().getClassName());
        // Nothing is tapped on the pager: building it is enough to start the playback screen.
        Robolectric.buildActivity(RecollectionPagerActivity.class, pager).setup();
        SignedInUser.idle(1);
        // The pager plays its current page at once: a recording opens in the playback screen.
        Intent playback = shadowOf(app).getNextStartedActivity();
        assertEquals(RecollectionVideoPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        // No assertion follows: the step checks only that the playback screen builds and idles
        // without throwing.
        Robolectric.buildActivity(RecollectionVideoPlaybackActivity.class, playback).setup();
        SignedInUser.idle(1);
    }
}
