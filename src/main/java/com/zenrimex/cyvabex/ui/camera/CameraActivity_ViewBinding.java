/*
 * Binds CameraActivity's own views after the base binding has filled cameraLayout and menuExit,
 * and wires tvSave and ivSend taps to save and send. The click listeners are butterknife's
 * debouncing ones, so a second tap that follows quickly is dropped. unbind clears the fields,
 * detaches both listeners and then lets the base binding clear its own fields. Like the base, it
 * throws on a second call.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class CameraActivity_ViewBinding extends BaseCameraActivity_ViewBinding {
  private CameraActivity target;

  private View tvSaveView;

  private View ivSendView;

  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    // super runs first, so the base fields are bound before this class touches its own views.
    super(target, source);

    this.target = target;

    target.captureControlView = Utils.findRequiredViewAsType(source, R.id.wechatCameraControlView, "field 'captureControlView'", WechatCaptureControlView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'save'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    // The raw view is kept so that unbind can still detach its listener after the typed field is
    // cleared.
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSend, "field 'ivSend' and method 'send'");
    target.ivSend = Utils.castView(view, R.id.ivSend, "field 'ivSend'", ImageView.class);
    ivSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    target.menuFlash = Utils.findRequiredViewAsType(source, R.id.menuFlash, "field 'menuFlash'", ActionMenuView.class);
    target.menuEditor = Utils.findRequiredViewAsType(source, R.id.menuEditor, "field 'menuEditor'", ActionMenuView.class);
    target.menuBack = Utils.findRequiredViewAsType(source, R.id.menuBack, "field 'menuBack'", ActionMenuView.class);
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captureControlView = null;
    target.tvSave = null;
    target.ivSend = null;
    target.menuFlash = null;
    target.menuEditor = null;
    target.menuBack = null;

    // Detaching the listeners stops a late tap from calling save or send on the released activity.
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    ivSendView.setOnClickListener(null);
    ivSendView = null;

    // Runs last, so the base binding still throws if this binding was already unbound.
    super.unbind();
  }
}
