/*
 * Shows a selectable list of participants in which the entry with uid "-1" is drawn as a fixed
 * icon instead of an avatar. setNewData diffs the current list against the new one with DiffUtil,
 * sends the resulting row changes to this adapter, and only then swaps in the new list. The nested
 * callback pairs rows by class and uid and treats a pair as unchanged when name, avatar URL and
 * thumbnail URL all match.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsSelectAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public ParticipantsSelectAdapter() {
        super(R.layout.item_participant_select);
    }

    @Override
    public void setNewData(List<ConfParticipant> data) {
        // The diff must run before mData is replaced. The callback counts a null list as empty, so
        // a null argument removes every row and mData becomes a fresh empty list. The true
        // argument turns on move detection.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ParticipantsDiffCallback(mData, data), true);
        result.dispatchUpdatesTo(this);
        mData = data == null ? new ArrayList<ConfParticipant>() : data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfParticipant item) {
        bindParticipant(helper, item);
    }

    protected void bindParticipant(BaseViewHolder helper, ConfParticipant item) {
        if (!TextUtils.equals(item.getUid(), "-1")) {
            AvatarView avatarView = helper.getView(R.id.participant_avatar);
            avatarView.setFromParticipant(item);
        } else {
            helper.setImageResource(R.id.participant_icon, R.drawable.ic_participant_all);
        }
        // A true flag to setGone means visible here. The icon shows only for uid "-1", the avatar
        // only for other uids, and the indicator only for a chairman.
        helper.setText(R.id.participant_name, item.getDisplayName())
                .setGone(R.id.participant_icon, TextUtils.equals(item.getUid(), "-1"))
                .setGone(R.id.participant_avatar, !TextUtils.equals(item.getUid(), "-1"))
                .setGone(R.id.participant_indicator, item.isChairman());
    }

    private static class ParticipantsDiffCallback extends DiffUtil.Callback {

        private final List<ConfParticipant> oldList;
        private final List<ConfParticipant> newList;

        ParticipantsDiffCallback(List<ConfParticipant> oldList, List<ConfParticipant> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ConfParticipant oldItem = oldList.get(oldItemPosition);
            ConfParticipant newItem = newList.get(newItemPosition);
            // Two rows are the same item only when they share a runtime class and a uid. The same
            // uid on a different subclass counts as a removal plus an insertion.
            return (oldItem == newItem || oldItem.getClass() == newItem.getClass()) &&
                    TextUtils.equals(oldItem.getUid(), newItem.getUid());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ConfParticipant oldItem = oldList.get(oldItemPosition);
            ConfParticipant newItem = newList.get(newItemPosition);
            return TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName()) &&
                    TextUtils.equals(oldItem.getAvatarUrl(), newItem.getAvatarUrl()) &&
                    TextUtils.equals(oldItem.getThumbnailUrl(), newItem.getThumbnailUrl());
        }

    }
}
