package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.RxLogin;
import com.zenrimex.cyvabex.ui.sheet.BottomSheetAlertDialog;
import com.zenrimex.cyvabex.ui.tab.friend.FriendsFragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: signs a phone account in through the app's login stream against the engine stand-in. */
public final class SignedInUser {

    private SignedInUser() {
    }

    /**
     * Registers the account with the stand-in cloud, logs in as the login screen does and, as the login
     * screens do once signed in, runs the app's login work and the signed-in user's set-up; returns the uid.
     */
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
        App.getInstanceFrom(context).onLogin();
        UserSessionManager.onUserInitialized(context);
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

    /** Builds the screen an intent names as Android would start it: created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        Assert.assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the activity started last for a result answers RESULT_OK with data; returns what it was started with. */
    public static Intent reply(Activity activity, Intent data) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, Activity.RESULT_OK, data);
        idle(1);
        return started;
    }

    /**
     * What Google Play services' sign-in screen (not on this machine) answers for the account chosen in it; the
     * engine stand-in checks no Google token and takes it as the Google id.
     */
    public static Intent googleAccountChosen(String googleId, String name) {
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(googleId, googleId, null, name,
                null, null, null, Long.MAX_VALUE / 1000, googleId, new java.util.HashSet<>()));
    }

    /** Calls a phone account of the stand-in cloud as the app's call buttons do; returns the call screen it opens. */
    public static ActivityController<CallActivityA> callPeer(Context from, String phone, String uid, String name, boolean video) {
        CallLauncher.startCall(from, Person.fromIds("[phone:" + phone + "@im.example]", uid, name), video, "test");
        return callScreen();
    }

    /** The call screen the app started last (for a call placed or one coming in), built as Android would start it. */
    public static ActivityController<CallActivityA> callScreen() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertNotNull("no call screen was started", next);
        Assert.assertEquals(CallActivityA.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivityA.class, next).setup();
    }

    /** Hangs up every call the app still has, as the user would. */
    public static void endCalls() {
        for (CallItem call = CallManager.getInstance().getCurrentCall(); call != null && CallItem.isActive(call.getCallState());
             call = CallManager.getInstance().getCurrentCall()) {
            CallManager.getInstance().terminateCall(call, 1000, "self");
            idle(2);
        }
    }

    /** Leaves the meeting the app is in, if any. */
    public static void leaveMeeting() {
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        if (info != null) {
            ConfManager.getInstance().leaveConf(info);
            idle(3);
        }
    }

    /** The friends tab among the fragments of the manager and their children, or null. */
    public static FriendsFragment friendsTab(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            FriendsFragment found = f instanceof FriendsFragment ? (FriendsFragment) f : friendsTab(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** True when a row of the list shows text, once the list is laid out on a phone-sized screen. */
    public static boolean listShows(View list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return shows(list, text);
    }

    /** Taps the row of the bottom sheet shown last that shows text, as the user picks a choice in it. */
    public static void pick(String text) {
        RecyclerView rows = ((BottomSheetAlertDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        Assert.assertTrue("no row shows " + text, listShows(rows, text));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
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

    /** Signs Alice in, as the meeting tests start, with the microphone and camera granted; returns her uid. */
    public static String signInForMeetings() {
        String uid = signIn(RuntimeEnvironment.getApplication(), "5550101", "Alice");
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return uid;
    }

    /** The screen the app started last, built as Android would start it. */
    public static <T extends Activity> T next() {
        return open(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts a new meeting from the meetings hub as the user does, which these accounts then join; returns its screen. */
    public static <T extends Activity> T startMeeting(String... joiners) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ConfChoiceActivity.class, new Intent(app, ConfChoiceActivity.class)).setup().get()
                .findViewById(R.id.tv_new_meeting).performClick();
        next().findViewById(R.id.tv_start).performClick();
        idle(3);
        T screen = next();
        idle(3);
        for (String uid : joiners) {
            MtcCloud.confJoinedBy(uid, ConfManager.getInstance().getCurrentConf().getConfNumber());
            idle(3);
        }
        return screen;
    }

    /** The fragment of this type that the screen shows, or null. */
    public static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The views of a shown dialog fragment. */
    public static View viewOf(DialogFragment f) {
        return f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
    }

    /** Taps the wallet's Premium row as the user does; returns the Premium plan page it opens. */
    public static com.zenrimex.cyvabex.plus.PremiumDialog premiumPage(com.zenrimex.cyvabex.plus.MembershipActivity wallet) {
        tap(wallet.findViewById(R.id.v_premium));
        idle(2);
        com.zenrimex.cyvabex.plus.PremiumDialog page = shown(wallet, com.zenrimex.cyvabex.plus.PremiumDialog.class);
        Assert.assertNotNull("no Premium plan page", page);
        return page;
    }

    /** Lays the list out and taps its first row that shows text. */
    public static void tapRow(RecyclerView list, String text) {
        Assert.assertTrue("no row shows " + text, listShows(list, text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Long-presses the message at position of a chat's list and taps the choice of its popup that shows text. */
    public static void longPressPick(RecyclerView messages, int position, String text) {
        listShows(messages, "");
        messages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performLongClick();
        tapRow(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recyclerView), text);
        idle(1);
    }
}
