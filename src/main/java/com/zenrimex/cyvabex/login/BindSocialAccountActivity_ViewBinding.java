/*
 * Connects BindSocialAccountActivity to its layout. The constructor looks up the Facebook, Google
 * and skip views, stores them in the activity's fields and forwards their clicks to onFacebook,
 * onGoogle and onSkip. It also keeps the views itself, so unbind can detach the listeners and null
 * every reference; a second unbind throws.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class BindSocialAccountActivity_ViewBinding implements Unbinder {
  private BindSocialAccountActivity target;

  private View facebookView;

  private View googleView;

  private View skipView;

  public BindSocialAccountActivity_ViewBinding(final BindSocialAccountActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails if source lacks the id, and castView fails if the view is not a
    // LoadingButton. The description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_facebook, "field 'tvFacebook' and method 'onFacebook'");
    target.tvFacebook = Utils.castView(view, R.id.tv_facebook, "field 'tvFacebook'", LoadingButton.class);
    facebookView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, on top of the button disabling
    // that the activity does while busy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_google, "field 'tvGoogle' and method 'onGoogle'");
    target.tvGoogle = Utils.castView(view, R.id.tv_google, "field 'tvGoogle'", LoadingButton.class);
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'tvSkip' and method 'onSkip'");
    target.tvSkip = Utils.castView(view, R.id.tv_skip, "field 'tvSkip'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    BindSocialAccountActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFacebook = null;
    target.tvGoogle = null;
    target.tvSkip = null;

    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
