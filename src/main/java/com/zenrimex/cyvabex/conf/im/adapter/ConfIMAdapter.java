/*
 * Shows conference chat messages as sent (type 0) and received (type 1) bubbles, and decides from
 * each message's neighbours whether its row shows a time, a sender line and an avatar. Because of
 * that dependence, the insert, remove and status methods also refresh neighbouring rows where
 * needed. Every bind posts a read event for its message on RxBus. A touch listener on each bubble
 * stores the latest touch point in public fields that callers can read.
 */
package com.zenrimex.cyvabex.conf.im.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.im.event.ConfIMReadEvent;
import com.zenrimex.cyvabex.conf.im.drawable.ConfIMBubbleBackground;
import com.zenrimex.cyvabex.conf.im.util.ConfIMBeanFactory;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import java.util.List;

public class ConfIMAdapter extends BaseMultiItemQuickAdapter<ConfIMBean, BaseViewHolder> {
    /**
     * Touch point of the last touch on any message bubble, relative to the view and to the screen.
     * recordTouch overwrites these on every touch event without consuming it.
     */
    public float touchX;
    public float touchY;
    public float rawTouchX;
    public float rawTouchY;

    public ConfIMAdapter(List<ConfIMBean> data) {
        super(data);
        addItemType(0, R.layout.item_conf_im_send);
        addItemType(1, R.layout.item_conf_im_receive);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfIMBean item) {
        bindItem(helper, item);
    }

    public void onItemInserted(int position) {
        notifyItemInserted(position);
        // the previous received message's avatar visibility depends on the next item
        if (position > 0) {
            if (mData.get(position - 1).getItemType() == 1) {
                notifyItemChanged(position - 1);
            }
        }
    }

    /**
     * Builds the message with ConfIMBeanFactory and appends it at the end. Only the new row is
     * notified.
     */
    public ConfIMBean addMessage(String fromHwAcct, ConfInfo info, ConfIMBean replyConfIMBean) {
        ConfIMBean confIMBean = ConfIMBeanFactory.create(mContext, fromHwAcct, info, replyConfIMBean);
        mData.add(confIMBean);
        notifyItemInserted(mData.size() - 1);
        return confIMBean;
    }

