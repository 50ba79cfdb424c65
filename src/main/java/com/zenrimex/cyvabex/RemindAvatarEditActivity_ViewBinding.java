package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.AppResources;

/**
 * Binds the title, avatar, name field and both buttons. layout_dismiss gets only a click handler
 * and no field.
 */
public class RemindAvatarEditActivity_ViewBinding implements Unbinder {
  private RemindAvatarEditActivity target;

  private View viewEditAvatar;
  private View viewTvOk;
  private View viewTvCancel;
  private View viewLayoutDismiss;

  public RemindAvatarEditActivity_ViewBinding(RemindAvatarEditActivity target, View source) {
    this.target = target;

    target.tvTitle = c.b(source, AppResources.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // edit_avatar, tv_ok, tv_cancel and layout_dismiss all route to the same onViewClicked, which
    // dispatches on the view id.
    view = c.a(source, AppResources.id.edit_avatar, "field 'editAvatar' and method 'onViewClicked'");
    target.editAvatar = c.c(view, AppResources.id.edit_avatar, "field 'editAvatar'", AvatarView.class);
    viewEditAvatar = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editText = c.b(source, AppResources.id.edit_text, "field 'editText'", EditText.class);
    view = c.a(source, AppResources.id.tv_ok, "field 'tvOk' and method 'onViewClicked'");
    target.tvOk = c.c(view, AppResources.id.tv_ok, "field 'tvOk'", TextView.class);
    viewTvOk = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = c.a(source, AppResources.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = c.c(view, AppResources.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Clicking outside the dialog goes through the same path as tv_cancel, which ends in
    // onBackPressed.
    view = c.a(source, AppResources.id.layout_dismiss, "method 'onViewClicked'");
    viewLayoutDismiss = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onViewClicked(p0);
      }
    });
  }
}
