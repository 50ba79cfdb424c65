/*
 * Binds DoodlePreviewActivity's views: the constructor looks up the control bar, send button,
 * doodle layout and close button in source, assigns the activity's fields, and attaches debounced
 * click listeners that call onSend and onClose. The binder keeps the two clickable views so unbind
 * can clear the fields, detach both listeners and drop its references. Unbinding is allowed once.
 */
package com.zenrimex.cyvabex.im.doodle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.cyvabex.R;

public class DoodlePreviewActivity_ViewBinding implements Unbinder {
  private DoodlePreviewActivity target;

  private View sendView;
  private View closeView;

  public DoodlePreviewActivity_ViewBinding(final DoodlePreviewActivity target, View source) {
    this.target = target;

    View view;
    // The control bar and the doodle layout are fields only and get no listener.
    target.viewOperate = Utils.findRequiredViewAsType(source, R.id.view_operate, "field 'viewOperate'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_send, "field 'ivSend' and method 'onSend'");
    target.ivSend = Utils.castView(view, R.id.iv_send, "field 'ivSend'", ImageView.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
    target.doodleLayout = Utils.findRequiredViewAsType(source, R.id.doodle_layout, "field 'doodleLayout'", DoodleLayout.class);
    // The close button has no field, only a click handler; closeView is kept just so unbind can
    // detach it.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DoodlePreviewActivity target = this.target;
    // A second unbind fails here, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewOperate = null;
    target.ivSend = null;
    target.doodleLayout = null;

    // Both listeners are removed so taps after unbinding do not reach the activity.
    sendView.setOnClickListener(null);
    sendView = null;
    closeView.setOnClickListener(null);
    closeView = null;

  }
}
