package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class AvatarView_ViewBinding implements Unbinder {
    private AvatarView target;

    public AvatarView_ViewBinding(AvatarView avatarView, View view) {
        this.target = avatarView;
        avatarView.imageAvatarView = Utils.findRequiredViewAsType(view, R.id.imageAvatarView, "field 'imageAvatarView'", MultipleImageView.class);
        avatarView.imageVip = Utils.findRequiredViewAsType(view, R.id.imageVip, "field 'imageVip'", ImageView.class);
    }

    @Override
    public void unbind() {
        AvatarView avatarView = this.target;
        if (avatarView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            avatarView.imageAvatarView = null;
            avatarView.imageVip = null;
        }
    }
}
