package com.zenrimex.cyvabex.conf.im.util;

import android.content.Context;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the messages of the conference chat. A ConfIMBean holds: count the message id, itemType
 * 0 sent / 1 received, status 10 once sent, timestamp, desc the text, url / name / avatar / thumb
 * the sender's uid, name, avatar URL and local avatar path, muted true for a message to everyone,
 * extra / remark the uid and name of the one participant a private message goes to.
 */
public class ConfIMBeanFactory {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * A message the user sends now: a private answer to replyTo's sender, else to the chat target
     * of info (everyone when it has none).
     */
    public static ConfIMBean create(Context context, String text, ConfInfo info, ConfIMBean replyTo) {
        ConfParticipant self = ConfParticipant.createSelf();
        ConfIMBean bean = newBean(0, text)
                .setUrl(self.getUid())
                .setName(self.getDisplayName())
                .setAvatar(self.getThumbnailUrl());
        if (replyTo != null) {
            return bean.setMuted(false).setExtra(replyTo.getUrl()).setRemark(replyTo.getName());
        }
        ConfParticipant target = info == null ? null : info.getChatTarget();
        if (target == null || "-1".equals(target.getUid())) {
            return bean.setMuted(true);
        }
        return bean.setMuted(false).setExtra(target.getUid()).setRemark(target.getDisplayName());
    }

    /**
     * A message received now from the participant senderUid of info, to everyone or to the user
     * alone.
     */
    public static ConfIMBean create(String text, String senderUid, boolean toAll, ConfInfo info) {
        ConfParticipant sender = info == null ? null : info.findParticipant(senderUid);
        ConfIMBean bean = newBean(1, text).setUrl(senderUid).setMuted(toAll);
        if (sender != null) {
            bean.setName(sender.getDisplayName()).setAvatar(sender.getThumbnailUrl());
        }
        if (!toAll) {
            ConfParticipant self = ConfParticipant.createSelf();
            bean.setExtra(self.getUid()).setRemark(self.getDisplayName());
        }
        return bean;
    }

    private static ConfIMBean newBean(int itemType, String text) {
        return new ConfIMBean()
                .setCount(sNextId.getAndIncrement())
                .setItemType(itemType)
                .setStatus(0)
                .setTimestamp(System.currentTimeMillis())
                .setDesc(text);
    }
}
