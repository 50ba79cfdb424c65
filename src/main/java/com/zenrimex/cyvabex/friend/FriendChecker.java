package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Looks up, checks and changes the stored friend records (ServerFriend) for a person.
 * Relation types: 13 friend, 15 no relation, 16 blocked; flag 1 marks a blocked record.
 */
public class FriendChecker {

    /**
     * Looks the friend up by uid. With matchPhone, a person without a stored uid record is looked
     * up by phone as well. Returns null when nothing is stored.
     */
    public static ServerFriend findServerFriend(Realm realm, Person person, boolean matchPhone) {
        if (realm == null || person == null) {
            return null;
        }
        ServerFriend friend = null;
        if (!TextUtils.isEmpty(person.getUid())) {
            friend = realm.where(ServerFriend.class).equalTo("uid", person.getUid()).findFirst();
        }
        if (friend == null && matchPhone && !TextUtils.isEmpty(person.getPhone())) {
            friend = realm.where(ServerFriend.class).equalTo("phone", person.getPhone()).findFirst();
        }
        return friend;
    }

    public static ServerFriend findFriend(Realm realm, Person person) {
        return findServerFriend(realm, person, false);
    }

    /**
     * Friends of the current user, by sort weight; the user's own record is left out.
     */
    public static RealmResults<ServerFriend> queryFriends(Realm realm) {
        return realm.where(ServerFriend.class)
                .equalTo("relationType", Integer.valueOf(13))
                .notEqualTo("uid", JTProfileManager.getInstance().getUid())
                .sort("weight", Sort.DESCENDING)
                .findAll();
    }

    /**
     * True for a stored record of a friend; used as the friend flag of a friend count request.
     */
    public static boolean matchFriend(ServerFriend friend) {
        return friend != null && friend.getRelationType() == 13 && !friend.isBlocked();
    }

    /**
     * The creation time stays once set; a record without one gets the current time in ms.
     */
    public static long calculateTime(ServerFriend friend) {
        long createTime = friend.getCreateTime();
        return createTime > 0 ? createTime : System.currentTimeMillis();
    }

    /**
     * The server's relation base time changed, so the whole relation list is fetched again.
     */
    public static ObservableSource<String> checkRelation(Long serverBaseTime) {
        return BuddyRelationSync.fetchRelationList(0L);
    }

    /**
     * Emits true for a Facebook friend who has an account here, is not the current user and is
     * not yet a friend. The record is stored (relation 15) so that the list can show it.
     */
    public static Observable<Boolean> check(FacebookFriend facebookFriend) {
        return Observable.just(facebookFriend)
                .map(FriendChecker::checkSync)
                .compose(RxTransformers.applySchedulers());
    }

    public static Observable<Boolean> checkFriend(FacebookFriend facebookFriend) {
        return check(facebookFriend);
    }

    private static Boolean checkSync(FacebookFriend facebookFriend) throws Exception {
        String uid = facebookFriend.getResolvedUid();
        if (!UserIdUtils.isUid(uid) || TextUtils.equals(uid, JTProfileManager.getInstance().getUid())) {
            return false;
        }
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend stored = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            if (stored != null) {
                return stored.getRelationType() != 13;
            }
            realm.beginTransaction();
            try {
                ServerFriend friend = new ServerFriend().setUid(uid).setName(facebookFriend.getName());
                ServerFriend.saveFriend(realm, friend);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the relation: a friend becomes a stranger, a blocked person is unblocked. Emits false
     * when no record is stored for the person.
     */
    public static Observable<Boolean> removePerson(Person person) {
        return changeRelation(person, 15, 0);
    }

    public static Observable<Boolean> blockPerson(Person person) {
        return changeRelation(person, 16, 1);
    }

    private static Observable<Boolean> changeRelation(Person person, int relationType, int flag) {
        return Observable.just(person)
                .map(p -> {
                    try (Realm realm = RealmProvider.getRealm()) {
                        ServerFriend friend = findServerFriend(realm, p, true);
                        return friend == null ? new ServerFriend() : friend.copy();
                    }
                })
                .flatMap(friend -> {
                    if (TextUtils.isEmpty(friend.getUid())) {
                        return Observable.just(false);
                    }
                    friend.setRelationType(relationType);
                    friend.setFlag(flag);
                    return ServerFriend.updateAsync(friend).flatMap(saved -> sendRelation(saved.getUid(), relationType));
                })
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * The relation the engine and the friend list keep (contact2) follows, as the Java card sends
     * it: a block is saved and sent, a removal or an unblock updates the relation to 15.
     */
    private static Observable<Boolean> sendRelation(String uid, int relationType) {
        com.zenrimex.cyvabex.contact2.ServerFriend relation;
        try (Realm realm = RealmProvider.getRealm()) {
            com.zenrimex.cyvabex.contact2.ServerFriend stored = realm.where(com.zenrimex.cyvabex.contact2.ServerFriend.class)
                    .equalTo("uid", uid).findFirst();
            relation = stored == null ? null : stored.copy();
        }
        if (relation == null) {
            return Observable.just(true);
        }
        relation.withRelationType(relationType).withRelationFlag(0);
        return (relationType == 16 ? BuddyRelationSync.saveRelation(relation)
                : com.zenrimex.cyvabex.manager.MtcUserManager.updateServerFriend(relation)).map(sent -> true);
    }
}
