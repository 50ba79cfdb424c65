/*
 * Shows a conference's participants either as an audio grid or as video views split into a large
 * grid, a small strip and one fixed view, and keeps them in step with ConfInfo. Participant
 * callbacks and the confListener observer lead into onParticipantsChanged, notifyAudioRange and
 * onAudioStateChanged, which mostly end in refreshAdapters; that re-runs splitParticipants, feeds
 * the two ConfVideoAdapters and the fixed view, and recomputes the large grid's margins.
 * Screen-state and full-screen changes only post refreshLayoutState, which sets the small
 * container's bottom margin. Touches on the video views go through GestureDetectors: a long press
 * opens a participant menu whose choices become ConfManager calls, and a double tap changes the
 * pinned participant through togglePin. onActivityCreated builds the adapters before registering
 * listeners, and onDestroyView unregisters them and drops any pending refresh.
 */
package com.zenrimex.cyvabex.conf.conference;

import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.member.ConfMemberLog;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.conf.utils.OptionDialogUtils;
import com.zenrimex.cyvabex.conf.utils.OptionItem;
import com.zenrimex.cyvabex.dialog.MoreDialog;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.dialog.rx.RxEditTextDialogs;
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.media.ConfEngine;
import com.zenrimex.cyvabex.engine.ConfSettingsManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.fix.FixGridLayoutManager;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.OnlineStateRequest;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.infocard.InfoActivity;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.ScreenStateManager;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.cyvabex.R;
import com.cyvabex.databinding.ConfMenuHeaderBinding;
import com.cyvabex.ui.ColorUtils;
import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.ScreenUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the touch listener for the large list, the small list and the fixed view, as the
 * ConfInfo participant listener, and as a ScreenStateManager listener.
 */
public class ConfViewFragment extends ConfBaseFragment implements View.OnTouchListener, ConfInfo.ParticipantListener, ScreenStateManager.Listener {

    /**
     * Grid of all participants; it is visible only while the video participant list is empty.
     */
    @BindView(R.id.audio_focus_recycler_view)
    RecyclerView audioFocusRecyclerView;
    @BindView(R.id.fixed_video_voice_state)
    ImageView fixedVideoVoiceState;
    /**
     * Its height follows the orientation in updateSmallContainerHeight and its bottom margin
     * follows the screen state in updateSmallContainerMargin.
     */
    @BindView(R.id.small_video_container)
    ViewGroup mSmallVideoContainer;
    @BindView(R.id.video_large_recycler_view)
    RecyclerView videoLargeRecyclerView;
    @BindView(R.id.video_small_recycler_view)
    RecyclerView videoSmallRecyclerView;
    /**
     * Shows the participant that splitParticipants returns as fixed; updateFixedView hides it when
     * there is none.
     */
    @BindView(R.id.video_fixed_view)
    View videoFixedView;

    /**
     * A single instance, so that onDestroyView can remove any copy still queued on
     * DisplayNames.handler.
     */
    private final Runnable refreshRunnable = () -> refreshLayoutState();

    /**
     * Both listeners are kept in fields only so that removeChildListeners can detach exactly these
     * instances.
     */
    private RecyclerView.OnChildAttachStateChangeListener largeChildListener;
    private RecyclerView.OnChildAttachStateChangeListener smallChildListener;
    private ConfGridRvAdapter audioAdapter;
    private ConfVideoAdapter largeVideoAdapter;
    private ConfVideoAdapter smallVideoAdapter;
    private ConfFragment confFragment;
    /**
     * Each detector is created on the first touch of its view in onTouch and then reused.
     */
    private GestureDetector largeGestureDetector;
    private GestureDetector smallGestureDetector;
    private GestureDetector fixedGestureDetector;
    /**
     * Set once in onActivityCreated from the stored ConfMemberLog; it picks the state that is
     * reported for a single large video.
     */
    private boolean speakerTimeValid;

