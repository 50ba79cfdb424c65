/*
 * Makes every scroll animation last 500 ms whatever duration is requested, so each scroll this
 * scroller drives, such as a pager page change, runs at one fixed speed.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, 500);
    }

    @Override public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, 500);
    }
}
