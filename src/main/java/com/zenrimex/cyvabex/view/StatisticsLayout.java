/*
 * Shows a half-transparent overlay with four tabs over scrolling monospace text. Each tab shows
 * one section of the JSON statistics string from the conference object, refreshed once a second
 * while visible. show() merges display names for groupId into participantNames, selects the
 * participants tab and starts run(). run() reposts itself and sends the selected tab number, with
 * the instance, to a StatisticsHandler. Both tab clicks and handler refreshes go through
 * loadStat(), which reparses the JSON each time. An empty or failed result shows the not-running
 * text.
 */
package com.zenrimex.cyvabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrimex.conference.BaseConference;
import com.zenrimex.conference.ConfMember;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLayout extends FrameLayout implements View.OnClickListener, Runnable {

    /**
     * This field is static, so all instances share it, and each constructor overwrites it from the
     * string resource. It is shown whenever a section is missing, empty or fails to parse.
     */
    private static String notRunningText;

    /**
     * These labels serve both as tab captions and as the top-level keys read from the statistics
     * JSON, so renaming one changes which key is parsed.
     */
    private final String participantsLabel = "Participants";
    private final String configLabel = "Config";
    private final String networkLabel = "Network";
    private final String transportLabel = "Transport";
    private BaseConference statsSource;
    /**
     * Maps a participant id or uri to a display name. It stays null until the first show(), and
     * the participants section reads it.
     */
    private Map<String, String> participantNames;

    private LinearLayout container;
    private TextView statsText;
    private TextView participantsTab;
    private TextView configTab;
    private TextView networkTab;
    private TextView transportTab;

    private static final int dimColor = Color.argb(128, 153, 153, 153);
    private static final int highlightColor = Color.argb(128, 204, 204, 204);

    private boolean visible;
    /**
     * The handler is created per instance in the constructor, so it uses the Looper of the
     * constructing thread. It handles both the refresh messages and the delayed run() posts.
     */
    private Handler handler;

    /**
     * The numbers are 1 participants, 2 config, 3 network and 4 transport. The same numbers serve
     * as loadStat types and as the handler's what codes.
     */
    private int selectedTab = 1;

    private String groupId;

    public StatisticsLayout(Context c, BaseConference statsSource, String groupId) {
        super(c);

        this.statsSource = statsSource;
        this.groupId = groupId;
        handler = new StatisticsHandler();

        container = new LinearLayout(c);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0x80FFFFFF);

        float scale = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams containerLp =
                new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
        containerLp.topMargin = (int) (23 * scale + 0.5f);

        participantsTab = new TextView(c);
        participantsTab.setBackgroundColor(dimColor);
        participantsTab.setGravity(Gravity.CENTER);
        participantsTab.setText(participantsLabel);
        participantsTab.setTextColor(Color.BLACK);
        participantsTab.setTextSize(16);

        configTab = new TextView(c);
        configTab.setBackgroundColor(dimColor);
        configTab.setGravity(Gravity.CENTER);
        configTab.setText(configLabel);
        configTab.setTextColor(Color.BLACK);
        configTab.setTextSize(16);

        networkTab = new TextView(c);
        networkTab.setBackgroundColor(dimColor);
        networkTab.setGravity(Gravity.CENTER);
        networkTab.setText(networkLabel);
        networkTab.setTextColor(Color.BLACK);
        networkTab.setTextSize(16);

        transportTab = new TextView(c);
        transportTab.setBackgroundColor(dimColor);
        transportTab.setGravity(Gravity.CENTER);
        transportTab.setText(transportLabel);
        transportTab.setTextColor(Color.BLACK);
        transportTab.setTextSize(16);

        LinearLayout statsLayoutContainer = new LinearLayout(c);
        statsLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        statsLayoutContainer.setBackgroundColor(dimColor);

        // A width of 0 with weight 1 splits the row into four equal tabs, and one shared params
        // object gives them identical settings.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0, (int) (30 * scale + 0.5));
        tabLp.weight = 1;
        statsLayoutContainer.addView(participantsTab, tabLp);
        statsLayoutContainer.addView(configTab, tabLp);
        statsLayoutContainer.addView(networkTab, tabLp);
        statsLayoutContainer.addView(transportTab, tabLp);

        container.addView(statsLayoutContainer, new LinearLayout.LayoutParams(-1, -2));

        statsText = new TextView(c);
        statsText.setTextColor(Color.BLACK);
        statsText.setTextSize(14);
        statsText.setTypeface(Typeface.MONOSPACE);

        ScrollView sv = new ScrollView(c);
        int padding = (int) (5 * scale + 0.5);
        sv.setPadding(padding, padding, padding, padding);
        sv.addView(statsText);
        container.addView(sv, new LinearLayout.LayoutParams(-1, -1));

        addView(container, containerLp);
        sv.setFillViewport(true);

        // statsText matches no tab in onClick, so a tap on the text hides the panel.
        statsText.setOnClickListener(this);
        participantsTab.setOnClickListener(this);
        configTab.setOnClickListener(this);
        networkTab.setOnClickListener(this);
        transportTab.setOnClickListener(this);

        statsLayoutContainer.setSoundEffectsEnabled(false);
        sv.setSoundEffectsEnabled(false);
        container.setSoundEffectsEnabled(false);
        statsText.setSoundEffectsEnabled(false);
        participantsTab.setSoundEffectsEnabled(false);
        configTab.setSoundEffectsEnabled(false);
        networkTab.setSoundEffectsEnabled(false);
        transportTab.setSoundEffectsEnabled(false);

        notRunningText = c.getResources().getString(R.string.Not_running);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(participantsTab)) {
            showParticipants();
        } else if (v.equals(configTab)) {
            showConfig();
        } else if (v.equals(networkTab)) {
            showNetwork();
        } else if (v.equals(transportTab)) {
            showTransport();
        } else {
            hide();
        }
    }

    /**
     * Each tick requests a refresh of the selected tab through the handler. It reposts itself
     * after 1000 ms only while visible is true.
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
     * Names are reloaded and merged on every call, before showParticipants() reads them. visible
     * must be true before the first tick, 1000 ms later, or run() stops reposting.
     */
    public void show() {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        mergeParticipantNames(getParticipantName());
        if (handler != null) {
            handler.postDelayed(this, 1000);
        }
        showParticipants();
        visible = true;
    }

    /**
     * Pending run() posts are removed. A message already sent to the handler can still refresh the
     * text once.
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
     * The first map passed in is stored itself, not copied. Later maps add their entries,
     * overwriting a name already stored under the same key and keeping keys the new map lacks.
     * Example: stored {a=Ann} merged with {a=Al, b=Bo} gives {a=Al, b=Bo}.
     */
    public void mergeParticipantNames(Map<String, String> names) {
        if (participantNames == null) {
            participantNames = names;
        } else {
            for (String key : names.keySet()) {
                participantNames.put(key, names.get(key));
            }
        }
    }

    /**
     * Each show method fills the text at once, highlights its own tab, dims the others and stores
     * its number for the timer.
     */
    private void showParticipants() {
        statsText.setText(getParticipantsStat());
        participantsTab.setBackgroundColor(highlightColor);
        networkTab.setBackgroundColor(dimColor);
        transportTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 1;
    }

    private void showConfig() {
        statsText.setText(getConfigStat());
        participantsTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(dimColor);
        transportTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(highlightColor);
        selectedTab = 2;
    }

    private void showNetwork() {
        statsText.setText(getNetworkStat());
        participantsTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(highlightColor);
        transportTab.setBackgroundColor(dimColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 3;
    }

    private void showTransport() {
        statsText.setText(getTransportStat());
        participantsTab.setBackgroundColor(dimColor);
        networkTab.setBackgroundColor(dimColor);
        transportTab.setBackgroundColor(highlightColor);
        configTab.setBackgroundColor(dimColor);
        selectedTab = 4;
    }

    /**
     * loadStat gives null or an empty string when the source is missing, has no statistics, lacks
     * the key or fails to parse. Each getter turns that into the not-running text.
     */
    private String getParticipantsStat() {
        String stat = loadStat(1);
        return TextUtils.isEmpty(stat) ? notRunningText : stat;
    }

    private String getConfigStat() {
        String stat = loadStat(2);
        return TextUtils.isEmpty(stat) ? notRunningText : stat;
    }

    private String getNetworkStat() {
        String stat = loadStat(3);
        return TextUtils.isEmpty(stat) ? notRunningText : stat;
    }

    private String getTransportStat() {
        String stat = loadStat(4);
        return TextUtils.isEmpty(stat) ? notRunningText : stat;
    }

    /**
     * The JSON is parsed anew on every call, so each refresh reflects the latest statistics. A
     * null source or an empty string returns null without parsing.
     */
    private String loadStat(int type) {
        String jsonStr = statsSource != null ? statsSource.getStatistics() : null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            switch (type) {
                // The participants entry is an array of one-key objects. The key is the
                // participant uri and its value is that participant's text block. A missing array
                // or an empty one yields an empty string.
                case 1:
                    StringBuilder sb = new StringBuilder();
                    JSONArray array = jsonObject.optJSONArray(participantsLabel);
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject p = (JSONObject) array.get(j);
                            // Only the first key of each object is read.
                            String uri = p.keys().next();
                            // A uri absent from participantNames appends the text null as the
                            // name.
                            sb.append("DisplayName: ").append(participantNames.get(uri)).append("\n");
                            sb.append((String) p.opt(uri));
                            // Separators go between entries only, so three participants give two
                            // separator lines.
                            if (j < array.length() - 1) {
                                sb.append("\n")
                                        .append("---------------------")
                                        .append("\n");
                            }
                        }
                    }
                    return sb.toString();
                // Sections 2 to 4 are plain string values. A missing key gives null, which the
                // getter shows as the not-running text.
                case 2:
                    return (String) jsonObject.opt(configLabel);
                case 3:
                    return (String) jsonObject.opt(networkLabel);
                case 4:
                    return (String) jsonObject.opt(transportLabel);
                default:
                    break;
            }
        } catch (JSONException ex) {
            Logger.info("StatisticsConf", "parse json failed, jsonStr:" + jsonStr + ", error:" + ex.getMessage());
            return null;
        }

        // Only a type outside 1 to 4 reaches this line.
        return null;
    }

    private void setStatisticsText(String statistics) {
        statsText.setText(statistics);
    }

    /**
     * Builds id-to-name pairs from the stored group for groupId. When two members share an id, the
     * later member's name wins.
     */
    private Map<String, String> getParticipantName() {
        Map<String, String> uidMap = new HashMap<>();
        // try-with-resources closes the Realm once the members have been read.
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, groupId);
            if (serverGroup != null) {
                for (ServerMember serverMember : serverGroup.getMembers()) {
                    uidMap.put(serverMember.getUid(), serverMember.getDisplayName());
                }
            }
        }

        // When the group is missing or has no members, the conference's own member list is used
        // instead, keyed by uri.
        if (uidMap.isEmpty()) {
            for (ConfMember confMember : statsSource.getConfInfo().getMembers()) {
                uidMap.put(confMember.getUri(), confMember.getName());
            }
        }
        return uidMap;
    }

    /**
     * As a static nested class, it holds no implicit reference to a layout. Each message carries
     * its layout in obj, and what selects which getter fills the text.
     */
    @SuppressLint("HandlerLeak")
    private static class StatisticsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            StatisticsLayout statisticsLayout = (StatisticsLayout) msg.obj;
            switch (msg.what) {
                case 1:
                    statisticsLayout.setStatisticsText(statisticsLayout.getParticipantsStat());
                    break;
                case 2:
                    statisticsLayout.setStatisticsText(statisticsLayout.getConfigStat());
                    break;
                case 3:
                    statisticsLayout.setStatisticsText(statisticsLayout.getNetworkStat());
                    break;
                case 4:
                    statisticsLayout.setStatisticsText(statisticsLayout.getTransportStat());
                    break;
            }
        }
    }
}