    /**
     * Registered on confInfo in onActivityCreated and removed in onDestroyView.
     */
    private final ConfInfo.ConfInfoObserver confListener = new ConfInfo.ConfInfoObserver() {
        @Override
        public void onConfStateChanged(int confStatus, int confMask) {
            // The audio mode is reapplied whenever the mask carries the audio-mode flag, including
            // the initial call with status 0.
            if (ConfInfo.isAudioMode(confMask)) {
                ConfManager.getInstance().applyAudioMode(confInfo, confInfo.getAudioMode());
            }
            // onActivityCreated calls this with status 0, so the initial call never reaches
            // refreshVolumes; only real status changes with the video-mode flag do.
            if (ConfInfo.isVideoMode(confMask) && confStatus != 0) {
                refreshVolumes();
            }
        }

        // Hands the current video-list state and the video count to onAudioStateChanged, which
        // switches between the audio grid and the video views.
        public void onVideoListChanged() {
            onAudioStateChanged(hasParticipants(), confInfo.getVideoCount());
        }

        @Override
        public void onFullScreenChanged(boolean speakerView, String uid) {
            // Only the small container's margin depends on full screen here, and it is posted
            // rather than run inline, so it runs once the current call has returned.
            scheduleRefresh();
        }

        public void onSpeakerViewChanged(boolean speakerView) {
            if (hasParticipants()) {
                // Speaker view with nobody pinned needs a full re-split; otherwise only the small
                // strip is redrawn and the fixed view is bound to the local participant.
                if (speakerView && TextUtils.isEmpty(confInfo.getFullScreenUserId())) {
                    refreshAdapters(ConfEngine.getInstance().getCurrentVolume());
                } else {
                    smallVideoAdapter.notifyDataSetChanged();
                    updateFixedView(confInfo.getLocalParticipant());
                }
            }
        }
    };

    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_view;
    }

    /**
     * Returns true; onActivityCreated reads ConfMemberLog through the realm field.
     */
    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields across configuration changes, while its views are
        // still torn down and rebuilt through onDestroyView and onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConfMemberLog confMemberLog = realm.where(ConfMemberLog.class).findFirst();
        // Valid only when a log exists and its expire time is still ahead of now; with no log, or
        // an expire time already past, the flag is false.
        speakerTimeValid = confMemberLog != null && confMemberLog.getExpireTime() > System.currentTimeMillis();

        // confFragment is bound first because the later callbacks call into it, and both adapters
        // exist before any listener is registered, since every callback reads them.
        bindConfFragment();
        setupAudioList();
        setupVideos();

        confInfo.addParticipantListener(this);
        confInfo.addObserver(confListener);
        // A synthetic call with status 0 and the current mode applies the audio mode once without
        // refreshing volumes.
        confListener.onConfStateChanged(0, confInfo.getMode());
        // Posts the first bottom-margin calculation for the small container.
        confListener.onFullScreenChanged(confInfo.isFullScreen(), confInfo.getFullScreenUserId());
        updateAudioListLayout();
        ScreenStateManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Every registration made in onActivityCreated is undone here before the views go away, so
        // no callback touches a destroyed view.
        confInfo.removeObserver(confListener);
        ScreenStateManager.getInstance().removeListener(this);
        // Drops a queued refreshLayoutState, which would otherwise read layout params after the
        // view is gone.
        DisplayNames.handler.removeCallbacks(refreshRunnable);
        confInfo.removeParticipantListener(this);
        removeChildListeners();
        super.onDestroyView();
    }

    @OnClick(R.id.blank_space)
    void onBlankSpaceClicked() {
        confFragment.toggleControls();
    }

    private void scheduleRefresh() {
        // Each call queues one more run; several calls before the handler runs lead to several
        // margin recalculations.
        DisplayNames.handler.post(refreshRunnable);
    }

    private void setupAudioList() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, the frequent notifyItemRangeChanged calls for voice levels
        // redraw items in place instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        audioFocusRecyclerView.setItemAnimator(animator);
        audioAdapter = new ConfGridRvAdapter(confInfo.getParticipants(), false);
        // The span count comes from clampSpanCount applied to the item count;
        // refreshAudioLayoutManager keeps it current later.
        audioFocusRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), clampSpanCount(audioAdapter.getItemCount())));
        audioFocusRecyclerView.setAdapter(audioAdapter);
        // The audio grid and the video views exclude each other: the grid shows only when there
        // are no video participants.
        audioFocusRecyclerView.setVisibility(hasParticipants() ? View.GONE : View.VISIBLE);

        // Also runs updateAudioListLayout, which places the audio grid below the top bar.
        updateSmallContainerHeight(portrait, screenHeight);
    }

    private void setupVideos() {
        List<ConfParticipant> largeVideoList;
        List<ConfParticipant> smallVideoList;
        ConfParticipant fixedVideo;
        // With video participants, ensureSpeakerSelected may pin someone before the split, so the
        // split sees the pin; without them all three targets stay empty.
        if (hasParticipants()) {
            ensureSpeakerSelected();
            ParticipantSplit split = splitParticipants(confInfo, portrait);
            largeVideoList = split.getLargeVideos();
            smallVideoList = split.getSmallVideos();
            fixedVideo = split.getFixedParticipant();
        } else {
            largeVideoList = com.google.common.collect.Lists.newArrayList();
            smallVideoList = com.google.common.collect.Lists.newArrayList();
            fixedVideo = null;
        }
        // The large adapter must exist before setupLargeVideoList and layoutLargeVideos, because
        // the span lookup and the margin math read its item count.
        largeVideoAdapter = new ConfVideoAdapter(R.layout.item_conf_video_large, largeVideoList, true, ConfInfo.isVideoMode(confInfo.getMode()));
        setupLargeVideoList();
        layoutLargeVideos();

        smallVideoAdapter = new ConfVideoAdapter(R.layout.item_conf_video_small, smallVideoList, false, ConfInfo.isVideoMode(confInfo.getMode()));
        setupSmallVideoList();
        // The voice-state icon uses a tinted copy of the drawable, so the tint does not spread to
        // other users of the same resource.
        fixedVideoVoiceState.setBackground(ColorUtils.createRippleBackground(requireContext(), 10000, -1, -1));
        fixedVideoVoiceState.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_conf_voice),
                ContextCompat.getColor(requireContext(), R.color.conf_voice_state)));
        updateFixedView(fixedVideo);
        // Being clickable makes the view consume ACTION_DOWN, so later events of the gesture keep
        // arriving and long press and double tap can be detected.
        videoFixedView.setOnTouchListener(this);
        videoFixedView.setClickable(true);
        videoFixedView.setFocusable(true);
    }

    private void setupLargeVideoList() {
        // No item animator and a view cache of 0 on the large list.
        videoLargeRecyclerView.setItemAnimator(null);
        videoLargeRecyclerView.setAdapter(largeVideoAdapter);
        videoLargeRecyclerView.setItemViewCacheSize(0);
        GridLayoutManager layoutManager;
        // Grid mode uses two columns with a span lookup; other modes use one uniform span per
        // item, counted by getLargeSpanCount.
        if (isGridLayout()) {
            layoutManager = new FixGridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Worked spans: 1 item fills the row; 2 items each fill a row; 3 items give
                    // one full row and then two halves; 4 or more items all take one column.
                    int itemCount = largeVideoAdapter.getItemCount();
                    if (position == 0 && itemCount <= 3) {
                        return 2;
                    } else if (position == 1 && itemCount < 3) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            layoutManager = new FixGridLayoutManager(getContext(), getLargeSpanCount());
        }
        videoLargeRecyclerView.setLayoutManager(layoutManager);
        videoLargeRecyclerView.setOnTouchListener(this);
        // Each large item that appears reports a state to ConfManager, and each one that leaves
        // reports 0.
        videoLargeRecyclerView.addOnChildAttachStateChangeListener(largeChildListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int pos = videoLargeRecyclerView.getChildAdapterPosition(view);
                // A negative position means the view has no adapter position, so no participant
                // can be looked up.
                if (pos < 0) {
                    return;
                }

                // A single large video gets a state that depends on the speaker mode and the member log
                int state = 3;
                // Worked cases for one item: speaker mode off with a valid log gives 4, off
                // without one gives 3, on without one gives 2, on with one gives 3; two or more
                // items always give 2.
                if (largeVideoAdapter.getItemCount() == 1) {
                    if (!ConfManager.getInstance().isSpeakerMode()) {
                        if (speakerTimeValid) {
                            state = 4;
                        }
                    } else if (!speakerTimeValid) {
                        state = 2;
                    }
                } else {
                    state = 2;
                }
                // requireNonNull makes a missing item at this position throw instead of passing
                // null to ConfManager.
                ConfManager.getInstance().updateParticipantState(Objects.requireNonNull(largeVideoAdapter.getItem(pos)), state);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int pos = videoLargeRecyclerView.getChildAdapterPosition(view);
                if (pos < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(Objects.requireNonNull(largeVideoAdapter.getItem(pos)), 0);
            }
        });
    }

    /**
     * Returns 1 for an empty list, the count itself for 1 to 4 items, and 3 for 5 or more; for
     * example 6 videos give 3 columns over 2 rows.
     */
    private int getLargeSpanCount() {
        int count = largeVideoAdapter.getItemCount();
        if (count == 0) {
            return 1;
        }
        if (count < 5) {
            return count;
        }

        return 3;
    }

    private void setupSmallVideoList() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        videoSmallRecyclerView.setItemAnimator(animator);
        videoSmallRecyclerView.setAdapter(smallVideoAdapter);
        videoSmallRecyclerView.setItemViewCacheSize(0);
        videoSmallRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), FixLinearLayoutManager.HORIZONTAL, true));
        videoSmallRecyclerView.setOnTouchListener(this);
        // Small items report state 1 when they appear and 0 when they leave, so ConfManager can
        // tell them apart from large ones.
        videoSmallRecyclerView.addOnChildAttachStateChangeListener(smallChildListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int pos = videoSmallRecyclerView.getChildAdapterPosition(view);
                if (pos < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(Objects.requireNonNull(smallVideoAdapter.getItem(pos)), 1);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int pos = videoSmallRecyclerView.getChildAdapterPosition(view);
                if (pos < 0) {
                    return;
                }
                ConfManager.getInstance().updateParticipantState(Objects.requireNonNull(smallVideoAdapter.getItem(pos)), 0);
            }
        });
    }

    private void updateSmallContainerHeight(boolean portrait, int screenHeight) {
        // 视频相关修改视频可见窗口大小
        updateAudioListLayout();
        ViewGroup.LayoutParams smallContainLp = mSmallVideoContainer.getLayoutParams();
        // Portrait fixes the container to the given screen height; landscape lets it fill the
        // parent.
        smallContainLp.height = portrait ? screenHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        mSmallVideoContainer.setLayoutParams(smallContainLp);
    }

    /**
     * Public so it can be called from outside; it sets only the audio grid's top margin and
     * height.
     */
    public void updateAudioListLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) audioFocusRecyclerView.getLayoutParams();

        // 顶部对齐
        layoutParams.topMargin = statusBarHeight + DensityUtils.dpToPx(getContext(), portrait ? 44 : (confInfo.isScreenShareEnabled() ? 54 : 0) + 86);
        // 填满屏幕
        layoutParams.height = portrait ? screenHeight - layoutParams.topMargin - DensityUtils.dpToPx(getContext(), 8) : ViewGroup.LayoutParams.WRAP_CONTENT;

        audioFocusRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * True when the video participant list is non-empty; the choice between the audio grid and the
     * video views turns on this.
     */
    private boolean hasParticipants() {
        return confInfo.getVideoParticipants().size() > 0;
    }

    /**
     * Centers the large grid by choosing its side and top margins from the real screen size, the
     * orientation and the item count.
     */
    private void layoutLargeVideos() {
        int itemCount = largeVideoAdapter.getItemCount();
        Context context = getContext();
        // Falls back to the application context so the display metrics can still be read while the
        // fragment is detached.
        if (getContext() == null) {
            context = App.getInstance();
        }
        DisplayMetrics metrics = ScreenUtils.getRealMetrics(context);
        int realScreenWidth = metrics.widthPixels;
        int realScreenHeight = metrics.heightPixels;
        int horizontalMargin = 0;
        int verticalMargin = 0;
        if (portrait) {
            int smallHeight = DensityUtils.dpToPx(getContext(), 88);
            // The area above the 88 dp strip is compared with the width, so the larger side gets
            // the centering margin; at density 3 with screenHeight 2000 and width 1080, 1736 >
            // 1080 gives a side margin of 12 and a top margin of (1736 - 1080 + 24) / 2 = 340.
            if (screenHeight - smallHeight > realScreenWidth) {
                horizontalMargin = DensityUtils.dpToPx(getContext(), 4);
                verticalMargin = (screenHeight - smallHeight - realScreenWidth + horizontalMargin * 2) / 2;
            } else {
                verticalMargin = DensityUtils.dpToPx(getContext(), 4);
                horizontalMargin = (realScreenWidth - screenHeight + smallHeight + verticalMargin * 2) / 2;
            }
        } else {
            int spaceWidth = DensityUtils.dpToPx(getContext(), 78);
            if (isGridLayout()) {
                // Two items get a wider 48 dp margin; every other count gets 14 dp.
                int margin = DensityUtils.dpToPx(getContext(), itemCount == 2 ? 48 : 14);
                float widthPercent = 0.5f;
                int itemWidth = (int) ((realScreenWidth - margin * 2) * (itemCount > 2 ? widthPercent : 1));
                // number of rows
                itemCount = itemCount < 2 ? 1 : (itemCount < 3 ? 2 : (itemCount < 4 ? 3 : (itemCount < 5 ? 2 : 3)));
                // Worked case at density 3 with 2000 x 1080 and 4 items: the item width is (2000 -
                // 84) * 0.5 = 958 over 2 rows, so (1080 - 234 - 1916) * 0.5 is negative and is
                // clamped to 0 below.
                verticalMargin = (int) ((realScreenHeight - spaceWidth - itemWidth * itemCount) * widthPercent);
                horizontalMargin = margin;
            } else {
                float heightPercent = 0.5f;
                int itemHeight;
                // Item height shrinks as the count grows: the height minus 78 dp, then minus 24,
                // 72 or 124 dp for fewer than 3, 3 or 4 items, or half of it minus 16 dp for 5 or
                // more.
                if (itemCount < 3) {
                    itemHeight = (realScreenHeight - spaceWidth - DensityUtils.dpToPx(getContext(), 24));
                } else if (itemCount < 4) {
                    itemHeight = (realScreenHeight - spaceWidth - DensityUtils.dpToPx(getContext(), 72));
                } else if (itemCount < 5) {
                    itemHeight = (realScreenHeight - spaceWidth - DensityUtils.dpToPx(getContext(), 124));
                } else {
                    itemHeight = (int) ((realScreenHeight - spaceWidth - DensityUtils.dpToPx(getContext(), 16)) * heightPercent);
                }
                // Worked case at density 3 with 2000 x 1080 and 2 items: itemHeight is 1080 - 234
                // - 72 = 774, the top margin is (1080 - 234 - 774) / 2 = 36 and the side margin is
                // (2000 - 1548) / 2 = 226.
                verticalMargin = (int) ((realScreenHeight - spaceWidth - itemHeight * (itemCount < 5 ? 1 : 2)) * heightPercent);
                horizontalMargin = (int) ((realScreenWidth - itemHeight * (itemCount < 5 ? itemCount : 3)) * heightPercent);
            }
        }
        // A negative margin, which the grid case can produce, is clamped to zero.
        if (horizontalMargin < 0) {
            horizontalMargin = 0;
        }
        if (verticalMargin < 0) {
            verticalMargin = 0;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoLargeRecyclerView.getLayoutParams();
        // New params are set only when the left or top margin differs, which avoids a layout
        // request when nothing moved; the right margin always equals the left one.
        if (lp.leftMargin != horizontalMargin || lp.topMargin != verticalMargin) {
            lp.rightMargin = horizontalMargin;
            lp.leftMargin = horizontalMargin;
            lp.topMargin = verticalMargin;
            videoLargeRecyclerView.setLayoutParams(lp);
        }

        // Only the non-grid manager is adjusted to the new count here; grid mode keeps the
        // two-column lookup from setupLargeVideoList.
        if (!isGridLayout()) {
            int size = getLargeSpanCount();
            GridLayoutManager manager = (GridLayoutManager) videoLargeRecyclerView.getLayoutManager();
            manager.setSpanCount(size);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * The parameter named totalHeight receives the ScreenStateManager state. Full screen gives no
     * bottom margin; otherwise the margin is bottomHeight, plus standHeight when the state is 1.
     * For example, state 1, standHeight 100 and bottomHeight 200 give 300, while any other state
     * gives 200.
     */
    private void updateSmallContainerMargin(int standHeight, int totalHeight, int bottomHeight) {
        // 视频相关修改视频可见窗口后重新计算需要调整的底部高度
        int bottom = 0;
        boolean videoMtcConf = confInfo.isFullScreen();
        if (!videoMtcConf) {
            if (totalHeight == 1) {
                bottom += standHeight;
            }
            bottom += bottomHeight;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSmallVideoContainer.getLayoutParams();
        lp.bottomMargin = bottom;
        mSmallVideoContainer.setLayoutParams(lp);
    }

    private void refreshLayoutState() {
        // Runs from refreshRunnable, so it reads these values when the handler gets to it, not
        // when the refresh was requested.
        updateSmallContainerMargin(ScreenStateManager.getInstance().getStandHeight(), ScreenStateManager.getInstance().getState(), confFragment.getBottomHeight());
    }

    private void removeChildListeners() {
        videoLargeRecyclerView.removeOnChildAttachStateChangeListener(largeChildListener);
        videoSmallRecyclerView.removeOnChildAttachStateChangeListener(smallChildListener);
    }

    /**
     * Gives every video participant other than isJtCamera ones the engine's current volume and
     * re-splits; the margin refresh is posted even when there are no video participants.
     */
    private void refreshVolumes() {
        if (hasParticipants()) {
            int currentVolume = ConfEngine.getInstance().getCurrentVolume();
            for (ConfParticipant v : confInfo.getParticipants()) {
                if (v.isJtCamera() || !v.isVideo()) {
                    continue;
                }
                v.setVolume(currentVolume);
            }
            refreshAdapters(currentVolume);
        }
        scheduleRefresh();
    }

    /**
     * The common refresh path: the pin is settled first so the split sees it, and
     * layoutLargeVideos runs right after the large adapter changes so the margins and spans match
     * the new count.
     */
    private void refreshAdapters(int currentVolume) {
        ensureSpeakerSelected();
        ParticipantSplit split = splitParticipants(confInfo, portrait);
        largeVideoAdapter.updateParticipants(split.getLargeVideos(), currentVolume, ConfInfo.isVideoMode(confInfo.getMode()));
        layoutLargeVideos();
        smallVideoAdapter.updateParticipants(split.getSmallVideos(), currentVolume, ConfInfo.isVideoMode(confInfo.getMode()));
        updateFixedView(split.getFixedParticipant());
    }

    private void updateFixedView(ConfParticipant fixedParticipant) {
        // The view is bound even for a null participant, and it is visible only when video
        // participants exist and a fixed participant was chosen.
        ConfVideoAdapter.bindVideoView(videoFixedView, fixedParticipant, ConfInfo.isVideoMode(confInfo.getMode()));
        videoFixedView.setVisibility(!hasParticipants() || fixedParticipant == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Tells the audio grid about a block inserted or removed at positionStart, sized by the list,
     * then checks whether the grid's span count must change.
     */
    private void notifyAudioRange(int positionStart, List<ConfParticipant> participants, boolean insert) {
        if (insert) {
            audioAdapter.notifyItemRangeInserted(positionStart, participants.size());
        } else {
            audioAdapter.notifyItemRangeRemoved(positionStart, participants.size());
        }
        refreshAudioLayoutManager();

        // The video views are re-split only when both the video count and the video participant
        // list show video.
        if (confInfo.getVideoCount() > 0 && hasParticipants()) {
            refreshAdapters(ConfEngine.getInstance().getCurrentVolume());
        }
    }

    private void onParticipantsChanged(int position, List<ConfParticipant> participants, int mask) {
        // Bit 0x20 marks a voice-level change; it and the other listed bits each redraw the
        // affected audio tiles.
        boolean voiceLevelChanged = (mask & 0x20) == 0x20;
        if (voiceLevelChanged
                || (mask & 8) == 8
                || (mask & 1) == 1
                || (mask & 2) == 2
                || (mask & 0x80) == 0x80
                || (mask & 0x200) == 0x200
                || (mask & 0x100) == 0x100) {
            audioAdapter.notifyItemRangeChanged(position, participants.size());
        }

        // The video lists are left alone while the video count and the video list disagree
        if (((mask & 4) == 4 || voiceLevelChanged) && (confInfo.getVideoCount() > 0) != hasParticipants()) {
            return;
        }

        if (hasParticipants()) {
            // Bit 4 is checked only for the video views: it causes no audio-tile redraw but does
            // trigger a video re-split.
            if (voiceLevelChanged
                    || (mask & 4) == 4
                    || (mask & 8) == 8
                    || (mask & 1) == 1
                    || (mask & 2) == 2
                    || (mask & 0x80) == 0x80
                    || (mask & 0x200) == 0x200
                    || (mask & 0x100) == 0x100) {
                int currentVolume = ConfEngine.getInstance().getCurrentVolume();
                // Unlike refreshVolumes, this sets the volume on every changed participant,
                // isJtCamera ones included.
                for (ConfParticipant participant : participants) {
                    participant.setVolume(currentVolume);
                }
                refreshAdapters(currentVolume);
            }
        }
    }

    /**
     * Normally a second request for the pinned participant unpins them; in low-performance mode
     * that request is ignored, so someone always stays pinned. For example, with A pinned, a tap
     * on A clears the pin normally but leaves A pinned in low-performance mode, and a tap on B
     * pins B in both modes.
     */
    private void togglePin(String participantId) {
        if (ProHelper.getInstance().isConfLowPerformance() && TextUtils.equals(participantId, confInfo.getFullScreenUserId())) {
            return;
        }
        if (!ProHelper.getInstance().isConfLowPerformance() && TextUtils.equals(participantId, confInfo.getFullScreenUserId())) {
            confInfo.setFullScreenUserId(null);
        } else {
            confInfo.setFullScreenUserId(participantId);
        }
        refreshAdapters(ConfEngine.getInstance().getCurrentVolume());
    }

    /**
     * A new FixGridLayoutManager replaces the old one only when the wanted span count differs, so
     * unchanged counts keep the current manager.
     */
    private void refreshAudioLayoutManager() {
        GridLayoutManager manager = (GridLayoutManager) Objects.requireNonNull(audioFocusRecyclerView.getLayoutManager());
        int targetSpan = clampSpanCount(audioAdapter.getItemCount());

        if (manager.getSpanCount() != targetSpan) {
            FixGridLayoutManager fixGridLayoutManager = new FixGridLayoutManager(getActivity(), targetSpan);
            audioFocusRecyclerView.setLayoutManager(fixGridLayoutManager);
        }
    }

    /**
     * Two transitions are handled: with video participants but a video count of 0, the audio grid
     * is hidden and the video views re-split; without video participants but a positive count, the
     * audio grid is shown, both video lists are emptied, the fixed view is hidden, and the
     * whiteboard is marked not shown when it has no id. Other combinations do nothing.
     */
    private void onAudioStateChanged(boolean hadParticipants, int spec) {
        if (hadParticipants) {
            if (spec == 0) {
                audioFocusRecyclerView.setVisibility(View.GONE);
                refreshAdapters(ConfEngine.getInstance().getCurrentVolume());
                confFragment.setControlsVisible(!confInfo.isFullScreen());
            }
        } else if (spec > 0) {
            audioFocusRecyclerView.setVisibility(View.VISIBLE);
            int currentVolume = ConfEngine.getInstance().getCurrentVolume();
            largeVideoAdapter.updateParticipants(com.google.common.collect.Lists.newArrayList(), currentVolume, ConfInfo.isVideoMode(confInfo.getMode()));
            smallVideoAdapter.updateParticipants(com.google.common.collect.Lists.newArrayList(), currentVolume, ConfInfo.isVideoMode(confInfo.getMode()));
            updateFixedView(null);
            if (TextUtils.isEmpty(confInfo.getWhiteboardId())) {
                confInfo.setWhiteboardShown(false);
            }
        }
    }

    /**
     * In low-performance video mode with nobody pinned, pins the first participant whose isVideo
     * holds; if none has video, the pin stays empty.
     */
    private void ensureSpeakerSelected() {
        if (!ProHelper.getInstance().isConfLowPerformance()) {
            return;
        }
        if (!ConfInfo.isVideoMode(confInfo.getMode())) {
            return;
        }
        if (!TextUtils.isEmpty(confInfo.getFullScreenUserId())) {
            return;
        }
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (participant.isVideo()) {
                confInfo.setFullScreenUserId(participant.getUid());
                break;
            }
        }
    }

    /**
     * Holds one result of splitParticipants: the large list, the small list and the fixed
     * participant, which may be null.
     */
    private static class ParticipantSplit {

        private final List<ConfParticipant> largeVideos;
        private final List<ConfParticipant> smallVideos;
        private final ConfParticipant fixedParticipant;

        ParticipantSplit(List<ConfParticipant> largeVideos, List<ConfParticipant> smallVideos,
                         ConfParticipant fixedParticipant) {
            this.largeVideos = largeVideos;
            this.smallVideos = smallVideos;
            this.fixedParticipant = fixedParticipant;
        }

        List<ConfParticipant> getLargeVideos() {
            return largeVideos;
        }

        List<ConfParticipant> getSmallVideos() {
            return smallVideos;
        }

        ConfParticipant getFixedParticipant() {
            return fixedParticipant;
        }
    }

    /**
     * Also writes to ConfInfo: in portrait it can set the pinned user, so later splits take the
     * pinned branch.
     */
    private ParticipantSplit splitParticipants(ConfInfo c, boolean portrait) {
        List<ConfParticipant> large = com.google.common.collect.Lists.newArrayList();
        List<ConfParticipant> small = com.google.common.collect.Lists.newArrayList();
        boolean videoMtcConf = ConfInfo.isVideoMode(c.getMode());
        ConfParticipant fixedView = null;

        if (hasParticipants()) {
            String speakerSub = c.getFullScreenUserId();
            List<ConfParticipant> subs = c.getParticipants();
            // With someone pinned, only matching uids go large, isJtCamera participants go to the
            // fixed slot, and the rest go small.
            if (!TextUtils.isEmpty(speakerSub)) {
                for (ConfParticipant sub : subs) {
                    if (TextUtils.equals(sub.getUid(), speakerSub)) {
                        large.add(sub);
                    } else if (sub.isJtCamera()) {
                        fixedView = sub;
                    } else {
                        small.add(sub);
                    }
                }
            } else {
                for (ConfParticipant sub : subs) {
                    // Without a pin, an isJtCamera participant goes to the fixed slot in video
                    // mode or without video, and goes large only outside video mode with video on.
                    if (sub.isJtCamera()) {
                        if (videoMtcConf || !sub.isVideo()) {
                            fixedView = sub;
                        } else {
                            large.add(sub);
                        }
                    } else if (videoMtcConf && sub.isVideo() && large.size() < 6) {
                        large.add(sub);
                    } else {
                        small.add(sub);
                    }
                }
                // When nothing went large, a fixed participant that has video takes the large slot
                // instead, so the large grid is not left empty.
                if (large.isEmpty() && fixedView != null && fixedView.isVideo()) {
                    large.add(fixedView);
                    fixedView = null;
                }
                // Pin the first large video and move the others to the small list
                if (portrait && large.size() > 1) {
                    Iterator<ConfParticipant> iterator = large.iterator();
                    // Pins the first large participant, then moves each later one into the small
                    // list, leaving exactly one large video in portrait.
                    c.setFullScreenUserId(iterator.next().getUid());
                    while (iterator.hasNext()) {
                        ConfParticipant next = iterator.next();
                        iterator.remove();
                        small.add(next);
                    }
                }
            }
        }
        return new ParticipantSplit(large, small, fixedView);
    }

    @Override
    public void onConfStatusChanged(boolean portrait, int screenHeight) {
        // The portrait and screenHeight parameters shadow the fields of the same names;
        // updateSmallContainerHeight below receives the parameters.
        super.onConfStatusChanged(portrait, screenHeight);

        // In a portrait video call that still shows several large videos, the first one goes to
        // togglePin, which re-splits and relayouts on its own; otherwise only the margins are
        // recomputed.
        if (portrait && isVideoCallMode() && largeVideoAdapter.getData().size() > 1) {
            ConfParticipant sub = largeVideoAdapter.getItem(0);
            togglePin(sub != null ? sub.getUid() : null);
        } else {
            layoutLargeVideos();
        }

        int currentVolume = ConfEngine.getInstance().getCurrentVolume();
        // Volumes are reset on video participants other than isJtCamera ones before the adapters
        // refresh, as in refreshVolumes.
        if (hasParticipants()) {
            for (ConfParticipant participant : confInfo.getParticipants()) {
                if (participant.isJtCamera() || !participant.isVideo()) {
                    continue;
                }
                participant.setVolume(currentVolume);
            }
        }
        refreshAdapters(currentVolume);

        updateSmallContainerHeight(portrait, screenHeight);
    }

    /**
     * True in video mode while the video participant list is non-empty; it gates double-tap
     * pinning.
     */
    private boolean isVideoCallMode() {
        return ConfInfo.isVideoMode(confInfo.getMode()) && hasParticipants();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are routed by the view they came from, each to its own detector; any other view
        // gets false, so the event is not consumed.
        if (v == videoLargeRecyclerView) {
            if (largeGestureDetector == null) {
                largeGestureDetector = new GestureDetector(v.getContext(),
                        new VideoRecyclerGestureListener(videoLargeRecyclerView, largeVideoAdapter, true));
            }
            return largeGestureDetector.onTouchEvent(event);
        } else if (v == videoSmallRecyclerView) {
            if (smallGestureDetector == null) {
                smallGestureDetector = new GestureDetector(v.getContext(),
                        new VideoRecyclerGestureListener(videoSmallRecyclerView, smallVideoAdapter, false));
            }
            return smallGestureDetector.onTouchEvent(event);
        } else if (v == videoFixedView) {
            if (fixedGestureDetector == null) {
                fixedGestureDetector = new GestureDetector(v.getContext(),
                        new FixedVideoGestureListener());
            }
            return fixedGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onParticipantsRangeChanged(int index, int count, int mask) {
        // Passes a subList view of the live participant list covering index to index + count.
        onParticipantsChanged(index, confInfo.getParticipants().subList(index, count + index), mask);
    }

    @Override
    public void onParticipantsRemoved(int position, List<ConfParticipant> participants) {
        notifyAudioRange(position, participants, false);
    }

    @Override
    public void onParticipantsAdded(int positionStart, List<ConfParticipant> participants) {
        notifyAudioRange(positionStart, participants, true);
    }

    @Override
    public void onParticipantAdded(int positionStart, ConfParticipant participant, boolean active) {
        // A single participant is wrapped in a one-element list, so the audio grid is told about a
        // block of size 1.
        notifyAudioRange(positionStart, com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), true);
    }

    @Override
    public void onParticipantRemoved(int positionStart, ConfParticipant participant, boolean active) {
        notifyAudioRange(positionStart, com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), false);
    }

    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant participant, int mask) {
        onParticipantsChanged(index, com.google.common.collect.Lists.newArrayList(new ConfParticipant[]{participant}), mask);
    }

    @Override
    public void onScreenStateChanged(int position, int active) {
        // Both arguments are ignored; the margin is recomputed from ScreenStateManager when the
        // posted run executes.
        scheduleRefresh();
    }

    /**
     * Does nothing for a position without an item. isJtCamera participants, and joined ones when
     * the local participant is chairman, get the action menu; everyone else gets the info card.
     */
    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) {
            return;
        }
        if (participant.isJtCamera() || (participant.isJoined() && confInfo.getLocalParticipant().isChairman())) {
            showParticipantMenu(participant);
        } else {
            showInfoCard(participant);
        }
    }

    private void showInfoCard(final ConfParticipant participant) {
        FragmentActivity activity = getActivity();
        // In kids mode, or without a live activity, no info card opens.
        if (!App.isKidsMode() && activity != null && !activity.isFinishing()) {
            InfoActivity.Companion.start(activity, Person.fromIdsAndAvatars((String) null, participant.getUid(), participant.getDisplayName(), participant.getThumbnailUrl(), (String) null), confInfo.getUid());
        }
    }

    /**
     * Each OptionItem uses its label resource as its id, and handleMenuChoice later branches on
     * that id.
     */
    private void showParticipantMenu(ConfParticipant participant) {
        List<OptionItem> list = new ArrayList<>();
        @ColorInt int quickAdapterTextColor = ColorUtils2.getAttrColor(requireContext(), android.R.attr.textColorPrimary);
        // Others get a request entry and, with a raised hand, hand-down; an isJtCamera participant
        // gets hand-up or hand-down only in kids mode when the local participant is not chairman.
        if (!participant.isJtCamera()) {
            list.add(new OptionItem(R.string.conf_menu_request, R.string.conf_menu_request, quickAdapterTextColor));
            if (participant.isHandUp()) {
                list.add(new OptionItem(R.string.conf_menu_hand_down, R.string.conf_menu_hand_down, quickAdapterTextColor));
            }
        } else if (!confInfo.getLocalParticipant().isChairman() && App.isKidsMode()) {
            if (participant.isHandUp()) {
                list.add(new OptionItem(R.string.conf_menu_hand_down, R.string.conf_menu_hand_down, quickAdapterTextColor));
            } else {
                list.add(new OptionItem(R.string.conf_menu_hand_up, R.string.conf_menu_hand_up, quickAdapterTextColor));
            }
        }
        // A muted isJtCamera participant gets the self-unmute label, any other muted participant
        // the plain unmute, and anyone unmuted the mute entry.
        if (participant.isMute()) {
            if (participant.isJtCamera()) {
                list.add(new OptionItem(R.string.conf_menu_unmute_self, R.string.conf_menu_unmute_self, quickAdapterTextColor));
            } else {
                list.add(new OptionItem(R.string.conf_menu_unmute, R.string.conf_menu_unmute, quickAdapterTextColor));
            }
        } else {
            list.add(new OptionItem(R.string.conf_menu_mute, R.string.conf_menu_mute, quickAdapterTextColor));
        }

        if (participant.isVideo()) {
            list.add(new OptionItem(R.string.conf_menu_video_off, R.string.conf_menu_video_off, quickAdapterTextColor));
        }
        // An isJtCamera participant also gets a camera switch or video-on entry and a denoise
        // toggle that reflects the current setting; others, in kids mode only, get a request for
        // video and a chat entry unless chat is disabled.
        if (participant.isJtCamera()) {
            if (participant.isVideo()) {
                list.add(new OptionItem(R.string.conf_menu_switch_camera, R.string.conf_menu_switch_camera, quickAdapterTextColor));
            } else {
                list.add(new OptionItem(R.string.conf_menu_video_on, R.string.conf_menu_video_on, quickAdapterTextColor));
            }

            if (ConfSettingsManager.getInstance(getContext()).isDenoiseEnabled()) {
                list.add(new OptionItem(R.string.conf_menu_setting_off, R.string.conf_menu_setting_off, quickAdapterTextColor));
            } else {
                list.add(new OptionItem(R.string.conf_menu_setting_on, R.string.conf_menu_setting_on, quickAdapterTextColor));
            }
        } else if (App.isKidsMode()) {
            if (!participant.isVideo()) {
                list.add(new OptionItem(R.string.conf_menu_request_video, R.string.conf_menu_request_video, quickAdapterTextColor));
            }
            if (!DeviceUtils.isChatDisabled()) {
                list.add(new OptionItem(R.string.conf_menu_chat, R.string.conf_menu_chat, quickAdapterTextColor));
            }
        }
        list.add(new OptionItem(R.string.conf_menu_rename, R.string.conf_menu_rename, quickAdapterTextColor));
        // Remove is offered for everyone except isJtCamera participants and is drawn in the
        // warning color.
        if (!participant.isJtCamera()) {
            list.add(new OptionItem(R.string.conf_menu_remove, R.string.conf_menu_remove, ContextCompat.getColor(requireContext(), R.color.conf_menu_warning)));
        }

        OptionDialogUtils.Companion.show(requireActivity(), list, new SingleChoiceGetHeaderViewFunction() {
            @Override
            public View createHeaderView(MoreDialog dialog) {
                ConfMenuHeaderBinding headerBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.conf_menu_header, null, false);
                headerBinding.avatar.setFromParticipant(participant);
                headerBinding.name.setText(participant.getDisplayName());
                return headerBinding.getRoot();
            }
        }).zipWith(Observable.just(participant), ContextRequest::new)
        .doOnNext(request -> handleMenuChoice(request))
        .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe();
    }

    /**
     * getFirst holds the chosen resource id and getSecond the participant from
     * showParticipantMenu.
     */
    private void handleMenuChoice(ContextRequest request) throws Exception {
        if (((Integer) request.getFirst()) == R.string.conf_menu_request) {
            showRequestDialog(((ConfParticipant) request.getSecond()).getUid(), ((ConfParticipant) request.getSecond()).getDisplayName());
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_mute) {
            ConfManager.getInstance().setMemberMuted(true, ((ConfParticipant) request.getSecond()).getUid());
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_unmute || ((Integer) request.getFirst()) == R.string.conf_menu_unmute_self) {
            if (((ConfParticipant) request.getSecond()).isJtCamera()) {
                ConfManager.getInstance().setSelfMute(false);
            } else {
                ConfManager.getInstance().setMemberMuted(false, ((ConfParticipant) request.getSecond()).getUid());
            }
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_remove) {
            ConfManager.getInstance().kick((ConfParticipant) request.getSecond());
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_video_off || ((Integer) request.getFirst()) == R.string.conf_menu_video_on) {
            // For an isJtCamera participant both video entries toggle the local camera; for others
            // only video-off acts, and video-on does nothing here.
            if (((ConfParticipant) request.getSecond()).isJtCamera()) {
                confFragment.toggleCameraWithPermission();
            } else if (((Integer) request.getFirst()) == R.string.conf_menu_video_off) {
                ConfManager.getInstance().setVideoEnabled(((ConfParticipant) request.getSecond()).getUid(), false);
            }
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_switch_camera) {
            CallCameraManager.getInstance().switchCamera();
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_request_video) {
            // A video request is refused with a toast showing the maximum video count when
            // canOpenVideo(false) fails.
            if (!confInfo.canOpenVideo(false)) {
                ToastUtils.showToast(getContext(), getString(R.string.conf_video_limit, confInfo.getMaxVideoCount()));
            } else {
                ConfManager.getInstance().setVideoEnabled(((ConfParticipant) request.getSecond()).getUid(), true);
            }
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_setting_on) {
            ConfSettingsManager.getInstance(getContext()).setDenoiseEnabled(true);
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_setting_off) {
            ConfSettingsManager.getInstance(getContext()).setDenoiseEnabled(false);
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_hand_up) {
            ConfManager.getInstance().setHandsRaised(com.google.common.collect.Lists.newArrayList(new String[]{((ConfParticipant) request.getSecond()).getUid()}), true);
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_hand_down) {
            ConfManager.getInstance().setHandsRaised(com.google.common.collect.Lists.newArrayList(new String[]{((ConfParticipant) request.getSecond()).getUid()}), false);
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_rename) {
            showRenameDialog(((ConfParticipant) request.getSecond()).getUid(), ((ConfParticipant) request.getSecond()).getDisplayName());
        } else if (((Integer) request.getFirst()) == R.string.conf_menu_chat) {
            ProHelper.getInstance().launchConfIMCheckPermission(requireContext(), confInfo, (ConfParticipant) request.getSecond());
        }
    }

    /**
     * The Boolean is ignored; the filter before the zip lets only a confirmation through.
     */
    private static ContextRequest combineResult(Boolean result, ContextRequest request) throws Exception {
        return request;
    }

    /**
     * Only a confirmed dialog sends the request; the zip pairs the confirmation with a
     * ContextRequest of uid and name, and hideLoading runs when the stream ends.
     */
    private void showRequestDialog(String to, String disPlayName) {
        new RxDialogs.Builder(this).setMessage(getString(R.string.conf_request_confirm, disPlayName)).setPositiveText(getString(R.string.confirm)).
            setNegativeText(getString(R.string.cancel)).build().show()
                .filter(aBoolean -> {
                    return aBoolean;
                })
                .zipWith(Observable.just(new ContextRequest(to, disPlayName)),
                        (aBoolean, request) -> combineResult(aBoolean, request))
                .doOnNext(request -> handleRequestConfirmed(request))
                .doOnTerminate(() -> hideLoading())
                .subscribe();
    }

    /**
     * getFirst is the target uid and getSecond the display name, as built in showRequestDialog.
     */
    private void handleRequestConfirmed(ContextRequest request) throws Exception {
        requestAction(((String) request.getFirst()), ((String) request.getSecond()));
    }

    private void requestAction(String to, String name) {
        // Errors are reported by onActionFailed and then replaced by an empty stream, so
        // subscribe() without an error handler never receives one; the stream is tied to the
        // view's lifetime.
        OnlineStateRequest.request(to)
                .doOnNext(result -> onActionSucceeded(result))
                .doOnError(throwable -> onActionFailed(name, throwable))
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private void onActionSucceeded(Boolean result) throws Exception {
        // The Boolean result is ignored; success is reported only in kids mode.
        if (App.isKidsMode()) {
            ToastUtils2.show(getContext(), R.string.conf_request_sent, com.cyvabex.R.drawable.ic_toast_success);
        }
    }

    private void onActionFailed(String name, Throwable throwable) throws Exception {
        if (App.isKidsMode()) {
            // Only in kids mode: error code -102 from MtcException shows the refused message with
            // the name, and any other failure shows the generic message.
            if (throwable instanceof MtcException && ((MtcException) throwable).getCode() == -102) {
                ToastUtils.showToast(getContext(), getString(R.string.conf_request_refused, name));
            } else {
                ToastUtils.showToast(getContext(), R.string.conf_request_failed);
            }
        }
    }

    private void showRenameDialog(String to, String name) {
        // The field starts with the current name and empty input is dropped; the pair holds the
        // new name first and the uid second, which rename receives as uid then name.
        new RxEditTextDialogs.Builder(requireActivity()).setTitle(getString(R.string.conf_menu_rename)).setPositiveText(getString(R.string.done)).
                setNegativeText(getString(R.string.cancel)).setText(name).build().show().filter(s -> !TextUtils.isEmpty(s)).zipWith(Observable.just(to), ContextRequest::new)
                .doOnNext(request -> {
                    ConfManager.getInstance().rename((String) request.getSecond(), (String) request.getFirst());
                }).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();
    }

    /**
     * Handles gestures on the fixed view: a long press opens the menu for the local participant.
     */
    private class FixedVideoGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showParticipantMenu(confInfo.getLocalParticipant());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In video call mode a double tap toggles the pin of the uid from JTProfileManager.
            if (isVideoCallMode()) {
                String itemID = JTProfileManager.getInstance().getUid();
                togglePin(itemID);
                return true;
            }
            return super.onDoubleTap(e);
        }
    }

    private void bindConfFragment() {
        // Takes the activity's current fragment; when it is not a ConfFragment, confFragment is
        // left as it was.
        ConfBaseFragment fragment = ((ConfActivity) requireActivity()).getCurrentFragment();
        if (fragment instanceof ConfFragment) {
            this.confFragment = ((ConfFragment) fragment);
        }
    }

    /**
     * Shared by the large and small lists; isLarge decides whether a single tap toggles the
     * controls.
     */
    private class VideoRecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final RecyclerView recyclerView;
        private final ConfVideoAdapter adapter;
        private final boolean isLarge;

        VideoRecyclerGestureListener(RecyclerView recyclerView, ConfVideoAdapter adapter, boolean isLarge) {
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            this.isLarge = isLarge;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The item is found from the touch point and its layout position, and onItemSelected
            // picks between the menu and the info card.
            View childUnder = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childUnder != null) {
                int position = recyclerView.getChildLayoutPosition(childUnder);
                onItemSelected(adapter, childUnder, position);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isLarge) {
                confFragment.toggleControls();
            }
            // Single taps are consumed on both lists, but only the large list toggles the
            // controls.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isVideoCallMode()) {
                View childUnder = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childUnder != null) {
                    int position = recyclerView.getChildLayoutPosition(childUnder);
                    // A position without an item passes null to togglePin, which then compares
                    // null with the pinned id.
                    ConfParticipant participant = adapter.getItem(position);
                    String itemID = participant != null ? participant.getUid() : null;
                    togglePin(itemID);
                    return true;
                }
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * Takes no arguments; all state comes from ConfInfo and the activity once the fragment is
     * attached.
     */
    public static ConfViewFragment newInstance() {
        return new ConfViewFragment();
    }
}
