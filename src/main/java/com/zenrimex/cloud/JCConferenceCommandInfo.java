/*
 * Turns one received conference command notification into a typed record. The private constructor
 * takes the operator id from the notification's uri, then parses the conference text as a JSON
 * object and the member list as a JSON array. It picks a type from the command's type string and
 * fills only the matching sub-object; every other sub-object stays null, so callers must check
 * type before reading one. Single mute and all-mute both use commandMute. Instances come from the
 * static create factory.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令类，会议中推送的会议信息
 */
public class JCConferenceCommandInfo implements MtcConf2Constants {

    /**
     * 类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface JCConferenceCommandType {
    }

    /**
     * 无类型
     */
    public static final int COMMANDINFO_NONE = 0;

    /**
     * 会议锁定
     */
    public static final int COMMANDINFO_LOCK = 1;

    /**
     * 会议单人静音
     */
    public static final int COMMANDINFO_MUTE = 2;

    /**
     * 全员静音
     */
    public static final int COMMANDINFO_ALLMUTE = 3;

    /**
     * Set for the "changeChairman" command; the user ids are in commandChangeChairman.
     */
    public static final int COMMANDINFO_CHANGE_CHAIRMAN = 4;

    public static final int COMMANDINFO_CUSTOM_PROPERTY_CHANGED = 5;

    public static final int COMMANDINFO_SCREEN_SHARE_START = 6;

    public static final int COMMANDINFO_SCREEN_SHARE_STOP = 7;

    public static final int COMMANDINFO_DELIVERY_JOIN = 8;

    /**
     * Set for "delayRemind"; no sub-object is filled for this type.
     */
    public static final int COMMANDINFO_DELAY_REMIND = 9;

    /**
     * Set for "delay"; the length is in commandDelay.duration.
     */
    public static final int COMMANDINFO_DELAY = 10;

    /**
     * 关注指定参会者
     */
    public static final int COMMANDINFO_FOCUS = 11;

    /**
     * 请求发言
     */
    public static final int COMMANDINFO_HANDUP = 12;

    /**
     * Stays COMMANDINFO_NONE when both JSON parts are empty or the type string matches none of the
     * handled commands.
     */
    public @JCConferenceCommandType
    int type = COMMANDINFO_NONE;

    /**
     * Filled before any JSON parsing, so it is set even when the constructor returns early or
     * parsing fails.
     */
    public String operatorUserId;

    public CommandLock commandLock;

    /**
     * Shared by COMMANDINFO_MUTE and COMMANDINFO_ALLMUTE; for all-mute its userId stays null.
     */
    public CommandMute commandMute;

    public CommandChangeChairman commandChangeChairman;

    public CommandDelay commandDelay;

    public CommandFocus commandFocus;

    public CommandHandUp commandHandUp;

    /**
     * The constructor always sets result to true, for both single mute and all-mute.
     */
    public static class CommandMute {
        public String userId;
        public boolean mute;
        public boolean result;
    }

    /**
     * Filled from the member list by each member's isChairman flag; when several members are not
     * chairman, the last one read wins for previousChairmanUserId.
     */
    public class CommandChangeChairman {
        public String currentChairmanUserId;
        public String previousChairmanUserId;
    }

    /**
     * Each list is created only when a member falls into it, so either list can be null rather
     * than empty.
     */
    public class CommandHandUp {
        public List<String> handUpParticipantUserId;
        public List<String> cancelHandUpParticipantUserId;
    }

    public class CommandLock {
        public boolean lock;
    }

    public class CommandDelay {
        public int duration;
    }

    /**
     * Like CommandHandUp, each list stays null until a member with that focus state is found.
     */
    public class CommandFocus {
        public List<String> focusParticipantUserId;
        public List<String> cancelFocusParticipantUserId;
    }

    /**
     * Leaves type at COMMANDINFO_NONE and every sub-object null.
     */
    JCConferenceCommandInfo() {
    }

