/*
 * Turns call-log and conversation records into the icon, color, summary text and time label a list
 * row shows. The icon helpers pick a drawable from the record's type and direction. The summary
 * and preview helpers dispatch on type and fall back to a status text. That status text maps the
 * state and hang-up reason to a localized string, or passes a finished call's duration, cut to
 * whole seconds, to formatDuration. formatTimestamp chooses DateUtils flags by how far a timestamp
 * lies from the start of today; every method is static and needs a Context only to read resources.
 */
package com.zenrimex.cyvabex.calllog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.calllog.guide.GuideFinder;
import com.zenrimex.cyvabex.conf.text.InviteTextBuilder;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

//处理通话记录UI的数据逻辑
public class CallLogUtils {

    /**
     * The name a picker shows for a history: the stored friend's display name, else the uid.
     */
    public static String getDisplayName(CallLogRelation relation) {
        // An empty display name counts the same as a missing friend, so both fall back to the uid,
        // which may itself be null.
        if (relation.getServerFriend() != null
                && !TextUtils.isEmpty(relation.getServerFriend().getDisplayName())) {
            return relation.getServerFriend().getDisplayName();
        }
        return relation.getUid();
    }

    /**
     * Type 100 is checked before direction. Otherwise type 1 picks the video icon and every other
     * type the voice icon, split by incoming or outgoing; for example, an incoming log of type 1
     * gives ic_video_in. A null log gets the outgoing voice icon.
     */
    public static int getCallIcon(CallLog log) {
        if (log == null) {
            return R.drawable.ic_voice_out;
        }
        if (log.getType() == 100) {
            return R.drawable.ic_im_out;
        }
        if (log.isIncoming()) {//接收
            if (log.getType() == 1) {
                return R.drawable.ic_video_in;
            } else {
                return R.drawable.ic_voice_in;
            }
        } else {//拨打
            if (log.getType() == 1) {
                return R.drawable.ic_video_out;
            } else {
                return R.drawable.ic_voice_out;
            }
        }
    }

    /**
     * Only type 2 shows its stored content unchanged; every other type, call or not, goes through
     * getCallStatusText.
     */
    public static String getCallSummary(Context context, CallLog log) {
        if (log == null) {
            return "";
        }
        if (log.getType() == 2) {
            return log.getContent();
        } else {
            return getCallStatusText(context, log);
        }
    }

    /**
     * Has no null check, so callers must pass a log; getCallSummary and getMessagePreview both
     * check for null first. The checks run in a fixed order: the none state, then state 3, state 2
     * with its reason, state 4 and state 200; any other state is shown as a duration.
     */
    public static String getCallStatusText(Context context, CallLog log) {
        String statusText;

        if (log.isStateNone()) {
            return "";
        }
        if (log.getState() == 3) {
            statusText = context.getString(R.string.Missed);
        } else if (log.getState() == 2) {//挂断
            // Reasons 1 and 2 share the Busy text; any reason not listed, including 0, reads as
            // Canceled.
            switch (log.getReason()) {
                case 1:
                case 2:
                    statusText = context.getString(R.string.Busy);
                    break;
                case 3:
                    statusText = context.getString(R.string.No_answer);
                    break;
                case 4:
                    // The resource string is a format pattern that takes the app name from
                    // MtcDelegate.
                    statusText = String.format(context.getString(R.string.app_label_hasnot_been_installed), MtcDelegate.getAppName());
                    break;
                case 5:
                    statusText = context.getString(R.string.Offline);
                    break;
                default:
                    statusText = context.getString(R.string.Canceled);
                    break;
            }
        } else if (log.getState() == 4) {
            statusText = context.getString(R.string.Talking);
        } else if (log.getState() == 200) {
            statusText = "";
        } else {
            // The duration is divided by 1000 with truncation before formatting; for example,
            // 125400 becomes 125 seconds, which formatDuration shows as 2 minutes and 5 seconds.
            statusText = formatDuration(context, log.getDuration() / 1000);
        }
        return statusText;
    }

    /**
     * A null conversation, or one that is not missed, uses the primary text color; only missed
     * ones get the missed color.
     */
    public static int getCallTextColor(Context context, CallConversation callConversation) {
        if (callConversation == null) {
            return ContextCompat.getColor(context, R.color.text_color_primary);
        } else {
            return ContextCompat.getColor(context, callConversation.isMissed() ? R.color.call_log_item_name_missed_text_color : R.color.text_color_primary);
        }
    }

