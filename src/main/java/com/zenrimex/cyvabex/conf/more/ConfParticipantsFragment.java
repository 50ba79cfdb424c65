/*
 * Lists the participants of confInfo, the conference the hosting activity shares with its other
 * pages, one row each with avatar, name, chairman label and camera and mute icons. A tap stores
 * that participant as confInfo's chat target, which the chat page reads into its send-to line when
 * it resumes. The page then pops the back stack if it has an entry.
 */
package com.zenrimex.cyvabex.conf.more;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.im.fragment.BaseConfMoreFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.meeting.R;

import java.util.List;

/**
 * 会议成员页面: the participants of the conference, the chairman marked, with their camera and
 * microphone state. Picking a participant makes them the one the chat writes to; opened from the
 * chat, the page then goes back to it.
 */
public class ConfParticipantsFragment extends BaseConfMoreFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    @Override
    protected String getTitle() {
        // The count is read when the base class sets the toolbar title in onViewCreated, so people
        // joining later do not change it; for example, five participants format conf_people_info
        // with "5".
        return getString(R.string.conf_people_info, String.valueOf(confInfo.getParticipants().size()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_participants;
    }

    @Override
    public String getPageName() {
        return "confParticipants";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        ParticipantAdapter adapter = new ParticipantAdapter(confInfo.getParticipants());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        // A position that yields no item is ignored, leaving the target unchanged.
        if (participant == null) {
            return;
        }
        // The target lives on the shared confInfo rather than on this page, so it outlives this
        // fragment and is seen by the chat page.
        confInfo.setChatTarget(participant);
        // With an empty back stack the page stays open with the new target set; otherwise one
        // entry is popped to return to the previous page.
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private class ParticipantAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

        ParticipantAdapter(List<ConfParticipant> data) {
            super(R.layout.row_conf_participants_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ConfParticipant item) {
            ((AvatarView) helper.getView(R.id.avatar)).setFromParticipant(item);
            // setGone shows a view when its flag is true and removes it otherwise: the chairman
            // label shows only for the chairman, the camera icon when video is on, the mute icon
            // when muted, and the raise-hand icon never.
            helper.setText(R.id.text_primary, item.getDisplayName())
                    .setText(R.id.text_secondary, item.isChairman() ? getString(R.string.conf_chairman) : "")
                    .setGone(R.id.text_secondary, item.isChairman())
                    .setGone(R.id.iv_raise_hand, false)
                    .setGone(R.id.iv_camera, item.isVideo())
                    .setGone(R.id.iv_mute, item.isMute());
        }
    }
}
