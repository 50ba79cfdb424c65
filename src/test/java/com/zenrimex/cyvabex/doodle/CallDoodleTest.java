/*
 * Runs a call between two engine accounts on a Robolectric call screen, opens its doodle board,
 * and checks what the board sends the peer and how stickers behave. A shadow of MtcCall replaces
 * the stream-data send with a recorder that keeps message names in a static list; the first test
 * clears that list and then searches it for DoodleRecorder's action names. Each test signs in,
 * starts a call, and builds the call activity from the recorded intent. It then lays the window
 * out at 1080 by 1920 so touch coordinates land on real views. SignedInUser.idle lets the call and
 * the UI settle between steps, and hangUp ends any current call and destroys the activity after
 * each test.
 */
package com.zenrimex.cyvabex.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.CallLauncher;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.doodle.sticker.StickerManager;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.plus.PremiumDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The doodle board of a running call: a stroke goes to the peer, a free sticker is placed, a premium one offers the plan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate",
        shadows = CallDoodleTest.StreamToPeer.class)
public class CallDoodleTest {

    /** What the call sends its peer as stream data (the engine stand-in only checks the call). */
    @Implements(MtcCall.class)
    public static class StreamToPeer {
        /**
         * Static because the shadowed method is static. It is shared by all tests, so the first
         * test clears it just before the steps whose sends it checks.
         */
        static final List<String> NAMES = new ArrayList<>();

