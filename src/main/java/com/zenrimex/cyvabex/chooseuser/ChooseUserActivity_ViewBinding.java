/*
 * Binds ChooseUserActivity's layout to its fields and click handler. The constructor looks up
 * eight views in source and stores them on target. The voice, video and message image views share
 * a debounced listener that forwards to onItemClicked. unbind reverses all of this and may run
 * only once per binding object.
 */
package com.zenrimex.cyvabex.chooseuser;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.spantextview.SpanTextView;
import com.cyvabex.R;

public class ChooseUserActivity_ViewBinding implements Unbinder {
  private ChooseUserActivity target;

  /**
   * The three clickable views are kept here only so unbind can detach their listeners after the
   * target's fields have been cleared.
   */
  private View target0;

  private View target1;

  private View target2;

  public ChooseUserActivity_ViewBinding(final ChooseUserActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type. The quoted
    // string names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcl_choose_user, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpanChooseUser = Utils.findRequiredViewAsType(source, R.id.stv_choose_user, "field 'mSpanChooseUser'", SpanTextView.class);
    target.mCallButtons = Utils.findRequiredViewAsType(source, R.id.call_buttons, "field 'mCallButtons'", RelativeLayout.class);
    View view;
    // The untyped view is fetched first and then cast, because the same view object is also stored
    // in target0 and given the listener.
    view = Utils.findRequiredView(source, R.id.start_voice_call, "field 'mImgVoice' and method 'onItemClicked'");
    target.mImgVoice = Utils.castView(view, R.id.start_voice_call, "field 'mImgVoice'", ImageView.class);
    target0 = view;
    // All three buttons call the same onItemClicked, so the activity has to tell them apart by the
    // view it receives. The debouncing base class drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_video_call, "field 'mImgVideo' and method 'onItemClicked'");
    target.mImgVideo = Utils.castView(view, R.id.start_video_call, "field 'mImgVideo'", ImageView.class);
    target1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_message, "field 'mImgMessage' and method 'onItemClicked'");
    target.mImgMessage = Utils.castView(view, R.id.start_message, "field 'mImgMessage'", ImageView.class);
    target2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChooseUserActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mRefresh = null;
    target.mRecyclerView = null;
    target.mSpanChooseUser = null;
    target.mCallButtons = null;
    target.mImgVoice = null;
    target.mImgVideo = null;
    target.mImgMessage = null;

    // Each anonymous listener captures the activity, so detaching it stops the views from keeping
    // the activity reachable.
    target0.setOnClickListener(null);
    target0 = null;
    target1.setOnClickListener(null);
    target1 = null;
    target2.setOnClickListener(null);
    target2 = null;
  }
}
