package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.holder.BadgeChangedEvent;
import com.zenrimex.cyvabex.holder.IndexHolder;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.main.BottomNavigationBar;
import com.zenrimex.cyvabex.main.BottomTab;
import com.zenrimex.cyvabex.main.DotBadge;
import com.zenrimex.cyvabex.main.OverflowBadge;
import com.zenrimex.cyvabex.main.TabBadge;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.ui.search.SearchFriendsActivity;
import com.zenrimex.cyvabex.ui.tabsearch.TabSearchActivity;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.R;

import global.juscall.android.main.DialpadActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The main screen: the tabs over a bottom bar with an unread badge on each. It also opens the
 * app links passed to it, and hands over to the welcome screen when there is no account or after
 * a manual logout.
 */
public class MainActivity extends BaseActionBarActivity implements BottomNavigationBar.OnNavigationBarChangeListener {

    /**
     * Not a tab: starting with it keeps the tab that is showing.
     */
    public static final int PAGE_HOME = 0;
    public static final int TAB_FRIENDS = 1;
    public static final int TAB_CALLS = 2;
    public static final int TAB_IM = 3;
    public static final int TAB_DISCOVER = 4;
    /**
     * The new / join meeting tab of ui.tab.meeting.
     */
    public static final int TAB_SINGLE = 5;
    /**
     * The meeting flavour's tab, made by ProHelper.
     */
    public static final int TAB_MEETING = 6;

    private static final String EXTRA_TAB_INDEX = "tab_index";
    private static final String EXTRA_FROM_TAG = "from_tag";
    private static final String EXTRA_MANUAL_LOGOUT = "fromManualLogout";
    private static final String KEY_CURRENT_TAB = "key_current_tab";

    private static final int REQUEST_ADD_FRIENDS = 2;

    private BottomNavigationBar navigationBar;
    private int[] tabs;
    private final SparseArray<TabBadge> badges = new SparseArray<>();
    private int currentTab = PAGE_HOME;

    public static void launchFromTag(Activity activity, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        activity.startActivity(intent);
    }

