/*
 * Builds an overlay panel in code: a row of four tabs above a scrolling monospace text area. While
 * the panel is shown, the text is refreshed once a second. Tapping a tab highlights it, stores its
 * number in selectedTab and sets the text at once. show() starts this class as a Runnable whose
 * run() reposts itself and sends the tab number, with the instance, to a static Handler that
 * reloads that tab's text. hide() or a tap on the text area hides the panel and cancels the
 * pending Runnable.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ConferenceStatisticsLayout extends FrameLayout implements View.OnClickListener, Runnable {

    private LinearLayout container;
    private TextView statsText;
    private TextView actorTab;
    private TextView configTab;
    private TextView networkTab;
    private TextView mptTab;

    /**
     * Both tab colors are half-transparent greys: unselected tabs use dimColor and the selected
     * tab uses highlightColor.
     */
    private static final int dimColor = Color.argb(128, 153, 153, 153);
    private static final int highlightColor = Color.argb(128, 204, 204, 204);

    private boolean visible;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that initializes
     * the class, so messages are handled there. One handler serves every instance, so each message
     * carries its layout in obj, and what picks the getter: 1 getActorStat, 2 getNetworkStat, 3
     * getMPTStat, 4 getConfigStat.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ConferenceStatisticsLayout statisticsLayout = (ConferenceStatisticsLayout) msg.obj;
            switch (msg.what) {
                case 1:
                    statisticsLayout.setStatisticsText(statisticsLayout.getActorStat());
                    break;
                case 2:
                    statisticsLayout.setStatisticsText(statisticsLayout.getNetworkStat());
                    break;
                case 3:
                    statisticsLayout.setStatisticsText(statisticsLayout.getMPTStat());
                    break;
                case 4:
                    statisticsLayout.setStatisticsText(statisticsLayout.getConfigStat());
                    break;
            }
        }
    };

    /**
     * Starts at 1 and uses the same numbers as the handler's what codes. The four show methods set
     * it, and run() sends it.
     */
    private int selectedTab = 1;

    public ConferenceStatisticsLayout(Context c) {
        super(c);

        container = new LinearLayout(c);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0x80FFFFFF);

        // density converts dp to pixels, and adding 0.5 before the int cast rounds. At density
        // 2.0, the 23 dp top margin gives 46.5, which casts to 46, leaving that strip above the
        // panel uncovered.
        float scale = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams containerLp =
                new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
        containerLp.topMargin = (int) (23 * scale + 0.5f);

        actorTab = new TextView(c);
        actorTab.setBackgroundColor(dimColor);
        actorTab.setGravity(Gravity.CENTER);
        actorTab.setText("Participants");
        actorTab.setTextColor(Color.BLACK);
        actorTab.setTextSize(16);

        networkTab = new TextView(c);
        networkTab.setBackgroundColor(dimColor);
        networkTab.setGravity(Gravity.CENTER);
        networkTab.setText("NET");
        networkTab.setTextColor(Color.BLACK);
        networkTab.setTextSize(16);

        mptTab = new TextView(c);
        mptTab.setBackgroundColor(dimColor);
        mptTab.setGravity(Gravity.CENTER);
        mptTab.setText("NAT");
        mptTab.setTextColor(Color.BLACK);
        mptTab.setTextSize(16);

        configTab = new TextView(c);
        configTab.setBackgroundColor(dimColor);
        configTab.setGravity(Gravity.CENTER);
        configTab.setText("CONF");
        configTab.setTextColor(Color.BLACK);
        configTab.setTextSize(16);

        LinearLayout statsLayoutContainer = new LinearLayout(c);
        statsLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        statsLayoutContainer.setBackgroundColor(dimColor);

        // A width of 0 with weight 1 makes the four tabs share the row equally. One params object
        // is reused because all four need the same values.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0, (int) (30 * scale + 0.5));
        tabLp.weight = 1;
        statsLayoutContainer.addView(actorTab, tabLp);
        statsLayoutContainer.addView(networkTab, tabLp);
        statsLayoutContainer.addView(mptTab, tabLp);
        statsLayoutContainer.addView(configTab, tabLp);

        container.addView(statsLayoutContainer, new LinearLayout.LayoutParams(-1, -2));

        statsText = new TextView(c);
        statsText.setTextColor(Color.BLACK);
        statsText.setTextSize(14);
        statsText.setTypeface(Typeface.MONOSPACE);

        ScrollView sv = new ScrollView(c);
        int padding = (int) (5 * scale + 0.5);
        sv.setPadding(padding, padding, padding, padding);
        sv.addView(statsText);
        // The scroll view takes the height left under the wrap-content tab row.
        container.addView(sv, new LinearLayout.LayoutParams(-1, -1));

        addView(container, containerLp);
        // fillViewport stretches statsText to at least the scroll view's height, so a tap anywhere
        // in that area reaches statsText.
        sv.setFillViewport(true);

        // statsText matches no tab in onClick, so tapping it hides the panel.
        statsText.setOnClickListener(this);
        actorTab.setOnClickListener(this);
        networkTab.setOnClickListener(this);
        mptTab.setOnClickListener(this);
        configTab.setOnClickListener(this);

        // Taps on the panel and its tabs make no click sound.
        statsLayoutContainer.setSoundEffectsEnabled(false);
        sv.setSoundEffectsEnabled(false);
        container.setSoundEffectsEnabled(false);
        statsText.setSoundEffectsEnabled(false);
        actorTab.setSoundEffectsEnabled(false);
        networkTab.setSoundEffectsEnabled(false);
        mptTab.setSoundEffectsEnabled(false);
        configTab.setSoundEffectsEnabled(false);
    }

    /**
     * Comparison is by identity with the four tab views. Any other registered view falls through
     * to hide().
     */
    @Override
    public void onClick(View v) {
        if (v.equals(actorTab)) {
            showActor();
        } else if (v.equals(networkTab)) {
            showNetwork();
        } else if (v.equals(mptTab)) {
            showMPT();
        } else if (v.equals(configTab)) {
            showConfig();
        } else {
            hide();
        }
    }

    /**
     * Each tick asks the handler to reload the selected tab's text. It reposts itself after 1000
     * ms only while visible is true, so once hidden the chain ends.
     */
    @Override
    public void run() {
        Message msg = new Message();
        msg.what = selectedTab;
        msg.obj = this;
        handler.sendMessage(msg);

        if (isShowing()) {
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * The first refresh is scheduled 1000 ms out while the first tab is filled at once. visible
     * must be true by the time that tick runs, or run() will not repost.
     */
    public void show() {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.postDelayed(this, 1000);
        }
        showActor();
        visible = true;
    }

    /**
     * removeCallbacks drops every pending post of this Runnable. A message already sent to the
     * handler is not removed and can still update the text once.
     */
    public void hide() {
        if (container.getVisibility() != View.GONE) {
            container.setVisibility(View.GONE);
        }
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        visible = false;
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Each show method sets the text right away, highlights its own tab and dims the other three.
     * It then stores its number, which must match the handler's what code for the same getter.
     */
    private void showActor() {
        statsText.setText(getActorStat());
        actorTab.setBackgroundColor(highlightColor);
        networkTab.setBackgroundColor(dimColor);
        mptTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 1;
    }

    private void showNetwork() {
        statsText.setText(getNetworkStat());
        actorTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(highlightColor);
        mptTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 2;
    }

    private void showMPT() {
        statsText.setText(getMPTStat());
        actorTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(dimColor);
        mptTab.setBackgroundColor(highlightColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 3;
    }

    private void showConfig() {
        statsText.setText(getConfigStat());
        actorTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(dimColor);
        mptTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(highlightColor);
        selectedTab = 4;
    }

    /**
     * Only the handler calls this, so timed refreshes change the text but not the tab colors.
     */
    private void setStatisticsText(String statistics) {
        statsText.setText(statistics);
    }

    private String getActorStat() {
        return null;
    }

    private String getNetworkStat() {
        return null;
    }

    private String getMPTStat() {
        return null;
    }

    private String getConfigStat() {
        return null;
    }

}
