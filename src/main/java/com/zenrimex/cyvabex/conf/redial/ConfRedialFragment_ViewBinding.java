/*
 * Connects ConfRedialFragment to its inflated layout. The constructor looks up each id in the
 * source view, casts the match to the field's type and stores it on the fragment. It also wires
 * debounced click listeners on the cancel and redial buttons to onCancelBtnClick and
 * onRedialBtnClick. The description strings passed to the Utils lookups name the field and method,
 * and they appear in the error raised when a required view is missing. unbind clears the
 * fragment's view fields and the held button references, and a second call throws.
 */
package com.zenrimex.cyvabex.conf.redial;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class ConfRedialFragment_ViewBinding implements Unbinder {
  private ConfRedialFragment target;

  private View cancelButtonView;

  private View redialButtonView;

  public ConfRedialFragment_ViewBinding(ConfRedialFragment target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rel_root_view, "field 'mRootView'", RelativeLayout.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_groupName, "field 'mTvGroupName'", TextView.class);
    target.mTvGroupMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvGroupMessage'", TextView.class);
    // The cancel view is looked up with findRequiredView and then cast separately, because the
    // same View object is needed both for the field and for attaching the click listener.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mCircleButtonCancel' and method 'onCancelBtnClick'");
    target.mCircleButtonCancel = Utils.castView(view, R.id.btn_cancel, "field 'mCircleButtonCancel'", CircleButton.class);
    // The button views are kept here only so that unbind can drop them.
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redial, "field 'mCircleButtonRedial' and method 'onRedialBtnClick'");
    target.mCircleButtonRedial = Utils.castView(view, R.id.btn_redial, "field 'mCircleButtonRedial'", CircleButton.class);
    redialButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onRedialBtnClick();
      }
    });
    // The redial label is bound last. Order only matters in that a missing id fails at the first
    // absent lookup.
    target.mTvRedial = Utils.findRequiredViewAsType(source, R.id.tv_redial, "field 'mTvRedial'", TextView.class);
  }

    @Override
    public void unbind() {
        // target is cleared before the fields are nulled, so any later unbind call hits the
        // IllegalStateException.
        ConfRedialFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mTvGroupName = null;
        target.mTvGroupMessage = null;
        target.mCircleButtonCancel = null;
        target.mCircleButtonRedial = null;
        target.mTvRedial = null;

        cancelButtonView = null;
        redialButtonView = null;
    }
}
