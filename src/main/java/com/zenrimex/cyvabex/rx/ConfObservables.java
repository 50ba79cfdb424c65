/*
 * Wraps conference SDK calls in RxJava observables. The asynchronous calls (query, invite,
 * reserve, cancelReserve) return an operation code, and the emitter is parked in a shared
 * SparseArray under that code. The SDK result handler must later call takeEmitter with the same
 * code to retrieve the emitter and finish it. A returned code of -1 means the call could not be
 * issued, and the observable errors with CodedException -102. Group query results are enriched
 * from the local Realm store, and invites are reported to ConfTracker.
 */
package com.zenrimex.cyvabex.rx;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenrimex.conference.Candidate;
import com.zenrimex.conference.ConfInfo2;
import com.zenrimex.conference.ConfInfo2.ConfMemberInfo;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.ConfTracker;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 会议相关的rx接口
 */

public class ConfObservables {

    // Emitters waiting for the SDK result, keyed by the operation code the SDK returned
    private static SparseArray<ObservableEmitter> pendingEmitters = new SparseArray<>();

    /**
     * Returns the emitter parked under code and removes it in the same call, so each SDK result
     * can finish its observable at most once. The finally block runs after the lookup value has
     * been taken, and an unknown code yields null.
     */
    public static ObservableEmitter takeEmitter(int code) {
        try {
            return pendingEmitters.get(code);
        } finally {
            pendingEmitters.remove(code);
        }
    }

    public static Observable<Boolean> sendInvite(final Map<String, String> params) {
        // Observable.just evaluates its argument immediately, so the SDK start call happens when
        // this method is called, not on subscription; the observable only replays the returned
        // boolean.
        return Observable.just(ConfManager.getInstance().getConferenceSdk().start(
                "0", true, params));
    }

    public static Observable<Boolean> sendInviteTo(String uidOrDeviceId, Map<String, String> params) {
        // As with sendInvite, join runs eagerly here and only its result is wrapped.
        return Observable.just(ConfManager.getInstance().getConferenceSdk().join(uidOrDeviceId, true, params));
    }

