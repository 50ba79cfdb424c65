/*
 * Collects the string values for the operations in this package: setup, account and login actions,
 * conference control, media toggles, video rendering, statistics and logging. Because the
 * constants sit in an interface, each field is implicitly public, static and final. That makes
 * them compile-time constants, so they can be used directly as switch case labels.
 */
package com.zenrimex.jcmanager.fluttermethod;

public interface ChannelMethodName {
    /**
     * The string value, not the constant name, is what has to match on the other side. Renaming a
     * constant is harmless, but changing its value breaks any sender that still uses the old text.
     */
    String INIT = "initialize";
    String UNINIT = "uninitialize";
    String SET_SERVER_URL = "setServerUrl";
    String SET_APP_KEY = "setAppKey";

    String GUEST_LOGIN = "guestLogin";
    String ACCOUNT_LOGIN = "accountLogin";
    String REGISTER_ACCOUNT = "registerAccount";
    String QUERY_ACCOUNT = "queryAccount";
    String LOGOUT = "logout";
    String SET_ACCOUNT_PROPERTY = "setAccountProperty";
    String FETCH_PASSWORD = "fetchPassword";
    String CHANGE_PASSWORD = "changePassword";
    String RESET_PASSWORD = "resetPassword";
    String REQUEST_AUTH_CODE = "requestAuthCode";

    String GET_ACCOUNT_PROPERTY = "getAccountProperty";

    String CREATE_CONFERENCE = "createConference";
    String JOIN_CONFERENCE = "joinConference";
    String LEAVE_CONFERENCE = "leaveConference";
    String STOP_CONFERENCE = "stopConference";

    String SEARCH_CONFERENCE = "searchConference";
    String CONFERENCE_INVITE = "conferenceInvite";
    String CONFERENCE_KICK = "conferenceKick";
    String CHANGE_CHAIRMAN = "changeChairman";
    String MUTE_ALL = "muteAll";
    String MUTE_PARTICIPANT = "muteParticipant";
    /**
     * The value is "handUpParticipant", longer than the constant name, so match against the value.
     */
    String HAND_PARTICIPANT = "handUpParticipant";
    String UPLOAD_FILE = "uploadFile";
    String GENERATE_DOODLE_ACTION = "generateDoodleAction";


    String SEND_MESSAGE = "sendMessage";
    String UPLOAD_AUDIO = "uploadAudio";
    String UPLOAD_VIDEO = "uploadVideo";

    String SET_FOREGROUND = "setForeground";


    String ENABLE_CAMERA = "enableCamera";
    String ENABLE_MICROPHONE = "enableMicrophone";
    String ENABLE_AUDIO_OUTPUT = "enableAudioOutput";
    String ENABLE_SPEAKER = "enableSpeaker";
    String ENABLE_SCREEN_SHARE = "enableScreenShare";

    String SET_CUSTOM_PROPERTY = "setCustomProperty";
    String GET_CUSTOM_PROPERTY = "getCustomProperty";

    String GET_CONFERENCE_INFO = "getConferenceInfo";
    String GET_MY_USER_ID = "getMyUserId";
    String SWITCH_CAMERA = "switchCamera";
    String GET_PARTICIPANT = "getParticipant";

    String START_NATIVE_VIDEO = "startNativeVideo";
    String STOP_NATIVE_VIDEO = "stopNativeVideo";
    String REQUEST_VIDEO = "requestVideo";
    String REQUEST_SCREEN_VIDEO = "requestScreenVideo";
    String EXCHANGE_CANVAS = "exchangeCanvas";

    String UPLOAD_LOG = "uploadLog";
    /**
     * These values are "logInfo" and "logError", which are worded differently from the constant
     * names.
     */
    String PRINT_INFO_LOG = "logInfo";
    String PRINT_ERROR_LOG = "logError";

    String INIT_OK = "initOk";

    String GET_STATISTICS = "getStatistics";
}
