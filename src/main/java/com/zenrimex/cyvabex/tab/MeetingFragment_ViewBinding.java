/*
 * Binds MeetingFragment's list and real-name label from the inflated view, failing if either ID is
 * missing, and wires the label's click to onRealNameClicked. The base binding constructor runs
 * first for the inherited views.
 */
package com.zenrimex.cyvabex.tab;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class MeetingFragment_ViewBinding extends BaseTabFragment_ViewBinding {
  private MeetingFragment target;

  private View realNameView;

  public MeetingFragment_ViewBinding(final MeetingFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRclView = Utils.findRequiredViewAsType(source, R.id.rcl_view, "field 'mRclView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.real_name_status, "field 'mRealNameStatus' and method 'onRealNameClicked'");
    target.mRealNameStatus = Utils.castView(view, R.id.real_name_status, "field 'mRealNameStatus'", TextView.class);
    realNameView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap opens the
    // helper once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRealNameClicked();
      }
    });
  }

}
