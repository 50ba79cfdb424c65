/*
 * Runs a screen for entering a phone number and an SMS code, and reports each outcome through
 * QPOneLogin.getInstance().resultCallback. Tapping the get-code label starts a 60-second countdown
 * on the label's message queue and passes the phone text to QPOneLogin.execute. The cid from a
 * successful reply is stored and later sent with the typed code when confirm is tapped. Confirm
 * finishes the screen on success. Text watchers enable the buttons only for valid input, a layout
 * listener scrolls content above the keyboard, and lifecycle steps are forwarded to callbacks held
 * by QPOneLogin, if any.
 */
package com.welronia.yp.onelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.welronia.yp.onelogin.callback.QPResultCallback;

public class ActivityYunpianSMSVerification extends Activity {
    EditText phoneEdit;
    EditText codeEdit;
    TextView getCodeText;
    Button confirmButton;

    /**
     * 60 doubles as the idle value. updateGetCodeButton treats any other value as a running
     * countdown, and the task puts 60 back when the countdown ends.
     */
    int countdownSeconds = 60;
    /**
     * Created once and reused, so that onDestroy can remove its pending posts.
     */
    CountDownTask countDownTask;
    /**
     * Set only when a get-code reply parses as JSON. It stays null before that and becomes "" if
     * the reply has no cid.
     */
    String cid;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    final class CountDownTask implements Runnable {
        @Override
        public final void run() {
            String format = getResources().getString(R.string.qp_get_verification_count_down);
            getCodeText.setText(String.format(Locale.getDefault(), format, countdownSeconds));
            resetGetCodeButton();
            if (0 == countdownSeconds) {
                countdownSeconds = 60;
                getCodeText.setText(R.string.qp_get_verification);
                updateGetCodeButton(ActivityYunpianSMSVerification.this);
            } else {
                countdownSeconds--;
                getCodeText.postDelayed(this, 1000);
            }
        }
    }

