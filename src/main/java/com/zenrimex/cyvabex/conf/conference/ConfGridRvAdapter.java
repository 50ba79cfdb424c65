/*
 * Shows each conference participant as a grid cell with an avatar and a name, and can hide the
 * vocal-state icon in every cell. BaseQuickAdapter inflates item_conference_member for each row
 * and calls convert, which passes the work to bindParticipant.
 */
package com.zenrimex.cyvabex.conf.conference;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

public class ConfGridRvAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    /**
     * Fixed at construction; when true, R.id.iv_vocal_state is hidden in every row.
     */
    private boolean hideVocalState;

    public ConfGridRvAdapter(List<ConfParticipant> data, boolean hideVocalState) {
        super(R.layout.item_conference_member, data);
        this.hideVocalState = hideVocalState;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfParticipant item) {
        bindParticipant(helper, item);
    }

    protected void bindParticipant(BaseViewHolder helper, ConfParticipant item) {
        helper.itemView.setEnabled(false);
        AvatarView avatarView = helper.getView(R.id.avatar);
        avatarView.setFromParticipant(item);
        // The transition name comes from the participant's conversation key, so a shared-element
        // transition can match this avatar to the same participant elsewhere.
        ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(item));
        helper.setText(R.id.name, item.getDisplayName())
                .setVisible(R.id.iv_vocal_state, !hideVocalState);
    }
}
