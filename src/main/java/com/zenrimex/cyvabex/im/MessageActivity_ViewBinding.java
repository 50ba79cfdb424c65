/*
 * Binds a MessageActivity's view fields to views looked up by id inside a source view, and gives
 * the notification bar a debounced click handler. The constructor fills every field and throws if
 * a required id is absent or its view has the wrong type. unbind reverses this by nulling the
 * fields and detaching the listener. The binding keeps the target and notification view between
 * these calls, so unbind must follow construction and succeeds only once.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

public class MessageActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private MessageActivity target;
    /**
     * Kept so unbind can remove the click listener attached in the constructor.
     */
    private View notificationView;

    public MessageActivity_ViewBinding(final MessageActivity target, View source) {
        this.target = target;
        target.mRootView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRootView'", ViewGroup.class);
        target.mRclRootView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fl_rcl_root, "field 'mRclRootView'", ViewGroup.class);
        // Looked up once as a plain View so the same instance serves the field cast and the
        // listener; the description names both uses for the missing-id error.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.ll_notification, "field 'mLlNotification' and method 'onClickNotification'");
        target.mLlNotification = butterknife.internal.Utils.castView(view, R.id.ll_notification, "field 'mLlNotification'", LinearLayout.class);
        notificationView = view;
        // The debouncing listener suppresses repeated clicks in quick succession, so rapid taps
        // reach onClickNotification once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNotification(v);
            }
        });
        target.mLlNotificationContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_notification_content, "field 'mLlNotificationContent'", LinearLayout.class);
        target.mTvMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
        target.mIvNotificationCall = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_notification_call, "field 'mIvNotificationCall'", ImageView.class);
        target.mIvArrow = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mBottomActionPanel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bottom_action_panel, "field 'mBottomActionPanel'", BottomActionPanel.class);
        target.mChatView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_chat, "field 'mChatView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        MessageActivity target = this.target;
        // A second call throws because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRootView = null;
        target.mRclRootView = null;
        target.mLlNotification = null;
        target.mLlNotificationContent = null;
        target.mTvMessage = null;
        target.mIvNotificationCall = null;
        target.mIvArrow = null;
        target.mRecyclerView = null;
        target.mBottomActionPanel = null;
        target.mChatView = null;
        // Removing the listener drops the anonymous class's hold on the activity after unbind.
        notificationView.setOnClickListener(null);
        notificationView = null;
    }
}
