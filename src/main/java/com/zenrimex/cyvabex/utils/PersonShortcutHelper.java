/*
 * Builds a home-screen shortcut for a Person and asks the launcher to pin it. pinShortcut starts
 * PinShortcutTask, which loads the avatar off the main thread and stores it on the Person. Back on
 * the main thread, the task builds the result intent and then either calls
 * ShortcutManager.requestPinShortcut on API 26+ or sends the INSTALL_SHORTCUT broadcast. The
 * launch intent, icon and labels all come from the same Person, and iconSize, read once from the
 * launcher, sizes both the fallback avatar and the circular icon.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;

import java.util.List;
import java.util.concurrent.Executors;

public class PersonShortcutHelper {

    private Context context;

    /**
     * Launcher large icon size in pixels, used as both the width and the height of every generated
     * icon.
     */
    private int iconSize;

    public PersonShortcutHelper(Context context) {
        this.context = context;

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        iconSize = activityManager.getLauncherLargeIconSize();
    }

    public void pinShortcut(Person person) {
        // The Person travels as the single vararg element; prepareAvatar reads only persons[0].
        new PinShortcutTask().executeOnExecutor(Executors.newCachedThreadPool(), person);
    }

    /**
     * Puts the icon bitmap, launch intent and name extras on the result. On API 26+ it starts from
     * createShortcutResultIntent, so the intent also carries the new-style shortcut; earlier
     * releases get a plain Intent. person.getAvatar() must already be set, which PinShortcutTask
     * does before calling this.
     */
    private Intent buildResultIntent(Person person) {
        Intent result = null;
        if (AndroidVersion.isApi26OrLater()) {
            ShortcutManager sm = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            result = sm.createShortcutResultIntent(buildShortcutInfo(person));
        }

        Intent launch = buildLaunchIntent(person);
        Bitmap bitmap = makeCircularIcon(new BitmapDrawable(
                context.getResources(), person.getAvatar()));
        if (result == null) {
            result = new Intent();
        }
        result.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        result.putExtra("android.intent.extra.shortcut.INTENT", launch);
        result.putExtra("android.intent.extra.shortcut.NAME", person.getDisplayName());
        return result;
    }

    /**
     * The Person's uid is the shortcut id, so pinning the same person again reuses the id. A null
     * or empty name becomes a single space, because ShortcutInfo.Builder does not accept empty
     * labels.
     */
    private ShortcutInfo buildShortcutInfo(Person person) {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, person.getUid())
                .setIntent(buildLaunchIntent(person))
                .setIcon(Icon.createWithAdaptiveBitmap(person.getAvatar()));
        String name = person.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = " ";
        }
        builder.setLongLabel(name);
        builder.setShortLabel(name);
        return builder.build();
    }

    /**
     * Blocks on the image loader, so it is called only from doInBackground. An empty URL or any
     * loading exception falls back to a generated avatar; with iconSize 192, the fallback is
     * requested with (int)(192 × 0.35) = 67 and 192.
     */
    private Bitmap loadAvatarBitmap(Person person) {
        String avatarSmall = ImageLoader2.normalizeUrl(person.getAvatarSmall());
        Bitmap avatarBitmap = null;
        try {
            if (!TextUtils.isEmpty(avatarSmall)) {
                avatarBitmap = ImageLoader2.getResizedBitmap(ImageLoader.with(context)
                        .asBitmap()
                        .load(avatarSmall));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (avatarBitmap == null) {
            avatarBitmap = AvatarView.createAvatarBitmap(context,
                    person.getDisplayName(), (int) (iconSize * 0.35F), Color.WHITE, iconSize);
        }
        return avatarBitmap;
    }

    /**
     * Works in two passes on one Canvas. First the drawable is stretched onto an iconSize square.
     * That square is then wrapped in a circular RoundedBitmapDrawable and drawn onto a second,
     * fresh bitmap, so only the circle's pixels remain.
     */
    private Bitmap makeCircularIcon(Drawable d) {
        Bitmap bitmap = BitmapUtil.createBitmapSafely(iconSize, iconSize);

        // Draw the drawable onto a square bitmap
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(0, 0, iconSize, iconSize);
        d.setBounds(bounds);
        d.draw(canvas);

        RoundedBitmapDrawable circle =
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        circle.setCircular(true);
        // The radius is half the side, for example 96 for 192; integer division drops the half
        // pixel when the size is odd.
        circle.setCornerRadius(iconSize / 2);

        // Draw it again as a circle onto a fresh transparent bitmap
        bitmap = BitmapUtil.createBitmapSafely(iconSize, iconSize);
        canvas.setBitmap(bitmap);
        circle.setBounds(bounds);
        circle.draw(canvas);

        // Detaches the canvas so it no longer points at the bitmap being returned.
        canvas.setBitmap(null);

        return bitmap;
    }

    /**
     * NEW_TASK lets a launcher start the activity from outside any task, and CLEAR_TASK, which
     * needs NEW_TASK, clears the app's existing task first. The extras carry the person's identity
     * to IntermediateJumpEmptyActivity.
     */
    private Intent buildLaunchIntent(Person person) {
        Intent i = new Intent(context, IntermediateJumpEmptyActivity.class);
        i.putExtra("extra_uid", person.getUid());
        i.putExtra("extra_uri", person.getUri());
        i.putExtra("extra_display_name", person.getDisplayName());
        i.putExtra("extra_avatar_small", person.getAvatarSmall());
        i.setAction("com.zenrimex.cyvabex.shortcut.ADD_LAUNCH_SHORTCUT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", false);
        return i;
    }

    /**
     * On API 26+, support is whatever ShortcutManager reports. On earlier releases, support means
     * at least one broadcast receiver answers the INSTALL_SHORTCUT action.
     */
    public static boolean isShortcutSupported(Context context) {
        if (AndroidVersion.isApi26OrLater()) {
            ShortcutManager sm = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            return sm != null && sm.isRequestPinShortcutSupported();
        }

        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(shortcutIntent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * An inner task that uses the helper's context: doInBackground prepares the avatar, and
     * onPostExecute publishes the shortcut on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private final class PinShortcutTask extends AsyncTask<Person, Void, Person> {
        @Override
        protected Person doInBackground(Person... persons) {
            return prepareAvatar(persons);
        }

        @Override
        protected void onPostExecute(Person person) {
            finishPinShortcut(person);
        }

        protected Person prepareAvatar(Person... persons) {
            Person person = persons[0];
            person.setAvatar(loadAvatarBitmap(person));
            return person;
        }

        protected void finishPinShortcut(Person person) {
            super.onPostExecute(person);
            Intent result = buildResultIntent(person);
            if (AndroidVersion.isApi26OrLater()) {
                // Ask the launcher to pin the shortcut
                ShortcutManager sm =
                        (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                // With a null callback intent, nothing is delivered back to the app after the user
                // accepts the pin.
                sm.requestPinShortcut(buildShortcutInfo(person),  null);
            } else {
                // Older launchers take the shortcut by broadcast
                result.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(result);
                // The toast reads the name back from the NAME extra, so it matches what was just
                // broadcast.
                String name = result.getStringExtra("android.intent.extra.shortcut.NAME");
                ToastUtils.showToast(context, context.getString(
                        R.string.create_person_shortcut_successful, name));
            }
        }
    }
}
