/*
 * Inflates min_operation_layer into a host container and keeps it in sync with a shared
 * OutCallInfo. User taps are reported to a single listener as string actions. attach must run
 * before any other method, since the container and every view reference come from it. refresh
 * inflates a new view, dropping the old one, and rebuilds it from info, which is why each toggle
 * writes to info before touching views. The bottom sheet shows the mute, statistic and more
 * controls when collapsed and the menu grid when expanded, and cross-fades between them while
 * sliding.
 */
package com.zenrimex.cyvabex.outcall;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.conf.view.SheetBehavior;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

import java.util.List;
import java.util.Locale;

public class OutCallOverlay implements View.OnClickListener {
    /**
     * Used for resources and layout choices; inflation itself uses the container's context.
     */
    private final Context context;
    private OutCallListener listener;

    private ViewGroup container;
    private View overlayView;
    /**
     * Shared with the caller and written by toggleMute, setStatus, setLoudspeaker,
     * setRecordingStatus, showAbnormal and the sheet callback, so populate can restore what the
     * user saw.
     */
    private OutCallInfo info;
    private OutCallViews views;

    public OutCallOverlay(Context context, OutCallInfo info) {
        this.context = context;
        this.info = info;
        this.views = new OutCallViews();
    }

    public void setListener(OutCallListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates and binds but does not populate; views show layout defaults until refresh or the
     * individual setters run.
     */
    public void attach(ViewGroup container) {
        this.container = container;
        inflateView();
    }

    /**
     * Each call replaces the view hierarchy, so references held from an earlier view go stale.
     */
    public void refresh() {
        inflateView();
        views.populate(context, info);
    }

    /**
     * For example, landscape on a large screen gets a peek padding of 0, and landscape on a small
     * screen with minor mode 1 gets the given padding. Portrait always gets the given padding.
     * This uses the context parameter, not the field.
     */
    public void adjustSheet(Context context, int inCallBottomPadding, int inCallMinorMode) {
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT &&
                (!UiUtils.isSmallScreen(context) || inCallMinorMode != 1)) {
            views.applySheetPeak(context, 0);
        } else {
            views.applySheetPeak(context, inCallBottomPadding);
        }
    }

    public boolean isShown() {
        // Requires attach to have run, since overlayView is only set there.
        return overlayView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        overlayView.setVisibility(View.VISIBLE);
        // The listener is told only after the view is visible.
        dispatchAction("shown");
    }

    public void setStatus(int status) {
        // info is updated first because applyStatus reads both the status and the regularCall flag
        // that setStatus may have just cleared.
        info.setStatus(status);
        views.applyStatus(info);
    }

    public void setTimerBase(long timerBase) {
        views.startTimer(timerBase);
    }

    /**
     * Stored in info as well so populate can restore the text after refresh; loading adds "..." to
     * the shown text.
     */
    public void setRecordingStatus(String label, boolean loading) {
        info.setStatusText(label);
        info.setRecording(loading);
        views.setStateText(label, loading);
    }

    public void resetTimer() {
        views.resetTimer();
    }

    public void onSheetStateChanged(int newState) {
    }

    /**
     * Also selects menu item 2 to match.
     */
    public void setLoudspeaker(boolean loudspeaker) {
        info.setLoudspeaker(loudspeaker);
        // Id 2 is the speaker item; only the menu reflects the change, because the collapsed
        // controls have no speaker button.
        views.setMenuItemSelected(2, loudspeaker);
    }

    public void setCallName(String name) {
        views.setName(name);
    }

