/*
 * Shows a dismissable sheet listing conference participants so the caller can pick one, and
 * reports the pick through an RxJava PublishSubject that the caller supplies. On view creation it
 * resolves the live conference from ConfManager, falling back to the parcelled copy in the
 * arguments, then fills the adapter and registers as conference observer and participant listener;
 * onDestroyView unregisters both. Every structural participant change, state change and search
 * edit rebuilds the whole list through refreshList, which either filters by name or applies the
 * chat-mode rules in buildParticipantList. A list click emits the chosen participant and completes
 * the subject; any other dismissal only completes it.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.adapter.ParticipantsSelectAdapter;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;

import java.util.List;

public class ConfParticipantSelectedFragment extends BaseConfFragment implements BaseQuickAdapter.OnItemClickListener, ConfInfo.ParticipantListener {

    @Override
    protected int getLayoutId() {
        return R.layout.conf_participant_selected;
    }

    @Override
    protected boolean isCloseOnTouchOutside() {
        return true;
    }

    @Override
    public String getPageName() {
        return "confParticipantSelect";
    }

    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.participants)
    RecyclerView mParticipants;
    @BindView(R.id.search_clear)
    ImageView mSearchClear;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.search)
    ViewGroup mSearch;

    /**
     * Supplied by the caller through setResultSubject and may stay null, in which case every emit
     * and complete is skipped.
     */
    private io.reactivex.subjects.PublishSubject<ConfParticipant> resultSubject;
    private ParticipantsSelectAdapter adapter;
    /**
     * Live conference from ConfManager when found, else the copy parcelled into the arguments;
     * every list rebuild reads it.
     */
    private ConfInfo confInfo;
    /**
     * Set by onItemClick so that onDestroyView does not complete the subject a second time after
     * the click path has handled it.
     */
    private boolean itemClicked;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.close_icon_tint));
        // Requires the "conf_info" argument; a missing one fails here at getId.
        ConfInfo argConfInfo = requireArguments().getParcelable("conf_info");
        confInfo = ConfManager.getInstance().findConfById(argConfInfo.getId());
        if (confInfo == null) {
            confInfo = argConfInfo;
        }
        mTitle.setText(requireArguments().getString("extra_title"));
        adapter = new ParticipantsSelectAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setEmptyView(createEmptyView());
        // The empty view stays off until the user types, so an empty list without a query shows
        // nothing rather than the search-empty layout.
        adapter.isUseEmpty(false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off because every refresh replaces the whole data set through
        // setNewData.
        itemAnimator.setSupportsChangeAnimations(false);
        mParticipants.setItemAnimator(itemAnimator);
        mParticipants.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        mParticipants.setAdapter(adapter);
        // Runs before the listeners are added, so the first list reflects the conference as it is
        // now.
        refreshList();
        confInfo.addObserver(confListener);
        confInfo.addParticipantListener(this);
        mEtSearch.setHint(R.string.conf_search_hint);
        updateSearchVisibility();
    }

    @Override
    public void onDestroyView() {
        confInfo.removeObserver(confListener);
        confInfo.removeParticipantListener(this);
        if (KeyboardUtils.isKeyboardShown(getContext())) {
            KeyboardUtils.hideKeyboard(getContext());
        }
        // Completes the subject for dismissals that did not come from a list click, such as the
        // close button or an outside touch, so subscribers are not left waiting.
        if (!itemClicked && resultSubject != null) {
            resultSubject.onComplete();
        }
        super.onDestroyView();
    }

    private View createEmptyView() {
        return View.inflate(getContext(), R.layout.conf_participant_search_empty, null);
    }

    @OnClick({R.id.close, R.id.outside})
    /* package */ void onDismiss() {
        dismiss();
    }

    @OnClick(R.id.search_clear)
    /* package */ void onSearchClear() {
        mEtSearch.setText("");
    }


    private final ConfInfo.ConfInfoObserver confListener = new ConfInfo.ConfInfoObserver() {
        @Override
        public void onInfoStateChanged(int oldState, int state) {
            // State 3 closes the sheet. Any other state rebuilds the list only for non-chairmen,
            // because a chairman's list and search box do not depend on chat mode.
            if (state == 3) {
                dismiss();
            } else if (!confInfo.getLocalParticipant().isChairman()) {
                refreshList();
                updateSearchVisibility();
            }
        }

        @Override
        public void onPairChanged(String session, String contact) {
            // Rebuilds only when the paired contact is the signed-in user's own uid.
            if (TextUtils.equals(contact, JTProfileManager.getInstance().getUid())) {
                refreshList();
            }
        }
    };

    private void updateSearchVisibility() {
        // Non-chairmen lose the search box whenever chat mode is not 0, and the keyboard is closed
        // with it so input does not go to a hidden field; chairmen always keep the search box.
        if (confInfo.getChatMode() != 0 && !confInfo.getLocalParticipant().isChairman()) {
            mSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(requireContext());
        } else {
            mSearch.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        List<ConfParticipant> newData;
        // With a query, the list is a case-insensitive substring match on display name over all
        // non-camera participants, with no "everyone" row. For example, the query "an" matches
        // both "Anna" and "Dan".
        if (!TextUtils.isEmpty(mEtSearch.getText())) {
            newData = com.google.common.collect.Lists.newArrayList();
            for (ConfParticipant p : confInfo.getParticipants()) {
                if (p.isJtCamera()) {
                    continue;
                }
                if (p.getDisplayName().toLowerCase().contains(mEtSearch.getText().toString().toLowerCase())) {
                    newData.add(p);
                }
            }
        } else {
            newData = buildParticipantList();
        }
        adapter.setNewData(newData);
    }

    private List<ConfParticipant> buildParticipantList() {
        List<ConfParticipant> participants = com.google.common.collect.Lists.newArrayList();
        // Example: a non-chairman in chat mode 2 gets no "everyone" row, while in mode 1 they get
        // "everyone" plus the first chairman only.
        if (confInfo.getLocalParticipant().isChairman() || confInfo.getChatMode() != 2) {
            participants.add(ConfParticipant.createEveryone());
        }
        for (ConfParticipant p : confInfo.getParticipants()) {
            // In chat mode 0, or when the local user is chairman, all non-camera participants are
            // listed; otherwise only the first chairman found is listed and the loop stops.
            if (confInfo.getChatMode() == 0 || confInfo.getLocalParticipant().isChairman()) {
                if (!p.isJtCamera()) {
                    participants.add(p);
                }
            } else {
                if (p.isChairman()) {
                    participants.add(p);
                    break;
                }
            }
        }
        return participants;
    }

    /**
     * Flag changes deliberately cause no rebuild.
     */
    @Override
    public void onParticipantFlagsChanged(int index, ConfParticipant participant, int flag) {

    }

    /**
     * Each structural change rebuilds the full list so the search filter and chat-mode rules are
     * reapplied; the positions passed in are not used.
     */
    @Override
    public void onParticipantsRangeChanged(int positionStart, int itemCount, int mask) {
        refreshList();
    }

    @Override
    public void onParticipantsRemoved(int position, List<ConfParticipant> participants) {
        refreshList();
    }

    @Override
    public void onParticipantsAdded(int position, List<ConfParticipant> participants) {
        refreshList();
    }

    @Override
    public void onParticipantAdded(int addPosition, ConfParticipant addParticipant, boolean inLobby) {
        refreshList();
    }

    @Override
    public void onParticipantRemoved(int position, ConfParticipant removedParticipant, boolean inLobby) {
        refreshList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Set before dismiss so the onDestroyView path knows the result is handled here.
        itemClicked = true;
        dismiss();
        ConfParticipant p = (ConfParticipant) adapter.getItem(position);
        // A null item completes the subject without emitting a value.
        if (p == null) {
            if (resultSubject != null) {
                resultSubject.onComplete();
            }
            return;
        }
        emitResult(p);
    }

    public io.reactivex.subjects.PublishSubject<ConfParticipant> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<ConfParticipant> resultSubject) {
        this.resultSubject = resultSubject;
    }

    /**
     * Emits and then completes, so each sheet delivers at most one participant.
     */
    private void emitResult(ConfParticipant participant) {
        if (resultSubject != null) {
            resultSubject.onNext(participant);
            resultSubject.onComplete();
        }
    }

    @OnTextChanged
    void inputTextAfterChanged(Editable s) {
        mSearchClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        adapter.isUseEmpty(!TextUtils.isEmpty(s));
        refreshList();
    }
}