    /**
     * 查询群成员, 同时设置服务器群组成员到 ConfQuery 里面
     */
    public static Observable<ConfQuery> queryGroupMembers(final String groupId) {
        // The group id given to the constructor is read back through getFirstArg and sent as a
        // query of the form groupId:<id>.
        return Observable.create(new CallbackSubscriber<ConfQuery, String, Void>(groupId) {
            @Override
            public void subscribe(ObservableEmitter<ConfQuery> emitter) {
                 int code = ConfManager.getInstance().getConferenceSdk()
                        .query("groupId:" + getFirstArg());
                if (code != -1) {
                    // Nothing is emitted yet; the emitter waits in pendingEmitters until the
                    // result handler calls takeEmitter with this code.
                    pendingEmitters.append(code, emitter);
                } else {
                    if (!emitter.isDisposed()) {
                        // The error is only signalled while a subscriber is still attached.
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        })
                .zipWith(Observable.just(groupId), new BiFunction<ConfQuery, String, ConfQuery>() {
                    @Override
                    public ConfQuery apply(ConfQuery confQuery, String s) throws Exception {
                        // Zipping with a single-item just lets only the first ConfQuery through
                        // and stores the group id in its password field, which fillMemberInfo then
                        // uses as the group part of each member key.
                        return confQuery.setPassword(s);
                    }
                }).doOnNext(new Consumer<ConfQuery>() {
                    @Override
                    public void accept(ConfQuery confQuery) throws Exception {
                        fillMemberInfo(confQuery);
                    }
                });
    }

    /**
     * For each participant, finds the ServerMember whose id ServerMember.joinId builds from the
     * group id (kept in password) and the participant uid, then copies both avatar URLs and the
     * display name. Participants with no stored member are left as they are.
     */
    private static void fillMemberInfo(ConfQuery confQuery) {
        Realm realm = null;
        try {
            realm = RealmHelper.getRealm();
            for (ConfParticipant participant : confQuery.getParticipants()) {
                ServerMember serverMeber = realm.where(ServerMember.class)
                        .equalTo("id", ServerMember.joinId(confQuery.getPassword(),
                                participant.getUid()))
                        .findFirst();
                if (serverMeber != null) {
                    participant
                            .setThumbnailUrl(serverMeber.getAvatarUrl())
                            .setAvatarUrl(serverMeber.getHdAvatarUrl())
                            .setDisplayName(TextUtils.isEmpty(serverMeber.getDisplayName()) ?
                                    participant.getDisplayName() :
                                    serverMeber.getDisplayName());
                }
            }
        } finally {
            if (realm != null) {
                // Closed in finally so the Realm instance is released even if a lookup throws.
                realm.close();
            }
        }
    }

    /**
     * 邀请并统计
     */
    public static Observable<Boolean> inviteMembers(ConfInfo confInfo, List<ServerMember> serverMembers) {
        final List<ConfParticipant> participants = com.google.common.collect.Lists.newArrayList();
        for (ServerMember serverMember : serverMembers) {
            // The current user is dropped from the invite list; three members including yourself
            // give two participants, and 2 is the count reported below.
            if (!TextUtils.equals(serverMember.getUid(), ProfileManager.getInstance().getUid())) {
                participants.add(ConfParticipant.fromServerMember(serverMember));
            }
        }
        // Reported when inviteMembers is called, before any subscription or SDK call.
        ConfTracker.reportConfInvite(App.getInstance(), participants.size());
        return Observable.just(confInfo)
                .zipWith(Observable.create(new CallbackSubscriber<Boolean, ConfInfo, List<ConfParticipant>>(
                        confInfo, participants) {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        // Each participant becomes an SDK Candidate whose uri is the uid and whose
                        // displayName is copied over.
                        List<Candidate> candidates = com.google.common.collect.Lists.newArrayList();
                        for (ConfParticipant participant : getSecondArg()) {
                            Candidate candidate = new Candidate();
                            candidate.uri = participant.getUid();
                            candidate.displayName = participant.getDisplayName();
                            candidates.add(candidate);
                        }
                        // The invite payload is the JSON form of buildInviteParams, carrying the
                        // video flag of the ConfInfo passed to the constructor.
                        String inviteParams = new JSONObject(buildInviteParams(
                                getFirstArg().isVideo())).toString();
                        int code = ConfManager.getInstance().getConferenceSdk().invite(candidates,
                                inviteParams);

                        if (code != -1) {
                            pendingEmitters.append(code, emitter);
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException(-102));
                            }
                            emitter.onComplete();
                        }
                    }
                }), new BiFunction<ConfInfo, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(ConfInfo confInfo, Boolean aBoolean) throws Exception {
                        // The zipped value is always true: reaching this point means the result
                        // handler emitted an item, whatever Boolean it carried.
                        return true;
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        ConfTracker.reportConfInviteResult(App.getInstance(), true, 0);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are reported with the code held by the CodedException, such as
                        // -102 when invite returned -1; afterwards onErrorReturnItem turns the
                        // error into a single false item, so subscribers get success or failure as
                        // a value.
                        ConfTracker.reportConfInviteResult(App.getInstance(), false,
                                ((CodedException) throwable).getCode());
                    }
                })
                .onErrorReturnItem(false);
    }

    public static Observable<ConfInfo2> joinConf(final ConfInfo2 ci) {
        return Observable.create(new CallbackSubscriber<ConfInfo2, ConfInfo2, Void>(ci) {
                @Override
                public void subscribe(ObservableEmitter<ConfInfo2> emitter) {
                    // Joining goes through the SDK reserve call, using the same park-or-fail
                    // pattern as the other SDK calls.
                    int code = ConfManager.getInstance().getConferenceSdk().reserve(getFirstArg());
                    if (code != -1) {
                        pendingEmitters.append(code, emitter);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-102));
                        }
                        emitter.onComplete();
                    }
                }
            });
    }

    public static Observable<Boolean> leaveConf(final String confId) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Void>(confId) {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    // Leaving cancels the reservation for confId, with error -102 when the SDK
                    // returns -1.
                    int code = ConfManager.getInstance().getConferenceSdk().cancelReserve(getFirstArg());
                    if (code != -1) {
                        pendingEmitters.append(code, emitter);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-102));
                        }
                        emitter.onComplete();
                    }
                }
            });
    }

    /**
     * Sets confInvite as the content key, confVideo to 1 for video or 0 otherwise, and a fresh
     * random UUID as confImdnId, so every invite carries a distinct id.
     */
    private static Map<String, String> buildInviteParams(boolean isVideo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("MtcConfInfoContentKey", "confInvite");
        params.put("confVideo", isVideo ? "1" : "0");
        params.put("confImdnId", UUID.randomUUID().toString());
        return params;
    }

    public static ConfInfo2 buildConfRequest(
            String confId, String title, String password, int memberCount,
            long startTime, int keepDuration, int mediaType) {
        ConfInfo2 confInfo2 = new ConfInfo2();
        // Null or empty strings leave the ConfInfo2 field at its default instead of overwriting
        // it.
        if (!TextUtils.isEmpty(confId)) {
            confInfo2.confId = confId;
        }
        if (!TextUtils.isEmpty(title)) {
            confInfo2.title = title;
        }
        if (!TextUtils.isEmpty(password)) {
            confInfo2.password = password;
        }
        confInfo2.memberCount = memberCount;
        confInfo2.startTime = startTime;
        confInfo2.keepDuration = keepDuration;
        confInfo2.mediaType = mediaType;
        List<ConfMemberInfo> members = com.google.common.collect.Lists.newArrayList();
        // ConfMemberInfo is an inner class, so it must be created through the confInfo2 instance.
        ConfMemberInfo memberInfo = confInfo2.new ConfMemberInfo();
        memberInfo.identity = ProfileManager.getInstance().getUid();
        memberInfo.memberName = ProfileManager.getInstance().getDisplayName();
        // The request always lists exactly one member, the current user as chairman; no other
        // participants are added here.
        memberInfo.chairman = true;
        members.add(memberInfo);
        confInfo2.members = members;
        return confInfo2;
    }

}
