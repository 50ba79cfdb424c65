/*
 * Binds ConfParticipantListFragment's layout views to its annotated fields and wires clicks to its
 * handler methods. Each clicked view is kept in a field so unbind can detach its listener. The
 * close icon and the dismiss area both lead to lyDismiss. unbind clears every field and listener
 * and throws if it is called a second time.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

public class ConfParticipantListFragment_ViewBinding implements Unbinder {
  private ConfParticipantListFragment target;

  private View viewTopRight;

  private View viewClose;

  private View viewMuteAll;

  private View viewUnMuteAll;

  private View viewDismiss;

  public ConfParticipantListFragment_ViewBinding(final ConfParticipantListFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout.
    // Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.iv_top_right, "field 'mTopMenu' and method 'addMember'");
    target.mTopMenu = Utils.castView(view, R.id.iv_top_right, "field 'mTopMenu'", ImageView.class);
    viewTopRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMember();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mClose' and method 'lyDismiss'");
    target.mClose = Utils.castView(view, R.id.iv_close, "field 'mClose'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lyDismiss();
      }
    });
    target.mParticipants = Utils.findRequiredViewAsType(source, R.id.rcl_participants, "field 'mParticipants'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.vtv_mute_all, "field 'mMuteAll' and method 'showMuteAllDialog'");
    target.mMuteAll = Utils.castView(view, R.id.vtv_mute_all, "field 'mMuteAll'", VectorCompatTextView.class);
    viewMuteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMuteAllDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.vtv_un_mute_all, "field 'mUnMuteAll' and method 'showUnMuteAllDialog'");
    target.mUnMuteAll = Utils.castView(view, R.id.vtv_un_mute_all, "field 'mUnMuteAll'", VectorCompatTextView.class);
    viewUnMuteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUnMuteAllDialog();
      }
    });
    // layout_dismiss has no field; it is looked up only to attach its click.
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'lyDismiss'");
    viewDismiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lyDismiss();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any later unbind throw "Bindings already cleared."
    ConfParticipantListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopMenu = null;
    target.mTitle = null;
    target.mClose = null;
    target.mParticipants = null;
    target.mMuteAll = null;
    target.mUnMuteAll = null;

    // The listeners are detached so these views no longer reach the fragment after unbinding.
    viewTopRight.setOnClickListener(null);
    viewTopRight = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewMuteAll.setOnClickListener(null);
    viewMuteAll = null;
    viewUnMuteAll.setOnClickListener(null);
    viewUnMuteAll = null;
    viewDismiss.setOnClickListener(null);
    viewDismiss = null;
  }
}
