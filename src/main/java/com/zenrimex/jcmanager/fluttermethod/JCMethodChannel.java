/*
 * Routes each Flutter method-channel call to the matching JCManager operation, or to LogUtil or
 * JCLog for logging, and answers through the supplied MethodChannel.Result. The class keeps no
 * state of its own: every case fetches the JCManager singleton through getInstance and reads its
 * inputs by key from the MethodCall. Calls that JCManager answers directly reply at once with a
 * Boolean, String or null. Calls that take a JCManager.Callback hand the Result to that callback,
 * and the reply is sent only when JCManager invokes mtcCallback. Objects the channel codec cannot
 * carry are turned into JSON strings or Gson-built maps before replying.
 */
package com.zenrimex.jcmanager.fluttermethod;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenrimex.cloud.JCConferenceInviteInfo;
import com.zenrimex.cloud.JCConferenceParticipant;
import com.zenrimex.cloud.JCDoodleAction;
import com.zenrimex.cloud.JCLog;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.jcmanager.jcinit.JCManager;
import com.zenrimex.jcmanager.utils.InfoHelpers;
import com.zenrimex.jcmanager.utils.LogUtil;
import com.zenrimex.jcmanager.utils.MapTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
//当Flutter调用Native时，在这个类里实现对Flutter方法名的监听
//

public class JCMethodChannel {

