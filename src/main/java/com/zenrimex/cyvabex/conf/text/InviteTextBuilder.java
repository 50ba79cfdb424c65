/*
 * Chooses the text shown for a conference entry, taken from either a CallLog or a Conversation.
 * Both getInviteText overloads parse the entry's JSON content into ConfContentInfo and pass it on
 * with the sender's uid and name. buildInviteText then picks a string resource from four things:
 * the end marker, whether the sender is the current user, whether the user is included, and
 * whether the conference has video.
 */
package com.zenrimex.cyvabex.conf.text;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;

public class InviteTextBuilder {
    public static String getInviteText(Context context, CallLog callLog) {
        ConfContentInfo confContentInfo = GsonUtils.fromJson(callLog.getContent(), ConfContentInfo.class);
        assert confContentInfo != null;
        return buildInviteText(context, callLog.getSenderUid(), callLog.getSenderName(), confContentInfo);
    }

    public static String getInviteText(Context context, Conversation conversation) {
        ConfContentInfo confContentInfo = GsonUtils.fromJson(conversation.getContent(), ConfContentInfo.class);
        assert confContentInfo != null;
        return buildInviteText(context, conversation.getSenderUid(), conversation.getSenderName(), confContentInfo);
    }

    private static String buildInviteText(Context context, String uid, String displayName , ConfContentInfo confContentInfo) {
        // An end marker overrides every other field, and conf_ended takes no sender name.
        if ("confEnd".equals(confContentInfo.getMtcConfInfoContentKey())) {
            return context.getString(R.string.conf_ended);
        }
        // TextUtils.equals treats two nulls as equal. Example: a message from another user, with
        // includeMyself true in a video conference, gives conf_video_invite filled with
        // displayName.
        if (!TextUtils.equals(uid, ProfileManager.getInstance(context).getUid())) {
            if (confContentInfo.includeMyself()) {
                return context.getString((confContentInfo.isConfVideo() ? R.string.conf_video_invite : R.string.conf_invite), displayName);
            } else {
                return context.getString((confContentInfo.isConfVideo() ? R.string.conf_video_start : R.string.conf_start), displayName);
            }
        } else {
            // When the current user is the sender, the start text is returned whether or not
            // includeMyself holds.
            if (confContentInfo.includeMyself()) {
                return context.getString((confContentInfo.isConfVideo() ? R.string.conf_video_start : R.string.conf_start), displayName);
            } else {
                return context.getString((confContentInfo.isConfVideo() ? R.string.conf_video_start : R.string.conf_start), displayName);
            }
        }
    }
}
