/*
 * Resolves user URIs to uids through the MtcBuddy user-id query, offering two routes. The
 * deprecated callback route splits ids into JSON arrays of at most REQ_MAX and sends them one at a
 * time. Each reply's QueryNotifier merges pairs into one shared map and sends the next array, and
 * success is reported only after the last array. The Rx route sends one request per slice of up to
 * REQ_MAX ids. It parses each reply into a requested-id-to-uid map, turns request errors into
 * empty maps, and merges the slices. Both routes drop pairs whose uid is empty.
 */
package com.zenrimex.cyvabex.contact2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.BuddyTasks;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UidLookup {

    /**
     * Largest number of ids sent in one request, used by both routes.
     */
    private static final int REQ_MAX = 500;

    /**
     * Logs the code and reports it with a null map; a null callback is tolerated.
     */
    private static void notifyFailed(UidCallback callback, int err) {
        Logger.error("UidManager", "UidManager.onFindUidFailed: " + err);
        if (callback != null) {
            callback.onFailed(err, null);
        }
    }

    private static void notifySuccess(UidCallback callback, Map<String, String> uidMap) {
        if (callback != null) {
            callback.onSuccess(uidMap);
        }
    }

    /**
     * Any invalid URI fails the whole call with -113 before anything is sent. A new array starts
     * only once the current one holds 500, so 1200 ids give arrays of 500, 500 and 200. No ids at
     * all gives -112.
     */
    @Deprecated
    public static void findUids(UidCallback callback, String... ids) {
        List<JSONArray> reqArrays = new LinkedList<>();
        JSONArray reqArray = null;
        for (String id : ids) {
            if (!UserIdUtils.isValidUri(id)) {
                notifyFailed(callback, -113);
                return;
            }
            if (reqArray != null && reqArray.length() >= REQ_MAX) {
                reqArrays.add(reqArray);
                reqArray = null;
            }
            if (reqArray == null) {
                reqArray = new JSONArray();
            }
            reqArray.put(id);
        }
        if (reqArray != null && reqArray.length() > 0) {
            reqArrays.add(reqArray);
        }
        if (reqArrays.isEmpty()) {
            notifyFailed(callback, -112);
            return;
        }
        queryNextBatch(reqArrays.iterator(), callback, com.google.common.collect.Maps.newHashMap());
    }

    /**
     * Each send registers a QueryNotifier that carries the same iterator and map, so the reply
     * continues the chain. If the SDK is not initialized or the send does not return ZOK, the
     * chain stops with -115. Once the arrays run out, a non-empty map is reported as success. An
     * empty map gives -118, even if every request itself succeeded.
     */
    private static void queryNextBatch(Iterator<JSONArray> reqArrays, UidCallback callback, Map<String, String> uidMap) {
        if (reqArrays.hasNext()) {
            if (!MtcDelegate.isInitialized()
                    || MtcBuddy.Mtc_BuddyQueryUserId(MtcNotify.addCallback(new QueryNotifier(callback, uidMap, reqArrays)), reqArrays.next().toString()) != Mtc.ZOK) {
                notifyFailed(callback, -115);
            }
        } else {
            if (uidMap != null && !uidMap.isEmpty()) {
                notifySuccess(callback, uidMap);
            } else {
                notifyFailed(callback, -118);
            }
        }
    }

    /**
     * Invalid URIs are dropped here instead of failing the call, and the result is delivered on
     * the Android main thread.
     */
    private static Observable<Map<String, String>> queryUids(String... ids) {
        JSONArray reqArray = new JSONArray();
        for (String id : ids) {
            if (UserIdUtils.isValidUri(id)) {
                reqArray.put(id);
            }
        }
        return Observable.just(reqArray)
                .flatMap(uidArray -> fetchUids(uidArray))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An empty array returns an empty map without sending anything. Parsing runs on the io
     * scheduler. Any error in the request or the parse becomes an empty map, so this stage emits
     * no error and a failure shows up only as missing entries.
     */
    private static ObservableSource fetchUids(JSONArray uidArray) throws Exception {
        if (uidArray.length() == 0) {
            return Observable.just(com.google.common.collect.Maps.newHashMap());
        }

        return Observable.just(uidArray.toString())
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(BuddyTasks::queryUserId)
                .observeOn(Schedulers.io())
                .map(json -> parseUidMap(json))
                .onErrorResumeNext(Observable.just(com.google.common.collect.Maps.newHashMap()));
    }

    /**
     * The reply is an array of [requestedId, uid] pairs. Example: [["a","u1"],["b",""]] gives
     * {a=u1}. A malformed element throws, and fetchUids turns that into an empty map.
     */
    private static Map parseUidMap(String json) throws Exception {
        Map<String, String> uidMap = com.google.common.collect.Maps.newHashMap();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONArray uids = array.getJSONArray(i);
            String reqId = uids.optString(0);
            String resId = uids.optString(1);
            if (!TextUtils.isEmpty(resId)) {
                uidMap.put(reqId, resId);
            }
        }
        return uidMap;
    }

    /**
     * Up to 500 ids are sent as one query. Larger inputs are split into slices, each slice is
     * queried, and the per-slice maps are collected and merged into one.
     */
    public static Observable<Map<String, String>> findUidMap(String... ids) {
        if (ids.length <= REQ_MAX) {
            return queryUids(ids);
        }

        return Observable.just(ids)
                .flatMap(batchIds -> splitBatches(batchIds))
                .flatMap(batchIds -> queryUids((String[]) batchIds))
                .toList()
                .map(mapList -> mergeMaps((List) mapList))
                .toObservable();
    }

    /**
     * Emits consecutive slices of REQ_MAX. Example: 1200 ids give index ranges [0,500), [500,1000)
     * and [1000,1200).
     */
    private static ObservableSource splitBatches(String[] ids) throws Exception {
        return Observable.create(new CallbackSubscriber<String[], String[], Void>(ids) {
            @Override
            public void subscribe(ObservableEmitter<String[]> emitter) {
                for (int i = 0; i < getFirstArg().length; i += REQ_MAX) {
                    emitter.onNext(Arrays.copyOfRange(getFirstArg(), i, Math.min(i + REQ_MAX, getFirstArg().length)));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * putAll means a later map overwrites an earlier one for the same key.
     */
    private static Map mergeMaps(List<Map<String, String>> mapList) throws Exception {
        Map<String, String> uidMap = com.google.common.collect.Maps.newHashMap();
        for (Map<String, String> map : mapList) {
            uidMap.putAll(map);
        }
        return uidMap;
    }

    /**
     * An empty id errors with -112. Since queryUids drops invalid URIs and turns request errors
     * into empty maps, an invalid id or a failed request reaches the caller as -118 from pickUid.
     */
    public static Observable<String> findUid(String id) {
        if (TextUtils.isEmpty(id)) {
            return Observable.error(new CodedException(-112));
        } else {
            return Observable.zip(Observable.just(id), queryUids(id), (id1, uidMap) -> pickUid(id1, uidMap));
        }
    }

    private static String pickUid(String id, Map uidMap) throws Exception {
        String uid = (String) uidMap.get(id);
        if (TextUtils.isEmpty(uid)) {
            throw Exceptions.propagate(new CodedException(-118));
        }
        return uid;
    }

    /**
     * Handles the reply to one batch and holds the map and iterator shared across the whole chain.
     */
    private static class QueryNotifier implements MtcNotify.Callback {

        private UidCallback callback;

        private Map<String, String> results;

        private Iterator<JSONArray> reqIterator;

        QueryNotifier(UidCallback callback, Map<String, String> uidMap, Iterator<JSONArray> iterator) {
            this.callback = callback;
            this.results = uidMap;
            this.reqIterator = iterator;
        }

        @Override
        public void mtcNotified(String notification, int tag, String parameter) {
            // Unregisters by tag before handling, so this notifier stays registered only until its
            // first reply.
            MtcNotify.removeCallback(tag);
            // A null or empty parameter counts as a batch with no matches and moves on to the next
            // batch. A parse error ends the lookup with -117 and discards matches from earlier
            // batches. Any other notification ends it with -114.
            if ("MtcBuddyQueryUserIdOkNotification".equals(notification)) {
                try {
                    if (parameter != null && parameter.length() > 0) {
                        JSONArray array = new JSONArray(parameter);
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray uids = array.getJSONArray(i);
                            String reqId = uids.optString(0);
                            String resId = uids.optString(1);
                            if (!TextUtils.isEmpty(resId)) {
                                results.put(reqId, resId);
                            }
                        }
                    }
                } catch (Exception e) {
                    notifyFailed(callback, -117);
                    return;
                }
                queryNextBatch(reqIterator, callback, results);
            } else {
                notifyFailed(callback, -114);
            }
        }
    }

    /**
     * In this class, onFailed always receives a null map.
     */
    public interface UidCallback {
        void onSuccess(Map<String, String> uidMap);

        void onFailed(int err, Map<String, String> uidMap);
    }
}
