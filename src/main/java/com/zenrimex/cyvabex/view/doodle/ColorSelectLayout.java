/*
 * Builds one horizontal row of colour swatches from an array of colour resources and reports taps
 * and long presses to a ColorPickListener. setColors places a Space before each swatch and one
 * after the last, so the swatch for colour i sits at child index 2*i+1; onClick relies on this to
 * map a tapped view back to its colour. A tap resolves the colour resource to a colour int. A long
 * press instead reports the row's selectedIndex and the centre of the swatch. setColors only
 * appends children and never removes earlier ones.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * 选择颜色的层级2级
 */
public class ColorSelectLayout extends LinearLayout implements View.OnClickListener
        , View.OnLongClickListener {
    private ColorSelectViewPagerLayout.ColorPickListener colorListener;

    /**
     * Colour resource ids, not colour ints; onClick converts them with ContextCompat.getColor.
     */
    private int[] colors;
    /**
     * Index of this row among the colour rows; it is sent unchanged on a long press.
     */
    private int selectedIndex;

    public ColorSelectLayout(Context context) {
        this(context, null);
    }

    public ColorSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;

        // Each swatch is drawn at 24dp inside a 32dp square view.
        final int viewSize = DensityUtils.dpToPx(getContext(), 24);
        int parentSwatchSize = DensityUtils.dpToPx(getContext(), 32);
        for (int i = 0; i < colors.length; i++) {
            // The leading and trailing spaces have weight 2 and the inner ones weight 1, so the
            // outer gaps are twice as wide as the gaps between swatches. With 3 colours the
            // children are Space, swatch, Space, swatch, Space, swatch, Space.
            if (i == 0) {// 左边首个Space
                Space space = new Space(getContext());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.weight = 2;
                space.setLayoutParams(params);
                addView(space);
            } else {// 颜色空白隔开的Space
                Space space = new Space(getContext());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                space.setLayoutParams(params);
                addView(space);
            }

            ColorSwatchView swatchView = new ColorSwatchView(getContext(), viewSize, colors[i]);
            LinearLayout.LayoutParams swatchParms = new ColorSelectLayout.LayoutParams(parentSwatchSize, parentSwatchSize);
            swatchView.setLayoutParams(swatchParms);
            swatchView.setOnClickListener(this);
            swatchView.setOnLongClickListener(this);

            addView(swatchView);

            if (i == colors.length - 1) {// 右边Space
                Space space = new Space(getContext());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.weight = 2;
                space.setLayoutParams(params);
                addView(space);
            }
        }
    }

    public void setColorListener(ColorSelectViewPagerLayout.ColorPickListener listener) {
        this.colorListener = listener;
    }

    public ColorSelectLayout setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    // 点击选择一种颜色
    @Override
    public void onClick(View v) {
        if (!(v instanceof ColorSwatchView)) { return; }

        // Each swatch follows exactly one Space, so swatch i is child 2i+1, and integer division
        // by 2 gives i; for example, child 5 / 2 = 2.
        int index = indexOfChild(v) / 2;// Space和颜色交错

        if (colorListener != null) {
            colorListener.onColorClick(ContextCompat.getColor(getContext(), colors[index]));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handle = false;

        if (colorListener != null) {
            View parent = (View) getParent();
            // x is the centre of the swatch in this row. y adds the parent's top to the swatch's
            // top in this row plus half its height.
            int x = v.getLeft() + v.getWidth() / 2;
            int y = parent.getTop() + v.getTop() + v.getHeight() / 2;
            Point colorBarCenter = new Point(x, y);
            colorListener.onColorLongClick(selectedIndex, colorBarCenter);
            handle = true;
        }

        // Without a listener this returns false, so the long press is not consumed.
        return handle;
    }

}
