/*
 * Connects a ConfHandUpFragment to its layout's views and releases them. The constructor looks up
 * each required view by id and writes it into the fragment's fields. Clicks on both the content
 * area and the lower-all-hands button are sent to onViewClicked, which tells them apart by view
 * id. A lookup throws if a view is missing or mistyped. unbind clears the fields and both
 * listeners and can succeed only once.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;
import com.cyvabex.R;

public class ConfHandUpFragment_ViewBinding implements Unbinder {
  private ConfHandUpFragment target;

  /**
   * The two views are kept only so unbind can detach their listeners.
   */
  private View contentView;

  private View lowerAllHandsView;

  public ConfHandUpFragment_ViewBinding(final ConfHandUpFragment target, View source) {
    this.target = target;

    View view;
    // One lookup gives both the mContent field and its click target. castView checks that it is an
    // InterceptKeyLinearLayout.
    view = Utils.findRequiredView(source, R.id.hand_up_content, "field 'mContent' and method 'onViewClicked'");
    target.mContent = Utils.castView(view, R.id.hand_up_content, "field 'mContent'", InterceptKeyLinearLayout.class);
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTriangle = Utils.findRequiredViewAsType(source, R.id.triangle, "field 'mTriangle'", ImageView.class);
    target.mRaisedHand = Utils.findRequiredViewAsType(source, R.id.raised_hand, "field 'mRaisedHand'", TextView.class);
    target.mRclHandUpParticipants = Utils.findRequiredViewAsType(source, R.id.rcl_hand_up_participants, "field 'mRclHandUpParticipants'", RecyclerView.class);
    // This button shares onViewClicked with the content area, and the handler branches on the id.
    view = Utils.findRequiredView(source, R.id.lower_all_hands, "field 'mLowerAllHands' and method 'onViewClicked'");
    target.mLowerAllHands = Utils.castView(view, R.id.lower_all_hands, "field 'mLowerAllHands'", TextView.class);
    lowerAllHandsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConfHandUpFragment target = this.target;
    // target is nulled on the first call, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mTriangle = null;
    target.mRaisedHand = null;
    target.mRclHandUpParticipants = null;
    target.mLowerAllHands = null;

    // Both listeners are detached so the views no longer call into the released fragment.
    contentView.setOnClickListener(null);
    contentView = null;
    lowerAllHandsView.setOnClickListener(null);
    lowerAllHandsView = null;
  }
}
