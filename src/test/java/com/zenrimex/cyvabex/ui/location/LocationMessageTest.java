/*
 * Exercises location messages through four Robolectric tests. They share a shadow that reports
 * Play services as available and a @Before step that writes a version entry into the app's package
 * metadata. One test injects an incoming location and follows its chat row to the embedded map.
 * Two open the map picker for a result, one through the app component's requestLocationUpdate and
 * one from the chat's more panel, and check or feed back what the picker returns. The last checks
 * that a place search with no match leaves an empty list that shows its empty view; the others
 * read CallLog rows from Realm to learn when a message was stored or sent.
 */
package com.zenrimex.cyvabex.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenrimex.cyvabex.Appc;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A place sent in a chat, seen on the map, and a place picked on the map, through the AMap location
 * service that the application (Appc) supplies, on a device with Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate",
        shadows = LocationMessageTest.ShadowPlayServices.class)
public class LocationMessageTest {

    /** A device with Play services: the chat offers its Location item only then (in the free mode). */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Zero is ConnectionResult.SUCCESS, so every caller of this check sees Play services
            // as present and usable.
            return 0;
        }
    }

    @Before
    public void playServicesVersion() {
        // The manifest lacks the play-services version entry; the chat's panel asks play services.
        Application app = RuntimeEnvironment.getApplication();
        // The installed package info is edited in place, so a later metadata read of the version
        // key finds it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    @Test
    public void placeFromPeerShowsInTheChatAndOpensOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550009001", "Jo");
        String uid = MtcCloud.addAccount("phone", "15550009002", "pw", "Pat");
        MessageActivity.launchByUid(app, uid, "[phone:15550009002@im.example]", "Pat", "notification");
        // The chat is built from the intent launchByUid queued on the application.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The peer sends an info message of kind Location whose JSON carries the coordinates, name
        // and address checked below.
        MtcCloud.infoFrom("[phone:15550009002@im.example]", "Location",
                "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"Old Mill\",\"address\":\"1 River Road\"}", "{}");
        // Waits until a type-18 row for this peer is stored before inspecting the list; the third
        // test looks for the same type for the place it sends.
        assertTrue(SignedInUser.await(() -> RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid)
                .equalTo("type", 18).findFirst() != null));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.listShows(list, "Old Mill"));
        assertTrue(SignedInUser.shows(list, "1 River Road"));
        // Position 0 is where the test expects the location row; tapping its content view starts
        // the map with the place.
        SignedInUser.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content));
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(EmbeddedAMapActivity.class.getName(), map.getComponent().getClassName());
        LocationData place = map.getParcelableExtra("extra_data");
        assertEquals("Old Mill", place.getName());
        // Doubles are compared with a tolerance of 1e-9 rather than exactly.
        assertEquals(116.4, place.getLongitude(), 1e-9);
        // The built map activity is not kept; the test needs only that setup completes with this
        // intent.
        Robolectric.buildActivity(EmbeddedAMapActivity.class, map).setup();
    }

    @Test
    public void pickedMapCentreIsReturnedToTheAsker() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before the request, so the code under test finds them
        // already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        ((Appc) app).getAppComponent().requestLocationUpdate(asker, 7);
        Intent pick = shadowOf(asker).getNextStartedActivityForResult().intent;
        assertEquals(AMapActivity.class.getName(), pick.getComponent().getClassName());
        AMapActivity map = Robolectric.buildActivity(AMapActivity.class, pick).setup().get();
        SignedInUser.idle(1);
        // Choosing the done item must finish the picker with RESULT_OK and latitude and longitude
        // extras.
        shadowOf(map).clickMenuItem(R.id.action_done);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertTrue(result.hasExtra("latitude") && result.hasExtra("longitude"));
    }

    @Test
    public void placePickedFromTheChatsLocationItemIsSentAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The coordinates in this property are the ones later expected in the sent content; the
        // finally block clears it so other tests in the same JVM do not see it.
        System.setProperty("standin.location", "31.2304,121.4737,Shanghai");
        try {
            SignedInUser.signIn(app, "15550009003", "Jo");
            String uid = MtcCloud.addAccount("phone", "15550009004", "pw", "Lee");
            MessageActivity.launchByUid(app, uid, "[phone:15550009004@im.example]", "Lee", "notification");
            MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            SignedInUser.idle(1);
            SignedInUser.tap(chat.findViewById(R.id.iv_more));
            SignedInUser.idle(1);
            RecyclerView more = chat.findViewById(R.id.rcl_im_more);
            SignedInUser.listShows(more, "-");
            // The first item of the more panel must be Location, which the class note says the
            // chat offers only when Play services are present.
            View location = more.findViewHolderForAdapterPosition(0).itemView;
            assertTrue(SignedInUser.shows(location, chat.getString(R.string.location)));
            location.performClick();
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(AMapActivity.class.getName(), pick.getComponent().getClassName());
            AMapActivity map = Robolectric.buildActivity(AMapActivity.class, pick).setup().get();
            SignedInUser.idle(1);
            shadowOf(map).clickMenuItem(R.id.action_done);
            // The picker's own result code and intent go back to the chat under the request intent
            // the chat sent.
            shadowOf(chat).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            // One query checks both that the row exists and that its state has reached 104, since
            // the row can exist before that state is set.
            assertTrue(SignedInUser.await(() -> {
                CallLog sent = RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 18)
                        .findFirst();
                return sent != null && sent.getState() == 104;
            }));
            // The map centred on the device's fix, and the place is the chat's outgoing location row.
            String content = RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 18)
                    .findFirst().getContent();
            // Passing content as the assertion message prints it if the coordinates are missing.
            assertTrue(content, content.contains("31.2304") && content.contains("121.4737"));
            RecyclerView list = chat.findViewById(R.id.recycler_view);
            SignedInUser.listShows(list, "");
            // Row 0 must have view type 37, the type the adapter gives this outgoing location row.
            assertEquals(37, list.getAdapter().getItemViewType(0));
        } finally {
            // Runs even when an assertion fails, so the property never outlives this test.
            System.clearProperty("standin.location");
        }
    }

    @Test
    public void searchedPlaceNameWithNoMatchShowsNoResults() {
        Application app = RuntimeEnvironment.getApplication();
        AMapSearchActivity search = Robolectric.buildActivity(AMapSearchActivity.class,
                new Intent(app, AMapSearchActivity.class)).setup().get();
        // Typing in the search box: after a pause the location service's geocoder is asked.
        search.onQueryTextChange("Old Mill");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // The results adapter is awaited because the geocoder is asked only after a pause.
        assertTrue(SignedInUser.await(() -> results.getAdapter() != null));
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) results.getAdapter();
        assertTrue(adapter.getData().isEmpty());
        // With no data, exactly one empty view counted means the adapter shows its no-results view
        // in place of rows.
        assertEquals(1, adapter.getEmptyViewCount());
    }
}
