/*
 * Shows a chat message that invites the user to a server group. The message content is
 * JSON-decoded into ServerGroupInviteInfo. Its group copy drives the avatar, and its name and
 * member count fill the two text views.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.Objects;

public class GroupInviteMessageHolder extends MessageHolder {

    @BindView(R.id.avatar) AvatarView avatarView;
    @BindView(R.id.tvGroupName) TextView tvGroupName;
    @BindView(R.id.tvMemberCount) TextView tvMemberCount;

    GroupInviteMessageHolder(View itemView, int viewType, RecyclerView rv) {
        super(itemView, viewType, rv);
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        // Decodes getContent, not getUserData as the GIF and conference holders do. A null decode
        // result throws here.
        ServerGroupInviteInfo serverGroupInviteInfo = Objects.requireNonNull(
                GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
        avatarView.setGroup(serverGroupInviteInfo.getServerGroupCopy());
        tvGroupName.setText(serverGroupInviteInfo.getGroupName());
        // More than 1 member selects many_members, so both 0 and 1 use one_member. The count is
        // passed as the format argument either way.
        tvMemberCount.setText(getContext().getString(serverGroupInviteInfo.getCount() > 1 ? R.string.many_members : R.string.one_member,
                serverGroupInviteInfo.getCount()));
    }
}
