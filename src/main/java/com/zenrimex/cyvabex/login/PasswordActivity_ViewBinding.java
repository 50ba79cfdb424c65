/*
 * Binds PasswordActivity's views and listeners for ButterKnife. The constructor finds each
 * required view in source, casts it into the activity's field and attaches a listener that
 * forwards to the annotated method. Both password fields send focus changes to onEditFocusChange,
 * both toggle buttons go to onShowPassword, and the load and forgot-password buttons go to
 * onSetPassword and onForgotPassword. unbind clears the view references held here.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

public class PasswordActivity_ViewBinding implements Unbinder {
    private PasswordActivity mTarget;

    /**
     * Views kept here so that unbind can release them.
     */
    private View mOldPasswordView;
    private View mOldShowPasswordView;
    private View mNewPasswordView;
    private View mNewShowPasswordView;
    private View mLoadView;
    private View mForgotPasswordView;

    public PasswordActivity_ViewBinding(PasswordActivity target, View source) {
        mTarget = target;

        // Each findRequired call fails if the id is missing or has the wrong type, and the quoted
        // field string names the culprit in the error message.
        target.mOldLayout = Utils.findRequiredViewAsType(source, R.id.rl_old, "field 'mOldLayout'", ViewGroup.class);
        View view = Utils.findRequiredView(source, R.id.et_password, "field 'mETOldLayoutPassword' and method 'onEditFocusChange'");
        target.mETOldLayoutPassword = Utils.castView(view, R.id.et_password, "field 'mETOldLayoutPassword'", EditText.class);
        mOldPasswordView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onEditFocusChange(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_password, "field 'mBtnOldLayoutShowPassword' and method 'onShowPassword'");
        target.mBtnOldLayoutShowPassword = Utils.castView(view, R.id.btn_show_password, "field 'mBtnOldLayoutShowPassword'", ImageButton.class);
        mOldShowPasswordView = view;
        // DebouncingOnClickListener ignores a repeat click that arrives before the previous one
        // has been cleared, so a double tap toggles the password only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowPassword(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_password_new, "field 'mETNewLayoutPassword' and method 'onEditFocusChange'");
        target.mETNewLayoutPassword = Utils.castView(view, R.id.et_password_new, "field 'mETNewLayoutPassword'", EditText.class);
        mNewPasswordView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onEditFocusChange(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_password_new, "field 'mBtnNewLayoutShowPassword' and method 'onShowPassword'");
        target.mBtnNewLayoutShowPassword = Utils.castView(view, R.id.btn_show_password_new, "field 'mBtnNewLayoutShowPassword'", ImageButton.class);
        mNewShowPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowPassword(p0);
            }
        });
        // This click runs onSetPassword, which validates the input and starts the change request.
        view = Utils.findRequiredView(source, R.id.btn_load, "field 'mBtnLoad' and method 'onSetPassword'");
        target.mBtnLoad = Utils.castView(view, R.id.btn_load, "field 'mBtnLoad'", LoadingButton.class);
        mLoadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetPassword();
            }
        });
        // This click opens the social sign-in sheet.
        view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'mTvForgotPassword' and method 'onForgotPassword'");
        target.mTvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'mTvForgotPassword'", TextView.class);
        mForgotPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPassword();
            }
        });
    }

    @Override
    public void unbind() {
        // Releases only the view references held by this binder.
        mOldPasswordView = null;
        mOldShowPasswordView = null;
        mNewPasswordView = null;
        mNewShowPasswordView = null;
        mLoadView = null;
        mForgotPasswordView = null;
    }
}
