/*
 * Builds readable log strings for conference members and event info, and maps a conference info
 * state to a localized status line.
 */
package com.zenrimex.cyvabex.conf;

import android.content.Context;

import com.zenrimex.conference.ConfEventInfo;
import com.zenrimex.conference.ConfMember;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.cyvabex.R;

public class ConfStrings {
    /**
     * convert participant info to string
     *
     * @param participant a list of participant
     * @return string
     */
    public static String participantsToString(ConfMember... participant) {
        // A null array and an empty array give the same text.
        if (participant == null || participant.length == 0) {
            return "participant[null]";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < participant.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // A null entry keeps its index, so {null, null} gives "participant(0)[null],
            // participant(1)[null]".
            if (participant[i] == null) {
                sb.append("participant(").append(i).append(")")
                        .append("[null]");
                continue;
            }
            // Each non-null member lists name, uri, chairman, joined, muted, audio, video, role
            // and member role, always in this order.
            sb.append("participant(").append(i).append(")")
                    .append("[")
                    .append("displayName='").append(participant[i].getName()).append("'")
                    .append(", ")
                    .append("userId='").append(participant[i].getUri()).append("'")
                    .append(", ")
                    .append("isChairman=").append(participant[i].isChairman())
                    .append(", ")
                    .append("isJoined=").append(participant[i].isJoined())
                    .append(", ")
                    .append("isMute=").append(participant[i].isMuted())
                    .append(", ")
                    .append("isAudio=").append(participant[i].isAudio())
                    .append(", ")
                    .append("isVideo=").append(participant[i].isVideo())
                    .append(", ")
                    .append("role=").append(participant[i].getRole())
                    .append(", ")
                    .append("type=").append(participant[i].getMemberRole());
        }
        return sb.toString();
    }

    /**
     * convert conference info to string
     *
     * @param conferenceInfo conference information
     * @return string
     */
    public static String conferenceInfoToString(ConfEventInfo conferenceInfo) {
        // Each field is joined into the string as is, so a null field appears as "null".
        if (conferenceInfo == null) {
            return "conferenceInfo[null]";
        }
        return "conferenceInfo[" +
                "title='" + conferenceInfo.getTitle() + "', " +
                "confNumber='" + conferenceInfo.getConfNumber() + "', " +
                "creator='" + conferenceInfo.getCreator() + "', " +
                "video=" + conferenceInfo.isVideo() + ", " +
                "extra='" + conferenceInfo.getExtra() + "']";
    }

    public static String getConfStatusText(Context context, ConfInfo conf) {
        String text;
        // States 1 and 2 show waiting, 3 and 4 joining, 5 an invite naming the chairman with the
        // video or voice wording, and 6 talking. Any other state returns null, which callers must
        // handle.
        switch (conf.getInfoState()) {
            case 1:
            case 2:
                text = context.getString(R.string.conf_wait_for_other);
                break;
            case 3:
            case 4:
                text = context.getString(R.string.conf_joining);
                break;
            case 5:
                text = context.getString(conf.isVideo() ? R.string.conf_video_invite : R.string.conf_invite,
                        conf.getChairmanName());
                break;
            case 6:
                text = context.getString(R.string.Talking);
                break;
            default:
                text = null;
                break;
        }
        return text;
    }
}
