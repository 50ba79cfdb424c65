package com.zenrimex.cyvabex.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the login-option view, which shows "Dont_have_phone_number" on this screen, to
 * onLoginCyvaBexId, on top of the base class bindings.
 */
public class SignupActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private SignupActivity target;

    private View loginOptionView;

    public SignupActivity_ViewBinding(final SignupActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_login_option, "method 'onLoginCyvaBexId'");
        loginOptionView = view;
        // The debouncing listener ignores rapid repeat taps, so CyvaBexIdLoginActivity is not
        // started twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginCyvaBexId();
            }
        });
    }
}