    private JCConferenceCommandInfo(JCNotify.Conf2.CommandReceived commandReceived) {
        type = COMMANDINFO_NONE;
        operatorUserId = MtcEngine.getInstance().userUriToUserId(commandReceived.uri);

        try {
            // With neither conference data nor members there is nothing to parse, so type stays
            // NONE and only operatorUserId is set.
            if (TextUtils.isEmpty(commandReceived.conference) &&
                    TextUtils.isEmpty(commandReceived.memberList)) return;

            // Defaults to an empty object, so the optInt reads below return 0; for example, a lock
            // command with no conference data gives lock false.
            JSONObject conf = new JSONObject();
            if (!TextUtils.isEmpty(commandReceived.conference)) {
                conf = new JSONObject(commandReceived.conference);
            }

            JSONArray jsonArray = null;
            if (!TextUtils.isEmpty(commandReceived.memberList)) {
                jsonArray = new JSONArray(commandReceived.memberList);
            }

            // Each comparison calls equals on commandReceived.type, so the type string must be
            // non-null once either JSON part is present.
            if (commandReceived.type.equals("lock")) {
                type = COMMANDINFO_LOCK;
                commandLock = new CommandLock();

                int isConfLock = conf.optInt("isConfLock");
                // Only the value 1 means locked; 0, a missing key or any other number gives false.
                commandLock.lock = isConfLock == 1;
            } else if (commandReceived.type.equals("mute")) {
                type = COMMANDINFO_MUTE;
                commandMute = new CommandMute();

                // Only the first entry of the member list is read for a single-member mute.
                JSONObject member = jsonArray.getJSONObject(0);
                int isMemberMute = member.optInt("isMemberMute");
                commandMute.mute = isMemberMute == 1;
                commandMute.userId = MtcEngine.getInstance().userUriToUserId(member.optString("userIdentity"));
                commandMute.result = true;

            } else if (commandReceived.type.equals("allMute")) {
                type = COMMANDINFO_ALLMUTE;
                commandMute = new CommandMute();

                int isAllMute = conf.optInt("isAllMute");
                commandMute.mute = isAllMute == 1;
                commandMute.result = true;

            } else if (commandReceived.type.equals("changeChairman")) {
                type = COMMANDINFO_CHANGE_CHAIRMAN;
                commandChangeChairman = new CommandChangeChairman();

                // Sorts each member by isChairman. For example, [{isChairman:1, userIdentity:A},
                // {isChairman:0, userIdentity:B}] gives current A and previous B, after both uris
                // are converted to user ids.
                for (int i = 0; i < jsonArray.length(); i++) {
                    int isChairman = jsonArray.getJSONObject(i).optInt("isChairman");
                    if (isChairman == 1) {
                        commandChangeChairman.currentChairmanUserId =
                                MtcEngine.getInstance().userUriToUserId(jsonArray.getJSONObject(i).optString("userIdentity"));

                    } else {
                        commandChangeChairman.previousChairmanUserId =
                                MtcEngine.getInstance().userUriToUserId(jsonArray.getJSONObject(i).optString("userIdentity"));

                    }
                }


            } else if (commandReceived.type.equals("delayRemind")) {
                type = COMMANDINFO_DELAY_REMIND;
            } else if (commandReceived.type.equals("delay")) {
                type = COMMANDINFO_DELAY;
                commandDelay = new CommandDelay();

                // Taken from keepDuration in the conference data; it is 0 when the key is missing.
                commandDelay.duration = conf.optInt("keepDuration");
            } else if (commandReceived.type.equals("focus")) {
                type = COMMANDINFO_FOCUS;
                commandFocus = new CommandFocus();

                // Each member goes into the focus list when isFocus is 1, and into the cancel list
                // otherwise, including when the flag is missing.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject member = jsonArray.getJSONObject(i);
                    final String userId = MtcEngine.getInstance().userUriToUserId(member.optString("userIdentity"));
                    boolean isFocus = member.optInt("isFocus") == 1;
                    if (isFocus) {
                        if (commandFocus.focusParticipantUserId == null) {
                            commandFocus.focusParticipantUserId = new ArrayList<>();
                        }
                        commandFocus.focusParticipantUserId.add(userId);

                    } else {
                        if (commandFocus.cancelFocusParticipantUserId == null) {
                            commandFocus.cancelFocusParticipantUserId = new ArrayList<>();
                        }
                        commandFocus.cancelFocusParticipantUserId.add(userId);
                    }
                }

            } else if (commandReceived.type.equals("handsUp")) {
                type = COMMANDINFO_HANDUP;
                commandHandUp = new CommandHandUp();

                // Works like the focus loop, splitting members on isHandsUp == 1.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject member = jsonArray.getJSONObject(i);
                    final String userId = MtcEngine.getInstance().userUriToUserId(member.optString("userIdentity"));
                    boolean isHandsUp = member.optInt("isHandsUp") == 1;
                    if (isHandsUp) {
                        if (commandHandUp.handUpParticipantUserId == null) {
                            commandHandUp.handUpParticipantUserId = new ArrayList<>();
                        }
                        commandHandUp.handUpParticipantUserId.add(userId);
                    } else {
                        if (commandHandUp.cancelHandUpParticipantUserId == null) {
                            commandHandUp.cancelHandUpParticipantUserId = new ArrayList<>();
                        }
                        commandHandUp.cancelHandUpParticipantUserId.add(userId);
                    }
                }

            }

        } catch (JSONException e) {
            // The error is only printed. The object keeps whatever was set before the failure, so
            // type can already be set while its sub-object is only partly filled.
            e.printStackTrace();
        }
    }

    /**
     * The only way to build an instance from a notification, since the parsing constructor is
     * private.
     */
    static JCConferenceCommandInfo create(JCNotify.Conf2.CommandReceived commandReceived) {
        return new JCConferenceCommandInfo(commandReceived);
    }
}
