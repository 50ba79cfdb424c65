/*
 * Drives real-name verification against the local API server. A "cn" SIM country is set before
 * sign-in, and the test checks that RealNameCHelper was chosen. An 8×8 JPEG, served through a
 * content Uri, stands in for both sides of the card and for the face image. Tapping the
 * meeting-tab label opens the navigation screen. The test picks photos through reply, types valid
 * and invalid ID numbers, submits, and completes the face check. It then feeds the result back and
 * expects the completion destination with status 1. After WebServices.reviewPerson, a freshly
 * built label is polled until it shows the verified text.
 */
package com.zenrimex.cyvabex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import com.cyvabex.R;
import com.cyvabex.jusc.databinding.FragmentNavRealNameAuthenticationBinding;
import com.cyvabex.server.ApiServer;
import com.cyvabex.server.WebServices;
import com.zenrimex.cyvabex.RealNameCHelper;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.face.FaceLivenessExpActivity;
import com.zenrimex.cyvabex.helpers.RealNameHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.tab.MeetingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Real-name verification for a +86 user on a phone with a Chinese SIM: signing in initialises the face and
 * OCR stand-ins; from the meeting tab's label the user picks both sides of the ID card (the OCR stand-in,
 * which reads no text, leaves the fields to type), passes the face check and submits; once the reviewer
 * verifies the submission, the meeting tab shows the state the server gives.
 * Its own sandbox (instrumentedPackages), since the helper variant is chosen once per class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.helpers.RealNameHelper"})
public class RealNameTest {

    /** The meeting tab as MainActivity.createTab makes it; returns its real-name label. */
    private static TextView meetingTabLabel() {
        // A bare AppCompatActivity hosts the tab.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MeetingFragment tab = new MeetingFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_ui_load_async", true);
        tab.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists for the lookup on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host.findViewById(R.id.real_name_status);
    }

    // Answers the screen started last for a result with RESULT_OK and an out_media MediaFile whose
    // edit Uri is the photo; reply then idles one second.
    private static void pickPhoto(Activity screen, Uri photo) {
        SignedInUser.reply(screen, new Intent().putExtra("out_media", new MediaFile().setEditUri(photo.toString())));
    }

    @Test
    public void chinaUserVerifiesWithIdCardAndFaceAndMeetingTabShowsServerState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        // Set before signIn; the assertion after sign-in checks that this produced the Chinese
        // helper.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        SignedInUser.signIn(app, "+8613700137000", "Li");
        SignedInUser.idle(1);
        assertTrue(RealNameHelper.Companion.getInstance() instanceof RealNameCHelper);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressing the 8×8 ARGB bitmap at quality 90 yields the bytes used for both card photos
        // and the face image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // card photos as a gallery hands them over
        Uri card = Uri.parse("content://gallery.example/card.jpg");
        // Each open gets a new stream over the same bytes, so the front and back picks can each
        // read the whole photo.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(card, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        TextView label = meetingTabLabel();
        assertEquals(app.getString(R.string.real_name_unverified), label.getText().toString());
        SignedInUser.tap(label);
        RealNameAuthenticationNavActivity screen = SignedInUser.next();
        // The condition never holds, so this waits the full 5 s for the screen to settle.
        SignedInUser.await(() -> false);
        screen.findViewById(R.id.btnPersonal).performClick();
        SignedInUser.idle(1);
        screen.findViewById(R.id.ivFront).performClick();
        pickPhoto(screen, card);
        FragmentNavRealNameAuthenticationBinding form = DataBindingUtil.findBinding(screen.findViewById(R.id.ivFront));
        // Boolean.FALSE.equals stays false while loading is still null, so the wait ends only
        // after the front photo has been processed.
        assertTrue(SignedInUser.await(() -> Boolean.FALSE.equals(form.getLoading())));
        screen.findViewById(R.id.ivBack).performClick();
        pickPhoto(screen, card);
        form.etRealName.setText("Li Lei");
        // The two numbers differ only in their last character: the validator flags this one and
        // accepts the next.
        form.etIDNumber.setText("110105194912310021");
        assertTrue(form.textInputIDNumber.isErrorEnabled());
        form.etIDNumber.setText("11010519491231002X");
        assertFalse(form.textInputIDNumber.isErrorEnabled());
        // Submit is enabled only once both photos, the name and a valid ID number are present.
        assertEquals(Boolean.TRUE, form.getSubmitEnabled());
        form.btnSubmit.performClick();
        SignedInUser.idle(1);

        screen.findViewById(R.id.submitButton).performClick();
        SignedInUser.idle(1);
        // The face check is started for a result, so it shows up in the for-result queue.
        Intent toFace = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FaceLivenessExpActivity.class.getName(), toFace.getComponent().getClassName());
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, toFace).setup().get();
        ImageInfo image = new ImageInfo();
        image.setBase64(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        HashMap<String, ImageInfo> images = new HashMap<>();
        // The same map is passed as both image arguments below.
        images.put("crop_0_0.9", image);
        // An OK status finishes the face screen.
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "", images, images, 1);
        assertTrue(face.isFinishing());
        // Robolectric does not route the finished screen's result back to its caller, so it is
        // delivered here by hand.
        shadowOf(screen).receiveResult(toFace, Activity.RESULT_OK, null);
        NavController nav = NavHostFragment.findNavController(screen.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(SignedInUser.await(() -> nav.getCurrentDestination().getId() == R.id.personalAuthenticationComplete));
        // Status 1 is stored after submission, before any review.
        assertEquals(1, JTProfileManager.getInstance(app).getRealNameStatus());

        WebServices.reviewPerson(JTProfileManager.getInstance(app).getPhoneNumber(), 1);
        // A new tab is built to read the reviewed state, and its label is polled until it is
        // selected.
        TextView updated = meetingTabLabel();
        assertTrue(SignedInUser.await(updated::isSelected));
        assertEquals(app.getString(R.string.real_name_verified), updated.getText().toString());
    }
}