    /**
     * Dispatches on call.method, and only the initialize case reads context. Each case pulls its
     * named arguments, calls one operation, and then either replies itself or leaves the reply to
     * a callback. Argument casts are checked only at run time. An int or boolean argument that is
     * absent unboxes null and throws NullPointerException, and a value of another type throws
     * ClassCastException. In both cases the exception leaves onMethodCall before any reply is
     * sent.
     */
    public static void onMethodCall(MethodCall call, MethodChannel.Result methodResult,Context context) {
        // A String switch compares method names with equals, so names are case-sensitive, and any
        // name without a case falls to default.
        switch (call.method) {
            case "initialize": {
                String appKey = (String) call.argument("appKey");
                // The application context is passed, not the caller's context, so JCManager
                // receives a context tied to the app's lifetime rather than to a single activity.
                boolean result = JCManager.getInstance().initialize(context.getApplicationContext(), appKey);
                methodResult.success(result);
                break;
            }
            case "uninitialize": {
                JCManager.getInstance().uninitialize();
                // Replying with null only tells the Dart side the call finished, because
                // uninitialize returns nothing to forward.
                methodResult.success(null);
                break;
            }
            case "initOk": {
                boolean result = JCManager.getInstance().initOK();
                methodResult.success(result);
                break;
            }
            case "setAppKey": {
                String appKey = (String) call.argument("appKey");
                boolean result = JCManager.getInstance().setAppKey(appKey);
                methodResult.success(result);
                break;
            }
            case "setServerUrl": {
                String serverUrl = (String) call.argument("serverUrl");
                boolean ret = JCManager.getInstance().setServerUrl(serverUrl);
                methodResult.success(ret);
                break;
            }
            case "queryAccount": {
                String account = (String) call.argument("account");
                String accountType = (String) call.argument("accountType");
                // The reply is deferred: queryAccount registers the callback, break runs straight
                // away, and methodResult.success fires only when JCManager calls mtcCallback. The
                // reply is a map of result (Boolean) and reason (Integer), and ext is dropped.
                JCManager.getInstance().queryAccount(account, accountType, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "requestAuthCode": {
                // The standard message codec delivers a Dart int that fits in 32 bits as an
                // Integer, which this cast unboxes. A larger value arrives as a Long and makes the
                // cast throw ClassCastException.
                int requestAuthCodeType = (int) call.argument("requestAuthCodeType");
                String accountType = (String) call.argument("accountType");
                String account = (String) call.argument("account");
                String template = (String) call.argument("template");
                JCManager.getInstance().requestAuthCode(requestAuthCodeType, accountType, account, template, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "registerAccount": {
                String accountType = (String) call.argument("accountType");
                String account = (String) call.argument("account");
                String authCode = (String) call.argument("authCode");
                String password = (String) call.argument("password");
                // JCManager.registerAccount takes authCode before account, which is the reverse of
                // the order the two values are read in above.
                JCManager.getInstance().registerAccount(accountType, authCode, account, password, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "guestLogin": {
                String userId = (String) call.argument("userId");
                String displayName = (String) call.argument("password");
                JCManager.getInstance().guestLogin(userId, displayName, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "accountLogin": {
                String account = (String) call.argument("account");
                String password = (String) call.argument("password");
                String accountType = (String) call.argument("accountType");
                // autoLogin must be sent as a Dart bool. If the key is missing, the unboxing cast
                // throws before accountLogin is called.
                boolean autoLogin = (boolean) call.argument("autoLogin");
                JCManager.getInstance().accountLogin(account, password, accountType, autoLogin, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "fetchPassword": {
                String accountType = (String) call.argument("accountType");
                String authCode = (String) call.argument("authCode");
                String account = (String) call.argument("account");
                JCManager.getInstance().fetchPassword(accountType, authCode, account, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        // The reply keeps ext under "data", so the Dart side gets whatever string
                        // fetchPassword reports, in addition to result and reason.
                        map.put("data", ext);
                        methodResult.success(map);
                    }
                });

                break;
            }
            case "resetPassword": {
                String accountType = (String) call.argument("accountType");
                String authCode = (String) call.argument("authCode");
                String account = (String) call.argument("account");
                String password = (String) call.argument("password");
                JCManager.getInstance().resetPassword(accountType, authCode, account, password, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "changePassword": {
                String oldPassword = (String) call.argument("oldPassword");
                String newPassword = (String) call.argument("newPassword");
                JCManager.getInstance().changePassword(oldPassword, newPassword, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "uploadFile": {
                String path = (String) call.argument("path");
                // uploadFile runs synchronously and returns the storage item directly, so this
                // case replies without a callback.
                JCStorageItem item = JCManager.getInstance().uploadFile(path);
                // The Gson instance registers MapTypeAdapter for Map<String, Object>, so the parse
                // below goes through that adapter rather than Gson's default map handling.
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                        }.getType(), new MapTypeAdapter())
                        .create();
                // The item is serialized to JSON and parsed back into a Map. The standard codec
                // cannot encode a JCStorageItem, but it can encode a map of plain values.
                String json = gson.toJson(item);
                Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
                }.getType());
                methodResult.success(map);
                break;
            }
            case "setAccountProperty": {
                String key = (String) call.argument("key");
                String value = (String) call.argument("value");
                JCManager.getInstance().setAccountProperty(key, value, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "getAccountProperty": {
                String key = (String) call.argument("key");
                JCManager.getInstance().getAccountProperty(key, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        // Like fetchPassword, this reply forwards ext as "data", because the
                        // property value comes back in ext rather than through result.
                        map.put("data", ext);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "getMyUserId": {
                // The user id is returned synchronously as a plain String, so the Dart side
                // receives it unwrapped rather than in a result/reason map.
                String userId = JCManager.getInstance().getUserId();
                methodResult.success(userId);
                break;
            }

            case "logout": {
                JCManager.getInstance().logout(new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "searchConference": {
                // This case reads the key "ConferenceId" with a capital C. Map lookup is
                // case-sensitive, so the Dart side must send exactly that spelling.
                String conferenceId = (String) call.argument("ConferenceId");
                JCManager.getInstance().queryConf(conferenceId, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        map.put("data", ext);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "createConference": {
                // capacity, maxResolution and VideoSquare are unboxed to int, so each must be
                // present and sent as a 32-bit Dart int. The two capitalised keys must match
                // exactly.
                int capacity = (int) call.argument("capacity");
                int maxResolution = (int) call.argument("maxResolution");
                String password = (String) call.argument("password");
                String conferenceId = (String) call.argument("ConferenceId");
                int videoSquare = (int) call.argument("VideoSquare");
                String partDisplayName = (String) call.argument("partDisplayName");
                // createConf takes conferenceId before password, which is the reverse of the order
                // they are read in. The callback forwards ext as "data", alongside result and
                // reason.
                JCManager.getInstance().createConf(capacity, maxResolution, conferenceId, password, videoSquare, partDisplayName, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        map.put("data", ext);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "joinConference": {
                // joinConference reads "conferenceId" in lower camel case, unlike searchConference
                // and createConference above.
                String conferenceId = (String) call.argument("conferenceId");
                int partType = (int) call.argument("partType");
                String password = (String) call.argument("password");
                String partDisplayName = (String) call.argument("partDisplayName");
                JCManager.getInstance().joinConf(conferenceId, partType, password, partDisplayName, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "getConferenceInfo": {
                // The conference info object is sent as a JSON string that the Dart side must
                // decode. With a default Gson, null fields are left out of that JSON.
                String json = new Gson().toJson(JCManager.getInstance().getConferenceInfo());
                methodResult.success(json);
                break;
            }

            case "getStatistics": {
                // The statistics go back as a JSON string built the same way as the conference
                // info, not as a map.
                String json = new Gson().toJson(JCManager.getInstance().getStatistics());
                methodResult.success(json);
                break;
            }
            case "setCustomProperty": {
                String key = (String) call.argument("key");
                String value = (String) call.argument("value");
                boolean result = JCManager.getInstance().setCustomProperty(key, value);
                methodResult.success(result);
                break;
            }
            case "getCustomProperty": {
                String key = (String) call.argument("key");
                String data = JCManager.getInstance().getCustomProperty(key);
                methodResult.success(data);
                break;
            }
            case "getParticipant": {
                String userId = (String) call.argument("userId");
                JCConferenceParticipant participant = JCManager.getInstance().getParticipant(userId);
                // Gson.toJson(null) yields the text "null". So if getParticipant finds no one, the
                // Dart side receives the string "null" rather than a null value.
                String result = new Gson().toJson(participant);
                methodResult.success(result);
                break;
            }
            case "conferenceInvite": {
                // The cast to List<Map> is unchecked. A missing list throws NullPointerException
                // at the for loop, while an empty list builds no invites and still calls
                // confInvite with an empty list.
                List<Map> inviteInfos = (List<Map>) call.argument("conferenceInviteInfos");
                List<JCConferenceInviteInfo> invites = new ArrayList<>();
                for (Map mapInfo : inviteInfos) {
                    // Both userId and expandInfo must be present in every map, or toString throws
                    // NullPointerException. toString turns non-string values into text, so a Dart
                    // int 42 becomes "42".
                    JCConferenceInviteInfo info = JCConferenceInviteInfo.create(mapInfo.get("userId").toString(), mapInfo.get("expandInfo").toString());
                    invites.add(info);
                }
                // The invites reach confInvite in the same order as the maps in the Dart list. The
                // reply comes later, through the callback.
                JCManager.getInstance().confInvite(invites, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "conferenceKick": {
                List<Map> kickInfos = (List<Map>) call.argument("conferenceKickInfos");
                List<JCConferenceParticipant> kicks = new ArrayList<>();
                for (Map mapInfo : kickInfos) {
                    // Each map is written to JSON and read back by InfoHelpers.fromJson into a
                    // JCConferenceParticipant. The JSON text bridges the loose channel map to the
                    // typed object, and a new Gson is built for every entry.
                    String json = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mapInfo);
                    JCConferenceParticipant kick = InfoHelpers.fromJson(json, JCConferenceParticipant.class);
                    kicks.add(kick);
                }
                // Unlike conferenceInvite, kicking is synchronous. The Boolean from confKick is
                // replied at once, after the whole list has been converted.
                boolean result = JCManager.getInstance().confKick(kicks);
                methodResult.success(result);
                break;
            }
            case "muteAll": {
                boolean result = JCManager.getInstance().muteAll();
                methodResult.success(result);
                break;
            }
            case "muteParticipant": {
                String userId = (String) call.argument("userId");
                boolean result = JCManager.getInstance().muteParticipant(userId);
                methodResult.success(result);
                break;
            }
            case "changeChairman": {
                String userId = (String) call.argument("userId");
                JCManager.getInstance().changeChairman(userId, new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "handUpParticipant": {
                // The cast to List<String> is unchecked, so the element types are not verified
                // here. isHandUp must be present as a bool, or unboxing throws.
                List<String> ids = (List<String>) call.argument("uidList");
                boolean isHandUp = (boolean) call.argument("isHandUp");
                boolean result = JCManager.getInstance().handUpParticipant(ids, isHandUp);
                methodResult.success(result);
                break;
            }
            case "uploadAudio":{
                // The method name is uploadAudio, but the flag is read from the key "enableAudio"
                // and passed to enableUploadAudioStream.
                boolean enable = (boolean) call.argument("enableAudio");
                boolean result = JCManager.getInstance().enableUploadAudioStream(enable);
                methodResult.success(result);
                break;
            }
            case "enableMicrophone": {
                boolean enableMicrophone = (boolean) call.argument("enableMicrophone");
                boolean result = JCManager.getInstance().enableMicrophone(enableMicrophone);
                methodResult.success(result);
                break;
            }
            case "enableSpeaker": {
                boolean enable = (boolean) call.argument("enableSpeaker");
                boolean result = JCManager.getInstance().enableSpeaker(enable);
                methodResult.success(result);
                break;
            }
            case "enableAudioOutput": {
                boolean enable = (boolean) call.argument("enableAudioOutput");
                boolean result = JCManager.getInstance().enableAudioOutput(enable);
                methodResult.success(result);
                break;
            }
            case "enableCamera": {
                boolean enable = (boolean) call.argument("enableCamera");
                boolean result = JCManager.getInstance().enableCamera(enable);
                methodResult.success(result);
                break;
            }
            case "switchCamera": {
                // switchCamera takes no arguments and replies with JCManager's Boolean result
                // directly.
                boolean result = JCManager.getInstance().switchCamera();
                methodResult.success(result);
                break;
            }
            case "uploadVideo": {
                // As with uploadAudio, the key "enableVideo" differs from the method name
                // uploadVideo.
                boolean enable = (boolean) call.argument("enableVideo");
                boolean result = JCManager.getInstance().enableUploadVideoStream(enable);
                methodResult.success(result);
                break;
            }
            case "leaveConference": {
                // Leaving is asynchronous: the result/reason map is sent only once JCManager calls
                // back.
                JCManager.getInstance().leaveConf(new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "stopConference": {
                // stopConference follows the same deferred pattern as leaveConference, with its
                // own JCManager call.
                JCManager.getInstance().stopConf(new JCManager.Callback() {
                    @Override
                    public void mtcCallback(boolean result, int reason, String ext) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("result", result);
                        map.put("reason", reason);
                        methodResult.success(map);
                    }
                });
                break;
            }
            case "logInfo": {
                String tag = (String) call.argument("tag");
                String message = (String) call.argument("message");
                // Dart-side log lines are written at info level through LogUtil. The null reply
                // just acknowledges the write.
                LogUtil.i(tag, message);
                methodResult.success(null);
                break;
            }
            case "logError": {
                String tag = (String) call.argument("tag");
                String message = (String) call.argument("message");
                // Same as logInfo, but written at error level through LogUtil.e.
                LogUtil.e(tag, message);
                methodResult.success(null);
                break;
            }
            case "uploadLog": {
                String info = (String) call.argument("reason");
                // The argument named "reason" is passed straight to JCLog.uploadLog, and its
                // Boolean return is the reply.
                boolean result = JCLog.uploadLog(info);
                methodResult.success(result);
                break;
            }
            case "requestVideo" : {
                // The user id comes from the key "uid", and pictureSize must be a 32-bit int.
                String userId = (String) call.argument("uid");
                int size = (int) call.argument("pictureSize");
                boolean result = JCManager.getInstance().requestVideo(userId, size);
                methodResult.success(result);
                break;
            }
            case "requestScreenVideo" : {
                // The screen video is addressed by "screenRenderId", not by a user id key.
                String uid = (String) call.argument("screenRenderId");
                int size = (int) call.argument("pictureSize");
                boolean result = JCManager.getInstance().requestScreenVideo(uid, size);
                methodResult.success(result);
                break;
            }
            case "startNativeVideo" : {
                int viewId = (int) call.argument("viewId");
                String userId = (String) call.argument("renderId");
                int renderMode = (int) call.argument("renderMode");
                // The value read from "renderId" is passed as the user id to bind to view viewId.
                // The reply is always null, because startNativeVideo returns nothing to report.
                JCManager.getInstance().startNativeVideo(viewId,userId,renderMode);
                methodResult.success(null);
                break;
            }
            case "stopNativeVideo" : {
                int viewId = (int) call.argument("viewId");
                // Only the view id is needed to stop rendering. Again the reply carries no success
                // flag.
                JCManager.getInstance().stopNativeVideo(viewId);
                methodResult.success(null);
                break;
            }
            case "exchangeCanvas" : {
                int viewId = (int) call.argument("viewId");
                int otherViewId = (int) call.argument("otherViewId");
                // Both view ids must be present ints. The null reply means only that
                // exchangeCanvas returned.
                JCManager.getInstance().exchangeCanvas(viewId,otherViewId);
                methodResult.success(null);
                break;
            }
            case "enableScreenShare" : {
                boolean enable = (boolean) call.argument("enableScreenShare");
                boolean result = JCManager.getInstance().enableScreenShare(enable);
                methodResult.success(result);
                break;
            }
            case "sendMessage": {
                String type = (String) call.argument("type");
                String content = (String) call.argument("content");
                String toUserId = (String) call.argument("toUserId");
                // type, content and toUserId are passed through unchanged, and sendMessage's
                // Boolean is the reply.
                boolean result = JCManager.getInstance().sendMessage(type, content, toUserId);
                methodResult.success(result);
                break;
            }
            case "setForeground": {
                // The flag is read from the key "foreground". setForeground returns nothing, so
                // null is replied.
                boolean enable = (boolean) call.argument("foreground");
                JCManager.getInstance().setForeground(enable);
                methodResult.success(null);
                break;
            }
            case "generateDoodleAction": {
                // Unlike the other cases, this one takes the whole arguments object rather than
                // one key. The Dart side must send a map, or the cast throws ClassCastException.
                Map<String,Object> map = (Map<String,Object>) call.arguments();
                // The argument map is rebuilt as a JCDoodleAction through JSON, in the same way
                // the kick entries are converted above.
                String json = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(map);
                JCDoodleAction action = InfoHelpers.fromJson(json, JCDoodleAction.class);
                JCManager.getInstance().generateDoodleAction(action);
                methodResult.success(null);
                break;
            }
            default:
                // notImplemented makes the Dart call fail with MissingPluginException, which is
                // what any unrecognised method name produces.
                methodResult.notImplemented();
        }
    }
}
