/*
 * Runs the app's conference calls as a singleton that owns the conference SDK object and receives
 * all of its callbacks. A FIFO queue of ConfInfo holds the conferences, and its head is the
 * current one. The entry points createConf, recreateConf, answerConf, joinConf and rejoinConf each
 * run an RxJava chain that sets the entry's state, starts its timer and then asks the SDK to
 * create or join. SDK callbacks then update the head on join, participant and command events, or
 * poll it on leave and call finishConf. Reservation and query results complete emitters looked up
 * by operation id. Invite IM messages arrive through postConfInvite on the handler thread, where
 * they are logged and may start an incoming conference.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenrimex.conference.BaseConference;
import com.zenrimex.conference.ConfChangeInfo;
import com.zenrimex.conference.ConfCommand;
import com.zenrimex.conference.ConfEventInfo;
import com.zenrimex.conference.ConfInfo2;
import com.zenrimex.conference.ConfMember;
import com.zenrimex.conference.ConfStatusResult;
import com.zenrimex.conference.ConferenceCallback;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.ConfTracker;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.ConfExtraInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.ConfStrings;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.floating.ConfFloatWindow;
import com.zenrimex.cyvabex.conf.floating.ConfScreenFloatWindow;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.push.PushNotificationManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.session.SessionMarker;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.realm.Realm;
import io.realm.Sort;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfManager extends SessionMarker implements ConferenceCallback {
    // 会议队列
    private Queue<ConfInfo> confQueue = Lists.newLinkedList();

    // 悬浮窗队列
    private List<ConfFloatWindow> floatWindows = Lists.newArrayList();

    // 会议通知窗口
    private List<ConfScreenFloatWindow> floatNotices = Lists.newArrayList();

    /**
     * The SDK object, created once in the constructor with this manager as its callback target.
     * Every ConferenceCallback method below reacts to its events, and every control method
     * forwards to it.
     */
    private BaseConference conference;

    /**
     * Private so that the single instance comes from InstanceHolder, built on the first
     * getInstance call.
     */
    private ConfManager() {
        conference = BaseConference.create(this);
        // Set up in the constructor, so the SDK is ready before any create, join or control call
        // can reach it.
        conference.initialize(true);
    }

    /**
     * Passes the body straight to the SDK's handleNotify for that conference id; nothing is
     * checked or stored here.
     */
    public void sendMessage(String confId, int type, String body) {
        conference.handleNotify(confId, type, body);
    }

    /**
     * Returns the same object as getSdk.
     */
    public BaseConference getConferenceSdk() {
        return conference;
    }

    /**
     * 会议状态改变
     *
     * @param state     状态
     * @param oldState  旧状态
     */
    @Override
    public void onConferenceStateChange(int state, int oldState) {
        // Only logged. Queue states are driven by the join, leave and participant callbacks, not
        // by this one.
        logConf("onConferenceStateChange: state=" + state + ", oldState=" + oldState);
    }

    /**
     * 加入会议
     *
     * @param result 是否成功
     * @param reason 原因
     */
    @Override
    public void onConferenceJoin(boolean result, int reason) {
        logConf("onConferenceJoin: result=" + result
                + ", reason=" + reason + (result ? ConfStrings.participantsToString(conference.getChannel().getMembers()
                .toArray(new ConfMember[0])) : ""));
        // The queue head is the conference this join result belongs to. peek leaves it queued: on
        // success it stays current, and on failure a delayed QueueRemover takes it out.
        ConfInfo confInfo = confQueue.peek();
        // With no head, or a head that is no longer active (for example removed or finished
        // meanwhile), the result is stale and nothing is reported or changed.
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }
        // 统计加入结果
        if (confInfo.getInfoState() == 1) {
            // The tracker event follows the state set by the entry point: 2 by recreateConf, 3 by
            // registerRejoin, 4 by markAnswering or findOrCreateConf. State 1 is also reported,
            // and any other state sends no join report.
            ConfTracker.reportConfJoinResult(App.getInstance(), confInfo, result, reason);
        } else if (confInfo.getInfoState() == 2) {
            ConfTracker.reportConfRejoinResult(App.getInstance(), confInfo, result, reason);
        } else if (confInfo.getInfoState() == 3) {
            ConfTracker.reportConfJoinActionResult(App.getInstance(), confInfo, result, reason);
        } else if (confInfo.getInfoState() == 4) {
            ConfTracker.reportConfAcceptResult(App.getInstance(), confInfo, result, reason);
        }

        // On success the local ConfInfo takes the conference id, number and lock flag from the
        // live channel.
        if (result) {
            // 更新会议ID
            confInfo.setConfId(conference.getChannel().getConfId());
            confInfo.setConfNumber(conference.getChannel().getNumber());
            confInfo.setLocked(conference.getChannel().isLocked());
            // A rejoin-state entry that has a uid keeps its earlier talk start time and state.
            // Every other join, and a rejoin with an empty uid, starts the talk clock now and
            // moves to state 6.
            if (!ConfInfo.isRejoinState(confInfo.getInfoState()) || TextUtils.isEmpty(confInfo.getUid())) {
                confInfo.setTalkStartTime(SystemClock.elapsedRealtime());
                confInfo.setInfoState(6);
            }
            // The participant list is taken from the channel's members at join time; later changes
            // arrive through the participant callbacks.
            confInfo.updateParticipants(conference.getChannel().getMembers());
            conference.selectCamera("JtCamera@");
            // 对齐摄像头状态
            ConfParticipant selfParticipant = confInfo.getLocalParticipant();
            boolean isCameraOn = conference.getChannel().getSelf().isVideo();
            if (selfParticipant.isVideo() != isCameraOn) {
                conference.setCameraOn(selfParticipant.isVideo());
            }
            // 对齐麦克风状态
            boolean isMute = conference.getChannel().getSelf().isMuted();
            if (selfParticipant.isMute() != isMute) {
                conference.setMuted(selfParticipant.isMute());
            }
        } else if (ConfInfo.isRejoinState(confInfo.getInfoState())) {
            // 延迟移除会议
            MtcDelegate.handler.postDelayed(new QueueRemover(confQueue, confInfo,
                    7), 2 * DateUtils.SECOND_IN_MILLIS);
        } else {
            // A failed first join maps the SDK reason to a final state: 11 gives 9, 12 gives 10,
            // 15 gives 14, and any other reason gives 11. A failed rejoin always uses 7. In every
            // case QueueRemover runs 2 × SECOND_IN_MILLIS = 2000 ms later on the handler, so the
            // entry stays the head until then.
            if (reason == 11) {
                MtcDelegate.handler.postDelayed(new QueueRemover(confQueue, confInfo,
                        9), 2 * DateUtils.SECOND_IN_MILLIS);
            } else if (reason == 12) {
                MtcDelegate.handler.postDelayed(new QueueRemover(confQueue, confInfo,
                        10), 2 * DateUtils.SECOND_IN_MILLIS);
            } else if (reason == 15) {
                MtcDelegate.handler.postDelayed(new QueueRemover(confQueue, confInfo,
                        14), 2 * DateUtils.SECOND_IN_MILLIS);
            } else {
                MtcDelegate.handler.postDelayed(new QueueRemover(confQueue, confInfo,
                        11), 2 * DateUtils.SECOND_IN_MILLIS);
            }
        }
    }

    /**
     * 离开会议
     *
     * @param reason 原因
     */
    @Override
    public void onConferenceLeave(int reason) {
        logConf("onConferenceLeave: reason=" + reason);
        // poll takes the head out for good. After a leave, the next queued ConfInfo, if there is
        // one, becomes the current conference.
        ConfInfo confInfo = confQueue.poll();
        if (confInfo == null) {
            return;
        }

        // The end is reported for every polled entry, before any of the state checks below.
        ConfTracker.reportConfEnd(App.getInstance(), confInfo, reason);

        // The finally block makes finishConf run on every path, including both early returns.
        try {
            // An entry in a rejoin state gets state 8, and its reason is not mapped.
            if (ConfInfo.isRejoinState(confInfo.getInfoState())) {
                confInfo.setInfoState(8);
                return;
            }
            // An entry that is no longer active keeps whatever state it already has, such as one
            // set before the SDK reported the leave.
            if (!ConfInfo.isActiveState(confInfo.getInfoState())) {
                return;
            }
            // Reason codes map to final states: 6 to 12, 7 to 13, 9 to 14, and anything else to
            // 16.
            if (reason == 6) {
                confInfo.setInfoState(12);
            } else if (reason == 7) {
                confInfo.setInfoState(13);
            } else if (reason == 9) {
                confInfo.setInfoState(14);
            } else {
                confInfo.setInfoState(16);
            }
        } finally {
            finishConf(confInfo);
        }
    }

    /**
     * 参会者加入会议
     *
     * @param member 参会者
     */
    @Override
    public void onConferenceParticipantJoin(ConfMember member) {
        logConf("onConferenceParticipantJoin: " + ConfStrings.participantsToString(member));

        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }

        // A participant joining while the head is in a waiting state starts the talk clock and
        // sets state 6, the same state a successful own join sets.
        if (ConfInfo.isWaitingState(confInfo.getInfoState())) {
            confInfo.setTalkStartTime(SystemClock.elapsedRealtime());
            confInfo.setInfoState(6);
        }
        // The member is added in every active case, whether or not the state changed above.
        confInfo.addParticipant(member);
    }

    /**
     * 参会者离开会议
     *
     * @param member 参会者
     */
    @Override
    public void onConferenceParticipantLeft(ConfMember member) {
        logConf("onConferenceParticipantLeft: " + ConfStrings.participantsToString(member));

        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }

        // Runs only for an active head; a leave for a stale or finished conference is just logged.
        confInfo.removeParticipant(member);
    }

    /**
     * 参会者更新信息
     *
     * @param member         参会者
     * @param memberDiff     更新差异
     */
    @Override
    public void onConferenceParticipantUpdate(ConfMember member, ConfMember.MemberDiff memberDiff) {
        logConf("onConferenceParticipantUpdate: " + ConfStrings.participantsToString(member)
                + ", volumeStatusChanged=" + memberDiff.chairmanChanged
                + ", netStatusChanged=" + memberDiff.joinedChanged
                + ", isVideoChanged=" + memberDiff.videoChanged
                + ", isAudioChanged=" + memberDiff.audioChanged
                + ", isMuteChanged=" + memberDiff.muteChanged);

        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }

        // The diff is passed on so that ConfInfo can tell which of the chairman, joined, video,
        // audio and mute flags changed.
        confInfo.updateParticipant(member, memberDiff);
    }

    /**
     * 候选参与者变化
     *
     * @param addList       新增参与者
     * @param removeList    移除参与者
     */
    @Override
    public void onConferenceCandidatesChanged(List<String> addList, List<String> removeList) {
        logConf("onConferenceCandidatesChanged:"
                + (addList == null ? "" : "addList:" + addList.toString() + ", ")
                + (removeList == null ? "" : "removeList:" + removeList.toString()));

        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }

        // Stays null when addList is null or empty, and refreshParticipants then gets null for the
        // additions.
        List<ConfMember> participantList = null;

        for (int i = 0; addList != null && i < addList.size(); i++) {
            String conf = addList.get(i);
            // Added candidate ids are looked up on the live channel, in the order of addList.
            ConfMember member = conference.getChannel().getMember(conf);
            if (participantList == null) {
                // The list is created with the first member, so an empty addList never allocates
                // one.
                participantList = Lists.newArrayList(new ConfMember[]{member});
            } else {
                participantList.add(member);
            }
        }

        // removeList is passed on unchanged and may be null.
        confInfo.refreshParticipants(participantList, removeList);
    }

    /**
     * 预约结果
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     * @param conferenceInfo 会议信息
     */
    @Override
    public void onReserveResult(int operationId, boolean result, int reason,
                                ConfInfo2 conferenceInfo) {
        logConf("onReserveResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
        // takeEmitter pairs this result with the request that got operationId. A null emitter
        // means no request is registered for that id, so the result is dropped.
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        // Success emits the reserved ConfInfo2. Failure emits a CodedException carrying the SDK
        // reason, unless the subscriber has already disposed. onComplete follows either way, and
        // an RxJava emitter ignores it after onError.
        if (result) {
            e.onNext(conferenceInfo);
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * 取消预约回调
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     */
    @Override
    public void onCancelReserveResult(int operationId, boolean result, int reason) {
        logConf("onCancelReserveResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        // Same emitter pattern as onReserveResult, with true as the success value.
        if (result) {
            e.onNext(true);
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * 获取预约会议列表
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     * @param tag           标签
     * @param addList       新增会议信息列表
     * @param updateList    修改会议信息列表
     * @param removeList    移除会议信息列表
     */
    @Override
    public void onRefreshReservedConfResult(int operationId, boolean result, int reason, long tag,
                                            List<ConfInfo2> addList, List<ConfInfo2> updateList,
                                            List<String> removeList) {
        logConf("onRefreshReservedConfResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        if (result) {
            // Success emits one map whose keys "add", "update" and "remove" hold the three lists
            // exactly as received, each of which may be null.
            Map<String, List> map = Maps.newHashMap();
            map.put("add", addList);
            map.put("update", updateList);
            map.put("remove", removeList);
            e.onNext(map);
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * 锁定会议回调
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     */
    @Override
    public void onLockResult(int operationId, boolean result, int reason) {
        // Only logged. The ConfInfo lock flag changes through command type 1 in
        // onCommandReceivedResult.
        logConf("onLockResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
    }

    /**
     * 导入联系人
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     */
    @Override
    public void onImportCandidatesResult(int operationId, boolean result, int reason) {
        logConf("onImportCandidatesResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        // Same emitter pattern; success emits true.
        if (result) {
            e.onNext(true);
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * 查询预定会议
     *
     * @param operationId   操作ID
     * @param result        是否成功
     * @param reason        原因
     * @param statusResult  查询预定会议结果
     */
    @Override
    public void onQueryReservedConfResult(int operationId, boolean result, int reason,
                                          ConfStatusResult statusResult) {
        logConf("onQueryReservedConfResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason);
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        if (result) {
            // Success emits the ConfStatusResult as received.
            e.onNext(statusResult);
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * 收到主持人控制命令
     *
     * @param cmd   主持人控制命令参数
     */
    @Override
    public void onCommandReceivedResult(ConfCommand cmd) {
        logConf("onCommandReceivedResult: JCConferenceCommandInfo.type = " + cmd.commandType);
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getInfoState())) {
            return;
        }
        // Command types: 1 sets the lock flag, 2 mutes or unmutes one uri, 3 sets every
        // participant and notifies, 4 moves the chairman and notifies the pair, and 6 and 7 set
        // the hand-lowered flag to true and false. Type 5 and any other value are ignored.
        switch (cmd.commandType) {
            case 1:
                confInfo.setLocked(cmd.lockState.locked);
                break;
            case 2:
                confInfo.setParticipantFlag(cmd.mute.uri, cmd.mute.muted);
                break;
            case 3:
                confInfo.setAllParticipantsFlag(cmd.mute.muted);
                confInfo.notifyMuteChanged(cmd.mute.muted);
                break;
            case 4:
                confInfo.changeChairman(cmd.chairman.previousUri, cmd.chairman.newUri);
                confInfo.notifyPairChanged(cmd.chairman.previousUri, cmd.chairman.newUri);
                break;
            case 6:
                confInfo.setHandLowered(true);
                break;
            case 7:
                confInfo.setHandLowered(false);
                break;
            default:
        }
    }

    /**
     * 获取进行中会议
     *
     * @param operationId           操作ID
     * @param result                是否成功
     * @param reason                原因
     * @param curConferenceInfo     当前会议信息
     * @param memberList            当前参会者列表
     */
    @Override
    public void onQueryGoingConfResult(int operationId, boolean result, int reason,
                                       ConfEventInfo curConferenceInfo,
                                       List<ConfMember> memberList) {
        logConf("onQueryGoingConfResult: operationId=" + operationId
                + ", result=" + result + ", reason=" + reason
                + ", conferenceInfo=" + ConfStrings.conferenceInfoToString(curConferenceInfo)
                + ", memberList=" + (memberList == null ? "null" : memberList.size()));
        ObservableEmitter<Object> e = ConfObservables.takeEmitter(operationId);
        if (e == null) {
            return;
        }
        // result alone is not enough. A null conference info, a null member list or an empty one
        // also errors with the SDK reason. For example, result true with zero members gives
        // CodedException(reason).
        if (result && curConferenceInfo != null && memberList != null && memberList.size() > 0) {
            e.onNext(new ConfQuery(curConferenceInfo, memberList));
        } else {
            if (!e.isDisposed()) {
                e.onError(new CodedException(reason));
            }
        }
        e.onComplete();
    }

    /**
     * Runs on the MtcDelegate handler through InviteTask. The text is parsed as ConfContentInfo,
     * and text that does not parse ends handling here with no call log.
     */
    private void handleConfInvite(String serverGroupId, String serverGroupName, String senderUid,
            String senderName, String text, long timestamp, int msgId, String imdnId) {
        ConfContentInfo confInfo = GsonUtils.fromJson(text, ConfContentInfo.class);
        if (confInfo == null) {
            return;
        }
        logConf("onConfInviteReceived: serverGroupId=" + serverGroupId
                + ", serverGroupName=" + serverGroupName
                + ", senderUid=" + senderUid
                + ", senderName=" + senderName
                + ", timestamp=" + timestamp
                + ", msgId=" + msgId
                + imdnId);
        // Only the content keys confStart, confEnd and confInvite go on; any other key is dropped
        // before logging a message.
        if (!("confStart".equals(confInfo.getMtcConfInfoContentKey())
                || "confEnd".equals(confInfo.getMtcConfInfoContentKey())
                || "confInvite".equals(confInfo.getMtcConfInfoContentKey()))) {
            return;
        }

        // An invite that does not list the current user is dropped entirely, with no call log.
        if ("confInvite".equals(confInfo.getMtcConfInfoContentKey())
                && !confInfo.includeMyself()) {
            return;
        }

        // recreate is true for confStart and confInvite and false only for confEnd.
        final boolean recreate = ("confStart".equals(confInfo
                .getMtcConfInfoContentKey()) || "confInvite".equals(confInfo
                .getMtcConfInfoContentKey()));

        // A message sent by the user's own uid is stored as an outgoing log; any other sender's
        // message is stored as incoming.
        if (TextUtils.equals(senderUid, ProfileManager.getInstance().getUid())) {
            handleConfOutIm(serverGroupId, serverGroupName, msgId, imdnId, text);
        } else {
            // The Realm is closed by try-with-resources once handleConfIncomingIm returns. That
            // method uses it only for its group lookups, while the message write goes through a
            // RealmTask.
            try (Realm r = RealmHelper.getRealm()) {
                handleConfIncomingIm(r, serverGroupId, serverGroupName, senderUid, senderName,
                        recreate, text, timestamp, msgId, imdnId, confInfo.includeMyself());
            }
        }
        // A confEnd finishes every queued ConfInfo whose number matches, sets state 16 and removes
        // it through the iterator, so the queue can change during the loop. For example, two
        // entries with the same number are both finished and removed.
        if (!recreate) {
            for (Iterator<ConfInfo> iterator = confQueue.iterator(); iterator.hasNext(); ) {
                ConfInfo info = iterator.next();
                if (TextUtils.equals(info.getConfNumber(), confInfo.getMtcConfNumberKey())) {
                    info.setInfoState(16);
                    finishConf(info);
                    iterator.remove();
                }
            }
            return;
        }

        // A confStart that does not include the user is logged as a message but starts no
        // conference.
        if (!confInfo.includeMyself()) {
            return;
        }

        // Zips a ConfInfo built from the message onto the connectedToMain trigger. The chain then
        // queries the group's members, copies the video flag and participants, and makes sure a
        // local participant exists. It gives up if nothing arrives within 5 minutes, then sets
        // state 5, starts the auto-leave timer, queues the entry and hands it to GlobalManager.
        // Errors are reported as missed and end quietly; the push is cleared on termination.
        // createFromContent runs when the chain is built.
        Observable.just(true).compose(RxDisposables.connectedToMain())
                .zipWith(Observable.just(ConfInfo.createFromContent(
                        serverGroupId, serverGroupName, senderUid, senderName, confInfo, msgId)),
                        ConfManager::passConfInfo)
                .flatMap(ConfManager::queryConfInfo)
                .doOnNext(ConfManager::ensureSelfParticipant)
                .timeout(5, TimeUnit.MINUTES)
                .doOnNext(ConfManager::setStateConnecting)
                .doOnNext(ConfInfo::startAutoLeaveTimer)
                .doOnNext(this::offerConf)
                .doOnNext(ConfManager::notifyConfInfo)
                .doOnSubscribe(ConfManager::reportConfReceived)
                .doOnError(ConfManager::onConfError)
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate(ConfManager::clearConfPush)
                .subscribe();
    }

    /**
     * Zips the member query for the conference uid with the same ConfInfo, so that applyQuery can
     * copy the result onto it.
     */
    private static ObservableSource<ConfInfo> queryConfInfo(final ConfInfo info) throws Exception {
        return ConfObservables.queryGroupMembers(info.getUid())
                .zipWith(Observable.just(info), ConfManager::applyQuery);
    }

    private static ConfInfo applyQuery(final ConfQuery query, final ConfInfo info) throws Exception {
        // The setters chain and return the same ConfInfo, which becomes the item passed
        // downstream.
        return info.setVideo(query.isVideo()).setParticipants(query.getParticipants());
    }

    /**
     * Scans until both a chairman index and a participant with isJtCamera are found; the latter
     * becomes the local participant. If none has isJtCamera, a new self entry goes right after the
     * chairman, or at index 0 when there is no chairman. For example, [A chairman, B] becomes [A,
     * self, B].
     */
    private static void ensureSelfParticipant(final ConfInfo info) throws Exception {
        int selfIndex = -1;
        ConfParticipant p = null;
        for (int i = 0; i < info.getParticipants().size(); i++) {
            ConfParticipant cp = info.getParticipants().get(i);
            if (cp.isChairman()) {
                selfIndex = i;
            }
            if (cp.isJtCamera()) {
                p = cp;
            }
            if (selfIndex != -1 && p != null) {
                break;
            }
        }
        if (p == null) {
            p = ConfParticipant.createSelf();
            info.getParticipants().add(selfIndex + 1, p);
            // Writes a UI log entry whenever the local participant had to be created rather than
            // found.
            Logger.logUi("conf_bug:self_not_found", "");
        }
        info.setLocalParticipant(p);
    }

    private static void setStateConnecting(final ConfInfo info) throws Exception {
        // State 5 is set before offerConf, so the entry is already in state 5 when it enters the
        // queue.
        info.setInfoState(5);
    }

    private void offerConf(final ConfInfo info) throws Exception {
        // offer appends at the tail. The new conference becomes current only if the queue was
        // empty.
        confQueue.offer(info);
    }

    private static void notifyConfInfo(final ConfInfo info) throws Exception {
        App app = App.getInstance();
        // Passes the ConfInfo to GlobalManager's session queue; startConfTimer and finishConf
        // later take it out again.
        GlobalManager.getInstance().enqueueSession(app, info);
    }

    private static void reportConfReceived(final Disposable disposable) throws Exception {
        // Runs on subscribe, so the received report goes out before the member query starts, even
        // if the chain later fails.
        ConfTracker.reportConfReceived(App.getInstance());
    }

    private static void onConfError(final Throwable t) throws Exception {
        // Any error in the invite chain, including the 5-minute timeout, is reported as a missed
        // conference.
        ConfTracker.reportConfMissed(App.getInstance());
    }

    private static void clearConfPush() throws Exception {
        // Placed after onErrorResumeNext, where errors have already become an empty completion, so
        // the push is cleared once, whether the chain succeeded or failed.
        PushNotificationManager.getInstance().clearConfNotification();
    }

    private static void handleConfOutIm(String serverGroupId, String serverGroupName, int msgId,
            String imdnId, String text) {
        // Builds an outgoing type-15 log with the message text, state 104 and the IM message ids.
        final CallLog log = CallLog.createOutgoing(
                serverGroupId, null, serverGroupName, 15, text);
        log.updateMsgId(msgId);
        log.withImdnId(imdnId);
        log.withState(104);
        // The write runs through TaskRunner. The conversation is updated only when addMessage
        // returns a stored log.
        TaskRunner.run(new RealmTask<CallLog>("ConfManager.handleConfOutIm", log) {
            @Override
            protected void execute(CallLog log) {
                CallLog callLog = MessageStorage.addMessage(realm, log);
                if (callLog == null) {
                    return;
                }
                ConversationManager.updateConversation(realm, log);
            }
        });
    }

    private static void handleConfIncomingIm(Realm r, String serverGroupId, String serverGroupName,
            String senderUid, String senderName, boolean recreate, String text, long timestamp,
            int msgId, String imdnId, boolean includeMyself) {
        final CallLog log = CallLog.createLog(msgId, serverGroupId, null,
                serverGroupName, 15,
                text, timestamp, senderUid, senderName, imdnId);

        // A confStart or confInvite that includes the user is saved unread, unless the message
        // page now open belongs to that same group. All other messages are saved as read.
        boolean selfIsOtherLocation = recreate && includeMyself
                && !TextUtils.equals(MessageActivity.getCurrentUid(), serverGroupId);
        log.withRead(!selfIsOtherLocation);

        // An unknown group is first stored locally from the message's id and name, with a pinyin
        // sort key. A refresh of groups since the last full fetch time is then started, without
        // waiting for its result.
        if (ServerGroupHelpers.findGroup(r, serverGroupId) == null) {
            ServerGroup group = new ServerGroup();
            group.setGroupId(serverGroupId);
            group.setGroupName(serverGroupName);
            group.setSortKey(StringUtils.toPinyin(serverGroupName));

            ServerGroupHelpers.refreshGroups(true, new ServerGroup[]{group});
            GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(r)).subscribe();
        }

        TaskRunner.run(new RealmTask<CallLog>("ConfManager.handleConfIncomingIm", log) {
            @Override
            protected void execute(CallLog log) {
                CallLog callLog = MessageStorage.addMessage(realm, log);
                if (callLog == null) {
                    return;
                }
                ConversationManager.updateConversation(realm, log);
            }
        });
    }

    /**
     * Carries the invite fields to the handler thread so that handleConfInvite runs there, while
     * postConfInvite returns at once.
     */
    private static class InviteTask implements Runnable {
        private String serverGroupId;
        private String serverGroupName;
        private String senderUid;
        private String senderName;
        private String text;
        private long timestamp;
        private int msgId;
        private String imdnId;

        InviteTask(String serverGroupId,
                String serverGroupName,
                String senderUid,
                String senderName,
                String text,
                long timestamp,
                int msgId,
                String imdnId) {
            this.serverGroupId = serverGroupId;
            this.serverGroupName = serverGroupName;
            this.senderUid = senderUid;
            this.senderName = senderName;
            this.text = text;
            this.timestamp = timestamp;
            this.msgId = msgId;
            this.imdnId = imdnId;
        }

        @Override
        public void run() {
            ConfManager.getInstance().handleConfInvite(serverGroupId, serverGroupName, senderUid,
                    senderName, text, timestamp, msgId, imdnId);
        }
    }

    /**
     * Sets a final state and removes the entry when it runs on the handler, two seconds after the
     * failed join, not at the moment the callback fires.
     */
    private static class QueueRemover implements Runnable {
        private final Queue<ConfInfo> queue;
        private final ConfInfo info;
        private final int stateCode;

        QueueRemover(final Queue<ConfInfo> queue, final ConfInfo info, final int stateCode) {
            this.queue = queue;
            this.info = info;
            this.stateCode = stateCode;
        }

        @Override
        public void run() {
            queue.remove(info.setInfoState(stateCode));
        }
    }

    /**
     * 当前是不是有会议
     *
     * @return true 当前有会议
     */
    public boolean hasConfCall() {
        // True only when a queue head exists and is in an active state; nothing is logged.
        return isInCyvaBexConfCall(false, null);
    }

    /**
     * With needLog set, the head's id and number are logged under the caller's tag, but only when
     * the result is true.
     */
    public boolean isInCyvaBexConfCall(boolean needLog, String tag) {
        boolean result = false;
        ConfInfo curConfInfo = getCurrentConf();
        if (curConfInfo != null && ConfInfo.isActiveState(curConfInfo.getInfoState())) {
            result = true;
        }
        if (result && needLog) {
            Logger.info(tag, "isInCyvaBexConfCall:" + curConfInfo.getId() + ", " + curConfInfo.getConfNumber());
        }
        return result;
    }

    private Map<String, String> buildCreateParams(boolean video, String confId, String confName,
                                          String partName, List<Map<String, String>> members,
                                          boolean largeCapacity, String confPassword) {
        // A non-empty confId marks a conference for an existing group. ConfCloseWhenAlone is then
        // "1", and ConfMoreInfo carries the start and end message content for the group. Otherwise
        // it is "0" and no ConfMoreInfo is sent.
        boolean alreadyGroupCreated = !TextUtils.isEmpty(confId);
        Map<String, String> params = Maps.newHashMap();
        params.put("ConfCloseWhenAlone", alreadyGroupCreated ? "1" : "0");
        params.put("maxResolution", String.valueOf(0));
        params.put("VideoSquare", "1");
        params.put("title", confName);
        // capacity is "50" for the large plan and "16" otherwise.
        params.put("capacity", largeCapacity ? "50" : "16");
        params.put("confExpand", GsonUtils.toJson(new ConfExtraInfo(video)));
        params.put("partDisplayName", partName);
        params.put("partUploadAudio", "1");
        // Audio upload is always "1", and video upload follows the video flag.
        params.put("partUploadVideo", video ? "1" : "0");
        params.put("SmoothMode", "1");
        if (!TextUtils.isEmpty(confPassword)) {
            params.put("password", confPassword);
        }
        if (alreadyGroupCreated) {
            JSONArray candList = new JSONArray();
            // Each member map becomes one JSON object in candList. A JSONException on a key is
            // printed, that key is skipped, and the rest are kept.
            for (Map<String, String> member : members) {
                JSONObject subMap = new JSONObject();
                for (String key: member.keySet()) {
                    try {
                        subMap.put(key, member.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                candList.put(subMap);
            }

            // The start and end contents are serialized to JSON strings inside moreInfo, which is
            // itself serialized into ConfMoreInfo, so the IM content arrives as nested JSON text.
            // Their content keys, confStart and confEnd, are two of the keys handleConfInvite
            // accepts.
            Map<String, Object> startContent = Maps.newHashMap();
            startContent.put("MtcConfInfoContentKey", "confStart");
            startContent.put("MtcConfCandListKey", candList);
            startContent.put("MtcConfDisplayNameKey", confName);
            startContent.put("confVideo", video ? "1" : "0");
            startContent.put("", UUID.randomUUID().toString());

            Map<String, Object> endContent = Maps.newHashMap();
            endContent.put("MtcConfInfoContentKey", "confEnd");
            endContent.put("", UUID.randomUUID().toString());

            // 群内创建时额外写入会议消息信息
            Map<String, Object> moreInfo = Maps.newHashMap();
            moreInfo.put("MtcConfInfoTypeKey", "Conf");
            moreInfo.put("MtcConfGroupIdKey", confId);
            moreInfo.put("MtcConfStartInfoKey",
                    new JSONObject(startContent).toString());
            moreInfo.put("MtcConfEndInfoKey", new JSONObject(endContent).toString());
            moreInfo.put("MtcImDisplayNameKey", partName);

            params.put("ConfMoreInfo", new JSONObject(moreInfo).toString());
        }
        return params;
    }

    /**
     * Joining always uploads audio and not video. answerConf and joinConf pass no password, while
     * rejoinConf passes getExtra.
     */
    private Map<String, String> buildJoinParams(String partName, String confPsw) {
        Map<String, String> params = Maps.newHashMap();
        params.put("partDisplayName", partName);
        params.put("partUploadAudio", "1");
        params.put("partUploadVideo", "0");
        if (!TextUtils.isEmpty(confPsw)) {
            params.put("password", confPsw);
        }
        return params;
    }

    /**
     * One candidate entry, with the uid and display name under the keys that buildCreateParams
     * copies into candList.
     */
    private Map<String, String> buildParticipantParams(String uid, String displayName) {
        Map<String, String> params = Maps.newHashMap();
        params.put("MtcConfInfoUserIdKey", uid);
        params.put("MtcConfDisplayNameKey", displayName);
        return params;
    }

    /**
     * 创建会议
     */
    public void createConf(boolean video, String confId, String confName,
            List<ServerMember> members, boolean largeCapacityPlan, String confPsd) {
        logConf("create, uid=" + confId);
        ConfInfo createdConf = ConfInfo.createFromServer(
                confId, confName, video, members, largeCapacityPlan, confPsd);
        // The user's own participant is left out of the candidates. Its display name in the
        // participant list, if there is one, replaces the profile name sent as partDisplayName.
        String selfUid = ProfileManager.getInstance().getUid();
        String selfDisplayName = ProfileManager.getInstance().getDisplayName();
        List<Map<String, String>> memberParams = Lists.newArrayList();
        for (ConfParticipant p : createdConf.getParticipants()) {
            if (TextUtils.equals(selfUid, p.getUid())) {
                selfDisplayName = p.getDisplayName();
                continue;
            }
            memberParams.add(buildParticipantParams(p.getUid(), p.getDisplayName()));
        }
        // The entry is reported, queued, shown in ConfActivity and timed before the SDK is called.
        // After the connectedToMain transformer, requireActiveCreated stops the chain if the entry
        // is no longer active by then. The parameters are built when the chain is assembled;
        // mapOfInfoAlt keeps only that map for sendInvite. Errors end quietly with no report.
        Observable.just(createdConf)
                .doOnNext(ConfManager::reportCreating)
                .doOnNext(this::enqueueCreated)
                .doOnNext(ConfManager::openCreatedConf)
                .doOnNext(this::startConfTimer)
                .compose(RxDisposables.connectedToMain())
                .map(ConfManager::requireActiveCreated)
                .zipWith(Observable.just(buildCreateParams(video, confId, confName, selfDisplayName,
                        memberParams, largeCapacityPlan, confPsd))
                        , ConfManager::mapOfInfoAlt)
                .flatMap(ConfObservables::sendInvite)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static void reportCreating(final ConfInfo info) throws Exception {
        ConfTracker.reportConfJoin(App.getInstance(), info);
    }

    private void enqueueCreated(final ConfInfo info) throws Exception {
        confQueue.offer(info);
    }

    private static void openCreatedConf(final ConfInfo info) throws Exception {
        ConfActivity.start(App.getInstance(), info);
    }

    private static ConfInfo requireActiveCreated(final ConfInfo info) throws Exception {
        if (!ConfInfo.isActiveState(info.getInfoState())) {
            // Exceptions.propagate lets the error travel as unchecked from map. The error then
            // reaches onErrorResumeNext and the chain ends without emitting.
            throw Exceptions.propagate(new CodedException("Conf is not active"));
        }
        return info;
    }

    /**
     * 重新创建群组会议
     */
    public void recreateConf(ConfInfo info) {
        logConf("recreate, uid=" + info.getUid() + ", name=" + info.getName());
        // The old conference id is cleared and state 2 is set first. onConferenceJoin therefore
        // reports a rejoin result and fills in the new id on success.
        info.setConfId((String) null);
        info.setInfoState(2);
        String selfUid = ProfileManager.getInstance().getUid();
        String selfDisplayName = ProfileManager.getInstance().getDisplayName();
        List<Map<String, String>> mSDKArgs = Lists.newArrayList();
        for (ConfParticipant p : info.getParticipants()) {
            if (TextUtils.equals(selfUid, p.getUid())) {
                selfDisplayName = p.getDisplayName();
                continue;
            }
            mSDKArgs.add(buildParticipantParams(p.getUid(), p.getDisplayName()));
        }
        // Like createConf but opens no ConfActivity. The group id comes from getUid, the capacity
        // from isLargeCapacity, and the password from getExtra.
        Observable.just(info)
                .doOnNext(ConfManager::reportRecreating)
                .doOnNext(this::enqueueRecreated)
                .doOnNext(this::startConfTimer)
                .compose(RxDisposables.connectedToMain())
                .map(ConfManager::requireActiveRecreated)
                .zipWith(Observable.just(buildCreateParams(info.isVideo(), info.getUid(),
                        info.getName(), selfDisplayName, mSDKArgs, info.isLargeCapacity(), info.getExtra()))
                        , ConfManager::mapOfInfo)
                .flatMap(ConfObservables::sendInvite)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static void reportRecreating(final ConfInfo info) throws Exception {
        ConfTracker.reportConfRejoin(App.getInstance(), info);
    }

    private void enqueueRecreated(final ConfInfo info) throws Exception {
        confQueue.offer(info);
    }

    private static ConfInfo requireActiveRecreated(final ConfInfo info) throws Exception {
        if (!ConfInfo.isActiveState(info.getInfoState())) {
            throw Exceptions.propagate(new CodedException("Conf is not active"));
        }
        return info;
    }

    /**
     * 接受会议
     */
    protected void answerConf(ConfInfo confInfo) {
        logConf("answer, uid=" + confInfo.getUid()
                + ", name=" + confInfo.getName() + ", number=" + confInfo.getConfNumber());
        // State 4 is what onConferenceJoin uses to send the accept result. Nothing is queued here,
        // so the SDK callbacks reach this ConfInfo only if it is already the queue head, as an
        // entry queued by the invite chain would be.
        Observable.just(confInfo)
                .doOnNext(ConfManager::markAnswering)
                .doOnNext(ConfManager::reportAnswering)
                .doOnNext(this::startConfTimer)
                .compose(RxDisposables.connectedToMain())
                .map(ConfManager::requireActiveAnswer)
                .flatMap(this::joinAnsweredConf)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static void markAnswering(final ConfInfo info) throws Exception {
        info.setInfoState(4);
    }

    private static void reportAnswering(final ConfInfo info) throws Exception {
        ConfTracker.reportConfAccept(App.getInstance());
    }

    private static ConfInfo requireActiveAnswer(final ConfInfo info) throws Exception {
        if (!ConfInfo.isActiveState(info.getInfoState())) {
            throw Exceptions.propagate(new CodedException("Conf is not active"));
        }
        return info;
    }

    /**
     * Uses the user's member display name in the group whose id is the conference uid. An absent
     * group, an absent member or an empty name falls back to the profile name. The join is by
     * conference number with no password.
     */
    private ObservableSource joinAnsweredConf(ConfInfo info) throws Exception {
        String displayName;
        // The Realm is closed before the SDK call; only the name string leaves the block.
        try (Realm r = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupHelpers.findGroup(r, info.getUid());
            if (group != null) {
                ServerMember member = group.getMembers().where()
                        .equalTo("uid", ProfileManager.getInstance().getUid()).findFirst();
                if (member != null) {
                    displayName = member.getDisplayName();
                } else {
                    displayName = null;
                }
            } else {
                displayName = null;
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = ProfileManager.getInstance().getDisplayName();
        }
        return ConfObservables.sendInviteTo(info.getConfNumber(), buildJoinParams(displayName, null));
    }

    /**
     * 加入会议
     */
    public void joinConf(ConfQuery query) {
        logConf("join, uid=" + query.getPassword() + ", number=" + query.getSubject());
        Observable.just(query)
                .map(this::findOrCreateConf)
                .doOnNext(ConfManager::reportJoining)
                .doOnNext(ConfManager::openJoinedConf)
                .doOnNext(this::startConfTimer)
                .compose(RxDisposables.connectedToMain())
                .map(ConfManager::requireActiveJoin)
                .flatMap(this::joinConfByNumber)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * Reuses the queued entry whose number equals the query subject and gives it state 4;
     * otherwise it builds one from the query and appends it. ci is reset on each non-matching
     * pass, so it is non-null only after a break. For example, with queue [A(1), B(2)] and subject
     * "2", B is reused.
     */
    private ConfInfo findOrCreateConf(final ConfQuery query) throws Exception {
        ConfInfo ci = null;
        for (Iterator<ConfInfo> iterator = confQueue.iterator(); iterator.hasNext(); ) {
            ci = iterator.next();
            if (TextUtils.equals(ci.getConfNumber(), query.getSubject())) {
                break;
            }
            ci = null;
        }
        if (ci != null) {
            ci.setInfoState(4);
        } else {
            ci = ConfInfo.createFromQuery(query);
            confQueue.offer(ci);
        }
        return ci;
    }

    private static void reportJoining(final ConfInfo info) throws Exception {
        // Reports only whether the entry has a non-empty uid.
        ConfTracker.reportConfJoinAction(App.getInstance(), !TextUtils.isEmpty(info.getUid()));
    }

    private static void openJoinedConf(final ConfInfo info) throws Exception {
        ConfActivity.start(App.getInstance(), info);
    }

    private static ConfInfo requireActiveJoin(final ConfInfo info) throws Exception {
        if (!ConfInfo.isActiveState(info.getInfoState())) {
            throw Exceptions.propagate(new CodedException("Conf is not active"));
        }
        return info;
    }

    private ObservableSource joinConfByNumber(ConfInfo info) throws Exception {
        // Joins by number with the profile display name and no password.
        return ConfObservables.sendInviteTo(info.getConfNumber(),
                buildJoinParams(ProfileManager.getInstance().getDisplayName(), null));
    }

    /**
     * 重新加入会议
     */
    public void rejoinConf(ConfInfo confInfo) {
        logConf("rejoin, uid=" + confInfo.getUid() + ", number=" + confInfo.getConfNumber());
        Observable.just(confInfo)
                .map(this::registerRejoin)
                .doOnNext(ConfManager::reportRejoining)
                .doOnNext(this::startConfTimer)
                .compose(RxDisposables.connectedToMain())
                .map(ConfManager::requireActiveRejoin)
                .flatMap(this::rejoinConfByNumber)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * The passed object always gets state 3 and is returned. It is appended only when no queued
     * entry shares its number, and a matching queued entry is left as it is.
     */
    private ConfInfo registerRejoin(final ConfInfo info) throws Exception {
        boolean contains = false;
        for (ConfInfo ci : confQueue) {
            if (TextUtils.equals(ci.getConfNumber(), info.getConfNumber())) {
                contains = true;
                break;
            }
        }
        info.setInfoState(3);
        if (contains) {
            logConf("rejoin, confInfo has added");
        } else {
            confQueue.offer(info);
        }
        return info;
    }

    private static void reportRejoining(final ConfInfo info) throws Exception {
        ConfTracker.reportConfRejoinAction(App.getInstance(), !TextUtils.isEmpty(info.getUid()));
    }

    private static ConfInfo requireActiveRejoin(final ConfInfo info) throws Exception {
        if (!ConfInfo.isActiveState(info.getInfoState())) {
            throw Exceptions.propagate(new CodedException("Conf is not active"));
        }
        return info;
    }

    /**
     * Requires the local participant to be set, since its display name is sent; the password comes
     * from getExtra.
     */
    private ObservableSource rejoinConfByNumber(final ConfInfo info) throws Exception {
        // 重新加入会议是按confNumber加入
        return ConfObservables.sendInviteTo(info.getConfNumber(),
                buildJoinParams(info.getLocalParticipant().getDisplayName(), info.getExtra()));
    }

    /**
     * 离开会议
     */
    public void leaveConf(ConfInfo info) {
        logConf("leave, uid="
                + info.getUid()
                + ", name="
                + info.getName()
                + ", number="
                + info.getConfNumber());
        // State 15 is set before the SDK leave is requested. finishConf counts 14 and 15 as the
        // states that may set the rating flag.
        info.setInfoState(15);
        conference.leave();
    }

    /**
     * 结束会议
     */
    public void stopConf(ConfInfo info) {
        logConf("stop, uid="
                + info.getUid()
                + ", name="
                + info.getName()
                + ", "
                + info.getConfNumber());
        // State 14 is set before the SDK stop is requested.
        info.setInfoState(14);
        conference.stop();
    }

    /**
     * Returns the SDK's own result for the request.
     */
    public boolean setMemberMuted(boolean mute, String userId) {
        return conference.setMemberMuted(mute, userId);
    }

    public void setAllMuted(boolean mute) {
        conference.setAllMuted(mute);
    }

    /**
     * Makes this member the chairman.
     *
     * @param userId the member's uid
     */
    public void setChairman(String userId) {
        conference.setChairman(userId);
    }

    /**
     * Locks an unlocked conference and unlocks a locked one.
     */
    public boolean toggleLocked() {
        return conference.toggleLocked();
    }

    public boolean kick(ConfParticipant member) {
        // Sends a one-element uid list to the SDK.
        return conference.kick(Lists.newArrayList(new String[] {member.getUid()}));
    }

    /**
     * Turns the video of a participant on or off (chairman only).
     */
    public boolean setVideoEnabled(String uid, boolean enable) {
        // Member property 1 is used here; setSpeaker uses 2 and setHandsRaised uses 3.
        return conference.setMemberProperty(uid, 1, enable);
    }

    /**
     * Makes a participant a speaker or takes it back (chairman only).
     */
    public boolean setSpeaker(boolean appoint, String uid) {
        return conference.setMemberProperty(uid, 2, appoint);
    }

    /**
     * Gives a participant another display name in the conference.
     */
    public boolean rename(String uid, String name) {
        // Sends {"uri": uid, "name": name} as a rename command. The local name is changed and
        // notified with flag 32 only after the SDK accepts it. Without a current conference or a
        // matching participant, only the command goes out, and the method still returns true.
        JSONObject param = new JSONObject();
        try {
            param.put("uri", uid);
            param.put("name", name);
        } catch (JSONException e) {
            return false;
        }
        if (!conference.sendCommand("rename", param.toString())) {
            return false;
        }
        ConfInfo info = getCurrentConf();
        ConfParticipant p = info == null ? null : info.findParticipant(uid);
        if (p != null) {
            p.setDisplayName(name);
            info.notifyParticipantChanged(p, 32);
        }
        return true;
    }

    /**
     * 移除会议
     *
     * @param confInfo 会议信息
     */
    public void removeConf(ConfInfo confInfo) {
        // Removes the entry with state 16, runs finishConf, and then drops the SDK candidate keyed
        // by its conference number.
        confQueue.remove(confInfo.setInfoState(16));
        finishConf(confInfo);
        conference.removeCandidate(confInfo.getConfNumber());
    }

    /**
     * 设置自己麦克风状态
     */
    public void setSelfMute(boolean enabled) {
        // Acts on the head whatever its state. enabled means muted, so audio is set to its
        // inverse: setSelfMute(true) makes audio false, notifies with flag 2 and calls
        // setMuted(true).
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null) {
            return;
        }
        ConfParticipant pc = confInfo.getLocalParticipant();
        pc.setAudio(!enabled);
        confInfo.notifyParticipantChanged(pc, 2);
        conference.setMuted(enabled);
    }

    /**
     * 设置自己摄像头状态
     */
    public void setSelfCamera(boolean value) {
        // Notifies with flag 4, then switches the SDK camera to match.
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null) {
            return;
        }
        ConfParticipant pc = confInfo.getLocalParticipant();
        pc.setVideo(value);
        confInfo.notifyParticipantChanged(pc, 4);
        conference.setCameraOn(value);
    }

    /**
     * 更新参会者状态
     */
    public void updateParticipantState(ConfParticipant confParticipant, int state) {
        // Skips the participant for which isJtCamera is true and any request for the size already
        // stored. The size is saved only when the SDK accepts, so a refused request is tried again
        // on the next call.
        if (confParticipant.isJtCamera() || confParticipant.getPictureSize() == state) {
            return;
        }
        if (conference.requestMemberVideo(confParticipant.getUid(), state)) {
            confParticipant.setPictureSize(state);
        }
    }

    /**
     * Starts or stops sharing the screen.
     *
     * @return true when the request was made
     */
    public boolean setScreenShareOn(boolean enabled) {
        return conference.setScreenShareOn(enabled);
    }

    /**
     * Asks for the current conference's shared screen at a size level.
     *
     * @param level the size level
     */
    public void requestMemberScreen(int level) {
        // Uses the channel uid, which is null when there is no channel.
        conference.requestMemberScreen(getCurrentConfUid(), level);
    }

    public String getCurrentConfUid() {
        if (conference.getChannel() != null) {
            return conference.getChannel().getUid();
        }
        return null;
    }

    public String getCurrentConfNumber() {
        if (conference.getChannel() != null) {
            return conference.getChannel().getNumber();
        }
        return null;
    }

    /**
     * 显示会议浮动窗口
     */
    public void showConfWindow(Context context, ConfInfo info) {
        // No window for a null, inactive or hand-lowered conference, and at most one per
        // conference, checked through matchesConference.
        if (info == null || !ConfInfo.isActiveState(info.getInfoState()) || info.isHandLowered()) {
            return;
        }
        for (ConfFloatWindow liveWindow : floatWindows) {
            if (liveWindow.matchesConference(info)) {
                return;
            }
        }

        // The theme comes from the isDark resource bool of the context passed in.
        boolean isDarkMode = context.getResources().getBoolean(R.bool.isDark);
        ConfFloatWindow window = new ConfFloatWindow(context, info, isDarkMode);
        window.show();
        floatWindows.add(window);
    }

    /**
     * 关闭会议浮动窗口
     */
    public void dismissConfWindow(ConfInfo info) {
        if (info == null) {
            return;
        }
        // Walks backwards so that removing an entry does not skip the next one; every matching
        // window is dismissed and dropped.
        for (int i = floatWindows.size() - 1; i >= 0; i--) {
            ConfFloatWindow liveWindow = floatWindows.get(i);
            if (liveWindow.matchesConference(info)) {
                liveWindow.dismiss();
                floatWindows.remove(liveWindow);
            }
        }
    }

    /**
     * 显示会议通知窗口
     */
    public void showConfNotice(Context context, ConfInfo info) {
        // Unlike showConfWindow, a hand-lowered conference still gets a notice; at most one notice
        // is kept per conference.
        if (info == null || !ConfInfo.isActiveState(info.getInfoState())) {
            return;
        }
        for (ConfScreenFloatWindow window : floatNotices) {
            if (window.matchesConference(info)) {
                return;
            }
        }

        ConfScreenFloatWindow window = new ConfScreenFloatWindow(context, info);
        window.show();
        floatNotices.add(window);
    }

    /**
     * 关闭会议通知窗口
     */
    public void dismissConfNotice(ConfInfo info) {
        if (info == null) {
            return;
        }
        for (int i = floatNotices.size() - 1; i >= 0; i--) {
            ConfScreenFloatWindow window = floatNotices.get(i);
            if (window.matchesConference(info)) {
                window.dismiss();
                floatNotices.remove(window);
            }
        }
    }

    /**
     * Used by all five entry points before their SDK call. It takes the entry out of
     * GlobalManager's session queue and records an elapsedRealtime start time.
     */
    private void startConfTimer(final ConfInfo info) {
        App app = App.getInstance();
        GlobalManager.getInstance().dequeueSession(app, info);
        info.setStartTime(SystemClock.elapsedRealtime());
    }

    /**
     * Called on every leave, confEnd and removeConf. It reports the background state, dequeues the
     * session and dismisses the global UI if idle, then checks notifications, the hand-lowered
     * flag and the rating flag.
     */
    private void finishConf(final ConfInfo info) {
        App app = App.getInstance();
        App.maybeReportBackground(app);
        GlobalManager.getInstance().dequeueSession(app, info);
        GlobalManager.getInstance().dismissIfIdle();
        // The background step only passes the ConfInfo through. onPostExecute then, for a stopped
        // state only, refreshes the Realm so recent writes are seen, and sends a notification for
        // the newest unread type-15 log of that conference uid.
        new TaskRunner<ConfInfo, Void, ConfInfo>() {
            @Override
            protected ConfInfo doInBackground(ConfInfo... info) {
                return info[0];
            }

            @Override
            protected void onPostExecute(ConfInfo info) {
                if (ConfInfo.isStopped(info.getInfoState())) {
                    try (Realm r = RealmHelper.getRealm()) {
                        r.refresh();
                        CallLog lastUnreadLog = r.where(CallLog.class)
                                .equalTo("uid", info.getUid())
                                .equalTo("type", 15)
                                .equalTo("read", Boolean.FALSE)
                                .sort("timestamp", Sort.DESCENDING)
                                .findFirst();
                        if (lastUnreadLog != null) {
                            NotificationDispatcher.send(lastUnreadLog);
                        }
                    }
                }
            }
        }.execute(info);

        // A hand-lowered conference turns screen sharing off and clears the flag.
        if (info.isHandLowered()) {
            setScreenShareOn(false);
            info.setHandLowered(false);
        }

        // 保存是否去评分标记
        boolean diff = (info.getInfoState() == 15
                || info.getInfoState() == 14)
                && info.getParticipantCount() > 1
                && info.getTalkStartTime() > 0
                && SystemClock.elapsedRealtime() - info.getTalkStartTime()
                > TimeUnit.MINUTES.toMillis(5);

        // The rating flag is true only for state 14 or 15 with more than one participant, a
        // started talk clock and over 5 minutes (300000 ms) of talk. A left call with 3
        // participants after 6 minutes gives true; after 4 minutes it gives false. false is
        // written too.
        RateHelper.setMeetingPending(diff);
    }

    public ConfInfo getCurrentConf() {
        // The head is returned whatever its state, or null when the queue is empty.
        return confQueue.peek();
    }

    /**
     * The host's choice of who may chat with whom in the current conference (ConfInfo chat mode).
     */
    public void setIMSetting(int chatMode) {
        // Ignored when no conference is current.
        ConfInfo confInfo = getCurrentConf();
        if (confInfo != null) {
            confInfo.setChatMode(chatMode);
        }
    }

    /**
     * Raises (handUp true) or puts down the hands of the participants named by uid in the
     * current conference.
     */
    public void setHandsRaised(List<String> uids, boolean handUp) {
        // Sets member property 3 in the SDK for each uid. Raising notifies flag 64 only for listed
        // participants whose hand is not already up; lowering is left to lowerHands.
        ConfInfo info = getCurrentConf();
        if (info == null || uids == null || uids.isEmpty()) {
            return;
        }
        for (String uid : uids) {
            conference.setMemberProperty(uid, 3, handUp);
        }
        if (handUp) {
            for (ConfParticipant p : info.getParticipants()) {
                if (uids.contains(p.getUid()) && !p.isHandUp()) {
                    info.notifyParticipantChanged(p.setHandUp(true), 64);
                }
            }
        } else {
            info.lowerHands(uids);
        }
    }

    /**
     * Whether the current conference shows one pinned participant rather than a grid.
     */
    public boolean isSpeakerMode() {
        ConfInfo info = getCurrentConf();
        // false when no conference is current.
        return info != null && info.isFullScreen();
    }

    /**
     * Routes the sound of the conference: 1 the speaker, 0 the default route.
     */
    public void applyAudioMode(ConfInfo info, int audioMode) {
        AndroidAudioManager audioManager = AndroidAudioManager.getInstance(App.getInstance());
        // The route changes only when it differs from the current one and no audio device is
        // connected.
        if (audioManager.getAudioType() != audioMode && !audioManager.hasConnectedDevices()) {
            audioManager.setAudioType(audioMode);
        }
    }

    /**
     * Linear search of the queue by local id; returns null when nothing matches.
     */
    public ConfInfo findConfById(int id) {
        for (ConfInfo info : confQueue) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * The chairman was handed to another participant; the change itself arrives as a command.
     */
    public void onChairmanTransferred(ConfInfo info) {
        // Only logs.
        logConf("transferChairman ok, number=" + info.getConfNumber());
    }

    public BaseConference getSdk() {
        return conference;
    }

    public static void logConf(String text) {
        // Every conference log line goes out under the tag "ConfManager".
        Logger.info("ConfManager", text);
    }

    /**
     * 单一实例
     *
     * @return 单一实例
     */
    public static ConfManager getInstance() {
        // The holder class is initialized on first use, so the JVM creates the instance lazily and
        // exactly once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 处理会议邀请消息
     */
    public static void postConfInvite(String serverGroupId,
                                      String serverGroupName,
                                      String senderUid,
                                      String senderName,
                                      String messageType,
                                      String text,
                                      long timestamp,
                                      int msgId,
                                      String imdnId) {
        // Only the "Conf" message type is handled, and it is posted to the handler, so the caller
        // never waits for parsing or storage.
        if ("Conf".equals(messageType)) {
            MtcDelegate.handler.post(new InviteTask(serverGroupId, serverGroupName, senderUid,
                    senderName, text, timestamp, msgId, imdnId));
        }
    }

    /**
     * The zip combiner that keeps the ConfInfo and drops the trigger value.
     */
    private static ConfInfo passConfInfo(final Boolean b, final ConfInfo ci) throws Exception {
        return ci;
    }

    /**
     * The zip combiners mapOfInfo and mapOfInfoAlt keep the parameter map and drop the ConfInfo.
     */
    private static Map mapOfInfo(final ConfInfo info, final Map m) throws Exception {
        return m;
    }

    private static Map mapOfInfoAlt(final ConfInfo info, final Map m) throws Exception {
        return m;
    }

    /**
     * Conference info changes and reserved-conference changes are ignored.
     */
    @Override
    public void onConferenceInfoChanged(ConfEventInfo info, ConfMember member, ConfChangeInfo change) {}

    @Override
    public void onReservedConfChanged(ConfInfo2 info) {}

    /**
     * A chat text from a participant of the current conference: the flavour's ProHelper makes it a
     * received message (none in a flavour without conference chat), posted for the chat page. The
     * notification does not say whom the text was for, so it counts as sent to everyone.
     */
    @Override
    public void onMessageReceived(String type, String content, String fromUid) {
        // Handles text messages only, and only while a conference is current. A null bean from
        // ProHelper means nothing is posted.
        ConfInfo info = getCurrentConf();
        if (info == null || !"text".equals(type)) {
            return;
        }
        ConfIMBean bean = ProHelper.getInstance().getConfIMIncomingData(content, fromUid, true, info);
        if (bean != null) {
            RxBus.getInstance().post(bean);
        }
    }

    /**
     * The results for unlock, update reserve, invite, kick, title, mute all and send command are
     * ignored here.
     */
    @Override
    public void onUnlockResult(int operationId, boolean result, int reason) {}

    @Override
    public void onUpdateReserveResult(int operationId, boolean result, int reason, ConfInfo2 conferenceInfo) {}

    @Override
    public void onInviteResult(int operationId, boolean result, int reason) {}

    @Override
    public void onKickResult(int operationId, boolean result, int reason) {}

    @Override
    public void onSetTitleResult(int operationId, boolean result, int reason) {}

    @Override
    public void onMuteAllResult(int operationId, boolean result, int reason) {}

    @Override
    public void onSendCommandResult(int operationId, boolean result, int reason) {}

    private static final class InstanceHolder {
        /**
         * Built on the first getInstance call, which also creates and initializes the SDK object.
         */
        private static final ConfManager INSTANCE = new ConfManager();
    }
}
