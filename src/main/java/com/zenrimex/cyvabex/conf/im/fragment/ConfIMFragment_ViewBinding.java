/*
 * Connects a ConfIMFragment to its layout after the base toolbar binding. It stores the message
 * list, send-mode button, send button, input field, tips, group and bottom container in the
 * fragment's fields. Touch, debounced clicks and text changes are routed to fragment methods. The
 * listener views and the watcher are kept in v0 to v4 on this binding, and each lookup throws if
 * the id is absent or of the wrong type.
 */
package com.zenrimex.cyvabex.conf.im.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.meeting.R;

public class ConfIMFragment_ViewBinding extends BaseConfMoreFragment_ViewBinding {
    private ConfIMFragment target;

    private View v0;
    private View v1;
    private TextWatcher v2;
    private View v3;
    private View v4;

    public ConfIMFragment_ViewBinding(final ConfIMFragment target, View source) {
        // The super call binds the toolbar first; both levels search the same source view.
        super(target, source);

        this.target = target;

        // Looked up as a plain View so the same reference can take the touch listener after the
        // typed cast.
        v0 = Utils.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView' and method 'onTouch'");
        target.mRecyclerView = Utils.castView(v0, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        v0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment's boolean decides whether the touch is consumed; returning false
                // lets the list keep handling scroll.
                return target.onTouch(event);
            }
        });
        v1 = Utils.findRequiredView(source, R.id.send_by, "field 'mSendBy' and method 'onSendBy'");
        target.mSendBy = Utils.castView(v1, R.id.send_by, "field 'mSendBy'", VectorCompatTextView.class);
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a rapid double tap calls onSendBy once.
        v1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSendBy();
            }
        });
        v3 = Utils.findRequiredView(source, R.id.send, "field 'mSend' and method 'onSend'");
        target.mSend = Utils.castView(v3, R.id.send, "field 'mSend'", AppCompatImageView.class);
        v3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSend();
            }
        });
        v4 = Utils.findRequiredView(source, R.id.input, "field 'emojiEditText' and method 'inputTextAfterChanged'");
        target.emojiEditText = Utils.castView(v4, R.id.input, "field 'emojiEditText'", EmojiEditText.class);
        // Only afterTextChanged forwards the text, handing the fragment the final Editable; the
        // other two callbacks are required by TextWatcher and do nothing.
        v2 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                target.inputTextAfterChanged(s);
            }
        };
        ((TextView) v4).addTextChangedListener(v2);
        // These views get no listeners, so each is found and cast in one step.
        target.mForbidRemind = Utils.findRequiredViewAsType(source, R.id.conf_forbid_remind, "field 'mForbidRemind'", TextView.class);
        target.mChatPer = Utils.findRequiredViewAsType(source, R.id.conf_chat_per_tip, "field 'mChatPer'", TextView.class);
        target.mGroupConf = Utils.findRequiredViewAsType(source, R.id.group_conf_bottom_layout, "field 'mGroupConf'", Group.class);
        target.mBottomView = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'mBottomView'", ViewGroup.class);
    }
}
