/*
 * Robolectric test that boots the configured application and gets the package's launch intent. It
 * then walks the chain of activities: each one is built and set up, the main looper is idled, and
 * the activity it started becomes the next step. Implicit intents are resolved to a class first.
 * The walk ends when no activity is started, nothing handles the intent, or ten steps have run.
 * The last activity reached is printed as its title plus the visible buttons and non-empty texts
 * of its view tree.
 */
package com.cyvabex.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android's launcher would: the manifest's application (on a device with free storage, see
 * RoomyDeviceApp), then the launcher activity of the
 * manifest, following the activities it starts, and prints the screen it reaches (activity, texts, buttons).
 * Run: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zenrimex.cyvabex.RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class LaunchApp {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        // An intent from getLaunchIntentForPackage names its component, so activityClass can load
        // it directly.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        Activity activity = null;
        // The cap of ten ends the walk even if activities keep starting one another.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> type = activityClass(context, intent);
            System.out.println("start: " + type.getName());
            // setup() runs the activity through creation up to a resumed, visible state before its
            // started intents are read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Runs tasks posted to the main looper for up to five seconds of looper time, so a
            // screen that starts the next one from a delayed post is still followed.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            activity = controller.get();
            // Takes the next started intent; null means nothing was started and ends the loop.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            // Explicit intents already carry a component; implicit ones are resolved, and a null
            // from resolve ends the loop.
            if (intent != null && intent.getComponent() == null) {
                intent = resolve(context, intent);
            }
        }
        print(activity);
    }

    private static Intent resolve(Context context, Intent intent) {
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("nothing handles " + intent);
            return null;
        }
        // Copies the intent, keeping its action and extras, and adds the resolved class name so
        // activityClass can load it.
        return new Intent(intent).setClassName(context, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Context context, Intent intent) {
        try {
            // getComponent is non-null here because every intent reaching this point is explicit
            // or was resolved.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so a missing class fails the test.
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list in
                // tree order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
