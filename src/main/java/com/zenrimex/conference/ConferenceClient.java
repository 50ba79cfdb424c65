/*
 * Runs one conference at a time on top of SdkCoreEngine: the public methods check local state and
 * send requests, and onNotification applies the engine's asynchronous results to a single
 * ConfEventInfo and relays them to every ConferenceCallback. The state field goes from 0 to 1 when
 * a start or join request is accepted, to 2 only after both join notifications (types 47 and 1)
 * arrive, and back to 0 on leave, join failure or logout, which also clears conferenceInfo. Most
 * member and media methods act only in state 2. Returned operation ids are matched later against
 * notification indexes, and mute and import requests record a PendingOp under that id so the
 * result can be routed.
 */
package com.zenrimex.conference;

import android.os.Handler;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one conference in conferenceInfo, and findConference accepts a notification only
 * when its conference id matches that one, so events for any other id are logged and dropped.
 */
class ConferenceClient extends BaseConference implements
        ConferenceApi,
        SdkCoreEngine.NotificationListener,
        MtcConf2Constants {

    /**
     * Read only for display names and in getSelfUserId; start and join skip the display name when
     * it is null.
     */
    private ConfConfig config;
    /**
     * 0 is idle, 1 follows an accepted start or join request, and 2 follows both join
     * notifications; change it only through setState so that the enter and leave hooks and
     * onStateChanged run.
     */
    private int state;
    /**
     * Counts delayed stop retries after a terminate failure with reason 2500; onLeaveConference
     * resets it to 0, so each conference gets a single retry.
     */
    private int retryCount = 0;
    private ConfEventInfo conferenceInfo;
    /**
     * Used when callbackEnabled is false, and in dealPropChanged when the local user stops being
     * the screen sharer; it can be null, which onLeaveConference and dealPropChanged check.
     */
    private Toggle screenToggle;
    /**
     * Every notify method calls each callback here in insertion order; the constructor adds the
     * first one.
     */
    private List<ConferenceCallback> listeners = new ArrayList<>();
    /**
     * When true, MtcConf2 notifications are forwarded to SdkCoreEngine instead of being handled in
     * onMtcNotify, and the screenToggle paths are skipped.
     */
    private boolean callbackEnabled = false;
    /**
     * Gates the member-update callbacks for volume changes; the new volume is still stored when
     * this is false.
     */
    private boolean volumeNotify = false;
    /**
     * Holds data messages that arrive while state is 1; onJoinOk replays them in arrival order
     * after the join result and then clears the list.
     */
    private List<MtcNotification> pendingMessages = new ArrayList<>();

    /**
     * With callbacks enabled, any notification whose name starts with MtcConf2 goes to
     * SdkCoreEngine.onNotification; otherwise only the two server logout names are acted on, and
     * every other name is ignored.
     */
    @Override
    public void onMtcNotify(String pcName, int index, String message) {

        // 若开启了Callback则在此统一接收MtcConf2的通知
        if (callbackEnabled && pcName.startsWith("MtcConf2")) {
            SdkCoreEngine.getInstance().onNotification(pcName, index, message);
        } else if (pcName.equals("MtcCliServerDidLogoutNotification")
                || pcName.equals("MtcCliServerLogoutedNotification")) {
            // The state check keeps a second logout notification from firing onLeave again,
            // because the first one has already moved state to 0.
            if (state != 0) {
                setState(0);
                notifyLeave(1);
            }
        }
    }

    /**
     * Only container type 9 is handled; the inner sgwNotification.type selects the case, and each
     * case reads only the sub-structure that goes with it, such as joinOkInfo or memberLeaveInfo.
     * Most conference-scoped cases first check conferenceInfo and the conference id through
     * findConference, and many also require state 2, so events that arrive after leaving are
     * logged and dropped.
     */
    @Override
    public void onNotification(MtcNotification notification) {
        if (notification.type != 9) {
            return;
        }

        int eventType = notification.sgwNotification.type;

        // Shared by the join-failure and leave cases; each converts the engine reason with
        // toErrorCode before notifying.
        int code;
        switch (eventType) {
            // First of the two join notifications: it fills in the creator, number, parameters,
            // reminder flag and members, sets joinOkReceived and asks onJoinOk to finish. onJoinOk
            // does nothing until case 1 has also set joinAcked, so the two notifications may
            // arrive in either order.
            case 47:
                Logger.info(TAG, "CONF2_MSG_JOIN_OK");
                MtcNotification.ConfNotification.JoinOkInfo msgJoinOkInfo = notification.sgwNotification.joinOkInfo;
                if (null == conferenceInfo) {
                    Logger.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    break;
                }
                if (conferenceInfo.getConfId() != msgJoinOkInfo.confId) {
                    Logger.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    break;
                }
                // A repeated 47 would add the members again and re-run onJoinOk, so it is dropped
                // here.
                if (conferenceInfo.joinOkReceived) {
                    Logger.error(TAG, "onNotify msgJoinOk true");
                    break;
                }
                conferenceInfo.joinOkReceived = true;
                conferenceInfo.setCreatorUri(msgJoinOkInfo.creatorUri);
                conferenceInfo.confNumber = String.valueOf(msgJoinOkInfo.number);
                conferenceInfo.confParams = msgJoinOkInfo.conference;
                conferenceInfo.autoReminder = msgJoinOkInfo.autoReminder;
                List<ConfMember> joinMembers = ConfMember.parseList(msgJoinOkInfo.memberList);
                for (ConfMember member : joinMembers) {
                    conferenceInfo.addMember(member);
                }
                // Self is picked by comparing each member uri with getSelfUserId, which returns
                // the uid or the uri depending on the MtcConfDb setting; if no member matches,
                // self is left as it was.
                for (ConfMember member : joinMembers) {
                    if (TextUtils.equals(member.getUri(), getSelfUserId())) {
                        conferenceInfo.self = member;
                        Logger.info(TAG, "dealConfJoinOk mSelf userId:%s", member.getUri());
                        break;
                    }
                }
                onJoinOk(notification.sgwNotification.joinOkInfo);
                break;
            // Second join notification: it stores the screen sharer, the screen status and the
            // extra conference data and sets joinAcked before calling onJoinOk, which enters state
            // 2 only once joinOkReceived is also set.
            case 1:
                Logger.info(TAG, "CONF2_JOIN_OK");

                MtcNotification.ConfNotification.JoinOkInfo joinOkInfo = notification.sgwNotification.joinOkInfo;
                if (null == conferenceInfo) {
                    Logger.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    break;
                }
                if (conferenceInfo.getConfId() != joinOkInfo.confId) {
                    Logger.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    break;
                }
                conferenceInfo.joinAcked = true;
                conferenceInfo.screenUserId = joinOkInfo.screenUserId;
                conferenceInfo.screenStatus = joinOkInfo.screenStatus;
                conferenceInfo.confMoreInfo = joinOkInfo.data;
                onJoinOk(notification.sgwNotification.joinOkInfo);

                break;
            // Join failure: findConference confirms the id before setState(0) clears
            // conferenceInfo, and listeners get onStateChanged before onJoinResult(false, code).
            // Example: reason 2106 becomes code 10 through toErrorCode.
            case 2:
                if (null == conferenceInfo) {
                    Logger.info(TAG, "CONF2_JOIN_FAIL mConferenceInfo null");
                    break;
                }
                ConfEventInfo conference = findConference(notification.sgwNotification.joinFailInfo.confId);
                if (null == conference) {
                    Logger.error("onNotify", "CONF2_JOIN_FAIL mConfId 错误");
                    break;
                }
                setState(0);
                code = toErrorCode(notification.sgwNotification.joinFailInfo.reason);
                notifyJoinResult(false, code);
                break;
            // Leave: same order as join failure, with the state change first and then onLeave with
            // the mapped reason; an unmapped reason such as 4000 is passed through unchanged.
            case 3:
                if (null == conferenceInfo) {
                    Logger.info(TAG, "CONF2_LEAVE mConferenceInfo null");
                    break;
                }

                ConfEventInfo confClient = findConference(notification.sgwNotification.didLeaveInfo.confId);
                if (null == confClient) {
                    Logger.error(TAG, "CONF2_LEAVE mConfId 错误");
                    break;
                }

                setState(0);
                code = toErrorCode(notification.sgwNotification.didLeaveInfo.reason);
                notifyLeave(code);
                break;
            // Terminate failure. Reason 2500 triggers one delayed stop retry, and a second 2500
            // while retryCount is already 1 falls back to a plain leave. Reason 2517 ends the
            // session locally with leave code 9 and sends no further request; any other reason
            // only breaks.
            case 39:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_TERMINATE_FAIL mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.terminateFailInfo.confId)) {
                    Logger.error(TAG, "JCConf2 TerminateFail confId 错误");
                    break;
                }
                if (2500 == notification.sgwNotification.terminateFailInfo.reason) {
                    if (retryCount < 1) {
                        retryCount++;
                        // The Handler is bound to the Looper of the thread delivering the
                        // notification; the retry calls stopConference again 1000 ms later, which
                        // only logs and returns false if state has gone back to 0 by then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                stopConference();
                            }
                        }, 1000);
                    } else {
                        leaveConference();
                    }
                } else if (2517 == notification.sgwNotification.terminateFailInfo.reason) {
                    setState(0);
                    notifyLeave(9);
                }
                break;
            // A member join arrives in three shapes. The delivery flag only triggers the start
            // reminder while joined. The user-uri form marks the member as sharing, and the list
            // form adds the first listed member and marks it pinned. onMemberJoined fires only
            // when a member has both sharing and pinned set, so whichever of those two
            // notifications comes second announces it.
            case 16:
                if (null == findConference(notification.sgwNotification.joinedInfo.confId)) {
                    Logger.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    break;
                }

                if (notification.sgwNotification.joinedInfo.isDelivery) {

                    if (state == 2) {
                        sendStartReminder();
                    }

                } else if (notification.sgwNotification.joinedInfo.isUserUri) {

                    // In this branch the members field is passed whole to findMemberById and to
                    // the ConfMember constructor, unlike the else branch, which parses it with
                    // ConfMember.parseList.
                    ConfMember conferenceMember = conferenceInfo.findMemberById(notification.sgwNotification.joinedInfo.members);
                    if (conferenceMember == null) {
                        conferenceMember = new ConfMember(notification.sgwNotification.joinedInfo.members);
                        conferenceInfo.addMember(conferenceMember);
                    } else {
                        // Re-subscribes at the level the member last had; requestVideo sends
                        // nothing when state is not 2 or the member is self.
                        requestVideo(conferenceMember.uri, conferenceMember.level);
                    }
                    conferenceMember.sharing = true;

                    if (state == 2 && conferenceMember.sharing && conferenceMember.pinned) {
                        notifyMemberJoined(conferenceMember);
                    }
                } else {

                    // Only the first parsed member is used; it is looked up again with findMember
                    // so that pinned is set on the instance held in conferenceInfo.
                    List<ConfMember> members = ConfMember.parseList(notification.sgwNotification.joinedInfo.members);
                    ConfMember conferenceMember1 = members.get(0);
                    conferenceInfo.addMember(conferenceMember1);
                    ConfMember conferenceMemberTemp = conferenceInfo.findMember(conferenceMember1.uri);
                    conferenceMemberTemp.pinned = true;

                    if (state == 2 && conferenceMemberTemp.sharing && conferenceMemberTemp.pinned) {
                        notifyMemberJoined(conferenceMemberTemp);
                    }


                }

                break;
            // Member left: the engine identity is turned into a user id with getUserId before the
            // lookup, and the member is removed from the list before onMemberLeft, so listeners no
            // longer find it in members.
            case 17:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_REMOVE_PARTICIPANT mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.memberLeaveInfo.confId) || state != 2) {
                    Logger.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    break;
                }

                String userId = SdkCoreEngine.getInstance().getUserId(notification.sgwNotification.memberLeaveInfo.userIdentity);
                ConfMember conferenceMember = conferenceInfo.findMember(userId);
                if (conferenceMember != null) {
                    conferenceInfo.members.remove(conferenceMember);
                    notifyMemberLeft(conferenceMember);
                } else {
                    Logger.error(TAG, "无该成员");
                }
                break;
            // Member changes: a member that is unknown or not yet joined is added and reported as
            // joined. For a known joined member the diff is computed before addMember stores the
            // new data, so it compares old and new values, and listeners receive the previously
            // stored instance together with that diff.
            case 18:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.memberChangeInfo.confId) || state != 2) {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    break;
                }

                List<ConfMember> memberList = ConfMember.parseList(notification.sgwNotification.memberChangeInfo.memberList);
                if (memberList != null && memberList.size() > 0) {
                    for (int i = 0; i < memberList.size(); i++) {
                        ConfMember member = memberList.get(i);
                        ConfMember conferenceMemberTemp = conferenceInfo.findMember(member.uri);

                        if (conferenceMemberTemp == null || !conferenceMemberTemp.isJoined()) {
                            Logger.info(TAG, "CONF2_PARTICIPANT_CHANGED 无该成员 userId:%s", member.uri);
                            conferenceInfo.addMember(member);
                            notifyMemberJoined(conferenceInfo.findMember(member.uri));
                        } else {
                            ConfMember.MemberDiff memberDiff = conferenceMemberTemp.diffFrom(member);
                            conferenceInfo.addMember(member);
                            notifyMemberUpdated(conferenceMemberTemp, memberDiff);
                        }

                    }
                } else {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notification.sgwNotification.memberChangeInfo.memberList);
                }
                break;
            // Only the expand value of the first listed member is copied onto the stored member,
            // and a diff with only identityChanged set is sent; unknown members are ignored
            // without a log.
            case 45:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.memberChangeInfo.confId) || state != 2) {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    break;
                }

                List<ConfMember> memberList1 = ConfMember.parseList(notification.sgwNotification.memberChangeInfo.memberList);
                if (memberList1 != null && memberList1.size() > 0) {
                    ConfMember member = memberList1.get(0);
                    ConfMember conferenceMember1 = conferenceInfo.findMember(member.uri);
                    if (conferenceMember1 != null) {
                        conferenceMember1.expand = member.expand;
                        ConfMember.MemberDiff memberDiff = new ConfMember.MemberDiff();
                        memberDiff.identityChanged = true;
                        notifyMemberUpdated(conferenceMember1, memberDiff);
                    }
                } else {
                    Logger.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notification.sgwNotification.memberChangeInfo.memberList);
                }
                break;
            // Candidate list refresh: a mismatched id or a state other than 2 is dropped without a
            // log, and syncMembers reconciles the members that are not joined.
            case 42:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_CANDIDATES_CHANGED mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.updateMemberInfo.confId) || state != 2) {
                    break;
                }

                syncMembers(notification.sgwNotification.updateMemberInfo.memberList);
                break;
            // Volume changes map user ids to volumes. rank is overwritten with the new value, but
            // listeners hear about it only when volumeNotify is on and the bucket of the new
            // volume differs from the member's rank bucket, which is read before rank is updated.
            case 19:
                if (null == conferenceInfo) {
                    Logger.error(TAG, "CONF2_VOLUME_CHANGED mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.volumeChangedInfo.confId) || state != 2) {
                    Logger.error(TAG, "CONF2_VOLUME_CHANGED mConfId 错误");
                    break;
                }

                MtcNotification.ConfNotification.VolumeChangedInfo volumeInfo = notification.sgwNotification.volumeChangedInfo;
                for (String key : volumeInfo.volumes.keySet()) {
                    ConfMember member = conferenceInfo.findMember(key);
                    if (member != null) {
                        int volume = volumeInfo.volumes.get(key);
                        boolean different = member.bucketOf(volume) != member.getRankBucket();
                        if (member.getRank() != volume) {
                            member.rank = volume;
                        }
                        if (volumeNotify && different) {
                            ConfMember.MemberDiff memberDiff = new ConfMember.MemberDiff();
                            memberDiff.chairmanChanged = true; //通知不处理 只要使用参数即可
                            notifyMemberUpdated(member, memberDiff);
                        }
                    } else {
                        Logger.error(TAG, "无该成员");
                    }
                }
                break;
            // Mute success looks up the pending entry under this index with the same flags as the
            // failure case and sends no callback.
            case 40:
                if (conferenceInfo == null) {
                    Logger.error(TAG, "CONF2_MUTE_OR_UNMUTE_OK mConferenceInfo null");
                    break;
                }
                conferenceInfo.findPending(notification.index, false, true);
                break;

            // Mute failure: the PendingOp recorded by muteAll (opType 0 or 1) or by muteMember
            // (opType 2 or 3) decides the rollback. An all-mute failure re-announces command type
            // 3 with the conference's current defaultMuted, and a member failure re-announces
            // command type 2 with that member's current muted flag. flag is false in both, and
            // nothing is sent when the op or the member is missing.
            case 41:
                if (conferenceInfo == null) {
                    Logger.error(TAG, "CONF2_MUTE_OR_UNMUTE_FAIL mConferenceInfo null");
                    break;
                }

                PendingOp pendingOp = conferenceInfo.findPending(notification.index, false, true);
                if (pendingOp == null) {
                    break;
                }
                if (pendingOp.opType == 0 || pendingOp.opType == 1) {
                    ConfCommand command = new ConfCommand();
                    command.commandType = 3;
                    command.mute = new ConfCommand.MuteInfo();
                    command.mute.muted = conferenceInfo.defaultMuted;
                    command.mute.flag = false;
                    notifyCommand(command);
                } else if (pendingOp.opType == 2 || pendingOp.opType == 3) {
                    // muteMember adds exactly one uri, so index 0 is the member that request
                    // targeted.
                    String uri = pendingOp.targetUris.get(0);
                    ConfMember mem = conferenceInfo.findMember(uri);
                    if (mem == null) {
                        break;
                    }
                    ConfCommand command = new ConfCommand();
                    command.commandType = 2;
                    command.mute = new ConfCommand.MuteInfo();
                    command.mute.muted = mem.muted;
                    command.mute.uri = uri;
                    command.mute.flag = false;

                    notifyCommand(command);
                }
                break;
            // A role change failure becomes command type 13 with flag false. The video-full reason
            // sets role 0 and code 1, the audio-full reason sets role 1 and code 2, and any other
            // reason leaves those fields as a new RoleInfo has them.
            case 48:

                ConfCommand command = new ConfCommand();
                command.commandType = 13;
                command.role = new ConfCommand.RoleInfo();
                command.role.flag = false;

                String reason = notification.sgwNotification.changeRoleFailInfo.detailReason;
                if ("JSMConf.video_member_role_full_error".equals(reason)) {
                    command.role.role = 0;
                    command.role.code = 1;
                } else if ("JSMConf.audio_member_role_full_error".equals(reason)) {
                    command.role.role = 1;
                    command.role.code = 2;
                }

                notifyCommand(command);
                break;
            // Lock success and failure; the pairs 12/13 and 33/34 are reported the same way, with
            // errorCode 0 in each case.
            case 12:
                notifyLockResult(notification.index, true, 0);
                break;
            case 13:
                notifyLockResult(notification.index, false, 0);
                break;
            case 33:
                notifyLockResult(notification.index, true, 0);
                break;
            case 34:
                notifyLockResult(notification.index, false, 0);
                break;
            // Delay success and failure are passed on with the notification index as the operation
            // id.
            case 14:
                notifyDelayResult(notification.index, true, 0);
                break;
            case 15:
                notifyDelayResult(notification.index, false, 0);
                break;
            // Reservation result: on success a ConfInfo2 carrying only the uuid and the id is
            // passed; on failure info stays null and the reason is mapped with toErrorCode.
            case 4:
                int errorCode = 0;
                ConfInfo2 info = null;
                if (notification.sgwNotification.reserveInfo.ok) {
                    info = new ConfInfo2();
                    info.confUuid = notification.sgwNotification.reserveInfo.confUuid;
                    info.confId = notification.sgwNotification.reserveInfo.confId;
                } else {
                    errorCode = toErrorCode(notification.sgwNotification.reserveInfo.reason);
                }
                notifyReserve(notification.index, notification.sgwNotification.reserveInfo.ok, errorCode, info);
                break;
            case 44:
                dealReserveInfo(notification);
                break;
            case 6:
                notifyCancelReserve(notification.index, true, 0);
                break;
            case 7:
                notifyCancelReserve(notification.index, false, 0);
                break;
            case 8:
                notifyUpdateReserve(notification.index, true, 0);
                break;
            case 9:
                notifyUpdateReserve(notification.index, false, 0);
                break;
            // Reservation list refresh: conferences and updatedConferences are JSON strings
            // converted by toReserveList and passed as the reserved and canceled lists, and
            // removedIds go through as the ended list.
            case 10:
                MtcNotification.ConfNotification.RefreshOkInfo refreshInfo = notification.sgwNotification.refreshOkInfo;
                notifyReserveList(notification.index,
                        true,
                        0,
                        refreshInfo.updateTime,
                        toReserveList(refreshInfo.conferences),
                        toReserveList(refreshInfo.updatedConferences),
                        refreshInfo.removedIds);

                break;
            // Failure passes timestamp 0 and null lists, so listeners must handle nulls here.
            case 11:
                notifyReserveList(notification.index, false, 0, 0, null, null, null);
                break;
            // Invite success and failure go through dealInviteResult, which reports them through
            // onImportResult instead when the index belongs to an importCandidates request.
            case 20:
                dealInviteResult(true, notification);
                break;
            case 21:
                dealInviteResult(false, notification);
                break;
            case 43:
                dealInviteInfo(notification);
                break;
            case 22:
                notifyChairmanChanged(notification.index, true, 0);
                break;
            case 23:
                notifyChairmanChanged(notification.index, false, 0);
                break;
            case 24:
                notifyMemberExtInfo(notification.index, true, 0);
                break;
            case 25:
                notifyMemberExtInfo(notification.index, false, 0);
                break;
            // A property change is applied only while joined; dealPropChanged then raises commands
            // when the extra data or the screen sharer changes.
            case 29:

                ConfEventInfo confClient2 = findConference(notification.sgwNotification.propertyChangedInfo.confId);
                if (null == confClient2 || state != 2) {
                    Logger.error(TAG, "CONF2_PROP_CNANGED mConfId 错误");
                    break;
                }
                dealPropChanged(notification);
                break;
            // Data messages are checked only by conference id. While joining (state 1) they are
            // queued, in any other state they are delivered at once, and onJoinOk flushes the
            // queue once the join completes.
            case 26:

                if (null == findConference(notification.sgwNotification.dataReceivedInfo.confId)) {
                    Logger.error(TAG, "CONF2_MESSAGE_RECEIVED mConfId 错误");
                    break;
                }
                if (state == 1) {
                    pendingMessages.add(notification);
                } else {
                    dealMessage(notification);
                }
                break;
            // Query success: the count and list strings are parsed by parseReserveData; failure
            // sends a null result.
            case 31:
                notifyQueryResult(notification.index,
                        true,
                        0,
                        parseReserveData(notification.sgwNotification.queryInfo.count,
                                notification.sgwNotification.queryInfo.list));
                break;
            case 32:
                notifyQueryResult(notification.index, false, 0, (ConfStatusResult) null);
                break;
            // A single reserved conference arrives as one JSON detail string.
            case 35:
                ConfInfo2 tempInfo = ConfInfo2.fromJson(notification.sgwNotification.queryReservedInfo.detail);
                notifyQuerySingle(notification.index, true, 0, tempInfo);
                break;
            case 36:
                notifyQuerySingle(notification.index, false, 0, null);
                break;
            // Commands from the conference. For the types handled below the local model is updated
            // first, and then notifyCommand passes the same ConfCommand to listeners, so callbacks
            // see the updated members; types without a case are forwarded untouched.
            case 30:
                if (conferenceInfo == null) {
                    Logger.error(TAG, "CONF2_COMMAND_RECEIVED mConferenceInfo null");
                    break;
                }

                ConfEventInfo _conferenceClient = findConference(notification.sgwNotification.messageInfo.confId);
                if (null == _conferenceClient || state != 2) {
                    break;
                }

                final ConfCommand command_ = ConfCommand.fromNotification(notification.sgwNotification.messageInfo);
                switch (command_.commandType) {
                    // The hands-up and hands-down lists are applied independently, and uris that
                    // are not members are skipped.
                    case 11: {
                        if (command_.handsUp.handsUpUris != null) {
                            for (String uri : command_.handsUp.handsUpUris) {
                                ConfMember mem = conferenceInfo.findMember(uri);
                                if (mem != null) {
                                    mem.handsUp = true;
                                }
                            }
                        }
                        if (command_.handsUp.handsDownUris != null) {
                            for (String uri : command_.handsUp.handsDownUris) {
                                ConfMember mem = conferenceInfo.findMember(uri);
                                if (mem != null) {
                                    mem.handsUp = false;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        final String uri = command_.mute.uri;

                        ConfMember mem = conferenceInfo.findMember(uri);
                        if (mem == null) {
                            // An unknown target ends onNotification here, so no command callback is
                            // sent for it.
                            return;
                        }

                        mem.muted = command_.mute.muted;
                        break;
                    }
                    // Mute all: defaultMuted is stored, and the mute-failure case later
                    // re-announces it; every member except chairmen takes the new muted value.
                    case 3: {
                        conferenceInfo.defaultMuted = command_.mute.muted;

                        for (ConfMember member : conferenceInfo.members) {
                            if (!member.chairman) {
                                member.muted = command_.mute.muted;
                            }
                        }
                        break;
                    }
                    case 1:
                        conferenceInfo.locked = command_.lockState.locked;
                        break;
                    // The command's value is turned into a delta while audioLevel takes the new
                    // absolute value. Example: audioLevel 3 and an incoming value of 5 give a
                    // command value of 2 and an audioLevel of 5.
                    case 10:
                        command_.volume.value -= conferenceInfo.audioLevel;
                        conferenceInfo.audioLevel += command_.volume.value;
                        break;
                    // The new uri is marked chairman and the previous one cleared; a member
                    // matching neither is left as it is.
                    case 4:

                        for (ConfMember member : conferenceInfo.members) {
                            if (member.getUri().equals(command_.chairman.newUri)) {
                                member.chairman = true;
                            } else if (member.getUri().equals(command_.chairman.previousUri)) {
                                member.chairman = false;
                            }
                        }

                        break;
                    // Sets focus on members in the locked list and clears it on those in the
                    // unlocked list.
                    case 12: {
                        if (command_.lockChanges.lockedUris != null) {
                            for (String uri : command_.lockChanges.lockedUris) {
                                conferenceInfo.findMember(uri).focus = true;
                            }
                        }
                        if (command_.lockChanges.unlockedUris != null) {
                            for (String uri : command_.lockChanges.unlockedUris) {
                                conferenceInfo.findMember(uri).focus = false;
                            }
                        }
                        break;
                    }
                    // Each listed member takes the new role. For self, a ConfUpdateMsg is sent to
                    // setRole with time holding the conference id and confId holding self's
                    // identity, with duration 1 for role 2 and 7 otherwise; role 1 also turns off
                    // local video through enableLocalVideo.
                    case 13: {
                        for (String uri : command_.role.uris) {
                            ConfMember conferenceMember2 = conferenceInfo.findMember(uri);
                            conferenceMember2.memberRole = command_.role.role;

                            // Role 2 also clears video and audio, the same flags that
                            // enableLocalVideo and enableLocalAudio set.
                            if (command_.role.role == 2) {
                                conferenceMember2.video = false;
                                conferenceMember2.audio = false;
                            }

                            if (uri.equals(conferenceInfo.getSelfMember().getUri())) {
                                ConfMessages.ConfUpdateMsg confUpdateMsg = new ConfMessages.ConfUpdateMsg();
                                confUpdateMsg.time = conferenceInfo.getConfId();
                                confUpdateMsg.confId = conferenceMember2.identity;
                                confUpdateMsg.state = 0x07;
                                if (command_.role.role == 2) {
                                    confUpdateMsg.duration = 1;
                                    SdkCoreEngine.getInstance().setRole(confUpdateMsg);
                                } else {
                                    confUpdateMsg.duration = 7;
                                    SdkCoreEngine.getInstance().setRole(confUpdateMsg);
                                    if (command_.role.role == 1) {
                                        enableLocalVideo(false);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                notifyCommand(command_);

                break;
            // Result of queryConference: success builds a ConfEventInfo and a member list that are
            // passed to listeners and not stored in conferenceInfo.
            case 37:
                if (notification.sgwNotification.queryGoingInfo.ok) {
                    ConfEventInfo confInfo = ConfEventInfo.fromConfId(notification.sgwNotification.queryGoingInfo.conference);
                    List<ConfMember> memberList2 = ConfMember.parseList(notification.sgwNotification.queryGoingInfo.memberList);
                    notifyQueryConference(notification.index, true, 0, confInfo, memberList2);
                } else {
                    int reason_ = toErrorCode(notification.sgwNotification.queryGoingInfo.reason);
                    notifyQueryConference(notification.index, false, reason_, null, null);
                }
                break;
            // SIP invite result: failure reports 100, and notifySipInvite drops both outcomes
            // unless state is 2.
            case 27:
                notifySipInvite(notification.index, true, 0);
                break;
            case 28:
                notifySipInvite(notification.index, false, 100);
                break;
            // Each member's network status is stored in maxRank, and each known member gets an
            // update with only joinedChanged set; unknown user ids are skipped.
            case 46:
                if (conferenceInfo == null) {
                    Logger.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConferenceInfo null");
                    break;
                }
                if (null == findConference(notification.sgwNotification.networkStatusInfo.confId) || state != 2) {
                    Logger.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConfId 错误");
                    break;
                }
                List<MtcNotification.ConfNotification.MemberNetworkStatus> members = notification.sgwNotification.networkStatusInfo.members;
                for (MtcNotification.ConfNotification.MemberNetworkStatus memberInfo : members) {
                    ConfMember mem = conferenceInfo.findMember(memberInfo.userId);
                    if (mem != null) {
                        ConfMember.MemberDiff memberDiff = new ConfMember.MemberDiff();
                        memberDiff.joinedChanged = true; //通知不处理 只要使用参数即可
                        mem.maxRank = memberInfo.status;
                        notifyMemberUpdated(mem, memberDiff);
                    }
                }
                break;
        }
    }

    /**
     * Returns null while no conference is held, for example after onLeaveConference clears the
     * field.
     */
    @Override
    public ConfEventInfo getConferenceInfo() {
        return conferenceInfo;
    }

    /**
     * When joined and the screen toggle is on, selects the toggle's label as the video stream with
     * media mode 4, the same mode setVideoStream uses; onEnterConference calls it only when
     * callbacks are disabled.
     */
    public void restoreScreenStream() {
        if (state == 2 && screenToggle.isEnabled()) {
            ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
            param.mediaMode = 4;
            param.confId = conferenceInfo.getConfId();
            param.uri = screenToggle.getLabel();
            SdkCoreEngine.getInstance().controlMedia(param);
        }
    }

    /**
     * A null callback throws. Otherwise callbacks are enabled, rawIds is set on the shared engine
     * instance and this object is added as an engine listener, so construction has engine-wide
     * side effects.
     */
    ConferenceClient(ConferenceCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        } else {
            callbackEnabled = true;
            listeners.add(callback);
            SdkCoreEngine.getInstance().rawIds = true;
            SdkCoreEngine.getInstance().addListener(this);
        }
    }

    /**
     * An id prefixed with groupId: is sent as code 1 with the prefix stripped into detail, and any
     * other id is sent as code 0 in message. Example: groupId:team7 sends detail team7. Returns
     * the operation id from errorCode, or -1, and the result arrives as case 37.
     */
    @Override
    public int queryConference(String confId) {

        ConfMessages.ConfErrorMsg msg = new ConfMessages.ConfErrorMsg();
        if (confId.startsWith("groupId:")) {
            String id = confId.substring("groupId:".length());
            msg.code = 1;
            msg.detail = id;
        } else {
            msg.code = 0;
            msg.message = confId;
        }
        ApiResult result = SdkCoreEngine.getInstance().queryConf(msg);
        if (result.ok) {
            Logger.info(TAG, "查询进行中会议 操作号:%d", result.errorCode);
            return result.errorCode;
        } else {
            Logger.error(TAG, "查询进行中会议失败");
            return -1;
        }
    }

    /**
     * Works only from state 0: a busy client reports onJoinResult(false, 5), and a rejected
     * request reports code 4. On success the returned timestamp, cast to int, becomes the
     * conference id that later notifications must match, and state moves to 1; state 2 comes only
     * from onJoinOk.
     */
    @Override
    public boolean startConference(String confId, boolean qualityPriority, Map<String, String> attributes) {
        if (state != 0) {
            Logger.info(TAG, "已有会议加入");
            notifyJoinResult(false, 5);
            return false;
        }

        ConfMessages.ConfSettings settings = new ConfMessages.ConfSettings();
        settings.type = 0;
        settings.confId = confId;
        settings.audioOnly = qualityPriority;

        if (config != null) {
            settings.partDisplayName = TextUtils.isEmpty(config.displayName) ?
                    config.defaultDisplayName() : config.displayName;
        }

        // The upload flags, cdnUri and recordParam are read from settings after applyConfig, so
        // the values applyConfig leaves there are what the conference records.
        settings.applyConfig(attributes);
        ApiResult result = SdkCoreEngine.getInstance().startOrJoinConf(settings);

        if (!result.ok) {
            Logger.info(TAG, "start 调用失败");
            notifyJoinResult(false, 4);
            return false;
        }
        int newConfId = (int) result.timestamp;
        conferenceInfo = new ConfEventInfo(newConfId);
        conferenceInfo.localAudio = settings.partUploadAudio;
        conferenceInfo.localVideo = settings.partUploadVideo;
        // cdnUri and recordParam are kept only for started conferences; sendStartReminder reads
        // them to set the CDN and recording status.
        conferenceInfo.cdnUri = settings.cdnUri;
        conferenceInfo.recordParam = settings.recordParam;
        setState(1);
        Logger.info(TAG, "start confId " + newConfId);

        return true;
    }

    /**
     * Sends a terminate request (type 1) in state 1 or 2. true only means the engine accepted it;
     * the state change comes later through case 3, or case 39 reports a terminate failure.
     */
    @Override
    public boolean stopConference() {
        if (state == 2 || state == 1) {
            ConfMessages.ConfDurationMsg msg = new ConfMessages.ConfDurationMsg();
            msg.time = conferenceInfo.getConfId();
            msg.type = 1;
            ApiResult result = SdkCoreEngine.getInstance().leaveOrTerminateConf(msg);
            if (result.ok) {
                Logger.info(TAG, "stop");
                return true;
            } else {
                Logger.info(TAG, "stop 调用失败");
            }
        } else {
            Logger.info(TAG, "stop 未在会议中");
        }
        return false;
    }

    /**
     * Same flow as startConference with settings type 1, except that cdnUri and recordParam are
     * not copied into the new conference info.
     */
    @Override
    public boolean joinConference(String confId, boolean qualityPriority, Map<String, String> attributes) {
        if (state != 0) {
            Logger.info(TAG, "已有会议加入");
            notifyJoinResult(false, 5);
            return false;
        }

        ConfMessages.ConfSettings settings = new ConfMessages.ConfSettings();
        settings.type = 1;
        settings.confId = confId;
        settings.audioOnly = qualityPriority;

        if (config != null) {
            settings.partDisplayName = TextUtils.isEmpty(config.displayName) ?
                    config.defaultDisplayName() : config.displayName;
        }

        settings.applyConfig(attributes);
        ApiResult result = SdkCoreEngine.getInstance().startOrJoinConf(settings);


        if (!result.ok) {
            Logger.info(TAG, "join 调用失败");
            notifyJoinResult(false, 4);
            return false;
        }

        int newConfId = (int) result.timestamp;
        conferenceInfo = new ConfEventInfo(newConfId);
        conferenceInfo.localAudio = settings.partUploadAudio;
        conferenceInfo.localVideo = settings.partUploadVideo;
        setState(1);
        Logger.info(TAG, "join confId " + newConfId);

        return true;
    }

    /**
     * Same as stopConference with request type 0; also the fallback after a second terminate
     * failure with reason 2500.
     */
    @Override
    public boolean leaveConference() {
        if (state == 2 || state == 1) {
            ConfMessages.ConfDurationMsg msg = new ConfMessages.ConfDurationMsg();
            msg.time = conferenceInfo.getConfId();
            msg.type = 0;
            ApiResult result = SdkCoreEngine.getInstance().leaveOrTerminateConf(msg);
            if (result.ok) {
                Logger.info(TAG, "leave");
                return true;
            } else {
                Logger.info(TAG, "leave 调用失败");
            }
        } else {
            Logger.info(TAG, "leave 未在会议中");
        }
        return false;
    }

    /**
     * Only a joined chairman can toggle. The request asks for the opposite of the stored locked
     * flag, and that flag changes only when a lock command (type 1) arrives, so two calls made
     * before that command both request the same state; the log names the action from the stored
     * flag.
     */
    @Override
    public boolean toggleLock() {
        if (state == 2) {
            if (conferenceInfo.self.isChairman()) {
                ConfMessages.ConfTimeMsg msg = new ConfMessages.ConfTimeMsg();
                msg.enabled = !conferenceInfo.locked;
                msg.time = conferenceInfo.getConfId();
                ApiResult result = SdkCoreEngine.getInstance().lockConf(msg);
                if (result.ok) {
                    if (conferenceInfo.locked) {
                        Logger.info(TAG, "unlock");
                    } else {
                        Logger.info(TAG, "lock");
                    }
                    return true;
                } else {
                    Logger.info(TAG, "lock 调用失败");
                }
            } else {
                Logger.info(TAG, "lock 非管理员无法锁定");
            }
        } else {
            Logger.info(TAG, "lock 未在会议中");
        }
        return false;
    }

    /**
     * Returns -1 unless joined and the target is a member. A chairman may hand over to anyone;
     * otherwise the call is allowed only when self is the creator and the target is self. On
     * acceptance the engine's operation id is returned, and the outcome arrives as case 22 or 23.
     */
    @Override
    public int changeChairman(final String userId) {
        int operationId = -1;
        if (state != 2) {
            return operationId;
        }

        ConfMember member = conferenceInfo.findMember(userId);
        if (member == null) {
            return operationId;
        }

        boolean allowed = conferenceInfo.self.isChairman() ||
                (conferenceInfo.self.getUri().equals(conferenceInfo.getCreatorUri()) &&
                        conferenceInfo.self.getUri().equals(member.getUri()));

        if (!allowed) {
            return operationId;
        }

        ConfMessages.ConfIdMsg msg = new ConfMessages.ConfIdMsg();
        msg.time = conferenceInfo.getConfId();
        msg.confId = member.identity;
        ApiResult result = SdkCoreEngine.getInstance().changeChairman(msg);
        if (result.ok) {
            operationId = result.errorCode;
        }

        Logger.info(TAG, "changeChairman ret = %d", operationId);
        return operationId;
    }

    /**
     * Chairman only. Unknown ids are skipped, so the request may carry fewer identities than were
     * passed, or none; true means the engine accepted the request, while actual departures arrive
     * later through case 17.
     */
    @Override
    public boolean kickMembers(List<String> userIds) {
        if (state == 2) {
            if (conferenceInfo.self.isChairman()) {
                ConfMessages.ConfListMsg list = new ConfMessages.ConfListMsg();
                list.type = 1;
                list.startTime = conferenceInfo.getConfId();
                for (String userId : userIds) {
                    ConfMember member = conferenceInfo.findMember(userId);
                    if (member != null) {
                        Logger.info(TAG, "kick uri:%s", member.identity);
                        list.members.add(member.identity);
                    }
                }
                ApiResult result = SdkCoreEngine.getInstance().manageUsers(list);
                if (result.ok) {
                    Logger.info(TAG, "kick");
                    return true;
                } else {
                    Logger.info(TAG, "kick 调用失败");
                }
            } else {
                Logger.info(TAG, "kick 非管理员无法调用");
            }
        } else {
            Logger.info(TAG, "kick 未在会议中");
        }

        return false;
    }

    /**
     * Chairman only, and the target must be a member; hasChairman carries the mute flag. On
     * acceptance a PendingOp keyed by the returned operation id records opType 2 for mute or 3 for
     * unmute plus the target uri, which case 41 reads to roll back on failure.
     */
    @Override
    public boolean muteMember(boolean mute, final String userId) {
        if (state != 2) {
            Logger.info(TAG, "mute 未在会议中");
            return false;
        }

        if (!conferenceInfo.self.chairman) {
            Logger.info(TAG, "mute 为非管理无法静音");
            return false;
        }

        ConfMember member = conferenceInfo.findMember(userId);
        if (member == null) {
            Logger.info(TAG, "mute 无该成员");
            return false;
        }
        ConfMessages.ConfListMsg list = new ConfMessages.ConfListMsg();
        list.type = 2;
        list.members.add(member.identity);
        list.startTime = conferenceInfo.getConfId();
        list.hasChairman = mute;
        ApiResult result = SdkCoreEngine.getInstance().manageUsers(list);
        if (result.ok) {
            Logger.info(TAG, "mute");
            PendingOp pendingOp = conferenceInfo.findPending(result.errorCode, true, false);
            pendingOp.opType = mute ? 2 : 3;
            pendingOp.targetUris.add(member.uri);
            return true;

        } else {
            Logger.info(TAG, "mute 调用失败");
            return false;
        }

    }

    /**
     * Chairman only. On acceptance a PendingOp keyed by the returned operation id records opType 0
     * for mute or 1 for unmute with no target uri, which case 41 reads to re-announce defaultMuted
     * on failure.
     */
    @Override
    public boolean muteAll(boolean mute) {
        if (state != 2) {
            Logger.info(TAG, "allMute 未在会议中");
            return false;
        }

        if (!conferenceInfo.self.chairman) {
            Logger.info(TAG, "allMute 为非管理无法静音");
            return false;
        }

        ConfMessages.ConfListMsg list = new ConfMessages.ConfListMsg();
        list.type = 3;
        list.startTime = conferenceInfo.getConfId();
        list.hasChairman = mute;

        ApiResult result = SdkCoreEngine.getInstance().manageUsers(list);
        if (result.ok) {
            Logger.info(TAG, "allMute");
            PendingOp pendingOp = conferenceInfo.findPending(result.errorCode, true, false);
            pendingOp.opType = mute ? 0 : 1;
            return true;
        } else {
            Logger.info(TAG, "allMute 调用失败");
        }

        return false;
    }

    /**
     * Media mode 0 switches audio upload; localAudio and self.audio change only after the engine
     * accepts, so a failed call leaves the model unchanged.
     */
    @Override
    public boolean enableLocalAudio(boolean enable) {
        if (state != 2) {
            Logger.info(TAG, "enableLocalAudioStream 未在会议中");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 0;
        param.confId = conferenceInfo.getConfId();
        param.enabled = enable;
        if (!SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.error(TAG, "enableLocalAudioStream " + "调用失败");
            return false;
        }

        conferenceInfo.localAudio = enable;
        conferenceInfo.self.audio = enable;
        Logger.info(TAG, "enableLocalAudioStream %b", enable);

        return true;
    }

    /**
     * Media mode 1 switches video upload, with the same update-after-success rule as
     * enableLocalAudio; a role 1 command for self also calls this with false.
     */
    @Override
    public boolean enableLocalVideo(boolean enable) {
        if (state != 2) {
            Logger.info(TAG, "enableLocalVideoStream 未在会议中");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 1;
        param.confId = conferenceInfo.getConfId();
        param.enabled = enable;
        if (!SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.error(TAG, "enableLocalVideoStream " + "调用失败");
            return false;
        }
        conferenceInfo.localVideo = enable;
        conferenceInfo.self.video = enable;
        Logger.info(TAG, "enableLocalVideoStream %b", enable);

        return true;
    }

    @Override
    public void setVolumeNotify(boolean enable) {
        volumeNotify = enable;
    }

    /**
     * Sends media mode 4 with the given id as uri, with no membership check, unlike requestVideo.
     */
    @Override
    public boolean setVideoStream(String userId) {
        if (state != 2) {
            Logger.info(TAG, "setVideoStream 未在会议中");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 4;
        param.confId = conferenceInfo.getConfId();
        param.uri = userId;

        if (SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.info(TAG, "setVideoStream");
            return true;
        } else {
            Logger.error(TAG, "setVideoStream 调用失败");
            return false;
        }
    }

    /**
     * Refuses when not joined, for an empty or unknown id, or for self. Sends media mode 3 with
     * the member's engine identity, toVideoSize(level) and 30 fps, and stores the level on success
     * so case 16 can request it again. Example: level 2 sends pictureSize 512.
     */
    @Override
    public boolean requestVideo(String userId, int level) {
        if (state != 2) {
            Logger.error(TAG, "requestVideo 未在会议中");
            return false;
        }
        Logger.info(TAG, "requestVideo userId=%s pictureSize=%d", userId, level);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ConfMember member = conferenceInfo.findMember(userId);
        if (member == null) {
            return false;
        }
        if (conferenceInfo.getSelfMember().getUri().equals(userId)) {
            Logger.error(TAG, "requestVideo 不能订阅自己的视频");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 3;
        param.confId = conferenceInfo.getConfId();
        param.userUri = member.identity;
        Logger.info(TAG, "requestVideo uri=%s", param.userUri);
        param.pictureSize = toVideoSize(level);
        param.frameRate = 30;
        if (!SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.error(TAG, "requestVideo 调用失败");
            return false;
        }

        member.level = level;
        return true;
    }


    /**
     * Like requestVideo, but userId is sent as the identity directly, with no member lookup or
     * self check, and no level is stored.
     */
    @Override
    public boolean requestScreenVideo(String userId, final int level) {
        if (state != 2) {
            Logger.error(TAG, "requestVideo 未在会议中");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 3;
        param.confId = conferenceInfo.getConfId();
        param.userUri = userId;
        param.pictureSize = toVideoSize(level);
        param.frameRate = 30;
        if (!SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.error(TAG, "requestScreenVideo 调用失败");
            return false;
        }

        Logger.info(TAG, "requestScreenVideo");
        return true;
    }

    /**
     * Media mode 11 with the screen capture source and self's identity; when callbacks are
     * disabled the return value comes from screenToggle.onEnabledChanged instead of true.
     */
    @Override
    public boolean enableScreenShare(boolean enable) {
        if (state != 2) {
            Logger.error(TAG, "当前未加入会议");
            return false;
        }

        ConfMessages.ConfJoinParam param = new ConfMessages.ConfJoinParam();
        param.mediaMode = 11;
        param.confId = conferenceInfo.getConfId();
        param.enabled = enable;
        param.userUri = conferenceInfo.getSelfMember().identity;
        param.uri = ZmfVideo.CaptureScreen;
        if (SdkCoreEngine.getInstance().controlMedia(param).ok) {
            Logger.info(TAG, "enableScreenShare %b", enable);
            if (!callbackEnabled) {
                return screenToggle.onEnabledChanged(enable);
            }
            return true;
        } else {
            Logger.error(TAG, "enableScreenShare" + "调用失败");
            return false;
        }
    }

    /**
     * Returns an empty string when not joined; otherwise it requests statistics for every member's
     * identity and returns the engine's message text.
     */
    @Override
    public String getStatistics() {
        if (state != 2) {
            Logger.error(TAG, "getStatistics 未在会议中");
            return "";
        }
        ConfMessages.ConfMemberListMsg msg = new ConfMessages.ConfMemberListMsg();
        msg.resultCode = conferenceInfo.getConfId();

        for (ConfMember member : conferenceInfo.members) {
            msg.memberUris.add(member.identity);
        }

        ApiResult result = SdkCoreEngine.getInstance().getConfStatistics(msg);
        return result.message;
    }

    /**
     * Adds candidates not already present as members, compared by uri, and merges them into the
     * extInfo JSON under MtcConfCandListKey. Returns -1 when not joined, when the list is empty,
     * when every candidate already exists, on invalid extInfo JSON or on rejection. On success a
     * PendingOp with opType 4 is stored, so dealInviteResult reports the outcome through
     * onImportResult.
     */
    @Override
    public int importCandidates(List<Candidate> candidates, String extInfo) {
        if (state != 2) {
            Logger.error("importCandidates", "未在会议中");
            return -1;
        }

        if (candidates == null || candidates.size() == 0) {
            Logger.error("importCandidates", "candidates = null 或 size = 0");
            return -1;
        }

        List<String> oldCandidateList = new ArrayList<>();

        for (ConfMember oldMember : conferenceInfo.members) {
            oldCandidateList.add(oldMember.uri);
        }

        List<Candidate> candidatesList = new ArrayList<>();
        for (Candidate candidate : candidates) {
            if (!oldCandidateList.contains(candidate.uri)) {
                candidatesList.add(candidate);
            }
        }

        if (candidatesList.size() == 0) {
            Logger.error("importCandidates", "candidates 已存在");
            return -1;
        }

        try {
            JSONObject jsonObject = null;
            if (extInfo == null) {
                jsonObject = new JSONObject();
            } else {
                // Invalid extInfo throws JSONException, which is caught below, so the method
                // returns -1 without sending anything.
                jsonObject = new JSONObject(extInfo);
            }

            JSONArray candList = new JSONArray();
            for (Candidate candidate : candidatesList) {
                JSONObject jsonObjectTemp = new JSONObject();
                // formatUri is applied to each candidate, and type 1 replaces that with
                // Mtc_UserFormUri(2, ...) built from the raw uri.
                String uri = SdkCoreEngine.getInstance().formatUri(candidate.uri);
                if (candidate.type == 1) {
                    uri = MtcUser.Mtc_UserFormUri(2, candidate.uri);
                }
                jsonObjectTemp.put("MtcConfInfoUserIdKey", uri);
                jsonObjectTemp.put("MtcConfDisplayNameKey", candidate.displayName);
                candList.put(jsonObjectTemp);
            }
            jsonObject.put("MtcConfCandListKey", candList);
            ConfMessages.ConfMemberMsg msg = new ConfMessages.ConfMemberMsg();
            msg.status = 0;
            msg.timestamp = conferenceInfo.getConfId();
            msg.name = jsonObject.toString();
            ApiResult result = SdkCoreEngine.getInstance().inviteOrDeclineConf(msg);
            if (result.ok) {
                PendingOp op = conferenceInfo.findPending(result.errorCode, true, false);
                op.opType = 4;
                return result.errorCode;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;

    }


    /**
     * Sends status 1 with the raw user id, with no state check and no conference id; returns the
     * operation id or -1.
     */
    @Override
    public int deleteCandidate(final String userId) {
        ConfMessages.ConfMemberMsg msg = new ConfMessages.ConfMemberMsg();
        msg.status = 1;
        msg.value = userId;
        ApiResult result = SdkCoreEngine.getInstance().inviteOrDeclineConf(msg);
        return result.ok ? result.errorCode : -1;
    }

    /**
     * Null input returns -1 without a request; otherwise the ConfInfo2 JSON is sent with code 0,
     * and the outcome arrives as case 4.
     */
    @Override
    public int reserveConference(ConfInfo2 confInfo) {
        if (confInfo == null) {
            return -1;
        }
        int operationId = -1;
        ConfMessages.ConfResultMsg msg = new ConfMessages.ConfResultMsg();
        msg.code = 0;
        msg.detail = confInfo.toJson();
        ApiResult result = SdkCoreEngine.getInstance().manageReservation(msg);
        if (result.ok) {
            operationId = result.errorCode;
        }

        Logger.info(TAG, "预约会议 操作号:%d", operationId);

        return operationId;
    }

    /**
     * An empty or null uuid returns -1; otherwise the uuid travels in reason with code 1, and the
     * outcome arrives as case 6 or 7.
     */
    @Override
    public int cancelReservation(String confUuid) {
        if (TextUtils.isEmpty(confUuid)) {
            return -1;
        }

        int operationId = -1;
        ConfMessages.ConfResultMsg msg = new ConfMessages.ConfResultMsg();
        msg.code = 1;
        msg.reason = confUuid;
        ApiResult result = SdkCoreEngine.getInstance().manageReservation(msg);
        if (result.ok) {
            operationId = result.errorCode;
        }
        Logger.info(TAG, "取消预约 操作号:%d", operationId);

        return operationId;
    }

    /**
     * Returns conferenceInfo only when its id equals confId, and null otherwise, including when no
     * conference exists; the notification cases use it to ignore events for other or finished
     * conferences.
     */
    private ConfEventInfo findConference(int confId) {
        ConfEventInfo info = null;

        if (conferenceInfo != null && conferenceInfo.getConfId() == confId) {
            info = conferenceInfo;
        }

        return info;
    }

    /**
     * Unlike the other notifiers, this one drops the result when state is not 2.
     */
    private void notifySipInvite(int operationId, boolean result, int errorCode) {
        if (state != 2) {
            Logger.error(TAG, "sip邀请, 会议状态异常");
            return;
        }

        Logger.info(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onSipInvite(operationId, result, errorCode);
        }
    }

    /**
     * Each notify method logs and then calls the matching callback on every listener in order; a
     * listener that throws stops the listeners after it from being called.
     */
    private void notifyJoinResult(boolean result, int errorCode) {

        Logger.info(TAG, "加入结果:%b 原因:%d", result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onJoinResult(result, errorCode);
        }
    }

    private void notifyLeave(int errorCode) {
        Logger.info(TAG, "离开原因:%d", errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onLeave(errorCode);
        }
    }

    /**
     * Arguments go to listeners as new state first and old state second, while the log shows
     * old->new.
     */
    private void notifyStateChanged(int newState, int oldState) {
        Logger.info(TAG, "状态变化 %d->%d", oldState, newState);
        for (ConferenceCallback listener : listeners) {
            listener.onStateChanged(newState, oldState);
        }
    }

    private void notifyLockResult(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "锁定会议, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onLockResult(operationId, result, errorCode);
        }
    }

    private void notifyDelayResult(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "延长会议, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onDelayResult(operationId, result, errorCode);
        }
    }

    private void notifyCommand(ConfCommand command) {
        Logger.info(TAG, "收到会议命令, command type:%s", command.commandType);
        for (ConferenceCallback listener : listeners) {
            listener.onCommand(command);
        }
    }

    private void notifyMemberJoined(ConfMember member) {
        Logger.info(TAG, "用户加入%s", member.getUri());
        for (ConferenceCallback listener : listeners) {
            listener.onMemberJoined(member);
        }
    }

    private void notifyMemberLeft(ConfMember member) {
        Logger.info(TAG, "用户离开%s", member.getUri());
        for (ConferenceCallback listener : listeners) {
            listener.onMemberLeft(member);
        }
    }

    private void notifyMemberUpdated(ConfMember member, ConfMember.MemberDiff memberDiff) {
        Logger.info(TAG, "用户更新%s", member.getUri());
        for (ConferenceCallback listener : listeners) {
            listener.onMemberUpdated(member, memberDiff);
        }
    }

    private void notifyInvite(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "邀请, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onInvite(operationId, result, errorCode);
        }
    }

    private void notifyInviteInfo(ConfEventInfo info, ConfMember self, MemberExt other) {
        for (ConferenceCallback listener : listeners) {
            listener.onInviteInfo(info, self, other);
        }
    }

    private void notifyImportResult(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "ImportCandidatesResult, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onImportResult(operationId, result, errorCode);
        }
    }

    private void notifyChairmanChanged(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "更改主席, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onChairmanChanged(operationId, result, errorCode);
        }
    }

    private void notifyMemberExtInfo(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "设置成员扩展信息, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onMemberExtInfo(operationId, result, errorCode);
        }
    }

    private void notifyMessage(String type, String msg, String sender) {
        Logger.info(TAG, "收到%s发送的信息 类型:%s内容:%s", sender, type, msg);
        for (ConferenceCallback listener : listeners) {
            listener.onMessage(type, msg, sender);
        }
    }

    private void notifyQueryConference(int index, boolean result, int errorCode, ConfEventInfo info, List<ConfMember> members) {
        Logger.info(TAG, "查询进行中的会议 操作号:%d 结果:%s 原因:%d", index, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onQueryConference(index, result, errorCode, info, members);
        }
    }

    /**
     * Reads conferenceInfo for the log, so it is called only while joined, as syncMembers does
     * after its state check.
     */
    private void notifyCandidatesChanged(List<String> addCandidates, List<String> removeCandidates) {
        Logger.info(TAG, "notifyCandidatesChanged 会议成员 count:%d", conferenceInfo.getMembers().size());
        for (ConferenceCallback listener : listeners) {
            listener.onCandidatesChanged(addCandidates, removeCandidates);
        }
    }

    private void notifyReserve(int operationId, boolean result, int errorCode, ConfInfo2 info) {
        Logger.info(TAG, "预约, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onReserve(operationId, result, errorCode, info);
        }
    }

    private void notifyCancelReserve(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "取消预约, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onCancelReserve(operationId, result, errorCode);
        }
    }

    private void notifyUpdateReserve(int operationId, boolean result, int errorCode) {
        Logger.info(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onUpdateReserve(operationId, result, errorCode);
        }
    }

    private void notifyReserveInfo(ConfInfo2 info) {
        for (ConferenceCallback listener : listeners) {
            listener.onReserveInfo(info);
        }
    }

    private void notifyReserveList(
            int operationId,
            boolean result,
            int errorCode,
            long timeStamp,
            List<ConfInfo2> reserveConfs,
            List<ConfInfo2> canceledConfs,
            List<String> endedConfs) {

        Logger.info(TAG, "预约列表结果:%b 原因:%d", result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onReserveList(
                    operationId, result, errorCode, timeStamp, reserveConfs, canceledConfs, endedConfs);
        }
    }

    private void notifyQueryResult(int operationId,
                                   boolean result,
                                   int errorCode,
                                   final ConfStatusResult statusResult) {
        Logger.info(TAG, "查询会议 操作号:%d 结果:%s 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onQueryResult(operationId, result, errorCode, statusResult);
        }
    }

    private void notifyQuerySingle(int operationId,
                                   boolean result,
                                   int errorCode,
                                   ConfInfo2 info) {
        Logger.info(TAG, "查询单个会议 操作号:%d 结果:%s 原因:%d", operationId, result, errorCode);
        for (ConferenceCallback listener : listeners) {
            listener.onQuerySingle(operationId, result, errorCode, info);
        }
    }

    /**
     * Parses each JSON string with ConfInfo2.fromJson and keeps the input order.
     */
    private List<ConfInfo2> toReserveList(List<String> jsons) {
        List<ConfInfo2> list = new ArrayList<>();
        for (String json : jsons) {
            list.add(ConfInfo2.fromJson(json));
        }
        return list;
    }

    /**
     * A transition to the current state is ignored, so hooks and callbacks do not repeat. Entering
     * 0 clears conferenceInfo before onStateChanged runs, and entering 2 runs onEnterConference
     * first, so listeners see the new state with the model already updated; state 1 has no hook.
     */
    private void setState(int state_) {
        int oldState = state;
        if (oldState == state_) {
            return;
        }

        state = state_;

        if (state == 0) {
            onLeaveConference();
        } else if (state == 2) {
            onEnterConference();
        }
        notifyStateChanged(state, oldState);
    }

    /**
     * Runs from setState(2), when conferenceInfo is set: enables DSP processing, calls
     * Mtc_Conf2DspSetRxAnr for the conference id and turns on engine logging.
     */
    private void onEnterConference() {
        if (!callbackEnabled) {
            restoreScreenStream();
        }
        MtcConf.Mtc_ConfDspSetEnable(true);
        MtcConf2.Mtc_Conf2DspSetRxAnr(conferenceInfo.getConfId(), true, (short) 3);
        SdkCoreEngine.getInstance().logEnabled = true;
    }

    /**
     * Drops the conference, resets the retry counter and turns off engine logging; with callbacks
     * disabled it also switches the screen toggle off and reports that.
     */
    private void onLeaveConference() {
        conferenceInfo = null;
        retryCount = 0;
        SdkCoreEngine.getInstance().logEnabled = false;

        if (!callbackEnabled && screenToggle != null) {
            screenToggle.setEnabled(false);
            screenToggle.onEnabledChanged(false);
        }
    }

    /**
     * Sets the recording and CDN status to 1 when their parameters are non-empty, then sends
     * command type 8; it runs on join when autoReminder is set, and from case 16's delivery flag
     * while joined.
     */
    private void sendStartReminder() {
        if (!TextUtils.isEmpty(conferenceInfo.recordParam)) {
            conferenceInfo.recordStatus = 1;
        }
        if (!TextUtils.isEmpty(conferenceInfo.cdnUri)) {
            conferenceInfo.cdnStatus = 1;
        }

        ConfCommand command = new ConfCommand();
        command.commandType = 8;
        notifyCommand(command);
    }

    /**
     * Missing keys count as 0 through optInt. Invalid stats JSON leaves statusCounts as a new
     * ConfStatusResult has it, and invalid list JSON or a non-object element stops the loop,
     * keeping the entries parsed so far. Example: stats with only reserveConf 2 gives
     * ReservedCountKey 2 and 0 for the other three keys.
     */
    private ConfStatusResult parseReserveData(String stats, String list) {
        ConfStatusResult result = new ConfStatusResult();

        if (!TextUtils.isEmpty(stats)) {
            try {
                JSONObject jsonObject = new JSONObject(stats);

                result.statusCounts = new HashMap<>();
                result.statusCounts.put("ReservedCountKey", jsonObject.optInt("reserveConf"));
                result.statusCounts.put("StartedCountKey", jsonObject.optInt("startConf"));
                result.statusCounts.put("CanceledCountKey", jsonObject.optInt("cancelConf"));
                result.statusCounts.put("EndedCountKey", jsonObject.optInt("endConf"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(list)) {
            try {
                JSONArray jsonArray = new JSONArray(list);

                result.conferences = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    result.conferences.add(ConfInfo2.fromJson(jsonObject.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Case 47 compares member uris with this value to find self; with callbacks disabled it
     * returns config.defaultDisplayName() instead of an engine id.
     */
    private String getSelfUserId() {
        if (!callbackEnabled) {
            return config.defaultDisplayName();
        }

        return MtcConfDb.Mtc_ConfDbGetUseUid() ?
                MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri();
    }

    /**
     * Called from both join notifications, it proceeds only once joinAcked and joinOkReceived are
     * both true. State 2 is then entered before onJoinResult(true, 0), the reminder is sent if
     * requested, and queued messages are replayed last, so listeners get messages only after the
     * join result.
     */
    private void onJoinOk(MtcNotification.ConfNotification.JoinOkInfo info) {
        if (null == conferenceInfo) {
            Logger.error(TAG, "dealConfJoinOk mConferenceInfo null");
            return;
        }
        if (conferenceInfo.getConfId() != info.confId) {
            Logger.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
            return;
        }
        if (!conferenceInfo.joinAcked || !conferenceInfo.joinOkReceived) {
            return;
        }
        setState(2);
        notifyJoinResult(true, 0);

        if (conferenceInfo.autoReminder) {
            sendStartReminder();
        }

        if (pendingMessages.size() > 0) {
            for (MtcNotification msgNotification : pendingMessages) {
                dealMessage(msgNotification);
            }
            pendingMessages.clear();
        }
    }

    /**
     * Type and sender come from the notification's data JSON, with missing keys giving empty
     * strings, while the text comes from dataReceivedInfo.content. If data is not valid JSON, the
     * message is delivered as type text with the raw userId as sender, or dropped when that id is
     * empty.
     */
    private void dealMessage(MtcNotification msgNotification) {
        try {

            JSONObject json = new JSONObject(msgNotification.data);
            String type = json.optString("MESSAGE_TYPE");
            String sender = json.optString("MESSAGE_SENDER");
            notifyMessage(type, msgNotification.sgwNotification.dataReceivedInfo.content, sender);

        } catch (JSONException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(msgNotification.sgwNotification.dataReceivedInfo.userId)) {
                notifyMessage(
                        "text",
                        msgNotification.sgwNotification.dataReceivedInfo.content,
                        msgNotification.sgwNotification.dataReceivedInfo.userId);
            }
        }
    }

    /**
     * Reconciles only members that are not joined. Unjoined incoming entries missing locally are
     * added, and local unjoined entries missing from the incoming list are removed; joined members
     * are never removed here. Example: local candidates a and b with incoming b and c give add [c]
     * and remove [a].
     */
    private void syncMembers(String json) {
        if (state != 2) {
            return;
        }

        List<ConfMember> newMemberList = ConfMember.parseList(json);
        List<String> addList = new ArrayList<>();
        List<String> removeList = new ArrayList<>();
        List<String> keepList = new ArrayList<>();

        for (ConfMember member : newMemberList) {
            String uri = member.getUri();
            keepList.add(uri);
            ConfMember conferenceMember1 = conferenceInfo.findMember(uri);
            if (conferenceMember1 == null && member.isJoined() == false) {
                addList.add(member.uri);
                conferenceInfo.addMember(member);
            }
        }

        // Iterates backwards so that removing by index does not skip the element that shifts into
        // the freed slot.
        for (int i = conferenceInfo.members.size() - 1; i >= 0; i--) {
            final ConfMember member = conferenceInfo.members.get(i);
            if (!member.isJoined() && !keepList.contains(member.uri)) {
                removeList.add(member.uri);
                conferenceInfo.members.remove(i);
            }
        }

        notifyCandidatesChanged(addList, removeList);
    }

    /**
     * A change in the extra data raises command type 5. A change of screen sharer raises type 6
     * when sharing starts or passes to another user, and type 7 when it stops; if the previous
     * sharer was self, the screen toggle is reported off. The new status and sharer are stored
     * before the command is sent. Example: a sharer change from self to empty gives type 7 with
     * forceClear true.
     */
    private void dealPropChanged(MtcNotification containerNt) {
        String confMoreInfo = containerNt.sgwNotification.propertyChangedInfo.data;
        if (!TextUtils.equals(conferenceInfo.confMoreInfo, confMoreInfo)) {
            conferenceInfo.confMoreInfo = confMoreInfo;

            ConfCommand command = new ConfCommand();
            command.commandType = 5;
            notifyCommand(command);
        }

        String screenUserId = containerNt.sgwNotification.propertyChangedInfo.screenUserId;
        if (!TextUtils.equals(conferenceInfo.screenUserId, screenUserId)) {
            Logger.info(TAG, "dealConfPropChanged mConferenceInfo.mScreenUserId:%s, screenUserid:%s",
                    conferenceInfo.screenUserId, screenUserId);

            Boolean forceClear = false;
            ConfCommand command = new ConfCommand();
            if (TextUtils.isEmpty(conferenceInfo.screenUserId) && !TextUtils.isEmpty(screenUserId)) {
                command.commandType = 6;
            } else if (!TextUtils.isEmpty(conferenceInfo.screenUserId) && TextUtils.isEmpty(screenUserId)) {
                command.commandType = 7;
                forceClear = conferenceInfo.screenUserId.equals(conferenceInfo.getSelfMember().getUri());
            } else {
                command.commandType = 6;
                forceClear = conferenceInfo.screenUserId.equals(conferenceInfo.getSelfMember().getUri());
            }

            if (forceClear) {
                if (screenToggle != null) {
                    screenToggle.onEnabledChanged(false);
                }
            }

            conferenceInfo.screenStatus = containerNt.sgwNotification.propertyChangedInfo.screenStatus;
            conferenceInfo.screenUserId = screenUserId;

            notifyCommand(command);
        }
    }

    /**
     * Looks up the pending entry for this index; opType 4, set by importCandidates, sends the
     * result to onImportResult, and anything else, including no entry, sends it to onInvite.
     */
    private void dealInviteResult(boolean success, MtcNotification containerNt) {
        if (conferenceInfo == null) {
            Logger.error(TAG, "dealInviteResult mConferenceInfo null");
            return;
        }
        PendingOp op = conferenceInfo.findPending(containerNt.index, false, true);
        if (op != null && op.opType == 4) {
            notifyImportResult(containerNt.index, success, 0);
        } else {
            notifyInvite(containerNt.index, success, 0);
        }
    }

    /**
     * Builds a separate conference info from the invite in a local variable, leaving the field of
     * the same name untouched. The member whose identity equals changeUser fills self, and each
     * other member overwrites other, so the last one wins; on invalid JSON the partly filled
     * objects are still delivered.
     */
    private void dealInviteInfo(MtcNotification containerNt) {

        if (containerNt.sgwNotification.type != 43) {
            return;
        }
        ConfEventInfo conferenceInfo = ConfEventInfo.fromConfId(containerNt.sgwNotification.inviteInfo.conference);
        ConfMember self = new ConfMember();
        MemberExt other = new MemberExt();

        try {
            JSONArray memberList = new JSONArray(containerNt.sgwNotification.inviteInfo.memberList);
            for (int i = 0; i < memberList.length(); i++) {
                JSONObject jsonObject = memberList.getJSONObject(i);
                String identity = jsonObject.optString("userIdentity");
                String userId = SdkCoreEngine.getInstance().getUserId(identity);
                if (TextUtils.equals(identity, containerNt.sgwNotification.inviteInfo.changeUser)) {
                    self.uri = userId;
                    self.name = jsonObject.optString("memberName");
                    self.chairman = jsonObject.optInt("isChairman") == 1;
                } else {
                    other.uri = userId;
                    other.expand = jsonObject.optString("memberExpand");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyInviteInfo(conferenceInfo, self, other);
    }

    /**
     * Fills a ConfInfo2 from the reservation JSON, with missing keys giving empty or zero values
     * and the creator identity turned into a user id; a parse failure still notifies with whatever
     * was filled before it.
     */
    private void dealReserveInfo(MtcNotification containerNt) {
        if (containerNt.sgwNotification.type != 44) {
            return;
        }
        ConfInfo2 conferenceInfo2 = new ConfInfo2();
        try {

            JSONObject jsonObject = new JSONObject(containerNt.sgwNotification.reserveStartInfo.conference);
            conferenceInfo2.confUuid = jsonObject.optString("confUuid");
            conferenceInfo2.confId = jsonObject.optString("confId");
            conferenceInfo2.password = jsonObject.optString("password");
            conferenceInfo2.title = jsonObject.optString("title");
            conferenceInfo2.creatorIdentity = SdkCoreEngine.getInstance().getUserId(jsonObject.optString("createUserIdentity"));
            conferenceInfo2.mediaType = jsonObject.optInt("isConfOpenVideo");
            conferenceInfo2.startTime = jsonObject.optLong("startTime");
            conferenceInfo2.keepDuration = jsonObject.optInt("keepDuration");
            conferenceInfo2.confStatus = jsonObject.optInt("confStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyReserveInfo(conferenceInfo2);
    }

    /**
     * Levels 1 to 4 map to 256 times the level, and any other level gives 0. Example: level 3
     * gives 768.
     */
    private int toVideoSize(int level) {

        int videoSize = 0;
        if (level == 1) {
            videoSize = 256;
        } else if (level == 2) {
            videoSize = 512;
        } else if (level == 3) {
            videoSize = 768;
        } else if (level == 4) {
            videoSize = 1024;
        }
        return videoSize;
    }

    /**
     * Maps known engine reasons to API error codes and passes any other value through unchanged.
     * Example: 2517 becomes 15, while 2500 stays 2500.
     */
    private int toErrorCode(int errorCode) {

        int reason = errorCode;
        switch (errorCode) {
            case 2001:
                reason = 8;
                break;
            case 2002:
                reason = 6;
                break;
            case 2003:
                reason = 7;
                break;
            case 2005:
                reason = 9;
                break;
            case 2103:
                reason = 2;
                break;
            case 2106:
                reason = 10;
                break;
            case 2505:
                reason = 12;
                break;
            case 2506:
                reason = 11;
                break;
            case 2517:
                reason = 15;
                break;
            case 2520:
                reason = 13;
                break;
            case 2522:
                reason = 14;
                break;
            case 2523:
                reason = 16;
                break;

            default:
                break;
        }
        return reason;
    }
}
