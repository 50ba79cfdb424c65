package com.cyvabex.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares nothing of its own; all methods come from ViewPager.e.
 */
public interface PageChangeListener extends ViewPager.e {
    
}
