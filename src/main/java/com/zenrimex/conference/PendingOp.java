package com.zenrimex.conference;

import java.util.ArrayList;
import java.util.List;

/**
 * A conference request waiting for its result: opType 0 mute all, 1 unmute all, 2 mute and
 * 3 unmute members (as ConferenceClient sets them), with the member uris it targets.
 */
public class PendingOp {

    public int opType;
    public final List<String> targetUris = new ArrayList<>();
}
