package com.cyvabex.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares nothing of its own; all methods come from ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    
}