    /**
     * Same mapping as getCallIcon, except that type 100 here gives ic_calls_out instead of
     * ic_im_out.
     */
    public static int getCallRecordIcon(CallConversation callConversation) {
        if (callConversation == null) {
            return R.drawable.ic_voice_out;
        }

        if (callConversation.getType() == 100) {
            return R.drawable.ic_calls_out;
        }
        if (callConversation.isIncoming()) {//接收
            if (callConversation.getType() == 1) {
                return R.drawable.ic_video_in;
            } else {
                return R.drawable.ic_voice_in;
            }
        } else {//拨打
            if (callConversation.getType() == 1) {
                return R.drawable.ic_video_out;
            } else {
                return R.drawable.ic_voice_out;
            }
        }
    }

    /**
     * Mirrors getCallSummary for a CallConversation, handing every type except 2 to
     * getCallRecordPreview.
     */
    public static String getCallRecordSummary(Context context, CallConversation callConversation) {
        if (callConversation == null) {
            return "";
        }
        if (callConversation.getType() == 2) {
            return callConversation.getContent();
        } else {
            return getCallRecordPreview(context, callConversation);
        }
    }

    /**
     * A non-empty draft wins over everything else, and a recall (type 16 or state 108) is checked
     * before the type dispatch. Only text, name card, media and call previews get the sender
     * prefix. Types the chain does not list yield an empty string.
     */
    public static CharSequence getConversationPreview(Context context, Conversation conversation) {
        if (conversation == null) {
            return "";
        }

        String nameAndColon = "";

        // The prefix is used only for a group id with a known sender name, so one-to-one chats
        // show bare text.
        if (UserIdUtils.isGroupId(conversation.getUid()) && !TextUtils.isEmpty(conversation.getSenderName())) {
            nameAndColon = conversation.getSenderName() + ": ";
        }

        if (!TextUtils.isEmpty(conversation.getDraft())) {
            String lastEnterSubString = conversation.getDraft();
            // Keeps only the text up to the first newline and replaces that newline with "...".
            // For example, a draft of "hi\nthere" shows as "[Draft] hi...".
            int lastEnterIndex = conversation.getDraft().indexOf("\n");
            if (lastEnterIndex >= 0) {
                lastEnterSubString = conversation.getDraft().substring(0, lastEnterIndex + 1).replace("\n", "...");
            }

            String draftStr = "[" + context.getString(R.string.Draft) + "]";
            String targetStrVisible = draftStr + " " + lastEnterSubString;
            SpannableString spannable = new SpannableString(targetStrVisible);
            // The color covers only the bracketed Draft label, from index 0 to its length, and not
            // the draft text after it.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_unread_dot)), 0, draftStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else if (conversation.getType() == 16 ||
                conversation.getState() == 108) {
            // An incoming recall names its sender; an outgoing one uses a fixed string.
            if (conversation.isIncoming()) {
                return context.getString(R.string.recalled_incoming, conversation.getSenderName());
            } else {
                return context.getString(R.string.recalled_outgoing);
            }
        } else if (conversation.getType() == 2) {
            return nameAndColon + conversation.getContent();
        } else if (conversation.getType() == 5) {
            return nameAndColon + MtcUserManager.getNameCardText(conversation.getContent());
        } else if (conversation.getType() == 6) {
            return nameAndColon + "[" + context.getString(R.string.image) + "]";
        } else if (conversation.getType() == 8) {
            return nameAndColon + "[" + context.getString(R.string.video) + "]";
        } else if (conversation.getType() == 17) {
            return nameAndColon + "[" + context.getString(R.string.voice) + "]";
        } else if (conversation.getType() == 18) {
            return nameAndColon + "[" + context.getString(R.string.location) + "]";
        } else if (conversation.getType() == 4) {
            // Type 4 content is parsed as JSON into MeetingInfo, and its text is shown without the
            // sender prefix.
            return GsonUtils.fromJson(conversation.getContent(), MeetingInfo.class).getText();
        } else if (conversation.getType() == 7) {
            return conversation.isIncoming() ? context.getString(R.string.friend_request_incoming, conversation.getDisplayName()) : context.getString(R.string.friend_request_outgoing, conversation.getDisplayName());
        } else if (conversation.getType() == 9) {
            return context.getString(R.string.message_content_group_new, conversation.getContent());
        } else if (conversation.getType() == 10) {
            return context.getString(R.string.message_content_friend_invite, conversation.getDisplayName());
        } else if (conversation.getType() == 11) {
            return context.getString(R.string.message_content_friend_registered, conversation.getDisplayName());
        } else if (conversation.getType() == 12) {
            // Type 12 content is parsed as JSON, and only the parsed title is shown.
            return GsonUtils.fromJson(conversation.getContent(), ImSystemInfo.MtcImParametersKeyBean.class).getTitle();
        } else if (conversation.getType() == 13) {
            // Type 13 content is a key looked up through GuideFinder, not display text.
            return GuideFinder.findGuideByKey(context, conversation.getContent()).getText();
        } else if (conversation.getType() == 15) {
            return InviteTextBuilder.getInviteText(context, conversation);
        } else if (conversation.getType() == 19) {
            return context.getString(R.string.friend_blacklist_add, conversation.getDisplayName());
        } else if (conversation.getType() == 20) {
            return context.getString(R.string.friend_blacklist_remove, conversation.getDisplayName());
        } else if (conversation.getType() == 23) {
            return "[" + context.getString(R.string.group_invite) + "]";
        } else if (conversation.getType() == 26) {
            return context.getString(R.string.Greeting_shown_above);
        } else if (conversation.getType() == 27) {
            return context.getString(R.string.Start_chatting);
        } else if (conversation.getType() == 28) {
            return context.getString(R.string.I_have_accepted_your_friend_request);
        } else if (conversation.getType() == 0
                || conversation.getType() == 1
                || conversation.getType() == 100) {
            // Types 0, 1 and 100 are treated as calls and show the state or duration text,
            // prefixed in groups.
            return nameAndColon + getConversationStatusText(context, conversation);
        } else if (conversation.getType() == 25) {
            return getInviteMessage(context, conversation.getContent());
        }
        return "";
    }

