/*
 * Help screen for a verification code that did not arrive; it shows the profile's number and
 * country, then runs a two-step choice. In step 1 the positive button returns a change-number
 * result and the negative button reveals the voice section. In step 2 the positive button just
 * finishes and the negative button opens feedback. The voice button returns a receive-by-voice
 * result, and a static handler counts it down once per second, starting from the extra_count_down
 * value. Results reach the caller through setResult extras.
 */
package com.zenrimex.cyvabex.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.view.HeightAnimation;

public class VerifyHelpActivity extends BaseActivity {

    /**
     * Static, so it keeps no activity reference; the button to update travels in each message's
     * obj.
     */
    private static final Handler countDownHandler = new CountDownHandler();

    private TextView verifyNumberView;

    private TextView countryView;
    private TextView numberView;

    private TextView positiveButton;
    private TextView negativeButton;

    private View voiceSection;
    private TextView receiveByVoiceButton;

    /**
     * 1 is the initial choice and 2 is the voice/feedback stage; set only through setStep, which
     * the click handlers switch on.
     */
    private int step;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verify_help;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Didnt_receive_code);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        verifyNumberView = findViewById(R.id.tv_verify_number);

        countryView = findViewById(R.id.tv_country);
        numberView = findViewById(R.id.tv_number);

        positiveButton = findViewById(R.id.btn_positive);
        negativeButton = findViewById(R.id.btn_negative);

        voiceSection = findViewById(R.id.section_by_voice);
        receiveByVoiceButton = findViewById(R.id.btn_receive_by_voice);

        String phoneNumber = ProfileManager.getInstance(this).getPhoneNumber();
        String mcc = ProfileManager.getInstance(this).getCountryCode();
        String isoCode = CountryManager.getCountryNameByCode(this, mcc);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Skips mcc.length() + 1 leading characters, which drops the country code and one
            // character in front of it; with mcc "44", the first three characters are dropped.
            String fullNumber = phoneNumber.substring(mcc.length() + 1);
            numberView.setText(PhoneNumbers.formatAsYouType(isoCode, fullNumber));
        }
        // The value from getCountryNameByCode serves as the region for both number formatting and
        // the display-name lookup.
        String countryDisplayName = CountryManager.getCountryDisplayName(this, isoCode);
        // Renders as "(Name) +44" for mcc "44".
        countryView.setText("(" + countryDisplayName + ") +" + mcc);

        int countDown = getIntent().getIntExtra("extra_count_down", 0);
        // Starts the countdown with arg1 as the remaining seconds; with the default 0 the handler
        // enables the button on its first message.
        countDownHandler.obtainMessage(256, countDown, 0, receiveByVoiceButton).sendToTarget();
        boolean receiveByVoice = getIntent().getBooleanExtra("extra_receive_by_voice", false);
        // When voice delivery was already requested, the screen opens in step 2 with the voice
        // section shown directly, without the height animation.
        if (receiveByVoice) {
            setStep(2);
            voiceSection.setVisibility(View.VISIBLE);
        } else {
            setStep(1);
        }
        // Must run after setStep because it reads step to choose the positive button's background.
        applyButtonStyles();
    }

    /**
     * In step 2 ("Verify later") the screen finishes without setting a result.
     */
    @OnClick(R.id.btn_positive) void onPositiveClick() {
        switch (step) {
        case 1:
            returnChangeNumber();
            break;
        case 2:
            finish();
            break;
        }
    }

    @OnClick(R.id.btn_negative) void onNegativeClick() {
        switch (step) {
        case 1:
            showVoiceSection();
            break;
        case 2:
            openFeedback();
            break;
        }
    }

    @OnClick(R.id.btn_receive_by_voice) void onReceiveByVoice() {
        // When MtcDelegate refuses a new request, a dialog gives the wait time and the screen
        // stays open.
        if (!MtcDelegate.canRequest(this)) {
            showTooFrequentDialog();
            return;
        }
        returnResendByVoice();
    }

    private void openFeedback() {
        EventTracker.trackEventPairs(this, "verifyHelpProblem", new String[0]);
        Intent intent = new Intent(this, FeedbackActivity.class);
        // These extras identify the login step and the entry point to FeedbackActivity, which
        // interprets them.
        intent.putExtra("extra_login_step", 2);
        intent.putExtra("extra_from", 10);
        startActivity(intent);
    }

    private void showVoiceSection() {
        // Returns once step 2 is reached, so the section is revealed and tracked only while still
        // in step 1.
        if (step >= 2) {
            return;
        }
        EventTracker.trackEventPairs(this, "verifyHelpPhoneConfirm", new String[0]);
        // Posting on negativeButton delays the step switch and the expand animation by 300 ms on
        // the UI thread; step remains 1 until that runs.
        negativeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                setStep(2);
                HeightAnimation heightAnimation = new HeightAnimation(voiceSection, 300);
                voiceSection.setAnimation(heightAnimation);
                heightAnimation.start();
            }
        }, 300);
    }

    private void returnResendByVoice() {
        EventTracker.trackEventPairs(this, "verifyHelpResendAccept", new String[0]);
        Intent intent = new Intent();
        intent.putExtra("extra_receive_by_voice", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnChangeNumber() {
        Intent intent = new Intent();
        intent.putExtra("extra_change_number", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only step 2 restyles anything: it mutes the number texts to the secondary colour and
     * relabels the buttons "Verify later" and "Feedback". Step 1 relies on the layout defaults.
     * The field is written last, after the views are updated.
     */
    private void setStep(int step) {
        switch (step) {
        case 2:
            verifyNumberView.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
            countryView.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
            numberView.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));

            positiveButton.setText(R.string.Verify_later);
            ViewTintUtils.applyBackground(positiveButton, ContextCompat.getColor(this, R.color.verify_help_button_color));
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));

            negativeButton.setText(R.string.Feedback);
            break;
        }
        this.step = step;
    }

    private void showTooFrequentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Try_again_later);
        int minutes = MtcDelegate.getRequestWaitMinutes(this);
        // The plural form is chosen by minutes, and the same number is passed as the format
        // argument.
        String minuteText = getResources().getQuantityString(R.plurals.minute_format,
                minutes, String.valueOf(minutes));
        builder.setMessage(getString(R.string.Too_frequent_description_format, minuteText));
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.create();
        // Tapping outside dismisses the dialog; OK has no action beyond closing it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void applyButtonStyles() {
        if (step == 1) {
            ViewTintUtils.applyBackground(positiveButton, ThemeDrawables.getThemeColor(this));
        } else {
            ViewTintUtils.applyBackground(positiveButton, ContextCompat.getColor(this, R.color.verify_help_button_color));
        }
        ViewTintUtils.applyBackground(negativeButton, ContextCompat.getColor(this, R.color.verify_help_button_color));
        ViewTintUtils.applyDefaultBackground(receiveByVoiceButton);
        // In onCreate this runs after setStep, so the country and number start in the theme colour
        // even in step 2; only a later setStep(2) from showVoiceSection mutes them.
        countryView.setTextColor(ThemeDrawables.getThemeColor(this));
        numberView.setTextColor(ThemeDrawables.getThemeColor(this));
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "VerifyHelpActivity";
    }

    // Counts down once per second on the given TextView, then re-enables it
    private static class CountDownHandler extends Handler {

        /**
         * Each message with what 256 disables the view, shows the remaining seconds and queues the
         * next message with arg1 minus one after 1000 ms. For example, a count of 3 shows 3, 2 and
         * 1 about a second apart, then re-enables the view with the plain label.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 256) {
                int countDown = msg.arg1;
                TextView view = (TextView) msg.obj;
                if (countDown > 0) {
                    view.setEnabled(false);
                    view.setText(view.getContext()
                            .getString(R.string.Receive_call_format, String.valueOf(countDown)));
                    // Reposts through the shared static handler, which is this same instance.
                    Message countDownMessage = countDownHandler.obtainMessage(256, countDown - 1, 0, view);
                    countDownHandler.sendMessageDelayed(countDownMessage, 1000);
                } else {
                    view.setEnabled(true);
                    view.setText(R.string.Receive_call);
                }
            }
            super.handleMessage(msg);
        }
    }
}
