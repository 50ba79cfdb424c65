/*
 * Tests the account page's name and avatar flows and the media picker. Each account test signs in
 * afresh with its own phone number and drives the page's rows. Screens started for a result are
 * built from the intents Robolectric records, and their results are fed back to the account page
 * by hand. The avatar tests write a 640×480 PNG into the files dir, pass it through the crop
 * screen or straight in as the picked media, and check what the profile uploaded. Gallery serves
 * the picker one image and one video through the media store authority.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.QueryOnlyProvider;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.avatar.AvatarPreviewActivity;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The account page of a signed-in user: editing the name and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AccountProfileTest {
    private AccountActivity account;
    private PreferenceFragmentCompat page;

    /**
     * Ends any session left by an earlier test, signs in Ora with the given phone and opens the
     * account page. Each test passes its own number.
     */
    private void openAccountPage(String phone) {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), phone, "Ora");
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        page = (PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void nameEditIsSavedAndShown() {
        openAccountPage("+12025550188");
        page.findPreference("name").performClick();
        // The name row starts its editor for a result, so the request is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult toEdit = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(UserNameEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        UserNameEditActivity edit = Robolectric.buildActivity(UserNameEditActivity.class, toEdit.intent).setup().get();
        assertEquals(ProfileManager.getInstance().getDisplayName(), ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        // OK stays disabled while the name is unchanged.
        assertTrue(!edit.findViewById(R.id.tv_ok).isEnabled());
        ((TextView) edit.findViewById(R.id.et_name)).setText("  Ora Lee ");
        SignedInUser.tap(edit.findViewById(R.id.tv_ok));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Delivers the editor's result to the account page as the platform would; the idle then
        // lets the save run.
        shadowOf(account).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        SignedInUser.idle(2);
        assertEquals("Ora Lee", ProfileManager.getInstance().getNickName());
        // The row's summary shows the new name.
        assertEquals("Ora Lee", page.findPreference("name").getSummary().toString());
    }

    @Test
    public void pickedPhotoIsCroppedAndBecomesTheAvatar() throws Exception {
        openAccountPage("+12025550189");
        page.findPreference("avatar").performClick();
        ShadowActivity.IntentForResult toPick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaPickActivity.class.getName(), toPick.intent.getComponent().getClassName());
        // The gallery here holds no photos, so the crop screen is started as the picker starts it
        // for a picked photo.
        File photo = new File(account.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop params are taken from the picker's intent, so the crop uses what the account
        // page asked for.
        Intent toCrop = new Intent(account, ImageCropActivity.class)
                .putExtra("media", new MediaBean().setUri(Uri.fromFile(photo)))
                .putExtra("params", (Parcelable) toPick.intent.getParcelableExtra("crop_params"));
        // visible() attaches the crop screen to a window, so its views are laid out before the
        // image loads.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().visible().get();
        ImageView cropView = crop.findViewById(R.id.cv_crop_image);
        // The image loads asynchronously, and cropping waits for it.
        assertTrue(SignedInUser.await(() -> cropView.getDrawable() != null));
        shadowOf(crop).clickMenuItem(R.id.action_done);
        assertTrue(SignedInUser.await(crop::isFinishing));
        // The crop returns its result under "media", while the account page reads "out_media", so
        // the result is passed on under that key.
        Intent picked = new Intent().putExtra("out_media", (Parcelable) shadowOf(crop).getResultIntent().getParcelableExtra("media"));
        shadowOf(account).receiveResult(toPick.intent, Activity.RESULT_OK, picked);

        // The cropped square is uploaded, not the photo as taken.
        ProfileManager profile = ProfileManager.getInstance();
        assertTrue(SignedInUser.await(() -> !TextUtils.isEmpty(profile.getHdAvatarUrl())));
        // Reads the uploaded HD file back from the engine's file store and decodes it.
        byte[] avatar = MtcFs2.getFile(profile.getHdAvatarUrl());
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // The upload is square, unlike the 640×480 source.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        // A thumbnail is uploaded as well and also saved locally.
        assertTrue(MtcFs2.getFile(profile.getThumbnailUrl()).length > 0);
        assertTrue(!TextUtils.isEmpty(profile.getThumbnailLocal()));
    }

    /** The media provider's tables of photos and videos, one item in each. */
    public static class Gallery extends QueryOnlyProvider {
        /**
         * In-memory database, made when the provider is created and used for every query.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database, so nothing persists between runs.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables share the same schema, and each gets one row whose display name is
                // the table name.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                        + " _size INTEGER, mime_type TEXT, date_added INTEGER, duration INTEGER)");
                db.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{7, table, "/sdcard/" + table, 10, "image/png", 1000, 3});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }
    }

    @Test
    public void pickerListsThePhotosAndVideosOfTheGallery() {
        // Registers Gallery under the media store's authority, so the picker's queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Storage permission is granted up front so the picker goes on to query the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MediaPickActivity.class).putExtra("media_types", 3);
        MediaPickActivity picker = Robolectric.buildActivity(MediaPickActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Two items are expected: the one image row and the one video row.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void ownCardPhotoOpensTheAvatarLarge() throws Exception {
        openAccountPage("+12025550187");
        File photo = new File(account.getFilesDir(), "mine.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.findPreference("avatar").performClick();
        // Answers the avatar row's request with the photo as out_media, skipping the picker and
        // the crop screen.
        SignedInUser.reply(account, new Intent().putExtra("out_media", new MediaBean().setUri(Uri.fromFile(photo))));
        ProfileManager profile = ProfileManager.getInstance();
        // The upload runs asynchronously, so this polls until the profile has an HD avatar URL.
        assertTrue(SignedInUser.await(() -> !TextUtils.isEmpty(profile.getHdAvatarUrl())));

        // A bare activity used only to start the profile card from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the card of the signed-in user, found by its uid.
        InfoActivity.startWithoutTransition(host, Person.fromIds("[phone:+12025550187@im.example]", profile.getUid(), "Ora"), null, "test");
        Activity card = SignedInUser.open(shadowOf(host).getNextStartedActivity());
        SignedInUser.idle(1);
        // Tapping the photo on one's own card must open AvatarPreviewActivity.
        SignedInUser.tap(card.findViewById(R.id.iv_photo));
        Intent toPreview = shadowOf(card).getNextStartedActivity();
        assertEquals(AvatarPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        Activity preview = SignedInUser.open(toPreview);
        ImageView image = preview.findViewById(R.id.iv_image);
        // The large photo fills the screen; the thumbnail it starts from is toolbar-sized.
        assertTrue(SignedInUser.await(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > App.toolbarHeightPx));
        // The failure view stays hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.rl_failed).getVisibility());
    }
}
