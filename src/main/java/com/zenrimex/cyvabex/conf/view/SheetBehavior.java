/*
 * Drives a CoordinatorLayout child as a sheet that slides in from one of four edges, moving
 * between expanded, collapsed (showing only the peek size) and, optionally, hidden positions. The
 * behavior receives layout, touch and nested-scroll callbacks and hands the axis-specific work to
 * one SlideHelper chosen from slideMode. That helper computes minOffset and maxOffset at layout,
 * clamps drags, and picks a target when a drag or nested scroll ends. Direct touches go through a
 * ViewDragHelper whose callback also delegates to the helper. The shared state field records the
 * current phase; each change made through setStateInternal is reported to the optional
 * BottomSheetCallback, and slide progress goes to its onSlide.
 */
package com.zenrimex.cyvabex.conf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.cyvabex.R;

import java.lang.ref.WeakReference;

public class SheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * State codes kept in state, passed to setState and reported to
     * BottomSheetCallback.onStateChanged. DRAGGING and SETTLING are transient and come back as
     * COLLAPSED when state is restored.
     */
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_HIDDEN = 5;

    /**
     * Edge the sheet enters from. The constructor reads these integers from the slideMode XML
     * attribute, so the attribute's values must use the same numbers; createSlideHelper maps each
     * one to its helper and rejects any other value.
     */
    private static final int SLIDE_FROM_TOP = 1;
    private static final int SLIDE_FROM_BOTTOM = 2;
    private static final int SLIDE_FROM_START = 3;
    private static final int SLIDE_FROM_END = 4;

    /**
     * Passed to ViewDragHelper.create; values below 1 make the helper less sensitive, so a drag
     * needs a larger movement (a larger getTouchSlop()) before it starts.
     */
    private static final float SENSITIVITY = 0.2f;
    /**
     * Seconds of fling velocity added to the current position when shouldHide projects where a
     * release is heading; for example, 1000 px/s adds 100 px.
     */
    private static final float SETTLE_SLOPE = 0.1f;
    /**
     * Fraction of peekHeight that the projected position must travel beyond the collapsed offset
     * for shouldHide to return true.
     */
    private static final float HIDE_THRESHOLD = 0.5f;

    /**
     * Held weakly and replaced at every layout; it stays null until the first layout, and
     * changeState relies on that to detect a call made before layout.
     */
    private WeakReference<V> viewRef;

    /**
     * Created at the first layout with dragCallback; the touch, capture and settle paths all call
     * it.
     */
    private ViewDragHelper viewDragHelper;

    /**
     * Recycled on each ACTION_DOWN and obtained again on the next event; its samples feed
     * getXVelocity and getYVelocity when a nested scroll ends.
     */
    private VelocityTracker velocityTracker;

    /**
     * Pointer that went down over the nested scrolling child, or INVALID_POINTER_ID.
     * tryCaptureView compares against it, and the velocity getters read samples for this pointer.
     */
    private int activePointerId;

    /**
     * Pointer position at the last ACTION_DOWN seen by onInterceptTouchEvent, in parent
     * coordinates; both touch handlers measure later moves from it against getTouchSlop().
     */
    private int initialY;
    private int initialX;

    private boolean touchingScrollingChild;

    /**
     * Optional listener; while it is null, state and slide changes are not reported.
     */
    private BottomSheetCallback callback;
    /**
     * Visible strip size when collapsed. It is stored here until a helper exists; after that, the
     * helper's updatePeekHeight writes it and recomputes maxOffset.
     */
    private int peekHeight;
    private boolean hideable;

    /**
     * Starts COLLAPSED, so a sheet with no saved or requested state is laid out at its peek
     * position.
     */
    private int state = STATE_COLLAPSED;

    /**
     * Set on ACTION_DOWN when the touch lands outside both the sheet and its scrolling child, or
     * when the sheet is not shown. While it is set, interception and touch handling decline the
     * gesture; it is cleared on the following UP or CANCEL.
     */
    private boolean ignoreEvents;

    /**
     * Refreshed at each layout with the first NestedScrollingChild inside the sheet; it holds null
     * when the sheet has none.
     */
    private WeakReference<View> nestedScrollingChildRef;

    /**
     * Last nested pre-scroll delta on the sheet's axis. Its sign tells settleAfterRelease which
     * way the gesture was moving, and it is reset to 0 when a nested scroll starts.
     */
    private int lastNestedScrollDy;
    private int lastNestedScrollDx;

    /**
     * Fling velocity cap in px/s from ViewConfiguration, used to bound computeCurrentVelocity.
     */
    private float maximumVelocity;
    private int slideMode = SLIDE_FROM_BOTTOM;
    /**
     * Axis-specific strategy for slideMode. It is created by whichever of layout, interception or
     * setState needs it first, and setSlideMode replaces it.
     */
    private SlideHelper slideHelper;
    /**
     * When false, onTouchEvent consumes moves and lifts without passing them to the drag helper.
     */
    private boolean draggable = true;

    /**
     * Keeps the field defaults: peek 0, not hideable, sliding from the bottom.
     */
    public SheetBehavior() {
    }

    /**
     * Reads peek size, hideability and slide edge from the SheetBehavior styleable when the
     * behavior is declared in layout XML. setPeekHeight only stores the value here, because no
     * helper exists yet.
     */
    public SheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SheetBehavior);
        setPeekHeight(a.getDimensionPixelSize(R.styleable.SheetBehavior_peekHeight, 0));
        setHideable(a.getBoolean(R.styleable.SheetBehavior_hiddenEnable, false));
        slideMode = a.getInt(R.styleable.SheetBehavior_slideMode, SLIDE_FROM_BOTTOM);
        // The TypedArray must not be read after this call, so every attribute is read first.
        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Saves only the phase on top of the view's own state; offsets are recomputed from the phase
     * at the next layout.
     */
    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return new SavedState(super.onSaveInstanceState(parent, child), state);
    }

    /**
     * Ignores parcelables of other types. A gesture or animation in progress at save time comes
     * back as COLLAPSED. A saved HIDDEN turns hideable on, so the helpers' hideable checks let the
     * next layout place the sheet hidden.
     */
    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable ss) {
        if (!(ss instanceof SavedState)) {
            return;
        }
        SavedState savedState = (SavedState) ss;
        super.onRestoreInstanceState(parent, child, savedState.getSuperState());
        if (savedState.state == STATE_DRAGGING || savedState.state == STATE_SETTLING) {
            state = STATE_COLLAPSED;
        } else {
            if (savedState.state == STATE_HIDDEN && !hideable) {
                hideable = true;
            }
            state = savedState.state;
        }
    }

    /**
     * Lets the parent lay the child out, then moves it by the helper's offset for the current
     * state. During a drag or settle, the pre-layout position is reapplied so a layout pass in the
     * middle of a gesture keeps the sheet where it was. viewRef and the scrolling child are
     * refreshed each time.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Passes the parent's fitsSystemWindows down, so window insets also apply to the sheet.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            ViewCompat.setFitsSystemWindows(child, true);
        }
        // Captured before the parent's layout moves the child; these values are used only below,
        // for DRAGGING and SETTLING.
        int savedTop = child.getTop();
        int savedLeft = child.getLeft();
        try {
            // A failure in the parent's layout is printed, and the rest of this method still runs
            // on wherever the child was left.
            parent.onLayoutChild(child, layoutDirection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (slideHelper == null) {
            slideHelper = createSlideHelper(slideMode);
        }
        if (viewDragHelper == null) {
            // Created here because ViewDragHelper needs the parent view, which this callback
            // supplies.
            viewDragHelper = ViewDragHelper.create(parent, SENSITIVITY, dragCallback);
        }
        slideHelper.calculateOffsets(child);
        // calculateOffsets applies no shift in these phases, so shifting by the difference returns
        // the child to its pre-layout coordinate on the slide axis.
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            if (slideMode == SLIDE_FROM_BOTTOM || slideMode == SLIDE_FROM_TOP) {
                ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
            } else {
                ViewCompat.offsetLeftAndRight(child, savedLeft - child.getLeft());
            }

        }
        viewRef = new WeakReference<V>(child);
        // Searched again at every layout, so a scrolling child added later is picked up at the
        // next layout.
        nestedScrollingChildRef = new WeakReference<View>(findScrollingChild(child));
        return true;
    }

    /**
     * Decides whether the coordinator takes the gesture from the sheet's children. ViewDragHelper
     * decides first. Failing that, a move is taken only when a scrolling child exists, the gesture
     * is not ignored, no drag is running and the pointer has passed the touch slop on the slide
     * axis, subject to the position check below.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // A sheet that is not shown never intercepts, and the flag keeps the rest of the gesture
        // ignored until it is cleared on UP or CANCEL or recomputed at the next DOWN.
        if (!child.isShown()) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops the previous pointer id and velocity samples before this event
            // is recorded.
            resetTouch();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // An ignored gesture ends here without interception, and the flag is cleared for
                // the next one.
                if (ignoreEvents) {
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialY = (int) event.getY();
                initialX = (int) event.getX();
                View scroll = nestedScrollingChildRef.get();
                // A pointer id is recorded only when the touch starts over the scrolling child;
                // tryCaptureView later uses it to let that child keep scrolling while the sheet is
                // expanded.
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                // Ignore the gesture when it touched neither the scrolling child nor the sheet,
                // for example a tap on the area above a collapsed bottom sheet.
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID &&
                        !parent.isPointInChildBounds(child, initialX, initialY);
                break;
        }
        // shouldInterceptTouchEvent also tracks the gesture, so it runs for every event that is
        // not ignored, including DOWN.
        if (!ignoreEvents && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        View scroll = nestedScrollingChildRef.get();

        if (slideHelper == null) {
            slideHelper = createSlideHelper(slideMode);
        }

        // reverse becomes true once the pointer has moved farther than viewDragHelper.getTouchSlop() along
        // the slide axis since DOWN. When the slide mode's check on the scrolling child returns
        // true, the pointer must also be outside that child.
        boolean reverse = false;
        if (scroll != null) {
            if (slideMode == SLIDE_FROM_END) {
                reverse = Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop();
                if (ViewCompat.canScrollHorizontally(scroll, 1)) {
                    reverse = reverse && !parent.isPointInChildBounds(scroll, (int) event.getX(),
                            (int) event.getY());
                }
            } else if (slideMode == SLIDE_FROM_START) {
                reverse = Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop();
                if (ViewCompat.canScrollHorizontally(scroll, -1)) {
                    reverse = reverse && !parent.isPointInChildBounds(scroll, (int) event.getX(),
                            (int) event.getY());
                }
            } else if (slideMode == SLIDE_FROM_BOTTOM) {
                // For a bottom sheet, -1 asks whether the child can still scroll toward its top;
                // only a child already at its top lets a vertical move over it be taken here.
                reverse = Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
                if (ViewCompat.canScrollVertically(scroll, -1)) {
                    reverse = reverse && !parent.isPointInChildBounds(scroll, (int) event.getX(),
                            (int) event.getY());
                }
            } else if (slideMode == SLIDE_FROM_TOP) {
                reverse = Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
                if (ViewCompat.canScrollVertically(scroll, 1)) {
                    reverse = reverse && !parent.isPointInChildBounds(scroll, (int) event.getX(),
                            (int) event.getY());
                }
            }
        }
        // Only ACTION_MOVE is intercepted by this path. DOWN, UP and CANCEL return false unless
        // the drag helper already took them above.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreEvents &&
                state != STATE_DRAGGING && reverse;
    }

    /**
     * Receives the events the coordinator routes to the sheet. It feeds them to ViewDragHelper,
     * records velocity, and captures the sheet once a move passes the slop on the helper's axis.
     * It returns true, keeping the gesture, unless the gesture is being ignored.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // With dragging off, these events are consumed before the drag helper sees them, so the
        // sheet does not follow the finger. DOWN and CANCEL still pass through.
        if (!draggable && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)) {
            return true;
        }

        // A new DOWN during a drag is consumed without resetting the pointer or velocity state of
        // the running drag.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            // processTouchEvent drives the capture, position and release callbacks in
            // dragCallback.
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouch();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        boolean reverse = false;
        // Once a move exceeds viewDragHelper.getTouchSlop(), the sheet is handed to the drag helper with the
        // pointer of that move. Helpers reporting a reverse direction are measured on x, and those
        // reporting a direction are measured on y.
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
            // Each helper returns nonzero from exactly one of the two getters, so exactly one axis
            // is tested here.
            if (slideHelper.getReverseDirection() != 0) {
                reverse = Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop();
                if (reverse) {
                    // captureChildView does not consult tryCaptureView, so the sheet is taken even
                    // in cases where that check would refuse it.
                    viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
                }
            } else if (slideHelper.getDirection() != 0) {
                reverse = Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
                if (reverse) {
                    viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
                }
            }
        }

        return !ignoreEvents;
    }

    /**
     * Accepts a nested scroll only from the scrolling child found at layout and only on the slide
     * axis. Each helper returns nonzero from the getter for its own axis, so in practice the axis
     * bit and the target decide. The last deltas are cleared so settleAfterRelease starts fresh.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        lastNestedScrollDy = 0;
        lastNestedScrollDx = 0;
        View scroll = nestedScrollingChildRef.get();
        boolean started;
        if (slideMode == SLIDE_FROM_END || slideMode == SLIDE_FROM_START) {
            // 1: horizontal scroll axis
            started = (nestedScrollAxes & 1) != 0
                    && slideHelper.getReverseDirection() != 0;
        } else {
            // 2: vertical scroll axis
            started = (nestedScrollAxes & 2) != 0
                    && slideHelper.getDirection() != 0;
        }
        // target must be the very instance found at layout; any other nested scroller in the sheet
        // is not followed.
        return target == scroll && started;
    }

    /**
     * Each pre-scroll goes to the helper first. The helper moves the sheet and writes the part it
     * used into consumed, so the child scrolls only by the remainder.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        slideHelper.applyNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    /**
     * When the nested scroll stops, the helper picks expanded, collapsed or hidden from the last
     * delta and the tracked velocity, and animates there.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        slideHelper.settleAfterRelease(coordinatorLayout, child, target);
    }

    /**
     * Returns true, so the child does not fling, whenever the sheet is not fully expanded; when it
     * is expanded, the base implementation answers.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
        return state != STATE_EXPANDED || super.onNestedPreFling(parent, child, target, velocityX, velocityY);
    }

    /**
     * Before a helper exists the value is stored as given. Afterwards the helper clamps it to at
     * least 0, recomputes maxOffset, and requests a layout if a collapsed sheet's peek changed.
     */
    public final void setPeekHeight(int peekHeight) {
        if (slideHelper != null) {
            slideHelper.updatePeekHeight(peekHeight);
        } else {
            this.peekHeight = peekHeight;
        }
    }

    /**
     * Read at layout, during drag clamping and on release, so a change takes effect at the next of
     * these.
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setSlideMode(int slideMode) {
        // Moves the child back to 0 on the old mode's axis before switching; otherwise the old
        // axis would keep its offset while the new helper adds its own.
        if (viewRef != null && viewRef.get() != null) {
            resetViewOffset(viewRef.get());
        }
        this.slideMode = slideMode;
        slideHelper = createSlideHelper(slideMode);
        if (viewRef != null && viewRef.get() != null) {
            // Reset again on the new axis, so calculateOffsets shifts from 0, and place the sheet
            // for the current state without waiting for a layout.
            resetViewOffset(viewRef.get());
            slideHelper.calculateOffsets(viewRef.get());
        }
    }

    /**
     * Shifts the child so that its top (vertical modes) or its left (horizontal modes) becomes 0
     * for the current slideMode.
     */
    private void resetViewOffset(V child) {
        if (slideMode == SLIDE_FROM_BOTTOM
                || slideMode == SLIDE_FROM_TOP) {
            ViewCompat.offsetTopAndBottom(child, -child.getTop());
        } else {
            ViewCompat.offsetLeftAndRight(child, -child.getLeft());
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the helper if needed and passes the request on; the helper ignores a repeat of the
     * current state, stores the value before the first layout, and otherwise animates.
     */
    public final void setState(int state) {
        if (slideHelper == null) {
            slideHelper = createSlideHelper(slideMode);
        }
        slideHelper.changeState(state);
    }

    public void setStateCollapsed() {
        setState(STATE_COLLAPSED);
    }

    public void setStateHidden() {
        setState(STATE_HIDDEN);
    }

    /**
     * Single place where committed phases change. Repeats are dropped, so the callback fires once
     * per change, and it is skipped when the view has been collected or no callback is set.
     */
    private void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && callback != null) {
            callback.onStateChanged(bottomSheet, state);
        }
    }

    /**
     * Clears the pointer chosen over the scrolling child and frees the tracker; the next event
     * obtains a fresh one.
     */
    private void resetTouch() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns the view itself or the first descendant that is a NestedScrollingChild, or null if none exists.
     */
    private View findScrollingChild(View view) {
        if (view instanceof NestedScrollingChild) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            // Depth-first in child order, so a scroller in an earlier sibling wins over a deeper
            // one in a later sibling.
            for (int i = 0; i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * Velocity along x in px/s for activePointerId, capped at maximumVelocity; the samples come
     * from events seen by the two touch handlers.
     */
    private float getXVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        return VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
    }

    private float getYVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        return VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
    }

    /**
     * Parcelable wrapper that stores the phase after the superclass's view state; the read order
     * in the Parcel constructor must match writeToParcel.
     */
    protected static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Phase code, written after the superclass state.
         */
        final int state;

        public SavedState(Parcel source) {
            super(source);
            state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }
    }

    /**
     * Listener for sheet changes. onStateChanged receives each committed phase; onSlide receives
     * the previous progress value and the new one, as computed by dispatchOnSlide.
     */
    public static abstract class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset, float offset);
    }

    /**
     * Reposted while viewDragHelper.continueSettling(true) returns true. The first false result commits
     * targetState, so STATE_SETTLING lasts until then.
     */
    private class SettleRunnable implements Runnable {

        /**
         * View whose animation frames re-post this runnable; it is the view the drag helper is
         * sliding.
         */
        private final View view;

        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // With no drag helper, the settle ends at once and the target is committed.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }

    /**
     * Connects ViewDragHelper to this behavior. Capture rules read the shared state and
     * activePointerId, while positions, ranges and releases are forwarded to the current
     * slideHelper.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only one capture at a time: while a drag runs, new pointers are refused.
            if (state == STATE_DRAGGING) {
                return false;
            }
            // When the sheet is expanded and the touch started over the scrolling child, the
            // gesture stays with that child while it can still scroll toward the sheet's anchored
            // edge, for example a bottom sheet's list not yet at its top.
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = nestedScrollingChildRef.get();
                if (scroll != null) {
                    if (slideMode == SLIDE_FROM_END) {
                        if (ViewCompat.canScrollHorizontally(scroll, 1)) {
                            return false;
                        }
                    } else if (slideMode == SLIDE_FROM_START) {
                        if (ViewCompat.canScrollHorizontally(scroll, -1)) {
                            return false;
                        }
                    } else if (slideMode == SLIDE_FROM_BOTTOM) {
                        if (ViewCompat.canScrollVertically(scroll, -1)) {
                            return false;
                        }
                    } else if (slideMode == SLIDE_FROM_TOP) {
                        if (ViewCompat.canScrollVertically(scroll, 1)) {
                            return false;
                        }
                    }
                }
            }
            // Captures only the view this behavior laid out.
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Horizontal modes report left and vertical modes report top as the slide position.
            if (slideMode == SLIDE_FROM_END || slideMode == SLIDE_FROM_START) {
                slideHelper.dispatchOnSlide(left);
            } else {
                slideHelper.dispatchOnSlide(top);
            }

        }

        // Only the start of dragging is mapped here; SETTLING and the final phase come from the
        // helpers and SettleRunnable.
        @Override
        public void onViewDragStateChanged(int state) {
            // 1: the drag helper started dragging
            if (state == 1) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            slideHelper.onReleased(releasedChild, xvel, yvel);
        }

        // ViewDragHelper uses these ranges to decide whether a child can be dragged on an axis and
        // to time settling. Each helper returns 0 on the axis it does not use.
        @Override
        public int getViewHorizontalDragRange(View child) {
            return slideHelper.getSettleRange(child);
        }


        @Override
        public int getViewVerticalDragRange(View child) {
            return slideHelper.getDragRange(child);
        }

        // Each helper pins the axis it does not use to the current coordinate, so the sheet moves
        // on one axis only.
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return slideHelper.clampPosition(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return slideHelper.getVerticalPosition(child, top, dy);
        }

    };

    /**
     * Looks up the behavior attached to a CoordinatorLayout child. It throws
     * IllegalArgumentException if the view is not in a CoordinatorLayout or carries another
     * behavior type; the cast to SheetBehavior<V> is unchecked.
     */
    public static <V extends View> SheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with BottomSheetBehavior");
        }
        return (SheetBehavior<V>) behavior;
    }

    /**
     * Any other value throws; for a mode supplied from XML, the exception surfaces at the first
     * call that creates the helper.
     */
    public SlideHelper createSlideHelper(int mode) {
        switch (mode) {
            case SLIDE_FROM_BOTTOM:
                return new BottomSlideHelper();
            case SLIDE_FROM_TOP:
                return new TopSlideHelper();
            case SLIDE_FROM_START:
                return new StartSlideHelper();
            case SLIDE_FROM_END:
                return new EndSlideHelper();
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * Per-axis strategy sharing one set of offsets. minOffset is the expanded position and
     * maxOffset the collapsed one on the slide axis (top for vertical modes, left for horizontal
     * ones). parentSize is set only by the bottom helper and hiddenOffset only by the start and
     * end helpers; both stay 0 otherwise. The default methods return 0, meaning no range or
     * direction on that axis.
     */
    private abstract class SlideHelper {
        int minOffset, maxOffset, parentSize, hiddenOffset;
        /**
         * Progress value sent in the previous onSlide; it becomes the first argument of the next
         * call.
         */
        float slideOffset;

        abstract void calculateOffsets(V child);

        abstract void changeState(int state);

        abstract void updatePeekHeight(int peekHeight);


        public int getSettleRange(View child) {
            return 0;
        }

        public int getDragRange(View child) {
            return 0;
        }

        public int getVerticalPosition(View child, int top, int dy) {
            return 0;
        }

        public int clampPosition(View child, int position, int dx) {
            return 0;
        }

        /**
         * Nonzero for the vertical helpers; onTouchEvent and onStartNestedScroll use it to choose
         * the y axis.
         */
        public int getDirection() {
            return 0;
        }

        /**
         * Nonzero for the horizontal helpers; it selects the x axis in the same places.
         */
        public int getReverseDirection(){
            return 0;
        }

        public void applyNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {

        }

        public void settleAfterRelease(CoordinatorLayout coordinatorLayout, V child, View target) {

        }

        public void onReleased(View releasedChild, float xvel, float yvel) {

        }

        /**
         * Converts a position into progress and reports it. Between collapsed and expanded the
         * value is (maxOffset - pos) / maxOffset. Past collapsed it turns negative and is scaled
         * by the distance to parentSize or hiddenOffset when one is set. Example, bottom mode with
         * parent 1000, child 600 and peek 200: maxOffset is 800, so top 400 gives 0.5, top 800
         * gives 0 and top 1000 gives -1.
         */
        public void dispatchOnSlide(int top) {
            View bottomSheet = viewRef.get();
            if (bottomSheet != null && callback != null) {
                float offset = (float) (maxOffset - top) / maxOffset;
                // The top helper sets neither field, so its negative values keep the first
                // formula: with maxOffset -500, top -600 gives -0.2.
                if (offset < 0 && parentSize != 0) {
                    offset = -(float) (top - maxOffset) / (parentSize - maxOffset);
                } else if (offset < 0 && hiddenOffset != 0) {
                    offset = -(float) (top - maxOffset) / (hiddenOffset - maxOffset);
                }
                callback.onSlide(bottomSheet, slideOffset, offset);
                slideOffset = offset;
            }
        }
    }

    /**
     * Sheet rising from the bottom, positioned by top. minOffset = parentSize - height (never
     * below 0), maxOffset = parentSize - peekHeight, and hidden is at parentSize. Example: parent
     * 1000, child 600 and peek 200 give 400, 800 and 1000.
     */
    private class BottomSlideHelper extends SlideHelper {

        /**
         * Offsets are applied with offsetTopAndBottom, so the sheet lands exactly on them only
         * when the preceding layout left its top at 0. Without a View parent, nothing is computed
         * or moved.
         */
        @Override
        void calculateOffsets(V child) {
            View parent = (child.getParent() instanceof View)
                    ? (View) child.getParent()
                    : null;
            if (parent != null) {
                parentSize = parent.getHeight();
                // A sheet taller than its parent expands to top 0.
                minOffset = Math.max(0, parentSize - child.getHeight());
                maxOffset = parentSize - peekHeight;
                if (state == STATE_EXPANDED) {
                    ViewCompat.offsetTopAndBottom(child, minOffset);
                } else if (hideable && state == STATE_HIDDEN) {
                    ViewCompat.offsetTopAndBottom(child, parentSize);
                } else if (state == STATE_COLLAPSED) {
                    ViewCompat.offsetTopAndBottom(child, maxOffset);
                } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
                    ViewCompat.offsetTopAndBottom(child, child.getTop() - child.getTop());
                }
            }
        }

        /**
         * Recomputes maxOffset from parentSize and requests a layout only when the sheet is
         * collapsed and its stored peek changed.
         */
        @Override
        void updatePeekHeight(int peekHeight) {
            int oldPeekHeight = SheetBehavior.this.peekHeight;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            maxOffset = parentSize - peekHeight;
            if (oldPeekHeight != SheetBehavior.this.peekHeight && state == STATE_COLLAPSED && viewRef != null) {
                V view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Requesting the current state does nothing. Before the first layout, only COLLAPSED,
         * EXPANDED, or HIDDEN (when hideable) are stored, and any other value is dropped. When the
         * parent has a layout pending and ViewCompat.isAttachedToWindow(child) is true, the settle is posted so it uses
         * offsets from that layout.
         */
        @Override
        public void changeState(int state) {
            if (state == SheetBehavior.this.state) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED
                        || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            final V child = viewRef.get();
            if (child == null) {
                return;
            }
            ViewParent parent = child.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
                child.post(new Runnable() {
                    @Override
                    public void run() {
                        settleToState(child, state);
                    }
                });
            } else {
                settleToState(child, state);
            }
        }

        /**
         * Maps the state to a target top and animates there; when smoothSlideViewTo reports
         * nothing to move, the target is committed at once. States without their own position,
         * including HIDDEN when not hideable, slide to the collapsed top.
         */
        void settleToState(View child, int state) {
            int top;
            if (state == STATE_COLLAPSED) {
                top = maxOffset;
            } else if (state == STATE_EXPANDED) {
                top = minOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                top = parentSize;
            } else {
                top = maxOffset;
            }
            // SETTLING is committed before the animation, even when the animation then finishes
            // immediately, so a listener sees SETTLING followed by the target.
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }

        /**
         * Decides whether a release past the peek should hide. Only positions at or below the
         * collapsed top with non-upward velocity qualify; the top is projected by SETTLE_SLOPE
         * seconds of velocity and compared with the threshold. Example: maxOffset 800, peek 200,
         * top 850, yvel 1000 project to 950, and 150/200 = 0.75 > 0.5, so the sheet hides.
         */
        public boolean shouldHide(View child, float yvel) {
            if (child.getTop() < maxOffset) {
                return false;
            }
            if (yvel < 0) {
                return false;
            }
            float newTop = child.getTop() + yvel * SETTLE_SLOPE;
            // With peekHeight 0 the float division gives infinity for any nonzero distance, which
            // hides, and NaN at exactly the collapsed top, which compares false.
            float delta = Math.abs(newTop - maxOffset) / peekHeight;
            return delta > HIDE_THRESHOLD;
        }

        /**
         * dy > 0 raises the sheet until minOffset and consumes only the part that reaches it; for
         * example, top 450, min 400 and dy 80 consume 50 and give EXPANDED. dy < 0 lowers the
         * sheet only once the target is scrolled to its top, and stops at maxOffset unless
         * hideable; for example, top 780, max 800 and dy -50 consume -20 and give COLLAPSED.
         */
        @Override
        public void applyNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
            int currentTop = child.getTop();
            int newTop = currentTop - dy;
            if (dy > 0) {
                if (newTop < minOffset) {
                    consumed[1] = currentTop - minOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_EXPANDED);
                } else {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                }
            } else if (dy < 0) {
                // While the target can still scroll up, nothing is consumed and the child scrolls
                // instead.
                if (!ViewCompat.canScrollVertically(target, -1)) {
                    if (newTop > maxOffset && !hideable) {
                        consumed[1] = currentTop - maxOffset;
                        ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                        setStateInternal(STATE_COLLAPSED);
                    } else {
                        consumed[1] = dy;
                        ViewCompat.offsetTopAndBottom(child, -dy);
                        setStateInternal(STATE_DRAGGING);
                    }
                }
            }
            dispatchOnSlide(child.getTop());
            lastNestedScrollDy = dy;
        }

        /**
         * Picks a target when a nested scroll ends. A sheet already at minOffset just becomes
         * EXPANDED. Otherwise an upward last delta expands, a hide check on the tracked y velocity
         * may hide, a zero delta snaps to the nearer end, and anything else collapses. SETTLING is
         * set only once an animation actually starts.
         */
        @Override
        public void settleAfterRelease(CoordinatorLayout coordinatorLayout, V child, View target) {
            int top;
            int targetState;
            if (child.getTop() == minOffset) {
                setStateInternal(STATE_EXPANDED);
                return;
            }
            if (lastNestedScrollDy > 0) {
                top = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getYVelocity())) {
                top = parentSize;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDy == 0) {
                int currentTop = child.getTop();
                // Ties go to collapsed because the test is strict: with min 400 and max 800, top
                // 600 collapses.
                if (Math.abs(currentTop - minOffset) < Math.abs(currentTop - maxOffset)) {
                    top = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            // smoothSlideViewTo is used here because, after a nested scroll, the drag helper has
            // no captured view.
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * Picks a target after a direct drag. An upward fling expands; a downward one hides if the
         * sheet is hideable and shouldHide agrees; a release with no velocity snaps to the nearer
         * end; other downward flings collapse.
         */
        @Override
        public void onReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int targetState;
            if (yvel < 0) {
                top = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yvel)) {
                top = parentSize;
                targetState = STATE_HIDDEN;
            } else if (yvel == 0.f) {
                int currentTop = releasedChild.getTop();
                if (Math.abs(currentTop - minOffset) < Math.abs(currentTop - maxOffset)) {
                    top = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            // settleCapturedViewAt is valid only inside onViewReleased, which is where this runs.
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int getVerticalPosition(View child, int top, int dy) {
            // Top may move from minOffset down to maxOffset, or down to parentSize when the sheet
            // may hide.
            return androidx.core.math.MathUtils.clamp(top, minOffset, hideable ? parentSize : maxOffset);
        }

        @Override
        public int clampPosition(View child, int position, int dx) {
            // Horizontal movement is pinned to the current left.
            return child.getLeft();
        }

        @Override
        public int getDragRange(View child) {
            // Range reported to ViewDragHelper; it matches the clamp bounds above.
            return hideable ? parentSize - minOffset
                    : maxOffset - minOffset;
        }

        @Override
        public int getDirection() {
            // Only whether this is nonzero is read.
            return -1;
        }
    }

    /**
     * Sheet hanging from the top edge, positioned by top. minOffset 0 is expanded, maxOffset =
     * peekHeight - height shows only the peek, and maxOffset - peekHeight = -height hides it.
     * Example: height 600 and peek 100 give 0, -500 and -600. parentSize and hiddenOffset stay 0.
     */
    private class TopSlideHelper extends SlideHelper {
        /**
         * Height at the last calculateOffsets; updatePeekHeight reuses it.
         */
        private int viewSize;

        /**
         * Does not consult the parent, and applies no shift for DRAGGING or SETTLING.
         */
        @Override
        void calculateOffsets(V child) {
            viewSize = child.getHeight();
            maxOffset = -viewSize + peekHeight;
            minOffset = 0;
            if (state == STATE_EXPANDED) {
                ViewCompat.offsetTopAndBottom(child, minOffset);
            } else if (hideable && state == STATE_HIDDEN) {
                ViewCompat.offsetTopAndBottom(child, maxOffset - peekHeight);
            } else if (state == STATE_COLLAPSED) {
                ViewCompat.offsetTopAndBottom(child, maxOffset);
            }
        }

        /**
         * Recomputes the collapsed top from the clamped peek and the stored height, and requests a
         * layout only for a collapsed sheet whose peek changed.
         */
        @Override
        void updatePeekHeight(int peekHeight) {
            int oldPeekHeight = SheetBehavior.this.peekHeight;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            maxOffset = -viewSize + SheetBehavior.this.peekHeight;
            if (oldPeekHeight != SheetBehavior.this.peekHeight && state == STATE_COLLAPSED && viewRef != null) {
                V view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Same flow as the bottom helper's changeState, ending in this helper's settleToState.
         */
        @Override
        public void changeState(int state) {
            if (state == SheetBehavior.this.state) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED
                        || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            final V child = viewRef.get();
            if (child == null) {
                return;
            }
            ViewParent parent = child.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
                child.post(new Runnable() {
                    @Override
                    public void run() {
                        settleToState(child, state);
                    }
                });
            } else {
                settleToState(child, state);
            }
        }

        /**
         * Targets use the top-sheet offsets; other states fall back to the collapsed top.
         */
        void settleToState(View child, int state) {
            int top;
            if (state == STATE_COLLAPSED) {
                top = maxOffset;
            } else if (state == STATE_EXPANDED) {
                top = minOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                top = maxOffset - peekHeight;
            } else {
                top = maxOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }

        /**
         * Qualifies only at or above the collapsed top, where more of the sheet is off-screen than
         * at peek. Example: maxOffset -500, peek 100, top -540, yvel -200 project to -560, and
         * 60/100 = 0.6 > 0.5, so the sheet hides.
         */
        public boolean shouldHide(View child, float yvel) {
            if (Math.abs(child.getTop()) < Math.abs(maxOffset)) {
                return false;
            }
            float newTop = child.getTop() + yvel * SETTLE_SLOPE;
            float delta = Math.abs(newTop - maxOffset) / peekHeight;
            return delta > HIDE_THRESHOLD;
        }

        /**
         * dy > 0 lifts the sheet toward collapsed only once the target can no longer scroll toward
         * its end, stopping at maxOffset unless hideable. dy < 0 lowers it to at most 0; for
         * example, top -30 and dy -50 give newTop 20, consume -30, and end at 0 as EXPANDED.
         */
        @Override
        public void applyNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
            int currentTop = child.getTop();
            int newTop = currentTop - dy;
            if (dy > 0) {
                if (!ViewCompat.canScrollVertically(target, 1)) {
                    if (newTop < maxOffset && !hideable) {
                        consumed[1] = currentTop - maxOffset;
                        ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                        setStateInternal(STATE_COLLAPSED);
                    } else {
                        consumed[1] = dy;
                        ViewCompat.offsetTopAndBottom(child, -dy);
                        setStateInternal(STATE_DRAGGING);
                    }
                }
            } else if (dy < 0) {
                if (newTop > minOffset) {
                    consumed[1] = currentTop - minOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_EXPANDED);
                } else {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                }
            }
            dispatchOnSlide(child.getTop());
            lastNestedScrollDy = dy;
        }

        /**
         * Same decision order as the bottom helper with the sign flipped: a downward last delta
         * (dy < 0) expands, and hiding targets -height.
         */
        @Override
        public void settleAfterRelease(CoordinatorLayout coordinatorLayout, V child, View target) {
            int top;
            int targetState;
            if (child.getTop() == minOffset) {
                setStateInternal(STATE_EXPANDED);
                return;
            }
            if (lastNestedScrollDy < 0) {
                top = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getYVelocity())) {
                top = maxOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDy == 0) {
                int currentTop = child.getTop();
                if (Math.abs(currentTop - minOffset) < Math.abs(currentTop - maxOffset)) {
                    top = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A downward fling (yvel > 0) expands; after that come the hide check, snapping to the
         * nearer end, and collapse, as in the bottom helper.
         */
        @Override
        public void onReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int targetState;
            if (yvel > 0) {
                top = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yvel)) {
                top = maxOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (yvel == 0.f) {
                int currentTop = releasedChild.getTop();
                if (Math.abs(currentTop - minOffset) < Math.abs(currentTop - maxOffset)) {
                    top = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * Top ranges from -height (hideable) or from the collapsed top, up to 0; clamp takes its
         * arguments as value, min, max.
         */
        @Override
        public int getVerticalPosition(View child, int top, int dy) {
            return androidx.core.math.MathUtils.clamp(top, hideable ? maxOffset - peekHeight : maxOffset,
                    minOffset);
        }

        @Override
        public int clampPosition(View child, int position, int dx) {
            return child.getLeft();
        }

        @Override
        public int getDragRange(View child) {
            // Equals the height when hideable, and height - peek otherwise.
            return hideable ? minOffset - maxOffset + peekHeight
                    : minOffset - maxOffset;
        }

        @Override
        public int getDirection() {
            return 1;
        }
    }

    /**
     * Sheet entering from the left edge, positioned by left in every layout direction: 0 is
     * expanded, peek - width is collapsed and -width is hidden. Example: width 600 and peek 100
     * give 0, -500 and -600. hiddenOffset holds minus the parent width and only affects slide
     * progress.
     */
    private class StartSlideHelper extends SlideHelper {
        private int viewSize;

        @Override
        void calculateOffsets(V child) {
            View parent = (child.getParent() instanceof View)
                    ? (View) child.getParent()
                    : null;
            if (parent != null) {
                hiddenOffset = -parent.getWidth();
            }
            viewSize = child.getWidth();
            maxOffset = -viewSize + peekHeight;
            minOffset = 0;
            if (state == STATE_EXPANDED) {
                ViewCompat.offsetLeftAndRight(child, minOffset);
            } else if (hideable && state == STATE_HIDDEN) {
                ViewCompat.offsetLeftAndRight(child, maxOffset - peekHeight);
            } else if (state == STATE_COLLAPSED) {
                ViewCompat.offsetLeftAndRight(child, maxOffset);
            }
        }

        /**
         * Same as the top helper, using the stored width.
         */
        @Override
        void updatePeekHeight(int peekHeight) {
            int oldPeekHeight = SheetBehavior.this.peekHeight;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            maxOffset = -viewSize + SheetBehavior.this.peekHeight;
            if (oldPeekHeight != SheetBehavior.this.peekHeight && state == STATE_COLLAPSED && viewRef != null) {
                V view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Same flow as the other helpers' changeState, ending in this helper's settleToState.
         */
        @Override
        public void changeState(int state) {
            if (state == SheetBehavior.this.state) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED
                        || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            final V child = viewRef.get();
            if (child == null) {
                return;
            }
            ViewParent parent = child.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
                child.post(new Runnable() {
                    @Override
                    public void run() {
                        settleToState(child, state);
                    }
                });
            } else {
                settleToState(child, state);
            }
        }

        /**
         * Slides horizontally at the current top; other states go to the collapsed left.
         */
        void settleToState(View child, int state) {
            int left;
            if (state == STATE_COLLAPSED) {
                left = maxOffset;
            } else if (state == STATE_EXPANDED) {
                left = minOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                left = maxOffset - peekHeight;
            } else {
                left = maxOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }

        /**
         * Receives x velocity from both callers. It qualifies only at or left of the collapsed
         * position. Example: maxOffset -500, peek 100, left -560, velocity 0 project to -560, and
         * 60/100 = 0.6, so the sheet hides.
         */
        public boolean shouldHide(View child, float yvel) {
            if (Math.abs(child.getLeft()) < Math.abs(maxOffset)) {
                return false;
            }
            float newLeft = child.getLeft() + yvel * SETTLE_SLOPE;
            float delta = Math.abs(newLeft - maxOffset) / peekHeight;
            return delta > HIDE_THRESHOLD;
        }

        /**
         * dx > 0 pushes the sheet left toward collapsed once the target cannot scroll further
         * right, clamped at maxOffset unless hideable. dx < 0 pulls it right to at most 0. The
         * amount used goes into consumed[0], the x slot.
         */
        @Override
        public void applyNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
            int currentLeft = child.getLeft();
            int newLeft = currentLeft - dx;
            if (dx > 0) {
                if (!ViewCompat.canScrollHorizontally(target, 1)) {
                    if (newLeft < maxOffset && !hideable) {
                        consumed[0] = currentLeft - maxOffset;
                        ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                        setStateInternal(STATE_COLLAPSED);
                    } else {
                        consumed[0] = dx;
                        ViewCompat.offsetLeftAndRight(child, -dx);
                        setStateInternal(STATE_DRAGGING);
                    }
                }
            } else if (dx < 0) {
                if (newLeft > minOffset) {
                    consumed[0] = currentLeft - minOffset;
                    ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                    setStateInternal(STATE_EXPANDED);
                } else {
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(child, -dx);
                    setStateInternal(STATE_DRAGGING);
                }
            }
            dispatchOnSlide(child.getLeft());
            lastNestedScrollDx = dx;
        }

        /**
         * A negative last dx (moving toward 0) expands. Otherwise the hide check uses the tracked
         * x velocity, then the sheet snaps to the nearer end or collapses.
         */
        @Override
        public void settleAfterRelease(CoordinatorLayout coordinatorLayout, V child, View target) {
            int left;
            int targetState;
            if (child.getLeft() == minOffset) {
                setStateInternal(STATE_EXPANDED);
                return;
            }
            if (lastNestedScrollDx < 0) {
                left = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getXVelocity())) {
                left = maxOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDx == 0) {
                int currentLeft = child.getLeft();
                if (Math.abs(currentLeft - minOffset) < Math.abs(currentLeft - maxOffset)) {
                    left = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A rightward fling (xvel > 0) expands; hiding and snapping follow the other helpers.
         */
        @Override
        public void onReleased(View releasedChild, float xvel, float yvel) {
            int left;
            int targetState;
            if (xvel > 0) {
                left = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, xvel)) {
                left = maxOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (xvel == 0.f) {
                int currentLeft = releasedChild.getLeft();
                if (Math.abs(currentLeft - minOffset) < Math.abs(currentLeft - maxOffset)) {
                    left = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int getVerticalPosition(View child, int top, int dy) {
            // Vertical drag is pinned to the current top.
            return child.getTop();
        }


        @Override
        public int clampPosition(View child, int position, int dx) {
            // Left stays between -width (or maxOffset when not hideable) and 0.
            return androidx.core.math.MathUtils.clamp(position, hideable ? maxOffset - peekHeight : maxOffset,
                    minOffset);
        }

        @Override
        public int getSettleRange(View child) {
            // Horizontal range for ViewDragHelper; it equals the width when hideable.
            return hideable ? minOffset - maxOffset + peekHeight
                    : minOffset - maxOffset;
        }

        @Override
        public int getReverseDirection() {
            return -1;
        }
    }

    /**
     * Sheet entering from the right edge, positioned by left relative to the parent width.
     * hiddenOffset is the parent width, maxOffset is that minus the peek, and minOffset is that
     * minus the sheet width (never below 0). Example: parent 1000, sheet 600 and peek 100 give
     * 1000, 900 and 400.
     */
    private class EndSlideHelper extends SlideHelper {
        /**
         * Without a View parent, nothing is recomputed or moved.
         */
        @Override
        public void calculateOffsets(V child) {
            View parent = (child.getParent() instanceof View)
                    ? (View) child.getParent()
                    : null;
            if (parent != null) {
                hiddenOffset = parent.getWidth();
                minOffset = Math.max(0, hiddenOffset - child.getWidth());
                maxOffset = hiddenOffset - peekHeight;
                if (state == STATE_EXPANDED) {
                    ViewCompat.offsetLeftAndRight(child, minOffset);
                } else if (hideable && state == STATE_HIDDEN) {
                    ViewCompat.offsetLeftAndRight(child, hiddenOffset);
                } else if (state == STATE_COLLAPSED) {
                    ViewCompat.offsetLeftAndRight(child, maxOffset);
                }
            }
        }

        /**
         * Recomputes the collapsed left from hiddenOffset, and requests a layout only for a
         * collapsed sheet whose stored peek changed.
         */
        @Override
        public void updatePeekHeight(int peekHeight) {
            int oldPeekHeight = SheetBehavior.this.peekHeight;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            maxOffset = hiddenOffset - peekHeight;
            if (oldPeekHeight != SheetBehavior.this.peekHeight && state == STATE_COLLAPSED && viewRef != null) {
                V view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Same flow as the other helpers' changeState, ending in this helper's settleToState.
         */
        @Override
        public void changeState(int state) {
            if (state == SheetBehavior.this.state) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED
                        || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            final V child = viewRef.get();
            if (child == null) {
                return;
            }
            ViewParent parent = child.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
                child.post(new Runnable() {
                    @Override
                    public void run() {
                        settleToState(child, state);
                    }
                });
            } else {
                settleToState(child, state);
            }
        }

        /**
         * Hidden targets the parent width, fully past the right edge.
         */
        void settleToState(View child, int state) {
            int left;
            if (state == STATE_COLLAPSED) {
                left = maxOffset;
            } else if (state == STATE_EXPANDED) {
                left = minOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                left = hiddenOffset;
            } else {
                left = maxOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }

        /**
         * Receives x velocity. Only positions at or right of collapsed qualify; onReleased reaches
         * this only with non-negative xvel. Example: maxOffset 900, peek 100, left 920, xvel 400
         * project to 960, and 60/100 = 0.6, so the sheet hides.
         */
        public boolean shouldHide(View child, float yvel) {
            if (child.getLeft() < maxOffset) {
                return false;
            }
            float newLeft = child.getLeft() + yvel * SETTLE_SLOPE;
            float delta = Math.abs(newLeft - maxOffset) / peekHeight;
            return delta > HIDE_THRESHOLD;
        }

        /**
         * dx > 0 pulls the sheet left toward minOffset; for example, left 420, min 400 and dx 50
         * consume 20 and give EXPANDED. dx < 0 pushes it right once the target cannot scroll
         * further left, stopping at maxOffset unless hideable.
         */
        @Override
        public void applyNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
            int currentLeft = child.getLeft();
            int newLeft = currentLeft - dx;
            if (dx > 0) {
                if (newLeft < minOffset) {
                    consumed[0] = currentLeft - minOffset;
                    ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                    setStateInternal(STATE_EXPANDED);
                } else {
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(child, -dx);
                    setStateInternal(STATE_DRAGGING);
                }
            } else if (dx < 0) {
                if (!ViewCompat.canScrollHorizontally(target, -1)) {
                    if (newLeft > maxOffset && !hideable) {
                        consumed[0] = currentLeft - maxOffset;
                        ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                        setStateInternal(STATE_COLLAPSED);
                    } else {
                        consumed[0] = dx;
                        ViewCompat.offsetLeftAndRight(child, -dx);
                        setStateInternal(STATE_DRAGGING);
                    }
                }
            }
            dispatchOnSlide(child.getLeft());
            lastNestedScrollDx = dx;
        }

        /**
         * A positive last dx (toward minOffset) expands; hiding uses the tracked x velocity and
         * slides to hiddenOffset.
         */
        @Override
        public void settleAfterRelease(CoordinatorLayout coordinatorLayout, V child, View target) {
            int left;
            int targetState;
            if (child.getLeft() == minOffset) {
                setStateInternal(STATE_EXPANDED);
                return;
            }
            if (lastNestedScrollDx > 0) {
                left = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getXVelocity())) {
                left = hiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDx == 0) {
                int currentLeft = child.getLeft();
                if (Math.abs(currentLeft - minOffset) < Math.abs(currentLeft - maxOffset)) {
                    left = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A leftward fling (xvel < 0) expands; the other cases follow the bottom helper's order
         * along x.
         */
        @Override
        public void onReleased(View releasedChild, float xvel, float yvel) {
            int left;
            int targetState;
            if (xvel < 0) {
                left = minOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, xvel)) {
                left = hiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (xvel == 0.f) {
                int currentLeft = releasedChild.getLeft();
                if (Math.abs(currentLeft - minOffset) < Math.abs(currentLeft - maxOffset)) {
                    left = minOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = maxOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = maxOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int getVerticalPosition(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int clampPosition(View child, int position, int dx) {
            // Left stays between minOffset and maxOffset, or up to hiddenOffset when hideable.
            return androidx.core.math.MathUtils.clamp(position, minOffset,
                    hideable ? hiddenOffset : maxOffset);
        }

        @Override
        public int getSettleRange(View child) {
            // Horizontal range for ViewDragHelper, matching the clamp bounds.
            return hideable ? hiddenOffset - minOffset
                    : maxOffset - minOffset;
        }

        @Override
        public int getReverseDirection() {
            // Only whether this is nonzero is read.
            return -1;
        }
    }

}
