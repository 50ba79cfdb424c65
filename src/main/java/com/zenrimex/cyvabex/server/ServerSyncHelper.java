package com.zenrimex.cyvabex.server;

import android.content.Context;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.GroupRequests;

import java.util.Objects;

import io.reactivex.Observable;

/**
 * Joins the group or organization that an invite call log carries. Both emit the invite
 * (ServerGroupInviteInfo, parsed from the call log's content) once joined.
 */
public class ServerSyncHelper {

    private ServerSyncHelper() {
    }

    public static Observable<ServerGroupInviteInfo> joinGroup(Context context, CallLog callLog) {
        return Observable.fromCallable(() -> parse(callLog))
                .flatMap(info -> GroupRequests.acceptRelation(info.getApplyId(), info.getGroupId(),
                        JTProfileManager.getInstance(context).getUid()).map(ok -> info));
    }

    /**
     * The organization's invite is confirmed with the id it carries.
     */
    public static Observable<ServerGroupInviteInfo> joinOrg(Context context, CallLog callLog) {
        return Observable.fromCallable(() -> parse(callLog))
                .flatMap(info -> FamilyApi.confirmInvite(context, info.getGroupId()).map(orgId -> info));
    }

    private static ServerGroupInviteInfo parse(CallLog callLog) {
        return Objects.requireNonNull(GsonUtils.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
    }
}
