/*
 * Finds the views of the ConfFragment layout, stores them in the fragment's fields, and wires
 * click handlers onto nine of them; unbind undoes both. The constructor looks up each id under
 * source and casts it to the field's type. A missing id or a view of the wrong class throws, with
 * the quoted field and method text in the error. Each view that gets a listener is also kept in
 * its own view… field, because unbind needs it to detach that listener after the fragment's fields
 * are nulled. Only one unbind is allowed; a second call throws.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class ConfFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads null here as the sign that the bindings
   * are already cleared.
   */
  private ConfFragment target;

  /**
   * Keeps the root view so unbind can detach its listener; each view… field below does the same
   * for one clickable view.
   */
  private View view2131296963;

  private View view2131296618;

  private View view2131296756;

  private View view2131296615;

  private View view2131296746;

  private View view2131296878;

  private View view2131296958;

  private View view2131296610;

  private View view2131296642;

  @UiThread
  public ConfFragment_ViewBinding(final ConfFragment target, View source) {
    this.target = target;

    View view;
    // The text names both the field and the click method, so a failed lookup reports both.
    view = Utils.findRequiredView(source, R.id.rl_root_view, "field 'mRootView' and method 'onBlankSpaceClicked'");
    target.mRootView = Utils.castView(view, R.id.rl_root_view, "field 'mRootView'", ViewGroup.class);
    view2131296963 = view;
    // A Butterknife debouncing listener, so rapid repeated taps do not each call
    // onBlankSpaceClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlankSpaceClicked();
      }
    });
    // Typed lookup: the view must be a RecyclerView, or the constructor throws.
    target.audioFocusRecyclerView = Utils.findRequiredViewAsType(source, R.id.audioFocusRecyclerView, "field 'audioFocusRecyclerView'", RecyclerView.class);
    target.videoLargeRecyclerView = Utils.findRequiredViewAsType(source, R.id.videoLargeRecyclerView, "field 'videoLargeRecyclerView'", RecyclerView.class);
    target.videoSmallRecyclerView = Utils.findRequiredViewAsType(source, R.id.videoSmallRecyclerView, "field 'videoSmallRecyclerView'", RecyclerView.class);
    // Bound as a plain View with no cast, so any view class in the layout is accepted.
    target.videoFixedView = Utils.findRequiredView(source, R.id.videoFixedView, "field 'videoFixedView'");
    view = Utils.findRequiredView(source, R.id.iv_statistic, "field 'mBtnStatistic' and method 'onStatisticsBtnClick'");
    target.mBtnStatistic = Utils.castView(view, R.id.iv_statistic, "field 'mBtnStatistic'", ImageView.class);
    view2131296618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatisticsBtnClick();
      }
    });
    // The top and bottom button containers are bound only as fields, with no listener.
    target.mTopButtonContainer = Utils.findRequiredViewAsType(source, R.id.cl_top_button_container, "field 'mTopButtonContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.conf_button_end, "field 'mBtnEnd' and method 'onExitConfBtnClick'");
    target.mBtnEnd = Utils.castView(view, R.id.conf_button_end, "field 'mBtnEnd'", CircleButton.class);
    view2131296756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitConfBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.conf_button_minimize, "field 'mBtnMinimize' and method 'onMinimizedBtnClick'");
    target.mBtnMinimize = Utils.castView(view, R.id.conf_button_minimize, "field 'mBtnMinimize'", ImageView.class);
    view2131296615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinimizedBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.conf_button_add, "field 'mBtnAdd' and method 'onAddMemberBtnClick'");
    target.mBtnAdd = Utils.castView(view, R.id.conf_button_add, "field 'mBtnAdd'", ImageView.class);
    view2131296746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMemberBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.conf_button_member, "field 'mBtnMember' and method 'onMemberBtnClick'");
    target.mBtnMember = Utils.castView(view, R.id.conf_button_member, "field 'mBtnMember'", ImageView.class);
    view2131296878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMemberBtnClick();
      }
    });
    // The conference name is clickable and calls onConfDetailBtnClick, the same handler as the
    // detail button bound further down.
    view = Utils.findRequiredView(source, R.id.tv_conf_name, "field 'mTvConfName' and method 'onConfDetailBtnClick'");
    target.mTvConfName = Utils.castView(view, R.id.tv_conf_name, "field 'mTvConfName'", TextView.class);
    view2131296958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfDetailBtnClick();
      }
    });
    target.mConfChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer_conf, "field 'mConfChronometer'", Chronometer.class);
    target.mIvLock = Utils.findRequiredViewAsType(source, R.id.conf_icon_lock, "field 'mIvLock'", ImageView.class);
    // The second view wired to onConfDetailBtnClick; it keeps its own view… field because each
    // listener is detached separately.
    view = Utils.findRequiredView(source, R.id.conf_button_detail, "field 'mBtnConfDetail' and method 'onConfDetailBtnClick'");
    target.mBtnConfDetail = Utils.castView(view, R.id.conf_button_detail, "field 'mBtnConfDetail'", ImageView.class);
    view2131296610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfDetailBtnClick();
      }
    });
    target.mBottomButtonContainer = Utils.findRequiredViewAsType(source, R.id.cl_bottom_button_container, "field 'mBottomButtonContainer'", ViewGroup.class);
    // Mute, speaker and camera get no click listener from this binding, only their fields.
    target.mBtnMute = Utils.findRequiredViewAsType(source, R.id.conf_button_mute, "field 'mBtnMute'", CircleButton.class);
    target.mBtnSpeaker = Utils.findRequiredViewAsType(source, R.id.conf_button_speaker, "field 'mBtnSpeaker'", CircleButton.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.conf_button_camera, "field 'mBtnCamera'", CircleButton.class);
    view = Utils.findRequiredView(source, R.id.conf_button_more, "field 'mBtnMore' and method 'onMoreOperationBtnClick'");
    target.mBtnMore = Utils.castView(view, R.id.conf_button_more, "field 'mBtnMore'", CircleButton.class);
    view2131296642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreOperationBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfFragment target = this.target;
    // Guards against a second unbind: target is nulled just below, so any later call arrives here
    // with null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the fragment no longer points into the released layout.
    target.mRootView = null;
    target.audioFocusRecyclerView = null;
    target.videoLargeRecyclerView = null;
    target.videoSmallRecyclerView = null;
    target.videoFixedView = null;
    target.mBtnStatistic = null;
    target.mTopButtonContainer = null;
    target.mBtnEnd = null;
    target.mBtnMinimize = null;
    target.mBtnAdd = null;
    target.mBtnMember = null;
    target.mTvConfName = null;
    target.mConfChronometer = null;
    target.mIvLock = null;
    target.mBtnConfDetail = null;
    target.mBottomButtonContainer = null;
    target.mBtnMute = null;
    target.mBtnSpeaker = null;
    target.mBtnCamera = null;
    target.mBtnMore = null;

    // Each listener is detached before its reference is dropped, because the anonymous listeners
    // capture target and would otherwise still reach the fragment through the view.
    view2131296963.setOnClickListener(null);
    view2131296963 = null;
    view2131296618.setOnClickListener(null);
    view2131296618 = null;
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
    view2131296615.setOnClickListener(null);
    view2131296615 = null;
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
    view2131296878.setOnClickListener(null);
    view2131296878 = null;
    view2131296958.setOnClickListener(null);
    view2131296958 = null;
    view2131296610.setOnClickListener(null);
    view2131296610 = null;
    view2131296642.setOnClickListener(null);
    view2131296642 = null;
  }
}
