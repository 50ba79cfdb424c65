/*
 * Hosts a ViewPager of colour rows inflated from layout_color_select_view_pager, with a row of dot
 * indicators under it. init inflates the layout, installs a ColorPagerAdapter sized by pageCount
 * and adds one dot per page. The page listener moves the selected state from the old dot to the
 * new one. setListener hands the ColorPickListener to the adapter, which is created in init.
 * ColorPickListener is the callback ColorSelectLayout uses for taps and long presses on swatches.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

/**
 * 颜色选择(表情的viewpager样式)
 */
public class ColorSelectViewPagerLayout extends FrameLayout {

    /**
     * Sets both the adapter's page count and the number of indicator dots.
     */
    private int pageCount = 3;// 分页数量
    ColorPagerAdapter adapter;
    LinearLayout indicatorLayout;// 小圆点
    /**
     * Index of the selected dot; it starts at 0, matching the dot addIndicators selects.
     */
    int currentPage;

    public ColorSelectViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public ColorSelectViewPagerLayout setListener(ColorPickListener listener) {
        adapter.setColorListener(listener);
        return this;
    }

    public ColorSelectViewPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        if (AndroidVersion.isApi17OrLater()) {
            // 防止区域布局被侦测
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_color_select_view_pager, this);
        ViewPager vpEmoticon = (ViewPager) view.findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);

        setupPager(vpEmoticon);
        addIndicators(context);
    }

    private void addIndicators(Context context) {
        // Dots are 6dp wide, and each dot after the first gets a 6dp left margin, so dots are one
        // diameter apart.
        int indicatorSize = DensityUtils.dpToPx(context, 6);// 小圆点直径
        ImageView indicator;
        LinearLayout.LayoutParams layoutParams;

        for (int i = 0; i < pageCount; i++) {
            indicator = new ImageView(context);
            indicator.setImageResource(R.drawable.shape_point_selector);
            layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Only the first dot starts selected, in line with currentPage 0.
            if (i != 0) {
                layoutParams.leftMargin = indicatorSize;
                indicator.setSelected(false);
            } else {
                indicator.setSelected(true);
            }
            indicator.setLayoutParams(layoutParams);
            indicatorLayout.addView(indicator);
        }
    }

    private void setupPager(ViewPager viewPager) {
        adapter = new ColorPagerAdapter(pageCount);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reduces the pager position modulo pageCount to a dot index; for example,
                // position 4 with 3 pages selects dot 1.
                int newPosition = position % pageCount;
                indicatorLayout.getChildAt(newPosition).setSelected(true);
                indicatorLayout.getChildAt(currentPage).setSelected(false);
                currentPage = newPosition;
            }
        });
    }

    /**
     * onColorClick receives a resolved colour int. onColorLongClick receives the row index and the
     * centre of the pressed swatch.
     */
    public interface ColorPickListener {
        void onColorClick(int color);//点击选择颜色

        void onColorLongClick(int index, Point colorPoint);//长按选择
    }
}
