/*
 * Connects RxPurchaseDialog to its inflated layout. The constructor looks up each required view by
 * id, casts it into the dialog's fields, and attaches listeners that forward checkbox changes and
 * clicks to the dialog's handler methods. Click listeners are the binding library's debouncing
 * ones. unbind reverses all of this by clearing the dialog's fields and every listener, and it may
 * run only once.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.cyvabex.R;

public class RxPurchaseDialog_ViewBinding implements Unbinder {
  private RxPurchaseDialog target;

  /**
   * These views are kept so unbind can detach their listeners; the three plan tiles get listeners
   * but no dialog field.
   */
  private View checkBoxSubsView;
  private View purchaseButtonView;
  private View plusOneMonthView;
  private View plusSixMonthsView;
  private View plusOneYearView;

  public RxPurchaseDialog_ViewBinding(RxPurchaseDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted description when the id is absent or has
    // another type, so the layout must contain every bound view.
    target.mRemainDays = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.days_left, "field 'mRemainDays'", TextView.class);
    target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mPagerIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_pager_indicator, "field 'mPagerIndicator'", FixedCirclePageIndicator.class);
    View view;
    // The view is found once and cast separately because it both fills checkBoxSubs and carries
    // the onToggleSubs listener.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.checkbox_subs, "field 'checkBoxSubs' and method 'onToggleSubs'");
    target.checkBoxSubs = butterknife.internal.Utils.castView(view, R.id.checkbox_subs, "field 'checkBoxSubs'", CheckBox.class);
    checkBoxSubsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button is passed; onToggleSubs reads its checked state itself.
        target.onToggleSubs(buttonView);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.purchase_button_inner, "field 'mPurchaseButton' and method 'onPurchase'");
    target.mPurchaseButton = butterknife.internal.Utils.castView(view, R.id.purchase_button_inner, "field 'mPurchaseButton'", Button.class);
    purchaseButtonView = view;
    purchaseButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPurchase();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.plus_one_month, "method 'onPlusOneMonthSelected'");
    plusOneMonthView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlusOneMonthSelected();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.plus_six_months, "method 'onPlusSixMonthsSelected'");
    plusSixMonthsView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlusSixMonthsSelected();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.plus_one_year, "method 'onPlusOneYearSelected'");
    plusOneYearView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlusOneYearSelected();
      }
    });
  }

  public void unbind() {
    RxPurchaseDialog target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRemainDays = null;
    target.mViewPager = null;
    target.mPagerIndicator = null;
    target.checkBoxSubs = null;
    target.mPurchaseButton = null;

    ((CompoundButton) checkBoxSubsView).setOnCheckedChangeListener(null);
    checkBoxSubsView = null;
    purchaseButtonView.setOnClickListener(null);
    purchaseButtonView = null;
    plusOneMonthView.setOnClickListener(null);
    plusOneMonthView = null;
    plusSixMonthsView.setOnClickListener(null);
    plusSixMonthsView = null;
    plusOneYearView.setOnClickListener(null);
    plusOneYearView = null;
  }
}
