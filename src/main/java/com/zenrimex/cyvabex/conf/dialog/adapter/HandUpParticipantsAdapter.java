/*
 * Keeps a list of participants who have a hand raised in step with participant updates, and shows
 * each as an avatar and name row. updateParticipant finds the entry by uid and then either appends
 * the participant or removes the found entry, notifying the list of that single change.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

public class HandUpParticipantsAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public HandUpParticipantsAdapter(List<ConfParticipant> data) {
        super(R.layout.item_hand_up_participant, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfParticipant item) {
        bindParticipant(helper, item);
    }

    /**
     * Adds only when the participant has a hand up, is not flagged removed and is not already
     * listed by uid. Otherwise it drops an existing entry. A repeated hand-up for a listed uid
     * changes nothing, and the stored object is not replaced by the new one.
     */
    public void updateParticipant(ConfParticipant participant, boolean qRemoved) {
        ConfParticipant old = null;
        int oldPos = 0;
        for (int i = 0; i < mData.size(); i++) {
            ConfParticipant p = mData.get(i);
            if (TextUtils.equals(p.getUid(), participant.getUid())) {
                old = p;
                oldPos = i;
                break;
            }
        }
        if (participant.isHandUp() && !qRemoved) {
            if (old == null) {
                mData.add(participant);
                notifyItemInserted(mData.size() - 1);
            }
        } else {
            if (old != null) {
                mData.remove(oldPos);
                notifyItemRemoved(oldPos);
            }
        }
    }

    protected void bindParticipant(BaseViewHolder helper, ConfParticipant item) {
        AvatarView avatarView = helper.getView(R.id.hand_up_avatar);
        avatarView.setFromParticipant(item);
        helper.setText(R.id.hand_up_name, item.getDisplayName());
    }
}
