/*
 * A badge shown as a 9dp square TextView with the unread-dot background, hidden until show() is
 * called.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

public class DotBadge extends TabBadge {

    @Override
    protected View createView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_dot_unread);
        tv.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 9), DensityUtils.dpToPx(context, 9)));
        tv.setVisibility(View.GONE);
        return tv;
    }
}
