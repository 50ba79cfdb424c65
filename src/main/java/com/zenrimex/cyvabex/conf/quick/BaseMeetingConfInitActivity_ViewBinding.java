/*
 * Binds the layout views of BaseMeetingConfInitActivity into its package-private fields and clears
 * them again. The constructor looks up each id under the given root view, and
 * findRequiredViewAsType fails, naming the quoted field, when a view is absent or has the wrong
 * type. unbind nulls every field and the target reference.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class BaseMeetingConfInitActivity_ViewBinding implements Unbinder {
  private BaseMeetingConfInitActivity target;

  public BaseMeetingConfInitActivity_ViewBinding(BaseMeetingConfInitActivity target, View source) {
    // The target is kept so that unbind knows which activity's fields to clear.
    this.target = target;

    target.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
    target.mtcZmfVideoView = Utils.findRequiredViewAsType(source, R.id.mtc_zmf_video_view, "field 'mtcZmfVideoView'", MtcZmfVideoView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mAvatarView'", AvatarView.class);
    target.mVoice = Utils.findRequiredViewAsType(source, R.id.voice, "field 'mVoice'", CircleButton.class);
    target.mSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker, "field 'mSpeaker'", CircleButton.class);
    target.mCamera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCamera'", CircleButton.class);
    target.mCameraSwitch = Utils.findRequiredViewAsType(source, R.id.camera_switch, "field 'mCameraSwitch'", ImageView.class);
    target.mZmfBgView = Utils.findRequiredViewAsType(source, R.id.zmf_bg_view, "field 'mZmfBgView'", ImageView.class);
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMeetingConfInitActivity target = this.target;
    // A second unbind throws instead of silently clearing again, because the first call has
    // already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvStart = null;
    target.mtcZmfVideoView = null;
    target.mAvatarView = null;
    target.mVoice = null;
    target.mSpeaker = null;
    target.mCamera = null;
    target.mCameraSwitch = null;
    target.mZmfBgView = null;
    target.mBottomView = null;
  }
}
