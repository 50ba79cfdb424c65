/*
 * Positions views inside a RelativeLayout using margins and lets the user drag them around the
 * screen. setLayoutRect and placeBelowStatusBar set margins directly, and createVideoRect sizes a
 * rectangle from the video and background dimensions and places it at the same start point as
 * placeBelowStatusBar: 12dp in, below the status bar. DragTouchListener moves the touched view,
 * while ParentDragListener moves that view's parent. Each listener records the pointer-to-edge
 * offset on ACTION_DOWN, rewrites all four margins on ACTION_MOVE, and treats a short, nearly
 * still touch as a click on ACTION_UP. Gesture state lives in instance fields, so a listener
 * tracks one gesture at a time.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

public class LayoutHelper {
    /**
     * Replaces the view's layout params with new RelativeLayout params, so any alignment rules
     * from the old params are dropped. A null view is ignored, but rect is dereferenced and must
     * not be null.
     */
    public static void setLayoutRect(View view, ST_MTC_RECT rect) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.getIWidth(),
                rect.getIHeight());
        layoutParams.leftMargin = rect.getIX();
        layoutParams.topMargin = rect.getIY();
        view.setLayoutParams(layoutParams);
    }

    /**
     * Casts the existing params, so the view must already carry RelativeLayout params. The left
     * inset is 12dp, and the top inset is the status bar height plus the same 12dp.
     */
    public static void placeBelowStatusBar(View view) {
        if (view == null) {
            return;
        }
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dpToPx(view.getContext(), 12.0F);
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(view.getContext())
                + layoutParams.leftMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Drags the touched view itself. anchorMode decides whether the start position is read from
     * the left or right margin, and from the top or bottom margin.
     */
    public static class DragTouchListener implements View.OnTouchListener {
        /**
         * Queried on every use instead of cached, so the width and height bounds swap if the
         * orientation changes after construction.
         */
        public interface OrientationSource {
            boolean isLandscape();
        }

        /**
         * Display size in pixels, read once in the constructor. Both stay 0 when no WindowManager
         * is available, and that disables movement.
         */
        private int boundWidth = 0;
        private int boundHeight = 0;
        private long downTime = 0;
        private int downX = 0;
        private int downY = 0;
        /**
         * Gap between the view's edge and the raw pointer position at ACTION_DOWN. Adding it to
         * later pointer positions keeps the grabbed point under the finger.
         */
        private int offsetX = 0;
        private int offsetY = 0;
        private OrientationSource orientation;
        // 3 and 4 anchor to the right edge, 2 and 4 to the bottom edge
        private int anchorMode;

        /**
         * The metrics are swapped here when in landscape, and onTouch swaps them again when in
         * landscape. With the same orientation at both times, the horizontal bound is therefore
         * the display widthPixels read at construction.
         */
        public DragTouchListener(Context context, OrientationSource orientation, int anchorMode) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                this.boundWidth = orientation != null && orientation.isLandscape() ? displayMetrics.heightPixels : displayMetrics.widthPixels;
                this.boundHeight = orientation != null && orientation.isLandscape() ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            }
            this.orientation = orientation;
            this.anchorMode = anchorMode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // Returning false for other layout types leaves the event unconsumed.
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return false;
            }
            int action = event.getAction();
            // Raw screen coordinates are used because view-relative ones would shift as the view
            // itself moves.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    // For right anchoring, the left edge is derived as bound minus width minus
                    // rightMargin. For example, with a bound of 1080, a width of 300 and a
                    // rightMargin of 40, the left edge is 740, and a pointer at 800 gives offsetX
                    // -60.
                    if (anchorMode == 3 || anchorMode == 4) {
                        offsetX = (orientation != null && orientation.isLandscape()
                                ? boundHeight : boundWidth) - v.getWidth() - params.rightMargin - x;
                    } else {
                        offsetX = params.leftMargin - x;
                    }
                    if (anchorMode == 2 || anchorMode == 4) {
                        offsetY = (orientation != null && orientation.isLandscape()
                                ? boundWidth : boundHeight) - v.getHeight() - params.bottomMargin - y;
                    } else {
                        offsetY = params.topMargin - y;
                    }
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without known bounds the move is swallowed without repositioning the view.
                    if (boundWidth == 0 || boundHeight == 0) {
                        return true;
                    }
                    int left = x + offsetX;
                    int top = y + offsetY;
                    int maxX = (orientation != null && orientation.isLandscape()
                            ? boundHeight : boundWidth) - v.getWidth();
                    int maxY = (orientation != null && orientation.isLandscape()
                            ? boundWidth : boundHeight) - v.getHeight();
                    // All four margins are written so that the view lands in the same place
                    // whether its layout aligns it left/top or right/bottom. For example, with a
                    // bound of 1080, a width of 300 and left at 500, maxX is 780 and rightMargin
                    // is 280. Positions are not clamped, so dragging past an edge yields negative
                    // margins.
                    params.leftMargin = left;
                    params.rightMargin = maxX - left;
                    params.topMargin = top;
                    params.bottomMargin = maxY - top;
                    v.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_UP:
                    long interval = System.currentTimeMillis() - downTime;
                    // A tap counts only if it lasted under 200ms and moved under 20px on each
                    // axis. For instance, a touch lasting 150ms that moved 5 and 8 pixels triggers
                    // performClick.
                    if (interval < 200 && Math.abs(x - downX) < 20 && Math.abs(y - downY) < 20) {
                        v.performClick();
                    }
                    downTime = 0;
                    downX = 0;
                    downY = 0;
                    offsetX = 0;
                    offsetY = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Uses the same algorithm as DragTouchListener, but reads sizes from the parent and moves the
     * parent's params, while the click still goes to the touched child.
     */
    public static class ParentDragListener implements View.OnTouchListener {
        public interface OrientationSource {
            boolean isLandscape();
        }

        private int boundWidth = 0;
        private int boundHeight = 0;
        private long downTime = 0;
        private int downX = 0;
        private int downY = 0;
        private int offsetX = 0;
        private int offsetY = 0;
        private OrientationSource orientation;
        // 3 and 4 anchor to the right edge, 2 and 4 to the bottom edge
        private int anchorMode;

        public ParentDragListener(Context context, OrientationSource orientation, int anchorMode) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                this.boundWidth = orientation != null && orientation.isLandscape() ? displayMetrics.heightPixels : displayMetrics.widthPixels;
                this.boundHeight = orientation != null && orientation.isLandscape() ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            }
            this.orientation = orientation;
            this.anchorMode = anchorMode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The parent is cast to View, so it must be a View rather than only a ViewParent.
            View parent = (View) v.getParent();
            if (parent == null) {
                return false;
            }
            final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return false;
            }
            int action = event.getAction();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    if (anchorMode == 3 || anchorMode == 4) {
                        offsetX = (orientation != null && orientation.isLandscape()
                                ? boundHeight : boundWidth) - parent.getWidth() - params.rightMargin - x;
                    } else {
                        offsetX = params.leftMargin - x;
                    }
                    if (anchorMode == 2 || anchorMode == 4) {
                        offsetY = (orientation != null && orientation.isLandscape()
                                ? boundWidth : boundHeight) - parent.getHeight() - params.bottomMargin - y;
                    } else {
                        offsetY = params.topMargin - y;
                    }
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (boundWidth == 0 || boundHeight == 0) {
                        return true;
                    }
                    int left = x + offsetX;
                    int top = y + offsetY;
                    int maxX = (orientation != null && orientation.isLandscape()
                            ? boundHeight : boundWidth) - parent.getWidth();
                    int maxY = (orientation != null && orientation.isLandscape()
                            ? boundWidth : boundHeight) - parent.getHeight();
                    params.leftMargin = left;
                    params.rightMargin = maxX - left;
                    params.topMargin = top;
                    params.bottomMargin = maxY - top;
                    parent.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_UP:
                    long interval = System.currentTimeMillis() - downTime;
                    if (interval < 200 && Math.abs(x - downX) < 20 && Math.abs(y - downY) < 20) {
                        v.performClick();
                    }
                    downTime = 0;
                    downX = 0;
                    downY = 0;
                    offsetX = 0;
                    offsetY = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Chooses a height so that the rectangle covers about a sixteenth of the background area while
     * keeping the video's aspect ratio. The calculation runs in int from left to right. For a
     * 1080x1920 background and a 720x1280 video: 2073600/16 = 129600, times 1280 divided by 720
     * gives 230400, whose square root is 480, so width = 720*480/1280 = 270.
     */
    public static ST_MTC_RECT createVideoRect(Context context, int videoWidth, int videoHeight,
                                              int backgroundWidth, int backgroundHeight, boolean isHorizontal) {
        int width = 0;
        int height = 0;
        // A non-positive video dimension leaves a 0x0 size.
        if (videoWidth > 0 && videoHeight > 0) {
            height = (int) Math.sqrt(backgroundWidth * backgroundHeight / 16 * videoHeight / videoWidth);
            // On that model, height is rounded to the nearest multiple of 16. For example, 470
            // (remainder 6) becomes 464, and 475 (remainder 11) becomes 480.
            if (Build.MODEL.equals("GT-I9000")) {
                int vmodTmp = height % 16;
                height -= (vmodTmp <= 8) ? vmodTmp : (vmodTmp - 16);
            }
            width = videoWidth * height / videoHeight;
        }
        // The dimensions are swapped after sizing, so the area stays the same.
        if (isHorizontal) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        int initX = DensityUtils.dpToPx(context, 12.0F);
        int initY = StatusBarUtils.getStatusBarHeight(context) + initX;

        ST_MTC_RECT rect = new ST_MTC_RECT();
        rect.setIX(initX);
        rect.setIY(initY);
        rect.setIWidth(width);
        rect.setIHeight(height);
        return rect;
    }
}