    /**
     * Price and minutes go to the views only; info keeps its own values, which populate shows
     * after a refresh. The regularCall flag set here survives statuses 1 and 8 but is cleared by 2
     * to 7.
     */
    public void showAbnormal(String price, String minutes) {
        info.setRegularCall(true);
        views.infoLayout.setVisibility(View.VISIBLE);
        views.setPriceAndMinutes(price, minutes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button and the cancel button both report "end".
        if (id == R.id.cib_call_button_close) {
            dispatchAction("end");
        } else if (id == R.id.btn_cancel) {
            dispatchAction("end");
        } else if (id == R.id.cib_call_button_mute) {
            // The local mute state flips before the listener is told, so info already holds the
            // new value when "mute" arrives.
            toggleMute();
            dispatchAction("mute");
        } else if (id == R.id.btn_redial) {
            dispatchAction("redial");
        } else if (id == R.id.iv_statistic) {
            dispatchAction("statistic");
        } else if (id == R.id.call_name) {
            dispatchAction("launch_info");
        } else if (id == R.id.iv_regular_call) {
            dispatchAction("regular_call");
        }
    }

    private void toggleMute() {
        // Keeps info, the collapsed mute button and menu item 0 in step from one source value.
        boolean nextMute = !info.isMuted();
        info.setMuted(nextMute);
        views.setMuteSelected(nextMute);
    }

    private void bindListeners() {
        views.nameView.setOnClickListener(this);
        views.muteButton.setOnClickListener(this);
        views.statisticIcon.setOnClickListener(this);
        views.closeButton.setOnClickListener(this);
        views.regularCallIcon.setOnClickListener(this);
        views.cancelButton.setOnClickListener(this);
        views.redialButton.setOnClickListener(this);
        // Menu taps arrive as child clicks on cib_call_button, registered per cell by the adapter.
        views.menuAdapter.setOnItemChildClickListener((adapter, view, position) ->
                onMenuItemClick(adapter, view, position));
    }

    private void onMenuItemClick(BaseQuickAdapter adapter, View v, int position) {
        // A position with no item is ignored.
        OutCallMenuItem item = (OutCallMenuItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // item ids: 0 mute, 2 speaker, 4 contacts
        switch (item.getId()) {
            case 0:
                toggleMute();
                dispatchAction("mute");
                break;
            case 2:
                // Does not change loudspeaker; info and the item's selection change only through
                // setLoudspeaker.
                dispatchAction("audio");
                break;
            case 4:
                dispatchAction("contacts");
                break;
            default:
                break;
        }
    }

    private void inflateView() {
        // Detaches the previous overlay so repeated refresh calls do not stack copies in the
        // container.
        if (overlayView != null && overlayView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) overlayView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(overlayView);
            }
        }
        // Inflated without a root, then added with -1, -1, which is MATCH_PARENT for both width
        // and height.
        overlayView = LayoutInflater.from(container.getContext()).inflate(R.layout.min_operation_layer, null);
        container.addView(overlayView, -1, -1);
        // bind must come first: it creates the new views and the new menuAdapter that
        // bindListeners attaches to.
        views.bind(context, overlayView, info);
        bindListeners();
    }

    private void dispatchAction(String action, String... extras) {
        // The listener is read once into a local so a concurrent setListener cannot change it
        // between the check and the call.
        OutCallListener listener = this.listener;
        if (listener != null) {
            listener.onAction(action, extras);
        }
    }

    public interface OutCallListener {
        void onAction(String action, String... extras);
    }

    /**
     * Holds references into the currently inflated view only; every bind overwrites them.
     */
    private static class OutCallViews {
        private TextView nameView;
        private Chronometer timer;
        private ViewGroup infoLayout;
        private TextView priceView;
        private TextView minutesView;
        private ViewGroup sheetRoot;
        private ViewGroup sheetContainer;
        private ViewGroup sheetContent;
        private View sheetBar;
        private View sheetBarLand;
        private CircleButton muteButton;
        private CircleButton closeButton;
        private CircleButton moreButton;
        private ImageView statisticIcon;
        private RecyclerView menuList;
        private OutCallMenuAdapter menuAdapter;
        private SheetBehavior sheetBehavior;
        private View abnormalView;
        private ImageView regularCallIcon;
        private CircleButton cancelButton;
        private CircleButton redialButton;
        private View topMenu;

        public void bind(Context context, View host, OutCallInfo info) {
            // Runs before bindViews, so it stops the old view's chronometer while timer still
            // refers to it; on the first bind timer is null and this returns at once.
            resetTimer();
            bindViews(host);
            setupSheet(context, info);
        }

        public void populate(Context context, OutCallInfo info) {
            // The name line shows the contact address, that is the location, not the contact name.
            setName(info.getContactAddress());
            if (info.getCallMode() == 7) {
                startTimer(info.getStartBase());
            }
            // Non-empty status text replaces the timer display set just above.
            if (!TextUtils.isEmpty(info.getStatusText())) {
                setStateText(info.getStatusText(), info.isRecording());
            }
            setPriceAndMinutes(info.getPrice(), String.valueOf(info.getMinutes()));
            // Normalises the saved state: 4 stays collapsed, and any other value, including the
            // default-free 3, becomes expanded.
            int sheetState = info.getSheetState();
            if (sheetState != 4) {
                sheetState = 3;
            }
            sheetBehavior.setState(sheetState);
            // The expanded look is set directly here, with the collapsed controls hidden and the
            // menu faded fully in.
            if (sheetState == 3) {
                moreButton.setVisibility(View.INVISIBLE);
                statisticIcon.setVisibility(View.INVISIBLE);
                menuList.setVisibility(View.VISIBLE);
                fadeControls(1f);
            }
            // Rebuilt from info so mute and speaker selection survive re-inflation.
            menuAdapter.replaceItems(OutCallMenuItem.buildMenu(ViewUtils.isPortraitOrTablet(context), info.isMuted(), info.isLoudspeaker()));
            muteButton.setSelected(info.isMuted());
            // Runs after the menu is replaced because status 1 or 8 sets the enabled flag on the
            // new items; in the other order the new items would keep their default enabled state.
            applyStatus(info);
        }

