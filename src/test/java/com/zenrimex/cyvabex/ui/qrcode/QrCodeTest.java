/*
 * Checks the QR features reached from the add-friends hub. One test decodes the code shown on My
 * QR with ZXing and then follows its share menu. The other two feed a picture to the scanner
 * through its gallery pick and check what the scanner does with it. The pictures are drawn with
 * java.awt, written as PNG into the app cache and handed back as the picker's result by
 * pickPicture. pickPicture first grants the camera permission and silences the ringer. Each test
 * signs in with its own phone number, and accounts are made through MtcCloud.
 */
package com.zenrimex.cyvabex.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.ui.addfriend.AddFriendsActivity;
import com.zenrimex.cyvabex.ui.camera.ScanQRActivity;
import com.zenrimex.cyvabex.ui.infocard.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The hub's QR entries: My QR shows my ID link; a QR code in a picture opens its owner's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class QrCodeTest {

    /**
     * Read when each test instance is created, so every test gets the application of its own
     * Robolectric run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myQrCodeCarriesMyIdLink() throws Exception {
        SignedInUser.signIn(app, "15550012101", "Erin");
        // The user name is what the decoded link is expected to end with.
        ProfileManager.getInstance(app).setUserName("erin77");
        Activity hub = Robolectric.buildActivity(AddFriendsActivity.class,
                AddFriendsActivity.Companion.createIntent(app, "friendList")).setup().get();
        hub.findViewById(R.id.myQr).performClick();
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(MyQRActivity.class.getName(), next.getComponent().getClassName());

        Activity myQr = Robolectric.buildActivity(MyQRActivity.class, next).setup().get();
        ImageView code = myQr.findViewById(R.id.ivQrCode);
        // Waits until the image view holds a BitmapDrawable, because the pixels cannot be read
        // before that.
        assertTrue(SignedInUser.await(() -> code.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the whole bitmap into one ARGB int array, with a row stride of w.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the code is drawn on transparent; a reader sees its dark modules on white
        for (int i = 0; i < pixels.length; i++) {
            // Only the alpha byte decides. Alpha above 0x80 becomes opaque black, and anything
            // else becomes opaque white. A fully opaque module (alpha 0xff) turns black, and a
            // transparent background pixel (alpha 0x00) turns white.
            pixels[i] = (pixels[i] >>> 24) > 0x80 ? 0xff000000 : 0xffffffff;
        }
        // Luminance is taken from the ARGB pixels, binarized, and then read as a QR code. If no
        // code is found, decode throws and the test fails with that exception.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
        assertEquals("https://chat.example/?u=erin77", text);

        // more -> Share: the SNS sheet inviting with the link
        myQr.onOptionsItemSelected(new RoboMenuItem(1));
        SignedInUser.idle(1);
        android.view.View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SignedInUser.listShows(options, app.getString(R.string.Share)));
        clickText(options, app.getString(R.string.Share));
        SignedInUser.idle(1);
        // After the click, the latest dialog is the share sheet, no longer the options dialog.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && SignedInUser.shows(sheet.getWindow().getDecorView(), app.getString(R.string.Invite)));
    }

    /** Clicks the list row that shows text. */
    private static void clickText(android.view.View root, String text) {
        // Searches depth first. In a RecyclerView it clicks the first attached child that shows
        // the text and stops in that list. Other groups are descended child by child, and any
        // other view is ignored. Only rows that are laid out can match, and a match in one list
        // does not stop the search of later sibling groups.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SignedInUser.shows(list.getChildAt(i), text)) {
                    list.getChildAt(i).performClick();
                    return;
                }
            }
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void qrCodeInAPictureOpensItsOwnersCard() throws Exception {
        String gus = MtcCloud.addAccount("username", "gus88", "pw", "Gus");
        SignedInUser.signIn(app, "15550012102", "Hana");
        // a picture of Gus's code, as his My QR page shares it
        BitMatrix modules = new QRCodeWriter().encode("https://chat.example/?u=gus88", BarcodeFormat.QR_CODE, 300, 300);
        // BitMatrix.get is true for a dark module, so the 300 px picture reproduces the encoded
        // code.
        ShadowActivity scanner = pickPicture(picture(modules::get));

        // Peeks so the intent stays queued for the next line to take.
        assertTrue(SignedInUser.await(() -> scanner.peekNextStartedActivity() != null));
        Intent card = scanner.getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
        // The card's Person extra must carry the uid that addAccount returned for the code's
        // owner.
        assertEquals(gus, ((Person) card.getParcelableExtra("arg_person")).getUid());
    }

    @Test
    public void pictureWithoutACodeIsReported() throws Exception {
        SignedInUser.signIn(app, "15550012103", "Ivo");
        // A predicate that is never true gives an all-white picture with no code in it.
        ShadowActivity scanner = pickPicture(picture((x, y) -> false));
        // Waits for the decode-failure toast; after that, no activity may have been started.
        assertTrue(SignedInUser.await(() -> app.getString(R.string.qr_decode_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(scanner.getNextStartedActivity());
    }

    /** A 300 px square PNG, dark where dark(x, y). */
    private File picture(java.util.function.BiPredicate<Integer, Integer> dark) throws Exception {
        // TYPE_INT_RGB has no alpha, so each pixel is plain black (0) or white (0xffffff).
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, dark.test(x, y) ? 0 : 0xffffff);
            }
        }
        // Every call uses the same file name, so each picture overwrites the previous one.
        File file = new File(app.getCacheDir(), "picture.png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** From the hub, opens the scanner, taps its gallery icon and picks the picture. */
    private ShadowActivity pickPicture(File picture) {
        // The camera permission is in place before the scanner is built further down.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the phone is on silent, so the scanner does not load its beep
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity hub = Robolectric.buildActivity(AddFriendsActivity.class,
                AddFriendsActivity.Companion.createIntent(app, "friendList")).setup().get();
        hub.findViewById(R.id.qrCode).performClick();
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(ScanQRActivity.class.getName(), next.getComponent().getClassName());

        Activity scan = Robolectric.buildActivity(ScanQRActivity.class, next).setup().get();
        // Selecting option id 1 starts the media picker for a result, and its intent is read back
        // next.
        scan.onOptionsItemSelected(new RoboMenuItem(1));
        ShadowActivity shadow = Shadows.shadowOf(scan);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker intent also sits in the plain started-activity queue. Taking it out here
        // leaves only what the scanner starts after the result, for the later peek and null check.
        shadow.getNextStartedActivity();
        // Hands the picture back as an OK result: a MediaBean carrying the file's URI, under the
        // out_media extra.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("out_media", new MediaBean().setUri(Uri.fromFile(picture))));
        return shadow;
    }
}
