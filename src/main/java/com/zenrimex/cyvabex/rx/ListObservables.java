package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.UserPropQueryInfo;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class ListObservables {

    /**
     * Looks up the nickname of each uid, one query at a time; emits one map from uid to
     * nickname. Uids whose query fails are left out.
     */
    public static Observable<Map<String, String>> from(List<String> uids) {
        final String keys = new JSONArray().put("Basic.NickName").toString();
        return Observable.fromIterable(uids)
                .concatMap(uid -> BuddyTasks.queryProperty(uid, keys)
                        .map(json -> new Pair<>(uid, nickNameOf(json)))
                        .onErrorResumeNext(Observable.empty()))
                .toMap(Pair::getFirst, Pair::getSecond)
                .toObservable();
    }

    private static String nickNameOf(String json) {
        UserPropQueryInfo info = GsonUtils.fromJson(json, UserPropQueryInfo.class);
        if (info == null || info.getMtcBuddyPropertyKey() == null) {
            return "";
        }
        String name = info.getMtcBuddyPropertyKey().getNickName();
        return name == null ? "" : name;
    }
}