    final void resetGetCodeButton() {
        // Greys out and disables the get-code label. It is called at start, on every tick and
        // whenever the phone becomes invalid.
        getCodeText.setTextColor(getResources().getColor(R.color.qp_text_inactive_color));
        getCodeText.setEnabled(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_activity_sms_veryfication);
        // Finishes without reporting to resultCallback, unlike the system back button.
        findViewById(R.id.qp_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityYunpianSMSVerification.this.finish();
            }
        });

        // From Lollipop on, the status bar is drawn white. From Marshmallow on, the
        // light-status-bar flag also turns its icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.qp_white_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // May be null, so every forwarding call below checks it first.
        lifecycleCallbacks = QPOneLogin.getInstance().activityLifecycleCallbacks;

        phoneEdit = (EditText)findViewById(R.id.qp_phone_et);
        codeEdit = (EditText)findViewById(R.id.qp_code_et);
        confirmButton = (Button) findViewById(R.id.qp_confirm_btn);
        getCodeText = (TextView) findViewById(R.id.qp_get_code_tv);

        final View root = findViewById(R.id.root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = getWindow().getDecorView().getHeight() - rect.bottom;
                //若不可视区域高度大于其他view的高度，说明键盘弹出了
                int ViewOffset = getWindow().getDecorView().getHeight() - confirmButton.getBottom();
                // sroll is how far the hidden strip reaches above the bottom of the confirm
                // button, and the extra margin is 35 dp rounded to pixels. For example, a decor of
                // 1920 with a visible bottom of 1100 hides 820. A button bottom of 1500 leaves 420
                // below it, so sroll is 400, and at density 2 the root scrolls to 400 + 70 = 470.
                int sroll = rootInvisibleHeight - ViewOffset;
                if (sroll > 0) {
                    int bottomMargin = (int) (2 * 17.5f * getResources().getDisplayMetrics().density + 0.5f);
                    root.scrollTo(0, sroll + bottomMargin);
                } else {
                    // Scrolls back once the keyboard no longer covers the button.
                    root.scrollTo(0, 0);
                }
            }
        });

        // Get-code starts disabled until a valid phone number is typed.
        resetGetCodeButton();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                QPOneLogin instance = QPOneLogin.getInstance();
                // Sends the stored cid together with the code text. On failure the screen stays
                // open so the user can retry, while success also finishes it.
                instance.execute(new QPOneLogin$5(instance, ActivityYunpianSMSVerification.this.cid,
                        codeEdit.getText().toString(),
                        new QPResultCallback() {
                    @Override
                    public final void onFail(String s) {
                        QPOneLogin.getInstance().resultCallback.onFail(s);
                    }

                    @Override
                    public final void onSuccess(String s) {
                        QPOneLogin.getInstance().resultCallback.onSuccess(s);
                        ActivityYunpianSMSVerification.this.finish();
                    }
                }));
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every phone edit re-evaluates both controls, because confirm depends on the
                // phone as well.
                if (isValidPhone(s)) {
                    updateGetCodeButton(ActivityYunpianSMSVerification.this);
                } else {
                    resetGetCodeButton();
                }
                updateConfirmButton(ActivityYunpianSMSVerification.this);
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code edits only affect the confirm button.
                updateConfirmButton(ActivityYunpianSMSVerification.this);
            }
        });

        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (null == countDownTask) {
                    countDownTask = new CountDownTask();
                }
                // Disabled at once, so further taps cannot restart the countdown before its first
                // tick runs.
                resetGetCodeButton();
                getCodeText.post(countDownTask);
                QPOneLogin instance = QPOneLogin.getInstance();
                instance.execute(new QPOneLogin$4(instance, phoneEdit.getText().toString(), new QPResultCallback() {
                    @Override
                    public final void onFail(String s) {
                        QPOneLogin.getInstance().resultCallback.onFail(s);
                    }

                    @Override
                    public final void onSuccess(String s) {
                        try {
                            // On success the raw reply is forwarded. A reply that is not a JSON
                            // object is reported through onFail with the exception text instead.
                            JSONObject result = new JSONObject(s);
                            cid = result.optString("cid");

                            QPOneLogin.getInstance().resultCallback.onSuccess(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            QPOneLogin.getInstance().resultCallback.onFail(e.toString());
                        }
                    }
                }));
            }
        });

        if (null != lifecycleCallbacks) {
            // Forwarded last, once all views and listeners are set up.
            lifecycleCallbacks.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only finger-down events are checked, and the null checks cover touches that arrive
        // before onCreate has found the fields. The event is always passed on, so the touched view
        // still receives it.
        if(event.getAction() == MotionEvent.ACTION_DOWN && null != codeEdit && null != phoneEdit){
            hideKeyboardIfOutside(event, codeEdit);
            hideKeyboardIfOutside(event, phoneEdit);
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideKeyboardIfOutside(MotionEvent event, EditText editText) {
        int[] EditText = {0, 0};
        editText.getLocationInWindow(EditText);
        int left = EditText[0], top = EditText[1];
        int bottom = top + editText.getHeight(), right = left + editText.getWidth();
        // Strict comparisons count a tap on a field's exact edge as outside it. Both points are
        // compared in window coordinates.
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            return;
        } else {
            // A tap outside this field clears its focus and hides the keyboard through the field's
            // window token.
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes through super first, and then the cancellation is reported as JSON
        // with status 1001. put does not throw for these literal values, so the catch is empty.
        super.onBackPressed();
        JSONObject result = new JSONObject();
        try {
            result.put("status", 1001);
            result.put("msg", "User cancels login");
            QPOneLogin.getInstance().resultCallback.onFail(result.toString());
        } catch (JSONException e) {
        }
    }

    static boolean isValidPhone(Editable phone) {
        // Only the length is checked, so any 11 characters pass, while 10 or 12 do not.
        return !TextUtils.isEmpty(phone) && 11 == phone.toString().length();
    }

    // Confirm is enabled only with a valid phone number and a code of at least 4 characters
    static void updateConfirmButton(ActivityYunpianSMSVerification verification) {
        boolean ready = false;
        if (isValidPhone(verification.phoneEdit.getText())) {
            Editable code = verification.codeEdit.getText();
            ready = !TextUtils.isEmpty(code) && code.toString().length() >= 4;
        }
        // The background drawable switches along with the enabled state so that the look matches.
        if (ready) {
            verification.confirmButton.setEnabled(true);
            verification.confirmButton.setBackgroundResource(R.drawable.qp_confirm_active_bg);
        } else {
            verification.confirmButton.setEnabled(false);
            verification.confirmButton.setBackgroundResource(R.drawable.qp_confirm_in_active_bg);
        }
    }

    // Re-enables the get-code button when no countdown is running and the phone number is valid
    static void updateGetCodeButton(ActivityYunpianSMSVerification verification) {
        // Does nothing while a countdown runs. It never disables the label; that is left to
        // resetGetCodeButton.
        if (verification.countdownSeconds == 60 && isValidPhone(verification.phoneEdit.getText())) {
            verification.getCodeText.setEnabled(true);
            verification.getCodeText.setText(R.string.qp_get_verification);
            verification.getCodeText.setTextColor(verification.getResources().getColor(R.color.qp_text_active_color));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This and the following lifecycle methods call super first and then forward the same
        // event.
        if (null != lifecycleCallbacks) {
            lifecycleCallbacks.onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != lifecycleCallbacks) {
            lifecycleCallbacks.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != lifecycleCallbacks) {
            lifecycleCallbacks.onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != lifecycleCallbacks) {
            lifecycleCallbacks.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the posted task stops further ticks from touching the views after destruction.
        if (null != getCodeText && null != countDownTask) {
            getCodeText.removeCallbacks(countDownTask);
        }
        if (null != lifecycleCallbacks) {
            lifecycleCallbacks.onActivityDestroyed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        if (null != lifecycleCallbacks) {
            // Only outState is forwarded; the persistable bundle is not passed on.
            lifecycleCallbacks.onActivitySaveInstanceState(this, outState);
        }
    }
}
