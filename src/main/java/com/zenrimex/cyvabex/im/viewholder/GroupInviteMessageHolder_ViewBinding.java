/*
 * Binds the avatar, group name and member count views of GroupInviteMessageHolder on top of the
 * base MessageHolder binding. Each lookup throws if the layout lacks the id or the view has
 * another type, so all three fields are non-null once this returns.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class GroupInviteMessageHolder_ViewBinding extends MessageHolder_ViewBinding {

    private GroupInviteMessageHolder target;

    public GroupInviteMessageHolder_ViewBinding(GroupInviteMessageHolder target, View source) {
        super(target, source);
        this.target = target;

        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
        target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tvGroupName, "field 'tvGroupName'", TextView.class);
        target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tvMemberCount, "field 'tvMemberCount'", TextView.class);
    }
}
