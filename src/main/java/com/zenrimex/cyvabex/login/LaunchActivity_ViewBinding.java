/*
 * Connects LaunchActivity's three annotated views and click handlers to an inflated view tree. The
 * constructor looks up each required view by id, casts it into the target's field and attaches a
 * debounced click listener that calls the matching method. unbind reverses this by clearing the
 * fields and listeners and dropping the target; a second call throws IllegalStateException.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class LaunchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and it doubles as the already-unbound check.
   */
  private LaunchActivity target;

  /**
   * Kept only so unbind can detach the listener from the same view it was set on.
   */
  private View signUpView;

  private View loginView;

  private View versionView;

  public LaunchActivity_ViewBinding(final LaunchActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the given description if the id is missing from the layout, so binding fails
    // early rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.btn_signup, "field 'mBtnSignUp' and method 'onSignUpClick'");
    target.mBtnSignUp = Utils.castView(view, R.id.btn_signup, "field 'mBtnSignUp'", LoadingButton.class);
    signUpView = view;
    // Debouncing drops a rapid repeat click, so one tap does not start the sign-up flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_version, "field 'mVersion' and method 'showAboutView'");
    target.mVersion = Utils.castView(view, R.id.tv_version, "field 'mVersion'", TextView.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAboutView();
      }
    });
  }

  @Override
  public void unbind() {
    LaunchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSignUp = null;
    target.mBtnLogin = null;
    target.mVersion = null;

    // Listeners are removed from the saved views so they no longer call into the activity after
    // unbind.
    signUpView.setOnClickListener(null);
    signUpView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    versionView.setOnClickListener(null);
    versionView = null;
  }
}