    /**
     * Applies the same per-type mapping as getConversationPreview to a single message, but with no
     * draft check and no sender prefix. Type 7 here uses the generic Friend_request string. Every
     * type not listed, not only call types, falls through to getCallStatusText.
     */
    public static String getMessagePreview(Context context, CallLog message) {
        if (message == null) {
            return "";
        }

        if (message.getType() == 16 ||
                message.getState() == 108) {
            if (message.isIncoming()) {
                return context.getString(R.string.recalled_incoming, message.getSenderName());
            } else {
                return context.getString(R.string.recalled_outgoing);
            }
        } else if (message.getType() == 2) {
            return message.getContent();
        } else if (message.getType() == 5) {
            return MtcUserManager.getNameCardText(message.getContent());
        } else if (message.getType() == 6) {
            return "[" + context.getString(R.string.image) + "]";
        } else if (message.getType() == 18) {
            return "[" + context.getString(R.string.location) + "]";
        } else if (message.getType() == 8) {
            return "[" + context.getString(R.string.video) + "]";
        } else if (message.getType() == 17) {
            return "[" + context.getString(R.string.voice) + "]";
        } else if (message.getType() == 4) {
            return GsonUtils.fromJson(message.getContent(), MeetingInfo.class).getText();
        } else if (message.getType() == 7) {
            return context.getString(R.string.Friend_request);
        } else if (message.getType() == 12) {
            return GsonUtils.fromJson(message.getContent(), ImSystemInfo.MtcImParametersKeyBean.class).getTitle();
        } else if (message.getType() == 11) {
            return context.getString(R.string.message_content_friend_registered, message.getName());
        } else if (message.getType() == 15) {
            return InviteTextBuilder.getInviteText(context, message);
        } else if (message.getType() == 23) {
            return "[" + context.getString(R.string.group_invite) + "]";
        } else if (message.getType() == 25) {
            return getInviteMessage(context, message.getContent());
        } else if (message.getType() == 26) {
            return context.getString(R.string.Greeting_shown_above);
        } else if (message.getType() == 27) {
            return context.getString(R.string.Start_chatting);
        } else if (message.getType() == 28) {
            return context.getString(R.string.I_have_accepted_your_friend_request);
        } else {
            return getCallStatusText(context, message);
        }
    }

    /**
     * The extra string is parsed as JSON into ServerBuddyInviteInfo. An empty extra, a null parse
     * result or an empty message all give the wants_to_add_you default.
     */
    public static String getInviteMessage(Context context, String extra) {
        String message = null;

        if (!TextUtils.isEmpty(extra)) {
            ServerBuddyInviteInfo info = GsonUtils.fromJson(extra, ServerBuddyInviteInfo.class);
            if (info != null) {
                message = info.getMessage();
            }
        }

        return TextUtils.isEmpty(message) ? context.getString(R.string.wants_to_add_you) : message;
    }

    /**
     * Same state and reason mapping as getCallStatusText, but for a CallConversation. It has no
     * null check; getCallRecordSummary screens out null before calling it.
     */
    public static String getCallRecordPreview(Context context, CallConversation conversation) {
        String statusText;

        if (conversation.isStateNone()) {
            return "";
        }
        if (conversation.getState() == 3) {
            statusText = context.getString(R.string.Missed);
        } else if (conversation.getState() == 2) {//挂断
            switch (conversation.getReason()) {
                case 1:
                case 2:
                    statusText = context.getString(R.string.Busy);
                    break;
                case 3:
                    statusText = context.getString(R.string.No_answer);
                    break;
                case 4:
                    statusText = String.format(context.getString(R.string.app_label_hasnot_been_installed), MtcDelegate.getAppName());
                    break;
                case 5:
                    statusText = context.getString(R.string.Offline);
                    break;
                default:
                    statusText = context.getString(R.string.Canceled);
                    break;
            }
        } else if (conversation.getState() == 4) {
            statusText = context.getString(R.string.Talking);
        } else if (conversation.getState() == 200) {
            statusText = "";
        } else {
            statusText = formatDuration(context, conversation.getDuration() / 1000);
        }
        return statusText;
    }

