package com.zenrimex.cyvabex.conf.im.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.im.ConfMoreActivity;
import com.zenrimex.cyvabex.conf.im.adapter.ConfIMAdapter;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;
import com.zenrimex.cyvabex.conf.more.ConfParticipantsFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.meeting.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 会议中聊天页面: the messages written on this page, the input and its send button, and "send to"
 * which names the participant written to (none for everyone) and opens the participants to pick
 * another. The send button is enabled only while the input holds more than blanks. Texts go out
 * through the conference; those received while the page shows are added below the others.
 */
public class ConfIMFragment extends BaseConfMoreFragment {

    RecyclerView mRecyclerView;
    VectorCompatTextView mSendBy;
    AppCompatImageView mSend;
    EmojiEditText emojiEditText;
    TextView mForbidRemind;
    TextView mChatPer;
    Group mGroupConf;
    ViewGroup mBottomView;

    private ConfIMAdapter adapter;
    private Disposable received;

    @Override
    protected String getTitle() {
        return getString(R.string.conf_menu_chat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_im;
    }

    @Override
    public String getPageName() {
        return "confChat";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ConfIMAdapter(new ArrayList<>());
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mSend.setEnabled(false);
        mForbidRemind.setVisibility(View.GONE);
        mChatPer.setVisibility(View.GONE);
        received = RxBus.getInstance().observeType(ConfIMBean.class).subscribe(this::onReceived);
    }

    @Override
    public void onDestroyView() {
        received.dispose();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfParticipant target = confInfo.getChatTarget();
        mSendBy.setText(target == null ? "" : getString(R.string.conf_im_sent_to, target.getDisplayName()));
    }

    /**
     * A touch on the messages closes the keyboard; the touch itself goes on to the list.
     */
    boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(requireContext());
        }
        return false;
    }

    void onSendBy() {
        ((ConfMoreActivity) requireActivity()).showFragment(new ConfParticipantsFragment());
    }

    /**
     * The text goes to the chat target (everyone when none) through the conference; the message
     * is marked sent (status 10) once the engine takes it.
     */
    void onSend() {
        String text = emojiEditText.getText() == null ? "" : emojiEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ConfIMBean bean = adapter.addMessage(text, confInfo, null);
        if (ConfManager.getInstance().getSdk().sendText(bean.isMuted() ? null : bean.getExtra(), text)) {
            adapter.updateItemStatus(bean);
        }
        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        emojiEditText.setText(null);
    }

    /**
     * A text received while the page shows is added at the end.
     */
    private void onReceived(ConfIMBean bean) {
        adapter.getData().add(bean);
        adapter.onItemInserted(adapter.getData().size() - 1);
        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    void inputTextAfterChanged(Editable s) {
        mSend.setEnabled(s != null && !TextUtils.isEmpty(s.toString().trim()));
    }
}
