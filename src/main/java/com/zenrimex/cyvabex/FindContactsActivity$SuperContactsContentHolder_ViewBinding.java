/*
 * Connects one contact row's views to a SuperContactsContentHolder and later disconnects them. The
 * constructor looks up each required view by id in source and casts it to its field type. It also
 * wires the button's clicks to onButtonClicked. unbind reverses this and may run only once.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class FindContactsActivity$SuperContactsContentHolder_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. Null marks the bindings as cleared, which is what unbind checks.
   */
  private FindContactsActivity.SuperContactsContentHolder target;

  /**
   * Kept apart from target.button so unbind can still detach the click listener after the target's
   * fields are nulled.
   */
  private View buttonView;

  public FindContactsActivity$SuperContactsContentHolder_ViewBinding(
      final FindContactsActivity.SuperContactsContentHolder target, View source) {
    this.target = target;

    View view;
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvHeader'", TextView.class);
    target.itemGroup = Utils.findRequiredView(source, R.id.item_group, "field 'itemGroup'");
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
    // The button is looked up once as a plain View. It serves both the typed field and the click
    // listener, so the description names both for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onButtonClicked'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
    buttonView = view;
    // Clicks go through a debouncing listener and reach onButtonClicked with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onButtonClicked(clickedView);
      }
    });
    target.tvPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'tvPrimary'", TextView.class);
    target.tvSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'tvSecondary'", TextView.class);
  }

  @Override
  public void unbind() {
    FindContactsActivity.SuperContactsContentHolder target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeader = null;
    target.itemGroup = null;
    target.avatarView = null;
    target.tvStatus = null;
    target.button = null;
    target.tvPrimary = null;
    target.tvSecondary = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
