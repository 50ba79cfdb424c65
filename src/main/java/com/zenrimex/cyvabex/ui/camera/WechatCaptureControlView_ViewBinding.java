/*
 * Butter Knife binder that finds the capture button and the two images by id in the inflated
 * source and assigns them to the control view's fields, failing when a view is missing or has the
 * wrong type.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class WechatCaptureControlView_ViewBinding implements Unbinder {
  private WechatCaptureControlView target;

  public WechatCaptureControlView_ViewBinding(WechatCaptureControlView target, View source) {
    this.target = target;

    target.mWechatCaptureButton = Utils.findRequiredViewAsType(source, R.id.captureBtn, "field 'mWechatCaptureButton'", WechatCaptureButton.class);
    target.mIvStart = Utils.findRequiredViewAsType(source, R.id.ivStart, "field 'mIvStart'", ImageView.class);
    target.mIvEnd = Utils.findRequiredViewAsType(source, R.id.ivEnd, "field 'mIvEnd'", ImageView.class);
  }

  @Override
  public void unbind() {
    WechatCaptureControlView target = this.target;
    // A second unbind throws because the first one cleared the target to null; after unbinding,
    // the three fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWechatCaptureButton = null;
    target.mIvStart = null;
    target.mIvEnd = null;
  }
}
