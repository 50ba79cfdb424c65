/*
 * Connects SearchPhoneActivity's annotated fields to the views of its layout and routes clicks on
 * five of them to the activity's handlers. The constructor looks up each view by id, stores it in
 * the target's field, and keeps clickable views in local fields. unbind later clears the target's
 * fields and removes those listeners. Each instance binds once and can be unbound only once.
 */
package com.zenrimex.cyvabex.ui.search;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class SearchPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a second unbind sees the null and throws.
   */
  private SearchPhoneActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the target's
   * fields are cleared.
   */
  private View viewSearchClear;

  private View viewButton;

  private View viewButtonRetry;

  private View viewNumber;

  private View viewInvite;

  /**
   * findRequiredView throws when an id is missing from the layout. The quoted description names
   * the field and method in that error.
   */
  public SearchPhoneActivity_ViewBinding(final SearchPhoneActivity target, View source) {
    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", EditText.class);
    target.mETCountryCode = Utils.findRequiredViewAsType(source, R.id.edit_country_code, "field 'mETCountryCode'", EditText.class);
    target.mTextInvalidCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_invalid_country_code, "field 'mTextInvalidCountryCode'", TextView.class);
    // One view serves both as a field and as the click source, so it is looked up once and then
    // cast to the field's type.
    View view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onAddFriend'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", TextView.class);
    viewButton = view;
    // The debouncing listener ignores extra clicks that arrive before the first one has been
    // handled, so onAddFriend does not start the same add twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFriend();
      }
    });
    target.mTextPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'mTextPrimary'", TextView.class);
    target.mTextSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'mTextSecondary'", TextView.class);
    target.mSearchResult = Utils.findRequiredView(source, R.id.search_result, "field 'mSearchResult'");
    view = Utils.findRequiredView(source, R.id.item_common_with_action, "field 'mNumberView' and method 'onOpenInfo'");
    target.mNumberView = view;
    viewNumber = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onOpenInfo can find the avatar inside it for the
        // transition.
        target.onOpenInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_invite_friend, "field 'mInviteView' and method 'onInvite'");
    target.mInviteView = view;
    viewInvite = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInvite();
      }
    });
    target.mRetryView = Utils.findRequiredView(source, R.id.item_search_retry_network, "field 'mRetryView'");
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'mSearchClear' and method 'onClear'");
    target.mSearchClear = view;
    viewSearchClear = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClear();
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mThumb'", AvatarView.class);
    view = Utils.findRequiredView(source, R.id.button_retry, "field 'mButtonRetry' and method 'onRetry'");
    target.mButtonRetry = Utils.castView(view, R.id.button_retry, "field 'mButtonRetry'", Button.class);
    viewButtonRetry = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry();
      }
    });
    target.mProgressBarLoading = Utils.findRequiredViewAsType(source, R.id.search_loading, "field 'mProgressBarLoading'", ProgressBar.class);
    target.ivInvite = Utils.findRequiredViewAsType(source, R.id.icon_invite, "field 'ivInvite'", ImageView.class);
  }

  /**
   * Clears fields first and listeners after, using the saved view references. Removing the
   * listeners stops the views from keeping the activity reachable.
   */
  @Override
  public void unbind() {
    SearchPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mETCountryCode = null;
    target.mTextInvalidCountryCode = null;
    target.mButton = null;
    target.mTextPrimary = null;
    target.mTextSecondary = null;
    target.mSearchResult = null;
    target.mNumberView = null;
    target.mInviteView = null;
    target.mRetryView = null;
    target.mSearchClear = null;
    target.tvStatus = null;
    target.mThumb = null;
    target.mButtonRetry = null;
    target.mProgressBarLoading = null;
    target.ivInvite = null;

    viewButton.setOnClickListener(null);
    viewButton = null;
    viewNumber.setOnClickListener(null);
    viewNumber = null;
    viewInvite.setOnClickListener(null);
    viewInvite = null;
    viewSearchClear.setOnClickListener(null);
    viewSearchClear = null;
    viewButtonRetry.setOnClickListener(null);
    viewButtonRetry = null;
  }
}
