/*
 * A dialog-style screen where the user enters or edits a name. It is configured entirely by intent
 * extras and returns the trimmed name through setResult. The static start helpers build the
 * launching intent. Callers read the result with getNameExtra and isEditExtra, which use the same
 * keys. The OK button is enabled only for non-empty trimmed text, and in edit mode only when that
 * text also differs from the starting name.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.EditableTextUtils;

public class UserNameEditActivity extends BaseActivity {
    /**
     * These keys are shared by the start helpers, onCreate and the result readers; the result
     * intent reuses EXTRA_NAME and EXTRA_IS_EDIT.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_HINT = "extra_hint";
    private static final String EXTRA_CONFIRM_TEXT = "extra_confirm_text";
    private static final String EXTRA_CANCEL_TEXT = "extra_cancel_text";
    private static final String EXTRA_MAX_LENGTH = "extra_max_length";
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_IS_EDIT = "extra_is_edit";

    @BindView(R.id.et_name) EditText etName;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_ok) TextView tvOk;
    @BindView(R.id.tv_cancel) TextView tvCancel;
    /**
     * Edit mode is the default when the extra is missing, and it is echoed back in the result.
     */
    private boolean isEdit;
    /**
     * Holds the starting name, which is never null after onCreate, and onNameChanged compares
     * against it.
     */
    private String name;

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected boolean isDismissLayoutEnabled() {
        return true;
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "UserNameEditActivity";
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_name_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        String confirmText = getIntent().getStringExtra(EXTRA_CONFIRM_TEXT);
        String cancelText = getIntent().getStringExtra(EXTRA_CANCEL_TEXT);
        // A default of 64 applies to the fragment starters, which never put this extra, and it
        // matches the value that startFromActivityWithHint passes.
        int maxLength = getIntent().getIntExtra(EXTRA_MAX_LENGTH, 64);
        isEdit = getIntent().getBooleanExtra(EXTRA_IS_EDIT, true);
        name = getIntent().getStringExtra(EXTRA_NAME);
        if (name == null) {
            name = "";
        }

        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        etName.setText(name);
        // Places the cursor after the existing name so typing continues at its end.
        etName.setSelection(etName.length());
        // The length filter is installed after the name is set, so a preset name longer than
        // maxLength stays whole and only later edits are limited.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Hint and button labels replace the layout's text only when a non-empty value was
        // supplied.
        if (!TextUtils.isEmpty(hint)) {
            etName.setHint(hint);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            tvOk.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }

        ViewTintUtils.applyTextFieldBackground(etName);
        KeyboardUtils.showKeyboardDelayed(etName);
        ViewTintUtils.applyDefaultBackground(tvOk);
    }

    @OnTextChanged(R.id.et_name)
    void onNameChanged(CharSequence text) {
        String editName = text.toString().trim();
        // For example, in edit mode with name "Ann", typing "Ann " trims to "Ann" and leaves OK
        // disabled, while "Anna" enables it; with isEdit false, any non-blank text enables OK.
        tvOk.setEnabled(!TextUtils.isEmpty(editName) && (!isEdit || !editName.equals(name)));
    }

    @OnClick({R.id.tv_cancel, R.id.layout_dismiss})
    void dismiss() {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        KeyboardUtils.hideKeyboard(this);
        onBackPressed();
    }

    @OnClick(R.id.tv_ok)
    void save() {
        KeyboardUtils.hideKeyboard(this);
        Intent intent = new Intent();
        // The returned name is the field's text passed through getTrimmedText, not the starting
        // name.
        intent.putExtra(EXTRA_NAME, EditableTextUtils.getTrimmedText(etName.getText()));
        // The mode is echoed so the caller can tell a rename from a new entry using one result
        // code.
        intent.putExtra(EXTRA_IS_EDIT, isEdit);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * data must be the result intent delivered to the caller; a null intent is not handled here.
     */
    public static String getNameExtra(Intent data) {
        return data.getStringExtra(EXTRA_NAME);
    }

    public static boolean isEditExtra(Intent data) {
        // Uses the same true default that onCreate uses for the launching intent.
        return data.getBooleanExtra(EXTRA_IS_EDIT, true);
    }

    public static void startFromFragment(Fragment fragment, String title,
                                         String name, boolean isEdit, int requestCode) {
        // The fragment path never sets confirm text, cancel text or max length, so the layout
        // labels and the 64 default apply.
        startFromFragmentWithHint(fragment, title, name, null, isEdit, requestCode);
    }

    public static void startFromFragmentWithHint(Fragment fragment, String title, String name,
                                                 String hint, boolean isEdit, int requestCode) {
        Intent i = new Intent();
        // requireContext throws if the fragment is not attached, so this must be called while the
        // fragment is attached.
        i.setClass(fragment.requireContext(), UserNameEditActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_NAME, name);
        i.putExtra(EXTRA_IS_EDIT, isEdit);
        i.putExtra(EXTRA_HINT, hint);
        // The result is delivered to the fragment's onActivityResult with this requestCode.
        fragment.startActivityForResult(i, requestCode);
    }

    public static void startFromActivity(Activity activity, String title,
                                         String name, boolean isEdit, int requestCode) {
        startFromActivityWithHint(activity, title, name, null, isEdit, requestCode);
    }

    public static void startFromActivityWithHint(Activity activity, String title, String name,
                                                 String hint, boolean isEdit, int requestCode) {
        // Null confirm and cancel texts keep the layout's own button labels.
        startFromActivityFull(activity, title, name, hint, null, null, isEdit, 64, requestCode);
    }

    public static void startFromActivityFull(Activity activity, String title, String name,
                                             String hint, String confirmText, String cancelText,
                                             boolean isEdit, int maxLength, int requestCode) {
        Intent i = new Intent();
        i.setClass(activity, UserNameEditActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_NAME, name);
        i.putExtra(EXTRA_IS_EDIT, isEdit);
        i.putExtra(EXTRA_HINT, hint);
        i.putExtra(EXTRA_CONFIRM_TEXT, confirmText);
        i.putExtra(EXTRA_CANCEL_TEXT, cancelText);
        i.putExtra(EXTRA_MAX_LENGTH, maxLength);
        activity.startActivityForResult(i, requestCode);
    }
}
