/*
 * Builds a row of five stroke-thickness icons and reports the tapped one to OnStrokeWidthListener.
 * Each icon is an ImageView tagged with its index, inside a fixed-size FrameLayout cell that
 * receives the click; the shared listener reads the cell's first child to find the icon and its
 * index. selectView tints the chosen icon dark and the previously chosen one white.
 * setSelectedIndex does the same after clamping, without calling the listener.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableTintUtils;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置多个涂鸦线条粗细,可选
 */

public class PaintWidthLayout extends LinearLayout {
    private ImageView selectedView;
    private List<ImageView> itemViews;

    private OnStrokeWidthListener listener;

    private int selectedIndex;// 当前索引

    /**
     * The order of the icons sets the index reported to the listener, and the array length sets
     * the icon count and the clamp range.
     */
    private int[] widthIcons = new int[]{
            R.drawable.ic_thickness_1
            , R.drawable.ic_thickness_2
            , R.drawable.ic_thickness_3
            , R.drawable.ic_thickness_4
            , R.drawable.ic_thickness_5
    };

    /**
     * ARGB tints: opaque near-black for the selected icon and opaque white for the others.
     */
    private int selectedColor = 0xff262626;
    private int unselectedColor = 0xffffffff;

    public interface OnStrokeWidthListener {
        void onStrokeWidthClick(int index);
    }

    public PaintWidthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public PaintWidthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        itemViews = new ArrayList<>(widthIcons.length);
        ImageView imageView;
        LayoutParams layoutParams;

        // Cells are 34dp squares, with a 20dp gap before each one except the first.
        int itemSize = DensityUtils.dpToPx(context, 34);
        int marginSize = DensityUtils.dpToPx(context, 20);

        for (int i = 0; i < widthIcons.length; i++) {
            ImageView tempImageView;
            tempImageView = new ImageView(context);
            tempImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tempImageView.setImageResource(widthIcons[i]);
            tempImageView.setTag(i);
            itemViews.add(tempImageView);

            imageView = tempImageView;
            FrameLayout relativeLayout = new FrameLayout(context);
            relativeLayout.setOnClickListener(itemClickListener);
            // The icon fills the cell, and CENTER_INSIDE keeps the drawable centred without
            // enlarging it.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT
                    , LayoutParams.MATCH_PARENT);
            relativeLayout.addView(imageView, layoutParams2);

            layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            if (i != 0) {
                layoutParams.leftMargin = marginSize;
            }
            this.addView(relativeLayout, layoutParams);
        }
    }

    public PaintWidthLayout setListener(OnStrokeWidthListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        // Out-of-range indices are clamped; for example, 9 becomes 4 and -1 becomes 0.
        if (selectedIndex >= widthIcons.length) {
            selectedIndex = widthIcons.length - 1;
        }
        this.selectedIndex = selectedIndex;
        selectView(itemViews.get(this.selectedIndex));
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                View selected = ((ViewGroup) v).getChildAt(0);
                if (!(selected instanceof ImageView)) {
                    return;
                }
                PaintWidthLayout.this.selectView((ImageView) selected);
                // The tag holds the index set in init.
                selectedIndex = (int) selected.getTag();
                if (listener != null) {
                    listener.onStrokeWidthClick(selectedIndex);
                }
            }
        }
    };

    private void selectView(ImageView selected) {
        // Tints whatever drawable the icon shows now and sets the result back on it.
        Drawable tinted = DrawableTintUtils.tintDrawable(selected.getDrawable(), selectedColor);
        selected.setImageDrawable(tinted);

        // The previous icon is reset to white only when it differs, so tapping the selected icon
        // again keeps it dark.
        if (selectedView != null && selectedView != selected) {
            Drawable unTinted = DrawableTintUtils.tintDrawable(selectedView.getDrawable(), unselectedColor);
            selectedView.setImageDrawable(unTinted);
        }
        selectedView = selected;
    }
}
