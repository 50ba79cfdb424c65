package com.zenrimex.cyvabex.ui.camera;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.c;

import com.cyvabex.AppResources;

public class WechatCaptureControlView_ViewBinding implements Unbinder {
  private WechatCaptureControlView target;

  public WechatCaptureControlView_ViewBinding(WechatCaptureControlView target, View source) {
    this.target = target;

    target.mWechatCaptureButton = c.b(source, AppResources.Ids.captureBtn, "field 'mWechatCaptureButton'", WechatCaptureButton.class);
    target.mIvStart = c.b(source, AppResources.Ids.ivStart, "field 'mIvStart'", ImageView.class);
    target.mIvEnd = c.b(source, AppResources.Ids.ivEnd, "field 'mIvEnd'", ImageView.class);
  }

  @Override
  public void unbind() {
    WechatCaptureControlView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWechatCaptureButton = null;
    target.mIvStart = null;
    target.mIvEnd = null;
  }
}
