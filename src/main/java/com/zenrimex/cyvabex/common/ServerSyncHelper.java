package com.zenrimex.cyvabex.common;

import com.zenrimex.cyvabex.rx.GroupRequests;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Follows a change sent to the group server with a fetch of the group as the server now has it.
 */
public class ServerSyncHelper {

    /**
     * Once the upstream request has succeeded, fetches the group groupId in full and hands its
     * refresh info to then; errors of either request reach the subscriber.
     */
    public static <T, R> ObservableTransformer<T, R> syncGroup(String groupId,
                                                                Function<String, ObservableSource<R>> then) {
        return upstream -> upstream
                .flatMap(result -> GroupRequests.refreshGroup(groupId, 0))
                .flatMap(then);
    }
}
