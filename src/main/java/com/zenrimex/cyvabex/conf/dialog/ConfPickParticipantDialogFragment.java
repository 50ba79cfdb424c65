/*
 * Shows a dismissable list of conference participants where the user toggles a single selection
 * and confirms it; the pick goes out through a PublishSubject that the caller supplies.
 * onActivityCreated resolves the live conference, copies its participants into the adapter while
 * skipping entries for which isJtCamera is true, records the last such index in selfIndex, and
 * then registers for participant events. Each event callback maps conference positions to adapter
 * positions by stepping over selfIndex, and clears the selection if the selected participant
 * leaves. Confirm emits the selection, and every dismissal then completes the subject in
 * onDismiss.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.adapter.ConfPickParticipantAdapter;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;

import java.util.List;

public class ConfPickParticipantDialogFragment extends BaseConfFragment implements BaseQuickAdapter.OnItemClickListener, ConfInfo.ParticipantListener {

    @Override
    protected int getLayoutId() {
        return R.layout.conf_pick_participant;
    }

    @Override
    protected boolean isCloseOnTouchOutside() {
        return true;
    }

    @Override
    public String getPageName() {
        return "confPickParticipant";
    }

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.participants)
    RecyclerView mRecyclerView;
    @BindView(R.id.confirm)
    TextView mConfirm;

    private ConfPickParticipantAdapter adapter;
    /**
     * May be null, in which case both emit and complete do nothing.
     */
    private io.reactivex.subjects.PublishSubject<ConfParticipant> resultSubject;
    private ConfInfo confInfo;
    // Position of the local participant in the conference list; the adapter leaves it out,
    // so conference positions after it are shifted down by one.
    private int selfIndex;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitle.setText(requireArguments().getString("extra_title"));
        mConfirm.setText(requireArguments().getString("extra_confirm"));
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.close_icon_tint));
        ViewUtils.tint(mConfirm, ColorUtils2.getAttrColor(requireContext(), R.attr.themeColor));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(requireContext()));
        ConfInfo argConfInfo = requireArguments().getParcelable("conf_info");
        confInfo = ConfManager.getInstance().findConfById(argConfInfo.getId());
        if (confInfo == null) {
            confInfo = argConfInfo;
        }
        List<ConfParticipant> list = com.google.common.collect.Lists.newArrayList();
        // Example: participants [A, cam, B] produce the adapter list [A, B] with selfIndex 1.
        for (int i = 0; i < confInfo.getParticipants().size(); i++) {
            if (confInfo.getParticipants().get(i).isJtCamera()) {
                selfIndex = i;
                continue;
            }
            list.add(confInfo.getParticipants().get(i));
        }
        adapter = new ConfPickParticipantAdapter(list);
        adapter.setOnItemClickListener(this);
        adapter.bindToRecyclerView(mRecyclerView);
        // Registered last, once the adapter exists, because every callback touches the adapter.
        confInfo.addParticipantListener(this);
    }

    @Override
    public void onDestroyView() {
        confInfo.removeParticipantListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        completeResult();
    }

    private void completeResult() {
        if (resultSubject != null) {
            resultSubject.onComplete();
        }
    }


    public io.reactivex.subjects.PublishSubject<ConfParticipant> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<ConfParticipant> resultSubject) {
        this.resultSubject = resultSubject;
    }

    /**
     * Does not complete the subject; onDismiss does that when the following dismiss closes the
     * dialog.
     */
    private void emitResult(ConfParticipant participant) {
        if (resultSubject != null) {
            resultSubject.onNext(participant);
        }
    }

    /**
     * The confirm button and its footer spacer follow the adapter's selection.
     */
    private void updateConfirmButton() {
        if (adapter.getSelectedParticipant() != null) {
            mConfirm.setVisibility(View.VISIBLE);
            // Posted so that mConfirm has been laid out before the footer reads its height.
            mConfirm.post(this::addFooterSpace);
        } else {
            mConfirm.setVisibility(View.GONE);
            adapter.removeAllFooterView();
        }
    }

    private void addFooterSpace() {
        adapter.setFooterView(createFooterSpace());
    }

    private View createFooterSpace() {
        Space footerSpace = new Space(requireContext());
        // Footer height is the confirm button's height plus 16dp, so the last row can scroll clear
        // of the button; -1 is MATCH_PARENT.
        footerSpace.setLayoutParams(new ViewGroup.LayoutParams(-1, mConfirm.getHeight() + DensityUtils.dpToPx(requireContext(), 16.0F)));
        return footerSpace;
    }

    @OnClick(R.id.confirm)
    /* package */ void onButtonClick() {
        emitResult(adapter.getSelectedParticipant());
        dismiss();
    }

    @OnClick({R.id.close, R.id.outside})
    /* package */ void onClose() {
        dismiss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Selection state is held in the adapter; this method only refreshes the button
        // afterwards.
        this.adapter.toggleSelection(position);
        updateConfirmButton();
    }

    @Override
    public void onParticipantsRangeChanged(int positionStart, int itemCount, int mask) {
        // Example: with selfIndex 2, a change at 4 for 2 items becomes adapter positions 3 and 4.
        // With selfIndex 4, a change at 3 for 3 items keeps start 3 and shrinks the count to 2.
        if (selfIndex < positionStart) {
            positionStart--;
        } else if (selfIndex < positionStart + itemCount) {
            itemCount--;
        }
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onParticipantsRemoved(int position, List<ConfParticipant> participants) {
        // The loop condition rechecks the selection, so the loop stops once the selection is
        // cleared.
        for (int i = 0; adapter.getSelectedParticipant() != null && i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            if (TextUtils.equals(adapter.getSelectedParticipant().getUid(), p.getUid())) {
                adapter.setSelectedParticipant(null);
                updateConfirmButton();
                break;
            }
        }
        // Example: with selfIndex 1, removing 2 items at 3 removes adapter items at 2. Removing 3
        // items at 0 removes 2 adapter items at 0. With selfIndex 5, removing 2 items at 0 moves
        // selfIndex to 3.
        int itemCount = participants.size();
        if (selfIndex < position) {
            position--;
        } else if (selfIndex < position + participants.size()) {
            itemCount--;
        } else {
            selfIndex -= itemCount;
        }
        for (int i = 0; i < itemCount; i++) {
            adapter.remove(position);
        }
    }

    @Override
    public void onParticipantsAdded(int position, List<ConfParticipant> participants) {
        // Example: with selfIndex 1, an insert at 3 goes to adapter index 2. Inserting 2 items at
        // 0 puts them at 0 and 1 and moves selfIndex to 3.
        if (selfIndex < position) {
            position--;
        } else {
            selfIndex += participants.size();
        }
        for (int i = 0; i < participants.size(); i++) {
            adapter.addData(position + i, participants.get(i));
        }
    }

    @Override
    public void onParticipantAdded(int addPosition, ConfParticipant addParticipant, boolean inLobby) {
        int position = addPosition;
        // Same mapping for a single insert: an insert at or before selfIndex shifts it up by one.
        if (selfIndex < position) {
            position--;
        } else {
            selfIndex++;
        }
        adapter.addData(position, addParticipant);
    }

    @Override
    public void onParticipantRemoved(int position, ConfParticipant removedParticipant, boolean inLobby) {
        if (adapter.getSelectedParticipant() != null && TextUtils.equals(adapter.getSelectedParticipant().getUid(), removedParticipant.getUid())) {
            adapter.setSelectedParticipant(null);
            updateConfirmButton();
        }
        // A removal after selfIndex moves the position down by one, while a removal before it
        // moves selfIndex down instead.
        if (selfIndex < position) {
            position--;
        } else if (selfIndex > position) {
            selfIndex--;
        }
        adapter.remove(position);
    }

    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant participant, int flag) {
        // Only flag bits 0x10, 0x20, 0x80 and 0x200 repaint a row; other flags, and camera
        // entries, which have no row, are ignored.
        if (!((flag & 0x10) == 16
                || (flag & 0x20) == 32
                || (flag & 0x80) == 128
                || (flag & 0x200) == 512) || participant.isJtCamera()) {
            return;
        }
        // Converts the conference index to an adapter index before notifying the adapter.
        if (selfIndex < index) {
            index--;
        }
        adapter.notifyItemChanged(index);
    }


}
