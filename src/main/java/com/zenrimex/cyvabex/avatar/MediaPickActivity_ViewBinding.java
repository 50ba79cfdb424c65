/*
 * Connects MediaPickActivity to its layout. The constructor looks up each required view, assigns
 * it to the activity's field, and sends taps on the four buttons to the matching click methods
 * through DebouncingOnClickListener, which drops rapid repeat clicks. The clickable views are also
 * kept here so that unbind can detach their listeners and clear every field it set. unbind may run
 * only once per binding.
 */
package com.zenrimex.cyvabex.avatar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class MediaPickActivity_ViewBinding implements Unbinder {
  private MediaPickActivity target;

  /**
   * Kept only so that unbind can remove the click listeners from these four views.
   */
  private View viewGoToSettings, viewPreview, viewEdit, viewSend;

  public MediaPickActivity_ViewBinding(final MediaPickActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.llNoPermission = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'llNoPermission'", ViewGroup.class);
    // The description strings appear in the exception thrown when a required view is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.tv_go_to_settings, "field 'tvSettings' and method 'onStartSettingsActivity'");
    target.tvSettings = Utils.castView(view, R.id.tv_go_to_settings, "field 'tvSettings'", TextView.class);
    viewGoToSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartSettingsActivity();
      }
    });
    target.llOperate = Utils.findRequiredViewAsType(source, R.id.ll_operate, "field 'llOperate'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'onPreviewBtnClick'");
    target.tvPreview = Utils.castView(view, R.id.tv_preview, "field 'tvPreview'", TextView.class);
    viewPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onEditBtnClick'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onSendImageBtnClick'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendImageBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    MediaPickActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops this binding from holding the activity's views after unbind.
    target.recyclerView = null;
    target.llNoPermission = null;
    target.tvSettings = null;
    target.llOperate = null;
    target.tvPreview = null;
    target.tvEdit = null;
    target.tvSend = null;

    viewGoToSettings.setOnClickListener(null);
    viewGoToSettings = null;
    viewPreview.setOnClickListener(null);
    viewPreview = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