        public void setTopMenuVisible(boolean visible) {
            // notifyDataSetChanged is needed because the diff ignores enabled, so changing only
            // that flag would not rebind any cell.
            UiUtils.setPanelVisible(visible, new View[]{topMenu});
            List<OutCallMenuItem> items = menuAdapter.getData();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setEnabled(visible);
            }
            menuAdapter.notifyDataSetChanged();
        }

        /**
         * Updates the first item with the id and stops; a missing id changes nothing.
         */
        public void setMenuItemSelected(int itemId, boolean loudspeaker) {
            List<OutCallMenuItem> items = menuAdapter.getData();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == itemId) {
                    items.get(i).setSelected(loudspeaker);
                    menuAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        public void setMuteSelected(boolean muted) {
            muteButton.setSelected(muted);
            setMenuItemSelected(0, muted);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setPriceAndMinutes(String price, String minutes) {
            // A null or empty price is shown as "0"; minutes are shown as given.
            price = TextUtils.isEmpty(price) ? "0" : price;
            priceView.setText(price);
            minutesView.setText(minutes);
        }

        public void startTimer(long startAt) {
            timer.setBase(startAt);
            timer.start();
        }

        /**
         * Base 0 is the mark resetTimer leaves. With empty text and a non-zero base the timer
         * resumes; with empty text and base 0 the display is cleared. Non-empty text stops the
         * timer, so ("Recording", true) shows "Recording...".
         */
        public void setStateText(CharSequence stateText, boolean loading) {
            if (TextUtils.isEmpty(stateText)) {
                if (timer.getBase() != 0L) {
                    timer.start();
                } else {
                    timer.setText("");
                }
            } else {
                timer.stop();
                CharSequence text = loading ? stateText.toString().concat("...") : stateText;
                timer.setText(text);
            }
        }

        /**
         * Timer is null before the first bindViews.
         */
        public void resetTimer() {
            if (timer == null) {
                return;
            }
            timer.stop();
            timer.setBase(0L);
            timer.setText("");
        }

        /**
         * Statuses 1 and 8 show the sheet and differ only in whether the menu is enabled. Statuses
         * 2 to 7, the same range OutCallInfo.setStatus clears regularCall for, swap the sheet for
         * the abnormal view. Any other value leaves the views unchanged.
         */
        public void applyStatus(OutCallInfo info) {
            switch (info.getStatus()) {
                case 1:
                    infoLayout.setVisibility(info.isRegularCall() ? View.VISIBLE : View.GONE);
                    sheetRoot.setVisibility(View.VISIBLE);
                    abnormalView.setVisibility(View.GONE);
                    setTopMenuVisible(true);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    infoLayout.setVisibility(View.GONE);
                    sheetRoot.setVisibility(View.GONE);
                    abnormalView.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    infoLayout.setVisibility(info.isRegularCall() ? View.VISIBLE : View.GONE);
                    sheetRoot.setVisibility(View.VISIBLE);
                    abnormalView.setVisibility(View.GONE);
                    setTopMenuVisible(false);
                    break;
                default:
                    break;
            }
        }

        /**
         * The peek grows by the same padding the content gets; for example, a padding of 48 px
         * raises the peek height by 48 px above the dimension value.
         */
        public void applySheetPeak(Context context, int inCallBottomPadding) {
            sheetContent.setPadding(0, 0, 0, inCallBottomPadding);
            sheetBehavior.setPeekHeight(context.getResources()
                    .getDimensionPixelOffset(R.dimen.jcconference_conference_sheet_peak_height) + inCallBottomPadding);
            abnormalView.setPadding(0, 0, 0, inCallBottomPadding);
        }

        private void bindViews(View host) {
            ((ImageView) host.findViewById(R.id.iv_min_call))
                    .setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            nameView = host.findViewById(R.id.call_name);
            timer = host.findViewById(R.id.call_state);
            infoLayout = host.findViewById(R.id.call_view_call_info);
            priceView = host.findViewById(R.id.tv_call_price);
            minutesView = host.findViewById(R.id.tv_call_minutes);
            sheetRoot = host.findViewById(R.id.sheet_root);
            sheetContainer = host.findViewById(R.id.sheet_container);
            sheetContent = host.findViewById(R.id.sheet_content);
            sheetBar = host.findViewById(R.id.sheet_bar);
            sheetBarLand = host.findViewById(R.id.sheet_bar_land);
            // sheetBarLand may be absent from a layout, which is why fadeControls checks it for
            // null.
            topMenu = host.findViewById(R.id.ll_call_top_menu);
            muteButton = host.findViewById(R.id.cib_call_button_mute);
            closeButton = host.findViewById(R.id.cib_call_button_close);
            moreButton = host.findViewById(R.id.cib_call_button_more);
            statisticIcon = host.findViewById(R.id.iv_statistic);
            menuList = host.findViewById(R.id.rcl_call_menu);
            abnormalView = host.findViewById(R.id.abnormal_view);
            regularCallIcon = host.findViewById(R.id.iv_regular_call);
            cancelButton = host.findViewById(R.id.btn_cancel);
            redialButton = host.findViewById(R.id.btn_redial);

            CircleButtonStyles.styleCallButton(muteButton, R.drawable.conf_mute_state);
            CircleButtonStyles.styleCallEnd(closeButton, R.drawable.call_decline_state);
            CircleButtonStyles.styleCallButton(moreButton, R.drawable.conf_more_state);

            CircleButtonStyles.styleRedialCancel(cancelButton, R.drawable.ic_conf_end_call);
            CircleButtonStyles.styleCallAnswer(redialButton, R.drawable.ic_call_voice_answer);
        }

        private void setupSheet(Context context, OutCallInfo info) {
            // The more button only expands the sheet; the callback then swaps the visible
            // controls.
            moreButton.setOnClickListener(this::onMoreClick);
            sheetBehavior = SheetBehavior.from(sheetContainer);
            // The slide mode depends on orientation and, in landscape, on whether the default
            // language is Arabic; the Arabic case also uses its own background.
            if (ViewUtils.isPortraitOrTablet(context)) {
                sheetBehavior.setSlideMode(2);
            } else {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                    sheetContainer.setBackgroundResource(R.drawable.bg_conf_panel_second_layer_land_ar);
                    sheetBehavior.setSlideMode(3);
                } else {
                    sheetBehavior.setSlideMode(4);
                }
            }
            sheetBehavior.setBottomSheetCallback(new SheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // 4: collapsed, 3: expanded, 1/2: moving between them
                    if (newState == 4 || newState == 3) {
                        // Only the settled states are saved, so populate never restores a
                        // half-moved sheet.
                        info.setSheetState(newState);
                    }
                    if (newState == 4) {
                        muteButton.setVisibility(View.VISIBLE);
                        statisticIcon.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.VISIBLE);
                        menuList.setVisibility(View.INVISIBLE);
                    } else if (newState == 3) {
                        muteButton.setVisibility(View.INVISIBLE);
                        statisticIcon.setVisibility(View.INVISIBLE);
                        moreButton.setVisibility(View.INVISIBLE);
                        menuList.setVisibility(View.VISIBLE);
                    } else if (newState == 1 || newState == 2) {
                        muteButton.setVisibility(View.VISIBLE);
                        statisticIcon.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.VISIBLE);
                        menuList.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset, float animationSlideOffset) {
                    // Negative offsets are ignored so fadeControls only ever gets values meant for
                    // the 0 to 1 fade.
                    if (animationSlideOffset < 0f) {
                        return;
                    }
                    fadeControls(animationSlideOffset);
                }
            });
            // Every new view starts collapsed; populate may then move it to expanded.
            sheetBehavior.setState(4);

            if (ViewUtils.isPortraitOrTablet(context)) {
                // Portrait uses 3 columns and landscape 3 rows, with scrolling disabled so the
                // menu stays fixed in its panel.
                menuList.setLayoutManager(new GridLayoutManager(context, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
            } else {
                menuList.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                });
            }
            DefaultItemAnimator animator = new DefaultItemAnimator();
            // Change animations are off so selection toggles and enabled changes rebind in place
            // without a cross-fade.
            animator.setSupportsChangeAnimations(false);
            menuList.setItemAnimator(animator);

            // The adapter starts empty and replaceItems inserts the whole default menu, with mute
            // and speaker unselected; populate later replaces it with values from info.
            menuAdapter = new OutCallMenuAdapter(Lists.newArrayList());
            menuAdapter.replaceItems(OutCallMenuItem.buildMenu(ViewUtils.isPortraitOrTablet(context),
                    false, false));
            menuList.setAdapter(menuAdapter);
        }

        private void onMoreClick(View v) {
            sheetBehavior.setState(3);
        }

        /**
         * For example, an offset of 0.25 leaves the collapsed controls at alpha 0.75 and brings
         * the menu and sheet bars to 0.25.
         */
        private void fadeControls(float fadeIn) {
            float fadeOut = 1f - fadeIn;
            muteButton.setAlpha(fadeOut);
            statisticIcon.setAlpha(fadeOut);
            moreButton.setAlpha(fadeOut);
            menuList.setAlpha(fadeIn);
            sheetBar.setAlpha(fadeIn);
            if (sheetBarLand != null) {
                sheetBarLand.setAlpha(fadeIn);
            }
        }
    }
}
