package com.zenrimex.cyvabex.friend;

import android.content.Context;

import com.cyvabex.cloud.lemon.Mtc;
import com.zenrimex.cyvabex.analytics.AddFriendTracker;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;

import io.reactivex.Observable;

/**
 * The server side of the person card's friend actions: refreshing a friend, accepting a friend
 * request and adding the friend. The Integer result is Mtc.ZOK on success, Mtc.ZFAILED otherwise.
 */
public class ServerFriendManager {

    private ServerFriendManager() {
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
        return MtcUserManager.acceptFriendRequest(inviteInfo, "", "").map(ServerFriendManager::toResult);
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

    private static Observable<com.zenrimex.cyvabex.contact2.ServerFriend> resolve(Person person) {
        return com.zenrimex.cyvabex.contact2.ServerFriend.resolveFriendAsync(null, person.getUid(), person.getUri(),
                person.getDisplayName(), person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(),
                person.getCyvaBexId());
    }

    private static Integer toResult(Boolean ok) {
        return ok ? Mtc.ZOK : Mtc.ZFAILED;
    }
}
