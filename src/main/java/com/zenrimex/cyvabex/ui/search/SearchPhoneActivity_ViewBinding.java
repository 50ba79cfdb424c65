package com.zenrimex.cyvabex.ui.search;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.AppResources;

/**
 * Binds the activity's fields and click handlers to the views in the given root; unbind undoes all
 * of it.
 */
public class SearchPhoneActivity_ViewBinding implements Unbinder {
  private SearchPhoneActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the activity's fields
   * are cleared.
   */
  private View viewSearchClear;

  private View viewButton;

  private View viewButtonRetry;

  private View viewNumber;

  private View viewInvite;

  public SearchPhoneActivity_ViewBinding(final SearchPhoneActivity target, View source) {
    this.target = target;

    target.mSearchView = c.b(source, AppResources.ViewIds.search_view, "field 'mSearchView'", EditText.class);
    target.mETCountryCode = c.b(source, AppResources.ViewIds.edit_country_code, "field 'mETCountryCode'", EditText.class);
    target.mTextInvalidCountryCode = c.b(source, AppResources.ViewIds.tv_invalid_country_code, "field 'mTextInvalidCountryCode'", TextView.class);
    // This view is both a field and a click target: the click forwards to onAddFriend.
    View view = c.a(source, AppResources.ViewIds.button, "field 'mButton' and method 'onAddFriend'");
    target.mButton = c.c(view, AppResources.ViewIds.button, "field 'mButton'", TextView.class);
    viewButton = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onAddFriend();
      }
    });
    target.mTextPrimary = c.b(source, AppResources.ViewIds.text_primary, "field 'mTextPrimary'", TextView.class);
    target.mTextSecondary = c.b(source, AppResources.ViewIds.text_secondary, "field 'mTextSecondary'", TextView.class);
    target.mSearchResult = c.a(source, AppResources.ViewIds.search_result, "field 'mSearchResult'");
    // The clicked row is passed on so onOpenInfo can find the avatar inside it for the transition.
    view = c.a(source, AppResources.ViewIds.item_common_with_action, "field 'mNumberView' and method 'onOpenInfo'");
    target.mNumberView = view;
    viewNumber = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onOpenInfo(p0);
      }
    });
    view = c.a(source, AppResources.ViewIds.item_invite_friend, "field 'mInviteView' and method 'onInvite'");
    target.mInviteView = view;
    viewInvite = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onInvite();
      }
    });
    target.mRetryView = c.a(source, AppResources.ViewIds.item_search_retry_network, "field 'mRetryView'");
    view = c.a(source, AppResources.ViewIds.search_clear, "field 'mSearchClear' and method 'onClear'");
    target.mSearchClear = view;
    viewSearchClear = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onClear();
      }
    });
    target.tvStatus = c.b(source, AppResources.ViewIds.text_result, "field 'tvStatus'", TextView.class);
    target.mThumb = c.b(source, AppResources.ViewIds.avatar, "field 'mThumb'", AvatarView.class);
    view = c.a(source, AppResources.ViewIds.button_retry, "field 'mButtonRetry' and method 'onRetry'");
    target.mButtonRetry = c.c(view, AppResources.ViewIds.button_retry, "field 'mButtonRetry'", Button.class);
    viewButtonRetry = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onRetry();
      }
    });
    target.mProgressBarLoading = c.b(source, AppResources.ViewIds.search_loading, "field 'mProgressBarLoading'", ProgressBar.class);
    target.ivInvite = c.b(source, AppResources.ViewIds.icon_invite, "field 'ivInvite'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchPhoneActivity target = this.target;
    // A second unbind throws, because the target and view references are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the activity from holding views after unbinding; handlers that
    // touch them must not run afterwards.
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

    // Listeners are removed so a later click can't reach the activity through a cleared binding.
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
