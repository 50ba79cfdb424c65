/*
 * Binds GroupJoinPreviewFragment's eight views from the inflated layout and wires close to cancel
 * and join to joinGroup through debounced click listeners. Each lookup fails with ButterKnife's
 * error if the ID is missing or the view has the wrong type. unbind undoes all of it once: it
 * clears the fragment's fields and detaches both listeners, and a second call throws.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.cyvabex.R;

public class GroupJoinPreviewFragment_ViewBinding implements Unbinder {
  private GroupJoinPreviewFragment target;

  /**
   * The click targets are kept so unbind can remove their listeners.
   */
  private View closeView;

  private View joinView;

  public GroupJoinPreviewFragment_ViewBinding(final GroupJoinPreviewFragment target, View source) {
    this.target = target;

    target.mTopMenu = Utils.findRequiredViewAsType(source, R.id.top_menu, "field 'mTopMenu'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // One lookup serves both the field and the click method, so the description names both.
    View view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'cancel'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.tvInviteTitle = Utils.findRequiredViewAsType(source, R.id.tv_invite_title, "field 'tvInviteTitle'", TextView.class);
    target.avPhoto = Utils.findRequiredViewAsType(source, R.id.av_photo, "field 'avPhoto'", AvatarView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tv_member_count, "field 'tvMemberCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_join, "field 'tvJoin' and method 'joinGroup'");
    target.tvJoin = Utils.castView(view, R.id.tv_join, "field 'tvJoin'", ProgressLoadingButton.class);
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinGroup();
      }
    });
  }

  @Override
  public void unbind() {
    GroupJoinPreviewFragment target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopMenu = null;
    target.mTitle = null;
    target.mClose = null;
    target.tvInviteTitle = null;
    target.avPhoto = null;
    target.tvGroupName = null;
    target.tvMemberCount = null;
    target.tvJoin = null;

    // Removing the listeners stops a late click from reaching the fragment after its fields are
    // null.
    closeView.setOnClickListener(null);
    closeView = null;

    joinView.setOnClickListener(null);
    joinView = null;
  }
}
