package com.zenrimex.cyvabex.friend;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.Mtc;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.AddFriendTracker;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;

import io.reactivex.Observable;
import io.realm.Realm;

/**
 * The friend actions of the person card: finding the stored friend of a person, and refreshing,
 * accepting, adding, removing, blocking and unblocking it on the server. The Integer results are
 * Mtc.ZOK on success and Mtc.ZFAILED otherwise.
 */
public class ServerFriendManager {

    private ServerFriendManager() {
    }

    /**
     * The stored friend of the person, by uid, else by phone, else by CyvaBex id; null when none.
     */
    public static ServerFriend getFriend(Realm realm, Person person) {
        return findFriend(realm, person, true, true);
    }

    /**
     * The stored friend with the person's uid; with byPhone or byCyvaBexId, the one with the
     * person's phone or CyvaBex id when no uid matches.
     */
    public static ServerFriend findFriend(Realm realm, Person person, boolean byPhone, boolean byCyvaBexId) {
        ServerFriend friend = TextUtils.isEmpty(person.getUid()) ? null
                : realm.where(ServerFriend.class).equalTo("uid", person.getUid()).findFirst();
        if (friend == null && byPhone && !TextUtils.isEmpty(person.getPhone())) {
            friend = realm.where(ServerFriend.class).equalTo("phone", person.getPhone()).findFirst();
        }
        if (friend == null && byCyvaBexId && !TextUtils.isEmpty(person.getCyvaBexId())) {
            friend = realm.where(ServerFriend.class).equalTo("cyvabexId", person.getCyvaBexId()).findFirst();
        }
        return friend;
    }

    /**
     * Queries the user's profile from the server, which updates the stored friend.
     */
    public static Observable<BuddyUpdate> refreshFriend(String uid) {
        return MtcUserManager.queryUserProp(uid);
    }

    /**
     * Accepts the friend request whose invite info (the content of its call log) is given.
     */
    public static Observable<Integer> acceptFriendRequest(String inviteInfo) {
        return MtcUserManager.acceptFriendRequest(inviteInfo, null, null).map(ServerFriendManager::toResult);
    }

    /**
     * Stores the person as a friend (relation 13) on the server; sends the welcome messages when
     * asked to. from is the screen the friend was added from.
     */
    public static Observable<Boolean> addFriend(Context context, Person person, boolean sendWelcome, String from) {
        return resolve(person)
                .flatMap(f -> BuddyRelationSync.saveRelation(f.withRelationType(13)))
                .doOnNext(ok -> {
                    AddFriendTracker.reportAddFriend(context, from, person.isCyvaBex());
                    if (ok && sendWelcome) {
                        MtcUserManager.sendWelcomeMessages(context, person);
                    }
                });
    }

    public static Observable<Integer> removeFriend(Person person) {
        return resolve(person)
                .doOnNext(f -> BuddyRelationSync.notifyFriendRemoved(App.getInstance(), f))
                .flatMap(f -> MtcUserManager.updateServerFriend(f.withRelationType(15).withRelationFlag(0)))
                .map(ServerFriendManager::toResult);
    }

    public static Observable<Integer> blockFriend(Person person) {
        return resolve(person)
                .doOnNext(f -> MtcUserManager.saveTypedCallLog(App.getInstance(), person, 19))
                .flatMap(f -> BuddyRelationSync.saveRelation(f.withRelationType(16).withRelationFlag(0)))
                .map(ServerFriendManager::toResult);
    }

    public static Observable<Integer> unblockFriend(Person person) {
        return resolve(person)
                .doOnNext(f -> MtcUserManager.saveTypedCallLog(App.getInstance(), person, 20))
                .flatMap(f -> MtcUserManager.updateServerFriend(f.withRelationType(15).withRelationFlag(0)))
                .map(ServerFriendManager::toResult);
    }

    private static Observable<com.zenrimex.cyvabex.contact2.ServerFriend> resolve(Person person) {
        return com.zenrimex.cyvabex.contact2.ServerFriend.resolveFriendAsync(null, person.getUid(), person.getUri(),
                person.getDisplayName(), person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(),
                person.getCyvaBexId());
    }

    private static Integer toResult(Boolean ok) {
        return ok ? Mtc.ZOK : Mtc.ZFAILED;
    }
}
