/*
 * Binds each ConfParticipant to a row_item_group_list row. The uid, thumbnail URL, avatar URL and
 * display name go to the avatar view, and the display name also goes to the tv_name text.
 */
package com.zenrimex.cyvabex.conf.calling;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

/**
 * 电话会议成员adapter
 */
public class ConfCallingAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    ConfCallingAdapter(@Nullable List<ConfParticipant> data) {
        super(R.layout.row_item_group_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfParticipant item) {
        // All row binding passes through bindParticipant, so a change there affects every row.
        bindParticipant(helper, item);
    }

    protected void bindParticipant(BaseViewHolder helper, ConfParticipant p) {
        AvatarView avatarView = helper.getView(R.id.avatar);
        avatarView.setAvatar(p.getUid(), p.getThumbnailUrl(), p.getAvatarUrl(), p.getDisplayName());

        helper.setText(R.id.tv_name, p.getDisplayName());
    }
}
