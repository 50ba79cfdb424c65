/*
 * Hosts a conference side screen for one conference, found by id through ConfManager, and picks an
 * IM, settings or participants fragment from that conference's more type. The id comes from saved
 * state or the launch intent, and the activity finishes at once if no conference matches. While
 * open it observes the conference and finishes when a state type passes ConfInfo.isTalking. It
 * also hides the floating conference window while visible and asks for it again when stopped in
 * the background. The static starters all build the same single-top intent carrying only the id,
 * and startWithParticipant first applies the chat-mode rules.
 */
package com.zenrimex.cyvabex.conf.im;

import com.zenrimex.cyvabex.utils.SocialLauncher;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.more.ConfParticipantsFragment;
import com.zenrimex.cyvabex.conf.more.ConfSettingsFragment;
import com.zenrimex.cyvabex.conf.im.fragment.BaseConfMoreFragment;
import com.zenrimex.cyvabex.conf.im.fragment.ConfIMFragment;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.ActivityStateUtils;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.cyvabex.R;

public class ConfMoreActivity extends BaseActivity {
    private int infoId;
    private ConfInfo info;

    /**
     * Finishes the screen as soon as the observed conference reports a state type for which
     * ConfInfo.isTalking is true.
     */
    private final ConfInfo.ConfInfoObserver infoListener = new ConfInfo.ConfInfoObserver() {
        @Override
        public void onInfoStateChanged(int infoId, int type) {
            if (ConfInfo.isTalking(type)) {
                finish();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the intent so that a recreated activity keeps its id. -1 is
        // the fallback when neither holds one, and it then goes to the lookup below.
        if (savedInstanceState != null) {
            infoId = savedInstanceState.getInt(EXTRA_INFO_ID, -1);
        } else {
            infoId = getIntent().getIntExtra(EXTRA_INFO_ID, -1);
        }

        info = ConfManager.getInstance().findConfById(infoId);

        if (info == null) {
            logDebug("open IM fail, infoId:" + infoId);
            finish();
            return;
        }

        info.addObserver(infoListener);

        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on first creation. More type 1 gives ConfIMFragment, 2 gives
        // ConfSettingsFragment, and any other value gives ConfParticipantsFragment.
        if (savedInstanceState == null) {
            BaseConfMoreFragment fragment;
            if (info.getMoreType() == 1) {
                fragment = new ConfIMFragment();
            } else if (info.getMoreType() == 2) {
                fragment = new ConfSettingsFragment();
            } else {
                fragment = new ConfParticipantsFragment();
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_INFO_ID, infoId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final int infoId = intent.getIntExtra(EXTRA_INFO_ID, -1);
        // Only a positive id that differs from the current one leads to setIntent and recreate.
        // The same id, or a missing one, leaves the screen as it is.
        if (infoId > 0 && infoId != this.infoId) {
            setIntent(intent);
            recreate();
        }
    }

    @Override
    public String getLogTag() {
        return "ConfIMActivity";
    }

    @Override
    public String getPageName() {
        return "conf";
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the conference's floating window while this screen is on screen.
        ConfManager.getInstance().dismissConfWindow(info);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The window is requested again only when the screen stops without finishing and
        // ActivityStateUtils reports the app in background.
        if (!isFinishing()) {
            if (ActivityStateUtils.isAppInBackground(this)) {
                ConfManager.getInstance().showConfWindow(this, info);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // info stays null when onCreate returned early for an unknown id, and in that case no
        // observer was ever added.
        if (info != null) {
            info.removeObserver(infoListener);
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Resets the more type to 0, which onCreate maps to the participants fragment. This runs
        // on every back press, including one that only pops a fragment added by showFragment.
        info.setMoreType(0);
        super.onBackPressed();
    }

    public ConfInfo getInfo() {
        return info;
    }

    public void showFragment(BaseConfMoreFragment fragment) {
        // Swaps the panel with animations and puts the change on the back stack, so Back returns
        // to the previous panel. commitAllowingStateLoss avoids an exception when called after
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private static final String EXTRA_INFO_ID = "extra_info_id";

    private static Intent createIntent(Context context, ConfInfo info) {
        Intent intent = new Intent(context, ConfMoreActivity.class);
        // SINGLE_TOP with CLEAR_TOP hands the intent to a running instance through onNewIntent
        // instead of stacking another one. NEW_TASK allows a start from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_INFO_ID, info.getId());
        return intent;
    }

    public static void start(Context context, ConfInfo info) {
        context.startActivity(createIntent(context, info));
    }

    public static void startWithParticipant(Context context, ConfInfo info, ConfParticipant participant) {
        // A chairman may always open chat. For anyone else, chat mode 3 blocks every target, while
        // modes 2 and 1 allow only a chairman as target, each with its own toast. For example,
        // mode 2 with a non-chairman target shows conf_chat_restricted and starts nothing.
        if (!info.getSelf().isChairman()) {
            int chatMode = info.getChatMode();
            if (chatMode == 3) {
                ToastUtils2.show(context, R.string.conf_chat_disabled, R.drawable.ic_toast);
                return;
            }
            if (!participant.isChairman() && chatMode == 2) {
                ToastUtils2.show(context, R.string.conf_chat_restricted, R.drawable.ic_toast);
                return;
            }
            if (!participant.isChairman() && chatMode == 1) {
                ToastUtils2.show(context, R.string.conf_chat_host_only, R.drawable.ic_toast);
                return;
            }
        }
        // The target is stored on the shared ConfInfo, not in the intent, which carries only the
        // id.
        info.setChatTarget(participant);
        context.startActivity(createIntent(context, info));
    }

    public static void startFloating(Context context, ConfInfo info) {
        // Builds the same intent but launches it through SocialLauncher rather than
        // context.startActivity.
        Intent intent = createIntent(context, info);
        SocialLauncher.startIntent(context, intent);
    }
}
