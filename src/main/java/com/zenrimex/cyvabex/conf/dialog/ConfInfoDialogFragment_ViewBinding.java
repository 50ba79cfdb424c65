/*
 * Binds the annotated fields of ConfInfoDialogFragment to views found in the given source view.
 * Clicks on the share icon, the close icon and the dismiss layout are sent to onViewClicked
 * through DebouncingOnClickListener instances. The clickable views are kept in fields so that
 * unbind can detach their listeners later. The constructor binds everything at once, and unbind
 * reverses it and may run only once per binding.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfInfoDialogFragment_ViewBinding implements Unbinder {
  private ConfInfoDialogFragment target;

  private View viewIvTopRight;

  private View viewIvClose;

  private View viewLayoutDismiss;

  public ConfInfoDialogFragment_ViewBinding(final ConfInfoDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout, so each of these ids must exist.
    // The description string names the field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_top_right, "field 'mTopMenu' and method 'onViewClicked'");
    target.mTopMenu = Utils.castView(view, R.id.iv_top_right, "field 'mTopMenu'", ImageView.class);
    viewIvTopRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mClose' and method 'onViewClicked'");
    target.mClose = Utils.castView(view, R.id.iv_close, "field 'mClose'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'mSubject'", TextView.class);
    target.mHostName = Utils.findRequiredViewAsType(source, R.id.tv_host_name, "field 'mHostName'", TextView.class);
    target.mPin = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'mPin'", TextView.class);
    target.mPwd = Utils.findRequiredViewAsType(source, R.id.tv_pwd, "field 'mPwd'", TextView.class);
    target.mLlPwd = Utils.findRequiredViewAsType(source, R.id.ll_pwd, "field 'mLlPwd'", LinearLayout.class);
    target.mLlSubject = Utils.findRequiredViewAsType(source, R.id.ll_subject, "field 'mLlSubject'", LinearLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.view_dialog_root_view, "field 'mRootView'", ViewGroup.class);
    // The dismiss layout has no field in the fragment. It is looked up only to attach the click
    // handler, and it is remembered so that unbind can remove the handler.
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'onViewClicked'");
    viewLayoutDismiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConfInfoDialogFragment target = this.target;
    // target is cleared first, so a second call to unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopMenu = null;
    target.mTitle = null;
    target.mClose = null;
    target.mSubject = null;
    target.mHostName = null;
    target.mPin = null;
    target.mPwd = null;
    target.mLlPwd = null;
    target.mLlSubject = null;
    target.mRootView = null;

    // Removing the listeners stops these views from calling onViewClicked on the released
    // fragment.
    viewIvTopRight.setOnClickListener(null);
    viewIvTopRight = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewLayoutDismiss.setOnClickListener(null);
    viewLayoutDismiss = null;
  }
}
