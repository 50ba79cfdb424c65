/*
 * Looks up RemindAvatarEditActivity's title, avatar, text field, OK and cancel views by id and
 * sends clicks on the avatar, OK, cancel and the dismiss layout to onViewClicked. unbind nulls the
 * activity's fields and the clicked views held here, and like the other bindings it may run only
 * once.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class RemindAvatarEditActivity_ViewBinding implements Unbinder {
  private RemindAvatarEditActivity target;

  /**
   * The clickable views are kept here so that unbind can drop them.
   */
  private View viewEditAvatar;
  private View viewTvOk;
  private View viewTvCancel;
  private View viewLayoutDismiss;

  public RemindAvatarEditActivity_ViewBinding(RemindAvatarEditActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.edit_avatar, "field 'editAvatar' and method 'onViewClicked'");
    target.editAvatar = Utils.castView(view, R.id.edit_avatar, "field 'editAvatar'", AvatarView.class);
    viewEditAvatar = view;
    // The debouncing listener forwards each accepted click to onViewClicked, which dispatches on
    // the view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onViewClicked'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    viewTvOk = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The dismiss layout gets only a click listener; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'onViewClicked'");
    viewLayoutDismiss = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

    @Override
    public void unbind() {
        RemindAvatarEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second unbind call reaches the IllegalStateException
        // above.
        this.target = null;

        target.tvTitle = null;
        target.editAvatar = null;
        target.editText = null;
        target.tvOk = null;
        target.tvCancel = null;

        // Only the references are dropped here; the click listeners stay set on the views.
        viewEditAvatar = null;
        viewTvOk = null;
        viewTvCancel = null;
        viewLayoutDismiss = null;
    }
}
