/*
 * Hosts GroupInfoFragment as a panel that slides in from the bottom and slides out on back or on a
 * tap on the dismiss area. launch() puts the group id and the parent view name into the intent,
 * and onCreate() reads those same two extras and passes them to GroupInfoFragment.newInstance().
 * The fragment always goes into the container view, and the slide animations move that same view.
 * Back navigation goes through a posted Runnable, which onDestroy() removes.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.BottomSlideAnimations;
import com.zenrimex.cyvabex.utils.ClickThrottle;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.cyvabex.R;

public class GroupInfoActivity extends BaseActivity {

    @BindView(R.id.fragment)
    View container;

    /**
     * This is a field rather than a new lambda on each back press, so onDestroy() can remove the
     * exact instance that onBackPressed() posts.
     */
    private Runnable backRunnable = this::superOnBackPressed;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    public String getLogTag() {
        return "GroupInfoActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for a missing extra, so a start that bypasses launch() hands
        // nulls to the fragment.
        GroupInfoFragment fragment = GroupInfoFragment.newInstance(
                getIntent().getStringExtra("extra_group_id"),
                getIntent().getStringExtra("extra_parent_view_name"));
        // The fragment replaces whatever is in the container, then the container slides in.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        BottomSlideAnimations.slideIn(this, container);
    }

    @Override
    public void onBackPressed() {
        // The slide-out listener is the only path to the real back action. Calling super here
        // directly would close the activity before the animation plays.
        BottomSlideAnimations.slideOut(this, container, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The back action is posted 1 ms after the slide-out starts, not from
                // onAnimationEnd, so the activity closes while the slide is still running.
                container.postDelayed(backRunnable, 1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes a back action still pending on the container, so it cannot run after the
        // activity is destroyed.
        container.removeCallbacks(backRunnable);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations suppress the window transition, so only the slide-out is
        // visible.
        overridePendingTransition(0, 0);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.layout_dismiss)
    void dismiss() {
        // Tapping outside the panel behaves the same as the back key, slide-out included.
        onBackPressed();
    }

    /**
     * Gives backRunnable access to the base back behaviour. Calling onBackPressed() here would
     * start the slide-out again and loop.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    public static void launch(Activity activity, String groupId, View anchor, String parentViewName) {
        // A click that ClickThrottle reports as rapid launches nothing.
        if (ClickThrottle.isRapidClick()) return;
        KeyboardUtils.hideKeyboard(activity);
        // The shared-element name is the group's conversation key, the same name the fragment
        // gives its avatar view, so the anchor can animate into that avatar.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, anchor,
                ConversationKeys.conversationKey(groupId));
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_parent_view_name", parentViewName);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
