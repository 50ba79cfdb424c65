/*
 * Butter Knife binding for AddProfileActivity. The constructor looks up each required view,
 * assigns it to the activity's fields, and routes clicks, name-field text changes and birthday
 * focus changes to the activity's handlers. unbind reverses all of this and may run only once.
 */
package com.zenrimex.cyvabex.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class AddProfileActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private AddProfileActivity target;

    private View viewEditName;

    /**
     * Kept so that unbind can remove this exact watcher instance.
     */
    private TextWatcher viewEditNameTextWatcher;

    private View viewBtnContinue;

    private View viewEditBirthday;

    private View viewLlAddPhoto;

    public AddProfileActivity_ViewBinding(final AddProfileActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView methods throw when the id is missing, naming the field or method
        // described in the string.
        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.account_avatar, "field 'mAvatarView'", AvatarView.class);
        view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mBtnContinue' and method 'onContinue'");
        target.mBtnContinue = Utils.castView(view, R.id.btn_continue, "field 'mBtnContinue'", TextView.class);
        viewBtnContinue = view;
        // The debouncing listener ignores rapid repeated clicks, so one tap calls onContinue once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContinue();
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_name, "field 'mEtName' and method 'onNameChanged'");
        target.mEtName = Utils.castView(view, R.id.edit_name, "field 'mEtName'", EditText.class);
        viewEditName = view;
        viewEditNameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged is forwarded; the other two callbacks are empty.
                target.onNameChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(viewEditNameTextWatcher);
        // The birthday field gets both a click and a focus listener; both lead to the date picker.
        view = Utils.findRequiredView(source, R.id.edit_birthday, "field 'mEtBirthday', method 'showDatePickerDialog', and method 'birthdayInputFocusChanged'");
        target.mEtBirthday = Utils.castView(view, R.id.edit_birthday, "field 'mEtBirthday'", EditText.class);
        viewEditBirthday = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDatePickerDialog();
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.birthdayInputFocusChanged(hasFocus);
            }
        });
        // The add-photo row is not stored on the activity; its view is kept here only so unbind
        // can clear the listener.
        view = Utils.findRequiredView(source, R.id.ll_add_photo, "method 'onAddPhoto'");
        viewLlAddPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddPhoto();
            }
        });
    }

    @Override
    public void unbind() {
        AddProfileActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAvatarView = null;
        target.mBtnContinue = null;
        target.mEtName = null;
        target.mEtBirthday = null;

        viewBtnContinue.setOnClickListener(null);
        viewBtnContinue = null;
        ((TextView) viewEditName).removeTextChangedListener(viewEditNameTextWatcher);
        viewEditNameTextWatcher = null;
        viewEditName = null;
        viewEditBirthday.setOnClickListener(null);
        viewEditBirthday.setOnFocusChangeListener(null);
        viewEditBirthday = null;
        viewLlAddPhoto.setOnClickListener(null);
        viewLlAddPhoto = null;
    }
}
