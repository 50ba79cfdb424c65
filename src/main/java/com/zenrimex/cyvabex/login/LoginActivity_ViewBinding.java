/*
 * Connects LoginActivity's two extra views. It looks up the required help and option views in the
 * inflated layout and forwards debounced clicks to onLoginHelp and onLoginCyvaBexId, while the
 * superclass binding handles the shared form.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class LoginActivity_ViewBinding extends BaseLoginActivity_ViewBinding {

    private LoginActivity target;

    private View loginHelpView;
    private View loginOptionView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredView fails when the id is missing, and the string names the handler method
        // for that failure message.
        loginHelpView = Utils.findRequiredView(source, R.id.tv_login_help, "method 'onLoginHelp'");
        loginHelpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginHelp();
            }
        });
        loginOptionView = Utils.findRequiredView(source, R.id.tv_login_option, "method 'onLoginCyvaBexId'");
        loginOptionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginCyvaBexId();
            }
        });
    }
}
