/*
 * Resizes the first SuperJsWebView found under the activity's content frame when the visible
 * window area shrinks, as when the soft keyboard opens, and sets it back to MATCH_PARENT when the
 * area grows. A global layout listener recomputes the usable height on each layout pass. It
 * changes the stored layout params and requests a layout only when that height differs from the
 * last value seen. usableHeightPrevious is the only state carried from one pass to the next.
 */
package com.zenrimex.cyvabex.fix;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.view.SuperJsWebView;

public class AndroidBug5497Workaround {

    /**
     * The new instance is kept alive by the layout listener it registers, so the caller does not
     * need to hold a reference.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private Activity activity;
    private View contentView;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams layoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // The search is depth-first in child order, so the first SuperJsWebView reached is the one
        // resized.
        contentView = findSuperJsWebView(frameLayout);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        layoutParams = contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        if (usableHeightNow < usableHeightPrevious) {
            int rootViewHeight = contentView.getRootView().getHeight();
            if (!AndroidVersion.isApi19OrLater()) {
                Rect statusRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusRect);
                rootViewHeight -= statusRect.top;
            }
            int keyboardHeight = rootViewHeight - usableHeightNow;
            // Worked example: a root of 2000 and a usable height of 1200 give a keyboard height of
            // 800. That is more than 500, so the height becomes 1200. With a usable height of 1700
            // the difference is 300, so the view keeps the full 2000.
            if (keyboardHeight > (rootViewHeight / 4)) {
                layoutParams.height = rootViewHeight - keyboardHeight;
            } else {
                layoutParams.height = rootViewHeight;
            }
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect statusRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusRect);
        int statusBarHeight = statusRect.top;
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // On API 19 and later, the status bar height is added back so the usable height is
        // measured from the top of the screen, like the root view height. Before API 19, the
        // status bar is subtracted from the root height instead.
        return AndroidVersion.isApi19OrLater() ? (rect.bottom - rect.top + statusBarHeight) : (rect.bottom - rect.top);
    }

    private SuperJsWebView findSuperJsWebView(View content) {
        if (content instanceof SuperJsWebView) {
            return (SuperJsWebView) content;
        } else if (content instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) content;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                SuperJsWebView superJsWebView = findSuperJsWebView(childAt);
                if (superJsWebView != null) {
                    return superJsWebView;
                }
            }
        }
        return null;
    }
}
