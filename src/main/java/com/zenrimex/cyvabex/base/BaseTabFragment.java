/*
 * Base class for the main-screen tab fragments. It manages the shared toolbar with the avatar, its
 * badge dot and the tab menu, plus the connection status banner, list padding and app-bar
 * scrolling rules. On view creation it registers with EventBus and draws the avatar and dot. It
 * then either posts markUiLoaded to MtcDelegate.handler or runs it at once, and markUiLoaded
 * drives the subclass hooks setupAdapter, setUpList and onTabSelected. newInstance picks the
 * concrete subclass from a tab index and stores the async flag that readArguments reads back.
 * onDestroyView unregisters and cancels the pending work on both handlers.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.DarkModeHelper;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.UserCenterActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.event.DotEvents;
import com.zenrimex.cyvabex.holder.IndexHolder;
import com.zenrimex.cyvabex.holder.SizeHolder;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.ui.tab.call.CallsFragment;
import com.zenrimex.cyvabex.ui.tab.discover.DiscoverBaseFragment;
import com.zenrimex.cyvabex.ui.tab.friend.FriendsFragment;
import com.zenrimex.cyvabex.ui.tab.meeting.MeetingFragment;
import com.zenrimex.cyvabex.ui.tab.message.MessageFragment;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses override getTabIndex, getRecyclerView and the empty hooks. The defaults return
 * TAB_CALLS and null and do nothing, so a subclass without a list gets no padding or nested-scroll
 * changes.
 */
