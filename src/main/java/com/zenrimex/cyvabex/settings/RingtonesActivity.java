/*
 * Hosts two ringtone pages, call and IM, under tabs and saves what the user picked on them. Each
 * RingtonesFragment reports its choice through setSelectedRingtone and refreshes the options menu.
 * onPrepareOptionsMenu then enables Save only while at least one choice is pending. On Save, any
 * choice that PremiumGuard rejects sends the user to a purchase flow instead of saving. Otherwise
 * both pending choices are written to RingtonePlayer and the activity finishes. The tab and page
 * listeners keep the TabLayout and the ViewPager on the same position.
 */
package com.zenrimex.cyvabex.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.plus.AdRewardUtils;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.RxPurchaseHelper;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.ui.ad.AdRewardsDialog;
import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;

import java.util.List;

public class RingtonesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.toolbar_layout)
    AppBarLayout appBarLayout;
    private TabLayout tabLayout;

    /**
     * Pending choices per type. null means nothing to save for that type.
     */
    private Ringtone2 callSelection;
    private Ringtone2 imSelection;

    /**
     * These values go to the fragments as "extra_ringtone_type" and to RingtonePlayer as the
     * storage type.
     */
    public static int TYPE_CALL = 0; // 通话铃声类型
    public static int TYPE_IM = 1; // 即时聊天铃声类型

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ringtones;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Ringtone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupTabLayout uses appBarLayout and setupViewPager uses viewPager, so both calls must
        // follow super.onCreate.
        setupTabLayout();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This detaches the listeners added in setupTabLayout and setupViewPager.
        tabLayout.removeOnTabSelectedListener(this);
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null) {
            // The fragments call invalidateOptionsMenu after every choice, so this check reruns
            // and keeps Save in step with the pending selections.
            if (!hasSelection()) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // 选中的铃声不可用时进入付费流程
            if ((callSelection != null && !PremiumGuard.canUseSetting(this, callSelection)) || (imSelection != null && !PremiumGuard.canUseSetting(this, imSelection))) {
                final String extras = PayTracker.joinKey("ringtones", "me");
                // In kids mode the user goes to the kids VIP page and the dialog flow is skipped.
                if (App.isKidsMode()) {
                    KidsVipWebViewActivity.start(this, true, extras, "ringtones");
                    return true;
                }
                RxPurchaseHelper<PremiumDialog> helper = new RxPurchaseHelper<>(this, PremiumDialog.class, getSupportFragmentManager(), PremiumDialog.createArguments(12, extras));
                // The ad-rewards dialog only shows when the purchase result is false, ad rewards
                // are enabled in config, and PremiumGuard still reports a restriction. None of
                // these filters reads the Boolean it receives except the first.
                addDisposable(helper.requestPurchase()
                        .filter(released -> !released).filter(released -> isPlusUser(released))
                        .filter(released -> checkPremium(released))
                        .map(released -> resolveSelectedItem(released))
                        .doOnNext(ringtone -> showAdRewards(ringtone))
                        .subscribe());
                return true;
            }
            // Each type is written only if a choice is pending, so an untouched page keeps its
            // stored ringtone.
            if (callSelection != null) {
                RingtonePlayer.setRingtone(this, TYPE_CALL, callSelection.getUriOrKey());
            }
            if (imSelection != null) {
                RingtonePlayer.setRingtone(this, TYPE_IM, imSelection.getUriOrKey());
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isPlusUser(Boolean released) throws Exception {
        return ConfigManager.getInstance().isAdRewards();
    }

    private boolean checkPremium(Boolean released) throws Exception {
        return PremiumGuard.isRestricted(this);
    }

    private Ringtone2 resolveSelectedItem(Boolean released) throws Exception {
        // The call choice is offered for ad rewards if it is the one blocked; otherwise the IM
        // choice is.
        return callSelection != null && !PremiumGuard.canUseSetting(this, callSelection) ? callSelection : imSelection;
    }

    private void showAdRewards(Ringtone2 ringtone) throws Exception {
        AdRewardsDialog.show(this, AdRewardUtils.ringtoneKey(ringtone));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each sync callback only moves the other widget when the positions differ. The echoed
        // callback then finds them equal, which stops an endless loop.
        if (position != tabLayout.getSelectedTabPosition()) {
            tabLayout.getTabAt(position).select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This mirrors onPageSelected so that tapping a tab changes the page.
        if (tab.getPosition() != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "RingtonesActivity";
    }

    public void setSelectedRingtone(int ringtoneType, Ringtone2 ringtone) {
        if (ringtoneType == TYPE_IM) {
            // Any type other than TYPE_IM is stored as the call choice. Passing null clears the
            // pending choice for that type.
            imSelection = ringtone;
        } else {
            callSelection = ringtone;
        }
    }

    private void setupTabLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The tab strip is taken from a separately inflated layout and appended under the toolbar,
        // which is why the app bar is switched to vertical.
        View tabView = inflater.inflate(R.layout.layout_ring_type_tab, null);
        tabLayout = tabView.findViewById(R.id.tab_layout);
        appBarLayout.setOrientation(LinearLayout.VERTICAL);
        appBarLayout.addView(tabLayout);
        tabLayout.addOnTabSelectedListener(this);
    }

    private void setupViewPager() {
        List<RingtonesFragment> fragments = com.google.common.collect.Lists.newArrayList();
        // Page 0 is the call list and page 1 the IM list. The tab order in layout_ring_type_tab
        // must match, because tabs and pages are synced by position.
        RingtonesFragment callFragment = new RingtonesFragment();
        Bundle callTypeArg = new Bundle();
        callTypeArg.putInt("extra_ringtone_type", TYPE_CALL);
        callFragment.setArguments(callTypeArg);
        fragments.add(callFragment);

        RingtonesFragment imFragment = new RingtonesFragment();
        Bundle imTypeArg = new Bundle();
        imTypeArg.putInt("extra_ringtone_type", TYPE_IM);
        imFragment.setArguments(imTypeArg);
        fragments.add(imFragment);

        RingtonesPagerAdapter adapter = new RingtonesPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    private boolean hasSelection() {
        // Save is possible while either type has a pending choice.
        return callSelection != null || imSelection != null;
    }

    /**
     * Serves the fixed fragment list built in setupViewPager. The page count always equals the list
     * size.
     */
    private static class RingtonesPagerAdapter extends FragmentPagerAdapter {
        private List<RingtonesFragment> fragments;

        RingtonesPagerAdapter(FragmentManager fm, List<RingtonesFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
