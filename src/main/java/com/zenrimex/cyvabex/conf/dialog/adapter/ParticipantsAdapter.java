/*
 * Binds each conference participant to one row: avatar, display name, a status line and camera and
 * mute indicators. convert hands every item to bindParticipant, which is where a subclass would
 * change the row. The avatar gets a transition name from ConversationKeys and a child click
 * listener, so the host can react to avatar taps and animate the avatar into another screen.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.text.TextUtils;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

public class ParticipantsAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public ParticipantsAdapter(List<ConfParticipant> data) {
        super(R.layout.row_conf_participants_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConfParticipant item) {
        bindParticipant(holder, item);
    }

    protected void bindParticipant(BaseViewHolder holder, ConfParticipant participant) {
        AvatarView avatarView = holder.getView(R.id.avatar);
        avatarView.setFromParticipant(participant);
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(participant));

        // The first matching case wins. The local participant (isJtCamera) who is also chairman
        // gets "chairman, You". The local participant alone gets "You". Anyone not yet joined gets
        // "calling". A joined chairman gets the chairman label. A joined, non-chairman remote
        // participant keeps the empty string.
        String chidline = "";
        if (participant.isJtCamera() && participant.isChairman()) {
            chidline = mContext.getString(R.string.conf_chairman) + ", " + mContext.getString(R.string.You);
        } else if (participant.isJtCamera()) {
            chidline = mContext.getString(R.string.You);
        } else if (!participant.isJoined()) {
            chidline = mContext.getString(R.string.calling);
        } else if (participant.isChairman()) {
            chidline = mContext.getString(R.string.conf_chairman);
        }
        // setGone(id, visible) shows the view when true, so the raise-hand icon is always hidden
        // and the secondary line appears only when chidline is non-empty; the mute icon is enabled
        // only for a participant who is both silent and joined.
        holder.setText(R.id.text_primary, participant.getDisplayName())
                .setGone(R.id.iv_raise_hand, false)
                .setText(R.id.text_secondary, chidline)
                .setGone(R.id.text_secondary, !TextUtils.isEmpty(chidline))
                .setEnabled(R.id.iv_camera, participant.isVideo())
                .setEnabled(R.id.iv_mute, participant.isSilent() && participant.isJoined())
                .addOnClickListener(R.id.avatar);
    }
}
