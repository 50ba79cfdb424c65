/*
 * A horizontal bar that lays out BottomTab views at equal widths and tracks a single selected
 * index. Tabs are added with addTab, then buildTabs creates their views and click subscriptions. A
 * click selects through selectTab with listener callbacks; setCurrentBar selects without
 * onTabClick.
 */
package com.zenrimex.cyvabex.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BottomNavigationBar extends LinearLayout {

    /**
     * List position is the tab index used by selection and by the listener.
     */
    private List<BottomTab> tabs = com.google.common.collect.Lists.newArrayList();
    private Context context;
    private BottomNavigationBar.OnNavigationBarChangeListener listener;
    /**
     * -1 means no tab is selected yet.
     */
    private int selectedIndex = -1;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar addTab(BottomTab menu) {
        if (menu != null) {
            tabs.add(menu);
        }
        return this;
    }

    /**
     * Width 0 with weight 1 gives each tab an equal share. An enabled tab accepts at most one
     * click per 10 ms, a disabled one per 2000 ms. Call this only once: getView returns a cached
     * view, and Android will not add a view that already has a parent.
     */
    @SuppressLint("CheckResult")
    public void buildTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            BottomTab menu = tabs.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            View view = menu.getView(context);
            view.setLayoutParams(layoutParams);
            long duration = menu.isEnabled() ? 10 : 2000;
            com.jakewharton.rxbinding2.view.RxView.clicks(view)
                    .throttleFirst(duration, TimeUnit.MILLISECONDS)
                    .subscribe(o -> onTabClicked(index, o));
            addView(view);
        }
    }

    private void onTabClicked(int i, Object o) throws Exception {
        selectTab(i, true);
    }

    public void setOnNavigationBarChangeListener(BottomNavigationBar.OnNavigationBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentBar(int i) {
        selectTab(i, false);
    }

    /**
     * onTabClick fires for every click, even on the current tab. Re-selecting the current index
     * returns without onTabChanged. A disabled tab leaves the selection alone but still reports
     * onTabChanged. Example: tab 0 is selected and disabled tab 2 is clicked; this gives
     * onTabClick(2,0) and onTabChanged(2,0), and selectedIndex stays 0.
     */
    private void selectTab(int i, boolean callback) {
        if (callback && listener != null) {
            listener.onTabClick(i, selectedIndex);
        }

        int previous = selectedIndex;
        if (previous == i) {
            return;
        }
        BottomTab menu = tabs.get(i);
        if (menu.isEnabled()) {
            if (previous != -1) {
                tabs.get(previous).getView(context).setSelected(false);
            }
            menu.getView(context).setSelected(true);
            selectedIndex = i;
        }
        if (listener != null) {
            listener.onTabChanged(i, previous);
        }
    }

    public interface OnNavigationBarChangeListener {
        void onTabClick(int nowIndex, int preIndex);

        void onTabChanged(int nowIndex, int preIndex);
    }
}
