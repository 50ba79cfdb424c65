package com.zenrimex.cyvabex.utils;

import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.plus.FixedDurationScroller;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager the purchase dialogs' page scroll: every page change lasts 500 ms
 * (FixedDurationScroller). The pager keeps its scroller in a private field, so it is replaced
 * there; if that fails the pager keeps its own.
 */
public class ViewPagerHelper {

    public static void setup(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new FixedDurationScroller(viewPager.getContext()));
        } catch (Exception e) {
            Logger.error("ViewPagerHelper", "set scroller fail:" + e.getMessage());
        }
    }

    /**
     * The same as setup, under the name PremiumDialog uses.
     */
    public static void attach(ViewPager viewPager) {
        setup(viewPager);
    }
}
