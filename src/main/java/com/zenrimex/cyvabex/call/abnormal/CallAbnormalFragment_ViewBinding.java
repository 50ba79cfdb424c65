/*
 * Connects the fragment's bound fields to views in the inflated layout and wires three debounced
 * click listeners to its handlers; unbind reverses all of it. Each required lookup throws when the
 * id is missing or the view has the wrong type, and the message names the field. The constructor
 * must run before the fragment touches its views, and unbind can succeed only once.
 */
package com.zenrimex.cyvabex.call.abnormal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class CallAbnormalFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind sees null and throws.
   */
  private CallAbnormalFragment target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners, which capture
   * the fragment.
   */
  private View callPhoneView;

  private View cancelView;

  private View redialView;

  public CallAbnormalFragment_ViewBinding(final CallAbnormalFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_call_phone, "field 'mBtnCallPhone' and method 'onCallPhoneBtnClick'");
    target.mBtnCallPhone = Utils.castView(view, R.id.iv_call_phone, "field 'mBtnCallPhone'", ImageView.class);
    callPhoneView = view;
    // A debounced listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches onCallPhoneBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallPhoneBtnClick();
      }
    });
    target.mTvCallPhone = Utils.findRequiredViewAsType(source, R.id.tv_call_phone, "field 'mTvCallPhone'", TextView.class);
    target.mViewBottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'mViewBottom'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onCancelBtnClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", CircleButton.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redial, "field 'mBtnRedial' and method 'onRedialBtnClick'");
    target.mBtnRedial = Utils.castView(view, R.id.btn_redial, "field 'mBtnRedial'", CircleButton.class);
    redialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedialBtnClick();
      }
    });
    target.mTvRedial = Utils.findRequiredViewAsType(source, R.id.tv_redial, "field 'mTvRedial'", TextView.class);
  }

  @Override
  public void unbind() {
    CallAbnormalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binder counts as unbound from here on.
    this.target = null;

    target.mRootView = null;
    target.mBtnCallPhone = null;
    target.mTvCallPhone = null;
    target.mViewBottom = null;
    target.mBtnCancel = null;
    target.mBtnRedial = null;
    target.mTvRedial = null;

    // Removing the listeners breaks the path from the views back to the fragment through the
    // anonymous classes.
    callPhoneView.setOnClickListener(null);
    callPhoneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    redialView.setOnClickListener(null);
    redialView = null;
  }
}
