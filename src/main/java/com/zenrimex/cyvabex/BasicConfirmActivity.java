/*
 * Shows a dialog-style activity with a title, an optional summary and confirm and cancel buttons,
 * and reports the user's choice. The static starters pack these into the Intent: title, confirm
 * text, summary, cancel settings, theme color, a type code and an opaque Bundle. onCreate reads
 * them back with defaults. The type code extraTypes drives both the summary rendering and the
 * result. Type 1 sends a call stream message through MtcCall, types 2 and 3 set a bare result
 * code, and any other value returns the Bundle in the result Intent.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.ui.ThemeDrawables;

public class BasicConfirmActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_summary)
    TextView tvSummary;
    @BindView(R.id.tv_ok)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * Bundle from the starter, or null when none was passed. For type 0 it is echoed back in the
     * result Intent. For type 1, its extra_call_is_video and extra_call_item_id values pick the
     * call message.
     */
    private Bundle extraData;
    /**
     * Defaults to 0 when extra_types is absent. Only startForResultWithSummary and startNewTask
     * set extra_types.
     */
    private int extraTypes;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_basic_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraData = getIntent().getBundleExtra("extra_data");
        extraTypes = getIntent().getIntExtra("extra_types", 0);
        // Falls back to the current theme color when theme_color is absent. Of the starters shown,
        // only startForResultFull sets it.
        int themeColor = getIntent().getIntExtra("theme_color", ThemeDrawables.getThemeColor(this));
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        String summary = getIntent().getStringExtra("summary");
        String message = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String cancelText = getIntent().getStringExtra("cancel_text");
        boolean cancelVisible = getIntent().getBooleanExtra("cancel_visible", true);
        tvTitle.setText(title);
        // The confirm button's label comes from EXTRA_TEXT. So the starters' message argument is
        // the button text, not body text.
        tvConfirm.setText(message);
        // A null or empty cancel_text keeps the layout's default label.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        // A hidden cancel view stays INVISIBLE rather than GONE, and its height shrinks to 16dp,
        // so it still reserves a small gap. The cast requires its parent to be a LinearLayout.
        if (!cancelVisible) {
            tvCancel.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            cancelLayoutParams.height = DensityUtils.dpToPx(this, 16F);
            tvCancel.setLayoutParams(cancelLayoutParams);
        }
        ViewTintUtils.applyBackground(tvConfirm, themeColor);
        // With an empty summary, tvSummary keeps the visibility set in the layout. Only types 2
        // and 3 get clickable links.
        if (!TextUtils.isEmpty(summary)) {
            tvSummary.setVisibility(View.VISIBLE);
            if (extraTypes == 2 || extraTypes == 3) {
                // Make the terms and privacy titles in the summary clickable
                int startAgreement = summary.indexOf("《用户协议》");
                // A title missing from the summary gets no span. Each span covers 6 characters,
                // which is the title plus its two brackets, starting at the index found.
                int startPrivacy = summary.indexOf("《隐私政策》");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(summary);
                if (startAgreement >= 0) {
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            WebViewActivity.startWithTitle(widget.getContext(), BasicConfirmActivity.this, getString(R.string.terms_url), getString(R.string.Terms));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The color is read at draw time, so the links follow the current
                            // theme color and not the theme_color extra.
                            ds.setColor(ThemeDrawables.getThemeColor(BasicConfirmActivity.this));
                            ds.setUnderlineText(false);
                        }
                    }, startAgreement, startAgreement + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (startPrivacy >= 0) {
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            WebViewActivity.startWithTitle(widget.getContext(), BasicConfirmActivity.this, getString(R.string.privacy_url), getString(R.string.Privacy_policy));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ThemeDrawables.getThemeColor(BasicConfirmActivity.this));
                            ds.setUnderlineText(false);
                        }
                    }, startPrivacy, startPrivacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvSummary.setVisibility(View.VISIBLE);
                tvSummary.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
                tvSummary.setGravity(Gravity.START);
                tvSummary.setText(spannableStringBuilder);
                // Without LinkMovementMethod, the ClickableSpans are drawn in color but taps never
                // reach their onClick.
                tvSummary.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvSummary.setText(summary);
            }
        }
    }

    /**
     * Bound to both the cancel button and the outside-dismiss layout. For type 0, only the cancel
     * button sets result 100 with the Bundle. A tap outside sets nothing, so the caller gets the
     * default RESULT_CANCELED. The activity closes through onBackPressed.
     */
    @OnClick({R.id.tv_cancel, R.id.layout_dismiss})
    void dismiss(View view) {
        if (extraTypes == 1) {
            boolean withVideo = extraData.getBoolean("extra_call_is_video", false);
            // Sends a video or voice key/value pair to the call whose id is extra_call_item_id.
            // extra_call_is_video picks which pair, and the values mark permission denied.
            MtcCall.Mtc_CallSendStreamData(extraData.getInt("extra_call_item_id"), true, withVideo ? "video_record_key" : "voice_record_key", withVideo ? "video_record_value_permission_denied" : "voice_record_value_permission_denied");
        } else if (extraTypes == 2 || extraTypes == 3) {
            setResult(100);
        } else {
            if (view.getId() == R.id.tv_cancel) {
                Intent data = new Intent();
                data.putExtra("extra_data", extraData);
                setResult(100, data);
            }
        }
        onBackPressed();
    }

    /**
     * Mirrors dismiss but with RESULT_OK. Type 1 sends the granted value, types 2 and 3 return no
     * data, and any other type returns the Bundle. It closes with finish directly.
     */
    @OnClick(R.id.tv_ok)
    void confirm() {
        if (extraTypes == 1) {
            boolean withVideo = extraData.getBoolean("extra_call_is_video", false);
            MtcCall.Mtc_CallSendStreamData(extraData.getInt("extra_call_item_id"), true, withVideo ? "video_record_key" : "voice_record_key", withVideo ? "video_record_value_permission_granted" : "voice_record_value_permission_granted");
        } else if (extraTypes == 2 || extraTypes == 3) {
            setResult(RESULT_OK);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_data", extraData);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "BasicConfirmActivity";
    }

    @Override
    protected boolean isDismissLayoutEnabled() {
        return true;
    }

    /**
     * Reads the Bundle that a type 0 confirm, or a type 0 tap on the cancel button, put in the
     * result Intent.
     */
    public static Bundle getExtraData(Intent intent) {
        return intent.getBundleExtra("extra_data");
    }

    public static void startForResultFromFragment(Fragment fragment, String title, String message, int requestCode) {
        startForResultFromFragmentWithData(fragment, title, message, null, true, requestCode);
    }

    /**
     * Sets no theme_color or extra_types, so onCreate uses the current theme color and the type 0
     * result rules.
     */
    public static void startForResultFromFragmentWithData(Fragment fragment, String title, String message, Bundle data, boolean cancelVisible, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.requireContext(), BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra("extra_data", data);
        intent.putExtra("cancel_visible", cancelVisible);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResultFromActivity(Activity activity, String title, String message, int requestCode) {
        startForResultWithBundle(activity, title, message, null, requestCode);
    }

    public static void startForResultWithCancel(Activity activity, String title, String message, boolean cancelVisible, int requestCode) {
        startForResultFull(activity, title, message, cancelVisible, null, ThemeDrawables.getThemeColor(activity), requestCode);
    }

    public static void startForResultWithBundle(Activity activity, String title, String message, Bundle data, int requestCode) {
        startForResultFull(activity, title, message, true, data, ThemeDrawables.getThemeColor(activity), requestCode);
    }

    /**
     * Common path for the Activity starters that pass a color. extra_types is never set here, so
     * results follow the type 0 rules.
     */
    public static void startForResultFull(Activity activity, String title, String message, boolean cancelVisible, Bundle data, @ColorInt int themeColor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra("extra_data", data);
        intent.putExtra("theme_color", themeColor);
        intent.putExtra("cancel_visible", cancelVisible);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The only result-returning starter that sets summary and extra_types. Passing 2 or 3 turns
     * the terms and privacy titles in the summary into links.
     */
    public static void startForResultWithSummary(Activity activity, String title, String summary, String message, String cancelText, int extraTypes, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra("summary", summary);
        intent.putExtra("cancel_text", cancelText);
        intent.putExtra("extra_types", extraTypes);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started in a new task without asking for a result, so setResult in dismiss or confirm
     * reaches no caller. With extraTypes 1, the MtcCall message is what reports the choice.
     */
    public static void startNewTask(Context context, String title, String message, int extraTypes, String cancelText, Bundle data) {
        Intent intent = new Intent();
        intent.setClass(context, BasicConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra("extra_types", extraTypes);
        intent.putExtra("cancel_text", cancelText);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Sets summary but not extra_types, so the summary is shown as plain text without links.
     */
    public static void startNewTaskWithSummary(Context context, String title, String summary, String message, boolean cancelVisible) {
        Intent intent = new Intent();
        intent.setClass(context, BasicConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("summary", summary);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra("cancel_visible", cancelVisible);
        context.startActivity(intent);
    }

}
