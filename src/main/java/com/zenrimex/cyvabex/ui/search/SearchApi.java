/*
 * Both search entry points check their input and turn it into a user URI: type 3 for a CyvaBex id,
 * 1 for a phone number. They pass that URI to find, which resolves the uid, queries the server
 * profile, merges it into a friend record and saves it. The searched value travels alongside the
 * URI, so the saved record carries exactly what was searched. Errors from every stage are
 * funnelled through one conversion.
 */
package com.zenrimex.cyvabex.ui.search;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.realm.Realm;

/**
 * Finds a user on the server by CyvaBex id or by phone number, stores the profile as a friend
 * record (keeping the relation of a record that already exists) and emits that record. Every
 * failure is an MtcException: -109 for an invalid CyvaBex id, -113 for an invalid phone number,
 * otherwise the code of the lookup that failed.
 */
public class SearchApi {

    public static Observable<ServerFriend> search(String cyvabexId, boolean checkUsername) {
        // A null or empty id fails with -108 before any format check runs.
        if (TextUtils.isEmpty(cyvabexId)) {
            return Observable.error(new MtcException(-108));
        }
        // With checkUsername false, any non-empty id goes to the server without validation.
        if (checkUsername && !UsernameValidator.getInstance().validate(App.getInstance(), cyvabexId, false)) {
            return Observable.error(new MtcException(-109));
        }
        return find(UserIdUtils.formatUserUri(3, cyvabexId), cyvabexId, null);
    }

    public static Observable<ServerFriend> search(String phone) {
        if (TextUtils.isEmpty(phone) || !UiUtils.isValidNumber(phone)) {
            return Observable.error(new MtcException(-113));
        }
        return find(UserIdUtils.formatUserUri(1, phone), null, phone);
    }

    private static Observable<ServerFriend> find(String userId, String cyvabexId, String phone) {
        // findUid must succeed before the profile query starts, and the merged record is emitted
        // only after saveAsync finishes. onErrorResumeNext sits last, so errors from all three
        // stages arrive already converted.
        return UidLookup.findUid(userId)
                .flatMap(uid -> MtcUserManager.queryUserProp(uid).map(update -> toFriend(uid, update, cyvabexId, phone)))
                .flatMap(ServerFriend::saveAsync)
                .onErrorResumeNext((Throwable e) -> Observable.error(toMtcException(e)));
    }

    private static ServerFriend toFriend(String uid, BuddyUpdate update, String cyvabexId, String phone) {
        ServerFriend friend = null;
        // The stored record is copied while the realm is still open, since try-with-resources
        // closes it when the block ends.
        try (Realm realm = RealmProvider.getRealm()) {
            ServerFriend stored = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
            if (stored != null) {
                friend = stored.copy();
            }
        }
        if (friend == null) {
            friend = new ServerFriend().setUid(uid);
        }
        friend.setName(update.getNickName());
        friend.setNickName(update.getNickName());
        friend.setThumbnailUrl(update.getAvatarSmall());
        friend.setAvatarUrl(update.getAvatarLarge());
        friend.setVersion(update.getVersion());
        // A searched id wins over the server's, and an empty server id leaves the stored one in
        // place. For example, stored "bob", server "" and searched null keeps "bob".
        if (!TextUtils.isEmpty(update.getCyvabexId())) {
            friend.setCyvabexId(update.getCyvabexId());
        }
        if (cyvabexId != null) {
            friend.setCyvabexId(cyvabexId);
        }
        if (phone != null) {
            friend.setPhone(phone);
        }
        return friend;
    }

    /**
     * Errors that are already MtcException pass through unchanged, coded ones keep their code, and
     * anything else is wrapped.
     */
    private static MtcException toMtcException(Throwable e) {
        if (e instanceof MtcException) {
            return (MtcException) e;
        }
        if (e instanceof CodedException) {
            return new MtcException(((CodedException) e).getCode(), e.getMessage());
        }
        return new MtcException(e);
    }
}
