package com.zenrimex.cyvabex.ui.pick;

import java.util.List;

/**
 * Posted on RxBus by the pick screen to send an invitation to a group, with the uids of the
 * members it has.
 */
public class PickGroupInviteEvent {
    public final String groupId;
    public final List<String> memberUids;

    public PickGroupInviteEvent(String groupId, List<String> memberUids) {
        this.groupId = groupId;
        this.memberUids = memberUids;
    }
}