    /**
     * Works from any context: a main screen already running is brought to the front on the tab.
     */
    public static void launchTab(Context context, int tab, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_INDEX, tab);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        context.startActivity(intent);
    }

    /**
     * Like launchTab, within the caller's task.
     */
    public static void launchTabKeepTask(Activity activity, int tab, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_INDEX, tab);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        activity.startActivity(intent);
    }

    /**
     * Clears the task, so every screen is built again (after a language change).
     */
    public static void launchTabWithTag(Context context, int tab, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_TAB_INDEX, tab);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP without SINGLE_TOP finishes a running main screen and creates it again, so it picks
     * up a changed theme.
     */
    public static void startWithTab(Activity activity, int tab, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TAB_INDEX, tab);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        activity.startActivity(intent);
    }

    /**
     * The bundle's extras go with the intent; fromManualLogout=true lands on the welcome screen.
     */
    public static void launchWithBundle(Context context, Bundle bundle, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_FROM_TAG, tag);
        context.startActivity(intent);
    }

    /**
     * The link is handed to AppLinkUtils once the main screen is up.
     */
    public static void launchWithUri(Activity activity, Uri uri, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(uri);
        intent.putExtra(EXTRA_FROM_TAG, tag);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, int page) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_INDEX, page);
        activity.startActivity(intent);
    }

    public static void startContacts(Activity activity) {
        start(activity, TAB_FRIENDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (openWelcomeIfLoggedOut(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_main);
        navigationBar = findViewById(R.id.bottom_navigation_bar);
        tabs = getTabs();
        for (int tab : tabs) {
            BottomTab bottomTab = new BottomTab(getTabIcon(tab));
            // Discover shows a dot for the web page's red dots, the others an unread count.
            TabBadge badge = tab == TAB_DISCOVER ? new DotBadge() : new OverflowBadge();
            bottomTab.addBadge(badge);
            badges.put(tab, badge);
            navigationBar.addTab(bottomTab);
        }
        navigationBar.buildTabs();
        navigationBar.setOnNavigationBarChangeListener(this);

        int tab = savedInstanceState == null ? TAB_CALLS
                : savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_CALLS);
        if (indexOfTab(tab) < 0) {
            tab = tabs[0];
        }
        addTabs();
        selectTab(tab);

        // The tab fragments post their unread counts; the add menu of the tab toolbar posts the
        // chosen item.
        bindLifecycle(RxBus.getInstance().observeType(BadgeChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBadgeChanged));
        bindLifecycle(RxBus.getInstance().observeType(IndexHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAddMenuItem));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (openWelcomeIfLoggedOut(intent)) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Without a signed-in user, or after a manual logout, the welcome screen of this flavour is opened by
     * its action and this screen finishes.
     */
    private boolean openWelcomeIfLoggedOut(Intent intent) {
        boolean manualLogout = intent.getBooleanExtra(EXTRA_MANUAL_LOGOUT, false);
        if (!manualLogout && !TextUtils.isEmpty(AppPrefs.getLoginedUser(this))) {
            return false;
        }
        Intent welcome = new Intent(LaunchActivity.getLaunchAction());
        welcome.setPackage(getPackageName());
        welcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(welcome);
        finish();
        return true;
    }

    private void handleIntent(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_FROM_TAG);
        logDebug("from " + tag);
        int tab = intent.getIntExtra(EXTRA_TAB_INDEX, PAGE_HOME);
        if (tab != PAGE_HOME) {
            selectTab(tab);
        }
        Uri uri = intent.getData();
        if (uri != null) {
            // Cleared so that a recreated screen does not open the link again.
            intent.setData(null);
            AppLinkUtils.handleAppLink(this, this, uri, tag);
        }
    }

    private static int[] getTabs() {
        if (App.isMeetingMode()) {
            return new int[]{TAB_MEETING, TAB_FRIENDS, TAB_IM};
        }
        return new int[]{TAB_FRIENDS, TAB_CALLS, TAB_IM, TAB_DISCOVER, TAB_SINGLE};
    }

    private static int getTabIcon(int tab) {
        switch (tab) {
            case TAB_FRIENDS:
                return R.drawable.ic_friends_friend;
            case TAB_CALLS:
                return R.drawable.ic_cyvabex_voice_call;
            case TAB_IM:
                return R.drawable.ic_message_action;
            case TAB_DISCOVER:
                return R.drawable.ic_discover_qrcode;
            default:
                return R.drawable.ic_meeting_on;
        }
    }

    private int indexOfTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == tab) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tab this flavour does not have is ignored.
     */
    private void selectTab(int tab) {
        int index = indexOfTab(tab);
        if (index < 0) {
            return;
        }
        navigationBar.setCurrentBar(index);
    }

    @Override
    public void onTabClick(int nowIndex, int preIndex) {
    }

    @Override
    public void onTabChanged(int nowIndex, int preIndex) {
        showTab(tabs[nowIndex]);
    }

    private static String fragmentTag(int tab) {
        return "tab_" + tab;
    }

    /**
     * Every tab's fragment is added hidden at start, so each loads its list and posts its unread
     * count before it is first shown; after a recreation the fragment manager gives them back by tag.
     */
    private void addTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int tab : tabs) {
            if (fragmentManager.findFragmentByTag(fragmentTag(tab)) == null) {
                BaseTabFragment fragment = createTab(tab);
                transaction.add(R.id.fragment_container, fragment, fragmentTag(tab)).hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The tabs are only hidden and shown, so each keeps its state.
     */
    private void showTab(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int other : tabs) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag(other));
            if (other != tab && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        BaseTabFragment fragment = (BaseTabFragment) fragmentManager.findFragmentByTag(fragmentTag(tab));
        transaction.show(fragment);
        transaction.commitNowAllowingStateLoss();
        currentTab = tab;
        fragment.onTabSelected(tab);
    }

    private BaseTabFragment createTab(int tab) {
        if (tab == TAB_FRIENDS && App.isKidsMode()) {
            return ProHelper.getInstance().getKidsTabFragment();
        }
        if (tab != TAB_MEETING) {
            return BaseTabFragment.newInstance(this, tab, true);
        }
        BaseTabFragment fragment = ProHelper.getInstance().getMeetingTabFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_ui_load_async", true);
        fragment.setArguments(args);
        return fragment;
    }

    private void onBadgeChanged(BadgeChangedEvent event) {
        updateBadge(event.getTab(), event.getCount());
    }

    private void updateBadge(int tab, int count) {
        TabBadge badge = badges.get(tab);
        if (badge == null) {
            return;
        }
        if (badge instanceof OverflowBadge) {
            ((OverflowBadge) badge).setText(count > 99 ? "99+" : String.valueOf(count));
        }
        if (count > 0) {
            badge.show();
        } else {
            badge.hide();
        }
    }

    /**
     * The count of red dots on the discover web page.
     */
    public void updateDiscoverBadge(int count) {
        updateBadge(TAB_DISCOVER, count);
    }

    /**
     * Items of the add menu in the tab toolbar (BaseTabFragment.showAddPopupMenu).
     */
    private void onAddMenuItem(IndexHolder holder) {
        switch (holder.getIndex()) {
            case 5:
            case 6:
                ChooseUserActivity.start(this, false, 2, false, false, getString(R.string.menu_home_add));
                break;
            case 7:
                openAddFriends();
                break;
            case 8:
                MainPermissions.requestCamera(this);
                break;
            case 9:
                DialpadActivity.launch(this);
                break;
            case 10:
                ConfScheduledActivity.start(this, null);
                break;
            default:
                break;
        }
    }

    public void openAddFriends() {
        AddFriendsActivity.start(this, REQUEST_ADD_FRIENDS);
    }

    /**
     * The search item of the discover toolbar: find people to add.
     */
    public void openSearchFriends() {
        SearchFriendsActivity.Companion.start(this, "main");
    }

    public void openTabSearch(int tab) {
        TabSearchActivity.start(this, tab);
    }

    public void openGiftPage() {
        BridgeWebViewActivity.start(this, this, BaseWebViewActivity.GIFT_BOX_URL, "main");
    }

    /**
     * Camera permission held or granted (MainPermissions): scan a QR code.
     */
    public void openQrScanner() {
        startActivity(new Intent(this, ScanQRActivity.class));
    }

    /**
     * Camera permission refused for good: explain and offer the app settings.
     */
    public void showCameraPermissionDialog() {
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_camera),
                getString(R.string.Permission_content_qr), null);
    }

    @Override
    public String getLogTag() {
        return "MainActivity";
    }
}
