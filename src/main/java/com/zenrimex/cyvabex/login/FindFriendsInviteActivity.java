/*
 * Last sign-up step, where the user can share an invite before going to MainActivity on its
 * friends tab. Invite clicks arrive through an RxView stream throttled to one per second and open
 * a share sheet. When the sheet reports back, the Next button is enabled. Next logs an event and
 * opens MainActivity with extras naming the tab and the sign-up flow as the source.
 */
package com.zenrimex.cyvabex.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.concurrent.TimeUnit;

public class FindFriendsInviteActivity extends BaseActivity {

    @BindView(R.id.btn_next) TextView mBtnNext;
    @BindView(R.id.btn_invite) TextView mBtnInvite;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_friends_invite;
    }

    @Override
    public String getLogTag() {
        return "FindFriendsInviteActivity";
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        EventTracker.trackEventPairs(this, "findFriendsInviteCreate");
    }

    private void showInviteSheet() {
        EventTracker.trackEventPairs(this, "findFriendsInviteInvite");
        ShareDialog.showShareSheet(this,
                getString(R.string.Invite),
                new ShareParams.Builder(2, "findFriends",
                        new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()).build(),
                null,
                this::onInviteShared);
    }

    /**
     * Any share type enables Next; the type value is not checked.
     */
    private void onInviteShared(int type) {
        mBtnNext.setEnabled(true);
    }

    @OnClick(R.id.btn_next) void onNext() {
        EventTracker.trackEventPairs(this, "findFriendsInviteNext");
        openMain();
    }

    @SuppressLint("CheckResult")
    private void setupViews() {
        ViewTintUtils.applyBackground(mBtnInvite, ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyBackground(mBtnNext, ThemeDrawables.getThemeColor(this));
        // Ignore repeated taps on the invite button within one second
        com.jakewharton.rxbinding2.view.RxView.clicks(mBtnInvite)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onInviteClicked);
    }

    private void onInviteClicked(Object ev) throws Exception {
        showInviteSheet();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears any activities above an existing MainActivity in the task, and finish()
        // removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes TAB_FRIENDS as tab_index; from_activity_name and from_tag record where the user
        // came from.
        intent.putExtra("tab_index", MainActivity.TAB_FRIENDS);
        intent.putExtra("from_activity_name", "SignUpActivity");
        intent.putExtra("from_tag", "FindFriendsInviteActivity");
        startActivity(intent);
        finish();
    }
}
