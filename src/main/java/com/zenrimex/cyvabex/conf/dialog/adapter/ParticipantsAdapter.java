package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.text.TextUtils;

import androidx.core.h.w;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.AppResources;

import java.util.List;

/**
 * Binds each conference participant to a row_conf_participants_item row. Clicks on the avatar
 * reach the adapter's child click listener.
 */
public class ParticipantsAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public ParticipantsAdapter(List<ConfParticipant> data) {
        super(AppResources.LayoutIds.row_conf_participants_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConfParticipant item) {
        bindParticipant(holder, item);
    }

    /**
     * Secondary line priority: the local camera entry (isJtCamera) wins over joined state, so a
     * local chairman reads "chairman, You". Others show "calling" until joined, then the chairman
     * label or nothing.
     */
    protected void bindParticipant(BaseViewHolder holder, ConfParticipant participant) {
        AvatarView avatarView = holder.getView(AppResources.IdRes2.avatar);
        avatarView.setFromParticipant(participant);
        w.a(avatarView, ConversationKeys.conversationKey(participant));

        String chidline = "";
        if (participant.isJtCamera() && participant.isChairman()) {
            chidline = mContext.getString(AppResources.AppStrings.conf_chairman) + ", " + mContext.getString(AppResources.AppStrings.You);
        } else if (participant.isJtCamera()) {
            chidline = mContext.getString(AppResources.AppStrings.You);
        } else if (!participant.isJoined()) {
            chidline = mContext.getString(AppResources.AppStrings.calling);
        } else if (participant.isChairman()) {
            chidline = mContext.getString(AppResources.AppStrings.conf_chairman);
        }
        holder.setText(AppResources.IdRes2.text_primary, participant.getDisplayName())
                .setGone(AppResources.IdRes2.iv_raise_hand, false)
                .setText(AppResources.IdRes2.text_secondary, chidline)
                .setGone(AppResources.IdRes2.text_secondary, !TextUtils.isEmpty(chidline))
                .setEnabled(AppResources.IdRes2.iv_camera, participant.isVideo())
                .setEnabled(AppResources.IdRes2.iv_mute, participant.isSilent() && participant.isJoined())
                .addOnClickListener(AppResources.IdRes2.avatar);
    }
}
