package com.zenrimex.cyvabex.outcall;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvabex.R;

/**
 * The controls of the out-call screen, drawn into the screen's container: the callee's name, the
 * call status or the talk timer, and the buttons. A press reaches the screen as an operation name
 * ("mute", "audio", "end", "redial", "contacts", "" for the message button, "invite",
 * "launch_info" for the name, "statistic" for the status line); the layer keeps the mute and
 * speaker flags of the call's OutCallInfo.
 */
public class OutCallOperationLayer {

    public interface OnOperationListener {
        void onOperation(String operation, Object... values);
    }

    /** In call: the call controls. */
    private static final int STATE_CALLING = 1;

    private final OutCallInfo callInfo;
    private OnOperationListener listener;

    private LinearLayout root;
    private TextView nameView;
    private TextView statusView;
    private ProgressBar loadingView;
    private Chronometer timerView;
    private LinearLayout callButtons;
    private LinearLayout endedButtons;
    private Button muteButton;
    private Button audioButton;

    private int state;

    public OutCallOperationLayer(OutCallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public void attach(ViewGroup container) {
        Context context = container.getContext();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        nameView = new TextView(context);
        nameView.setTextSize(24);
        nameView.setOnClickListener(v -> notifyOperation("launch_info"));
        root.addView(nameView);

        statusView = new TextView(context);
        statusView.setOnClickListener(v -> notifyOperation("statistic"));
        root.addView(statusView);

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView);

        timerView = new Chronometer(context);
        timerView.setVisibility(View.GONE);
        root.addView(timerView);

        callButtons = new LinearLayout(context);
        muteButton = addButton(callButtons, R.string.Mute, "mute");
        audioButton = addButton(callButtons, R.string.Speaker, "audio");
        addButton(callButtons, R.string.Contacts, "contacts");
        addButton(callButtons, R.string.Message, "");
        addButton(callButtons, R.string.End_call, "end");
        root.addView(callButtons);

        endedButtons = new LinearLayout(context);
        addButton(endedButtons, R.string.Redial, "redial");
        addButton(endedButtons, R.string.Invite, "invite");
        addButton(endedButtons, R.string.Message, "");
        addButton(endedButtons, R.string.Cancel, "end");
        root.addView(endedButtons);

        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyState();
        notifyOperation("shown");
    }

    private Button addButton(LinearLayout row, int textRes, String operation) {
        Button button = new Button(row.getContext());
        button.setText(textRes);
        button.setOnClickListener(v -> {
            if ("mute".equals(operation)) {
                callInfo.setMuted(!callInfo.isMuted());
                v.setSelected(callInfo.isMuted());
            }
            notifyOperation(operation);
        });
        row.addView(button);
        return button;
    }

    private void notifyOperation(String operation) {
        if (listener != null) {
            listener.onOperation(operation);
        }
    }

    /**
     * 1 while the call is being placed or talking; any other state ends the call (2 ended before
     * it connected, 3 no network, 4 ended, 5 hung up, 6 busy, 7 no minutes left, 8 finished) and
     * offers redial, invite and message instead.
     */
    public void setState(int state) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        if (root == null) {
            return;
        }
        boolean calling = state == STATE_CALLING;
        callButtons.setVisibility(calling ? View.VISIBLE : View.GONE);
        endedButtons.setVisibility(calling || state == 0 ? View.GONE : View.VISIBLE);
        if (!calling) {
            timerView.stop();
        }
    }

    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Shows a status line instead of the timer; loading adds a spinner.
     */
    public void setStatus(String status, boolean loading) {
        if (root == null) {
            return;
        }
        statusView.setText(status);
        statusView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        timerView.setVisibility(View.GONE);
    }

    public void showJoining() {
        if (statusView != null) {
            setStatus(statusView.getContext().getString(R.string.Calling), true);
        }
    }

    /**
     * The call talks: the timer replaces the status line.
     */
    public void showTalking() {
        if (root == null) {
            return;
        }
        statusView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
    }

    /**
     * @param base the SystemClock.elapsedRealtime() the call started talking at
     */
    public void startTimer(long base) {
        if (timerView != null) {
            timerView.setBase(base > 0 ? base : SystemClock.elapsedRealtime());
            timerView.start();
        }
    }

    /**
     * The speaker button is on; OutCallInfo.isSpeakerOn reads the same flag.
     */
    public void setAudioSelected(boolean selected) {
        callInfo.setLoudspeaker(selected);
        if (audioButton != null) {
            audioButton.setSelected(selected);
        }
    }

    public void setAudioIcon(int iconRes) {
        if (audioButton != null && iconRes != 0) {
            audioButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    public void refreshLayout() {
        if (root != null) {
            root.requestLayout();
        }
    }

    /**
     * Back to the controls of a call that has not started: no timer, mute and speaker off.
     */
    public void reset() {
        callInfo.setMuted(false);
        callInfo.setLoudspeaker(false);
        if (root == null) {
            return;
        }
        timerView.stop();
        timerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        muteButton.setSelected(false);
        audioButton.setSelected(false);
        state = STATE_CALLING;
        applyState();
    }
}
