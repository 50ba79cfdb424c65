/*
 * Shows the signed-in user's profile and sends each entry to its screen or dialog. onCreate sets
 * the tab labels, then fills the profile header, the new-version card and the rate dot. onResume
 * reads the profile again, so the header is refreshed each time the screen returns to the front.
 * The new-version card and the rate dot are set only in onCreate. Opening themes or the store for
 * a new version also posts a DotEvents event on the default EventBus.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.event.DotEvents;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.model.VersionChecker;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.plus.PlusPurchaseDialog;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.AccountActivity;
import com.zenrimex.cyvabex.settings.GeneralActivity;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.TabLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The "me" screen opened from the avatar of a main tab: profile header, membership offers,
 * themes, ringtones, sharing, memories, rating and the new version card. The views are bound by
 * UserCenterActivity_ViewBinding.
 */
public class UserCenterActivity extends BaseActivity {

    AvatarView mHeaderView;
    ImageView mVip;
    TextView mName;
    TextView mMobileNumber;
    VectorCompatTextView tvPremium;
    TabLayout mTabPlus;
    TabLayout mTabTheme;
    TabLayout mTabRingtone;
    TabLayout mTabShare;
    ImageView mIvRateUsRed;
    ImageView mUserNewVersionRed;
    CardView mMenu;
    CardView mMemory;
    CardView mNewVersion;
    CardView mRateUs;
    TextView mNewVersionText;
    CardView mCdMember;
    Space mSpace;

    /**
     * overridePendingTransition comes after startActivity so the slide-in pair applies to this
     * launch.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.normal_slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabPlus.setIconResId(R.drawable.ic_premium_large_meeting);
        mTabPlus.setText(R.string.CyvaBex_Plus);
        mTabTheme.setText(R.string.All_themes);
        mTabRingtone.setText(R.string.Ringtone);
        mTabShare.setText(R.string.Share);
        tvPremium.setText(R.string.CyvaBex_Premium);
        updateProfile();
        updateNewVersion();
        // The rate dot is decided once per creation. Within this instance only the rate-us click
        // hides it again.
        mIvRateUsRed.setVisibility(RateHelper.shouldShowRate(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the profile is refreshed here; the version card and the rate dot keep the state
        // onCreate gave them.
        updateProfile();
    }

    private void updateProfile() {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        String displayName = profileManager.getDisplayName();
        // TextUtils.isEmpty treats null like "", so a missing or blank display name shows the
        // default nickname string instead.
        mName.setText(TextUtils.isEmpty(displayName) ? getString(R.string.default_nick_name) : displayName);
        mMobileNumber.setText(profileManager.getPhoneNumber());
        // The avatar's text source is the display name, or the phone number when the name is
        // empty. For example, a name of "" and a phone of "555" passes "555".
        mHeaderView.setAvatarWithSize(profileManager.getUid(),
                profileManager.getThumbnailUrl(),
                profileManager.getThumbnailLocal(),
                profileManager.getHdAvatarUrl(),
                profileManager.getHdAvatarUrlLocal(),
                TextUtils.isEmpty(displayName) ? profileManager.getPhoneNumber() : displayName,
                ContextCompat.getColor(this, R.color.avatar_background_color), R.drawable.ic_avatar_placeholder_small);
        // The family, premium and plus due dates travel together in one Person, so updateVip sees
        // all three at once.
        mHeaderView.updateVip(new Person()
                .setFamilyDate(profileManager.getFamilyDue())
                .setPremiumDate(profileManager.getPremiumDue())
                .setPlusDate(profileManager.getPlusDue()));
    }

    /**
     * The card and its dot show only while a newer version than this one is known.
     */
    private void updateNewVersion() {
        String newVersion = VersionChecker.getNewVersionAvailable(this);
        // Both null and "" count as no newer version, and then the card and its dot are both gone.
        boolean available = !TextUtils.isEmpty(newVersion);
        mNewVersion.setVisibility(available ? View.VISIBLE : View.GONE);
        mUserNewVersionRed.setVisibility(available ? View.VISIBLE : View.GONE);
        if (available) {
            // The text is written only when the card is visible, so a hidden card keeps whatever
            // text it had.
            mNewVersionText.setText(newVersion);
        }
    }

    /**
     * One handler for every clickable entry; the view id tells them apart.
     */
    void onItemClicked(View view) {
        int id = view.getId();
        // The avatar and the whole header area lead to the same account screen.
        if (id == R.id.nav_avatar || id == R.id.nav_header_layout) {
            BaseActivity.openActivity(this, AccountActivity.class);
        } else if (id == R.id.tv_premium) {
            MembershipActivity.start(this);
        } else if (id == R.id.tab_cyvabex_plus) {
            // The purchasable flag is computed for the "userCenter" source and passed to the
            // dialog with this activity and its fragment manager.
            BaseDialogFragment.show(this, PlusPurchaseDialog.class, getSupportFragmentManager(),
                    PlusPurchaseDialog.isPurchasable("userCenter"));
        } else if (id == R.id.tab_theme) {
            BaseActivity.openActivity(this, ThemeActivity.class);
            // The theme dot event is posted right after the theme screen is started.
            EventBus.getDefault().post(new DotEvents.ThemeDotChangedEvent());
        } else if (id == R.id.tab_ringtone) {
            BaseActivity.openActivity(this, RingtonesActivity.class);
        } else if (id == R.id.tab_share) {
            ShareDialog.showShareSheet(this, getString(R.string.Invite),
                    new ShareParams.Builder(2, "userCenter",
                            new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText())
                                    .build())
                            .build());
        } else if (id == R.id.generalItem) {
            // In kids mode the settings open only after the parent's passcode.
            addDisposable(ProHelper.getInstance().checkKidsParentControl(this)
                    .filter(allowed -> allowed)
                    .subscribe(allowed -> BaseActivity.openActivity(this, GeneralActivity.class)));
        } else if (id == R.id.tv_memories) {
            RecollectionListActivity.start(this);
        } else if (id == R.id.tv_rateUs) {
            // The dot is hidden before the store opens. A new instance of this screen asks
            // RateHelper again.
            mIvRateUsRed.setVisibility(View.GONE);
            RateHelper.openStore(this, "userCenter");
        } else if (id == R.id.ll_user_center_new_version) {
            SocialLauncher.openAppStore(this);
            // The version dot event follows the store launch. The card itself stays visible in
            // this instance.
            EventBus.getDefault().post(new DotEvents.NewVersionDotChangedEvent());
        }
    }

    void showVipDialog() {
        // Works like the plus entry, but with PremiumDialog and its own "userCenter" purchasable
        // check.
        BaseDialogFragment.show(this, PremiumDialog.class, getSupportFragmentManager(),
                PremiumDialog.isPurchasable("userCenter"));
    }

    @Override
    protected String getTitleText() {
        // An empty string gives the base screen no title text.
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected boolean usesRealm() {
        // Returning false tells BaseActivity this screen does not use Realm.
        return false;
    }

    @Override
    public String getLogTag() {
        return "UserCenterActivity";
    }
}
