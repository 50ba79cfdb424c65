/*
 * Drives the chat screen under Robolectric through sending and receiving pictures, videos and
 * voice messages, and through setting a chat background. Each test opens a chat with a peer
 * account made fresh in signIn. It then reaches the screen under test by clicking views and
 * handing result intents back to the activities that asked for them. It checks the CallLog rows
 * kept in Realm, and the files MtcFs2 holds. Uploads, downloads and stored results land on the
 * app's background work, so most checks poll with SignedInUser.await rather than asserting at
 * once.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.avatar.MediaAdapter;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.MessageChat;
import com.zenrimex.cyvabex.im.shareimage.ImageSelection;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.ui.background.BackgroundCategoryActivity;
import com.zenrimex.cyvabex.ui.camera.CameraActivity;
import com.zenrimex.cyvabex.ui.camera.WechatCaptureControlView;
import com.zenrimex.cyvabex.ui.wallpaper.ChooseWallpaperActivity;
import com.zenrimex.imgeditor.PictureEditActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

/** Pictures, videos and voice messages through the engine's file storage, and the chat background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = {"com.cyvabex.ui.MtcDelegate",
        "com.zenrimex.cyvabex.ui.camera.WechatCaptureButton"},
        shadows = {MediaMessageTest.ShadowExifInterface.class, MediaMessageTest.ShadowWechatCaptureButton.class})
public class MediaMessageTest {
    /**
     * Robolectric's Os.dup gives no descriptor, so ExifInterface(FileDescriptor) throws; a photo here
     * has no EXIF rotation.
     */
    @Implements(ExifInterface.class)
    public static class ShadowExifInterface {
        /**
         * The empty body means constructing from a descriptor does nothing and reads no EXIF data
         * at all.
         */
        @Implementation
        protected void __constructor__(java.io.FileDescriptor fd) {
        }

        /**
         * Every tag lookup answers with whatever default the caller passes, since nothing was read
         * to answer from.
         */
        @Implementation
        protected int getAttributeInt(String tag, int defaultValue) {
            return defaultValue;
        }
    }

    /**
     * The capture button's two colours are hidden (empty) and Color.parseColor throws on them, so its
     * class can't load; here they stay 0.
     */
    @Implements(com.zenrimex.cyvabex.ui.camera.WechatCaptureButton.class)
    public static class ShadowWechatCaptureButton extends org.robolectric.shadows.ShadowView {
        /**
         * Replacing the static initializer skips all of the class's static setup, not only the two
         * colours, so every static field keeps its Java default.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** The in-memory store outlives a test: each test chats with a peer of its own. */
    private static int peers;
    // The peer's address in the bracketed phone form, which MtcCloud.infoFrom is given as the
    // sender of incoming messages.
    private String peer;
    // The id MtcCloud.addAccount returns for the peer; logs and the MessageChat lookup filter rows
    // by it.
    private String peerUid;
    private Application app;

    // Runs before every test: creates a new peer account, then signs in the local user "111".
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // The manifest lacks the play-services version entry; the chat's panel asks play services.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
        // The static counter gives each test a distinct number, "2220", then "2221", and so on, so
        // rows left by earlier tests never match this test's uid.
        String phone = "222" + (peers++);
        peer = "[phone:" + phone + "@im.example]";
        peerUid = MtcCloud.addAccount("phone", phone, "secret", "Bob");
        SignedInUser.signIn(app, "111", "Me");
    }

    // launchByUid only starts an intent on the application. The helper takes that intent back from
    // the shadow and builds the activity from it. setup() runs it through create, start and resume
    // so its views exist.
    private MessageActivity openChat() {
        MessageActivity.launchByUid(app, peerUid, peer, "Bob", "notification");
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    // Rows for this test's peer, by type and direction; here type 6 carries the photo messages, 8
    // the videos and 17 the voice messages.
    private List<CallLog> logs(int type, boolean incoming) {
        return RealmHelper.getRealm().where(CallLog.class).equalTo("uid", peerUid).equalTo("type", type)
                .equalTo("incoming", incoming).findAll();
    }

    // TYPE_INT_RGB pixels start at zero, so this writes a black 64 by 48 PNG; the thumbnail sizes
    // the incoming messages declare match it.
    private static File png(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    // optString returns an empty string for a missing key, so an absent field fails the caller's
    // equality or file check instead of throwing here.
    private static String json(CallLog log, String key) throws Exception {
        return new JSONObject(log.getContent()).optString(key);
    }

    /** The list laid out on a phone-sized screen, then a tap on the content of its row at position. */
    private static void tapRow(MessageActivity chat, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The list
        // is therefore laid out first, and a missing row ends in a NullPointerException.
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        SignedInUser.listShows(list, "");
        SignedInUser.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content));
        // Lets the work the tap posted run before the caller looks for a started activity.
        SignedInUser.idle(1);
    }

    @Test
    public void photoFromTheCameraIsUploadedAndSent() throws Exception {
        // Granted before the chat opens, so the camera button leads straight to CameraActivity,
        // which the test checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = openChat();
        chat.findViewById(R.id.iv_camera).performClick();
        SignedInUser.idle(1);
        // The camera screen is never run here. The test answers its request with result code 101
        // and the photo's path under taken_path.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = png("shot");
        shadowOf(chat).receiveResult(camera, 101, new Intent().putExtra("taken_path", photo.getPath()));
        // Waits until exactly one outgoing photo row exists and its state is 104, the state every
        // sending test in this file waits for.
        assertTrue(SignedInUser.await(() -> logs(6, false).size() == 1 && logs(6, false).get(0).getState() == 104));
        CallLog sent = logs(6, false).get(0);
        // A positive message id marks a send that went through; the refused upload below expects
        // zero or less.
        assertTrue(sent.getMsgId() > 0);
        String url = json(sent, "originalUrl");
        // The URL is also the failure message, and it must start with MtcFs2.FILE_HOST. getFile
        // then finding it shows the upload reached MtcFs2.
        assertTrue(url, url.startsWith(MtcFs2.FILE_HOST));
        assertNotNull(MtcFs2.getFile(url));
        // A long press on the picture in its preview offers to forward it.
        tapRow(chat, 0);
        ImagePreviewActivity shown = SignedInUser.open(shadowOf(chat).getNextStartedActivity());
        SignedInUser.idle(1);
        shown.findViewById(R.id.iv_image).performLongClick();
        // The long press shows a bottom sheet dialog; the first child of its sheet view is the
        // list of actions.
        RecyclerView sheet = (RecyclerView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        assertTrue(SignedInUser.listShows(sheet, app.getString(R.string.Save)));
        // The sheet's first row is the one that starts ChooseUserActivity for a result.
        sheet.getChildAt(0).performClick();
        assertEquals(com.zenrimex.cyvabex.chooseuser.ChooseUserActivity.class.getName(),
                shadowOf(shown).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The camera screen opened from the chat's camera button, on a device with a front and a back camera. */
    private ActivityController<CameraActivity> openCamera() {
        // Registers a front and a back camera with ShadowCamera, so the camera screen finds both
        // facings.
        for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT,
                android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = openChat();
        chat.findViewById(R.id.iv_camera).performClick();
        SignedInUser.idle(1);
        // Builds the camera screen from the intent the chat started for a result. The controller
        // is returned so tests can drive its lifecycle.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup();
        SignedInUser.idle(1);
        return camera;
    }

    /** The camera opens at the back, as asked; its switch button turns it to the front, which a restart keeps. */
    @Test
    public void cameraSwitchButtonTurnsToTheFrontCameraAndARestartKeepsIt() {
        ActivityController<CameraActivity> camera = openCamera();
        // In android.hardware.Camera.CameraInfo, CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT
        // is 1, so 0 here means the back camera.
        assertEquals(0, CallCameraManager.getInstance().getFacing());
        // The end image view of the capture control view is the switch button.
        SignedInUser.tap(((WechatCaptureControlView) camera.get().findViewById(R.id.wechatCameraControlView))
                .getEndImageView());
        assertEquals(1, CallCameraManager.getInstance().getFacing());
        // A full pause, stop, start and resume cycle; the front facing, 1, must survive it.
        camera.pause().stop().start().resume();
        assertEquals(1, CallCameraManager.getInstance().getFacing());
    }

    /** The screen goes off and on while the camera screen is stopped: its screen broadcasts are missed. */
    @Test
    public void cameraStartsAgainAfterTheScreenWentOffAndOn() {
        ActivityController<CameraActivity> camera = openCamera();
        assertTrue(CallCameraManager.getInstance().isStarted());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The power manager reports the screen off as well as the broadcast saying so, for code
        // that checks either one.
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        SignedInUser.idle(1);
        camera.pause().stop();
        assertFalse(CallCameraManager.getInstance().isStarted());
        // The screen-on and user-present broadcasts are sent while the activity is stopped.
        // Resuming alone must then start the camera again.
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        camera.start().resume();
        SignedInUser.idle(1);
        assertTrue(CallCameraManager.getInstance().isStarted());
    }

    @Test
    public void photoIsSharedFromItsPreviewAsAnImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = openChat();
        chat.findViewById(R.id.iv_camera).performClick();
        SignedInUser.idle(1);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Same shortcut as the first photo test: the camera's result is delivered directly with a
        // fresh PNG's path.
        shadowOf(chat).receiveResult(camera, 101, new Intent().putExtra("taken_path", png("shared").getPath()));
        assertTrue(SignedInUser.await(() -> logs(6, false).size() == 1 && logs(6, false).get(0).getState() == 104));
        tapRow(chat, 0);
        ImagePreviewActivity shown = SignedInUser.open(shadowOf(chat).getNextStartedActivity());
        SignedInUser.idle(1);
        shown.findViewById(R.id.iv_image).performLongClick();
        RecyclerView sheet = (RecyclerView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        SignedInUser.tapRow(sheet, app.getString(R.string.Share));
        // With "More" the only choice, the picture goes straight to the system chooser.
        Intent[] chooser = new Intent[1];
        // Each poll drains every started activity, keeping the chooser intent when one appears.
        // Other starts may be queued ahead of it. The one-slot array carries the result out of the
        // lambda, which can only capture effectively final locals.
        assertTrue(SignedInUser.await(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    chooser[0] = next;
                }
            }
            return chooser[0] != null;
        }));
        // The chooser wraps the real send intent under EXTRA_INTENT; that intent must carry an
        // image type and a stream.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photoFromPeerShowsItsThumbnailAndOpensInThePreview() throws Exception {
        MessageActivity chat = openChat();
        byte[] original = Files.readAllBytes(png("original").toPath());
        // putFile stores the bytes and returns the URL the incoming message points at.
        String url = MtcFs2.putFile("original.png", original);
        // Delivers a "Photo" message from the peer. Its JSON body carries the original's URL and
        // sizes, and its attachment list names a local PNG tagged as the thumbnail.
        MtcCloud.infoFrom(peer, "Photo", "{\"originalUrl\":\"" + url + "\",\"thumbnailWidth\":64,\"thumbnailHeight\":48}",
                "{\"MtcImAttachmentKey\":[{\"MtcImAttachmentFileKey\":\"" + png("thumb").getPath()
                        + "\",\"MtcImAttachmentTagKey\":\"thumbnail\"}]}");
        assertTrue(SignedInUser.await(() -> logs(6, true).size() == 1));
        CallLog got = logs(6, true).get(0);
        assertEquals(url, json(got, "originalUrl"));
        // File.length returns 0 for a missing file, so this checks both that the thumbnail path
        // exists and that it is not empty.
        assertTrue(new File(json(got, "thumbnailLocalPath")).length() > 0);

        tapRow(chat, 0);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        SignedInUser.idle(1);
        assertTrue(shown.findViewById(R.id.iv_image) != null);
    }

    @Test
    public void photoFromPeerIsSavedFromItsLongPressOnceStorageIsGranted() throws Exception {
        MessageActivity chat = openChat();
        String url = MtcFs2.putFile("keep.png", Files.readAllBytes(png("keep").toPath()));
        MtcCloud.infoFrom(peer, "Photo", "{\"originalUrl\":\"" + url + "\",\"thumbnailWidth\":64,\"thumbnailHeight\":48}", "{}");
        assertTrue(SignedInUser.await(() -> logs(6, true).size() == 1));
        // No storage permission has been granted yet, so picking Save must first request it with
        // request code 56.
        SignedInUser.longPressPick(chat.findViewById(R.id.recycler_view), 0, app.getString(R.string.Save));
        assertEquals(56, shadowOf(chat).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is applied to the shadow and the callback invoked directly, as the system
        // would deliver it.
        chat.onRequestPermissionsResult(56, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The save counts as done once the shadow content resolver records an insert into
        // MediaStore's external images URI.
        assertTrue(SignedInUser.await(() -> shadowOf(app.getContentResolver()).getInsertStatements().stream().anyMatch(
                insert -> insert.getUri().equals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI))));
    }

    @Test
    public void videoFromPeerIsDownloadedWhenTapped() throws Exception {
        MessageActivity chat = openChat();
        // An eight-byte payload, so the cached copy's length can be matched exactly.
        String url = MtcFs2.putFile("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MtcCloud.infoFrom(peer, "Movie", "{\"movieUrl\":\"" + url + "\",\"duration\":3,\"thumbnailWidth\":64,"
                + "\"thumbnailHeight\":48}", "{\"MtcImAttachmentKey\":[{\"MtcImAttachmentFileKey\":\""
                + png("cover").getPath() + "\",\"MtcImAttachmentTagKey\":\"thumbnail\"}]}");
        assertTrue(SignedInUser.await(() -> logs(8, true).size() == 1));
        tapRow(chat, 0);
        File cached = new File(com.zenrimex.cyvabex.utils.MediaUtils.getImFileCacheDir(app), "clip.mp4");
        // A length of 8 shows the whole file was downloaded under its name in the chat file cache;
        // a missing file reads as 0.
        assertTrue(SignedInUser.await(() -> cached.length() == 8));
    }

    /** The video's download, under way, ends after the photo before it was deleted while the preview showed the video. */
    @Test
    public void videoPreviewOutlivesTheEarlierPhotoBeingDeletedWhileItDownloads() throws Exception {
        MessageActivity chat = openChat();
        MtcCloud.infoFrom(peer, "Photo", "{\"originalUrl\":\"" + MtcFs2.putFile("gone.png", Files.readAllBytes(png("gone").toPath()))
                + "\",\"thumbnailWidth\":64,\"thumbnailHeight\":48}", "{}");
        assertTrue(SignedInUser.await(() -> logs(6, true).size() == 1));
        MtcCloud.infoFrom(peer, "Movie", "{\"movieUrl\":\"" + MtcFs2.putFile("late.mp4", new byte[]{0, 0, 0, 24})
                + "\",\"duration\":3}", "{}");
        assertTrue(SignedInUser.await(() -> logs(8, true).size() == 1));
        // The video row's log id, used below to drive its download progress by hand.
        int video = logs(8, true).get(0).getLogId();
        // Progress 0 with the processing flag set puts the video row into the downloading state
        // before the preview opens.
        CallLog.updateProgress(video, 0, true);
        assertTrue(SignedInUser.await(() -> logs(8, true).get(0).isProcessing()));
        tapRow(chat, 0);
        ImagePreviewActivity shown = SignedInUser.open(shadowOf(chat).getNextStartedActivity());
        ((androidx.viewpager.widget.ViewPager) shown.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        SignedInUser.idle(1);
        MessageManager.deleteCallLog(RealmHelper.getRealm(), logs(6, true).get(0));
        SignedInUser.idle(1);
        // Completes the download at 100, no longer processing, with a local file path.
        CallLog.updateProgress(video, 100, false, png("late").getPath());
        View pager = shown.findViewById(R.id.viewPager);
        // With the photo gone the video is the only item, so its page is found under tag 0; its
        // loading indicator must be hidden.
        assertTrue(SignedInUser.await(() -> pager.findViewWithTag(0).findViewById(R.id.pb_loading).getVisibility() == View.GONE));
        assertFalse(shown.isFinishing());
    }

    @Test
    public void voiceMessageIsRecordedFromThePanelAndSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = openChat();
        View microphone = chat.findViewById(R.id.iv_im_voice);
        // The first tap starts recording.
        microphone.performClick();
        // The panel takes one tap a second.
        Thread.sleep(1100);
        SignedInUser.idle(1);
        microphone.performClick();
        assertTrue(SignedInUser.await(() -> logs(17, false).size() == 1));
        assertTrue(SignedInUser.await(() -> logs(17, false).get(0).getState() == 104));
        // Stored in seconds, as its row reads it: about one was recorded.
        long seconds = Long.parseLong(json(logs(17, false).get(0), "duration"));
        assertTrue(seconds + " s", seconds >= 1 && seconds <= 5);
        assertTrue(SignedInUser.listShows(chat.findViewById(R.id.recycler_view),
                com.zenrimex.cyvabex.calllog.CallLogUtils.formatDuration(app, seconds)));
    }

    @Test
    public void voiceMessageFromPeerIsStoredWithItsFile() throws Exception {
        openChat();
        File voice = File.createTempFile("voice", ".m4a");
        Files.write(voice.toPath(), new byte[]{9, 8, 7});
        // An incoming "Voice" message with duration 2000, whose attachment names a three-byte
        // local file.
        MtcCloud.infoFrom(peer, "Voice", "{\"duration\":2000,\"url\":\"" + MtcFs2.putFile("v.m4a", new byte[]{9, 8, 7})
                + "\"}", "{\"MtcImAttachmentKey\":[{\"MtcImAttachmentFileKey\":\"" + voice.getPath() + "\"}]}");
        assertTrue(SignedInUser.await(() -> logs(17, true).size() == 1));
        CallLog got = logs(17, true).get(0);
        // The incoming duration is stored as given, "2000", without conversion.
        assertEquals("2000", json(got, "duration"));
        // localPath holds a URI string; its path must name the three-byte file.
        assertEquals(3, new File(android.net.Uri.parse(json(got, "localPath")).getPath()).length());
    }

    @Test
    public void uploadIsRefusedForAFileThatIsGone() {
        MessageActivity chat = openChat();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // The result is fed straight into onActivityResult with a path that does not exist. The
        // row is still created but must end in state 109 with no message id.
        chat.onActivityResult(1, 101, new Intent().putExtra("taken_path", "/no/such/photo.png"));
        assertTrue(SignedInUser.await(() -> logs(6, false).size() == 1 && logs(6, false).get(0).getState() == 109));
        assertTrue(logs(6, false).get(0).getMsgId() <= 0);
    }

    @Test
    public void pictureEditedFromThePanelIsSent() throws Exception {
        MessageActivity chat = openChat();
        // Tapping the picture button shows the share-image panel the edit button belongs to.
        SignedInUser.tap(chat.findViewById(R.id.iv_image));
        assertTrue(chat.findViewById(R.id.ll_share_image).isShown());
        // The edit button acts on the ImageSelection singleton, so one picked PNG is added before
        // it is tapped.
        ImageSelection.getInstance().addImage(new MediaBean().setUri(android.net.Uri.fromFile(png("pick"))));
        SignedInUser.tap(chat.findViewById(R.id.tv_edit));
        // Cleared right after the tap because the singleton outlives the test.
        ImageSelection.getInstance().clear();
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
        SignedInUser.idle(1);
        View canvas = ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // A drag from (10,10) to (60,50) over 20 ms draws on the editor's canvas, giving it
        // something to save.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 50, 0));
        // Menu item 1 finishes editing with RESULT_OK and writes the picture to the path the chat
        // put under image_save_path.
        shadowOf(editor).clickMenuItem(1);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File edited = new File(edit.getStringExtra("image_save_path"));
        assertTrue(edited.length() > 0);
        // The result carries no data, so the sent row's local path can only come from the save
        // path in the chat's own request, which the last check confirms.
        shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(SignedInUser.await(() -> logs(6, false).size() == 1 && logs(6, false).get(0).getState() == 104));
        assertEquals(android.net.Uri.fromFile(edited).toString(), json(logs(6, false).get(0), "localPath"));
    }

    @Test
    public void pictureFromTheAlbumIsSent() throws Exception {
        MessageActivity chat = openChat();
        SignedInUser.tap(chat.findViewById(R.id.iv_image));
        File photo = png("album");
        chat.findViewById(R.id.tv_album).performClick();
        // SignedInUser.reply answers the chat's pending request with one picked MediaBean and
        // returns the intent it answered, checked next to be the media picker's.
        Intent picker = SignedInUser.reply(chat, new Intent().putParcelableArrayListExtra("out_media_list",
                new java.util.ArrayList<>(java.util.Collections.singletonList(new MediaBean().setUri(android.net.Uri.fromFile(photo))))));
        assertEquals(com.zenrimex.cyvabex.avatar.MediaPickActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(SignedInUser.await(() -> logs(6, false).size() == 1 && logs(6, false).get(0).getState() == 104));
        assertEquals(android.net.Uri.fromFile(photo).toString(), json(logs(6, false).get(0), "localPath"));
    }

    /** The picker with its camera tile, preview and the preview bar, over a gallery of a video and then a photo. */
    private RecyclerView pickerGrid() {
        // Installs the Gallery provider from AccountProfileTest under MediaStore's authority, so
        // the picker's queries read its video and photo.
        Robolectric.setupContentProvider(com.zenrimex.cyvabex.settings.AccountProfileTest.Gallery.class,
                android.provider.MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bare host activity, so the picker's start-for-result can be caught on it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPickActivity.launchWithOptions(host, 1, 3, true, false, true, false, null, 2, true);
        RecyclerView grid = SignedInUser.<MediaPickActivity>open(shadowOf(host).getNextStartedActivityForResult().intent)
                .findViewById(R.id.recyclerView);
        SignedInUser.listShows(grid, "");
        return grid;
    }

    /** The media the preview that activity started opens at. */
    private static MediaBean previewed(Activity activity) {
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        // extra_index picks the previewed item from extra_data_list; a missing index defaults to
        // -1, and get then throws.
        return preview.<MediaBean>getParcelableArrayListExtra("extra_data_list").get(preview.getIntExtra("extra_index", -1));
    }

    @Test
    public void photoTappedInThePickerWithItsCameraTileOpensInThePreview() {
        RecyclerView grid = pickerGrid();
        // Position 0 is the camera tile, so the video sits at 1 and the photo at 2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("images", previewed((Activity) grid.getContext()).getUri().getPathSegments().get(1));
        // Three items: the camera tile plus the two gallery entries.
        assertEquals(3, ((MediaAdapter) grid.getAdapter()).getData().size());
    }

    @Test
    public void previewButtonOfThePickerWithItsCameraTileOpensTheSelectedVideo() {
        RecyclerView grid = pickerGrid();
        // The index button selects the video without opening it; the preview bar's button then
        // opens the selection.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_index_btn).performClick();
        SignedInUser.tap(((Activity) grid.getContext()).findViewById(R.id.tv_preview));
        assertEquals("video", previewed((Activity) grid.getContext()).getUri().getPathSegments().get(1));
        // Clears the selection the test made, since the singleton outlives the test.
        ImageSelection.getInstance().clear();
    }

    @Test
    public void wallpaperChosenAsBackgroundIsStoredForTheChat() throws Exception {
        MessageActivity chat = openChat();
        // Menu item 3 opens the chat's details screen.
        shadowOf(chat).clickMenuItem(3);
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView members = details.findViewById(R.id.recyclerView_members);
        ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) members.getAdapter()).getFooterLayout()
                .findViewById(R.id.tv_set_background).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundCategoryActivity.class.getName(), pick.getComponent().getClassName());
        BackgroundCategoryActivity category = Robolectric.buildActivity(BackgroundCategoryActivity.class, pick)
                .setup().get();
        RecyclerView rows = category.findViewById(R.id.recyclerView);
        assertTrue(SignedInUser.listShows(rows, app.getString(R.string.Camera)));
        assertTrue(SignedInUser.listShows(rows, app.getString(R.string.Images)));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Peeked rather than taken, so the same intent is still queued when the wallpaper screen's
        // result is handed back below.
        ChooseWallpaperActivity wallpapers = SignedInUser.open(shadowOf(category).peekNextStartedActivityForResult().intent);
        RecyclerView grid = wallpapers.findViewById(R.id.recyclerView);
        SignedInUser.listShows(grid, "");
        // The wallpaper tile at position 4, which the final check expects to be stored as
        // theme_background_personality_sea.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(wallpapers).clickMenuItem(R.id.action_done);
        // Hands the wallpaper screen's result code and intent to the category screen, which must
        // then finish.
        shadowOf(category).receiveResult(shadowOf(category).getNextStartedActivityForResult().intent,
                shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());
        assertTrue(category.isFinishing());
        assertTrue(SignedInUser.await(() -> RealmHelper.getRealm().where(MessageChat.class)
                .equalTo("uid", peerUid).findFirst() != null));
        assertEquals("theme_background_personality_sea", RealmHelper.getRealm().where(MessageChat.class)
                .equalTo("uid", peerUid).findFirst().getBackground());
    }
}
