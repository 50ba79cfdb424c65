/*
 * Draws conference participants as video tiles, each with a video view, a voice-state icon, an
 * avatar fallback and a calling animation. updateParticipants swaps in a new list through
 * DiffUtil, so only changed rows are rebound. Each bind reports a voice-flag type for the
 * participant to ConfManager. It then lays out the tile through the static bindVideoView, which
 * works on any view that holds the same ids.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.LoadingView;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;

import java.util.List;

/**
 * 视频会议视频视图适配器
 */
public class ConfVideoAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {
    /**
     * Fixed at construction; it matters only for video participants, where it picks flag type 2 or
     * 3 instead of 1.
     */
    private boolean showVoiceFlag;
    /**
     * When true, every participant's render id is shown; when false, only participants with
     * isJtCamera get one. It is replaced on each updateParticipants call.
     */
    private boolean forceShowIdentity;

    ConfVideoAdapter(int layoutResId, List<ConfParticipant> data, boolean showVoiceFlag, boolean forceShowIdentity) {
        super(layoutResId, data);
        this.showVoiceFlag = showVoiceFlag;
        this.forceShowIdentity = forceShowIdentity;
    }

    public void updateParticipants(List<ConfParticipant> newParticipants, int cutoff, boolean forceShowIdentity) {
        // Set before the changes are dispatched, so rows rebound after the update use the new
        // value.
        this.forceShowIdentity = forceShowIdentity;
        // Diffs the current mData against the new list with detectMoves true, so reordered
        // participants are reported as moves.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(mData, newParticipants, cutoff), true);
        diffResult.dispatchUpdatesTo(this);
        // mData is replaced only after the diff has been computed against the old list.
        mData = newParticipants;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfParticipant item) {
        bindParticipant(helper, item);
    }

    protected void bindParticipant(BaseViewHolder helper, ConfParticipant item) {
        View view = helper.itemView;
        // Worked cases: an audio-only participant gives 0. Video with showVoiceFlag false stays at
        // 1. Video with showVoiceFlag true gives 3 when the adapter holds exactly one item, and 2
        // otherwise.
        int showVoiceFlagType = 1;
        if (item.isVideo()) {
            if (showVoiceFlag) {
                showVoiceFlagType = getItemCount() == 1 ? 3 : 2;
            }
        } else {
            showVoiceFlagType = 0;
        }
        ConfManager.getInstance().updateParticipantState(item, showVoiceFlagType);
        bindVideoView(view, item, forceShowIdentity);
    }

    static void bindVideoView(View view, ConfParticipant participant, boolean forceShowIdentity) {
        MtcZmfVideoView videoView = view.findViewById(R.id.mtcZmfVideoView);
        // A render id is set only when identity is forced or isJtCamera is true; a null
        // participant gets null and so shows no video.
        String identity = participant != null && (forceShowIdentity || participant.isJtCamera()) ? participant.getRenderId() : null;
        // zOrder is -2 for isJtCamera participants and -1 for all others; it is passed along with
        // the view's current render type.
        int zOrder = participant != null && participant.isJtCamera() ? -2 : -1;
        videoView.setRenderSource(identity, videoView.getRenderType(), zOrder);
        // Visibility follows the render id the view ends up with. An empty id makes the view
        // INVISIBLE, so it keeps its space in the layout.
        videoView.setVisibility(TextUtils.isEmpty(videoView.getRenderId()) ? View.INVISIBLE : View.VISIBLE);
        ImageView voiceStateImageView = view.findViewById(R.id.ivVoiceState);
        // The mute flag needs both isSilent and isMute. Otherwise a speaking participant gets the
        // speak flag, and resource 0 clears the icon.
        if (participant != null && participant.isSilent() && participant.isMute()) {
            voiceStateImageView.setImageResource(R.drawable.ic_conf_mute_flag);
        } else if (participant != null && participant.isSpeaking()) {
            voiceStateImageView.setImageResource(R.drawable.ic_conf_speak_flag);
        } else {
            voiceStateImageView.setImageResource(0);
        }
        AvatarView avatarView = view.findViewById(R.id.avatarView);
        if (avatarView != null && participant != null) {
            // The avatar shows exactly when the video is not visible, so a tile shows one or the
            // other.
            boolean showAvatar = videoView.getVisibility() != View.VISIBLE;
            avatarView.setVisibility(showAvatar ? View.VISIBLE : View.INVISIBLE);
            if (showAvatar) {
                avatarView.setAvatar(participant.getUid(), participant.getThumbnailUrl(), participant.getAvatarUrl(), participant.getDisplayName());
            }
        }
        // Layouts without lvCalling skip this block. The animation runs for any participant who is
        // not muted and stops otherwise, including for null.
        LoadingView loadingView = view.findViewById(R.id.lvCalling);
        if (loadingView != null) {
            if (participant != null && !participant.isMute()) {
                loadingView.startAnimation();
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.stopAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches by identity: the same object or equal uids. Two nulls match by reference, and a
     * single null never matches.
     */
    private static boolean isSameParticipant(ConfParticipant a, ConfParticipant b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.getUid(), b.getUid());
    }

    private class DiffCallback extends DiffUtil.Callback {

        private List<ConfParticipant> oldList, newList;
        private int cutoff;

        DiffCallback(List<ConfParticipant> oldPersons, List<ConfParticipant> newPersons, int cutoff) {
            this.oldList = oldPersons;
            this.newList = newPersons;
            this.cutoff = cutoff;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return isSameParticipant(oldList.get(oldItemPosition), newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Content equality looks only at the new item's index: below cutoff counts as
            // unchanged, anything else is rebound. With cutoff 4, index 2 is kept and index 5 is
            // rebound even if nothing else changed.
            return newList.get(newItemPosition).getIndex() < cutoff;
        }
    }
}
