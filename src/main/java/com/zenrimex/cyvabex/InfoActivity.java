/*
 * Hosts the contact detail screen by embedding InfoFragment in a container that slides in from the
 * bottom, and plays the reverse slide when the screen is closed. The three static starters that
 * use a shared element share one flow: ignore rapid repeat clicks, hide the keyboard, pack the
 * person and statistics strings into a nested Bundle, and launch with a scene transition keyed on
 * the person's note. The fourth starter skips the throttle and the shared element. The
 * use_transition extra chooses how the back path ends the activity: either the default back
 * handling is posted when the slide-out starts, or finish() runs when the slide-out ends.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.BottomSlideAnimations;
import com.zenrimex.cyvabex.utils.ClickThrottle;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.cyvabex.R;

/**
 * @see com.cyvabex.AppResources.LayoutIds#activity_info
 */
public class InfoActivity extends BaseActivity {

    /**
     * Both slide animations run on this view, and it is the view that finishRunnable is posted to
     * and removed from.
     */
    @BindView(R.id.fragment) View container;

    /**
     * Set from the use_transition extra in onCreate; false when the extra is absent.
     */
    private boolean useTransition;
    /**
     * Calls BaseActivity's back handling directly, so running it does not re-enter this class's
     * onBackPressed and start another slide-out.
     */
    private Runnable finishRunnable = () -> superOnBackPressed();

    /**
     * The shared view must carry the same transition name that person.getNote() returns, because
     * that value is passed as the shared element name.
     */
    public static void startWithTransition(Activity activity,
                                           Person person,
                                           View view,
                                           String statScenarioType,
                                           String statParentViewName) {
        // When ClickThrottle reports a rapid click the method returns before hiding the keyboard,
        // so a burst of taps opens at most one screen.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, person.getNote());
        // Every starter nests its values under extra_data so onCreate can pass the whole Bundle to
        // InfoFragment.newInstance without unpacking it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);
        bundle.putString("add_friend_scenario_type", statScenarioType);
        bundle.putString("extra_parent_view_name", statParentViewName);

        Intent intent = new Intent(activity, InfoActivity.class);
        intent.putExtra("extra_data", bundle);
        intent.putExtra("use_transition", true);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Same flow as startWithTransition, with the extra groupId string added to the fragment's
     * Bundle.
     */
    public static void startFromGroup(Activity activity,
                                      Person person,
                                      String groupId,
                                      View view,
                                      String statScenarioType,
                                      String statParentViewName) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, person.getNote());
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);
        bundle.putString("add_friend_scenario_type", statScenarioType);
        bundle.putString("groupId", groupId);
        bundle.putString("extra_parent_view_name", statParentViewName);

        Intent intent = new Intent(activity, InfoActivity.class);
        intent.putExtra("extra_data", bundle);
        intent.putExtra("use_transition", true);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Same flow as startWithTransition, with isNewFriendInvite set to true in the fragment's
     * Bundle.
     */
    public static void startNewFriendInvite(Activity activity,
                                            Person person,
                                            View view,
                                            String statScenarioType,
                                            String statParentViewName) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, person.getNote());
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);
        bundle.putString("add_friend_scenario_type", statScenarioType);
        bundle.putString("extra_parent_view_name", statParentViewName);
        bundle.putBoolean("isNewFriendInvite", true);

        Intent intent = new Intent(activity, InfoActivity.class);
        intent.putExtra("extra_data", bundle);
        intent.putExtra("use_transition", true);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Takes a plain Context, does no throttle check and uses no scene transition, and sets
     * use_transition to false so back ends with finish() after the slide-out.
     */
    public static void startWithoutTransition(Context context, Person person, String statScenarioType, String statParentViewName) {
        KeyboardUtils.hideKeyboard(context);
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);
        bundle.putString("add_friend_scenario_type", statScenarioType);
        bundle.putString("extra_parent_view_name", statParentViewName);

        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("extra_data", bundle);
        intent.putExtra("use_transition", false);
        context.startActivity(intent);
    }

    public InfoActivity() {
        super();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy in R.id.fragment.
        if (null == savedInstanceState) {
            InfoFragment fragment = InfoFragment.newInstance(getIntent().getBundleExtra("extra_data"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
        useTransition = getIntent().getBooleanExtra("use_transition", false);
        // Runs on every create, including recreation, so the container slides in again after a
        // configuration change.
        BottomSlideAnimations.slideIn(this, container);
    }

    /**
     * Intercepts back, including taps on the dismiss area, so the container slides out before the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        BottomSlideAnimations.slideOut(this, container, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (useTransition) {
                    // With a transition, default back handling is posted one millisecond after the
                    // slide-out starts rather than after it ends.
                    container.postDelayed(finishRunnable, 1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!useTransition) {
                    // Without a transition the activity waits for the slide-out to complete before
                    // finishing.
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations suppresses the window animation, so only the slide-out is
        // visible.
        overridePendingTransition(0, 0);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes a finishRunnable that is still pending so it cannot run after the activity is
        // destroyed.
        container.removeCallbacks(finishRunnable);
    }

    @OnClick(R.id.layout_dismiss) void dismiss() {
        onBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "InfoActivity";
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