public abstract class BaseTabFragment extends LazyLoadFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Bound optionally by the view binding, so this view and progressBarConnecting may be null in
     * layouts without a status bar; updateConnectionStatus checks both before use.
     */
    @BindView(R.id.status_disconnected)
    protected TextView tvDisconnected;

    @BindView(R.id.status_connecting)
    protected View progressBarConnecting;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.iv_toolbar_avatar_dot)
    ImageView avatarDot;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.iv_toolbar_avatar)
    AvatarView userAvatar;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It only carries the delayed connection status update and is emptied in
     * onDestroyView.
     */
    private Handler handler = new Handler();

    /**
     * Holds the last value given to updateBottomPadding so onViewCreated can apply it again to
     * every new view. It defaults to false, which gives 8dp of bottom padding.
     */
    private boolean extraBottomPadding;
    /**
     * Chooses the toolbar menu in setupToolbarMenu and is passed to openTabSearch, so each
     * subclass must return its own tab constant.
     */
    protected int getTabIndex() {
        return MainActivity.TAB_CALLS;
    }

    /**
     * Only markUiLoaded sets this, and only to true. isActive also requires a live view, so after
     * the view is destroyed the fragment reads as inactive even though this stays true.
     */
    private boolean uiLoaded;

    private boolean loadAsync;

    /**
     * Starts at -1 so the first status received always differs and gets applied; later repeats of
     * the same status are skipped.
     */
    private int connectionState = -1;

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // Defaults to true when the key is absent, so a fragment created without newInstance loads
        // its lists deferred.
        loadAsync = args.getBoolean("key_ui_load_async", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in options-menu callbacks in addition to the toolbar
        // listener installed by setupToolbarMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with unregister in onDestroyView because every subscriber touches
        // bound views that exist only between these two callbacks.
        EventBus.getDefault().register(this);
        refreshAvatar();
        updateAvatarDot();
        updateBottomPadding(extraBottomPadding);
        updateAppBarBehavior();
        // Posting defers list setup until after the current work on MtcDelegate.handler. If the
        // view is destroyed first, onDestroyView removes the pending runnable.
        if (loadAsync) {
            MtcDelegate.handler.post(deferredLoader);
        } else {
            markUiLoaded();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Removing deferredLoader keeps markUiLoaded from running against a destroyed view when
        // the view goes away before the posted load starts.
        MtcDelegate.handler.removeCallbacks(deferredLoader);
        // A null token removes every pending callback, so a delayed connection update cannot reach
        // views that are about to be unbound.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full-screen state can change with configuration, so the collapse, nested-scroll and drag
        // rules are worked out again.
        updateAppBarBehavior();
    }

    /**
     * The adapter is set up before the list that uses it, and onTabSelected runs last so it sees a
     * populated list.
     */
    protected void markUiLoaded() {
        uiLoaded = true;
        // The lists are built once the deferred load runs, so a tab opened in the background
        // does not query the realm while the first frame is drawn.
        setupAdapter();
        setUpList();
        onTabSelected();
    }

    protected boolean isUiLoaded() {
        return uiLoaded;
    }

    protected void setupAdapter() {
    }

    protected void setUpList() {
    }

    protected void onTabSelected() {
    }

    protected boolean isActive() {
        return uiLoaded && getView() != null;
    }

    protected boolean isViewReady() {
        return isActive();
    }

    /**
     * realm is inherited. It is used only while the UI is loaded, the view exists and the realm
     * has not been closed.
     */
    protected boolean isRealmOpen() {
        return isActive() && realm != null && !realm.isClosed();
    }

    public void scrollToUnread(int totalUnread) {
    }

    /**
     * Does nothing when a subclass supplies no RecyclerView.
     */
    protected void clearPendingScroll() {
        if (getRecyclerView() != null) {
            getRecyclerView().stopScroll();
        }
    }

    /**
     * Kept as a single Runnable instance because removeCallbacks matches by identity. A fresh
     * method reference passed to removeCallbacks would not cancel the one that was posted.
     */
    private Runnable deferredLoader = this::markUiLoaded;

    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        FragmentActivity activity = getActivity();
        // Menu actions are delegated to MainActivity. Under any other host the item is reported as
        // unhandled.
        if (!(activity instanceof MainActivity)) {
            return false;
        }
        if (item.getItemId() == R.id.action_add_friends) {
            ((MainActivity) activity).openAddFriends();
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            ((MainActivity) activity).openSearchFriends();
            return true;
        } else if (item.getItemId() == R.id.action_tab_search) {
            ((MainActivity) activity).openTabSearch(getTabIndex());
            return true;
        } else if (item.getItemId() == R.id.action_message) {
            // The popup is anchored to the toolbar view of the tapped item. The boolean chooses
            // the call-tab set of entries over the message-tab set.
            showAddPopupMenu(toolbar.findViewById(R.id.action_message), false);
            return true;
        } else if (item.getItemId() == R.id.action_call) {
            showAddPopupMenu(toolbar.findViewById(R.id.action_call), true);
            return true;
        } else if (item.getItemId() == R.id.action_gift) {
            ((MainActivity) activity).openGiftPage();
            return true;
        }
        return false;
    }

    protected void setupToolbarMenu() {
        // TAB_FRIENDS, TAB_CALLS and TAB_IM each get their own menu, and every other index,
        // including discover and single, falls through to menu_discover.
        int menuAddId = getTabIndex() == MainActivity.TAB_FRIENDS ? R.menu.menu_friends
                : getTabIndex() == MainActivity.TAB_CALLS ? R.menu.menu_call_calllog
                : getTabIndex() == MainActivity.TAB_IM ? R.menu.menu_message_calllog
                : R.menu.menu_discover;
        toolbar.inflateMenu(menuAddId);
        toolbar.setOnMenuItemClickListener(this);
        Menu menu = toolbar.getMenu();
        UiUtils.tintMenuIcons(getContext(), menu);

        // Outside App.isCyvaBexMode the gift action is hidden. This relies on the inflated menu
        // containing action_gift.
        if (!App.isCyvaBexMode()) {
            MenuItem giftItem = findMenuItem(R.id.action_gift);
            giftItem.setVisible(false);
        }
    }

    private MenuItem findMenuItem(int menuId) {
        Menu menu = toolbar.getMenu();
        return menu.findItem(menuId);
    }

    /**
     * Only vertical padding is set, and horizontal padding is reset to 0. For example, true on
     * FriendsFragment gives 0dp on top and 82dp at the bottom, while false on any other tab gives
     * 8dp on both.
     */
    private void updateBottomPadding(boolean extraBottomPadding) {
        this.extraBottomPadding = extraBottomPadding;
        if (getRecyclerView() != null) {
            int bottomHeight = extraBottomPadding ? 82 : 8;
            int topHeight = (this instanceof FriendsFragment) ? 0 : 8;
            getRecyclerView().setPadding(0, DensityUtils.dpToPx(getContext(), topHeight), 0, DensityUtils.dpToPx(getContext(), bottomHeight));
        }
    }

    @OnClick(R.id.iv_toolbar_avatar)
    void showDrawerLayout() {
        Activity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }
        startActivity(new Intent(activity, UserCenterActivity.class));
        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.normal_slide);
        EventTracker.trackEventPairs(activity, "mainAvatarClick");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRefreshedEvent(ProfileManager.ProfileRefreshEvent event) {
        // The avatar is redrawn only for the nickname or avatar URL and local-path keys, and the
        // dot only for the nickname, Ue.Facebook or Ue.Google keys. Other profile changes leave
        // the toolbar untouched.
        if (event.p.has("Basic.NickName") || event.p.has("thumbnailUrl")
                || event.p.has("hdAvatarUrl")
                || event.p.has("thumbnailLocal")
                || event.p.has("hdAvatarUrlLocal")) {
            refreshAvatar();
        }
        if (event.p.has("Basic.NickName") || event.p.has("Ue.Facebook") || event.p.has("Ue.Google")) {
            updateAvatarDot();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        // Handles the update event with the same key rules as the refresh event, so both event
        // kinds keep the toolbar in step.
        if (event.p.has("Basic.NickName") || event.p.has("thumbnailUrl")
                || event.p.has("hdAvatarUrl")
                || event.p.has("thumbnailLocal")
                || event.p.has("hdAvatarUrlLocal")) {
            refreshAvatar();
        }
        if (event.p.has("Basic.NickName") || event.p.has("Ue.Facebook") || event.p.has("Ue.Google")) {
            updateAvatarDot();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDotChanged(DotEvents.ThemeDotChangedEvent event) {
        updateAvatarDot();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVersionDotChanged(DotEvents.NewVersionDotChangedEvent event) {
        updateAvatarDot();
    }

    private void refreshAvatar() {
        // When the display name is empty the phone number is passed as the name, and the three
        // membership due dates go into a Person that drives the VIP marker.
        ProfileManager profileManager = ProfileManager.getInstance(requireContext());
        String displayName = profileManager.getDisplayName();
        userAvatar.setAvatarWithSize(profileManager.getUid(),
                profileManager.getThumbnailUrl(),
                profileManager.getThumbnailLocal(),
                profileManager.getHdAvatarUrl(),
                profileManager.getHdAvatarUrlLocal(),
                TextUtils.isEmpty(displayName) ? profileManager.getPhoneNumber() : displayName,
                ContextCompat.getColor(requireContext(), R.color.avatar_background_color), R.drawable.ic_avatar_placeholder_small);

        Person person = new Person()
                .setFamilyDate(profileManager.getFamilyDue())
                .setPremiumDate(profileManager.getPremiumDue())
                .setPlusDate(profileManager.getPlusDue());

        userAvatar.updateVip(person);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMtcCliConnectionNotificationChanged(SizeHolder holder) {
        // Each notification cancels the one still pending. Sizes up to 3 wait 3000 ms and larger
        // sizes apply at once. For example, size 2 followed by size 4 within three seconds drops
        // the 2 and shows the 4 immediately.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
                () -> onConnectionNotification(holder),
                holder.getSize() <= 3 ? 3000 : 0);
    }

    private void onConnectionNotification(SizeHolder holder) {
        updateConnectionStatus(holder.getSize());
    }

    /**
     * fullScreen is read once per call and captured by the drag callback. A configuration change
     * therefore has to call this again, which onConfigurationChanged does.
     */
    private void updateAppBarBehavior() {
        if (appBarLayout == null) {
            return;
        }
        boolean fullScreen = UiUtils.isFullScreen(requireContext());
        if (!fullScreen) {
            // When not full screen the app bar is collapsed without animation, and the list's
            // nested scrolling is turned off so scrolling cannot expand it.
            appBarLayout.setExpanded(false, false);
        }
        if (getRecyclerView() != null) {
            ViewCompat.setNestedScrollingEnabled(getRecyclerView(), fullScreen);
        }
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A default AppBarLayout.Behavior is installed when the layout has none, so the drag
        // callback always has something to attach to.
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.Behavior());
        }
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return fullScreen;
                }
            });
        }
    }

    protected void updateAvatarDot() {
        // The dot shows if any one holds: a theme mode above 0 outside meeting mode, dark mode
        // currently on, automatic dark mode configured, or a rate prompt due in meeting mode.
        boolean themeBadge = !App.isMeetingMode() && ThemeActivity.getThemeMode(getContext()) > 0;
        boolean autoOn = DarkModeHelper.isDarkModeOn(getContext());
        boolean autoConfigured = DarkModeHelper.isAutoDarkMode(getContext());
        boolean isRateAvailable = App.isMeetingMode() && RateHelper.shouldShowRate(getContext());
        avatarDot.setVisibility((themeBadge || autoOn || autoConfigured || isRateAvailable) ? View.VISIBLE : View.GONE);
    }

    private void updateConnectionStatus(int status) {
        // Repeated statuses return early, so the banner text and visibility change only on a real
        // transition.
        if (progressBarConnecting == null || tvDisconnected == null || connectionState == status) {
            return;
        }
        connectionState = status;
        switch (status) {
            case 1:
                progressBarConnecting.setVisibility(View.VISIBLE);
                // Status 1 shows the spinner and leaves the text visible only if it already was;
                // an INVISIBLE text becomes GONE.
                tvDisconnected.setVisibility(tvDisconnected.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            case 2:
                progressBarConnecting.setVisibility(View.VISIBLE);
                tvDisconnected.setVisibility(View.VISIBLE);
                tvDisconnected.setText(R.string.Connecting);
                break;
            case 3:
                progressBarConnecting.setVisibility(View.GONE);
                tvDisconnected.setVisibility(View.VISIBLE);
                tvDisconnected.setText(R.string.Not_connected);
                break;
            case 4:
                progressBarConnecting.setVisibility(View.GONE);
                tvDisconnected.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Entries are added with ids 5 or 6 first depending on the tab, then 7 and 8. A fourth entry
     * is added outside kids mode: id 9 on the call tab, id 10 otherwise. Icons are omitted when
     * AccountUtils says to hide them.
     */
    private void showAddPopupMenu(View v, boolean isCallTab) {
        boolean hideIcon = AccountUtils.shouldHideIcons(v.getContext());
        PopupMenu popupMenu = new PopupMenu(requireActivity(), v);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, isCallTab ? 5 : 6,
                0, R.string.menu_home_add).setIcon(hideIcon ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_menu_add), ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)));
        menu.add(Menu.NONE, 7,
                1, R.string.Add_friends).setIcon(hideIcon ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_friends_add), ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)));
        menu.add(Menu.NONE, 8, 2, R.string.menu_home_scan).setIcon(hideIcon ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_qrcode_scan), ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)));
        if (isCallTab && !App.isKidsMode()) {
            menu.add(Menu.NONE, 9, 3, R.string.Dialpad).setIcon(hideIcon ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_calls_dialpad), ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)));
        } else if (!App.isKidsMode()) {
            menu.add(Menu.NONE, 10, 4, R.string.conf_scheduled).setIcon(hideIcon ? null : DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_scheduled_meeting), ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)));
        }

        popupMenu.setOnMenuItemClickListener(item -> onPopupItemClicked(item));
        popupMenu.show();
    }

    /**
     * The tapped item's id is posted to RxBus as an IndexHolder for a subscriber elsewhere to act
     * on. Returning true marks the click consumed.
     */
    private static boolean onPopupItemClicked(MenuItem menuItem) {
        RxBus.getInstance().post(new IndexHolder(menuItem.getItemId()));
        return true;
    }

    /**
     * Index-taking hook, separate from the no-argument onTabSelected that markUiLoaded calls; the
     * base version ignores the index.
     */
    public void onTabSelected(int tabIndex) {

    }

    /**
     * By default the fragment never intercepts touches.
     */
    public boolean onTouchIntercept(MotionEvent ev) {
        return false;
    }

    /**
     * Animates the collapse. It needs a bound view, since appBarLayout is null after unbind.
     */
    protected void collapseAppBar() {
        appBarLayout.setExpanded(false, true);
    }

    /**
     * Index -1 and any unlisted index throw RuntimeException. TAB_DISCOVER needs the context for
     * its factory, and every created fragment receives the same arguments bundle carrying the
     * async flag.
     */
    public static BaseTabFragment newInstance(Context context, int tabIndex, boolean uiLoadAsync) {
        Bundle args = new Bundle();
        args.putBoolean("key_ui_load_async", uiLoadAsync);

        BaseTabFragment fragment;
        if (tabIndex == -1) {
            throw new RuntimeException("Empty tab index");
        } else if (tabIndex == MainActivity.TAB_FRIENDS) {
            fragment = new FriendsFragment();
        } else if (tabIndex == MainActivity.TAB_CALLS) {
            fragment = new CallsFragment();
        } else if (tabIndex == MainActivity.TAB_IM) {
            fragment = MessageFragment.newInstance();
        } else if (tabIndex == MainActivity.TAB_DISCOVER) {
            fragment = DiscoverBaseFragment.create(context);
        } else if (tabIndex == MainActivity.TAB_SINGLE) {
            fragment = new MeetingFragment();
        } else {
            throw new RuntimeException("Unknown tab index " + tabIndex);
        }

        fragment.setArguments(args);
        return fragment;
    }
}
