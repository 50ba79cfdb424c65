/*
 * Attaches GroupNewActivity's name field and next button, found by id in the given root, and fails
 * if either is missing. unbind clears both fields and the click listener, and it may run only
 * once, because a second call throws.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

/**
 * Wires btnNext to createGroup. The debouncing listener ignores a rapid second tap, so one tap
 * starts one create request.
 */
public class GroupNewActivity_ViewBinding implements Unbinder {
  private GroupNewActivity target;

  private View btnNextView;

  public GroupNewActivity_ViewBinding(GroupNewActivity target, View source) {
    this.target = target;

    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'createGroup'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", LoadingButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createGroup();
      }
    });
  }

  @Override
  public void unbind() {
    GroupNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupName = null;
    target.btnNext = null;

    // Removing the listener drops the anonymous click handler, which holds the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
