/*
 * Builds a row of count selectable dots that grow in size, followed by a delete button, and
 * reports selection and deletion to OnImageActionListener. Each dot is an ImageView tagged with
 * its index and centred in a fixed-size RelativeLayout cell. The cell receives the click, and the
 * shared listener reads the cell's first child to find the dot and its index. selectView swaps
 * backgrounds between pressedImage and normalImage, so at most one dot shows as pressed.
 * setSelectedIndex clamps the index and selects the dot without notifying the listener; a tap does
 * notify it.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示多个图片,可选
 */
public class MultiImageLayout extends LinearLayout {
    private ImageView selectedView;
    private List<ImageView> imageViews;

    private OnImageActionListener listener;

    /**
     * Number of dots; the num attribute can override it before init builds the list and the row
     * from it.
     */
    private int count = 5;// 显示数字
    private int selectedIndex;// 当前索引
    private int normalImage = R.drawable.shape_round_dot_white;
    private int pressedImage = R.drawable.shape_round_dot_black;

    public interface OnImageActionListener {
        void onImageSelected(int index);

        void onDelete();
    }

    public MultiImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // get states
        if (attrs != null) {
            // Attributes override the defaults, and the TypedArray is recycled in finally even if
            // a lookup throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultiImageAttrs, defStyleAttr, 0);
            try {
                count = a.getInt(R.styleable.MultiImageAttrs_num, 5);
                normalImage = a.getResourceId(R.styleable.MultiImageAttrs_normal_image
                        , R.drawable.shape_round_dot_white);
                pressedImage = a.getResourceId(R.styleable.MultiImageAttrs_press_image
                        , R.drawable.shape_round_dot_black);
            } finally {
                a.recycle();
            }
        }

        // init runs after the attributes are read, so count and both drawables are final when the
        // views are built.
        init(context);
    }

    public MultiImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // Holds the dots in index order so that setSelectedIndex can look one up directly.
        imageViews = new ArrayList<>(count);
        ImageView imageView;
        LayoutParams layoutParams;

        int minWidth = DensityUtils.dpToPx(context, 28);
        int gap = DensityUtils.dpToPx(context, 20);
        int minImageSize = DensityUtils.dpToPx(context, 6);
        int imageGap = DensityUtils.dpToPx(context, 4);

        for (int i = 0; i < count; i++) {// 生成小圆点
            ImageView tempImageView;
            // Dot size grows by 4dp per index: 6, 10, 14, 18 and 22dp for five dots, each inside a
            // 28dp cell.
            int imageSize = minImageSize + i * imageGap;
            tempImageView = new ImageView(context);
            tempImageView.setBackgroundResource(normalImage);
            // The tag holds the index that the click listener reads back.
            tempImageView.setTag(i);
            imageViews.add(tempImageView);

            imageView = tempImageView;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // The cell takes the click instead of the dot, so the whole 28dp area responds.
            relativeLayout.setOnClickListener(itemClickListener);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(imageSize, imageSize);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(imageView, layoutParams2);

            layoutParams = new LinearLayout.LayoutParams(minWidth, minWidth);
            if (i != 0) {
                // 20dp gap between cells, with none before the first.
                layoutParams.leftMargin = gap;
            }
            this.addView(relativeLayout, layoutParams);
        }

        // delete
        int deleteWidth = DensityUtils.dpToPx(context, 34);
        int deleteMargin = DensityUtils.dpToPx(context, 40);
        ImageView deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.doodle_delete_state);
        deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteView.setOnClickListener(view -> onDeleteClick(view));

        layoutParams = new LinearLayout.LayoutParams(deleteWidth, deleteWidth);
        // The delete button sits 40dp after the last dot.
        layoutParams.leftMargin = deleteMargin;
        this.addView(deleteView, layoutParams);
    }

    private void onDeleteClick(View view) {
        if (listener != null) {
            listener.onDelete();
        }
    }

    public MultiImageLayout setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range indices are clamped; for example, -3 becomes 0, and 7 with five dots
        // becomes 4.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        this.selectedIndex = selectedIndex;
        selectView(imageViews.get(this.selectedIndex));
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only cells whose first child is an ImageView are handled; the index comes from the
            // Integer tag set in init.
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                View selected = ((ViewGroup) v).getChildAt(0);
                if (!(selected instanceof ImageView)) {
                    return;
                }
                MultiImageLayout.this.selectView((ImageView) selected);
                selectedIndex = (int) selected.getTag();
                if (listener != null) {
                    listener.onImageSelected(selectedIndex);
                }
            }
        }
    };

    private void selectView(ImageView selected) {
        selected.setBackgroundResource(pressedImage);
        // The new dot is set to pressed first, and the old one is reset only if it is a different
        // dot, so selecting it again keeps it pressed.
        if (selectedView != null && selectedView != selected) {
            selectedView.setBackgroundResource(normalImage);
        }
        selectedView = selected;
    }
}
