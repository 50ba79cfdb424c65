/*
 * Turns event objects into plain maps and pushes them to a Flutter EventChannel sink. onSendEvent
 * reads the event's type string and picks a branch. It serializes the event to JSON with Gson and
 * parses that JSON straight back as a Map<String, Object>. It then hands the map to sendEvent,
 * which delivers it only when a sink is present. A fresh Gson and map are built on each call, and
 * the class keeps no state besides its log tag.
 */
package com.zenrimex.jcmanager.fluttermethod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenrimex.jcmanager.jcinit.jcevent.JCChangeChairmanEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCClientStateChangeEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCDoodleActionEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCFileResultEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCFileUpdateEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCHandEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCInviteReceivedEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCLeaveConferenceEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCLogoutEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCMuteEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCNetChangeEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpJoinEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpLeaveEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpUpdateEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.VideoRenderDidStartEvent;
import com.zenrimex.jcmanager.utils.LogUtil;
import com.zenrimex.jcmanager.utils.MapTypeAdapter;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use this class without creating an instance.
 */
public class JCEventChannel {

    private static final String TAG = "JCEventChannel";

    /**
     * The event must be non-null, and for the branches that cast, its getEventType() string must
     * match its concrete class. For example, type "LOGOUT" on anything other than a JCLogoutEvent
     * throws ClassCastException before anything is sent.
     */
    public static void onSendEvent(EventChannel.EventSink eventSink, JCEvent event) {
        LogUtil.i(TAG, "onSendEvent:" + event.getEventType());
        // Starts as an empty map, so an unmatched type reaches the default branch and sends {}
        // rather than null.
        Map<String, Object> sendMap = new HashMap<>();
        // Registers MapTypeAdapter for Map<String, Object>, so the fromJson calls below build
        // their maps through that adapter instead of Gson's default map handling.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter((new TypeToken<Map<String, Object>>() {}).getType(), new MapTypeAdapter())
                .create();
        // Every branch does the same JSON round trip, and the casts only state the expected class.
        // Gson's toJson(Object) serializes by runtime class, so the resulting map holds the
        // subclass fields whether or not the event was cast.
        switch (event.getEventType()) {
            case "FILE_UPDATE":
                JCFileUpdateEvent jcFileUpdateEvent = (JCFileUpdateEvent) event;
                // For a FILE_UPDATE event, toJson produces a JSON object of the event's serialized
                // fields. fromJson turns that object back into a map keyed by those field names,
                // and this map is what Flutter receives.
                sendMap = gson.fromJson(gson.toJson(jcFileUpdateEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "FILE_RESULT":
                JCFileResultEvent jcFileResultEvent = (JCFileResultEvent) event;
                sendMap = gson.fromJson(gson.toJson(jcFileResultEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CLIENT_STATE_CHANGE":
                JCClientStateChangeEvent changeEvent = (JCClientStateChangeEvent) event;
                sendMap = gson.fromJson(gson.toJson(changeEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "LOGOUT":
                JCLogoutEvent jsLogout = (JCLogoutEvent) event;
                sendMap = gson.fromJson(gson.toJson(jsLogout),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_PARTP_JOIN":
                JCPartpJoinEvent pJoinEvent = (JCPartpJoinEvent) event;
                sendMap = gson.fromJson(gson.toJson(pJoinEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_PARTP_UPDATE":
                JCPartpUpdateEvent pUpdateEvent = (JCPartpUpdateEvent) event;
                sendMap = gson.fromJson(gson.toJson(pUpdateEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_MUTE":
                JCMuteEvent muteEvent = (JCMuteEvent) event;
                sendMap = gson.fromJson(gson.toJson(muteEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            // There is no cast here, so any event class is accepted for this type. The map still
            // carries whatever fields the concrete event holds.
            case "CONFERENCE_ALLMUTE":
                sendMap = gson.fromJson(gson.toJson(event),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_CHANGE_CHAIRMAN":
                JCChangeChairmanEvent changeChairmanEvent = (JCChangeChairmanEvent) event;
                sendMap = gson.fromJson(gson.toJson(changeChairmanEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_HAND":
                JCHandEvent handEvent = (JCHandEvent) event;
                sendMap = gson.fromJson(gson.toJson(handEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "CONFERENCE_PARTP_LEAVE":
                JCPartpLeaveEvent pLeaveEvent = (JCPartpLeaveEvent) event;
                sendMap = gson.fromJson(gson.toJson(pLeaveEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "INVITE_RECEIVED":
                JCInviteReceivedEvent inviteReceivedEvent = (JCInviteReceivedEvent) event;
                sendMap = gson.fromJson(gson.toJson(inviteReceivedEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "LEAVE_CONFERENCE":
                JCLeaveConferenceEvent leaveConferenceEvent = (JCLeaveConferenceEvent) event;
                sendMap = gson.fromJson(gson.toJson(leaveConferenceEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            // SCREEN_SHARE_START, SCREEN_SHARE_STOP and COMMANDINFO_CUSTOM_PROPERTY_CHANGED also
            // skip the cast, with the same effect as CONFERENCE_ALLMUTE.
            case "SCREEN_SHARE_START":
                sendMap = gson.fromJson(gson.toJson(event),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "SCREEN_SHARE_STOP":
                sendMap = gson.fromJson(gson.toJson(event),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "COMMANDINFO_CUSTOM_PROPERTY_CHANGED":
                sendMap = gson.fromJson(gson.toJson(event),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "DOODLE_ACTION":
                JCDoodleActionEvent doodleActionEvent = (JCDoodleActionEvent) event;
                sendMap = gson.fromJson(gson.toJson(doodleActionEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());

                break;
            case "NET_STATE_CHANGE":
                JCNetChangeEvent netChangeEvent = (JCNetChangeEvent) event;
                sendMap = gson.fromJson(gson.toJson(netChangeEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;
            case "VIDEO_RENDER_DID_START":
                VideoRenderDidStartEvent videoRenderDidStartEvent = (VideoRenderDidStartEvent) event;
                sendMap = gson.fromJson(gson.toJson(videoRenderDidStartEvent),
                        new TypeToken<Map<String, Object>>() {}.getType());
                break;

            // Unknown types are not rejected: sendMap stays the empty HashMap, and it is still
            // passed to sendEvent below.
            default:
                // ignore
                break;
        }

        sendEvent(eventSink, sendMap);

        sendMap.clear();
    }

    /**
     * Its only caller is onSendEvent, so the object is always the map built there.
     */
    private static void sendEvent(EventChannel.EventSink eventSink, Object object) {
        // With a null sink the event is dropped and only an error is logged; no exception reaches
        // the caller.
        if (eventSink != null) {
            eventSink.success(object);
            LogUtil.i(TAG, "sendEventToFlutter:"+object);
        } else {
            LogUtil.e(TAG, "===== FlutterEventChannel.eventSink 为空 =====");
        }
    }
}
