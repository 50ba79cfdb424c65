/*
 * Tests that a user's own QR code leads another user to that user's card. MyQRActivity draws a
 * code for the profile's user name, and decode reads the text back from the image's pixels with
 * ZXing. The test then switches the profile to another user name and feeds that text to
 * ScanQRActivity.handleDecode as if the camera had read it. It then checks that InfoActivity
 * starts with Erin's account in its extras.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * RoomyDeviceApp resets the cloud and other static state before each test, so Erin's account is
 * the only one with this user name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ScanQRActivityTest {

    /** My QR code carries my ID link; another user who scans it gets my card. */
    @Test
    public void myQrCodeScannedOpensOwnersCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550003001", "Erin");
        String erin = MtcCloud.addAccount("username", "erin55", "pw", "Erin");
        // Erin has a cloud account under this user name, and the profile is given the same name,
        // so her QR code can be resolved back to that account.
        ProfileManager.getInstance(context).setUserName("erin55");

        Activity myQr = Robolectric.buildActivity(MyQRActivity.class).setup().get();
        ImageView code = myQr.findViewById(R.id.iv_qr_code);
        // The code's image may not be set the moment the screen is built, so the test waits until
        // the view holds a bitmap.
        assertTrue(SignedInUser.await(() -> code.getDrawable() instanceof BitmapDrawable));
        String text = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        assertEquals("https://chat.example/?u=erin55", text);

        // another user scans it
        ProfileManager.getInstance(context).setUserName("frank66");
        // the phone is on silent, so the scanner does not load its beep
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        // Feeds the decoded text straight to the scanner's result handler, with no raw bytes or
        // points, so no camera frame is needed.
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in the queue, so the getNextStartedActivity call below still
        // receives it.
        assertTrue(SignedInUser.await(() -> app.peekNextStartedActivity() != null));
        Intent card = app.getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
        Bundle data = card.getBundleExtra("extra_data");
        assertNotNull(data);
        // The card's person must be Erin's cloud account, so the link's user name was resolved to
        // her account id.
        assertEquals(erin, ((Person) data.getParcelable("person")).getUid());
    }

    /**
     * Copies the bitmap row by row into an ARGB array with a stride of w, reduces it to luminance,
     * binarises it and reads a QR code; ZXing throws if it finds no code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
