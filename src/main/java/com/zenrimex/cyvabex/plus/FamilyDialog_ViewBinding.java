/*
 * Adds the title view to the inherited purchase-dialog binding. The parent constructor binds its
 * own views first, then R.id.title must exist as a TextView or binding throws.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class FamilyDialog_ViewBinding extends RxPurchaseDialog_ViewBinding {
  private FamilyDialog target;

  public FamilyDialog_ViewBinding(FamilyDialog target, View source) {
    super(target, source);

    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTvTitle'", TextView.class);
  }
}
