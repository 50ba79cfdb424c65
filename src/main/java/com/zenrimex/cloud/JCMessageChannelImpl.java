/*
 * Sends text and file messages through MtcEngine and reports their progress, and any incoming
 * messages, to the registered JCMessageChannelCallback objects. Each send builds a
 * JCMessageChannelItem for the caller and a JCParam.Message for the engine. The message id, file
 * details, Base64 thumbnail and extra parameters travel in a JSON messageInfo string. A send the
 * engine accepts is kept in mMessages under the engine's cookie until onNotify matches a later
 * result to that cookie and drops it. Incoming messages are unpacked from the same JSON keys, with
 * thumbnails written under thumbDir, and all notifications are posted to JCClientThreadImpl.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class JCMessageChannelImpl extends JCMessageChannel implements MtcEngine.MtcNotifyListener, JCClientCallback {

    static final String TAG = JCMessageChannelImpl.class.getSimpleName();

    /**
     * Holds at least the constructor's callback; both notify methods walk this list on the client
     * thread.
     */
    private List<JCMessageChannelCallback> mCallbacks = new ArrayList<>();
    private JCClient mClient;

    /**
     * Maps an engine cookie to the item it was sent for; filled only when a send call succeeds and
     * emptied by onNotify subtypes 1 and 2.
     */
    private SparseArray<JCMessageChannelItem> mMessages = new SparseArray<>();

    public JCMessageChannelImpl(JCClient client, JCMessageChannelCallback callback) {
        // A null callback fails fast, so every later notification has at least one listener.
        if (callback == null) {
            throw new RuntimeException("JCMessageChannel callback cannot be null!");
        }
        // Received thumbnails are written into this directory, so it is created before any notify
        // can arrive.
        thumbDir = JCUtils.getSdkInfoDir(client.getContext()) + "thumb";
        new File(thumbDir).mkdirs();
        mCallbacks.add(callback);

        mClient = client;
        mClient.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        // After this, sendMessage and sendFile cannot be used, because they read mClient for the
        // sender id and display name.
        mCallbacks.clear();
        mClient.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public JCMessageChannelItem sendMessage(int type, String userId, String messageType, String content, Map<String, String> extraParams) {
        // Empty or null text is rejected with a null return, so no item or callback is produced.
        if (content == null || content.length() == 0) {
            JCLog.error(TAG, "文本内容不能为空");
            return null;
        }
        // The limit counts chars, not bytes: 10 * 1024 = 10240 chars pass and 10241 fail.
        if (content.length() > 10 * 1024) {
            JCLog.error(TAG, "文本内容超过10k");
            return null;
        }
        JCMessageChannelItem item = new JCMessageChannelItem();
        item.messageId = UUID.randomUUID().toString();
        item.messageType = messageType;
        item.text = content;
        item.extraParams = extraParams;
        // For type 0 the userId argument is the peer; for any other type the sender's own id is
        // used, and groupId is set only for type 1.
        item.userId = (type == 0) ? userId : mClient.getUserId();
        item.groupId = (type == 1)? userId : null;
        item.time = System.currentTimeMillis();
        item.direction = 0;
        item.type = type;
        // An empty display name falls back to the user id.
        item.displayName = TextUtils.isEmpty(mClient.displayName) ? mClient.getUserId() : mClient.displayName;
        JCParam.Message msg = new JCParam.Message();
        msg.userId = item.userId;
        msg.messageType = messageType;
        msg.messageContent = content;
        msg.displayName = item.displayName;
        msg.groupId = item.groupId;
        // Produces e.g. {"MessageId":"…","ExtraData":{"k":"v"}}; ExtraData is left out when
        // extraParams is null, and a JSONException only leaves messageInfo unset while the send
        // goes on.
        try {
            JSONObject messageInfo = new JSONObject();
            messageInfo.put("MessageId", item.messageId);
            if (extraParams != null) {
                JSONObject extraData = new JSONObject();
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    extraData.put(entry.getKey(), entry.getValue());
                }
                messageInfo.put("ExtraData", extraData);
            }
            msg.messageInfo = messageInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the item is tracked under the cookie with state 1; on failure it gets state 3
        // and is never tracked. Both paths notify asynchronously and still return the item.
        JCResult result = MtcEngine.getInstance().sendMessage(msg);
        if (result.succ) {
            mMessages.put(result.cookie, item);
            item.state = 1;
            notifySendUpdate(item);
        } else {
            JCLog.error(TAG, "调用发送失败");
            item.state = 3;
            notifySendUpdate(item);
        }
        return item;
    }

    @Override
    public JCMessageChannelItem sendFile(int type, String userId, String messageType, String fileUri, String thumbPath, int fileSize, int duration, Map<String, String> extraParams) {
        if (TextUtils.isEmpty(fileUri)) {
            JCLog.error(TAG, "sendMessage 文件地址不能为空");
            return null;
        }

        byte[] thumbBytes = null;
        if (!TextUtils.isEmpty(thumbPath)) {
            // A given thumbnail must exist and be at most 6 * 1024 = 6144 bytes; a 6145-byte file
            // rejects the whole send, while no thumbPath simply omits ThumbData.
            if (!JCUtils.isFileExist(thumbPath) || JCUtils.getFileSize(thumbPath) > 6 * 1024) {
                JCLog.error(TAG, "sendMessage 缩略图不存在或者超过6k限制");
                return null;
            }
            thumbBytes = JCUtils.getBytes(thumbPath);
        }

        JCMessageChannelItem item = new JCMessageChannelItem();
        item.messageId = UUID.randomUUID().toString();
        item.messageType = messageType;
        item.fileUri = fileUri;
        item.thumbPath = thumbPath;
        item.fileSize = fileSize;
        item.duration = duration;
        item.extraParams = extraParams;
        item.userId = (type == 0) ? userId : null;
        item.groupId = (type == 1)? userId : null;
        item.time = System.currentTimeMillis();
        item.direction = 0;
        item.type = type;
        item.displayName = TextUtils.isEmpty(mClient.displayName) ? mClient.getUserId() : mClient.displayName;
        JCParam.Message msg = new JCParam.Message();
        msg.userId = userId;
        msg.messageType = messageType;
        msg.displayName = item.displayName;
        // The content is the fixed word "file"; the receiver reads the real details from the
        // FileUri, ThumbData, FileSize and Duration keys below.
        msg.messageContent = "file";
        msg.groupId = item.groupId;
        try {
            JSONObject messageInfo = new JSONObject();
            messageInfo.put("MessageId", item.messageId);
            messageInfo.put("FileUri", item.fileUri);
            if (thumbBytes != null && thumbBytes.length > 0) {
                // NO_WRAP keeps the Base64 text on one line, matching the NO_WRAP decode in
                // onNotify.
                messageInfo.put("ThumbData", Base64.encodeToString(thumbBytes, Base64.NO_WRAP));
            }
            messageInfo.put("FileSize", item.fileSize);
            messageInfo.put("Duration", item.duration);
            if (extraParams != null) {
                JSONObject extraData = new JSONObject();
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    extraData.put(entry.getKey(), entry.getValue());
                }
                messageInfo.put("ExtraData", extraData);
            }
            msg.messageInfo = messageInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCResult result = MtcEngine.getInstance().sendMessage(msg);
        if (result.succ) {
            mMessages.put(result.cookie, item);
            item.state = 1;
            notifySendUpdate(item);
        } else {
            JCLog.error(TAG, "调用发送失败");
            item.state = 3;
            notifySendUpdate(item);
        }
        return item;
    }

    @Override
    protected void addCallback(JCMessageChannelCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMessageChannelCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onLogin(boolean succ, int errCode) {
        if (succ) {
            JCLog.info(TAG, "登陆成功，拉取消息");
            MtcEngine.getInstance().fetchMessage(new JCParam.MessageFetch());
        }
    }

    @Override
    public void onClientStateChange(int newState, int oldState) {

    }

    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only notify type 3 concerns messages; subtypes 1 and 2 resolve a tracked send by cookie,
        // and subtype 3 is an incoming message.
        if (notify.type != 3) {
            return;
        }
        if (notify.messageNotify.type == 1) {
            // An unknown cookie is logged by getMessageItem and ignored. Removing right after
            // posting is fine, since the posted runnable holds the item itself.
            JCMessageChannelItem item = getMessageItem(notify.cookie);
            if (item != null) {
                item.state = 2;
                item.sentTime = System.currentTimeMillis();
                notifySendUpdate(item);
                removeMessageItem(notify.cookie);
            }
        } else if(notify.messageNotify.type == 2) {
            JCMessageChannelItem item = getMessageItem(notify.cookie);
            if (item != null) {
                item.state = 3;
                notifySendUpdate(item);
                removeMessageItem(notify.cookie);
            }
        } else if(notify.messageNotify.type == 3) {
            JCNotify.Message.Recv recv = notify.messageNotify.recvMessage;
            // Messages whose sender equals this client's own user id are dropped, so the client's
            // own sends are not reported as received.
            if (TextUtils.equals(mClient.getUserId(), recv.userId)) {
                return;
            }
            JCMessageChannelItem item = new JCMessageChannelItem();
            item.userId = recv.userId;
            item.displayName= recv.displayName;
            item.groupId = recv.groupId;
            item.messageType = recv.messageType;
            item.text = recv.messageContent;
            // time is the local receipt time, while sentTime comes from the message.
            item.time = System.currentTimeMillis();
            item.sentTime = recv.time;
            if (!TextUtils.isEmpty(recv.messageInfo)) {
                try {
                    JSONObject messageInfo = new JSONObject(recv.messageInfo);
                    // optString yields "" and optInt yields 0 for missing keys, so a plain text
                    // message gets an empty messageId and fileUri and a zero size and duration.
                    item.messageId = messageInfo.optString("MessageId");
                    item.fileUri = messageInfo.optString("FileUri");
                    String thumbStr = messageInfo.optString("ThumbData");
                    if (!TextUtils.isEmpty(thumbStr)) {
                        byte[] thumbBytes = Base64.decode(thumbStr, Base64.NO_WRAP);
                        // Each thumbnail is decoded and written to a newly generated file in
                        // thumbDir, and the item points at that copy.
                        item.thumbPath = JCUtils.genFilePath(thumbDir, "thumb");
                        JCUtils.writeToFile(thumbBytes, item.thumbPath);
                    }
                    item.fileSize = messageInfo.optInt("FileSize");
                    item.duration = messageInfo.optInt("Duration");
                    JSONObject extraData = messageInfo.optJSONObject("ExtraData");
                    if (extraData != null) {
                        item.extraParams = new HashMap<>(16);
                        Iterator<String> extraKeys = extraData.keys();
                        while (extraKeys.hasNext()) {
                            String key = extraKeys.next();
                            // A JSONException here stops parsing the remaining keys, but the item
                            // is still delivered with the fields read so far.
                            item.extraParams.put(key, extraData.getString(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            item.state = 4;
            item.direction = 1;
            // State 4 and direction 1 mark an inbound item, unlike the 0 direction of sends.
            item.type = translateFromMtcCategory(recv.category);

            notifyRecv(item);
        }
    }

    /**
     * Posts to the client thread so callbacks never run on the engine's notify path; every
     * callback receives the same item object.
     */
    private void notifySendUpdate(final JCMessageChannelItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "发送状态更新");
                for (Iterator<JCMessageChannelCallback> iterator = mCallbacks.iterator(); iterator.hasNext();) {
                    JCMessageChannelCallback cb = iterator.next();
                    cb.onMessageSendUpdate(item);
                }
            }
        });
    }

    private void notifyRecv(final JCMessageChannelItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "收到消息");
                for (Iterator<JCMessageChannelCallback> iterator = mCallbacks.iterator(); iterator.hasNext();) {
                    JCMessageChannelCallback cb = iterator.next();
                    cb.onMessageRecv(item);
                }
            }
        });
    }

    private JCMessageChannelItem getMessageItem(int mtcCookie) {
        JCMessageChannelItem item =  mMessages.get(mtcCookie);
        if (item == null) {
            JCLog.error(TAG, "未找到该发送消息");
            return null;
        }
        return item;
    }

    private void removeMessageItem(int mtcCookie) {
        mMessages.remove(mtcCookie);
    }
    /**
     * Category 1 maps to item type 0, and any other value, e.g. 2 or 0, maps to 1.
     */
    private int translateFromMtcCategory(int category) {
        switch (category) {
            case 1:
                return 0;
            default:
                return 1;
        }
    }

}
