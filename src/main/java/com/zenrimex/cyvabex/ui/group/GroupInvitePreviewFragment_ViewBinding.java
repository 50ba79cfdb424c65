/*
 * Binds GroupInvitePreviewFragment to its inflated layout. It fills four display fields and the
 * join button, which also forwards debounced taps to joinGroup, and the cancel view, which
 * forwards taps to cancel. unbind clears the fragment's fields and both listeners, and throws if
 * called a second time.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

public class GroupInvitePreviewFragment_ViewBinding implements Unbinder {
    private GroupInvitePreviewFragment target;

    private View joinView;
    private View cancelView;

    public GroupInvitePreviewFragment_ViewBinding(final GroupInvitePreviewFragment target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.avPhoto = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.iv_photo, "field 'avPhoto'", AvatarView.class);
        target.tvGroupName = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvGroupName, "field 'tvGroupName'", TextView.class);
        target.tvMemberCount = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvMemberCount, "field 'tvMemberCount'", TextView.class);
        // The join view is fetched once and cast to LoadingButton for the field, and that same
        // instance keeps the listener. A view of the wrong class throws while casting.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tvJoin, "field 'tvJoin' and method 'joinGroup'");
        target.tvJoin = Utils.castView(view, com.cyvabex.R.id.tvJoin, "field 'tvJoin'", LoadingButton.class);
        joinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.joinGroup();
            }
        });
        // tv_cancel has no field on the fragment; cancelView is kept only so unbind can detach its
        // listener.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tv_cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    /**
     * Clearing target first makes a repeat call fail fast. The listeners are removed so the views
     * no longer reference the fragment.
     */
    @Override
    public void unbind() {
        GroupInvitePreviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.avPhoto = null;
        target.tvGroupName = null;
        target.tvMemberCount = null;
        target.tvJoin = null;

        joinView.setOnClickListener(null);
        joinView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