    /**
     * Same mapping again for a Conversation, whose isStateNone means state 0 and whose duration is
     * endTime minus startTime. For example, a start of 1000 and an end of 62500 give 61500 ms,
     * then 61 s, which shows as 1 minute and 1 second.
     */
    public static String getConversationStatusText(Context context, Conversation conversation) {
        String statusText;

        if (conversation.isStateNone()) {
            return "";
        }
        if (conversation.getState() == 3) {
            statusText = context.getString(R.string.Missed);
        } else if (conversation.getState() == 2) {//挂断
            switch (conversation.getReason()) {
                case 1:
                case 2:
                    statusText = context.getString(R.string.Busy);
                    break;
                case 3:
                    statusText = context.getString(R.string.No_answer);
                    break;
                case 4:
                    statusText = String.format(context.getString(R.string.app_label_hasnot_been_installed), MtcDelegate.getAppName());
                    break;
                case 5:
                    statusText = context.getString(R.string.Offline);
                    break;
                default:
                    statusText = context.getString(R.string.Canceled);
                    break;
            }
        } else if (conversation.getState() == 4) {
            statusText = context.getString(R.string.Talking);
        } else if (conversation.getState() == 200) {
            statusText = "";
        } else {
            statusText = formatDuration(context, conversation.getDuration() / 1000);
        }
        return statusText;
    }

    /**
     * xx分xx秒
     */
    public static String formatDuration(Context context, long duration) {
        // The input is in seconds. Zero returns the singular seconds string filled with "0"
        // instead of an empty result.
        String result = "";
        if (duration == 0) {
            return String.format(context.getString(R.string.sec_format), String.valueOf(duration));
        } else {
            // The minutes part appears only when at least 60 seconds have passed; exactly 1 minute
            // uses the singular resource.
            long min = duration / 60;
            if (min > 0) {
                result = String.format(context.getString(min == 1 ? R.string.min_format : R.string.mins_format), String.valueOf(min));
            }
            // The seconds part is appended after the minutes and left out when it is zero. For
            // example, 120 gives only "2 mins", while 125 gives minutes followed by 5 secs.
            long sec = duration % 60;
            if (sec != 0) {
                result += String.format(context.getString(sec == 1 ? R.string.sec_format : R.string.secs_format), String.valueOf(sec));
            }
            return result;
        }
    }

    /**
     * A timestamp in the future shows only its date, and withTime is ignored for it.
     */
    public static String formatTimestamp(Context context, long timestamp, boolean withTime) {
        long now = System.currentTimeMillis();
        long diffToday = timestamp - now;
        int flags;
        if (diffToday > 0) {
            flags = DateUtils.FORMAT_SHOW_DATE;
        } else {
            final Time currentDate = new Time();
            currentDate.set(now);
            // 相对于今天零点的偏移
            diffToday = diffToday + currentDate.hour * DateUtils.HOUR_IN_MILLIS + currentDate.minute * DateUtils.MINUTE_IN_MILLIS
                    + currentDate.second * DateUtils.SECOND_IN_MILLIS;
            if (diffToday >= 0) {//今天
                flags = DateUtils.FORMAT_SHOW_TIME;
            } else if (diffToday >= -DateUtils.DAY_IN_MILLIS) {//昨天
                if (withTime) {
                    // Yesterday returns a relative string straight away, so the flags and the
                    // final formatDateTime call below are skipped.
                    return (String) DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.DAY_IN_MILLIS, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
                } else {
                    return (String) DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);
                }
            } else if (diffToday >= -6 * DateUtils.DAY_IN_MILLIS) {//最近7天
                flags = DateUtils.FORMAT_SHOW_WEEKDAY;
            } else {//超过7天
                flags = DateUtils.FORMAT_SHOW_DATE;
            }
            // Adds the clock time to the today, weekday and older cases; the today case already
            // shows it.
            if (withTime) {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
        }
        return DateUtils.formatDateTime(context, timestamp, flags);
    }

    /**
     * Only incoming voice messages (type 17) in state 100 or 99 count as unplayed; a null
     * conversation counts as played.
     */
    public static boolean isVoiceMessageUnplayed(Conversation conversation) {
        return conversation != null && conversation.isIncoming() && conversation.getType() == 17 && (conversation.getState() == 100 || conversation.getState() == 99);
    }
}
