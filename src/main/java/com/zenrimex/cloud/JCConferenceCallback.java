package com.zenrimex.cloud;

import java.util.List;

/**
 * 一些会议通知结果回调接口，若无实现则会报错
 */
public interface JCConferenceCallback {
    /**
     * 会议状态改变回调
     *
     * @param confState 更新后的会议状态
     * @see JCConference#getState
     */
    void onConferenceStateChange(@JCConference.JCConferenceState int confState, @JCConference.JCConferenceReason int reason);

    /**
     * 加入会议结果回调
     *
     * @param result false 失败
     *               true 成功
     */
    void onConferenceJoin(boolean result, @JCConference.JCConferenceReason int reason);

    /**
     * 离开会议类型回调
     */
    void onConferenceLeave(@JCConference.JCConferenceReason int reason);

    /**
     * 邀请接收到的回调
     *
     * @param conferenceInfo 被邀请加入会议的会议信息
     * @param participant    邀请者
     */
    void onInviteReceived(JCConferenceInfo conferenceInfo, JCConferenceParticipant participant, JCConferenceInviteInfo inviteInfo);

    /**
     * 邀请结果回调
     *
     * @param requestId 请求列表
     * @param result    true 请求发送成功
     *                  false 请求发送失败
     */
    void onInviteResult(int requestId, boolean result, @JCConference.JCConferenceReason int reason);

    /**
     * 邀请sip用户结果回调
     *
     * @param requestId 请求列表
     * @param result    true 请求发送成功
     *                  false 请求发送失败
     */
    void onInviteSipUserResult(int requestId, boolean result, @JCConference.JCConferenceReason int reason);

    /**
     * 新增与会者回调
     *
     * @param participant 新增与会者
     */
    void onConferenceParticipantJoin(JCConferenceParticipant participant);

    /**
     * 与会者状态改变
     *
     * @param participant  与会者
     * @param changedParam 与会者展示画面改变回调
     */
    void onConferenceParticipantUpdate(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam);

    /**
     * 成功离开的与会者回调
     *
     * @param participant 成功离开的与会者
     */
    void onConferenceParticipantLeft(JCConferenceParticipant participant);

    /**
     * 候选与会者回调
     *
     * @param add    新增候选与会者
     * @param remove 移除候选与会者
     */
    void onConferenceCandidatesChanged(List<String> add, List<String> remove);

    /**
     * 指定操作结果回调
     *
     * @param JCfeature 标记操作对象id及操作方式
     */
    void onCommandReceivedResult(JCConferenceCommandInfo JCfeature);

    /**
     * 预约会议开始回调
     *
     * @param info ConferenceReserveInfo 预约会议信息
     */
    void onReserveConfStart(JCConferenceReserveInfo info);

    /**
     * 执行预定会议事务结果
     *
     * @param requestId 请求列表
     * @param result    true 请求发送成功
     *                  false 请求发送失败
     */
    void onReserveResult(int requestId, boolean result, int confNumber, JCConferenceReserveInfo info);

    /**
     * 刷新预约会议列表结果回调
     *
     * @param requestId         请求id
     * @param modifyTime        预约会议最后修改时间
     * @param reserveInfoArray  预约会议信息列表
     * @param cancenReserveInfo 被取消的预约会议信息列表
     * @param offReserveConfNo  被删除的预约会议号码
     */
    void onRefreshReservedConfResult(int requestId, boolean result, int err, long modifyTime, List<JCConferenceReserveInfo> reserveInfoArray, List<JCConferenceReserveInfo> cancenReserveInfo, List<String> offReserveConfNo);

    /**
     * 查询预约会议列表结果回调
     *
     * @param requestId       查询请求对应的请求ID
     * @param queryConfResult 查询结果
     */
    void onQueryReservedConfResult(int requestId, boolean result, @JCConference.JCConferenceReason int reason, JCConferenceQueryConfResult queryConfResult);

    /**
     * 编辑预约会议结果回调
     *
     * @param requestId       请求id
     * @param err             错误码
     */
    void onEditReserveResult(int requestId, boolean result, int err);

    /**
     * 更新参会者扩展信息结果
     *
     * @param requestId 请求id
     * @param err       错误码 MTC_ERROR_OK为成功，其他表示失败，详情可以参考MtcConf2Constants.h文件中的Mtc_Conf2ErrCode枚举类型
     */
    void onUpdateParticipantExpandInfoResult(int requestId, boolean result, int err);

    /**
     * 查询团队会议中详细信息
     *
     * @param requestId 查询请求对应的请求ID
     * @param reserves  预约会议信息
     */
    void onQuerySingleConfResult(int requestId, boolean result, int err, final JCConferenceReserveInfo reserves);

    /**
     * 查询团队会议中的信息回调
     *
     * @param requestId    查询请求对应的请求ID
     * @param confInfo     会议基本信息
     * @param participants 参会者列表
     */
    void onQueryGoingConfResult(int requestId, boolean result, int err, JCConferenceInfo confInfo, List<JCConferenceParticipant> participants);

    /**
     * 预约会议取消的结果回调
     *
     * @param requestId 查询请求对应的请求ID
     * @param err       错误码
     */
    void onCancelReserveResult(int requestId, boolean result, int err);

    /**
     * 收到消息回调
     *
     * @param userId  收到消息的用户Id
     * @param type    消息类型
     * @param message 消息
     */
    void onMessageReceive(String userId, String type, String message);

    /**
     * Reports the outcome of a delay request. Like lock, changeChairman and importCandidates
     * results, it carries a request id, a success flag and a raw integer error code rather than a
     * JCConferenceReason value. The interface declares no default methods, so every implementation
     * must provide this one even if it never calls delay. Read err only together with result; the
     * shown code gives no meaning to err when result is true.
     */
    void onDelayResult(int requestId, boolean result, int err);

    /**
     * 加锁结果
     *
     * @param requestId
     * @param result
     * @param err
     */
    void onLockResult(int requestId, boolean result, int err);

    /**
     * 移交主持权
     *
     * @param requestId
     * @param result
     * @param err
     */
    void onChangeChairmanResult(int requestId, boolean result, int err);

    /**
     * 导入候选人结果
     *
     * @param requestId 请求id
     * @param result    是否成功
     * @param err       错误码
     */
    void onImportCandidatesResult(int requestId, boolean result, int err);
}
