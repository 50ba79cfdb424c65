package com.zenrimex.cyvabex.utils;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.cyvabex.R;

import io.reactivex.Observable;

import java.util.List;

/**
 * The member requests of the group screens: add members at once, or invite them where the group
 * wants each invitation confirmed, and the notice when an invitation fails.
 */
public class GroupRequests {

    /** Relation type of a group invitation that the group still has to confirm. */
    private static final int RELATION_INVITED = 4097;

    public static Observable<String> addMembers(FragmentActivity activity, String groupId, List<ServerMember> members) {
        return GroupManager.addGroupMembers(groupId, members);
    }

    /**
     * One invitation per member; emits true once all are sent, and fails with the first failure.
     */
    public static Observable<Boolean> inviteMembers(FragmentActivity activity, String groupId, List<ServerMember> members) {
        return Observable.fromIterable(members)
                .concatMap(member -> com.zenrimex.cyvabex.rx.GroupRequests.inviteRelation(groupId, member.getUid(),
                        RELATION_INVITED, ""))
                .all(sent -> sent)
                .toObservable();
    }

    /**
     * Tells that the invitation failed and emits false, so the picker stays open for a retry.
     */
    public static Observable<Boolean> handleInviteError(FragmentActivity activity, String message,
            List<ServerMember> members, String groupId) {
        Logger.error("GroupRequests", "invite to " + groupId + " failed: " + message);
        ToastUtils.showToast(activity, R.string.request_failed_please_try_again);
        return Observable.just(false);
    }
}
