/*
 * Wires MembershipActivity to its layout: four summary and balance TextViews are assigned straight
 * into the activity's fields, and five tap areas get click listeners that call the matching
 * @OnClick methods. Each lookup is required, so a missing id throws during construction, with the
 * quoted field or method name in the message. The tap views are kept in fields so unbind() can
 * detach their listeners later.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class MembershipActivity_ViewBinding implements Unbinder {
  private MembershipActivity target;

  /**
   * Held to clear the listeners in unbind(); the activity itself keeps no reference to these tap
   * areas.
   */
  private View viewPoints;

  private View viewPremium;

  private View viewPlus;

  private View viewPremiumFamily;

  private View viewCyvabexOut;

  public MembershipActivity_ViewBinding(final MembershipActivity target, View source) {
    this.target = target;

    View view;
    target.mTvSummaryPremium = Utils.findRequiredViewAsType(source, R.id.tv_summary_premium, "field 'mTvSummaryPremium'", TextView.class);
    target.mTvSummaryPlus = Utils.findRequiredViewAsType(source, R.id.tv_summary_plus, "field 'mTvSummaryPlus'", TextView.class);
    target.mTvSummaryPremiumFamily = Utils.findRequiredViewAsType(source, R.id.tv_summary_family, "field 'mTvSummaryPremiumFamily'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_out_balance, "field 'mTvBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.v_points, "method 'onStartCyvaBexPointsActivity'");
    viewPoints = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a fast double
    // tap opens one page or dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartCyvaBexPointsActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_premium, "method 'onClickPremium'");
    viewPremium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPremium();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_plus, "method 'onClickPlus'");
    viewPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlus();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_premium_family, "method 'onClickPremiumFamily'");
    viewPremiumFamily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPremiumFamily();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_cyvabex_out, "method 'onStartWalletOutActivity'");
    viewCyvabexOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartWalletOutActivity();
      }
    });
  }

  @Override
  public void unbind() {
    MembershipActivity target = this.target;
    // A second unbind() throws because the first nulled target. Clearing the activity's fields and
    // the listeners drops the references between the activity and its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSummaryPremium = null;
    target.mTvSummaryPlus = null;
    target.mTvSummaryPremiumFamily = null;
    target.mTvBalance = null;

    viewPoints.setOnClickListener(null);
    viewPoints = null;
    viewPremium.setOnClickListener(null);
    viewPremium = null;
    viewPlus.setOnClickListener(null);
    viewPlus = null;
    viewPremiumFamily.setOnClickListener(null);
    viewPremiumFamily = null;
    viewCyvabexOut.setOnClickListener(null);
    viewCyvabexOut = null;
  }
}
