/*
 * Turns a conference notification from the server into a ConfCommand for the app. fromNotification
 * parses the notification's conference text as one JSON object and its memberList text as an array
 * of member objects. It picks the command type from messageType and fills only the nested part
 * that type uses. userOf maps each member's user identity to a user id through the SDK engine. A
 * JSON error stops parsing where it happens, and the partly built command is still returned.
 */
package com.zenrimex.conference;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conference command as the client reports it: commandType says which of the parts is set
 * (1 lock, 2 mute of one member, 3 mute of all, 4 chairman change, 5 more info changed, 6 and 7
 * screen share start and stop, 8 delivery joined, 9 delay reminder, 10 delay, 11 hands up,
 * 12 focus, 13 role change).
 */
public class ConfCommand {

    /**
     * fromNotification sets this to 1, 2, 3, 4, 9, 10, 11, 12 or 13, or leaves it 0 when
     * messageType is unknown.
     */
    public int commandType;
    /**
     * Filled for type 2, where uri names the member, and for type 3, where uri stays null.
     */
    public MuteInfo mute;
    public RoleInfo role;
    public ChairmanInfo chairman;
    public HandsUpInfo handsUp;
    /**
     * fromNotification fills this for type 12 (focus): lockedUris holds members with isFocus 1,
     * unlockedUris all the others.
     */
    public LockChanges lockChanges;
    public LockState lockState;
    /**
     * Filled for type 10, where value holds the conference's keepDuration.
     */
    public VolumeInfo volume;

    /** A member muted or unmuted (uri), or all members (no uri); flag marks a request. */
    public static class MuteInfo {
        public String uri;
        public boolean muted;
        public boolean flag;
    }

    /** The new role of the members (uris); code and flag as the request carried them. */
    public static class RoleInfo {
        public List<String> uris;
        public int role;
        public int code;
        public boolean flag;
    }

    public static class ChairmanInfo {
        public String newUri;
        public String previousUri;
    }

    public static class HandsUpInfo {
        public List<String> handsUpUris;
        public List<String> handsDownUris;
    }

    public static class LockChanges {
        public List<String> lockedUris;
        public List<String> unlockedUris;
    }

    public static class LockState {
        public boolean locked;
    }

    public static class VolumeInfo {
        public int value;
    }

    /**
     * A command the server sent into the conference: messageType names it, conference and
     * memberList carry its values as JSON text. An unknown kind gives type 0 with no part set;
     * malformed JSON leaves the part as far as it was read.
     */
    static ConfCommand fromNotification(MtcNotification.ConfNotification.MessageInfo info) {
        ConfCommand command = new ConfCommand();
        // Any JSONException from here on ends up in the catch below; if the conference text is
        // malformed, parsing stops before the switch and the command comes back as type 0.
        try {
            // Empty or null text gives an empty object or array, so optInt reads 0 and the loops
            // run zero times.
            JSONObject conf = TextUtils.isEmpty(info.conference)
                    ? new JSONObject() : new JSONObject(info.conference);
            JSONArray members = TextUtils.isEmpty(info.memberList)
                    ? new JSONArray() : new JSONArray(info.memberList);
            // A null messageType is treated as empty and falls to the default case.
            String type = info.messageType == null ? "" : info.messageType;
            switch (type) {
                case "lock":
                    command.commandType = 1;
                    command.lockState = new LockState();
                    // Only an isConfLock of exactly 1 locks; 0, any other number or a missing key
                    // gives false.
                    command.lockState.locked = conf.optInt("isConfLock") == 1;
                    break;
                case "mute": {
                    command.commandType = 2;
                    command.mute = new MuteInfo();
                    // An empty memberList makes getJSONObject(0) throw, so the command stays type
                    // 2 with a MuteInfo whose uri is null and whose muted and flag are false,
                    // because flag is set last.
                    JSONObject member = members.getJSONObject(0);
                    command.mute.uri = userOf(member);
                    command.mute.muted = member.optInt("isMemberMute") == 1;
                    command.mute.flag = true;
                    break;
                }
                case "allMute":
                    command.commandType = 3;
                    command.mute = new MuteInfo();
                    // uri is left null: the mute applies to all members.
                    command.mute.muted = conf.optInt("isAllMute") == 1;
                    command.mute.flag = true;
                    break;
                case "changeChairman":
                    command.commandType = 4;
                    command.chairman = new ChairmanInfo();
                    // Each member with isChairman 1 becomes newUri and any other member becomes
                    // previousUri; when several match, the later one wins. For example, [A with 0,
                    // B with 1] gives previousUri A and newUri B.
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        if (member.optInt("isChairman") == 1) {
                            command.chairman.newUri = userOf(member);
                        } else {
                            command.chairman.previousUri = userOf(member);
                        }
                    }
                    break;
                case "delayRemind":
                    // Carries no part; the type alone tells the app.
                    command.commandType = 9;
                    break;
                case "delay":
                    command.commandType = 10;
                    command.volume = new VolumeInfo();
                    // optInt gives 0 when keepDuration is missing.
                    command.volume.value = conf.optInt("keepDuration");
                    break;
                case "handsUp":
                    command.commandType = 11;
                    command.handsUp = new HandsUpInfo();
                    // Both lists are created before the loop, so they are empty rather than null
                    // when memberList is empty.
                    command.handsUp.handsUpUris = new ArrayList<>();
                    command.handsUp.handsDownUris = new ArrayList<>();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        (member.optInt("isHandsUp") == 1 ? command.handsUp.handsUpUris
                                : command.handsUp.handsDownUris).add(userOf(member));
                    }
                    break;
                case "focus":
                    command.commandType = 12;
                    command.lockChanges = new LockChanges();
                    command.lockChanges.lockedUris = new ArrayList<>();
                    command.lockChanges.unlockedUris = new ArrayList<>();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        (member.optInt("isFocus") == 1 ? command.lockChanges.lockedUris
                                : command.lockChanges.unlockedUris).add(userOf(member));
                    }
                    break;
                case "changeRole":
                    command.commandType = 13;
                    command.role = new RoleInfo();
                    command.role.uris = new ArrayList<>();
                    command.role.flag = true;
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        command.role.uris.add(userOf(member));
                        // Overwritten on each pass, so after the loop role holds the last member's
                        // memberRole, or stays 0 for an empty array.
                        command.role.role = member.optInt("memberRole");
                    }
                    break;
                // Unknown kinds keep commandType 0 and leave every part null.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command;
    }

    private static String userOf(JSONObject member) {
        // A missing userIdentity is passed on as the empty string, which is what optString
        // returns.
        return SdkCoreEngine.getInstance().getUserId(member.optString("userIdentity"));
    }
}
