/*
 * Runs a screen where the user types an 11-character phone number, requests an SMS code, then
 * submits a code of at least four characters. Text watchers on both fields enable the confirm
 * button and the get-code label. Tapping the label starts a one-second countdown. Once the
 * QPOnePass singleton confirms it is initialized, the tap also sends the SMS on a background
 * thread and keeps the returned cid. Confirm sends cid and code the same way. Results are posted
 * to the singleton's main handler and passed to its smsCallback, lifecycle events go to its
 * registered callbacks, and back press reports a cancellation.
 */
package com.welronia.yp.onepass;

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

import com.welronia.yp.onepass.callback.QPResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYunpianSMSVerification extends Activity {

    EditText phoneEdit;
    EditText codeEdit;
    Button confirmButton;
    TextView getCodeText;
    /**
     * Seconds left on the resend countdown, where 60 means idle. The phone watcher only re-enables
     * the get-code label at 60, so the label stays disabled while a countdown runs.
     */
    int countDownSeconds = 60;
    /**
     * Created on the first get-code tap and reused by later taps; onDestroy removes it from the
     * label's message queue.
     */
    CountDownTask countDownTask;
    /**
     * Confirmation id taken from the last successful send response. It is null until a send
     * succeeds and is what confirm submits with the code.
     */
    String cid;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_activity_sms_veryfication);
        initEvent();

        // White status bar from Lollipop on, with light-status-bar mode from Marshmallow on, so
        // the status icons stay visible against white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.qp_white_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // the callbacks registered at creation time serve this activity for its whole life
        lifecycleCallbacks = QPOnePass.getInstance().lifecycleCallbacks;
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityCreated(this, savedInstanceState);
        }
    }

    private void initEvent() {
        findViewById(R.id.qp_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneEdit = findViewById(R.id.qp_phone_et);
        codeEdit = findViewById(R.id.qp_code_et);
        confirmButton = findViewById(R.id.qp_confirm_btn);
        getCodeText = findViewById(R.id.qp_get_code_tv);

        final View root = findViewById(R.id.root);
        // Called after each layout pass, including when the soft keyboard opens or closes, to keep
        // the confirm button above the keyboard.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getWindow().getDecorView().getHeight();

                // The two screenHeight terms cancel, leaving confirmButton.getBottom() minus
                // rect.bottom, the bottom edge of the visible frame. For example, a button bottom
                // of 1500 and a visible bottom of 1200 give 300, so root scrolls by 300 plus the
                // margin. A value of zero or less resets the scroll.
                int keyboardHeight = screenHeight - rect.bottom - (screenHeight - confirmButton.getBottom());
                if (keyboardHeight > 0) {
                    // Converts 35 dp to pixels, rounding to nearest: at density 3.0 this is (int)
                    // 105.5 = 105.
                    int margin = (int) (35 * getResources().getDisplayMetrics().density + 0.5f);
                    root.scrollTo(0, keyboardHeight + margin);
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });

        // The label starts disabled and is only enabled by the phone watcher once the phone field
        // holds 11 characters.
        disableGetCodeButton();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cid and code are read at tap time. cid is still null if no send has succeeded
                // yet.
                final QPOnePass instance = QPOnePass.getInstance();
                final String cid = ActivityYunpianSMSVerification.this.cid;
                final String code = ActivityYunpianSMSVerification.this.codeEdit.getText().toString();
                final QPResultCallback verifyCallback = new QPResultCallback() {
                    @Override
                    public void onFail(String resultInfo) {
                        QPOnePass.getInstance().smsCallback.onFail(resultInfo);
                    }

                    @Override
                    public void onSuccess(String resultInfo) {
                        QPOnePass.getInstance().smsCallback.onSuccess(resultInfo);
                        // Only success closes the screen; a failure leaves it open so the user can
                        // retry.
                        finish();
                    }
                };

                // Verification waits until the singleton has an app id and token. The network call
                // runs on a new thread, and its result is posted to the main handler so the
                // callbacks and finish run on the UI thread.
                instance.ensureInitialized(new QPResultCallback() {
                    @Override
                    public void onFail(String resultInfo) {
                        verifyCallback.onFail(resultInfo);
                    }

                    @Override
                    public void onSuccess(String resultInfo) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = instance.appContext;
                                final ApiClient.ApiResult result = ApiClient.verifyCode(cid, code);
                                instance.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only status 200 counts as success, and then data is cast
                                        // to JSONObject. Any other status is turned into an error
                                        // string by ErrorCodes.of.
                                        if (result.status == 200) {
                                            verifyCallback.onSuccess(((JSONObject) result.data).toString());
                                        } else {
                                            verifyCallback.onFail(ErrorCodes.of(result.status, result.message));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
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
                // Confirm is enabled only when the phone is exactly 11 characters and the code has
                // at least 4. For example, a 7-character phone with code "1234" leaves it
                // disabled.
                boolean isPhoneNumberValid = isPhoneNumberValid(phoneEdit.getText());

                Editable codeText = codeEdit.getText();
                boolean isCodeValid = !TextUtils.isEmpty(codeText) && codeText.toString().length() >= 4;
                if (isPhoneNumberValid && isCodeValid) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.qp_confirm_active_bg);
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.qp_confirm_in_active_bg);
                }
                // s is the phone field's text, so both checks agree. The label is re-enabled here
                // only when no countdown is running; otherwise CountDownTask re-enables it when
                // the count reaches zero.
                if (isPhoneNumberValid(s)) {
                    if (countDownSeconds == 60 && isPhoneNumberValid(phoneEdit.getText())) {
                        getCodeText.setEnabled(true);
                        getCodeText.setText(R.string.qp_get_verification);
                        getCodeText.setTextColor(getResources().getColor(R.color.qp_text_active_color));
                    }
                } else {
                    disableGetCodeButton();
                }
            }
        });

        // Applies the same confirm rule as the phone watcher, so editing either field updates the
        // button.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isPhoneNumberValid = isPhoneNumberValid(phoneEdit.getText());

                Editable codeText = codeEdit.getText();
                boolean isCodeValid = !TextUtils.isEmpty(codeText) && codeText.toString().length() >= 4;
                if (isPhoneNumberValid && isCodeValid) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.qp_confirm_active_bg);
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.qp_confirm_in_active_bg);
                }
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is posted at once, so the first tick shows 60 before any network call.
                // The label is disabled at the same moment, which blocks further taps until the
                // countdown ends.
                if (null == countDownTask) {
                    countDownTask = new CountDownTask();
                }
                disableGetCodeButton();
                getCodeText.post(countDownTask);

                final QPOnePass instance = QPOnePass.getInstance();
                final String phone = phoneEdit.getText().toString();

                final QPResultCallback sendCallback = new QPResultCallback() {
                    @Override
                    public void onFail(String error) {
                        QPOnePass.getInstance().smsCallback.onFail(error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject resultJson = new JSONObject(data);
                            // The cid is kept for the later confirm request. optString gives an
                            // empty string when the response has no cid key.
                            cid = resultJson.optString("cid");
                            QPOnePass.getInstance().smsCallback.onSuccess(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            QPOnePass.getInstance().smsCallback.onFail(e.toString());
                        }
                    }
                };

                instance.ensureInitialized(new QPResultCallback() {
                    @Override
                    public void onFail(String error) {
                        sendCallback.onFail(error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The first attempt is signed with the device's current time in
                                // milliseconds.
                                final ApiClient.ApiResult result = ApiClient.sendSms(instance.appContext.getPackageName(),
                                        instance.appId, phone, System.currentTimeMillis());
                                // on code 40020 retry once with the timestamp returned by the server
                                if (result.status == 400) {
                                    // On status 400 the data is read as a JSON object. The retry's
                                    // fields are copied into the first result, so the one posted
                                    // runnable reports whichever attempt ran last.
                                    JSONObject responseJson = (JSONObject) result.data;
                                    if (responseJson.optInt("code") == 40020) {
                                        ApiClient.ApiResult result2 = ApiClient.sendSms(instance.appContext.getPackageName(),
                                                instance.appId, phone, responseJson.optLong("timestamp"));
                                        result.message = result2.message;
                                        result.data = result2.data;
                                        result.status = result2.status;
                                    }
                                }

                                instance.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result.status == 200) {
                                            sendCallback.onSuccess(((JSONObject) result.data).toString());
                                        } else {
                                            sendCallback.onFail(ErrorCodes.of(result.status, result.message));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Only the length is checked, so any 11 characters pass whether or not they are digits; null
     * or empty text gives false.
     */
    static boolean isPhoneNumberValid(Editable s) {
        return !TextUtils.isEmpty(s) && s.toString().length() == 11;
    }

    /**
     * Each lifecycle override calls super first, then forwards the event to the registered
     * callbacks when there are any.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStopped(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a pending countdown tick so it does not run after destroy. The null checks cover
        // the case where the label was never tapped.
        if (null != getCodeText && null != countDownTask) {
            getCodeText.removeCallbacks(countDownTask);
        }
    }

    void disableGetCodeButton() {
        getCodeText.setTextColor(getResources().getColor(R.color.qp_text_inactive_color));
        getCodeText.setEnabled(false);
    }

    /**
     * Each run shows the remaining seconds, then posts itself again one second later until the
     * count reaches zero. Starting from 60 this gives 61 ticks, ending about 60 seconds after the
     * tap. The counter then resets to 60, and the label turns active only if the phone is still
     * valid.
     */
    final class CountDownTask implements Runnable {
        @Override
        public void run() {
            String displayText = getResources().getString(R.string.qp_get_verification_count_down);
            // The resource string is a format pattern that receives the remaining count, for
            // example 42.
            getCodeText.setText(String.format(Locale.getDefault(), displayText, countDownSeconds));
            disableGetCodeButton();
            if (countDownSeconds == 0) {
                countDownSeconds = 60;
                getCodeText.setText(R.string.qp_get_verification);
                // countDownSeconds was set to 60 two lines above, so only the phone check decides
                // here.
                if (countDownSeconds == 60 && isPhoneNumberValid(phoneEdit.getText())) {
                    getCodeText.setEnabled(true);
                    getCodeText.setText(R.string.qp_get_verification);
                    getCodeText.setTextColor(getResources().getColor(R.color.qp_text_active_color));
                }
            } else {
                countDownSeconds--;
                getCodeText.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On every touch down, each field the touch misses loses focus and the keyboard is hidden.
        // Touching inside one field still clears the other.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (codeEdit != null && phoneEdit != null) {
                hideKeyboardIfTouchedOutside(event, codeEdit);
                hideKeyboardIfTouchedOutside(event, phoneEdit);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideKeyboardIfTouchedOutside(MotionEvent event, EditText editText) {
        int[] locations = new int[]{0, 0};
        editText.getLocationInWindow(locations);
        int leftX = locations[0];
        int topY = locations[1];
        int bottomY = topY + editText.getHeight();
        int rightX = leftX + editText.getWidth();

        // Event coordinates are compared with the field's position in the window using strict
        // bounds, so a touch exactly on an edge counts as outside.
        if (event.getX() > leftX && event.getX() < rightX && event.getY() > topY && event.getY() < bottomY) {
            return;
        } else {
            editText.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the caller receives a JSON failure with status 1001.
        // smsCallback must already be set, which requestSmsToken does before opening this screen.
        super.onBackPressed();
        JSONObject response = new JSONObject();
        try {
            response.put("status", 1001);
            response.put("msg", "User cancels login");
            QPOnePass.getInstance().smsCallback.onFail(response.toString());
        } catch (JSONException e) {
        }
    }

    public void getSMSCode(View view) {

    }
}
