package com.zenrimex.cyvabex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.rx.RxLogin;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: signs a phone account in through the app's login stream against the engine stand-in. */
public final class SignedInUser {

    private SignedInUser() {
    }

    /** Registers the account with the stand-in cloud, logs in as the login screen does, returns the uid. */
    public static String signIn(Context context, String phone, String name) {
        String uid = MtcCloud.addAccount("phone", phone, "pw123456", name);
        Boolean[] ok = {false};
        RxLogin.login(context, "phone", phone, "pw123456", null).subscribe(b -> ok[0] = b, Throwable::printStackTrace);
        idle(2);
        if (!ok[0] || !MtcDelegate.isLoggedIn()) {
            throw new AssertionError("login failed");
        }
        // The signed-in user MainActivity checks, stored as the login screens do when they finish.
        MtcDelegate.setLoginedUser(context, MtcProf.Mtc_ProfGetCurUser());
        return uid;
    }

    public static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Runs the main looper while real time passes (Rx timers, worker threads) until done holds, for up to 5 s. */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    /**
     * Taps a view that ButterKnife binds. Its debouncer turns clicks back on from a main-looper post,
     * which Robolectric drops when a test ends, so a later test in the same sandbox starts with it on.
     */
    public static void tap(View view) {
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** True when a row of the list shows text, once the list is laid out on a phone-sized screen. */
    public static boolean listShows(View list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return shows(list, text);
    }

    /** True when a visible TextView under root shows text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