    /**
     * After the removal, the row now at position and the row before it are rebound, because each
     * one's time, sender line and avatar depend on its neighbours.
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemChanged(position);
        if (position > 0) {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * Status 10 marks a message as sent; bindItem shows its action button only then (setGone
     * takes whether the view is visible).
     */
    public void updateItemStatus(ConfIMBean confIMBean) {
        // getCount serves as the message key, and the loop stops at the first match. With no
        // match, position stays 0 and row 0 is redrawn with no status change.
        int position = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getCount() == confIMBean.getCount()) {
                mData.get(i).setStatus(10);
                position = i;
                break;
            }
        }

        notifyItemChanged(position);
    }

    protected void bindItem(BaseViewHolder helper, ConfIMBean item) {
        ConfIMBean prev = null;
        // indexOf finds the first bean equal to item. Index 0 means there is no previous message,
        // and the last index means there is no next one.
        int index = mData.indexOf(item);
        if (index != 0) {
            prev = mData.get(index - 1);
        }
        ConfIMBean next = null;
        if (index != mData.size() - 1) {
            next = mData.get(index + 1);
        }

        View contentView = helper.getView(R.id.message_content);
        // Both bubble types use 20 dp radii apart from one 4 dp corner. Sent bubbles have it in
        // the fourth radius argument and received bubbles in the third.
        if (item.getItemType() == 0) {
            ViewCompat.setBackground(contentView, ConfIMBubbleBackground.create(
                    DensityUtils.dpToPx(mContext, 20.0F),
                    DensityUtils.dpToPx(mContext, 20.0F),
                    DensityUtils.dpToPx(mContext, 20.0F),
                    DensityUtils.dpToPx(mContext, 4.0F),
                    ColorUtils2.getAttrColor(mContext, R.attr.conf_im_send_bubble_color)));
            helper.setGone(R.id.message_action, item.getStatus() == 10)
                    .setTextColor(R.id.message_content, ContextCompat.getColor(mContext, R.color.conf_im_send_text))
                    .setImageResource(R.id.message_action, R.drawable.ic_message_action)
                    .addOnClickListener(R.id.message_action);
        } else {
            ViewCompat.setBackground(contentView, ConfIMBubbleBackground.create(
                    DensityUtils.dpToPx(mContext, 20.0F),
                    DensityUtils.dpToPx(mContext, 20.0F),
                    DensityUtils.dpToPx(mContext, 4.0F),
                    DensityUtils.dpToPx(mContext, 20.0F),
                    ContextCompat.getColor(mContext, R.color.conf_im_receive_bubble)));
            ((AvatarView) helper.getView(R.id.sender_avatar))
                    .setAvatar(item.getUrl(), item.getAvatar(), item.getThumb(), item.getName());

            // A received avatar shows only on the last message of a group, that is, when there is
            // no next message or the next one starts a new group. setVisible hides the avatar but
            // keeps its space, so the bubbles stay aligned.
            helper.setVisible(R.id.sender_avatar, needsTimestamp(item, next))
                    .setTextColor(R.id.message_content, ContextCompat.getColor(mContext, R.color.conf_im_receive_text));
        }

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // Muted sent messages show the "me" label, and muted received messages show the sender
        // name. Unmuted ones show "sent to" with the remark for sent messages, or the name for
        // received ones, followed by the private label. The colour span covers only the label's
        // own characters, counted back from the end.
        if (item.getItemType() == 0 && item.isMuted()) {
            contentBuilder.append(mContext.getString(R.string.conf_im_sender_me));
        } else {
            if (item.isMuted()) {
                contentBuilder.append(item.getName());
            } else {
                if (item.getItemType() == 0) {
                    contentBuilder.append(mContext.getString(R.string.conf_im_sent_to, item.getRemark()));
                } else {
                    contentBuilder.append(item.getName());
                }
                CharSequence resend = mContext.getText(R.string.conf_im_private);
                final String s = resend.toString();
                contentBuilder.append(s);
                contentBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.conf_im_private_text)),
                        contentBuilder.length() - s.length(), contentBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // A true flag to setGone means visible. The time shows when there is no previous message
        // or the gap to it exceeds three minutes, and the sender line shows when this message
        // starts a new group.
        helper.setText(R.id.message_content, item.getDesc())
                .setText(R.id.message_sender, contentBuilder)
                .setText(R.id.message_time, CallLogUtils.formatTimestamp(App.getContext(), item.getTimestamp(), true))
                .setGone(R.id.message_time, isTimeGapLarge(item, prev))
                .setGone(R.id.message_sender, isItemChanged(item, prev))
                .addOnLongClickListener(R.id.message_content)
                .getView(R.id.message_content)
                .setOnTouchListener(this::recordTouch);

        // Posted on every bind, including rebinds caused by notifyItemChanged, so one message can
        // be reported read more than once.
        RxBus.getInstance().post(new ConfIMReadEvent(item.getCount(), true));
    }

    private boolean recordTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();
        return false;
    }

    private boolean isTimeGapLarge(ConfIMBean iterator, ConfIMBean prevIterator) {
        // 3 * 60 * 1000 ms is three minutes. For example, timestamps 0 and 181000 differ by 181000
        // ms, so the time is shown again. A null previous message always returns true.
        return prevIterator == null || iterator.getTimestamp() - prevIterator.getTimestamp() > 3 * 60 * 1000;
    }

    private boolean isItemChanged(ConfIMBean iterator, ConfIMBean prevIterator) {
        // A new group starts on a time gap, a change of type, a change of the muted flag, a
        // different url between received messages, or a different extra between sent messages. The
        // gap test runs first, so a null previous message returns true before any field of it is
        // read.
        return isTimeGapLarge(iterator, prevIterator)
                || iterator.getItemType() != prevIterator.getItemType()
                || iterator.isMuted() != prevIterator.isMuted()
                || (iterator.getItemType() == 1 && !TextUtils.equals(iterator.getUrl(), prevIterator.getUrl()))
                || (iterator.getItemType() == 0 && !TextUtils.equals(iterator.getExtra(), prevIterator.getExtra()));
    }

    private boolean needsTimestamp(ConfIMBean iterator, ConfIMBean nextIterator) {
        // The neighbours are passed in swapped order, so the next message is tested as starting a
        // new group after this one.
        return nextIterator == null || isItemChanged(nextIterator, iterator);
    }
}
