package com.zenrimex.cyvabex.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.Appc;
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
import org.robolectric.shadows.ShadowStatFs;

/**
 * A place sent in a chat, seen on the map, and a place picked on the map, under the flavour whose
 * application (Appc) supplies the AMap location service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocationMessageTest.MapDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class LocationMessageTest {

    /** Appc on a device with free storage (see RoomyDeviceApp). */
    public static class MapDeviceApp extends Appc {
        @Override
        public void onCreate() {
            ShadowStatFs.registerStats(getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
            super.onCreate();
        }
    }

    @Before
    public void playServicesVersion() {
        // The manifest lacks the play-services version entry; the chat's panel asks play services.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    @Test
    public void placeFromPeerShowsInTheChatAndOpensOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "15550009001", "Jo");
        String uid = MtcCloud.addAccount("phone", "15550009002", "pw", "Pat");
        MessageActivity.launchByUid(app, uid, "[phone:15550009002@im.example]", "Pat", "notification");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        MtcCloud.infoFrom("[phone:15550009002@im.example]", "Location",
                "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"Old Mill\",\"address\":\"1 River Road\"}", "{}");
        assertTrue(SignedInUser.await(() -> RealmHelper.getRealm().where(CallLog.class).equalTo("uid", uid)
                .equalTo("type", 18).findFirst() != null));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.listShows(list, "Old Mill"));
        assertTrue(SignedInUser.shows(list, "1 River Road"));
        SignedInUser.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content));
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(EmbeddedAMapActivity.class.getName(), map.getComponent().getClassName());
        LocationData place = map.getParcelableExtra("extra_data");
        assertEquals("Old Mill", place.getName());
        assertEquals(116.4, place.getLongitude(), 1e-9);
        Robolectric.buildActivity(EmbeddedAMapActivity.class, map).setup();
    }

    @Test
    public void pickedMapCentreIsReturnedToTheAsker() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        ((Appc) app).getAppComponent().requestLocationUpdate(asker, 7);
        Intent pick = shadowOf(asker).getNextStartedActivityForResult().intent;
        assertEquals(AMapActivity.class.getName(), pick.getComponent().getClassName());
        AMapActivity map = Robolectric.buildActivity(AMapActivity.class, pick).setup().get();
        SignedInUser.idle(1);
        shadowOf(map).clickMenuItem(R.id.action_done);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertTrue(result.hasExtra("latitude") && result.hasExtra("longitude"));
    }
}
