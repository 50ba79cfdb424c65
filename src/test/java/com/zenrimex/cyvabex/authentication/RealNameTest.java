package com.zenrimex.cyvabex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import com.cyvabex.R;
import com.cyvabex.server.ApiServer;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.RealNameCHelper;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.face.FaceLivenessExpActivity;
import com.zenrimex.cyvabex.helpers.RealNameHelper;
import com.zenrimex.cyvabex.authentication.manager.CertificationManager;
import com.zenrimex.cyvabex.settings.certification.CertificationState;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.tab.MeetingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Real-name verification for a +86 user: the meeting tab's label opens the certification screens;
 * the ID card form checks the number and the OCR stand-in (no token) refuses to read a card.
 * Its own sandbox (instrumentedPackages), since the helper variant is chosen once per class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.helpers.RealNameHelper"})
public class RealNameTest {

    @Test
    public void chinaUserOpensIdCardEntryFromMeetingTab() {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        SignedInUser.signIn(app, "+8613700137000", "Li");
        // stored as the phone login screen does for a +86 number
        JTProfileManager.edit(app).setCountryCode("86").apply();
        assertTrue(RealNameHelper.Companion.getInstance() instanceof RealNameCHelper);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the meeting tab as MainActivity.createTab makes it
        MeetingFragment tab = new MeetingFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_ui_load_async", true);
        tab.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        SignedInUser.idle(1);
        TextView label = host.findViewById(R.id.real_name_status);
        assertEquals(host.getString(R.string.real_name_unverified), label.getText().toString());
        SignedInUser.tap(label);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(RealNameAuthenticationNavActivity.class.getName(), opened.getComponent().getClassName());

        RealNameAuthenticationNavActivity screen =
                Robolectric.buildActivity(RealNameAuthenticationNavActivity.class, opened).setup().get();
        SignedInUser.await(() -> false);
        screen.findViewById(R.id.btnPersonal).performClick();
        SignedInUser.idle(1);
        EditText name = screen.findViewById(R.id.etRealName);
        EditText number = screen.findViewById(R.id.etIDNumber);
        TextInputLayout numberField = screen.findViewById(R.id.textInputIDNumber);
        name.setText("Li Lei");
        number.setText("110105194912310021");
        assertTrue(numberField.isErrorEnabled());
        number.setText("11010519491231002X");
        assertFalse(numberField.isErrorEnabled());
        screen.findViewById(R.id.ivFront).performClick();
        SignedInUser.idle(1);
        assertEquals(app.getString(R.string.authentication_unsupported_device), ShadowToast.getTextOfLatestToast());
        assertEquals(0, JTProfileManager.getInstance(app).getRealNameStatus());
    }

    /**
     * The face step (reached here with two card photos, which the OCR stand-in keeps a user from
     * choosing): the liveness stand-in answers a face; the three images are stored, the submission
     * is received, the state is under review and the meeting tab still shows unverified.
     */
    @Test
    public void faceCheckSubmitsForReviewAndMeetingTabStaysUnverified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        SignedInUser.signIn(app, "+8613700137001", "Wang");
        JTProfileManager.edit(app).setCountryCode("86").apply();
        RealNameHelper.Companion.getInstance().realNameSDKInit(app);
        SignedInUser.idle(1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // card photos as a gallery hands them over
        Uri card = Uri.parse("content://gallery.example/card.jpg");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(card, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        RealNameAuthenticationNavActivity screen = Robolectric.buildActivity(RealNameAuthenticationNavActivity.class,
                new Intent(app, RealNameAuthenticationNavActivity.class)).setup().get();
        SignedInUser.idle(1);
        Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        Bundle args = new Bundle();
        args.putParcelable("current_id_card_front_path", card);
        args.putParcelable("current_id_card_back_path", card);
        args.putString("current_id_card", "11010519491231002X");
        args.putString("current_real_name", "Wang Fang");
        NavHostFragment.findNavController(host).navigate(R.id.action_to_isIvResult, args);
        SignedInUser.idle(1);
        screen.findViewById(R.id.submitButton).performClick();
        SignedInUser.idle(1);
        Intent toFace = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FaceLivenessExpActivity.class.getName(), toFace.getComponent().getClassName());
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, toFace).setup().get();
        ImageInfo image = new ImageInfo();
        image.setBase64(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        HashMap<String, ImageInfo> images = new HashMap<>();
        images.put("crop_0_0.9", image);
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "", images, images, 1);
        assertTrue(face.isFinishing());
        shadowOf(screen).receiveResult(toFace, Activity.RESULT_OK, null);
        NavController nav = NavHostFragment.findNavController(host);
        assertTrue(SignedInUser.await(() -> nav.getCurrentDestination().getId() == R.id.personalAuthenticationComplete));
        assertEquals(1, JTProfileManager.getInstance(app).getRealNameStatus());
        assertEquals(CertificationState.UnderReview,
                CertificationManager.INSTANCE.refreshStatus(app).blockingFirst().getFirst());

        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args2 = new Bundle();
        args2.putBoolean("key_ui_load_async", true);
        MeetingFragment tab = new MeetingFragment();
        tab.setArguments(args2);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView label = main.findViewById(R.id.real_name_status);
        assertEquals(app.getString(R.string.real_name_unverified), label.getText().toString());
        assertFalse(label.isSelected());
    }
}