        /**
         * Records only the name and always answers Mtc.ZOK, so the sender carries on as if the
         * peer got the data; callId, reliable and value are ignored.
         */
        @Implementation
        protected static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String value) {
            NAMES.add(name);
            return Mtc.ZOK;
        }
    }

    /**
     * Kept in a field so hangUp can take the activity through pause, stop and destroy, even when
     * an assertion failed midway.
     */
    private ActivityController<CallActivityA> call;

    @After
    public void hangUp() {
        // A call left running would stay current in the CallManager singleton into the next test,
        // so it is terminated and given a second before the activity is torn down.
        CallItem current = CallManager.getInstance().getCurrentCall();
        if (current != null) {
            CallManager.getInstance().terminateCall(current, 1000, "self");
            SignedInUser.idle(1);
        }
        // Null when the test failed before the activity was built.
        if (call != null) {
            call.pause().stop().destroy();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; the event is recycled after
        // dispatch because MotionEvent objects come from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeAndStickerOnTheCallsDoodleBoardPremiumStickerOffersThePlan() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedInUser.signIn(app, "5550801", "Alice");
        // The peer needs its own engine account; the id returned here goes into the Person passed
        // to startCall.
        String bob = MtcCloud.addAccount("phone", "5550802", "pw2", "Bob");
        CallLauncher.startCall(app, Person.fromIds("[phone:5550802@im.example]", bob, "Bob"), false, "test");
        // startCall only records an intent; the call activity is built from it so it receives the
        // call's extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        call = Robolectric.buildActivity(CallActivityA.class, next).setup();
        // Three seconds let the call connect before its state is checked.
        SignedInUser.idle(3);
        assertTrue(CallItem.isInCall(CallManager.getInstance().getCurrentCall().getCallState()));
        CallActivityA screen = call.get();

        screen.findViewById(R.id.cib_call_button_doodle).performClick();
        SignedInUser.idle(1);
        ViewGroup board = screen.findViewById(R.id.doodle_layer);
        // Opening the doodle adds exactly one child to the doodle layer, which is then cast to
        // DoodleLayout.
        assertEquals(1, board.getChildCount());
        DoodleLayout doodle = (DoodleLayout) board.getChildAt(0);
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920, giving the board a real
        // size so the touch points below, from 300,600 to 500,800, fall inside it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // Cleared here so that only sends caused by the stroke and the sticker taps below are
        // counted.
        StreamToPeer.NAMES.clear();
        // A down, two moves and an up make one stroke from 300,600 through 400,700 to 500,800;
        // after the up and a second of idle, ACTION_PATH must have been sent.
        touch(doodle, MotionEvent.ACTION_DOWN, 300, 600);
        touch(doodle, MotionEvent.ACTION_MOVE, 400, 700);
        touch(doodle, MotionEvent.ACTION_MOVE, 500, 800);
        touch(doodle, MotionEvent.ACTION_UP, 500, 800);
        SignedInUser.idle(1);
        assertTrue(StreamToPeer.NAMES.toString(), StreamToPeer.NAMES.contains(DoodleRecorder.ACTION_PATH));

        // The sticker sheet: its first page is free, the second (exclusive) one needs a plan.
        doodle.findViewById(R.id.sticker).performClick();
        SignedInUser.idle(1);
        ViewPager pages = doodle.findViewById(R.id.sticker_list_content).findViewById(R.id.viewpager);
        SignedInUser.listShows(pages, "-");
        // Child 1 of the pager is the exclusive page and child 0 the free one.
        RecyclerView exclusive = (RecyclerView) pages.getChildAt(1);
        SignedInUser.listShows(exclusive, "-");
        // Tapping the first exclusive sticker must not place it: the unlock dialog appears under
        // the tag DialogFragmentStickersUnlock and ACTION_STICKER_V2 is not sent.
        exclusive.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedInUser.idle(1);
        androidx.fragment.app.FragmentManager fragments = screen.getSupportFragmentManager();
        DialogFragment unlock = (DialogFragment) fragments.findFragmentByTag("DialogFragmentStickersUnlock");
        assertNotNull(unlock);
        assertTrue(StreamToPeer.NAMES.toString(), !StreamToPeer.NAMES.contains(DoodleRecorder.ACTION_STICKER_V2));
        // Its Unlock button (what ButterKnife binds to the tap on tv_ok).
        ((com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment) unlock).confirm();
        // After the confirm, a PremiumDialog must be among the call screen's fragments.
        SignedInUser.idle(1);
        assertTrue(fragments.getFragments().stream().anyMatch(f -> f instanceof PremiumDialog));

        // Back on the free page, the first sticker is placed at once, which sends
        // ACTION_STICKER_V2 to the peer.
        RecyclerView free = (RecyclerView) pages.getChildAt(0);
        SignedInUser.listShows(free, "-");
        free.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedInUser.idle(1);
        assertTrue(StreamToPeer.NAMES.toString(), StreamToPeer.NAMES.contains(DoodleRecorder.ACTION_STICKER_V2));
    }

    /**
     * The same free sticker placed twice shares one bitmap; dragging one of them onto the bin removes
     * it and leaves the other with a picture it can still draw.
     */
    @Test
    public void stickerDraggedToTheBinLeavesItsTwinDrawable() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedInUser.signIn(app, "5550803", "Alice");
        String bob = MtcCloud.addAccount("phone", "5550804", "pw2", "Bob");
        CallLauncher.startCall(app, Person.fromIds("[phone:5550804@im.example]", bob, "Bob"), false, "test");
        Intent next = shadowOf(app).getNextStartedActivity();
        call = Robolectric.buildActivity(CallActivityA.class, next).setup();
        SignedInUser.idle(3);
        CallActivityA screen = call.get();
        screen.findViewById(R.id.cib_call_button_doodle).performClick();
        SignedInUser.idle(1);
        DoodleLayout doodle = (DoodleLayout) ((ViewGroup) screen.findViewById(R.id.doodle_layer)).getChildAt(0);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        doodle.findViewById(R.id.sticker).performClick();
        SignedInUser.idle(1);
        ViewPager pages = doodle.findViewById(R.id.sticker_list_content).findViewById(R.id.viewpager);
        SignedInUser.listShows(pages, "-");
        RecyclerView free = (RecyclerView) pages.getChildAt(0);
        SignedInUser.listShows(free, "-");
        // Counting first keeps the test independent of stickers the StickerManager singleton
        // already holds.
        int before = StickerManager.getInstance().getStickers().size();
        // The same first free sticker is tapped twice, with idle between the taps, so two placed
        // stickers use one picture.
        free.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedInUser.idle(1);
        free.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedInUser.idle(1);
        List<TouchSticker> placed = new ArrayList<>(StickerManager.getInstance().getStickers());
        assertEquals(before + 2, placed.size());

        // Both sit in the middle of the board; the newer one is picked up and dropped on the bin.
        View stickers = doodle.findViewById(R.id.sticker_layout);
        // Index 0 is the sticker dragged and index 1 the one that stays. The grab point is the
        // translation plus half the bitmap size, so a sticker at 400,800 with a 200 by 200 bitmap
        // is grabbed at 500,900.
        TouchSticker top = placed.get(0);
        TouchSticker twin = placed.get(1);
        float x = top.getTranslateX() + top.getBitmap().getWidth() / 2f;
        float y = top.getTranslateY() + top.getBitmap().getHeight() / 2f;
        // The drag goes from the sticker's centre straight to the centre of the bin's bounds and
        // is released there.
        android.graphics.RectF bin = StickerManager.getInstance().getDeleteBounds();
        // The touches go to the sticker layout, not to the DoodleLayout that received the stroke.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, bin.centerX(), bin.centerY());
        touch(stickers, MotionEvent.ACTION_UP, bin.centerX(), bin.centerY());
        SignedInUser.idle(1);

        // Exactly one sticker is gone and the twin remains. Its bitmap must not be recycled even
        // though the removed sticker shared it.
        assertEquals(before + 1, StickerManager.getInstance().getStickers().size());
        assertTrue(StickerManager.getInstance().getStickers().contains(twin));
        assertTrue(!twin.getBitmap().isRecycled());
    }
}
