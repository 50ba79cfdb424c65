/*
 * Butter Knife binding for BaseTabFragment. The constructor looks up views in the source view,
 * assigns the fragment's fields and routes avatar taps through a debouncing listener to
 * showDrawerLayout. unbind reverses this by nulling the fields and detaching the listener.
 */
package com.zenrimex.cyvabex.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class BaseTabFragment_ViewBinding implements Unbinder {
  private BaseTabFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view after the fragment's field is
   * cleared.
   */
  private View avatarView;

  public BaseTabFragment_ViewBinding(final BaseTabFragment target, View source) {
    this.target = target;

    // Toolbar, avatar, dot and app bar are required lookups that throw when missing. The two
    // status views are optional and may stay null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_toolbar_avatar, "field 'userAvatar' and method 'showDrawerLayout'");
    target.userAvatar = Utils.castView(view, R.id.iv_toolbar_avatar, "field 'userAvatar'", AvatarView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDrawerLayout();
      }
    });
    target.avatarDot = Utils.findRequiredViewAsType(source, R.id.iv_toolbar_avatar_dot, "field 'avatarDot'", ImageView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tvDisconnected = Utils.findOptionalViewAsType(source, R.id.status_disconnected, "field 'tvDisconnected'", TextView.class);
    target.progressBarConnecting = source.findViewById(R.id.status_connecting);
  }

  @Override
  public void unbind() {
    BaseTabFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.userAvatar = null;
    target.avatarDot = null;
    target.appBarLayout = null;
    target.tvDisconnected = null;
    target.progressBarConnecting = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
