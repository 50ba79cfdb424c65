/*
 * Connects EditPhoneActivity's annotated fields to views found in the given source view. It also
 * wires the two clickable rows, the update row to onUpdatePhone and the phone row to onGoPurchase,
 * each through a debouncing listener. Every lookup fails if its id is absent, so the constructor
 * needs the inflated layout. unbind reverses all of this and can run only once; a second call
 * throws.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class EditPhoneActivity_ViewBinding implements Unbinder {
  private EditPhoneActivity target;

  /**
   * Kept so that unbind can detach the click listener installed on it.
   */
  private View clUpdatePhoneView;

  private View llPhoneView;

  public EditPhoneActivity_ViewBinding(final EditPhoneActivity target, View source) {
    this.target = target;

    // The description string is used in the exception ButterKnife raises when the id is absent or
    // the view has the wrong type.
    target.tvExtra = Utils.findRequiredViewAsType(source, R.id.tv_extra, "field 'tvExtra'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cl_update_phone, "field 'clUpdatePhone' and method 'onUpdatePhone'");
    target.clUpdatePhone = Utils.castView(view, R.id.cl_update_phone, "field 'clUpdatePhone'", ConstraintLayout.class);
    clUpdatePhoneView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one double
    // tap does not start onUpdatePhone twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdatePhone();
      }
    });
    target.tvUpdatePhone = Utils.findRequiredViewAsType(source, R.id.tv_update_phone, "field 'tvUpdatePhone'", TextView.class);
    target.pbUpdatePhone = Utils.findRequiredViewAsType(source, R.id.pb_update_phone, "field 'pbUpdatePhone'", ProgressBar.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvPhoneAlreadySet = Utils.findRequiredViewAsType(source, R.id.tv_phone_already_set, "field 'tvPhoneAlreadySet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone' and method 'onGoPurchase'");
    target.llPhone = Utils.castView(view, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    llPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoPurchase();
      }
    });
    target.ivRemind = Utils.findRequiredViewAsType(source, R.id.iv_remind, "field 'ivRemind'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhoneActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvExtra = null;
    target.clUpdatePhone = null;
    target.tvUpdatePhone = null;
    target.pbUpdatePhone = null;
    target.tvPhone = null;
    target.tvPhoneAlreadySet = null;
    target.llPhone = null;
    target.ivRemind = null;

    // Clearing the listeners stops the views from keeping a reference to the activity after
    // unbinding.
    clUpdatePhoneView.setOnClickListener(null);
    clUpdatePhoneView = null;
    llPhoneView.setOnClickListener(null);
    llPhoneView = null;
  }
}
