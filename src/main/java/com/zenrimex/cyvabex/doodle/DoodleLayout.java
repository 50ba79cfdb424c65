/*
 * Runs the doodle screen. It holds a square DoodleView canvas whose side is the longer screen
 * edge, a StickerView above it, and a button row for brush, eraser, color, sticker, face mode,
 * share and exit, each with its panel. Canvas touches pass through TouchGestureDetector into
 * onStart, onMove, onTap and onFinish, which draw with the current paint and report points to the
 * DoodleListener and the chat listener. Remote strokes arrive as DoodleData: beginStroke prepares
 * a Stroke, addAction collects its points, and the last point replays them. Whole recordings
 * replay either step by step through PlaybackHandler or in one pass through playRecorded, and the
 * playing flag blocks touch input while they run.
 */
package com.zenrimex.cyvabex.doodle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.view.SheetBehavior;
import com.zenrimex.cyvabex.doodle.sticker.StickerAddEvent;
import com.zenrimex.cyvabex.doodle.sticker.StickerRemoveEvent;
import com.zenrimex.cyvabex.doodle.sticker.StickerTouchEvent;
import com.zenrimex.cyvabex.doodle.sticker.StickerView;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleStickerItem;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerGroup;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerManager;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerPagerAdapter;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.ClickThrottle;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout;
import com.zenrimex.cyvabex.view.doodle.LinearRectColorSelectFrame;
import com.zenrimex.cyvabex.view.doodle.MultiImageLayout;
import com.zenrimex.cyvabex.view.doodle.PaintWidthLayout;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.SquareImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoodleLayout extends FrameLayout implements TouchGestureDetector.GestureListener {

    /**
     * Shared by every DoodleLayout in the process, so ids of locally placed stickers keep rising
     * across layouts. incrementAndGet hands out 1 first, which keeps these stickers apart from id
     * 0, the id that restoreAction treats as a picture to paint into the canvas.
     */
    private static AtomicInteger stickerIdCounter = new AtomicInteger();

    /**
     * ButterKnife.bind in initViews fills these fields, so none of the bound views can be used
     * before the layout is inflated there.
     */
    @BindView(R.id.sticker)
    SquareImageView mStickerButton;
    @BindView(R.id.stroke)
    SquareImageView mStrokeButton;
    @BindView(R.id.eraser)
    SquareImageView mEraserButton;
    @BindView(R.id.onlineShare)
    SquareImageView mOnlineShare;
    @BindView(R.id.color)
    SquareImageView mColorButton;
    @BindView(R.id.doodle_exit)
    SquareImageView mDoodleExit;
    @BindView(R.id.face_mode)
    SquareImageView mFaceModeButton;
    @BindView(R.id.layout_func)
    RelativeLayout layoutFuc;
    /**
     * Built in code in initViews and added at child index 0, so it draws under the inflated
     * sticker layer and the button row.
     */
    private DoodleView canvasView;
    /**
     * Turns canvas touches into the GestureListener callbacks of this class. syncToolState and the
     * clear dialog read its mode to decide which tool button is lit.
     */
    private TouchGestureDetector doodleTool;
    /**
     * Non-null only while the sticker sheet is attached. setDoodleStyle checks it so the button
     * row stays hidden under an open sheet, and applyLayoutWidth gives it the tool area width.
     */
    private View stickerListView;
    private Paint strokePaint;
    private Paint eraserPaint;
    /**
     * Path of the local stroke in progress: onStart moves it to the first point, onMove extends
     * it, and onFinish and onTap reset it for the next stroke.
     */
    private Path path;
    private SheetBehavior sheetBehavior;
    /**
     * Points of the remote stroke being received. A first-flagged point replaces the list, and a
     * last-flagged point hands the whole list to currentStroke through playActions.
     */
    private List<Action> actions; // all actions
    private MovesPlayListener movesPlayListener;
    private DoodleListener doodleListener;
    private ObjectAnimator roundFrameAnimator;
    private ObjectAnimator operationAnimator;
    private ObjectAnimator colorFadeAnimator;
    /**
     * beginStroke sets currentStroke and playActions consumes it. playingStroke is the stroke the
     * replay thread last picked up, so stopPlayback can mark it stopped and end that thread's
     * loop.
     */
    private Stroke currentStroke, playingStroke;
    /**
     * Built once by showFaceModeToast and reused, so a new face mode message replaces the text of
     * the same toast instead of queueing another one.
     */
    private Toast toast;
    private View faceModeNotifyView;
    private AlertDialog confirmDialog;
    private AlertDialog faceIntroDialog;
    private AlertDialog clearDialog;

    @BindView(R.id.sticker_layout)
    StickerView mStickerView;
    @BindView(R.id.layout_paint_width)
    PaintWidthLayout layoutPaintWidth;
    @BindView(R.id.layout_eraser_width)
    MultiImageLayout layoutEraserWidth;
    /**
     * True from startPlayback or playRecorded until stopPlayback. handleTouch ignores canvas
     * touches while it is set, and showToolButtons leaves the color button as it is.
     */
    private boolean playing;
    /**
     * Width levels in the units StrokeWidths uses, not pixels. The Paint gets half the level times
     * the screen density, so 14 on a density-3 screen gives 14 / 2 * 3 = 21 px.
     */
    private int paintWidth = 14, eraserWidth = 14;
    private float density;
    @BindView(R.id.layout_round_select_frame)
    LinearRectColorSelectFrame layoutRoundSelectFrame;
    @BindView(R.id.layout_color_select_view_pager)
    ColorSelectViewPagerLayout layoutColorSelectViewPager;
    @BindView(R.id.operation_container)
    ViewGroup mOperationContainer;
    @BindView(R.id.button_container)
    ViewGroup mButtonContainer;
    /**
     * Set by a data_name_clean message and cleared by any other. The stroke replay thread checks
     * it before each point, then clears the canvas through ActionHandler and stops.
     */
    private boolean dataCleaned;
    /**
     * Turned off by playJson and back on by stopPlayback unless the style is 2. handleTouch passes
     * touches to the detector only while it is true.
     */
    private boolean enabled = true;
    private int color;
    /**
     * -1 until the first data message after attach. Only that first message stamps it, and
     * onDetachedFromWindow resets it, so isRecentTouch measures from the first message since
     * attach.
     */
    private long lastTouchTime = -1;
    /**
     * Color and stroke width of the current tool as strings, rewritten by updateParams whenever
     * the tool, width or color changes. While erasing, the color entry holds the text eraser.
     */
    private Map<String, String> params = com.google.common.collect.Maps.newHashMap();
    /**
     * Chooses eraserPaint over strokePaint for local strokes and taps, and is reported as
     * actionType 1 in onStrokeBegin.
     */
    private boolean eraseMode;
    /**
     * The listener of a chat doodle, told of strokes as they are drawn.
     */
    private com.zenrimex.cyvabex.doodle.DoodleListener chatDoodleListener;
    /**
     * At 1, stickers added by addItem keep their size. Any other value is applied once through
     * scaleBy after the sticker is centered.
     */
    private float stickerDefaultScale = 1f;
    /**
     * The delayed stopPlayback posted by playRecorded. It is kept so a new replay or release can
     * remove the pending callback before it ends the wrong replay.
     */
    private Runnable recordedPlayEnd;

    /**
     * Chooses the visible buttons: 2 hides the button row and exit, 1 adds the face mode button,
     * and 3 drops the sticker button. Under style 2, stopPlayback also leaves a disabled layout
     * disabled with its tools hidden.
     */
    private int style = 0;

    /**
     * setFaceMode stores self && !active here. It is true only after this side turns face mode
     * off, and false after any peer change or any turn-on.
     */
    private boolean faceModeActive;

    /**
     * Handles a tap on a sticker in the sheet. A locked sticker opens an unlock dialog; otherwise
     * the sticker is placed at the canvas centre, announced on RxBus, and a premium one may show a
     * hint once.
     */
    private StickerPagerAdapter.OnStickerClickListener stickerPagerListener = new StickerPagerAdapter.OnStickerClickListener() {
        @Override
        public void onStickerClick(DoodleStickerItem stickerItem) {
            // Drops taps that ClickThrottle reports as too quick after the last one, so a fast
            // double tap cannot place two stickers.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            // Kids mode and the normal app offer different unlock screens, but both tell the
            // DoodleListener through onDialogDismissed when the dialog goes away.
            if (!PremiumGuard.canUseDoodleSticker(getContext(), stickerItem)) {
                // Key built by PayTracker that both unlock paths pass on with their purchase
                // screen.
                String source = PayTracker.joinKey("stickersCalls", "call");
                if (App.isKidsMode()) {
                    BasicConfirmDialogFragment.show((FragmentActivity) getContext(),
                            "DialogFragmentStickersUnlock",
                            BasicConfirmDialogFragment.createArguments(getContext()
                                            .getString(R.string.exclusive_stickers),
                                    getContext()
                                            .getString(R.string.exclusive_stickers_kids_description),
                                    getContext().getString(R.string.unlock),
                                    getContext().getString(R.string.not_now),
                                    true, false),
                            new BasicConfirmDialogFragment.Callback() {
                                @Override
                                public void onConfirm() {
                                    // Opens the kids VIP web page with the same source key and a
                                    // stickers tag.
                                    KidsVipWebViewActivity.start(getContext(), true, source, "stickers");
                                }

                                @Override
                                public void onDismissed() {
                                    if (doodleListener != null) {
                                        doodleListener.onDialogDismissed();
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                } else {
                    BasicConfirmDialogFragment.show((FragmentActivity) getContext(),
                            "DialogFragmentStickersUnlock",
                            BasicConfirmDialogFragment.createArguments(getContext()
                                            .getString(R.string.exclusive_stickers),
                                    getContext().getString(R.string.exclusive_stickers_description),
                                    getContext().getString(R.string.unlock),
                                    getContext().getString(R.string.not_now),
                                    true, false),
                            new BasicConfirmDialogFragment.Callback() {
                                @Override
                                public void onConfirm() {
                                    // Opens PremiumDialog through the activity's fragment manager,
                                    // which needs getContext() to be a FragmentActivity.
                                    BaseDialogFragment.show(getContext(), PremiumDialog.class,
                                            ((FragmentActivity) getContext()).getSupportFragmentManager(),
                                            PremiumDialog.createArguments(9, source));
                                }

                                @Override
                                public void onDismissed() {
                                    if (doodleListener != null) {
                                        doodleListener.onDialogDismissed();
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                }
                return;
            }
            // Hiding the sheet uncovers the new sticker. The sheet callback then removes the sheet
            // and shows the button row again.
            if (sheetBehavior != null) {
                sheetBehavior.setStateHidden();
            }
            // Switches the gesture detector to sticker mode and lights the sticker button, so
            // later touches act on stickers instead of drawing.
            setStickerMode(true);

            Bitmap bitmap;
            // Items without unicode text are picture resources loaded by id; items with unicode
            // are rendered from the emoji text.
            if (TextUtils.isEmpty(stickerItem.getUnicode())) {
                bitmap = mStickerView.loadResourceBitmap(stickerItem.getResId());
            } else {
                bitmap = mStickerView.loadEmojiBitmap(stickerItem.getUnicode());
            }

            // Taken from the process-wide counter, so the id given to the sticker view and the id
            // in the posted event are the same.
            int stickerId = stickerIdCounter.incrementAndGet();
            TouchSticker sticker = new TouchSticker(stickerId, stickerItem.getName(),
                    stickerItem.getUnicode(), bitmap);

            // center the sticker on the square canvas
            DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(getContext());
            // The canvas is a square as wide as the longer screen edge, so its centre sits at half
            // that length. On a 1080x2340 screen size is 1170, and a 200 px bitmap is moved to
            // 1070, 1070. The halves are integer divisions, so a 201 px bitmap uses 100.
            int size = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
            final float x = size - bitmap.getWidth() / 2;
            final float y = size - bitmap.getHeight() / 2;
            sticker.translate(x, y);

            // The event posted next comes back through the subscription made on attach, which
            // reports this sticker to the DoodleListener with scale 1 and rotation 0.
            mStickerView.addSticker(sticker);

            // 反馈给远端
            RxBus.getInstance().post(new StickerAddEvent(stickerId, stickerItem.getName(),
                    stickerItem.getUnicode(), x, y, 1, 0));

            // Free stickers end here. The first premium sticker placed also shows a VIP toast, and
            // AppPrefs records it so the toast does not show again.
            if (!stickerItem.isNeedPremium()) {
                return;
            }

            if (!AppPrefs.isStickerHintShown(getContext())) {
                AppPrefs.markStickerHintShown(getContext());
                ToastUtils.showVipToast(getContext(), getContext()
                        .getString(R.string.enjoy_exclusive_access_to_all_stickers));
            }
        }
    };
    /**
     * Both handlers are created in the constructor and hold only weak references to the layout, so
     * queued messages find null once the layout is collected.
     */
    private PlaybackHandler playbackHandler;
    private ActionHandler messageHandler;

    public DoodleLayout(Context context, int style) {
        this(context, style, ContextCompat.getColor(context, R.color.white));
    }

    /**
     * The handlers are made before initViews, and each binds to the looper of the thread that
     * builds the layout. That is also the thread on which stroke points posted by the replay
     * thread are drawn.
     */
    public DoodleLayout(Context context, int style, int color) {
        super(context);
        playbackHandler = new PlaybackHandler(this);
        messageHandler = new ActionHandler(this);
        initViews(context, color);
        setDoodleStyle(style);
    }

    /**
     * Order matters here. The views must be bound before the following calls set images and
     * visibility on the buttons, and both paints are sized from density, which is read just
     * before.
     */
    private void initViews(Context context, int color) {
        LayoutInflater.from(context).inflate(R.layout.doodle_layout, this, true);
        ButterKnife.bind(this, this);
        doodleTool = new TouchGestureDetector();
        doodleTool.setListener(this);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;
        this.color = color;
        updateColorButton(color);
        setEraseMode(false);
        setFaceMode(false, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDoodleExit.getLayoutParams();
        // Moves the exit button below the status bar, 6 dp plus the top inset. The cast means the
        // layout has to be built with an Activity context.
        layoutParams.topMargin = DensityUtils.dpToPx(context, 6.0F) + StatusBarUtils.getTopInset((Activity) context);
        mDoodleExit.setLayoutParams(layoutParams);
        path = new Path();
        strokePaint = PaintFactory.createPaint(0);
        strokePaint.setStrokeWidth(scaleStrokeWidth(paintWidth));
        strokePaint.setColor(this.color);
        eraserPaint = PaintFactory.createPaint(1);
        eraserPaint.setStrokeWidth(scaleStrokeWidth(eraserWidth));

        updateParams();
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        // The canvas bitmap is square with the longer screen side, so it covers the screen in
        // either orientation and matches the centre used for stickers.
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        canvasView = new DoodleView(context, size, size);
        addView(canvasView, 0, lp);
        // Touches reach the gesture detector only through handleTouch, which filters out playback
        // and the disabled state.
        canvasView.setOnTouchListener((v, event) -> handleTouch(v, event));
        mStickerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The brush tool starts selected. The calls after it hide the panels and close any sticker
        // sheet, so a new layout shows only the button row.
        updateStrokeButton(true);
        setBackgroundColor(0);
        showToolButtons();
        hidePaintWidth();
        syncToolState();
        hideEraserPanel();
        applyLayoutWidth();
    }

    /**
     * Style 2 hides the button row and exit. Other styles show the drawing buttons, but the button
     * row stays hidden while the sticker sheet is open, because stickerListView is non-null then.
     */
    public void setDoodleStyle(int style) {
        this.style = style;
        if (this.style == 2) {
            mButtonContainer.setVisibility(GONE);
            mDoodleExit.setVisibility(GONE);
        } else {
            if (stickerListView == null) {
                mButtonContainer.setVisibility(VISIBLE);
            }
            mFaceModeButton.setVisibility(this.style == 1 ? VISIBLE : GONE);
            mColorButton.setVisibility(VISIBLE);
            mStrokeButton.setVisibility(VISIBLE);
            mEraserButton.setVisibility(VISIBLE);
            mStickerButton.setVisibility(this.style == 3 ? GONE : VISIBLE);
            mOnlineShare.setVisibility(PlatformUtils.isOnlineShareDisabled() ? GONE : VISIBLE);
        }
    }

    /**
     * Registers three RxBus subscriptions under this layout, so one RxDisposables.disposeAll(this)
     * call, on detach or release, ends all of them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added stickers, including those this layout posts itself, are reported only while a
        // DoodleListener is set. Without one, the filter drops the event.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(StickerAddEvent.class)
                .filter(s -> isListening(s))
                .doOnNext(s -> onStickerAdded(s))
                .subscribe());
        // A remove event for an id with no sticker is dropped. A known sticker is taken off the
        // view and then reported as a DoodleData built from its id alone.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(StickerRemoveEvent.class)
                .filter(s -> isNotNull(findSticker(s)))
                .map(s -> findSticker(s))
                .doOnNext(it -> showSticker(it))
                .doOnNext(it -> reportStickerAdded(it))
                .subscribe());
        // Fades the operation buttons out while a sticker is being touched and back in when the
        // event carries ACTION_UP.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(StickerTouchEvent.class)
                .doOnNext(s -> onStickerTouch(s))
                .subscribe());
    }

    /**
     * Returns false during playback or while disabled, so the canvas does not consume those
     * touches and the detector sees none of them.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        return !playing && enabled && doodleTool.onTouchEvent(event);
    }

    /**
     * Declared to throw Exception so the method fits RxJava's functional interfaces. The other
     * subscription helpers below are declared the same way.
     */
    private boolean isListening(StickerAddEvent stickerAddEvent) throws Exception {
        return doodleListener != null;
    }

    private void onStickerAdded(StickerAddEvent event) throws Exception {
        doodleListener.onActionRecorded(new DoodleData(event.getId(), event.getName(), event.getUnicode(),
                event.getX(), event.getY(), event.getScale(), event.getRotation(), false));
    }

    private TouchSticker findSticker(StickerRemoveEvent event) throws Exception {
        return mStickerView.getStickerById(event.getStickerId());
    }

    /**
     * Removes the sticker from the sticker view. It runs before reportStickerAdded in the remove
     * chain.
     */
    private void showSticker(TouchSticker sticker) throws Exception {
        mStickerView.removeSticker(sticker);
    }

    /**
     * Reports a removed sticker as a DoodleData built only from the sticker's id.
     */
    private void reportStickerAdded(TouchSticker sticker) throws Exception {
        doodleListener.onActionRecorded(new DoodleData(sticker.getStickerId()));
    }

    private void onStickerTouch(StickerTouchEvent e) throws Exception {
        animateOperationButtons(e.getAction() == MotionEvent.ACTION_UP);
    }

    /**
     * Clears all pending messages on both handlers so no replay step runs against a detached
     * layout. It then turns face mode off, closes the dialogs, stops the animations and drops the
     * subscriptions.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Back to -1 so the first data message after the next attach stamps the touch time again.
        lastTouchTime = -1;
        playbackHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        setFaceMode(false, false);
        dismissFaceIntroDialog();
        dismissConfirmDialog();
        dismissClearDialog();
        cancelOperationAnimator();
        cancelPanelAnimators();
        RxDisposables.disposeAll(this);
    }

    public void setDoodleListener(DoodleListener doodleListener) {
        this.doodleListener = doodleListener;
    }

    public void setMovesPlayListener(MovesPlayListener movesPlayListener) {
        this.movesPlayListener = movesPlayListener;
    }

    /**
     * This overload takes the package-level DoodleListener type and sets the chat listener. That
     * listener gets onDrawStart, onDrawMove and onDrawEnd from local strokes, separately from the
     * layout's own listener.
     */
    public void setDoodleListener(com.zenrimex.cyvabex.doodle.DoodleListener doodleListener) {
        this.chatDoodleListener = doodleListener;
    }

    /**
     * The scale stickers of a chat doodle are shown at, for a doodle shown smaller than drawn.
     */
    public void setStickerDefaultScale(float scale) {
        this.stickerDefaultScale = scale;
    }

    public void setDoodleEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDoodleColor(int color) {
        setColor(color);
    }

    /**
     * Stops any replay and drops the subscriptions of this layout.
     */
    public void release() {
        // Removing the pending end callback first keeps it from firing after release and calling
        // stopPlayback a second time.
        removeCallbacks(recordedPlayEnd);
        stopPlayback();
        RxDisposables.disposeAll(this);
    }

    public void updateLayout() {
        refreshLayoutWidth();
    }

    /**
     * The side of the square canvas: the longer side of the screen.
     */
    public int getCanvasLength() {
        DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(getContext());
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Shows a placed sticker of a chat doodle in the middle of the canvas. Pictures have no
     * bitmap here and are not shown.
     */
    public void addItem(DoodleItem item) {
        if (item.getType() != DoodleItem.TYPE_STICKER) {
            return;
        }
        int resId = StickerManager.getStickerResId(getContext(), item.getName());
        if (resId <= 0) {
            return;
        }
        Bitmap bitmap = mStickerView.loadResourceBitmap(resId);
        if (bitmap == null) {
            return;
        }
        TouchSticker sticker = new TouchSticker(item.getId(), item.getName(), null, bitmap);
        // Uses the same centering as stickers placed from the sheet: half the canvas side minus
        // half the bitmap size.
        int size = getCanvasLength() / 2;
        sticker.translate(size - bitmap.getWidth() / 2, size - bitmap.getHeight() / 2);
        if (stickerDefaultScale != 1f) {
            sticker.scaleBy(stickerDefaultScale);
        }
        mStickerView.addSticker(sticker);
    }

    public void removeItem(DoodleItem item) {
        // An id with no sticker is ignored, so removing the same item twice changes nothing.
        TouchSticker sticker = mStickerView.getStickerById(item.getId());
        if (sticker != null) {
            mStickerView.removeSticker(sticker);
        }
    }

    public void clearItems() {
        // Clears only the sticker layer. The strokes on the canvas stay; clearAll wipes both.
        mStickerView.clearStickers();
    }

    /**
     * Gives the sticker of the item the item's width and rotation.
     */
    public void updateItem(DoodleItem item) {
        TouchSticker sticker = mStickerView.getStickerById(item.getId());
        if (sticker == null || item.getSize() <= 0 || sticker.getBitmap() == null) {
            return;
        }
        // The scale is the item width over the bitmap width, so an item of size 300 on a 150 px
        // bitmap gives scale 2. The sticker keeps its current position.
        mStickerView.transformSticker(sticker, sticker.getTranslateX(), sticker.getTranslateY(),
                (float) item.getSize() / sticker.getBitmap().getWidth(), item.getRotation());
    }

    public void selectItem(DoodleItem item) {
        TouchSticker sticker = mStickerView.getStickerById(item.getId());
        if (sticker != null) {
            sticker.setFocused(true);
            mStickerView.invalidate();
        }
    }

    /**
     * Replays the actions that DoodleManager recorded for a chat doodle: the strokes are drawn
     * and the stickers placed, and the end is told to the MovesPlayListener after the time the
     * drawing took (at most ten seconds).
     */
    public void playRecorded(JSONArray recorded) {
        // Removes the previous end callback first, so an earlier replay cannot end this one early.
        removeCallbacks(recordedPlayEnd);
        playing = true;
        if (movesPlayListener != null) {
            movesPlayListener.onMovesPlayStart();
        }
        canvasView.clear();
        clearItems();
        Path stroke = null;
        long duration = 0;
        // Every action is applied in one synchronous pass. The intervals are only summed to time
        // the end, so the drawing appears at once and playing stays true until the delayed stop.
        for (int i = 0; i < recorded.length(); i++) {
            JSONObject action = recorded.optJSONObject(i);
            if (action == null) {
                continue;
            }
            // optInt gives 0 for a missing interval, so such an action adds no time.
            duration += action.optInt("interval");
            JSONObject value;
            // value holds a JSON object as a string. A missing or malformed value becomes an empty
            // object, on which optDouble gives NaN and optInt gives 0.
            try {
                value = new JSONObject(action.optString("value"));
            } catch (JSONException e) {
                value = new JSONObject();
            }
            switch (action.optString("action")) {
                case "drawStart":
                    stroke = new Path();
                    break;
                case "drawMove":
                    // A drawMove before any drawStart, or after a drawEnd, has no path to extend
                    // and is skipped.
                    if (stroke == null) {
                        break;
                    }
                    float x = (float) value.optDouble("x");
                    float y = (float) value.optDouble("y");
                    // The first point starts the path, and each later one adds a straight segment.
                    // The whole path is redrawn with the current brush after every point.
                    if (stroke.isEmpty()) {
                        stroke.moveTo(x, y);
                    } else {
                        stroke.lineTo(x, y);
                    }
                    canvasView.drawPath(stroke, strokePaint, null);
                    break;
                case "drawEnd":
                    stroke = null;
                    break;
                case "itemAdd":
                    // addItem returns without drawing for any type other than a sticker, and for
                    // names that StickerManager does not know.
                    addItem(new DoodleItem(value.optInt("id"), value.optInt("type"),
                            value.optString("name"), value.optString("packageId")));
                    break;
                case "clear":
                    canvasView.clear();
                    clearItems();
                    break;
                default:
                    break;
            }
        }
        recordedPlayEnd = this::stopPlayback;
        // Intervals that add up to 14000 ms still end after 10000 ms, and an array without
        // intervals ends on the next pass of the message loop (delay 0).
        postDelayed(recordedPlayEnd, Math.min(duration, 10000));
    }

    /**
     * An empty path does nothing. A missing file reads as an empty string, which JSONArray
     * rejects, but playJson still starts playback.
     */
    public void loadFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        playJson(readFileText(filePath));
    }

    /**
     * The parsed array goes to the listener, and PlaybackHandler later takes it back through
     * getActions. Without a listener the text is not parsed at all.
     */
    public void playJson(String json) {
        if (doodleListener != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                doodleListener.onPlayActions(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Touch input stays off until stopPlayback turns it back on.
        enabled = false;
        startPlayback();
    }

    /**
     * Rebuilds state from a snapshot in order. Type 3 entries begin a stroke, type 1 entries are
     * stroke points, and type 2 entries with id 0 are pictures painted into the canvas; other type
     * 2 entries are skipped. A stroke's type 3 entry must come before its last point, because
     * playActions uses currentStroke.
     */
    public void restoreState(List<DoodleData> snapshot, Bitmap bitmap,
                             List<TouchSticker> stickerList) {
        for (DoodleData doodleData : snapshot) {
            if (doodleData.type == 1) {
                addAction(doodleData);
            } else if (doodleData.type == 2) {
                if (doodleData.id == 0) {
                    restoreAction(doodleData);
                }
            } else if (doodleData.type == 3) {
                beginStroke(doodleData);
            }
        }
        // The sticker layer is restored only when both a bitmap and a non-empty list are given,
        // which matches getLastStickerList returning null for an empty layer.
        if (bitmap == null || stickerList == null || stickerList.isEmpty()) {
            return;
        }
        mStickerView.setStickerList(stickerList);
        mStickerView.setBackgroundBitmap(bitmap);
    }

    /**
     * actionType 0 sets the brush width and color, and 1 marks an eraser stroke with its width.
     * Any other value leaves a fresh Stroke with its default paints. Widths are used as received,
     * already in pixels.
     */
    public void beginStroke(DoodleData data) {
        currentStroke = new Stroke();
        if (data.actionType == 0) {
            currentStroke.eraser = false;
            currentStroke.strokePaint.setStrokeWidth(data.brushWidth);
            currentStroke.strokePaint.setColor(data.brushColor);
        } else if (data.actionType == 1) {
            currentStroke.eraser = true;
            currentStroke.eraserPaint.setStrokeWidth(data.brushWidth);
        }
    }

    /**
     * The interval is stored in the Action's type field and later used as the sleep before that
     * point is drawn. A point flagged first starts a new list, and a point flagged last sends the
     * list to playActions. One point flagged both does both.
     */
    public void addAction(DoodleData data) {
        Action action = new Action(data.interval, data.x, data.y, data.actionAttributes);
        if (action.isFirst()) {
            actions = new ArrayList<>();
            actions.add(action);
        } else {
            actions.add(action);
        }
        if (action.isLast()) {
            playActions(data.isFast);
        }
    }

    /**
     * Wipes canvas and stickers and, if a replay is running, asks PlaybackHandler for the next
     * recorded action 400 ms later.
     */
    public void resumePlayback() {
        clearAll();
        if (playing) {
            playbackHandler.sendEmptyMessageDelayed(PlaybackHandler.WHAT_PLAYBACK, 400);
        }
    }

    /**
     * A sticker id already on screen only gets the new transform. Otherwise a bitmap is loaded by
     * sticker name, or from the emoji text on API 19 and later when there is no name. Id 0 paints
     * the bitmap into the canvas inside the given box, and any other id adds a centered sticker.
     */
    public void restoreAction(DoodleData data) {
        if (data.id != 0 && mStickerView.getStickerById(data.id) != null) {
            mStickerView.transformSticker(mStickerView.getStickerById(data.id), data.x, data.y, data.scale, data.rotate);
        } else {
            Bitmap bitmap = null;
            // With neither a name nor emoji text, no bitmap is loaded and the method returns
            // before asking for the next playback step.
            if (TextUtils.isEmpty(data.name)) {
                if (AndroidVersion.isApi19OrLater()
                        && !TextUtils.isEmpty(data.unicode)) {
                    bitmap = mStickerView.loadEmojiBitmap(data.unicode);
                }
            } else {
                int resId = StickerManager.getStickerResId(getContext(), data.name);
                if (resId > 0) {
                    bitmap = mStickerView.loadResourceBitmap(resId);
                }
            }

            if (bitmap == null) {
                return;
            }

            // Id 0 entries become part of the canvas itself, so later sticker operations and
            // clearItems do not affect them.
            if (data.id == 0) {
                Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvasView.drawImage(b, data.x, data.y, data.width, data.height);
            } else {
                TouchSticker sticker = new TouchSticker(data.id, data.name, data.unicode, bitmap);
                DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(getContext());
                int size = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                sticker.translate(size - bitmap.getWidth() / 2, size - bitmap.getHeight() / 2);

                mStickerView.addSticker(sticker);
            }
        }

        // During a slow replay each sticker step asks PlaybackHandler for the next action after
        // 400 ms. Fast restores do not, so they never drive playback.
        if (playing && !data.isFast) {
            playbackHandler.sendEmptyMessageDelayed(PlaybackHandler.WHAT_PLAYBACK, 400);
        }
    }

    public void removeSticker(DoodleData data) {
        TouchSticker s = mStickerView.getStickerById(data.id);
        if (s != null) {
            mStickerView.removeSticker(s);
        }
    }

    /**
     * 处理画笔同步
     */
    public void onDataReceived(String dataName, String value) {
        // A clean message makes a running stroke replay thread wipe the canvas and stop at its
        // next point. Any other message clears the flag again.
        if ("data_name_clean".equals(dataName)) {
            dataCleaned = true;
            if (doodleListener != null) {
                doodleListener.onDataCleaned();
            }
        } else {
            dataCleaned = false;
        }
        if (lastTouchTime == -1) { // 第一时间先更新触摸时间
            lastTouchTime = SystemClock.elapsedRealtime();
        }
        // Every message, the clean one included, is passed on to the listener after the local
        // state is updated.
        if (doodleListener != null) {
            doodleListener.onReceiveData(dataName, value);
        }
    }

    public boolean isFaceModeSelected() {
        return mFaceModeButton.isSelected();
    }

    /**
     * faceModeActive is set before the early return, so it changes even when the button's selected
     * state already matches. The panels and the toast change only on a real switch.
     */
    public void setFaceMode(boolean self, boolean active) {
        faceModeActive = self && !active;
        if (active == mFaceModeButton.isSelected()) {
            return;
        }
        mFaceModeButton.setSelected(active);
        showToolButtons();
        syncToolState();
        hidePaintWidth();
        hideEraserPanel();
        if (getVisibility() == VISIBLE) {
            // Picks one of four messages by who switched the mode and to which state. Nothing is
            // shown while the layout is not visible.
            showFaceModeToast(active ? (self ? R.string.Doodle_face_on
                    : R.string.Doodle_face_peer_on) : (self ? R.string.Doodle_face_off
                    : R.string.Doodle_face_peer_off));
        }
    }

    /**
     * With lastTouchTime at -1 the difference is the whole elapsed time since boot plus 1, so the
     * method reports false until data has arrived.
     */
    public boolean isRecentTouch() {
        return SystemClock.elapsedRealtime() - lastTouchTime < 100;
    }

    public boolean isFaceModeActive() {
        return faceModeActive;
    }

    /**
     * Flattens the canvas and sticker layers into a new bitmap of the canvas size, with the
     * stickers drawn on top. Any exception while doing so returns null.
     */
    public Bitmap getDoodleCachedBitmap() {
        try {
            Bitmap canvasBitmap = canvasView.getSharedBitmap();
            Bitmap stickerBitmap = mStickerView.getSharedBitmap();
            Bitmap bitmap = BitmapUtil.createBitmapSafely(canvasBitmap.getWidth(), canvasBitmap.getHeight());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
            canvas.drawBitmap(stickerBitmap, 0, 0, null);
            canvas.save();
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a mutable ARGB_8888 copy of the sticker layer. restoreState accepts it later as the
     * background bitmap.
     */
    public Bitmap getLastStickerBgBitmap() {
        return mStickerView.getSharedBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Copies each sticker so later edits on screen do not change the returned list. An empty layer
     * gives null instead of an empty list.
     */
    public List<TouchSticker> getLastStickerList() {
        if (!mStickerView.getStickerList().isEmpty()) {
            List<TouchSticker> stickerList = com.google.common.collect.Lists.newArrayList();
            for (TouchSticker s : mStickerView.getStickerList()) {
                stickerList.add(s.copy());
            }
            return stickerList;
        }
        return null;
    }

    public boolean isDoodleEnabled() {
        return enabled;
    }

    @OnClick(R.id.doodle_exit)
    void onExitPressed() {
        if (doodleListener != null) {
            doodleListener.onExitClicked();
        }
    }

    /**
     * Turning face mode on while the intro has not been seen shows the intro dialog instead, and
     * its OK button turns the mode on. Turning it off, or on after the intro, applies at once and
     * tells the listener.
     */
    @OnClick(R.id.face_mode)
    void onToggleFaceMode() {
        boolean active = !mFaceModeButton.isSelected();
        if (active && shouldShowFaceIntro(getContext())) {
            showFaceIntroDialog();
        } else {
            setFaceMode(true, active);
            if (doodleListener != null) {
                doodleListener.onFaceModeToggled(active);
            }
        }
    }

    @OnClick(R.id.color)
    void onPaintColorClicked() {
        setStickerMode(false);
        showColorPanel();
    }

    @OnClick(R.id.stroke)
    void onPaintStrokeWidthClicked() {
        setStickerMode(false);
        showStrokePanel();
    }

    @OnClick(R.id.eraser)
    void onEraserClicked() {
        setStickerMode(false);
        showEraser();
    }

    /**
     * Unlike the other tool buttons, this only lights the icon and opens the sheet. The gesture
     * mode switches to stickers only when a sticker is picked.
     */
    @OnClick(R.id.sticker)
    void onStickerClicked() {
        updateStickerButton(true);
        showStickerPanel();
    }

    @OnClick(R.id.onlineShare)
    void onShareClicked() {
        if (doodleListener != null) {
            doodleListener.onShareClicked();
        }
    }

    private void setStickerMode(boolean enable) {
        // mode 2: sticker touch, mode 0: drawing
        if (enable) {
            doodleTool.setMode(2);
            updateStickerButton(true);
        } else {
            doodleTool.setMode(0);
            updateStickerButton(false);
        }
    }

    /**
     * Selecting the sticker icon unlights the brush icon, and selecting the brush does the
     * reverse. Each method calls the other only in its selected branch, with false, so the two
     * never loop.
     */
    private void updateStickerButton(boolean selected) {
        if (selected) {
            mStickerButton.setImageResource(R.drawable.ic_stickers_selected);
            updateStrokeButton(false);
        } else {
            mStickerButton.setImageResource(R.drawable.ic_stickers);
        }
    }

    private void updateStrokeButton(boolean selected) {
        if (selected) {
            updateStickerButton(false);
            mStrokeButton.setImageResource(R.drawable.ic_brush_selected);
        } else {
            mStrokeButton.setImageResource(R.drawable.ic_brush);
        }
    }

    private void updateEraserButton(boolean selected) {
        if (selected) {
            mEraserButton.setImageResource(R.drawable.ic_eraser_selected);
        } else {
            mEraserButton.setImageResource(R.drawable.ic_eraser);
        }
    }

    /**
     * With a white color this gives color ffffffff and the brush level as stroke_width. While
     * erasing at level 14 it gives color eraser and stroke_width 14.
     */
    private void updateParams() {
        String color = eraseMode ? "eraser" : Integer.toHexString(this.color);
        params.put("color", color);
        int stroke = eraseMode ? eraserWidth : paintWidth;
        params.put("stroke_width", String.valueOf(stroke));
    }

    /**
     * Reports actionType 1 for the eraser or 0 for the brush, with the already scaled paint width
     * and the paint color, then the first point. The chat listener gets start and first move.
     * Operation buttons fade out while drawing.
     */
    @Override
    public void onStart(float x, float y) {
        path.moveTo(x, y);
        if (doodleListener != null) {
            doodleListener.onStrokeStarted();
            if (eraseMode) {
                doodleListener.onStrokeBegin(1, 0, eraserPaint.getStrokeWidth(),
                        eraserPaint.getColor()
                );
            } else {
                doodleListener.onStrokeBegin(0, 0, strokePaint.getStrokeWidth(), strokePaint.getColor());
            }
            doodleListener.onPointAdded(x, y, null);
        }
        if (chatDoodleListener != null) {
            chatDoodleListener.onDrawStart();
            chatDoodleListener.onDrawMove(x, y, null);
        }
        animateOperationButtons(false);
    }

    @Override
    public void onMove(float x, float y, float nextX, float nextY) {
        // Midpoint smoothing: the touch point is the control point and the curve ends halfway to
        // the next point. For example, (10,10) followed by (20,30) ends the curve at (15,20).
        // replayAction uses the same rule so remote strokes look the same.
        path.quadTo(x, y, (x + nextX) / 2, (y + nextY) / 2);
        // The whole path is drawn again on every move with the paint of the current tool.
        canvasView.drawPath(path, eraseMode ? eraserPaint : strokePaint, null);
        if (doodleListener != null) {
            doodleListener.onPointAdded(nextX, nextY, null);
        }
        if (chatDoodleListener != null) {
            chatDoodleListener.onDrawMove(nextX, nextY, null);
        }
    }

    /**
     * Resets the path for the next stroke, tells the listener through onStrokeUndone and the chat
     * listener through onDrawEnd, and fades the operation buttons back in.
     */
    @Override
    public void onFinish() {
        path.reset();
        if (doodleListener != null) {
            doodleListener.onStrokeUndone();
        }
        if (chatDoodleListener != null) {
            chatDoodleListener.onDrawEnd();
        }
        animateOperationButtons(true);
    }

    /**
     * Starts from the current alpha, so a fade cut short continues from where it stopped. No
     * animator is made when the container is already at the target.
     */
    private void animateOperationButtons(boolean appear) {
        cancelOperationAnimator();
        float alpha = mOperationContainer.getAlpha();
        if (appear && alpha != 1) {
            operationAnimator = ObjectAnimator.ofFloat(mOperationContainer, "alpha", alpha, 1).setDuration(200);
        } else if (!appear && alpha != 0) {
            operationAnimator = ObjectAnimator.ofFloat(mOperationContainer, "alpha", alpha, 0).setDuration(200);
        }
        if (operationAnimator != null) {
            operationAnimator.start();
        }
    }

    private void cancelOperationAnimator() {
        if (operationAnimator != null) {
            operationAnimator.cancel();
            operationAnimator = null;
        }
    }

    /**
     * A tap reports only its point to the DoodleListener and draws one dot with the current tool.
     * It sends no onStrokeBegin and no chat listener calls.
     */
    @Override
    public void onTap(float x, float y) {
        if (doodleListener != null) {
            doodleListener.onPointAdded(x, y, null);
        }
        canvasView.drawPoint(x, y, eraseMode ? eraserPaint : strokePaint, null);
        path.reset();
    }

    public void showDoodle() {
        setVisibility(VISIBLE);
        showToolButtons();
        hidePaintWidth();
        syncToolState();
        hideEraserPanel();
        clearAll();
    }

    public void refreshLayoutWidth() {
        applyLayoutWidth();
    }

    /**
     * Tablets get a 420 dp tool area, compact screens the full screen width, and other screens
     * match the parent. An open sticker sheet gets the same width, centered.
     */
    private void applyLayoutWidth() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (UiUtils.isTablet(getContext())) {
            width = DensityUtils.dpToPx(getContext(), 420.0F);
        } else if (ViewUtils.isCompactScreen(getContext())) {
            width = UiUtils.getScreenWidth(getContext());
        }
        ViewGroup.LayoutParams lp = layoutFuc.getLayoutParams();
        lp.width = width;
        layoutFuc.setLayoutParams(lp);
        if (stickerListView != null) {
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) stickerListView.getLayoutParams();
            lp2.gravity = Gravity.CENTER_HORIZONTAL;
            lp2.width = width;
            stickerListView.setLayoutParams(lp2);
        }
    }

    /**
     * OK leaves erase mode, relights the sticker or brush button to match the gesture mode, wipes
     * canvas and stickers, and tells the listener. Any way of closing the dialog reports
     * onDialogDismissed.
     */
    private void showClearConfirm() {
        showToolButtons();
        hidePaintWidth();
        hideEraserPanel();
        clearDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.Clear)
                .setMessage(R.string.doodle_clean_confirm_description)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    setEraseMode(false);
                    boolean sticker = doodleTool.getMode() == 2;
                    updateStrokeButton(!sticker);
                    updateStickerButton(sticker);
                    clearAll();
                    if (doodleListener != null) {
                        doodleListener.onCleared();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .setOnDismissListener(dialog -> {
                    if (doodleListener != null) {
                        doodleListener.onDialogDismissed();
                    }
                })
                .create();
        clearDialog.show();
    }

    private void dismissClearDialog() {
        if (clearDialog != null) {
            clearDialog.dismiss();
        }
    }

    private void showColorPanel() {
        hidePaintWidth();
        hideEraserPanel();
        syncToolState();
        cancelToast();
        setEraseMode(false);
        updateStrokeButton(true);
        toggleColorPanel();
    }

    /**
     * Hides both color panels every time. The color button is shown again only when no replay is
     * running.
     */
    private void showToolButtons() {
        if (!playing) {
            mColorButton.setVisibility(VISIBLE);
        }
        hidePanels();
    }

    private void hidePanels() {
        layoutColorSelectViewPager.setVisibility(INVISIBLE);
        layoutRoundSelectFrame.setVisibility(INVISIBLE);
    }

    /**
     * The custom view and the Toast are created once and reused. Gravity is set on every call, and
     * each call shows the same toast with new text.
     */
    private void showFaceModeToast(int text) {
        if (faceModeNotifyView == null) {
            faceModeNotifyView = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_face_mode_notify, null, false);
        }
        TextView tv = faceModeNotifyView.findViewById(R.id.face_mode_notify);
        tv.setText(text);
        if (toast == null) {
            toast = new Toast(getContext());
            toast.setView(faceModeNotifyView);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private void showStrokePanel() {
        hideEraserPanel();
        showToolButtons();
        syncToolState();
        cancelToast();
        setEraseMode(false);
        updateStrokeButton(true);
        showPaintWidthPanel();
    }

    private void hidePaintWidth() {
        layoutPaintWidth.setVisibility(INVISIBLE);
    }

    /**
     * Turns on touch for the sticker layer. syncToolState turns it off again whenever the gesture
     * mode is not sticker.
     */
    private void showStickerPanel() {
        showToolButtons();
        hidePaintWidth();
        hideEraserPanel();
        cancelToast();
        setEraseMode(false);
        mStickerView.enableTouch();
        showStickerList();
    }

    /* 根据逻辑设置贴纸列表 画笔 橡皮对应按钮的正确状态 */
    private void syncToolState() {
        // Besides relighting the buttons, this always closes the sticker sheet, so opening another
        // tool panel also removes the sheet.
        boolean sticker = doodleTool.getMode() == 2;
        updateStickerButton(sticker);
        updateEraserButton(eraseMode);
        updateStrokeButton(!eraseMode && !sticker);
        if (!sticker) {
            mStickerView.disableTouch();
        }
        hideStickerList();
    }

    /**
     * Inflates a fresh sheet on each call, starting collapsed at peek height. When the sheet is
     * dragged to hidden, it removes itself and brings the button row back.
     */
    private void showStickerList() {
        stickerListView = inflate(getContext(), R.layout.layout_sticker_list, null);
        ViewGroup content = stickerListView.findViewById(R.id.sticker_list_content);
        content.setMinimumHeight(getContext().getResources()
                .getDimensionPixelOffset(R.dimen.call_sticker_panel_peek_height));
        sheetBehavior = SheetBehavior.from(content);
        sheetBehavior.setHideable(true);
        sheetBehavior.setPeekHeight(getContext().getResources().getDimensionPixelOffset(
                R.dimen.call_sticker_panel_peek_height));
        sheetBehavior.setStateCollapsed();
        sheetBehavior.setBottomSheetCallback(new SheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // 5: hidden
                if (newState == 5) {
                    hideStickerList();
                    mButtonContainer.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset, float offset) {

            }
        });
        SmartTabLayout tabLayout = stickerListView.findViewById(R.id.tab_layout);
        if (Build.VERSION.SDK_INT >= 17) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        ViewPager viewPager = stickerListView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new StickerPagerAdapter(getContext(), stickerPagerListener));
        tabLayout.setViewPager(viewPager);

        List<StickerGroup> groups = StickerManager.getGroups(getContext());
        // Tab i belongs to group i. Premium groups get a badge: the kids VIP icon in kids mode
        // with the app in the foreground, the VIP icon in CyvaBex mode, and otherwise resource 0,
        // which shows no image.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            StickerGroup group = groups.get(i);
            if (group.isNeedPremium()) {
                View tab = tabLayout.getTabAt(i);
                ImageView iv = tab.findViewById(R.id.iv_vip);
                iv.setVisibility(VISIBLE);
                iv.setImageResource((App.isKidsMode() && App.isForegroundSafe(getContext()))
                        ? R.drawable.ic_kids_vip
                        : (App.isCyvaBexMode() ? R.drawable.ic_vip : 0));
            }
        }

        mButtonContainer.setVisibility(GONE);
        // A tap on the sheet's root view hides the sheet, which then removes itself through the
        // callback.
        stickerListView.setOnClickListener(this::onStickerListClicked);
        // Added without an index, so the sheet draws above the canvas, the sticker layer and the
        // button row.
        addView(ViewUtils.removeFromParent(stickerListView), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        applyLayoutWidth();
    }

    private void onStickerListClicked(View v) {
        if (sheetBehavior != null) {
            sheetBehavior.setStateHidden();
        }
    }

    /**
     * Dropping sheetBehavior with the view makes the sticker listener skip hiding a sheet that is
     * no longer attached.
     */
    private void hideStickerList() {
        if (stickerListView != null) {
            ViewUtils.removeFromParent(stickerListView);
            sheetBehavior = null;
            stickerListView = null;
        }
    }

    private void showEraser() {
        hidePaintWidth();
        showToolButtons();
        syncToolState();
        cancelToast();
        setEraseMode(true);
        showEraserPanel();
    }

    /**
     * Works as a toggle, so a second tap while the panel is visible hides it. On show it selects
     * the level for the current eraser width and binds a listener whose delete action opens the
     * clear dialog.
     */
    private void showEraserPanel() {
        layoutFuc.setVisibility(VISIBLE);
        if (layoutEraserWidth.getVisibility() != VISIBLE) {
            layoutEraserWidth.setVisibility(VISIBLE);
            layoutEraserWidth.setSelectedIndex(StrokeWidths.widthToLevel(eraserWidth));
            layoutEraserWidth.setOnImageActionListener(new MultiImageLayout.OnImageActionListener() {
                @Override
                public void onImageSelected(int index) {
                    // Turns the level into a width through StrokeWidths, then scales it to pixels
                    // in the same way as the brush width.
                    eraserWidth = StrokeWidths.levelToWidth(index);
                    eraserPaint.setStrokeWidth(scaleStrokeWidth(eraserWidth));
                    updateParams();
                }

                @Override
                public void onDelete() {
                    showClearConfirm();
                }
            });
        } else {
            if (layoutEraserWidth.getVisibility() == VISIBLE) {
                layoutEraserWidth.setVisibility(GONE);
            }
        }
    }

    /**
     * Toggles like the eraser panel but hides with INVISIBLE, so the panel keeps its space, while
     * the eraser panel uses GONE.
     */
    private void showPaintWidthPanel() {
        layoutFuc.setVisibility(VISIBLE);
        if (layoutPaintWidth.getVisibility() != VISIBLE) {
            layoutPaintWidth.setVisibility(VISIBLE);
            layoutPaintWidth.setSelectedIndex(StrokeWidths.widthToLevel(paintWidth));
            layoutPaintWidth.setListener(index -> onPaintWidthChanged(index));
        } else {
            if (layoutPaintWidth.getVisibility() == VISIBLE) {
                layoutPaintWidth.setVisibility(INVISIBLE);
            }
        }
    }

    private void onPaintWidthChanged(int index) {
        paintWidth = StrokeWidths.levelToWidth(index);
        strokePaint.setStrokeWidth(scaleStrokeWidth(paintWidth));
        updateParams();
    }

    private void toggleColorPanel() {
        layoutFuc.setVisibility(VISIBLE);
        if (layoutColorSelectViewPager.getVisibility() != VISIBLE) {
            layoutColorSelectViewPager.setVisibility(VISIBLE);
            setupColorPanelListeners();
        } else {
            if (layoutColorSelectViewPager.getVisibility() == VISIBLE) {
                layoutColorSelectViewPager.setVisibility(INVISIBLE);
                layoutRoundSelectFrame.setVisibility(INVISIBLE);
            }
        }
    }

    private void setupColorPanelListeners() {
        layoutColorSelectViewPager.setListener(new ColorSelectViewPagerLayout.ColorPickListener() {
            @Override
            public void onColorClick(int color) {
                setColor(color);
            }

            @Override
            public void onColorLongClick(int color, Point vPosition) {
                layoutRoundSelectFrame.showColorBar(color, vPosition);
                animateColorPanel(true);
            }
        });
        layoutRoundSelectFrame.setOnColorChangeListener(color -> onColorPicked(color));
    }

    private void onColorPicked(int color) {
        animateColorPanel(false);
        setColor(color);
    }

    /**
     * Cross-fades the color pager and the round color bar over 300 ms, both animators starting
     * together. Visibility changes at fade-in start or fade-out end, so an invisible panel takes
     * no touches.
     */
    private void animateColorPanel(boolean active) {
        cancelPanelAnimators();
        if (active) {
            colorFadeAnimator = ObjectAnimator.ofFloat(layoutColorSelectViewPager, "alpha", 0)
                    .setDuration(300);
            colorFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutColorSelectViewPager.setVisibility(INVISIBLE);
                }
            });
            roundFrameAnimator = ObjectAnimator.ofFloat(layoutRoundSelectFrame, "alpha", 1)
                    .setDuration(300);
            colorFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    layoutRoundSelectFrame.setVisibility(VISIBLE);
                }
            });
        } else {
            colorFadeAnimator = ObjectAnimator.ofFloat(layoutColorSelectViewPager, "alpha", 1)
                    .setDuration(300);
            colorFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layoutColorSelectViewPager.setVisibility(VISIBLE);
                }
            });
            roundFrameAnimator = ObjectAnimator.ofFloat(layoutRoundSelectFrame, "alpha", 0)
                    .setDuration(300);
            roundFrameAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutRoundSelectFrame.setVisibility(INVISIBLE);
                }
            });
        }
        colorFadeAnimator.start();
        roundFrameAnimator.start();
    }

    /**
     * Listeners are removed before cancel, because cancel also runs onAnimationEnd and would
     * otherwise hide a panel that is being shown again.
     */
    private void cancelPanelAnimators() {
        if (colorFadeAnimator != null) {
            colorFadeAnimator.removeAllListeners();
            colorFadeAnimator.cancel();
            colorFadeAnimator = null;
        }
        if (roundFrameAnimator != null) {
            roundFrameAnimator.removeAllListeners();
            roundFrameAnimator.cancel();
            roundFrameAnimator = null;
        }
    }

    /**
     * Tells the listener first, then updates the icon tint, the brush paint and the params.
     * Picking any color always leaves erase mode.
     */
    private void setColor(int color) {
        if (doodleListener != null) {
            doodleListener.onColorChanged(color);
        }
        this.color = color;
        updateColorButton(this.color);
        strokePaint.setColor(color);
        setEraseMode(false);
    }

    private void hideEraserPanel() {
        layoutEraserWidth.setVisibility(GONE);
    }

    private void setEraseMode(boolean active) {
        eraseMode = active;
        if (active) {
            updateStrokeButton(false);
            updateStickerButton(false);
            updateEraserButton(true);
        } else {
            updateEraserButton(false);
        }
        updateParams();
    }

    private void updateColorButton(int color) {
        mColorButton.setImageDrawable(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(getContext(),
                R.drawable.ic_color), color));
    }

    private void notifyDataChanged(String dataName, String value, boolean self) {
        if (doodleListener != null) {
            doodleListener.onSendData(dataName, value, self);
        }
    }

    /**
     * The level is halved and multiplied by density, so level 14 at density 2 gives 14 px.
     */
    private float scaleStrokeWidth(float factor) {
        return factor / 2 * density;
    }

    private void clearAll() {
        canvasView.clear();
        mStickerView.clearStickers();
    }

    /**
     * Order: hide the tools, mark playing, notify the listener, clear, then send WHAT_START. That
     * message fetches the listener's actions and sends the first step.
     */
    private void startPlayback() {
        setToolsVisible(false);
        playing = true;
        if (movesPlayListener != null) {
            movesPlayListener.onMovesPlayStart();
        }
        clearAll();
        playbackHandler.sendEmptyMessage(PlaybackHandler.WHAT_START);
    }

    /**
     * Tools come back unless the layout is disabled under style 2, and in that case touch also
     * stays off. Pending playback steps are dropped, and the stroke being played is marked stopped
     * so its thread ends at its next point.
     */
    public void stopPlayback() {
        if (enabled || style != 2) {
            setToolsVisible(true);
        }
        playing = false;
        if (movesPlayListener != null) {
            movesPlayListener.onMovesPlayEnd();
        }
        playbackHandler.removeMessages(PlaybackHandler.WHAT_PLAYBACK);
        if (playingStroke != null) {
            playingStroke.stopped = true;
        }
        if (!enabled && style != 2) {
            enabled = true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Fast mode draws every point at once on the calling thread. Otherwise a new thread sleeps
     * each point's interval and posts the point to ActionHandler, keeping the recorded timing. For
     * example, intervals 0, 16 and 16 post at about 0, 16 and 32 ms.
     */
    private void playActions(boolean fast) {
        final Stroke stroke = currentStroke;
        stroke.actions.addAll(actions);
        if (fast) {
            int count = actions.size();
            for (int i = 0; i < count; i++) {
                replayAction(stroke, i);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < stroke.actions.size(); i++) {
                        // The clean flag is consumed here, so only one replay thread wipes the
                        // canvas for each clean message.
                        if (dataCleaned) {
                            dataCleaned = false;
                            Message message = Message.obtain();
                            message.what = ActionHandler.WHAT_CLEAR;
                            messageHandler.sendMessage(message);
                            break;
                        }
                        if (stroke.stopped) { // 终止播放
                            break;
                        }
                        Action action = stroke.actions.get(i);
                        playingStroke = stroke;
                        if (action.type > 0) {
                            try {
                                Thread.sleep(action.type);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = Message.obtain();
                        message.what = ActionHandler.WHAT_DRAW;
                        message.obj = stroke;
                        message.arg1 = i;
                        messageHandler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Skips the point once the stroke is marked stopped. The first point moves the path; later
     * points add midpoint curves as onMove does and redraw the path with the stroke's own paint.
     */
    private void replayAction(Stroke stroke, int i) {
        if (stroke.stopped) {
            return;
        }
        Action action = stroke.actions.get(i);
        if (action.isFirst()) {
            stroke.path.moveTo(action.x, action.y);
            stroke.startX = action.x;
            stroke.startY = action.y;
        } else {
            // lastX and lastY are the previous point, set at the end of each call, so this curve
            // bends at the previous point and ends halfway to the current one.
            stroke.path.quadTo(stroke.lastX, stroke.lastY, (stroke.lastX + action.x) / 2,
                    (stroke.lastY + action.y) / 2);
            canvasView.drawPath(stroke.path, stroke.eraser ? stroke.eraserPaint : stroke.strokePaint, null);
        }
        // At the last point, a stroke that moved beyond the touch slop from its start or from its
        // previous point is drawn as a path, and otherwise as a single dot, as onTap does. During
        // playback the next recorded action is requested 400 ms later.
        if (action.isLast()) {
            if (TouchGestureDetector.isBeyondSlop(action.x, action.y, stroke.startX, stroke.startY)
                    || TouchGestureDetector.isBeyondSlop(action.x, action.y, stroke.lastX, stroke.lastY)) {
                canvasView.drawPath(stroke.path, stroke.eraser ? stroke.eraserPaint : stroke.strokePaint, null);
                stroke.path.reset();
            } else {
                canvasView.drawPoint(action.x, action.y, stroke.eraser ? stroke.eraserPaint : stroke.strokePaint, null);
                stroke.path.reset();
            }
            stroke.startY = -1;
            stroke.lastX = stroke.lastY = -1;
            if (playing) {
                playbackHandler.sendEmptyMessageDelayed(PlaybackHandler.WHAT_PLAYBACK, 400);
            }
        }
        stroke.lastX = action.x;
        stroke.lastY = action.y;
    }

    /**
     * Style 2 keeps share and face mode hidden even when the tools come back, and style 3 never
     * shows the sticker button. Hiding the tools also closes every panel.
     */
    private void setToolsVisible(boolean visible) {
        if (visible) {
            if (style == 2) {
                mOnlineShare.setVisibility(INVISIBLE);
                mFaceModeButton.setVisibility(GONE);
            } else {
                mOnlineShare.setVisibility(PlatformUtils.isOnlineShareDisabled() ? INVISIBLE : VISIBLE);
                mFaceModeButton.setVisibility(style == 1 ? VISIBLE : GONE);
            }
            mStickerButton.setVisibility(style == 3 ? GONE : VISIBLE);
            mStrokeButton.setVisibility(VISIBLE);
            mEraserButton.setVisibility(VISIBLE);
            mColorButton.setVisibility(VISIBLE);
            mDoodleExit.setVisibility(VISIBLE);
        } else {
            mOnlineShare.setVisibility(INVISIBLE);
            mStickerButton.setVisibility(INVISIBLE);
            mStrokeButton.setVisibility(INVISIBLE);
            mEraserButton.setVisibility(INVISIBLE);
            mColorButton.setVisibility(INVISIBLE);
            mDoodleExit.setVisibility(INVISIBLE);
            hidePaintWidth();
            hideEraserPanel();
            hidePanels();
            mFaceModeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reads the file line by line and adds a newline after each line, so the text ends with one
     * even if the file does not. A missing file gives an empty string, and a read error gives what
     * was read so far.
     */
    public static String readFileText(String fileName) {
        if (!new File(fileName).exists()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    private void notifyAction(String action, String value) {
        if (doodleListener != null) {
            doodleListener.onNotifyData(action, value);
        }
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    private void showFaceIntroDialog() {
        faceIntroDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.Doodle_face_introduce_title)
                .setMessage(R.string.Doodle_face_introduce_message)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    setFaceMode(true, true);
                    if (doodleListener != null) {
                        doodleListener.onFaceModeToggled(true);
                    }
                })
                .setOnDismissListener(dialog -> setFaceIntroShown(getContext(), true))
                .create();
        faceIntroDialog.show();
    }

    private void dismissFaceIntroDialog() {
        if (faceIntroDialog != null) {
            faceIntroDialog.dismiss();
        }
    }

    /**
     * The flag is absent at first and reads as false, so the intro shows until a dismissal of the
     * dialog stores true.
     */
    private boolean shouldShowFaceIntro(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_doodle_face_dialog_showed", false);
    }

    private void setFaceIntroShown(Context context, boolean showed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_doodle_face_dialog_showed", showed).apply();
    }

    private static boolean isNotNull(TouchSticker sticker) throws Exception {
        return sticker != null;
    }

    /**
     * Told when a replay starts and ends. The chat doodle rows listen under the names
     * onPlayStart, onPlayEnd and onPlayCancel, which the replay reaches through the defaults.
     */
    public interface MovesPlayListener {
        default void onMovesPlayStart() {
            onPlayStart();
        }

        default void onMovesPlayEnd() {
            onPlayEnd();
        }

        default void onPlayStart() {
        }

        default void onPlayEnd() {
        }

        default void onPlayCancel() {
        }
    }

    /**
     * Receives local drawing, tool and dialog events, and supplies through getActions the recorded
     * actions that PlaybackHandler steps through.
     */
    public interface DoodleListener {

        void onExitClicked();

        void onPlayActions(JSONArray jsonArray);

        void onReceiveData(String dataName, String value);

        void onSendData(String dataName, String value, boolean self);

        void onActionRecorded(DoodleData data);

        void onFaceModeToggled(boolean selected);

        void onPointAdded(float x, float y, Matrix matrix);

        void onColorChanged(int color);

        void onStrokeBegin(int actionType, int attrs, float brushWidth, int brushColor);

        void onShareClicked();

        void onNotifyData(String action, String value);

        void onDialogDismissed();

        void onStrokeStarted();

        void onStrokeUndone();

        void onCleared();

        void onDataCleaned();

        JSONArray getActions();
    }

    /**
     * Steps through the listener's actions, one per WHAT_PLAYBACK message. Each step hands the
     * action to onNotifyData and to onSendData with self false, then moves on. replayAction,
     * restoreAction and resumePlayback request the next step, running past the end stops playback,
     * and WHAT_CLEAR resets the index to 0.
     */
    private static class PlaybackHandler extends Handler {

        static final int WHAT_START = 0;
        public static final int WHAT_PLAYBACK = 1;
        public static final int WHAT_CLEAR = 2;
        private WeakReference<DoodleLayout> layoutRef;
        private int index;
        private JSONArray actionsArray;

        PlaybackHandler(DoodleLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            DoodleLayout l = layoutRef.get();
            if (l == null) {
                return;
            }
            if (msg.what == WHAT_START) {
                index = 0;
                if (l.doodleListener != null) {
                    // Without a listener the array from an earlier replay is kept. If there was
                    // none, each later playback step returns at once.
                    actionsArray = l.doodleListener.getActions();
                }
                Message message = Message.obtain();
                message.what = WHAT_PLAYBACK;
                l.playbackHandler.sendMessage(message);
            } else if (msg.what == WHAT_PLAYBACK) {
                if (actionsArray == null) {
                    return;
                }
                // Index equal to the length means every action was handed out, so this stops
                // playback and restores the tools.
                if (index >= actionsArray.length()) {
                    l.stopPlayback();
                    return;
                }
                try {
                    JSONObject jsonObject = actionsArray.getJSONObject(index);
                    String action = jsonObject.optString("action");
                    String value = jsonObject.optString("value");
                    l.notifyAction(action, value);
                    l.notifyDataChanged(action, value, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                index++;
            } else if (msg.what == WHAT_CLEAR) {
                index = 0;
            }
        }
    }

    /**
     * Receives points from the stroke replay thread and runs them on the handler's looper.
     * WHAT_DRAW replays point arg1 of the Stroke in obj, and WHAT_CLEAR wipes canvas and stickers.
     */
    private static class ActionHandler extends Handler {

        private static final int WHAT_DRAW = 1;
        private static final int WHAT_CLEAR = 2;

        private WeakReference<DoodleLayout> layoutRef;

        public ActionHandler(DoodleLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            DoodleLayout l = layoutRef.get();
            if (l == null) {
                return;
            }
            if (msg.what == WHAT_DRAW) {
                l.replayAction((Stroke) msg.obj, msg.arg1);
            } else if (msg.what == WHAT_CLEAR) {
                l.clearAll();
            }
        }
    }

    /**
     * type holds the wait in milliseconds before the point is drawn. In flags, bit 1 marks the
     * first point and bit 2 the last, so a one-point stroke has flags 3 and counts as both.
     */
    private class Action {

        int type;
        float x, y;
        int flags; // 1 表示开始, 2 表示 结束

        Action(int type, float x, float y, int flags) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.flags = flags;
        }

        public boolean isFirst() {
            return (flags & 1) != 0;
        }

        public boolean isLast() {
            return (flags & 2) != 0;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "intval=" + type +
                    ", x=" + x +
                    ", y=" + y +
                    ", first=" + isFirst() +
                    ", last=" + isLast() +
                    '}';
        }
    }

    /**
     * Owns its own paints and path, so replaying a remote stroke never changes the local brush
     * settings. stopped is read by the replay thread and by replayAction.
     */
    private static class Stroke {

        private boolean eraser;
        private boolean stopped;
        private float lastX, lastY;
        private Paint strokePaint = PaintFactory.createPaint(0);
        private Paint eraserPaint = PaintFactory.createPaint(1);
        private Path path = new Path();
        private float startX;
        private float startY;
        private List<Action> actions = new ArrayList<>();

        @Override
        public String toString() {
            String name = super.toString();
            int size = actions == null ? 0 : actions.size();
            return "Stroke" + name.substring(name.lastIndexOf("@")) + "|" + size;
        }
    }

}
