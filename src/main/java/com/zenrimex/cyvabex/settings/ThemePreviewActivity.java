/*
 * Lets the user preview a color theme and a light, dark or automatic night mode before applying
 * them. onCreatePrepare loads the stored theme and sets it on the activity. onCreate then builds
 * one of two fixed theme lists from the "type" value, shows them as a horizontal strip through
 * ThemeTabAdapter and picks the starting row. Tapping a row runs onItemClick, which replaces the
 * shared theme field, moves the checkmark and redraws the chat and call previews with bindPreview,
 * either inside PreviewPagerAdapter pages or in two fixed views. The mode buttons change only this
 * activity's night mode; the done action in confirmTheme either stores both choices and opens
 * MainActivity or, for a theme the user may not use, starts the purchase flow.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.plus.AdRewardUtils;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.RxPurchaseHelper;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.theme.ThemeConfig;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.ui.ad.AdRewardsDialog;
import com.zenrimex.cyvabex.utils.DayNightUtils;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class ThemePreviewActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.fl_first)
    View viewFirstPreview;
    @BindView(R.id.fl_second)
    View viewSecondPreview;
    /**
     * The three mode buttons act as one radio group; updateModeButtons marks the one that matches
     * darkMode.
     */
    @BindView(R.id.lightButton)
    VectorCompatTextView lightButton;
    @BindView(R.id.darkButton)
    VectorCompatTextView darkButton;
    @BindView(R.id.autoButton)
    VectorCompatTextView autoButton;
    @BindView(R.id.darkModeControl)
    FrameLayout darkModeControl;

    private String title;
    private ThemeConfig theme;
    /**
     * Theme id that was current when the screen opened; onPrepareOptionsMenu compares against it
     * to decide whether there is anything to confirm.
     */
    private int savedThemeId;
    /**
     * Index of the selected row in the theme strip; ThemeTabAdapter reads it to place the
     * checkmark. It stays -1 until onCreate resolves it.
     */
    private int position = -1;
    private int viewPagerItem = 0;
    /**
     * Night mode being previewed, one of the AppCompatDelegate modes or
     * DayNightUtils.defaultDayNight(); it is stored only when the user confirms.
     */
    private int darkMode;

    /**
     * Shows two fixed preview pages for a single theme: page 0 is the chat screen and page 1 is
     * the call screen.
     */
    static class PreviewPagerAdapter extends PagerAdapter {
        private ThemeConfig theme;

        PreviewPagerAdapter(ThemeConfig theme) {
            this.theme = theme;
        }

        /**
         * Rebinds both pages to a new theme; because getItemPosition returns POSITION_NONE,
         * notifyDataSetChanged makes the pager destroy and re-instantiate each page.
         */
        void updateTheme(ThemeConfig theme) {
            this.theme = theme;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            @LayoutRes int layoutId;
            if (position == 0) {
                layoutId = R.layout.row_item_theme_preview_first;
            } else {
                layoutId = R.layout.row_item_theme_preview_second;
            }
            View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
            container.addView(view);
            // The view is added to the container before binding, and it is returned as the page
            // key that isViewFromObject matches by identity.
            bindPreview(container.getContext(), theme, view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full pager width.
            return 1;
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Pages are rebuilt whenever the previewed theme changes.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_theme_preview;
    }

    protected boolean isTransparent() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ThemePreviewActivity";
    }

    /**
     * State comes from savedInstanceState after recreation and from the Intent otherwise. Missing
     * extras fall back to position -1, type 1, page 0 and the stored day/night mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defaultPosition;
        int type;
        if (savedInstanceState != null) {
            defaultPosition = savedInstanceState.getInt("position");
            type = savedInstanceState.getInt("type");
            viewPagerItem = savedInstanceState.getInt("viewPagerItem");
            darkMode = savedInstanceState.getInt("darkMode");
        } else {
            defaultPosition = getIntent().getIntExtra("position", -1);
            type = getIntent().getIntExtra("type", 1);
            viewPagerItem = getIntent().getIntExtra("viewPagerItem", 0);
            darkMode = getIntent().getIntExtra("darkMode", DayNightUtils.loadDayNight(this));
        }

        @StringRes int prefTitle;
        ThemeConfig[] themes;
        // Type 2 selects the five personality themes; any other value, including the default 1,
        // selects the fourteen pure color themes.
        if (type == 2) {
            prefTitle = R.string.Theme_personality_type;
            themes = new ThemeConfig[]{
                    new ThemeConfig(this, R.style.Theme_Personality_Rats),
                    new ThemeConfig(this, R.style.Theme_Personality_Christmas),
                    new ThemeConfig(this, R.style.Theme_Personality_Material),
                    new ThemeConfig(this, R.style.Theme_Personality_Sea),
                    new ThemeConfig(this, R.style.Theme_Personality_Happiness),
            };
        } else {
            prefTitle = R.string.Theme_pure_type;
            themes = new ThemeConfig[]{
                    new ThemeConfig(this, R.style.Theme_Pure_Grey),
                    new ThemeConfig(this, R.style.Theme_Pure_RoseRed),
                    new ThemeConfig(this, R.style.Theme_Pure_DeepOrange),
                    new ThemeConfig(this, R.style.Theme_Pure_Orange),
                    new ThemeConfig(this, R.style.Theme_Pure_Yellow),
                    new ThemeConfig(this, R.style.Theme_Pure_LightGreen),
                    new ThemeConfig(this, R.style.Theme_Pure_Green),
                    new ThemeConfig(this, R.style.Theme_Pure_LightBlue),
                    new ThemeConfig(this, R.style.Theme_Pure_Blue),
                    new ThemeConfig(this, R.style.Theme_Pure_Indigo),
                    new ThemeConfig(this, R.style.Theme_Pure_Mint),
                    new ThemeConfig(this, R.style.Theme_Pure_Lavender),
                    new ThemeConfig(this, R.style.Theme_Pure_Pink),
                    new ThemeConfig(this, R.style.Theme_Pure_Magenta),
            };
        }

        title = getString(prefTitle);
        // theme here is the one loaded in onCreatePrepare, so the toolbar first shows the stored
        // theme color.
        UiUtils.setupToolbar(this, title, theme.getThemeColor());

        List<ThemeConfig> list = com.google.common.collect.Lists.newArrayList(themes);

        ThemeTabAdapter adapter = new ThemeTabAdapter(list);
        adapter.setOnItemClickListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        RecyclerView.LayoutManager layoutManager = new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);

        // viewPager is bound as optional. When the layout has no pager, the two previews are bound
        // directly into fl_first and fl_second.
        if (viewPager != null) {
            viewPager.setAdapter(new PreviewPagerAdapter(theme));
            // With only two pages, a limit of 2 keeps both pages alive, so swiping never
            // re-inflates a page.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(viewPagerItem, false);
        } else {
            bindPreview(this, theme, viewFirstPreview, 0);
            bindPreview(this, theme, viewSecondPreview, 1);
        }

        savedThemeId = theme.getThemeId();
        // The row of the stored theme is preferred, and a valid requested row overrides it. For
        // example, with defaultPosition -1 and the stored theme at index 3, the position is 3.
        // With defaultPosition 5, which holds a theme id above 0, the position is 5. With no match
        // and -1, the position is clamped to 0.
        position = adapter.indexOfTheme(savedThemeId, defaultPosition);
        if (defaultPosition >= 0 && adapter.themeIdAt(defaultPosition) > 0) {
            position = defaultPosition;
        }
        if (position < 0) {
            position = 0;
        }
        // Selects the starting row through the normal click path, passing a null view because no
        // row was tapped.
        onItemClick(adapter, null, position);
        updateModeButtons();
    }

    @Override
    public void onCreatePrepare() {
        super.onCreatePrepare();
        // setTheme affects only views inflated afterwards, so this relies on running before the
        // layout is set.
        theme = ThemeManager.getInstance().loadTheme(this);
        setTheme(theme.getAppTheme());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // type is read again from the Intent, which is still present after recreation, rather than
        // tracked in a field.
        outState.putInt("type", getIntent().getIntExtra("type", 1));
        outState.putInt("position", position);
        outState.putInt("darkMode", darkMode);
        if (viewPager != null) {
            // The page index is saved only when a pager exists; otherwise onCreate restores 0 from
            // a missing key.
            outState.putInt("viewPagerItem", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.lightButton)
    public void onLightButtonClicked(View view) {
        if (darkMode != AppCompatDelegate.MODE_NIGHT_NO) {
            darkMode = AppCompatDelegate.MODE_NIGHT_NO;
            applyDarkMode();
        }
    }

    @OnClick(R.id.darkButton)
    public void onDarkButtonClicked(View view) {
        if (darkMode != AppCompatDelegate.MODE_NIGHT_YES) {
            darkMode = AppCompatDelegate.MODE_NIGHT_YES;
            applyDarkMode();
        }
    }

    @OnClick(R.id.autoButton)
    public void onAutoButtonClicked(View view) {
        // "Auto" is whatever DayNightUtils.defaultDayNight() returns, so the button is a no-op
        // when that mode is already active.
        if (darkMode != DayNightUtils.defaultDayNight()) {
            darkMode = DayNightUtils.defaultDayNight();
            applyDarkMode();
        }
    }

    // Previews the chosen night mode on this activity only.
    private void applyDarkMode() {
        // setLocalNightMode can recreate this activity; darkMode, position and the page come back
        // through onSaveInstanceState.
        getDelegate().setLocalNightMode(darkMode);
        updateModeButtons();
        // Makes onPrepareOptionsMenu run again, so the done button becomes enabled as soon as the
        // mode differs from the stored one.
        invalidateOptionsMenu();
    }

    private void updateModeButtons() {
        int iconColorSelected = ContextCompat.getColor(this, R.color.text_color_primary);
        int iconColorUnselected = ContextCompat.getColor(this, R.color.text_color_secondary);
        lightButton.setSelected(darkMode == AppCompatDelegate.MODE_NIGHT_NO);
        lightButton.setTextColor(darkMode == AppCompatDelegate.MODE_NIGHT_NO ? iconColorSelected : iconColorUnselected);
        lightButton.setVectorDrawableStart(darkMode == AppCompatDelegate.MODE_NIGHT_NO ? R.drawable.ic_light_selected : R.drawable.ic_light_unselected);
        darkButton.setSelected(darkMode == AppCompatDelegate.MODE_NIGHT_YES);
        darkButton.setTextColor(darkMode == AppCompatDelegate.MODE_NIGHT_YES ? iconColorSelected : iconColorUnselected);
        darkButton.setVectorDrawableStart(darkMode == AppCompatDelegate.MODE_NIGHT_YES ? R.drawable.ic_dark_selected : R.drawable.ic_dark_unselected);
        // The auto state is compared against DayNightUtils.defaultDayNight() and not against a
        // fixed AppCompatDelegate constant.
        autoButton.setSelected(darkMode == DayNightUtils.defaultDayNight());
        autoButton.setTextColor(darkMode == DayNightUtils.defaultDayNight() ? iconColorSelected : iconColorUnselected);
        autoButton.setVectorDrawableStart(darkMode == DayNightUtils.defaultDayNight() ? R.drawable.ic_auto_selected : R.drawable.ic_auto_unselected);
    }

    /**
     * Stores the mode and applies it to the whole app, unlike applyDarkMode, which affects only
     * this activity.
     */
    private void saveDarkMode() {
        DayNightUtils.saveDayNight(this, darkMode);
        AppCompatDelegate.setDefaultNightMode(darkMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            confirmTheme();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The done icon is tinted with the previewed theme color. It is fully opaque and enabled
        // only when the theme or the night mode differs from what was stored, and drawn at about
        // half alpha (127 of 255) and disabled when nothing changed.
        MenuItem item = menu.findItem(R.id.action_done);
        if (item != null) {
            Drawable icon = item.getIcon();
            DrawableCompat.setTint(icon, theme.getThemeColor());

            if (theme.getThemeId() != savedThemeId || darkMode != DayNightUtils.loadDayNight(this)) {
                icon.setAlpha(255);
                item.setEnabled(true);
            } else {
                icon.setAlpha(127);
                item.setEnabled(false);
            }
        }
        return true;
    }

    private void confirmTheme() {
        // A theme the user may not use opens the purchase flow instead of being applied. In kids
        // mode a web page is shown instead of the purchase dialog.
        if (!PremiumGuard.canUseTheme(this, theme)) {
            String action = PayTracker.joinKey("themes", "me");
            if (App.isKidsMode()) {
                KidsVipWebViewActivity.start(this, true, action, "themes");
                return;
            }

            // requestPurchase emits a Boolean. The rewards dialog is shown only when that value is
            // false, ConfigManager reports ad rewards enabled and PremiumGuard still reports the
            // user as restricted. The subscription is registered through addDisposable.
            addDisposable(new RxPurchaseHelper<>(this, PremiumDialog.class, getSupportFragmentManager(), PremiumDialog.createArguments(11, action)).requestPurchase()
                    .filter(ThemePreviewActivity::isFalse)
                    .filter(ThemePreviewActivity::isVip)
                    .filter(this::canShowRewards)
                    .doOnNext(this::showAdRewards)
                    .subscribe()
            );

        } else {
            // The night mode is stored and applied app-wide first, then the theme is saved,
            // ThemeManager is reset, and the app returns to MainActivity on the calls tab.
            saveDarkMode();
            ThemeManager.getInstance().saveTheme(this, theme);
            ThemeManager.getInstance().reset();
            MainActivity.startWithTab(this, MainActivity.TAB_CALLS, "ThemePreviewActivity");
        }
    }

    /**
     * Keeps emissions whose value is false.
     */
    private static boolean isFalse(Boolean restored) throws Exception {
        return !restored;
    }

    /**
     * Ignores the emitted value and passes only while ad rewards are enabled in ConfigManager.
     */
    private static boolean isVip(Boolean restored) throws Exception {
        return ConfigManager.getInstance().isAdRewards();
    }

    /**
     * Ignores the emitted value and passes only while PremiumGuard reports the user as restricted.
     */
    private boolean canShowRewards(Boolean restored) throws Exception {
        return PremiumGuard.isRestricted(this);
    }

    private void showAdRewards(Boolean restored) throws Exception {
        // The reward is tied to the current theme through AdRewardUtils.themeKey.
        AdRewardsDialog.show(this, AdRewardUtils.themeKey(theme));
    }

    /**
     * Used both for taps and for the initial selection from onCreate. Tapping the current theme
     * does nothing, except for the grey theme, which is always applied again.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThemeConfig themeConfig = (ThemeConfig) adapter.getItem(position);
        if (themeConfig == null) {
            return;
        }
        int themeId = themeConfig.getThemeId();
        if (theme.getThemeId() == themeId && themeId != getResources().getInteger(R.integer.theme_grey)) {
            return;
        }
        theme = themeConfig;
        // The old and new rows are both refreshed so the checkmark moves. When the row does not
        // change, both calls refresh the same row.
        int oldPosition = this.position;
        this.position = position;

        adapter.notifyItemChanged(oldPosition);
        adapter.notifyItemChanged(position);
        if (viewPager != null) {
            ((PreviewPagerAdapter) viewPager.getAdapter()).updateTheme(theme);
        } else {
            bindPreview(this, themeConfig, viewFirstPreview, 0);
            bindPreview(this, themeConfig, viewSecondPreview, 1);
        }
        UiUtils.setupToolbar(this, title, theme.getThemeColor());
        invalidateOptionsMenu();
    }

    /**
     * An inner class rather than static, because bindItem reads the activity's position field to
     * decide which row shows the checkmark.
     */
    class ThemeTabAdapter extends BaseQuickAdapter<ThemeConfig, BaseViewHolder> {

        ThemeTabAdapter(List<ThemeConfig> datas) {
            super(R.layout.row_item_theme_tab, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, ThemeConfig item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, ThemeConfig themeConfig) {
            // A theme with no small thumbnail resource (0) is shown as a solid swatch of its theme
            // color.
            if (themeConfig.getThumbnailSmall() != 0) {
                helper.setImageResource(R.id.iv_thumb, themeConfig.getThumbnailSmall());
            } else {
                helper.setImageDrawable(R.id.iv_thumb, new ColorDrawable(themeConfig.getThemeColor()));
            }
            helper.setVisible(R.id.tv_text, false);
            helper.setVisible(R.id.iv_checked, helper.getLayoutPosition() == position);
        }

        /**
         * Scans the rows in order and returns the first one whose theme id matches, or
         * defaultPosition when none matches.
         */
        int indexOfTheme(int themeId, int defaultPosition) {
            int index = defaultPosition;
            for (int i = 0; i < getItemCount(); ++i) {
                if (getItem(i).getThemeId() == themeId) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        int themeIdAt(int position) {
            // Returns -1 for an index outside the list. For example, with 5 rows, index 5 or -1
            // yields -1, which fails the "> 0" check in onCreate.
            if (position < 0 || position > getItemCount() - 1) return -1;
            return getItem(position).getThemeId();
        }
    }

    /**
     * Page 0 tints the chat screen icons, outgoing bubbles, read and delivered marks, send button
     * and backgrounds. Page 1 sets only the call background. Any other position leaves the view
     * unchanged.
     */
    static void bindPreview(Context context, ThemeConfig theme, View view, int position) {
        switch (position) {
            case 0:
                ImageView ivBack = view.findViewById(R.id.iv_back);
                // The current drawable is replaced by a tinted copy taken from the view, so
                // binding the same view again retints from whatever drawable it then holds.
                ivBack.setImageDrawable(DrawableUtils.tintDrawableCopy(ivBack.getDrawable(), theme.getThemeColor()));

                ImageView ivVoice = view.findViewById(R.id.iv_voice_call);
                ivVoice.setImageDrawable(DrawableUtils.tintDrawableCopy(ivVoice.getDrawable(), theme.getThemeColor()));

                ImageView ivVideo = view.findViewById(R.id.iv_video_call);
                ivVideo.setImageDrawable(DrawableUtils.tintDrawableCopy(ivVideo.getDrawable(), theme.getThemeColor()));

                ImageView ivReply = view.findViewById(R.id.tv_reply);
                // Outgoing bubbles are rounded rectangles with a 53dp radius filled with the
                // theme's outgoing bubble color. The three bubbles are built the same way.
                ViewCompat.setBackground(ivReply, new StateDrawableBuilder(context)
                        .setShape(GradientDrawable.RECTANGLE)
                        .setCornerRadius((float) DensityUtils.dpToPx(context, 53.0F))
                        .setDefaultState()
                        .setColor(theme.getOutgoingBubbleColor())
                        .build());
                ImageView ivReplayStatus = view.findViewById(R.id.iv_replay_status);
                ivReplayStatus.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(context, R.drawable.ic_outgoing_msg_state_read), theme.getOutgoingBubbleColor()));

                ImageView ivReply2 = view.findViewById(R.id.tv_reply2);
                ViewCompat.setBackground(ivReply2, new StateDrawableBuilder(context)
                        .setShape(GradientDrawable.RECTANGLE)
                        .setCornerRadius((float) DensityUtils.dpToPx(context, 53.0F))
                        .setDefaultState()
                        .setColor(theme.getOutgoingBubbleColor())
                        .build());
                ImageView ivReplayStatus2 = view.findViewById(R.id.iv_replay_status2);
                ivReplayStatus2.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(context, R.drawable.ic_outgoing_msg_state_read), theme.getOutgoingBubbleColor()));

                ImageView ivReply3 = view.findViewById(R.id.tv_reply3);
                ViewCompat.setBackground(ivReply3, new StateDrawableBuilder(context)
                        .setShape(GradientDrawable.RECTANGLE)
                        .setCornerRadius((float) DensityUtils.dpToPx(context, 53.0F))
                        .setDefaultState()
                        .setColor(theme.getOutgoingBubbleColor())
                        .build());

                ImageView ivReplayStatus3 = view.findViewById(R.id.iv_replay_status3);
                // The third reply shows the delivered mark, while the first two show the read
                // mark.
                ivReplayStatus3.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(context, R.drawable.ic_outgoing_msg_state_delivered), theme.getOutgoingBubbleColor()));

                ImageView ivSend = view.findViewById(R.id.iv_send);
                ViewCompat.setBackground(ivSend, ThemeDrawables.createCircleBackground(context, theme.getThemeColor()));

                View llIm = view.findViewById(R.id.ll_im);
                // The pure preview background is set as a plain resource; any other background is
                // loaded through DrawableUtils.loadBitmapDrawable.
                if (theme.getImBackgroundThumbnail() == R.drawable.theme_im_background_pure_preview) {
                    llIm.setBackgroundResource(theme.getImBackgroundThumbnail());
                } else {
                    ViewCompat.setBackground(llIm, DrawableUtils.loadBitmapDrawable(context, theme.getImBackgroundThumbnail()));
                }
                ImageView tvIncomingMessage1 = view.findViewById(R.id.tv_incoming_message_1);
                ImageView tvIncomingMessage2 = view.findViewById(R.id.tv_incoming_message_2);
                ImageView tvIncomingMessage3 = view.findViewById(R.id.tv_incoming_message_3);
                // Incoming bubbles use the grey drawable when the theme has no IM background (0)
                // and the white drawable otherwise.
                if (theme.getImBackground() == 0) {
                    tvIncomingMessage1.setBackgroundResource(R.drawable.theme_im_grey_drawable);
                    tvIncomingMessage2.setBackgroundResource(R.drawable.theme_im_grey_drawable);
                    tvIncomingMessage3.setBackgroundResource(R.drawable.theme_im_grey_drawable);
                } else {
                    tvIncomingMessage1.setBackgroundResource(R.drawable.theme_im_white_drawable);
                    tvIncomingMessage2.setBackgroundResource(R.drawable.theme_im_white_drawable);
                    tvIncomingMessage3.setBackgroundResource(R.drawable.theme_im_white_drawable);
                }
                break;
            case 1:
                View rlCall = view.findViewById(R.id.rl_call);
                rlCall.setBackgroundResource(theme.getCallBackgroundThumbnail());
                break;
        }
    }

    /**
     * Passes only type and position, so viewPagerItem and darkMode fall back to page 0 and the
     * stored day/night mode.
     */
    public static void start(Context context, int type, int position) {
        Intent intent = new Intent();
        intent.setClass(context, ThemePreviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
