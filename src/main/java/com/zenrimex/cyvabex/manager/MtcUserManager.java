/*
 * Static helpers that connect the UI to the Mtc buddy and IM services. They look up another user's
 * profile properties, poll online status, send text, name card, photo, video, voice, location and
 * link messages, manage friend relations and upload contacts. Most flows are RxJava chains that
 * start from a uid or a CallLog, compose RxDisposables transformers such as connectedToMain before
 * network steps, and write results to Realm through MessageStorage, ConversationManager and
 * ServerFriend. A typical send stores the row with saveLog (or updateLog for a resend), prepares
 * and uploads media in a send*Msg chain, sends through ImRequests, and lets subscribeSend route
 * the outcome to onSendOk or onSendFail. A few paths call MtcIm or MtcBuddy directly and get their
 * result through a one-shot MtcNotify callback tied to a cookie. ClickThrottle is the shared state
 * that lets a recent profile query be answered from Realm instead of the server.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.ClickThrottle;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.MtcContactInfo;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.bean.UserPropQueryInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.document.DocumentManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.format.FileSizeFormatter;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.media.copy.ContentCopier;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.SuggestedContactStorage;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.BuddyTasks;
import com.zenrimex.cyvabex.rx.ContactTasks;
import com.zenrimex.cyvabex.rx.ContextBiFunction;
import com.zenrimex.cyvabex.rx.ImRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.status.StatusInfo;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.NetworkDiagnostics;
import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.SystemUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no fields apart from the constant expirySeconds. Shared
 * state between calls lives in Realm, ClickThrottle, the MtcNotify callback table and
 * ProfileManager.
 */
public class MtcUserManager {

    /**
     * Receives the result of queryUserPropAsync. begin() comes first, then onSuccess or onError,
     * then end(). The early checks pass onError a sentence naming the check that failed, while the
     * notification path passes the raw notification data string.
     */
    public interface UserPropCallback extends TaskCallback {
        void onSuccess(BuddyUpdate buddyUpdate);

        void onError(String error);
    }

    /**
     * Emits one BuddyUpdate for uid. The pair carries the application context so loadUserProp can
     * open Realm. An invalid uid fails the stream in checkUid before any lookup, so subscribers
     * must handle that error.
     */
    public static Observable<BuddyUpdate> queryUserProp(final String uid) {
        return Observable.just(new Pair<>(App.getInstance(), uid))
                .map((pair) -> checkUid(pair))
                .flatMap((pair) -> loadUserProp(pair));

    }

    /**
     * Lets the pair through unchanged when its second element passes UserIdUtils.isUid; otherwise
     * it throws CodedException -131, which ends the stream with that error.
     */
    @SuppressWarnings("unchecked")
    private static Pair checkUid(Pair pair) throws Exception {
        String uid = (String) pair.getSecond();
        if (!UserIdUtils.isUid(uid)) {
            throw Exceptions.propagate(new CodedException(-131));
        }
        return pair;
    }

    /**
     * Returns either a stored answer or a server request. When the context is present and
     * ClickThrottle reports the uid inside its interval, the stored relation row becomes a
     * BuddyUpdate without the three due dates and is emitted directly. Otherwise, including when
     * no row is stored, the server is asked for eight properties, and the reply is parsed,
     * recorded in ClickThrottle and merged into Realm.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource loadUserProp(Pair pair) throws Exception {
        BuddyUpdate buddyUpdate = null;
        if (pair.getFirst() != null && ClickThrottle.isWithinInterval((String) pair.getSecond())) {
            try (Realm realm = RealmHelper.openRealm((Context) pair.getFirst())) {
                ServerFriend serverFriend = BuddyRelationSync.queryRelation(realm, (String) pair.getSecond(), null, false, null, null, null, null, false);
                if (serverFriend != null) {
                    buddyUpdate = new BuddyUpdate();
                    buddyUpdate.setUid(serverFriend.getUid());
                    buddyUpdate.setAvatarSmall(serverFriend.getThumbnailUrl());
                    buddyUpdate.setAvatarLarge(serverFriend.getAvatarUrl());
                    buddyUpdate.setVersion(serverFriend.getVersion());
                    buddyUpdate.setNickName(serverFriend.getNickName());
                    buddyUpdate.setCyvabexId(serverFriend.getCyvabexId());
                }
            }
        }
        if (buddyUpdate != null) {
            return Observable.just(buddyUpdate);
        }
        // These are the property keys requested from the server. toUserProp reads the matching
        // fields back from the property block of the reply, and queryUserPropAsync asks for the
        // same eight keys.
        JSONArray requirePropArr = new JSONArray();
        requirePropArr.put("Basic.NickName");
        requirePropArr.put("thumbnailUrl");
        requirePropArr.put("hdAvatarUrl");
        requirePropArr.put("Public.Version");
        requirePropArr.put("cyvabexId");
        requirePropArr.put("familyDue");
        requirePropArr.put("premiumDue");
        requirePropArr.put("plusDue");
        // The steps run in this order: the raw reply string, UserPropQueryInfo, BuddyUpdate, the
        // ClickThrottle record, then the Realm merge in saveUserProp. connectedToMain is composed
        // before the request is made.
        return Observable.just(new Pair<>(pair.getSecond(), requirePropArr.toString()))
                .compose(RxDisposables.connectedToMain())
                .flatMap((p) -> (ObservableSource<String>) requestUserProp(p))
                .map((s) -> parseUserPropInfo(s))
                .map((i) -> toUserProp(i))
                .doOnNext((u) -> rememberUid(u))
                .flatMap((u) -> saveUserProp(u));
    }

    /**
     * Passes the uid and the JSON array of property names to BuddyTasks.queryProperty. The reply
     * is handled downstream as a String for Gson parsing.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource requestUserProp(Pair pair) throws Exception {
        return BuddyTasks.queryProperty((String) pair.getFirst(), (String) pair.getSecond());
    }

    /**
     * Any exception from the Gson parse here ends the stream with that error.
     */
    private static UserPropQueryInfo parseUserPropInfo(final String value) throws Exception {
        return GsonUtils.fromJson(value, UserPropQueryInfo.class);
    }

    /**
     * Maps the reply into a BuddyUpdate. Both URLs pass through ImageLoader2.normalizeUrl first,
     * and each avatar slot falls back to the other when it is empty.
     */
    private static BuddyUpdate toUserProp(UserPropQueryInfo info) throws Exception {
        BuddyUpdate buddyUpdate = new BuddyUpdate();
        buddyUpdate.setUid(info.getRid());
        buddyUpdate.setNickName(info.getMtcBuddyPropertyKey().getNickName());
        String thumbnailUrl = ImageLoader2.normalizeUrl(info.getMtcBuddyPropertyKey().getThumbnailUrl());
        String avatarUrl = ImageLoader2.normalizeUrl(info.getMtcBuddyPropertyKey().getAvatarUrl());
        // Example: an empty thumbnail with avatar "a" gives small "a" and large "a". Thumbnail "t"
        // with an empty avatar gives "t" for both. If both are empty, both slots stay empty.
        buddyUpdate.setAvatarSmall(!TextUtils.isEmpty(thumbnailUrl) ? thumbnailUrl : avatarUrl);
        buddyUpdate.setAvatarLarge(!TextUtils.isEmpty(avatarUrl) ? avatarUrl : thumbnailUrl);
        buddyUpdate.setVersion(info.getMtcBuddyPropertyKey().getVersion());
        buddyUpdate.setCyvabexId(info.getMtcBuddyPropertyKey().getCyvabexId());
        buddyUpdate.setFamilyDate(info.getMtcBuddyPropertyKey().getFamilyDate());
        buddyUpdate.setPremiumDate(info.getMtcBuddyPropertyKey().getPremiumDate());
        buddyUpdate.setPlusDate(info.getMtcBuddyPropertyKey().getPlusDate());
        return buddyUpdate;
    }

    /**
     * Recording the uid starts its ClickThrottle interval. A repeat query inside that interval is
     * then answered by loadUserProp from Realm instead of the server.
     */
    private static void rememberUid(BuddyUpdate u) throws Exception {
        ClickThrottle.recordAction(u.getUid());
    }

    /**
     * Chains updateUserProp and then mergeUserProp, with customSchedulerToMain composed between
     * them. Only the BuddyUpdate reaches the subscriber of queryUserProp.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource saveUserProp(BuddyUpdate u) throws Exception {
        return Observable.just(u)
                .flatMap((uu) -> (ObservableSource<Pair>) updateUserProp(uu))
                .compose(RxDisposables.customSchedulerToMain())
                .flatMap((p) -> mergeUserProp(p));
    }

    /**
     * Merges the server values into the stored ServerFriend for uid and returns Pair(update, dst).
     * dst is null when nothing needed changing or when the change was written locally. It is
     * non-null only when the change must go to the server through mergeUserProp.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource updateUserProp(BuddyUpdate u) throws Exception {
        final String uid = u.getUid();
        final String nickName = u.getNickName();
        final String thumbnailUrl = u.getAvatarSmall();
        final String avatarUrl = u.getAvatarLarge();
        final String version = u.getVersion();
        final String cyvabexId = u.getCyvabexId();
        final long familyDate = u.getFamilyDate();
        final long premiumDate = u.getPremiumDate();
        final long plusDate = u.getPlusDate();
        ServerFriend dst = null;
        try (Realm realm = RealmHelper.getRealm()) {
            // The query matches the uid's row only if at least one field differs from the incoming
            // value or the stored name is empty. When everything already matches, old is null and
            // nothing is written.
            ServerFriend old = realm.where(ServerFriend.class)
                    .equalTo("uid", uid)
                    .beginGroup()
                    .notEqualTo("thumbnailUrl", thumbnailUrl).or()
                    .notEqualTo("avatarUrl", avatarUrl).or()
                    .notEqualTo("version", version).or()
                    .notEqualTo("nickName", nickName).or()
                    .notEqualTo("cyvabexId", cyvabexId).or()
                    .notEqualTo("familyDate", familyDate).or()
                    .notEqualTo("premiumDate", premiumDate).or()
                    .notEqualTo("plusDate", plusDate).or()
                    .isEmpty("name")
                    .endGroup()
                    .findFirst();
            if (old != null) {
                boolean changed1 = false;
                boolean changed2 = false;
                // All edits go to dst, built from old.copy(). The stored row changes only through
                // the copyToRealmOrUpdate below, or on the server when dst is handed on.
                dst = old.copy();
                // changed1 covers avatars, cyvabexId, the three due dates, and a missing name that
                // a nickname could fill. For another user's friend relation (13) these changes go
                // to the server instead of straight to the database, as in queryUserPropAsync.
                if ((!TextUtils.isEmpty(nickName) && TextUtils.isEmpty(dst.getName()))
                        || !TextUtils.equals(thumbnailUrl, dst.getThumbnailUrl())
                        || !TextUtils.equals(avatarUrl, dst.getAvatarUrl())
                        || !TextUtils.equals(cyvabexId, dst.getCyvabexId())
                        || familyDate != dst.getFamilyDate()
                        || premiumDate != dst.getPremiumDate()
                        || plusDate != dst.getPlusDate()) {
                    changed1 = true;
                }
                // changed2 covers the cases changed1 leaves out: a non-empty nickname or version
                // that differs from the stored one. The query can also match a row only because
                // the incoming nickname is empty. In that case both flags stay false and nothing
                // is written.
                if (!changed1) {
                    if ((!TextUtils.isEmpty(nickName) && !nickName.equals(dst.getNickName()))
                            || (!TextUtils.isEmpty(version) && !version.equals(dst.getVersion()))) {
                        changed2 = true;
                    }
                }
                if (changed1 || changed2) {
                    // An empty nickname, version or cyvabexId never overwrites the stored value.
                    // Both URLs and the due dates are copied even when empty or zero.
                    if (!TextUtils.isEmpty(nickName)) {
                        dst.updateNickName(nickName);
                        // A missing name is filled from the nickname only for a relation of type
                        // 13. The sort key is rebuilt from StringUtils.toPinyin of the same
                        // nickname.
                        if (TextUtils.isEmpty(dst.getName()) && dst.isRelationType13()) {
                            dst.updateName(nickName);
                            dst.updateSortKey(StringUtils.toPinyin(nickName));
                        }
                    }
                    if (!TextUtils.equals(dst.getThumbnailUrl(), thumbnailUrl)) {
                        dst.updateThumbnailUrl(thumbnailUrl);
                    }
                    if (!TextUtils.equals(dst.getAvatarUrl(), avatarUrl)) {
                        dst.updateAvatarUrl(avatarUrl);
                    }
                    if (!TextUtils.isEmpty(version)) {
                        dst.updateVersion(version);
                    }
                    if (!TextUtils.isEmpty(cyvabexId)) {
                        dst.updateCyvabexId(cyvabexId);
                    }
                    if (dst.getFamilyDate() != familyDate) {
                        dst.updateFamilyDate(familyDate);
                    }
                    if (dst.getPremiumDate() != premiumDate) {
                        dst.updatePremiumDate(premiumDate);
                    }
                    if (dst.getPlusDate() != plusDate) {
                        dst.updatePlusDate(plusDate);
                    }
                    // Another user's changed friend relation is synced to the server by mergeUserProp
                    if (TextUtils.equals(ProfileManager.getInstance().getUid(), dst.getUid())
                            || !changed1 || !dst.isRelationType13()) {
                        // A failed commit is cancelled and swallowed, so the stream goes on either
                        // way. dst is then cleared so that mergeUserProp does not also push it to
                        // the server.
                        realm.beginTransaction();
                        try {
                            realm.copyToRealmOrUpdate(dst);
                            realm.commitTransaction();
                        } catch (Throwable ignoreRollbackException) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                        dst = null;
                    }
                } else {
                    dst = null;
                }
            }
        }
        // The BuddyUpdate travels on unchanged, so the subscriber sees the server values whether
        // or not Realm was touched.
        return Observable.just(new Pair<>(u, dst));
    }

    /**
     * When the second element is a ServerFriend, zips the update with updateServerFriend, so the
     * BuddyUpdate is emitted only after the relation sync emits. passUserProp drops the Boolean.
     * When the second element is null, the update is emitted at once.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource mergeUserProp(Pair pair) throws Exception {
        if (pair.getSecond() != null) {
            return Observable.zip(
                    Observable.just((BuddyUpdate) pair.getFirst()),
                    updateServerFriend((ServerFriend) pair.getSecond()),
                    (u1, u2) -> passUserProp(u1, u2)
            );
        }
        return Observable.just(pair.getFirst());
    }

    /**
     * Zip combiner that discards the sync result, because the queryUserProp stream only carries
     * BuddyUpdate.
     */
    private static BuddyUpdate passUserProp(BuddyUpdate update, Boolean synced) throws Exception {
        return update;
    }

    /**
     * 查询对方的信息，会通过 callback 返回
     * 如果该 uid 上次查询失败，则不会继续查询！！！
     *
     * @param uid      对方id
     * @param callback 回调
     */
    public static void queryUserPropAsync(String uid, final UserPropCallback callback) {
        // The checks run in a fixed order, and each failure ends with onError and end: uid format,
        // the ClickThrottle shortcut, main thread, login, then network. Only after all of them
        // pass is a notification callback registered and the query sent.
        final String method = "queryMtcUserProp";
        if (callback != null) {
            callback.begin();
        }
        if (!UserIdUtils.isUid(uid)) {
            String err = "Failed when invoke " + method + " method due to invalid uid.";
            if (callback != null) {
                callback.onError(err);
                callback.end();
            }
            return;
        }
        // Inside the ClickThrottle interval the server is not asked again. A stored relation row
        // answers the callback without the due dates, and a missing row is reported as an earlier
        // failed query. Nothing is reported when callback is null.
        if (ClickThrottle.isWithinInterval(uid) && App.getInstance() != null) {
            try (Realm realm = RealmHelper.getRealm()) {
                ServerFriend serverFriend = BuddyRelationSync.queryRelation(realm, uid, null, false, null, null, null, null, false);
                if (serverFriend != null && callback != null) {
                    BuddyUpdate u = new BuddyUpdate();
                    u.setUid(serverFriend.getUid());
                    u.setAvatarSmall(serverFriend.getThumbnailUrl());
                    u.setAvatarLarge(serverFriend.getAvatarUrl());
                    u.setNickName(serverFriend.getNickName());
                    u.setVersion(serverFriend.getVersion());
                    u.setCyvabexId(serverFriend.getCyvabexId());
                    callback.onSuccess(u);
                    callback.end();
                } else if (callback != null) {
                    String err = "Failed when invoke " + method + " method due to previous query failed.";
                    callback.onError(err);
                    callback.end();
                }
            }
            return;
        }
        if (!SystemUtils.isMainThread()) {
            String err = "Failed when invoke " + method + " method due to not run in main thread.";
            if (callback != null) {
                callback.onError(err);
                callback.end();
            }
            return;
        }
        if (!MtcDelegate.isLoggedIn()) {
            String err = "Failed when invoke " + method + " method due to user not login.";
            if (callback != null) {
                callback.onError(err);
                callback.end();
            }
            return;
        }
        if (!MtcDelegate.checkNet(App.getInstance())) {
            String err = "Failed when invoke " + method + " method due to unavailable network.";
            if (callback != null) {
                callback.onError(err);
                callback.end();
            }
            return;
        }
        // The returned cookie is passed as the first argument of Mtc_BuddyQueryProperty below, so
        // the reply for this query reaches this lambda. The lambda removes its own registration as
        // its first step.
        int cookie = MtcNotify.addCallback((notification, callbackId, dataString) -> {
            MtcNotify.removeCallback(callbackId);
            // Only MtcBuddyQueryPropertyOkNotification counts as success. Any other notification
            // name passes its data string straight to onError.
            if ("MtcBuddyQueryPropertyOkNotification".equals(notification)) {
                UserPropQueryInfo info = GsonUtils.fromJson(dataString, UserPropQueryInfo.class);
                BuddyUpdate u = new BuddyUpdate();
                u.setUid(info.getRid());
                u.setNickName(info.getMtcBuddyPropertyKey().getNickName());
                String thumbnailUrl = ImageLoader2.normalizeUrl(info.getMtcBuddyPropertyKey().getThumbnailUrl());
                String avatarUrl = ImageLoader2.normalizeUrl(info.getMtcBuddyPropertyKey().getAvatarUrl());
                u.setAvatarSmall(!TextUtils.isEmpty(thumbnailUrl) ? thumbnailUrl : avatarUrl);
                u.setAvatarLarge(!TextUtils.isEmpty(avatarUrl) ? avatarUrl : thumbnailUrl);
                u.setVersion(info.getMtcBuddyPropertyKey().getVersion());
                u.setCyvabexId(info.getMtcBuddyPropertyKey().getCyvabexId());
                u.setFamilyDate(info.getMtcBuddyPropertyKey().getFamilyDate());
                u.setPremiumDate(info.getMtcBuddyPropertyKey().getPremiumDate());
                u.setPlusDate(info.getMtcBuddyPropertyKey().getPlusDate());
                // Recorded as in rememberUid, so a repeat call inside the interval takes the Realm
                // shortcut above.
                ClickThrottle.recordAction(info.getRid());
                // Repeats updateUserProp's merge rules inside a RealmTask using the task's realm.
                // The one difference is that a relation change that needs the server is pushed
                // with updateServerFriend(dst).subscribe() instead of being returned.
                TaskRunner.run(new RealmTask<BuddyUpdate>("MtcUserManager.queryMtcUserProp", u) {
                    @Override
                    protected void execute(BuddyUpdate u) {
                        final String uid = u.getUid();
                        final String nickName = u.getNickName();
                        final String thumbnailUrl = u.getAvatarSmall();
                        final String avatarUrl = u.getAvatarLarge();
                        final String version = u.getVersion();
                        final String cyvabexId = u.getCyvabexId();
                        final long familyDate = u.getFamilyDate();
                        final long premiumDate = u.getPremiumDate();
                        final long plusDate = u.getPlusDate();

                        ServerFriend old = realm.where(ServerFriend.class)
                                .equalTo("uid", uid)
                                .beginGroup()
                                .notEqualTo("thumbnailUrl", thumbnailUrl).or()
                                .notEqualTo("avatarUrl", avatarUrl).or()
                                .notEqualTo("version", version).or()
                                .notEqualTo("nickName", nickName).or()
                                .notEqualTo("cyvabexId", cyvabexId).or()
                                .notEqualTo("familyDate", familyDate).or()
                                .notEqualTo("premiumDate", premiumDate).or()
                                .notEqualTo("plusDate", plusDate).or()
                                .isEmpty("name")
                                .endGroup()
                                .findFirst();
                        if (old != null) {
                            boolean changed1 = false;
                            boolean changed2 = false;
                            ServerFriend dst = old.copy();
                            if ((!TextUtils.isEmpty(nickName) && TextUtils.isEmpty(dst.getName()))
                                    || !TextUtils.equals(thumbnailUrl, dst.getThumbnailUrl())
                                    || !TextUtils.equals(avatarUrl, dst.getAvatarUrl())
                                    || !TextUtils.equals(cyvabexId, dst.getCyvabexId())
                                    || familyDate != dst.getFamilyDate()
                                    || premiumDate != dst.getPremiumDate()
                                    || plusDate != dst.getPlusDate()) {
                                changed1 = true;
                            }
                            if (!changed1) {
                                if ((!TextUtils.isEmpty(nickName) && !nickName.equals(dst.getNickName()))
                                        || (!TextUtils.isEmpty(version) && !version.equals(dst.getVersion()))) {
                                    changed2 = true;
                                }
                            }
                            if (changed1 || changed2) {
                                if (!TextUtils.isEmpty(nickName)) {
                                    dst.updateNickName(nickName);
                                    if (TextUtils.isEmpty(dst.getName()) && dst.isRelationType13()) {
                                        dst.updateName(nickName);
                                        dst.updateSortKey(StringUtils.toPinyin(nickName));
                                    }
                                }
                                if (!TextUtils.equals(dst.getThumbnailUrl(), thumbnailUrl)) {
                                    dst.updateThumbnailUrl(thumbnailUrl);
                                }
                                if (!TextUtils.equals(dst.getAvatarUrl(), avatarUrl)) {
                                    dst.updateAvatarUrl(avatarUrl);
                                }
                                if (!TextUtils.isEmpty(version)) {
                                    dst.updateVersion(version);
                                }
                                if (!TextUtils.isEmpty(cyvabexId)) {
                                    dst.updateCyvabexId(cyvabexId);
                                }
                                if (dst.getFamilyDate() != familyDate) {
                                    dst.updateFamilyDate(familyDate);
                                }
                                if (dst.getPremiumDate() != premiumDate) {
                                    dst.updatePremiumDate(premiumDate);
                                }
                                if (dst.getPlusDate() != plusDate) {
                                    dst.updatePlusDate(plusDate);
                                }
                                // Same rule as in updateUserProp with the terms reordered. The row
                                // is written locally unless it is another user's type-13 relation
                                // with a changed1 difference.
                                if (!changed1 || !dst.isRelationType13() || TextUtils.equals(ProfileManager.getInstance(context).getUid(), dst.getUid())) {
                                    realm.beginTransaction();
                                    try {
                                        realm.copyToRealmOrUpdate(dst);
                                        realm.commitTransaction();
                                    } catch (Throwable ignoreRollbackException) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                    }
                                } else {
                                    // The result is not awaited or read here. updateServerFriend
                                    // itself maps remaining errors to false.
                                    updateServerFriend(dst)
                                            .subscribe();
                                }
                            }
                        }
                    }
                });
                // onSuccess receives the server values right after the Realm task is handed to
                // TaskRunner. The callback therefore does not report whether the stored row
                // changed.
                if (callback != null) {
                    callback.onSuccess(u);
                }
            } else {
                if (callback != null) {
                    callback.onError(dataString);
                }
            }
            // end() follows both branches and pairs with the begin() at the start.
            if (callback != null) {
                callback.end();
            }
        });
        // These are the same eight property keys that loadUserProp requests.
        JSONArray requirePropArr = new JSONArray();
        requirePropArr.put("Basic.NickName");
        requirePropArr.put("thumbnailUrl");
        requirePropArr.put("hdAvatarUrl");
        requirePropArr.put("Public.Version");
        requirePropArr.put("cyvabexId");
        requirePropArr.put("familyDue");
        requirePropArr.put("premiumDue");
        requirePropArr.put("plusDue");
        String requirePropStr = requirePropArr.toString();
        // A return other than Mtc.ZOK is logged and reported to the callback as onError followed
        // by end.
        int result = MtcBuddy.Mtc_BuddyQueryProperty(cookie, uid, requirePropStr);
        if (result != Mtc.ZOK) {
            Logger.error("MtcUserManager", "Failed when invoke MtcBuddy.Mtc_BuddyQueryProperty method.");
            String err = "Failed when invoke MtcBuddy.Mtc_BuddyQueryProperty method.";
            if (callback != null) {
                callback.onError(err);
                callback.end();
            }
        }
    }

    /**
     * Emits true once the status of the given user URIs has been fetched and stored, and false if
     * any step fails. Arguments that fail UserIdUtils.isUid are dropped; if none are left,
     * filterAvailableUid throws and the stream yields false. A reply that parses to an empty map
     * is dropped by the filter in fetchOnlineStatus, and the stream then completes with no item.
     */
    public static Observable<Boolean> queryOnlineStatus(String... userUris) {
        JSONArray uidArr = new JSONArray();
        for (String userUri : userUris) {
            if (UserIdUtils.isUid(userUri)) {
                uidArr.put(userUri);
            }
        }
        return Observable.just(uidArr)
                .map((a) -> filterAvailableUid(a))
                .compose(RxDisposables.connectedToMain())
                .flatMap((s) -> BuddyTasks.queryUsersStatus(s))
                .flatMap((s) -> fetchOnlineStatus(s))
                .onErrorReturnItem(false);
    }

    /**
     * Serialises the array for BuddyTasks.queryUsersStatus. An empty array throws CodedException
     * -108 with the text No available uid.
     */
    private static String filterAvailableUid(JSONArray a) throws Exception {
        if (a.length() > 0) {
            return a.toString();
        } else {
            throw Exceptions.propagate(new CodedException(-108, "No available uid"));
        }
    }

    /**
     * Parses the status reply, drops an empty map, and saves the rest through saveOnlineStatus,
     * with customSchedulerToMain composed after it.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource fetchOnlineStatus(String s) throws Exception {
        return Observable.just(s)
                .map((ss) -> parseOnlineStatusMap(ss))
                .filter((m) -> hasStatusEntries(m))
                .map((m) -> saveOnlineStatus(m))
                .compose(RxDisposables.customSchedulerToMain());
    }

    /**
     * Builds a map from uri to StatusInfo out of a JSON array of objects with UserUri, Status and
     * T/LastOnline. Missing fields read as empty string or 0 through the opt getters. A parse
     * error stops the loop and keeps the entries read so far, so a reply that is not an array
     * gives an empty map. A repeated UserUri keeps its last entry.
     */
    private static Map parseOnlineStatusMap(String result) throws Exception {
        Map<String, StatusInfo> map = com.google.common.collect.Maps.newHashMap();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String intUserUri = jsonObject.optString("UserUri");
                int intStatus = jsonObject.optInt("Status");
                long intLastOnline = jsonObject.optLong("T/LastOnline");
                StatusInfo statusInfo = new StatusInfo();
                statusInfo.setRcsStatus(intStatus);
                statusInfo.setLastOnlineTimestamp(intLastOnline);
                map.put(intUserUri, statusInfo);
            }
        } catch (Exception e) {
            // ignore
        }
        return map;
    }

    private static boolean hasStatusEntries(Map map) throws Exception {
        return !map.isEmpty();
    }

    /**
     * Applies statuses in two passes. The first pass reads stored relations and collects new
     * ServerFriend objects for entries whose state or last-online time changed. The second pass
     * looks each row up again inside one transaction and copies the three values. Entries without
     * a stored relation are skipped. The method returns true even when nothing changed or the
     * commit was cancelled.
     */
    @SuppressWarnings("ConstantConditions")
    private static Boolean saveOnlineStatus(Map map) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            List<ServerFriend> updatedFriends = null;
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ServerFriend friend = BuddyRelationSync.findRelation(realm, (String) entry.getKey(), "", false);
                if (friend != null && entry.getValue() != null) {
                    long timestamp = System.currentTimeMillis();
                    final int code = ((StatusInfo) entry.getValue()).getRcsStatus();
                    // status 3 means online right now
                    long lastOnlineTime = code == 3 ? timestamp : ((StatusInfo) entry.getValue()).getLastOnlineTimestamp();
                    // The stored last-online time does not move backwards. Example: stored 1000
                    // with reported 800 keeps 1000, while reported 1200 gives 1200. A reported 0
                    // stays 0, and status 3 uses the current time instead.
                    if (lastOnlineTime > 0 && lastOnlineTime < friend.getLastOnlineTime()) {
                        lastOnlineTime = friend.getLastOnlineTime();
                    }
                    // Only changed entries are collected, and their onlineStateTime is stamped
                    // with the current time.
                    if (friend.getOnlineState() != code || friend.getLastOnlineTime() != lastOnlineTime) {
                        final ServerFriend updatedFriend = new ServerFriend();
                        updatedFriend.withUid((String) entry.getKey());
                        updatedFriend.updateOnlineState(code);
                        updatedFriend.updateOnlineStateTime(timestamp);
                        updatedFriend.updateLastOnlineTime(lastOnlineTime);
                        if (updatedFriends == null) {
                            updatedFriends = com.google.common.collect.Lists.newArrayList();
                        }
                        updatedFriends.add(updatedFriend);
                    }
                }
            }
            // updatedFriends stays null when nothing changed, so no transaction is opened.
            if (updatedFriends != null) {
                realm.beginTransaction();
                try {
                    for (ServerFriend u : updatedFriends) {
                        ServerFriend dst = BuddyRelationSync.findRelation(realm, u.getUid(), "", false);
                        dst.updateOnlineState(u.getOnlineState());
                        dst.updateOnlineStateTime(u.getOnlineStateTime());
                        dst.updateLastOnlineTime(u.getLastOnlineTime());
                    }
                    realm.commitTransaction();
                } catch (Throwable ignoreRollbackException) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends an already stored name-card log with ImRequests.sendInfo after connectedToMain.
     * subscribeSend then records success or failure on this CallLog.
     */
    private static void sendNameCardMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplNameCard:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .compose(RxDisposables.connectedToMain())
                .flatMap((log) -> ImRequests.sendInfo(log));
        subscribeSend(callLog, obs);
    }

    /**
     * Stores a type-5 outgoing log to friend whose content is the JSON card of person, then sends
     * it. saveLog runs before the send chain is subscribed.
     */
    public static void sendNameCard(Person person, Person friend) {
        CallLog callLog = CallLog.createOutgoing(friend.getUid(), friend.getUri(), friend.getDisplayName(), 5, buildNameCardJson(person));
        saveLog(callLog);
        sendNameCardMsg(callLog);
    }

    /**
     * A resend refreshes the existing row through updateLog instead of adding a new one, then
     * sends the same CallLog again.
     */
    public static void resendNameCard(CallLog callLog) {
        updateLog(callLog);
        sendNameCardMsg(callLog);
    }

    /**
     * Serialises Uri, Uid, DisplayName and ThumbnailUrl (taken from getAvatarSmall).
     * parseNameCardPerson and getNameCardText read the same keys. A JSONException is printed, and
     * the keys put before it are kept.
     */
    private static String buildNameCardJson(Person nameCard) {
        JSONObject data = new JSONObject();
        try {
            data.put("Uri", nameCard.getUri());
            data.put("Uid", nameCard.getUid());
            data.put("DisplayName", nameCard.getDisplayName());
            data.put("ThumbnailUrl", nameCard.getAvatarSmall());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();

    }

    /**
     * Reverse of buildNameCardJson. Missing keys become empty strings, and unparsable input
     * returns a Person with no fields set.
     */
    public static Person parseNameCardPerson(String imInfo) {
        Person person = new Person();
        try {
            JSONObject object = new JSONObject(imInfo);
            person.setUri(object.optString("Uri"));
            person.setUid(object.optString("Uid"));
            person.setDisplayName(object.optString("DisplayName"));
            person.setAvatarSmall(object.optString("ThumbnailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return person;
    }

    /**
     * Wraps the card's DisplayName in brackets. {"DisplayName":"abc"} gives [abc]; a card without
     * the key gives [], and so does unparsable input.
     */
    public static String getNameCardText(String imInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        try {
            JSONObject object = new JSONObject(imInfo);
            String displayName = object.optString("DisplayName");
            sb.append(displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same shape as sendNameCardMsg, but sends through ImRequests.sendText.
     */
    private static void sendTextMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplText:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .compose(RxDisposables.connectedToMain())
                .flatMap((logOk) -> ImRequests.sendText(logOk));
        subscribeSend(callLog, obs);
    }

    /**
     * Stores a type-2 log whose content is the raw text. A non-empty idForIMDN becomes the log's
     * user data before saving, so it is part of the stored row.
     */
    public static void sendText(Person friend, String text, String idForIMDN) {
        CallLog callLog = CallLog.createOutgoing(friend.getUid(), friend.getUri(), friend.getDisplayName(), 2, text);
        if (!TextUtils.isEmpty(idForIMDN)) {
            callLog.updateUserData(idForIMDN);
        }
        saveLog(callLog);
        sendTextMsg(callLog);
    }

    public static void resendText(CallLog callLog) {
        updateLog(callLog);
        sendTextMsg(callLog);
    }

    /**
     * Photo pipeline: prepareOriginalPhoto makes sure the content holds an uploaded originalUrl,
     * setPhotoStatus moves progress toward 99, and only then is the info message sent. Errors such
     * as an unreadable local file reach onSendFail through subscribeSend.
     */
    private static void sendPhotoMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplPhoto:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .flatMap((c) -> (ObservableSource<CallLog>) prepareOriginalPhoto(c))
                .map((c) -> setPhotoStatus(c))
                .compose(RxDisposables.defaultSchedulerToMain())
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> {
                    return ImRequests.sendInfo(c);
                });
        subscribeSend(callLog, obs);
    }

    /**
     * Parses the log content, using an empty object when the content is not JSON. The log is
     * returned unchanged when originalUrl is already set, which lets a resend skip compression and
     * upload.
     */
    @SuppressWarnings("ConstantConditions")
    private static ObservableSource prepareOriginalPhoto(CallLog log) throws Exception {
        JSONObject data = null;
        try {
            data = new JSONObject(log.getContent());
        } catch (Exception e) {
            data = new JSONObject();
        }
        String originalUrl = data.optString("originalUrl");
        if (!TextUtils.isEmpty(originalUrl)) {
            return Observable.just(log);
        }
        String localPath = data.optString("localPath");
        // Without an originalUrl, a readable local file or URL is required; otherwise
        // CodedException -122 fails the send.
        if (!MessageManager.isReadableFileOrUrl(localPath)) {
            throw Exceptions.propagate(new CodedException(-122));
        }
        // The steps run in order: compressPhotoStep with executorToMain composed, a Realm write on
        // io, progress toward 90, the upload after connectedToMain, then a second write on io. If
        // either write finds nothing to update, the chain ends empty, so neither the send nor
        // onSendFail happens.
        return Observable.just(log)
                .map((c) -> compressPhotoStep(c))
                .compose(RxDisposables.executorToMain())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((c) -> (ObservableSource<CallLog>) persistPhotoMsg(c))
                .map((c) -> markPhotoCompressed(c))
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> (ObservableSource<CallLog>) uploadCompressedPhoto(c))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((c) -> persistPhotoSent(c));
    }

    /**
     * Fills compressedPath and thumbnailLocalPath in the content. Work is reused where possible:
     * an existing non-empty compressed file, or a non-empty cache file for localPath, is taken as
     * it is instead of compressing again.
     */
    private static CallLog compressPhotoStep(CallLog log) throws Exception {
        JSONObject data = new JSONObject(log.getContent());
        final String localPath = data.optString("localPath");
        final String compressedPath = data.optString("compressedPath");
        File imageFile = null;
        if (!TextUtils.isEmpty(compressedPath)) {
            imageFile = new File(compressedPath);
        }
        if (imageFile == null || imageFile.length() == 0) {
            String filePath = MediaUtils.getImFileCachePathForKey(App.getInstance(), "img_", localPath);
            File compressedFile = new File(filePath);
            if (compressedFile.length() == 0) {
                int[] sizes = BitmapUtil.getUriImageSize(App.getInstance(), Uri.parse(localPath));
                int rotation = BitmapUtil.getUriExifRotation(App.getInstance(), Uri.parse(localPath));
                // An EXIF rotation other than 0 or 180 swaps the reported sides. A 4000x3000 image
                // with rotation 90 is treated as 3000 wide and 4000 high.
                int originWidth = rotation != 0 && rotation != 180 ? sizes[1] : sizes[0];
                int originHeight = rotation != 0 && rotation != 180 ? sizes[0] : sizes[1];
                // A tall or square image gets the screen's long side as compressWidth and the
                // short side as compressHeight, and a wide image gets the reverse.
                // compressUriToFile also receives a 256000 byte cap.
                int compressWidth = originHeight >= originWidth ? UiUtils.getScreenLongSide(App.getInstance()) : UiUtils.getScreenShortSide(App.getInstance());
                int compressHeight = originHeight >= originWidth ? UiUtils.getScreenShortSide(App.getInstance()) : UiUtils.getScreenLongSide(App.getInstance());
                boolean success = BitmapUtil.compressUriToFile(App.getInstance(), Uri.parse(localPath), compressedFile, compressWidth, compressHeight, 256000L);
                // If compression fails, the source is copied unchanged into the cache file, and
                // filePath takes the copied file's path.
                if (!success) {
                    File file = FileUtil.copyUriToFile(App.getInstance(), Uri.parse(localPath), compressedFile);
                    filePath = file.getAbsolutePath();
                }
            }
            imageFile = compressedFile;
            data.put("compressedPath", filePath);
            log.withContent(data.toString());
        }

        File thumbnailFile = imageFile;
        // Images of 9216 bytes (9 * 1024) or more get a separate thumbnail of at most 180x180 and
        // 9216 bytes. Smaller images serve as their own thumbnail.
        final long thumbnailMaxSize = 9 * 1024;
        if (thumbnailFile.length() >= thumbnailMaxSize) {
            String filePath = MediaUtils.getImFileCachePathForKey(App.getInstance(), "thumbnail_v1_", localPath);
            File thumbnailFile2 = new File(filePath);
            // An existing cache thumbnail larger than the cap is left alone and a unique path is
            // chosen for a new one. A non-empty thumbnail within the cap is reused.
            if (thumbnailFile2.length() > thumbnailMaxSize) {
                filePath = FileUtil.getUniqueFilePath(filePath);
                thumbnailFile2 = new File(filePath);
            }
            if (thumbnailFile2.length() == 0) {
                boolean success = BitmapUtil.compressUriToFile(App.getInstance(), Uri.fromFile(thumbnailFile), thumbnailFile2, 180, 180, thumbnailMaxSize);
                // If no thumbnail can be produced, the send fails with CodedException -124.
                if (!success) {
                    throw Exceptions.propagate(new CodedException(-124, "generate thumbnail fail"));
                }
            }
            thumbnailFile = thumbnailFile2;
        }

        data.put("thumbnailLocalPath", thumbnailFile.getAbsoluteFile());
        log.withContent(data.toString());
        return log;
    }

    /**
     * Writes the compressed content to Realm and refreshes the conversation. When
     * MessageStorage.updateLog returns false, the empty result stops the pipeline without an
     * error.
     */
    private static ObservableSource persistPhotoMsg(CallLog log) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateLog(realm, log)) {
                ConversationManager.updateConversation(realm, log);
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    /**
     * Progress is moved toward 90 through CallLog.advanceProgressUntil, and the returned value is
     * set on this CallLog so later writes carry it.
     */
    private static CallLog markPhotoCompressed(CallLog log) throws Exception {
        int p = CallLog.advanceProgressUntil(log.getLogId(), 90);
        return log.withProgress(p);
    }

    /**
     * Uploads the compressed file and keeps only the last MediaUploader status. Its message is
     * taken as the remote URL and stored as originalUrl, with a new expiry, on the same log.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource uploadCompressedPhoto(final CallLog log) throws Exception {
        final JSONObject data = new JSONObject(log.getContent());
        final String localPath = data.optString("compressedPath");
        return Observable.zip(
                MediaUploader.upload(localPath).takeLast(1).map(com.zenrimex.cyvabex.StatusInfo::getMessage),
                Observable.just(log),
                (u, l) -> setPhotoUrl(u, l)
        );
    }

    private static CallLog setPhotoUrl(String url, CallLog log) throws Exception {
        setOriginalUrl(log, url);
        return log;
    }

    /**
     * Same as persistPhotoMsg, but it runs after the upload, so the stored row keeps originalUrl.
     * A later resend then takes the shortcut in prepareOriginalPhoto.
     */
    private static ObservableSource persistPhotoSent(CallLog log) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateLog(realm, log)) {
                ConversationManager.updateConversation(realm, log);
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    /**
     * Last step before the info is sent: progress moves toward 99 and is set on the log.
     */
    private static CallLog setPhotoStatus(CallLog log) throws Exception {
        int p = CallLog.advanceProgressUntil(log.getLogId(), 99);
        return log.withProgress(p);
    }

    /**
     * Builds the image info on the calling thread, because buildImageInfo reads the image size and
     * rotation from uri. Saving and sending happen as the stream emits, with executorToMain
     * composed before them.
     */
    public static void sendPhoto(Context context, CallLog callLog, Uri uri) {
        final String info = buildImageInfo(context, uri);
        Observable.just(callLog.withContent(info))
                .compose(RxDisposables.executorToMain())
                .doOnNext(c -> saveLog(c))
                .doOnNext(c -> sendPhotoMsg(c))
                .subscribe();
    }


    public static void resendPhoto(CallLog callLog) {
        updateLog(callLog);
        sendPhotoMsg(callLog);
    }

    /**
     * For a log whose content the caller has already built: it is stored as a new row, then sent.
     */
    public static void sendNewPhoto(CallLog log) {
        saveLog(log);
        sendPhotoMsg(log);
    }

    /**
     * Forwards an already uploaded photo by calling MtcIm directly instead of going through
     * ImRequests. The content is rebuilt from the given paths, the log is stored through a
     * RealmTask on the passed realm, and the result arrives in onForwardPhotoResult.
     */
    public static void forwardPhoto(final Realm realm, final CallLog callLog, String thumbnailPath, int remoteThumbnailWidth,
                                    int remoteThumbnailHeight, String localPath, String localCompressedPath,
                                    String remoteOriginalPath, long fileExpiryDate) {
        Logger.info("MtcUserManager", "forward photo deprecated");
        callLog.withContent(buildForwardPhotoInfo(thumbnailPath, remoteThumbnailWidth, remoteThumbnailHeight, localPath,
                localCompressedPath, remoteOriginalPath, fileExpiryDate));
        TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.forwardPhoto", callLog) {
            @Override
            protected void execute(CallLog callLog) {
                MessageStorage.addMessage(realm, callLog);
                ConversationManager.updateConversation(realm, callLog);
            }
        });

        // The IM info gets one attachment entry that tags thumbnailPath as the thumbnail. On a
        // JSON failure the log is set to state 109, and the method returns before any document
        // reference is taken or anything is sent.
        JSONObject info;
        try {
            info = MessageManager.buildImInfoJson(realm, callLog);
            JSONArray contentArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("MtcImAttachmentFileKey", thumbnailPath);
            object.put("MtcImAttachmentTagKey", "thumbnail");
            contentArray.put(object);
            info.put("MtcImAttachmentKey", contentArray);
        } catch (JSONException e) {
            ImTracker.reportMessageSendFailed(realm, callLog, "failJsonException");
            TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.forwardPhoto", callLog) {
                @Override
                protected void execute(CallLog callLog) {
                    callLog.withState(109);
                    if (MessageStorage.updateFailedState(realm, callLog)) {
                        realm.beginTransaction();
                        try {
                            CallLog.updateLogState(realm, callLog.getLogId(), 109, callLog.getContent());
                            ConversationManager.updateConversation(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable ignoreRollbackException) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            });
            return;
        }

        // The reference counts of the thumbnail and the remote original are raised before sending.
        DocumentManager.increaseDocumentReference(thumbnailPath);
        DocumentManager.increaseDocumentReference(remoteOriginalPath);

        // The cookie from addCallback is passed to Mtc_ImSendInfo as user data, so the
        // notification for this send reaches onForwardPhotoResult with the same realm and log.
        int intUserData = MtcNotify.addCallback((s, cookie, dataString) -> onForwardPhotoResult(realm, callLog, s, cookie, dataString));
        ImTracker.reportMessageSendStarted(realm, callLog);
        String pcToId = callLog.getUid();
        // The content sent is built from the local thumbnail file's pixel size and
        // remoteOriginalPath. It is separate from the log content stored above.
        String pcContent = buildImageInfoFromFile(new File(thumbnailPath), remoteOriginalPath);
        String pcInfo = info.toString();
        int ret = MtcIm.Mtc_ImSendInfo(intUserData, pcToId, "Photo", pcContent, pcInfo);
        // Only a return equal to UserIdUtils.getFailedCode() counts as an immediate failure. It is
        // logged with the full payload and tracked, and the log is set to state 109 with progress
        // 0.
        if (ret == UserIdUtils.getFailedCode()) {
            Logger.error("MtcUserManager", "invoke fail when forwarding photo, pcToId="
                    + pcToId + ", pcContent=" + pcContent + ", pcInfo=" + pcInfo);
            ImTracker.reportMessageSendFailed(realm, callLog, "invokeFail");
            TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.forwardPhoto", callLog) {
                @Override
                protected void execute(CallLog callLog) {
                    callLog.withState(109);
                    if (MessageStorage.updateFailedState(realm, callLog)) {
                        realm.beginTransaction();
                        try {
                            CallLog.updateLogProgress(realm, callLog.getLogId(), 109, 0, callLog.getContent());
                            ConversationManager.updateConversation(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable ignoreRollbackException) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the notification for one forward. MtcImSendInfoOkNotification stores the parsed
     * message id, advances progress to 100 and writes state 104. Any other name is tracked with
     * its reason detail and written as state 109 with progress 0. Each state write happens only
     * when MessageStorage.mergeLog or updateFailedState returns true.
     */
    private static void onForwardPhotoResult(final Realm realm, final CallLog callLog, String name, int cookie, final String dataString) {
        MtcNotify.removeCallback(cookie);
        if ("MtcImSendInfoOkNotification".equals(name)) {
            ImTracker.reportMessageSendSucceeded(realm, callLog);
            // The message id is applied twice: at once through the async CallLog helpers, and
            // again inside the RealmTask together with the state.
            int msgId = MessageManager.parseIntField(dataString);
            CallLog.updateMsgIdAsync(callLog.getLogId(), msgId);
            CallLog.advanceProgressInBackground(callLog.getLogId(), 100);
            TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.forwardPhoto", callLog) {
                @Override
                protected void execute(CallLog callLog) {
                    callLog.withState(104);
                    callLog.updateMsgId(MessageManager.parseIntField(dataString));
                    if (MessageStorage.mergeLog(realm, callLog)) {
                        realm.beginTransaction();
                        try {
                            CallLog.updateLogProgress(realm, callLog.getLogId(), 104, 100, callLog.getContent());
                            ConversationManager.updateConversation(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable ignoreRollbackException) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            });
        } else {
            ImTracker.reportMessageSendFailed(realm, callLog, ImTracker.parseImReasonDetail(dataString));
            TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.forwardPhoto", callLog) {
                @Override
                protected void execute(CallLog callLog) {
                    callLog.withState(109);
                    if (MessageStorage.updateFailedState(realm, callLog)) {
                        realm.beginTransaction();
                        try {
                            CallLog.updateLogProgress(realm, callLog.getLogId(), 109, 0, callLog.getContent());
                            ConversationManager.updateConversation(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable ignoreRollbackException) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Video pipeline: prepareVideo makes sure the content has a movieUrl, the info message is sent
     * after connectedToMain, and subscribeSend records the result.
     */
    private static void sendVideoMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplVideo:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .flatMap((c) -> (ObservableSource<CallLog>) prepareVideo(c))
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> ImRequests.sendInfo(c));
        subscribeSend(callLog, obs);
    }

    /**
     * A log whose content already has movieUrl is only marked processing at 99 and passed on.
     * Otherwise the local file is prepared, saved, uploaded with progress reports, and the
     * movieUrl is saved before sending.
     */
    @SuppressWarnings("ConstantConditions")
    private static ObservableSource prepareVideo(CallLog log) throws Exception {
        JSONObject data = null;
        try {
            data = new JSONObject(log.getContent());
        } catch (Exception e) {
            data = new JSONObject();
        }
        String movieUrl = data.optString("movieUrl");
        if (!TextUtils.isEmpty(movieUrl)) {
            return Observable.just(log)
                    .doOnNext((c) -> setVideoStatusProcessing(c));
        }
        // If checkVideoSaved or saveVideoMsg finds nothing to update, the chain ends empty, so
        // neither the send nor onSendFail happens.
        return Observable.just(log)
                .map((c) -> prepareVideoInfo(c))
                .compose(RxDisposables.executorToMain())
                .flatMap((c) -> (ObservableSource<CallLog>) checkVideoSaved(c))
                .doOnNext((c) -> setVideoStatusReady(c))
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> (ObservableSource<CallLog>) uploadVideoFile(c))
                .flatMap((c) -> saveVideoMsg(c));
    }

    /**
     * The file is already uploaded, so progress is set straight to 99 with the processing flag on.
     */
    private static void setVideoStatusProcessing(CallLog log) throws Exception {
        CallLog.updateVideoProgress(log.getLogId(), 99, true, null);
    }

    /**
     * Regenerates a missing or empty thumbnail. When size is 0, it copies the video into the app's
     * storage through putVideoFile, which rewrites videoLocalPath, size and movieSize.
     */
    @SuppressWarnings("ConstantConditions")
    private static CallLog prepareVideoInfo(CallLog log) throws Exception {
        JSONObject data = new JSONObject(log.getContent());
        String videoLocalPath = data.optString("videoLocalPath");
        String thumbnailLocalPath = data.optString("thumbnailLocalPath");
        if (TextUtils.isEmpty(thumbnailLocalPath) || new File(thumbnailLocalPath).length() == 0) {
            putThumbnailPath(data, videoLocalPath);
        }
        if (data.optLong("size") == 0) {
            putVideoFile(App.getInstance(), data, videoLocalPath);
        }
        String cachePath = data.optString("videoLocalPath");
        // If the copy changed videoLocalPath and the previous path contains the camera directory
        // from MediaUtils, the previous file is deleted and only the copy remains.
        if (!videoLocalPath.equals(cachePath) && videoLocalPath.contains(MediaUtils.getCameraDir(App.getInstance()))) {
            File file = new File(videoLocalPath);
            file.delete();
        }
        return log.withContent(data.toString());
    }

    /**
     * Persists the prepared content. When MessageStorage.updateLog returns false, the empty
     * observable stops the pipeline.
     */
    private static ObservableSource checkVideoSaved(CallLog c) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateLog(realm, c)) {
                return Observable.just(c);
            }
        }
        return Observable.empty();
    }

    /**
     * Progress 0 with the processing flag on marks the start of the upload; uploadVideoFile then
     * raises it.
     */
    private static void setVideoStatusReady(CallLog log) throws Exception {
        CallLog.updateVideoProgress(log.getLogId(), 0, true, null);
    }

    /**
     * Uploads the file path taken from videoLocalPath and reports each MediaUploader status as
     * progress. The last status is then zipped with the log to set movieUrl.
     */
    @SuppressWarnings("unchecked")
    private static ObservableSource uploadVideoFile(CallLog log) throws Exception {
        final JSONObject data = new JSONObject(log.getContent());
        final String localPath = data.optString("videoLocalPath");
        return MediaUploader.upload(Uri.parse(localPath).getPath())
                .doOnNext((stat) -> {
                    // The status code is scaled by 0.99 and truncated: code 50 gives 49, and code
                    // 100 gives 99.
                    int p = (int) (stat.getCode() * 0.99f);
                    CallLog.updateVideoProgress(log.getLogId(), p, true, null);
                })
                .takeLast(1)
                .zipWith(
                        Observable.just(log),
                        (u, l) -> setVideoUrl(u, l)
                );
    }

    /**
     * The last upload status message is the remote URL; putMovieUrl stores it with a new expiry.
     */
    private static CallLog setVideoUrl(com.zenrimex.cyvabex.StatusInfo status, CallLog log) throws Exception {
        String url = status.getMessage();
        JSONObject data = new JSONObject(log.getContent());
        putMovieUrl(data, url);
        return log.withContent(data.toString());
    }

    private static ObservableSource saveVideoMsg(CallLog c) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateLog(realm, c)) {
                return Observable.just(c);
            }
        }
        return Observable.empty();
    }

    /**
     * Builds the content from the uri's metadata and adds a thumbnail. With defaultSchedulerToMain
     * composed, it then saves the log and starts sendVideoMsg as the item is emitted.
     */
    public static void sendVideo(Context context, CallLog callLog, Uri uri) {
        Observable.zip(
                        Observable.just(callLog),
                        Observable.just(new Pair<>(context, uri))
                                .map((pair) -> buildVideoInfoFromUri(pair)),
                        (c, info) -> c.withContent(info)
                )
                .map((c) -> prepareVideoThumbnail(c))
                .compose(RxDisposables.defaultSchedulerToMain())
                .doOnNext((c) -> saveLog(c))
                .doOnNext((c) -> sendVideoMsg(c))
                .subscribe();
    }

    /**
     * Unpacks the context and uri and builds the metadata with a fresh expiry().
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private static String buildVideoInfoFromUri(Pair pair) throws Exception {
        return buildVideoMetadata((Context) pair.getFirst(), (Uri) pair.getSecond(), expiry()).toString();
    }

    /**
     * Applies the same thumbnail rule as prepareVideoInfo, before the log is first stored.
     */
    private static CallLog prepareVideoThumbnail(CallLog log) throws Exception {
        JSONObject data = new JSONObject(log.getContent());
        String videoLocalPath = data.optString("videoLocalPath");
        String thumbnailLocalPath = data.optString("thumbnailLocalPath");
        if (TextUtils.isEmpty(thumbnailLocalPath) || new File(thumbnailLocalPath).length() == 0) {
            putThumbnailPath(data, videoLocalPath);
        }
        return log.withContent(data.toString());
    }


    public static void resendVideo(CallLog callLog) {
        updateLog(callLog);
        sendVideoMsg(callLog);
    }

    public static void sendNewVideo(CallLog log) {
        saveLog(log);
        sendVideoMsg(log);
    }

    /**
     * Voice pipeline: connectedToMain is composed before prepareVoice, so the upload inside it
     * also comes after that step.
     */
    private static void sendVoiceMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplVoice:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> (ObservableSource<CallLog>) prepareVoice(c))
                .flatMap((c) -> ImRequests.sendInfo(c));
        subscribeSend(callLog, obs);
    }

    /**
     * An empty url means the file is not uploaded yet. The file at localPath is uploaded, the last
     * status message becomes url with a fresh expiry, and the log is persisted, refreshing its
     * conversation. A log that already has url goes straight to sending.
     */
    @SuppressWarnings("ConstantConditions")
    private static ObservableSource prepareVoice(CallLog c) throws Exception {
        JSONObject data = new JSONObject(c.getContent());
        String voiceUrl = data.optString("url");
        if (TextUtils.isEmpty(voiceUrl)) {
            return Observable.zip(
                    Observable.just(c),
                    MediaUploader.upload(Uri.parse(data.optString("localPath")).getPath())
                            .takeLast(1)
                            .map(com.zenrimex.cyvabex.StatusInfo::getMessage),
                    (u, m) -> setVoiceUrl(u, m)
            ).flatMap((u) -> saveVoiceMsg(u));
        } else {
            return Observable.just(c);
        }

    }

    private static CallLog setVoiceUrl(CallLog log, String url) throws Exception {
        JSONObject data = new JSONObject(log.getContent());
        data.put("url", url);
        data.put("fileExpiryDate", expiry());
        return log.withContent(data.toString());
    }

    /**
     * If MessageStorage.updateLog returns false, the empty result stops the send without calling
     * onSendFail.
     */
    private static ObservableSource saveVoiceMsg(CallLog c) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateLog(realm, c)) {
                ConversationManager.updateConversation(realm, c);
                return Observable.just(c);
            }
        }
        return Observable.empty();
    }

    /**
     * The content holds the file's URI string and the duration in milliseconds. saveLog stores it
     * before the send chain starts.
     */
    public static void sendVoiceFile(CallLog callLog, File voiceFile, long durationInMillis) {
        saveLog(callLog.withContent(buildVoiceInfo(voiceFile, durationInMillis)));
        sendVoiceMsg(callLog);
    }

    public static void resendVoice(CallLog callLog) {
        updateLog(callLog);
        sendVoiceMsg(callLog);
    }

    public static void sendNewVoice(CallLog log) {
        saveLog(log);
        sendVoiceMsg(log);
    }

    /**
     * Location logs carry no media, so the stored content is sent as info without a preparation
     * step.
     */
    private static void sendLocationMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplLocation:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> ImRequests.sendInfo(c));
        subscribeSend(callLog, obs);
    }

    /**
     * The content is latitude, longitude, name and address as JSON.
     */
    public static void sendLocation(CallLog callLog, double latitude, double longitude, String name, String address) {
        saveLog(callLog.withContent(buildLocationInfo(latitude, longitude, name, address)));
        sendLocationMsg(callLog);
    }

    public static void resendLocation(CallLog callLog) {
        updateLog(callLog);
        sendLocationMsg(callLog);
    }

    public static void sendNewLocation(CallLog log) {
        saveLog(log);
        sendLocationMsg(log);
    }

    private static void sendLinkMsg(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplLink:" + callLog.getUid() + ", " + callLog.getType());
        Observable<CallLog> obs = Observable.just(callLog)
                .compose(RxDisposables.connectedToMain())
                .flatMap((c) -> ImRequests.sendInfo(c));
        subscribeSend(callLog, obs);
    }

    /**
     * The bean, serialised with Gson, becomes the content of a new type-12 log to friend. The log
     * is then saved and sent as the stream emits.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static void sendLink(Person friend, ImSystemInfo.MtcImParametersKeyBean bean) {
        Observable.just(bean)
                .map(GsonUtils::toJson)
                .zipWith(
                        Observable.just(friend)
                                .map((f) -> createLinkLog(f)),
                        (j, c) -> applyLinkJson(j, c)
                )
                .compose(RxDisposables.defaultSchedulerToMain())
                .doOnNext((log) -> saveLog(log))
                .doOnNext((log) -> sendLinkMsg(log))
                .subscribe();
    }

    private static CallLog applyLinkJson(String json, CallLog c) throws Exception {
        return c.withContent(json);
    }

    /**
     * The empty content is replaced by the bean JSON in applyLinkJson.
     */
    private static CallLog createLinkLog(Person f) throws Exception {
        return CallLog.createOutgoing(f.getUid(), f.getUri(), f.getDisplayName(), 12, "");
    }

    public static void sendNewLink(CallLog log) {
        saveLog(log);
        sendLinkMsg(log);
    }

    public static void resendLink(CallLog callLog) {
        updateLog(callLog);
        sendLinkMsg(callLog);
    }

    /**
     * Sends a type-7 log to uid without storing it and without subscribeSend. onErrorResumeNext
     * swallows any error, so the outcome is not recorded here.
     */
    public static void sendSystemNotice(String uid) {
        Observable.just(uid)
                .map((u) -> createSystemLog(u))
                .compose(RxDisposables.connectedToMain())
                .flatMap((callLog) -> ImRequests.sendInfo(callLog))
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static CallLog createSystemLog(String u) throws Exception {
        return CallLog.createOutgoing(u, null, null, 7, "");
    }

    /**
     * Asks the server for relation type 13 with friend, passing the invite info and the friend's
     * relation JSON. Success emits true and failure emits false. If the failure is code -103 with
     * reason key 2025 or detail params-error:target_type_granted, the friend is first stored as
     * relation 13 through addServerFriend.
     */
    public static Observable<Boolean> sendFriendRequest(ServerFriend friend, String msgImdn, String displayName, String sc) {
        return BuddyTasks.applyBuddyRelation(friend.getUid(), 13,
                GsonUtils.toJson(new ServerBuddyInviteInfo(msgImdn, displayName, sc)),
                BuddyRelationSync.relationToJson(friend))
                .map((j) -> onFriendRequestSent(j))
                .onErrorResumeNext((Throwable t) -> handleFriendRequestError(friend, t));
    }

    private static Boolean onFriendRequestSent(String j) throws Exception {
        return true;
    }

    /**
     * A message that is not JSON is printed, and the result stays false.
     */
    private static ObservableSource handleFriendRequestError(ServerFriend friend, Throwable t) throws Exception {
        CodedException ce = (CodedException) t;
        if (ce.getCode() == -103) {
            String message = ce.getMessage();
            if (!TextUtils.isEmpty(message)) {
                JSONObject info;
                try {
                    info = new JSONObject(message);
                    if (2025 == info.optInt("MtcBuddyReasonKey")
                            || "params-error:target_type_granted".equals(info.optString("ReasonDetail"))) {
                        friend.withRelationType(13);
                        return addServerFriend(friend).map((x) -> false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return Observable.just(false);
    }

    /**
     * Parses id as ServerBuddyInviteInfo and accepts its applyId with msgBody and msgImdn; success
     * emits true. Errors go to handleAcceptError, which may open a dialog and then emits true or
     * false.
     */
    public static Observable<Boolean> acceptFriendRequest(String id, String msgBody, String msgImdn) {
        return Observable.just(id)
                .zipWith(
                        Observable.just(new Pair<>(msgBody, msgImdn)),
                        (a, p) -> parseInviteInfo(a, p)
                )
                .flatMap((p) -> (ObservableSource<String>) acceptRequestOnServer(p))
                .map((s) -> onFriendAccepted(s))
                .onErrorResumeNext((Throwable t) -> handleAcceptError(msgBody, t));
    }

    /**
     * A null parse result throws here through requireNonNull, before anything reaches the server.
     */
    @SuppressWarnings("ConstantConditions")
    private static Pair parseInviteInfo(String json, Pair p) throws Exception {
        ServerBuddyInviteInfo inviteInfo = GsonUtils.fromJson(json, ServerBuddyInviteInfo.class);
        return new Pair<>(Objects.requireNonNull(inviteInfo), p);
    }

    @SuppressWarnings("ConstantConditions")
    private static ObservableSource acceptRequestOnServer(Pair p) throws Exception {
        ServerBuddyInviteInfo inviteInfo = (ServerBuddyInviteInfo) p.getFirst();
        return BuddyTasks.acceptBuddyRelation(
                inviteInfo.getApplyId(),
                (String) ((Pair) p.getSecond()).getFirst(),
                (String) ((Pair) p.getSecond()).getSecond()
        );
    }

    private static Boolean onFriendAccepted(String s) throws Exception {
        return true;
    }

    /**
     * Decides the result from the JSON in the -103 error message. Reason 2025 or
     * params-error:target_type_granted emits true without a dialog. Reason 2026 or
     * params-error:apply_msg_expire shows the dialog built from msgBody. Anything else shows the
     * generic dialog asking to check the network. Both dialog cases emit false.
     */
    private static ObservableSource handleAcceptError(String msgBody, Throwable t) throws Exception {
        // 已经是buddy
        boolean accountAlreadyBuddy = false;
        // 1: 请求过期
        int failureType = 0;
        CodedException ce = (CodedException) t;
        if (ce.getCode() == -103) {
            String message = ce.getMessage();
            if (!TextUtils.isEmpty(message)) {
                JSONObject info;
                try {
                    info = new JSONObject(message);
                    if (2025 == info.optInt("MtcBuddyReasonKey")
                            || "params-error:target_type_granted".equals(info.optString("ReasonDetail"))) {
                        accountAlreadyBuddy = true;
                    } else if (2026 == info.optInt("MtcBuddyReasonKey")
                            || "params-error:apply_msg_expire".equals(info.optString("ReasonDetail"))) {
                        failureType = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (accountAlreadyBuddy) {
            return Observable.just(true);
        }
        switch (failureType) {
            case 1:
                BasicConfirmActivity.startNewTaskWithSummary(App.getInstance(),
                        App.getInstance().getString(R.string.Friend_request_expired_please_add_as_friends, msgBody),
                        null,
                        App.getInstance().getString(R.string.OK),
                        false);
                break;
            case 2:
                BasicConfirmActivity.startNewTaskWithSummary(App.getInstance(),
                        App.getInstance().getString(R.string.Failed_to_accept_friend_request),
                        App.getInstance().getString(R.string.User_not_found),
                        App.getInstance().getString(R.string.OK),
                        false);
                break;
            default:
                BasicConfirmActivity.startNewTaskWithSummary(App.getInstance(),
                        App.getInstance().getString(R.string.Failed_to_accept_friend_request),
                        App.getInstance().getString(R.string.Please_check_the_network_and_try_again),
                        App.getInstance().getString(R.string.OK),
                        false);
                break;
        }
        return Observable.just(false);
    }

    /**
     * Stores three local logs to person, of types 26, 7 and 27, with one saveTypedCallLog call
     * each. Nothing is sent to the server here.
     */
    public static void sendWelcomeMessages(Context context, Person person) {
        saveTypedCallLog(context, person, 26);
        saveTypedCallLog(context, person, 7);
        saveTypedCallLog(context, person, 27);
    }

    /**
     * Stores a type-28 log for uid with a random UUID and the given name. It is saved only, never
     * sent.
     */
    public static void sendFriendNotice(String uid, String name) {
        String receipId = UUID.randomUUID().toString();
        CallLog callLog = CallLog.createLog(-1, uid, null,
                name,
                28,
                "",
                System.currentTimeMillis(),
                uid,
                name,
                receipId);
        saveLog(callLog);
    }

    /**
     * Stores one outgoing log of callLogType to person in state 104 and updates the conversation
     * with a copy of the stored row. ContextBiFunction supplies the context used to open Realm,
     * and customSchedulerToMain is composed before subscribing.
     */
    public static void saveTypedCallLog(Context context, Person person, final int callLogType) {
        Observable.zip(
                Observable.just(person),
                Observable.just(callLogType),
                new ContextBiFunction(context) {
                    @Override
                    public Object apply(Object o1, Object o2) {
                        return saveTypedCallLogInternal((Person) o1, (Integer) o2);
                    }

                    public Boolean saveTypedCallLogInternal(final Person person, final Integer callLogType) {
                        try (Realm realm = RealmHelper.openRealm(getContext())) {
                            CallLog callLog = MessageStorage.addMessage(
                                    realm,
                                    CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), callLogType, "")
                                            .withState(104)
                            );

                            // A null result from MessageStorage.addMessage means nothing was
                            // stored, so the conversation is left as it is.
                            if (callLog == null) {
                                return false;
                            }
                            ConversationManager.updateConversation(realm, callLog.copy());
                            return true;
                        }
                    }
                }
        ).compose(RxDisposables.customSchedulerToMain()).subscribe();
    }

    /**
     * Adds a new row and refreshes its conversation on the calling thread, using a Realm that is
     * closed straight after. Each send method calls this before its send chain, so the later
     * persist steps have a row to update.
     */
    private static void saveLog(CallLog callLog) {
        try (Realm realm = RealmHelper.getRealm()) {
            MessageStorage.addMessage(realm, callLog);
            ConversationManager.updateConversation(realm, callLog);
        }
    }

    /**
     * Resend variant: MessageStorage.updateSendingLog updates the existing row instead of adding a
     * new one.
     */
    private static void updateLog(CallLog callLog) {
        try (Realm realm = RealmHelper.getRealm()) {
            MessageStorage.updateSendingLog(realm, callLog);
            ConversationManager.updateConversation(realm, callLog);
        }
    }

    /**
     * Runs in a RealmTask. The update and the conversation refresh happen only when
     * MessageStorage.mergeLog returns true for the result log.
     */
    private static void onSendOk(CallLog callLog) {
        Logger.info("MtcUserManager", "sendImplOk:" + callLog.getUid() + ", " + callLog.getType() + ", " + callLog.getMsgId());
        TaskRunner.run(new RealmTask<CallLog>("MtcUserManager.handleImNext", callLog) {
            @Override
            protected void execute(CallLog callLog) {
                if (MessageStorage.mergeLog(realm, callLog)) {
                    MessageStorage.updateLog(realm, callLog);
                    ConversationManager.updateConversation(realm, callLog);
                }
            }
        });
    }

    /**
     * Marks the log failed, may post a notification, then tracks two error codes. For -100 it
     * reports failFileUploadError and, when logged in with a connected network, runs
     * NetworkDiagnostics.checkNetwork. For -121 it reports not_connected. Other codes, and
     * exceptions that are not CodedException, get no tracking.
     */
    private static void onSendFail(CallLog callLog, Throwable err) {
        Logger.errorWithException("MtcUserManager", "sendImplFail:" + callLog.getUid() + ", " + callLog.getType(), err);

        // The failure write and the notification run in their own stream, separate from the
        // tracking below.
        Observable.just(callLog)
                .doOnNext((c) -> markSendFailed(c))
                .compose(RxDisposables.customSchedulerToMain())
                .filter((c) -> shouldNotifyFail(c))
                .doOnNext(NotificationDispatcher::send)
                .subscribe();

        if (!(err instanceof CodedException)) {
            return;
        }
        int errorCode = ((CodedException) err).getCode();
        if (errorCode == -100) {
            ImTracker.reportMessageSendFailed(null, callLog, "failFileUploadError");
            if (MtcDelegate.isLoggedIn() && NetworkUtils.isNetworkConnected(App.getInstance())) {
                NetworkDiagnostics.checkNetwork();
            }
        } else if (errorCode == -121) {
            ImTracker.reportMessageSendFailed(null, callLog, "not_connected");
        }
    }

    private static void markSendFailed(CallLog c) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            if (MessageStorage.updateFailedState(realm, c)) {
                MessageStorage.updateLog(realm, c);
                ConversationManager.updateConversation(realm, c);
            }
        }
    }

    /**
     * No notification is posted while MessageActivity shows this uid's conversation, and none for
     * a system uid.
     */
    private static boolean shouldNotifyFail(CallLog c) throws Exception {
        if (TextUtils.equals(MessageActivity.getCurrentUid(), c.getUid())) {
            return false;
        }
        if (UserIdUtils.isSystemUid(c.getUid())) {
            return false;
        }
        return true;
    }

    /**
     * Success is already handled by onSendOk in doOnNext, so the subscriber's onNext has nothing
     * left to do.
     */
    private static void onSendComplete(CallLog callLog) throws Exception {

    }

    /**
     * Subscribes the send chain. Each emitted log goes to onSendOk, and an error goes to
     * onSendFail with the log passed in here rather than any updated copy.
     */
    private static Disposable subscribeSend(final CallLog callLog, Observable<CallLog> sendObservable) {
        return sendObservable
                .doOnNext((sendResult) -> onSendOk(sendResult))
                .subscribe((r) -> onSendComplete(r), (e) -> onSendError(callLog, e));
    }

    private static void onSendError(CallLog callLog, Throwable throwable) throws Exception {
        onSendFail(callLog, throwable);
    }

    /**
     * Builds the first photo content: localPath as the uri string, plus a thumbnail size that fits
     * inside 180x180, keeps the aspect ratio and is never enlarged.
     */
    private static String buildImageInfo(Context context, Uri uri) {
        int[] sizes = BitmapUtil.getUriImageSize(context, uri);
        int rotation = BitmapUtil.getUriExifRotation(context, uri);
        int originWidth = rotation == 90 || rotation == 270 ? sizes[1] : sizes[0];
        int originHeight = rotation == 90 || rotation == 270 ? sizes[0] : sizes[1];
        // Example: a 4000x3000 image with rotation 90 becomes 3000x4000, the scale is min(0.06,
        // 0.045) = 0.045, and the thumbnail is 135x180. A 100x50 image gives a scale of 1.8, which
        // is clamped to 1, so it stays 100x50.
        float scaleTrumbnail = Math.min(
                180f / originWidth,
                180f / originHeight);
        if (scaleTrumbnail > 1f) {
            scaleTrumbnail = 1f;
        }
        int thumbnailWidth = (int) (originWidth * scaleTrumbnail);
        int thumbnailHeight = (int) (originHeight * scaleTrumbnail);

        JSONObject data = new JSONObject();
        try {
            data.put("localPath", uri.toString());
            data.put("thumbnailWidth", thumbnailWidth);
            data.put("thumbnailHeight", thumbnailHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Stores the uploaded URL together with a new expiry 15 days ahead, replacing the log content
     * through withContent.
     */
    private static void setOriginalUrl(CallLog callLog, String originalUrl) throws JSONException {
        JSONObject data = new JSONObject(callLog.getContent());
        data.put("originalUrl", originalUrl);
        data.put("fileExpiryDate", expiry());
        callLog.withContent(data.toString());
    }

    /**
     * Builds the content for forwardPhoto. Thumbnail sizes are converted from pixels to dp here,
     * while buildImageInfo stores its computed values without conversion.
     */
    private static String buildForwardPhotoInfo(String thumbnailPath, int remoteThumbnailWidth, int remoteThumbnailHeight,
                                                String localPath, String localCompressedPath, String remoteOriginalPath,
                                                long fileExpiryDate) {
        JSONObject data = new JSONObject();
        try {
            data.put("originalUrl", remoteOriginalPath);
            if (thumbnailPath != null) {
                data.put("thumbnailLocalPath", thumbnailPath);
            }
            if (localPath != null) {
                data.put("localPath", localPath);
            }
            // compressedPath is put even when it is null. Android's JSONObject.put removes the key
            // for a null value, so the field is then absent.
            data.put("compressedPath", localCompressedPath);
            data.put("thumbnailWidth", DensityUtils.pxToDp(App.getInstance(), remoteThumbnailWidth));
            data.put("thumbnailHeight", DensityUtils.pxToDp(App.getInstance(), remoteThumbnailHeight));
            data.put("fileExpiryDate", fileExpiryDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Public builder with the same keys as buildVideoMetadata plus size, movieSize and movieUrl.
     * The thumbnail sizes are converted from pixels to dp.
     */
    public static String buildVideoJson(int duration, String movieTime, String videoLocalPath, int thumbnailWidth, int
            thumbnailHeight, long fileExpiryDate, String thumbnailLocalPath, int size, String movieSize, String movieUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("duration", duration);
            data.put("movieTime", movieTime);
            data.put("videoLocalPath", videoLocalPath);
            data.put("thumbnailWidth", DensityUtils.pxToDp(App.getInstance(), thumbnailWidth));
            data.put("thumbnailHeight", DensityUtils.pxToDp(App.getInstance(), thumbnailHeight));
            data.put("fileExpiryDate", fileExpiryDate);
            data.put("thumbnailLocalPath", thumbnailLocalPath);
            data.put("size", size);
            data.put("movieSize", movieSize);
            data.put("movieUrl", movieUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Rebuilds image content around a new local thumbnail, keeping only the thumbnail sizes,
     * originalUrl and fileExpiryDate. An empty path returns info untouched; unparsable info is
     * logged and gives {}.
     */
    public static String formatImageInfo(String info, String thumbnailLocalPath) {
        if (TextUtils.isEmpty(thumbnailLocalPath)) {
            return info;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject object = new JSONObject(info);
            data.put("thumbnailWidth", object.optInt("thumbnailWidth"));
            data.put("thumbnailHeight", object.optInt("thumbnailHeight"));
            data.put("originalUrl", object.optString("originalUrl"));
            data.put("thumbnailLocalPath", thumbnailLocalPath);
            data.put("fileExpiryDate", object.optLong("fileExpiryDate"));
        } catch (Exception e) {
            Logger.errorWithException("MtcUserManager", "format image file fail", e);
        }
        return data.toString();
    }

    /**
     * Video form of formatImageInfo: keeps the remote fields and sizes and sets the new thumbnail
     * path. It adds videoLocalPath only when a non-empty file for movieUrl exists at the app's
     * video path.
     */
    public static String formatVideoInfo(String info, String thumbnailLocalPath) {
        if (TextUtils.isEmpty(thumbnailLocalPath)) {
            return info;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject object = new JSONObject(info);
            data.put("movieUrl", object.optString("movieUrl"));
            data.put("size", object.optLong("size"));
            data.put("movieSize", object.optString("movieSize"));
            data.put("duration", object.optInt("duration"));
            data.put("movieTime", object.optString("movieTime"));
            data.put("thumbnailWidth", object.optInt("thumbnailWidth"));
            data.put("thumbnailHeight", object.optInt("thumbnailHeight"));
            data.put("thumbnailLocalPath", thumbnailLocalPath);
            data.put("fileExpiryDate", object.optLong("fileExpiryDate"));
            File videoFile = new File(MediaUtils.getImVideoPath(App.getInstance(), object.optString("movieUrl")));
            if (videoFile.exists() && videoFile.length() > 0) {
                data.put("videoLocalPath", Uri.fromFile(videoFile).toString());
            }
        } catch (Exception e) {
            Logger.error("MtcUserManager", "format video file fail" + e);
        }
        return data.toString();
    }

    /**
     * Voice form: keeps duration and expiry and replaces localPath with the file URI of the given
     * path. duration is read with optString, so a numeric 3500 becomes the string 3500.
     */
    public static String formatVoiceInfo(String info, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return info;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject object = new JSONObject(info);
            data.put("duration", object.optString("duration"));
            data.put("localPath", Uri.fromFile(new File(localPath)).toString());
            data.put("fileExpiryDate", object.optLong("fileExpiryDate"));
        } catch (Exception e) {
            Logger.errorWithException("MtcUserManager", "format voice file fail", e);
        }
        return data.toString();
    }

    /**
     * Returns the originalUrl field, or an empty string when the field is missing or info is not
     * JSON.
     */
    public static String getOriginalUrl(String info) {
        try {
            JSONObject data = new JSONObject(info);
            return data.optString("originalUrl");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same contract as getOriginalUrl, for movieUrl.
     */
    public static String getMovieUrl(String info) {
        try {
            JSONObject data = new JSONObject(info);
            return data.optString("movieUrl");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Like buildImageInfo, but for a file already on disk. It reads the file's pixel size without
     * any EXIF rotation and puts the remote original URL in place of a local path.
     */
    private static String buildImageInfoFromFile(File file, String remoteOriginalPath) {
        int[] sizes = BitmapUtil.getImageSize(file.getAbsolutePath());
        int originWidth = sizes[0];
        int originHeight = sizes[1];
        float scaleTrumbnail = Math.min(
                180f / originWidth,
                180f / originHeight);
        if (scaleTrumbnail > 1f) {
            scaleTrumbnail = 1f;
        }
        int thumbnailWidth = (int) (originWidth * scaleTrumbnail);
        int thumbnailHeight = (int) (originHeight * scaleTrumbnail);

        JSONObject data = new JSONObject();
        try {
            data.put("originalUrl", remoteOriginalPath);
            data.put("thumbnailWidth", thumbnailWidth);
            data.put("thumbnailHeight", thumbnailHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Fifteen days in seconds, 1296000. expiry() adds it to the current time for the
     * fileExpiryDate set after each upload.
     */
    public static final int expirySeconds = (int) TimeUnit.DAYS.toSeconds(15);

    /**
     * File expiry time in seconds, fifteen days from now.
     */
    public static long expiry() {
        long now = System.currentTimeMillis();
        // Example: a current time of N seconds gives N + 1296000.
        return TimeUtils.toSeconds(now) + expirySeconds;
    }

    /**
     * Reads the thumbnail size and the duration of the video at uri. Any failure leaves width,
     * height and time at 0, so a duration of 0 and zero sizes are still written. expiry is stored
     * as given.
     */
    private static JSONObject buildVideoMetadata(Context context, Uri uri, long expiry) throws JSONException {
        int width = 0;
        int height = 0;
        long time = 0;
        MediaMetadataRetriever mmr = null;
        try {
            Bitmap bitmap = MediaUtils.loadBitmapSync(uri, 180, 180);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            time = Long.parseLong(duration);
            mmr.release();

            // Scale example: a 180x101 frame gives min(1.0, 1.78) = 1 and stays unchanged; a
            // 360x202 frame would give 0.5 and become 180x101.
            float scaleTrumbnail = Math.min(180f / width, 180f / height);
            if (scaleTrumbnail > 1f) {
                scaleTrumbnail = 1f;
            }
            width = (int) (width * scaleTrumbnail);
            height = (int) (height * scaleTrumbnail);
        } catch (Exception e) {
            // Ignore
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject data = new JSONObject();
        data.put("duration", TimeUtils.toSeconds(time));
        data.put("movieTime", TimeUtils.formatDuration(App.getInstance(), time));
        data.put("videoLocalPath", uri.toString());
        data.put("thumbnailWidth", width);
        data.put("thumbnailHeight", height);
        data.put("fileExpiryDate", expiry);

        return data;
    }

    /**
     * Picks a cache path for the video's thumbnail. An existing file of at most 9216 bytes is
     * reused, a larger one is left alone and a unique path is used instead, and an empty target
     * gets a 180x180 bitmap capped at 9216 bytes. Decoding errors are ignored, and the path is
     * written even if no file was produced.
     */
    private static void putThumbnailPath(JSONObject data, String videoLocalPath) throws JSONException {
        String filePath = MediaUtils.getImFileCachePathForName(App.getInstance(), videoLocalPath);
        File file = new File(filePath);
        if (file.length() > 9 * 1024) {
            filePath = FileUtil.getUniqueFilePath(filePath);
            file = new File(filePath);
        }
        if (file.length() == 0) {
            try {
                Bitmap bitmap = MediaUtils.loadBitmapSync(Uri.parse(videoLocalPath), 180, 180);
                if (!file.exists() || file.length() == 0) {
                    BitmapUtil.writeBitmapToFile(bitmap, file, 180, 180, 9 * 1024);
                }
            } catch (Exception e) {
                // Ignore exception
            }
        }
        data.put("thumbnailLocalPath", file.getAbsolutePath());
    }

    /**
     * Makes a local copy of the video and records its path and size. If an earlier log names the
     * same videoLocalPath and already has a size, its file path is used. Otherwise the app's video
     * path for videoLocalPath is used.
     */
    private static void putVideoFile(Context context, JSONObject data, String videoLocalPath) {
        String filePath = null;
        try (Realm realm = RealmHelper.getRealm()) {
            JSONObject json = new JSONObject();
            json.put("videoLocalPath", videoLocalPath);
            // The JSON fragment is matched as a substring of the stored content:
            // {"videoLocalPath":"p"} with its braces removed becomes "videoLocalPath":"p". Only
            // rows with processing false are considered.
            CallLog callLog = realm.where(CallLog.class)
                    .isNotNull("content")
                    .isNotEmpty("content")
                    .contains("content", json.toString().replace("{", "").replace("}", ""))
                    .equalTo("processing", false)
                    .findFirst();
            if (callLog != null) {
                JSONObject jo = new JSONObject(callLog.getContent());
                if (!TextUtils.isEmpty(jo.optString("movieSize")) || jo.optLong("size") > 0) {
                    filePath = Uri.parse(jo.optString("videoLocalPath")).getPath();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = MediaUtils.getImVideoPath(App.getInstance(), videoLocalPath);
        }
        File file = new File(filePath);
        // Copying runs only when the target is missing or empty. On API 18 or later ContentCopier
        // is tried first; FileUtil.copyUriToFile is the fallback, and its IOException is printed.
        if (!file.exists() || file.length() == 0) {
            // 如果复制成功就不再复制了
            if (!AndroidVersion.isApi18OrLater() || !new ContentCopier().copyUri(context, Uri.parse(videoLocalPath), filePath)) {
                try {
                    file = FileUtil.copyUriToFile(context, Uri.parse(videoLocalPath), file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            data.put("videoLocalPath", Uri.fromFile(file).toString());
            // 已经存在的文件，一定需要存size。避免后续再次打开逻辑时，没有存movie size，会变成又复制一次
            data.put("size", file.length());
            data.put("movieSize", FileSizeFormatter.format(file.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the remote video URL and a fresh expiry. A JSONException is printed, and whatever
     * was put before it stays.
     */
    private static void putMovieUrl(JSONObject data, String movieUrl) {
        try {
            data.put("movieUrl", movieUrl);
            data.put("fileExpiryDate", expiry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String buildVoiceInfo(File voiceFile, long durationInMillis) {
        JSONObject data = new JSONObject();
        try {
            data.put("localPath", Uri.fromFile(voiceFile).toString());
            data.put("duration", durationInMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private static String buildLocationInfo(double latitude, double longitude, String name, String address) {
        JSONObject data = new JSONObject();
        try {
            data.put("latitude", latitude);
            data.put("longitude", longitude);
            data.put("name", name);
            data.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Adds the relation on the server. ServerFriend.saveAsync stores it locally,
     * BuddyTasks.addBuddyRelation sends it after connectedToMain, markFriendSynced starts a local
     * update, and ServerFriend.syncBuddyRelation produces the Boolean.
     */
    @SuppressWarnings("unchecked")
    private static Observable<Boolean> syncFriendToServer(ServerFriend f) {
        return ServerFriend.saveAsync(f)
                .compose(RxDisposables.connectedToMain())
                .flatMap((s) -> (ObservableSource<String>) requestSyncFriend(s))
                .zipWith(Observable.just(f), (s, ff) -> markFriendSynced(s, ff))
                .flatMap(ServerFriend::syncBuddyRelation);
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource requestSyncFriend(ServerFriend f) throws Exception {
        return BuddyTasks.addBuddyRelation(UserIdUtils.toUserUri(f.getUid()), f.getRelationType(), f.getDisplayName(), BuddyRelationSync.relationToJson(f));
    }

    /**
     * Starts ServerFriend.updateAsync without waiting for it, and passes the server reply through
     * unchanged.
     */
    private static String markFriendSynced(String s, ServerFriend ff) throws Exception {
        ServerFriend.updateAsync(ff).subscribe();
        return s;
    }

    /**
     * Update variant of syncFriendToServer: saveFriendLocally writes first, then
     * BuddyTasks.updateBuddyRelation runs, followed by the same sync steps.
     */
    @SuppressWarnings("unchecked")
    private static Observable<Boolean> updateFriendOnServer(ServerFriend f) {
        return Observable.just(f)
                .map((ff) -> saveFriendLocally(ff))
                .compose(RxDisposables.customSchedulerToMain())
                .compose(RxDisposables.connectedToMain())
                .flatMap((ff) -> (ObservableSource<String>) requestUpdateFriend(ff))
                .zipWith(Observable.just(f), (s, ff) -> markFriendSynced(s, ff))
                .flatMap(ServerFriend::syncBuddyRelation);
    }

    /**
     * Writes f in one transaction. When the stored name differs from f.getName(), each CallLog for
     * the uid whose name differs from f.getDisplayName() is renamed to it. A failure cancels the
     * transaction, but f is still returned, so the server update goes ahead.
     */
    private static ServerFriend saveFriendLocally(ServerFriend f) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                ServerFriend old = realm.where(ServerFriend.class)
                        .equalTo("uid", f.getUid())
                        .notEqualTo("name", f.getName())
                        .findFirst();
                if (old != null) {
                    for (CallLog callLog : realm.where(CallLog.class)
                            .equalTo("uid", f.getUid())
                            .notEqualTo("name", f.getDisplayName())
                            .findAll()) {
                        callLog.updateName(f.getDisplayName());
                    }
                }

                realm.copyToRealmOrUpdate(f);
                realm.commitTransaction();
            } catch (Throwable ignoreRollbackException) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return f;
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource requestUpdateFriend(ServerFriend f) throws Exception {
        return BuddyTasks.updateBuddyRelation(UserIdUtils.toUserUri(f.getUid()), f.getRelationType(), f.getDisplayName(), BuddyRelationSync.relationToJson(f));
    }

    /**
     * Add with one fallback: error -103 with MtcBuddyReasonKey 2008 retries as an update through
     * updateFriendOnServer. That call has no fallback of its own, so add and update cannot bounce
     * back and forth. Any remaining error becomes false.
     */
    @SuppressWarnings("unchecked")
    public static Observable<Boolean> addServerFriend(final ServerFriend f) {
        Logger.info("DebugRelationType", "addServerFriendImpl:" + f.toBriefString());
        return syncFriendToServer(f)
                .onErrorResumeNext((Throwable t) -> handleAddFriendError(f, t))
                .onErrorReturnItem(false);
    }

    @SuppressWarnings("ConstantConditions")
    private static ObservableSource handleAddFriendError(ServerFriend f, Throwable t) throws Exception {
        CodedException ce = (CodedException) t;
        if (ce.getCode() == -103) {
            MtcFailedInfo failedInfo = GsonUtils.fromJson(ce.getMessage(), MtcFailedInfo.class);
            if (failedInfo.getMtcBuddyReasonKey() == 2008) {
                return updateFriendOnServer(f);
            }
        }
        return Observable.error(t);
    }

    /**
     * Mirror of addServerFriend: error -103 with reason 2007 retries as an add through
     * syncFriendToServer, which has no fallback of its own. Any remaining error becomes false.
     */
    @SuppressWarnings("unchecked")
    public static Observable<Boolean> updateServerFriend(ServerFriend f) {
        Logger.info("DebugRelationType", "updateServerFriendImpl:" + f.toBriefString());
        return updateFriendOnServer(f)
                .onErrorResumeNext((Throwable t) -> handleUpdateFriendError(f, t))
                .onErrorReturnItem(false);
    }

    @SuppressWarnings("ConstantConditions")
    private static ObservableSource handleUpdateFriendError(ServerFriend f, Throwable t) throws Exception {
        CodedException ce = (CodedException) t;
        if (ce.getCode() == -103) {
            MtcFailedInfo failedInfo = GsonUtils.fromJson(ce.getMessage(), MtcFailedInfo.class);
            if (failedInfo.getMtcBuddyReasonKey() == 2007) {
                return syncFriendToServer(f);
            }
        }
        return Observable.error(t);
    }

    /**
     * Sends the records to the contact service and, once a reply arrives, marks them uploaded in
     * Realm. Errors are swallowed, so records from a failed call stay marked as not uploaded.
     */
    public static void uploadContacts(List<ContactRecord> contactRecords) {
        Observable.just(contactRecords)
                .compose(RxDisposables.connectedToMain())
                .flatMap((cc) -> (ObservableSource<MtcContactInfo>) requestUploadContacts(cc))
                .zipWith(
                        Observable.just(contactRecords),
                        (s, c) -> passContactList(s, c)
                )
                .flatMap((c) -> markContactsUploaded(c))
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource requestUploadContacts(List cc) throws Exception {
        return ContactTasks.queryContact("uploadContact", buildUploadContactJson(cc));
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource markContactsUploaded(List c) throws Exception {
        return Observable.just(c)
                .doOnNext((r) -> markUploaded(r))
                .compose(RxDisposables.customSchedulerToMain())
                .map((r2) -> alwaysTrueList(r2));
    }

    /**
     * Finds the stored records whose value is in the list and that are not yet uploaded, and sets
     * them uploaded in one transaction. A duplicate value in the list matches its rows only once.
     */
    @SuppressWarnings("ConstantConditions")
    private static void markUploaded(List c) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            String[] values = new String[c.size()];
            for (int i = 0; i < values.length; i += 1) {
                values[i] = ((ContactRecord) c.get(i)).getValue();
            }
            RealmResults<ContactRecord> contactRecords = realm.where(ContactRecord.class)
                    .in("value", values)
                    .equalTo("isUploaded", false)
                    .findAll();
            realm.beginTransaction();
            try {
                for (final ContactRecord contactRecord : contactRecords) {
                    contactRecord.setUploaded(true);
                }
                realm.commitTransaction();
            } catch (Throwable ignoreRollbackException) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    private static List passContactList(MtcContactInfo s, List c) throws Exception {
        return c;
    }

    private static Boolean alwaysTrueList(List r) throws Exception {
        return true;
    }

    /**
     * The payload carries the user's own name and phone plus a contact field.
     */
    private static String buildUploadContactJson(List<ContactRecord> contactRecords) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", ProfileManager.getInstance().getDisplayName());
            data.put("phone", ProfileManager.getInstance().getPhoneNumber());
            JSONArray contact = new JSONArray();
            for (ContactRecord contactRecord : contactRecords) {
                JSONObject contactObject = new JSONObject();
                contactObject.put("name", contactRecord.getName());
                contactObject.put("phone", contactRecord.getValue());
                contact.put(contactObject);
            }
            // contact holds the array's string form, so it is a JSON string inside the object, not
            // a nested array.
            data.put("contact", contact.toString());
        } catch (JSONException e) {
            // Ignore
        }
        return data.toString();
    }

    /**
     * Pipeline: require a phone number, track the source, ask contactRecommend for that phone,
     * wrap the reply as Pair(Pair(reply, source), needNotify), then store the suggestions. Errors
     * are tracked by code and turned into false.
     */
    @SuppressWarnings("unchecked")
    public static void sendContactRecommend(String source, boolean needNotify) {
        Observable.just(new Pair<>(ProfileManager.getInstance().getPhoneNumber(), source))
                .map((p) -> checkPhoneNotEmpty(p))
                .compose(RxDisposables.connectedToMain())
                .doOnNext((p) -> reportRecommendFrom(p))
                .flatMap((p) -> (ObservableSource<Object>) requestRecommend(p))
                .zipWith(Observable.just(source), (s, o) -> new Pair<>(s, o))
                .zipWith(Observable.just(needNotify), (s2, o2) -> new Pair<>(s2, o2))
                .flatMap((p) -> (ObservableSource<Object>) sendRecommendResult(p))
                .doOnError((t) -> reportRecommendError(source, t))
                .onErrorReturnItem(false)
                .subscribe();
    }

    /**
     * An empty own phone number fails the stream before any request is made.
     */
    @SuppressWarnings("unchecked")
    private static Pair checkPhoneNotEmpty(Pair p) throws Exception {
        if (TextUtils.isEmpty((String) p.getFirst())) {
            throw Exceptions.propagate(new CodedException("Phone number is empty"));
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    private static void reportRecommendFrom(Pair p) throws Exception {
        EventTracker.trackEventPairs(App.getInstance(), "contactRecommend", new String[]{"from", (String) p.getSecond()});
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource requestRecommend(Pair p) throws Exception {
        JSONObject data = new JSONObject();
        data.put("phone", p.getFirst());
        return ContactTasks.queryContact("contactRecommend", data.toString());
    }

    @SuppressWarnings("unchecked")
    private static ObservableSource sendRecommendResult(Pair p) throws Exception {
        return Observable.just(p)
                .doOnNext((pp) -> saveRecommendedContacts(pp))
                .compose(RxDisposables.customSchedulerToMain())
                .map((pp) -> alwaysTrueResult(pp));
    }

    /**
     * Collects three lists from the reply: recommend entries flagged blocked, mutual entries, and
     * invite entries built from phone numbers. Their counts are tracked before anything is stored.
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveRecommendedContacts(Pair p) throws Exception {
        List<Person> personList = com.google.common.collect.Lists.newArrayList();
        int recommendCount;
        List<Person> list = parseRecommendList(((MtcContactInfo) ((Pair) p.getFirst()).getFirst()).getMtcContactInformationKey().getRecommend());
        for (Person person : list) {
            person.setBlocked(true);
        }
        personList.addAll(list);
        recommendCount = list.size();

        list = parseRecommendList(((MtcContactInfo) ((Pair) p.getFirst()).getFirst()).getMtcContactInformationKey().getMutual());
        personList.addAll(list);
        int mutualCount = list.size();

        list = parseInviteList(((MtcContactInfo) ((Pair) p.getFirst()).getFirst()).getMtcContactInformationKey().getInvite());
        personList.addAll(list);
        int inviteCount = list.size();

        EventTracker.trackEventPairs(App.getInstance(), "contactRecommendResult", new String[]{"result",
                "ok", "from", (String) ((Pair) p.getFirst()).getSecond(),
                "recomendCount", String.valueOf(recommendCount),
                "inviteCount", String.valueOf(inviteCount),
                "mutualCount", String.valueOf(mutualCount)
        });

        // With no candidates, no transaction is opened.
        if (personList.size() == 0) {
            return;
        }

        List<Person> needNotifyPersons = com.google.common.collect.Lists.newArrayList();
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                long currentTime = System.currentTimeMillis();
                for (Person person : personList) {
                    ServerFriend saved = BuddyRelationSync.queryRelation(realm, person.getUid(), person.getUri(), false, person.getDisplayName(), person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(), false);
                    // People already held as relation 13 or 16 are skipped.
                    if (saved != null && (saved.isRelationType13() || saved.isRelationType16())) {
                        continue;
                    }
                    // Blocked entries are saved with the source from_new_recommend and the others
                    // with from_new_contact. A person is queued for registerImUser only if the
                    // save returns true, needNotify is true and the person is not blocked.
                    if (SuggestedContactStorage.saveSuggestedContact(realm, person, 0,
                            person.isBlocked() ? "from_new_recommend" : "from_new_contact", currentTime)
                            && (boolean) p.getSecond()
                            && !person.isBlocked()) {
                        needNotifyPersons.add(person);
                    }
                }
                realm.commitTransaction();
            } catch (Throwable ignoreRollbackException) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            } finally {
                // This sits in finally, so queued people are messaged even if the commit failed
                // and the transaction was cancelled.
                if (needNotifyPersons.size() > 0) {
                    for (Person person : needNotifyPersons) {
                        registerImUser(person.getUid());
                    }
                }
            }
        }
    }

    /**
     * Keeps entries whose uid is not the user's own and whose name is a non-empty string that is
     * not itself a uid. The mutual field becomes the person type. A parse error stops the loop and
     * keeps the earlier entries.
     */
    private static List<Person> parseRecommendList(String jsonArrayStr) {
        final List<Person> list = com.google.common.collect.Lists.newArrayList();
        try {
            final JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject json = jsonArray.getJSONObject(i);
                final Person person = new Person();
                final String uid = json.optString("uid");
                if (!TextUtils.isEmpty(uid) && !uid.equals(ProfileManager.getInstance().getUid())) {
                    person.setUid(uid);
                    final Object maybeName = json.opt("name");
                    if (maybeName instanceof String) {
                        person.setDisplayName((String) maybeName);
                    }
                    person.setAvatarSmall(json.optString("avatar"));
                    person.setType(json.optInt("mutual"));
                    if (!TextUtils.isEmpty(person.getDisplayName()) && !UserIdUtils.isUid(person.getDisplayName())) {
                        list.add(person);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Invite entries have no uid, so the phone number serves as both uid and phone, and the uri
     * comes from UserIdUtils.formatUserUriX with phone. Entries without a phone or a name, or with
     * the user's own phone, are dropped.
     */
    private static List<Person> parseInviteList(String jsonArrayStr) {
        final List<Person> list = com.google.common.collect.Lists.newArrayList();
        try {
            final JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject json = jsonArray.getJSONObject(i);
                final Person person = new Person();
                String phone = json.optString("phone");
                String name = json.optString("name");
                String avatar = json.optString("avatar");
                int mutual = json.optInt("mutual");
                String uri = UserIdUtils.formatUserUriX("phone", phone);
                if (!TextUtils.isEmpty(phone) && !phone.equals(ProfileManager.getInstance().getPhoneNumber()) &&
                        !TextUtils.isEmpty(name)) {
                    person.setUid(phone);
                    person.setUri(uri);
                    person.setPhone(phone);
                    person.setDisplayName(name);
                    person.setAvatarSmall(avatar);
                    person.setType(mutual);
                    list.add(person);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Boolean alwaysTrueResult(Pair p) throws Exception {
        return true;
    }

    /**
     * Maps the error code to a tracking label: -130 to reasonNot1, -103 to failNotification, and
     * anything else to invokeFail.
     */
    private static void reportRecommendError(String source, Throwable t) throws Exception {
        int err = ((CodedException) t).getCode();
        switch (err) {
            case -130:
                EventTracker.trackEventPairs(App.getInstance(), "contactRecommendResult", new String[]{"result", "fail", "from", source, "error", "reasonNot1"});
                break;
            case -103:
                EventTracker.trackEventPairs(App.getInstance(), "contactRecommendResult", new String[]{"result", "fail", "from", source, "error", "failNotification"});
                break;
            default:
                EventTracker.trackEventPairs(App.getInstance(), "contactRecommendResult", new String[]{"result", "fail", "from", source, "error", "invokeFail"});
                break;
        }
    }

    /**
     * Tells uid that this user is registered by sending an IM info of type Registered. Its content
     * holds the user's uid, phone, name, thumbnail and user name. The outcome is tracked through
     * onRegisterNotify.
     */
    private static void registerImUser(String uid) {
        String displayName = ProfileManager.getInstance().getDisplayName();

        JSONObject info = new JSONObject();
        try {
            info.put("MtcImDisplayNameKey", displayName);
        } catch (JSONException e) {
            ImTracker.reportRegisteredSendError("failJsonException");
            return;
        }

        int intUserData = MtcNotify.addCallback((s, cookie, dataString) -> onRegisterNotify(uid, s, cookie, dataString));
        String pcToId = uid;

        JSONObject contentObject = new JSONObject();
        try {
            contentObject.put("uid", ProfileManager.getInstance().getUid());
            contentObject.put("phone", ProfileManager.getInstance().getPhoneNumber());
            contentObject.put("name", ProfileManager.getInstance().getDisplayName());
            contentObject.put("thumbnail", ProfileManager.getInstance().getThumbnailUrl());
            contentObject.put("cyvabexId", ProfileManager.getInstance().getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImTracker.reportRegisteredSendStart();
        String pcContent = contentObject.toString();
        String pcInfo = info.toString();
        int ret = MtcIm.Mtc_ImSendInfo(intUserData, pcToId, "Registered", pcContent, pcInfo);
        if (ret == UserIdUtils.getFailedCode()) {
            Logger.error("MtcUserManager", "invoke fail when telling user im registered, pcToId="
                    + pcToId + ", pcContent=" + pcContent + ", pcInfo=" + pcInfo);
            ImTracker.reportRegisteredSendFailure("invokeFail", pcToId);
        }
    }

    /**
     * Removes the one-shot callback. It tracks success for MtcImSendInfoOkNotification, and
     * otherwise tracks a failure with the parsed reason detail and the uid.
     */
    private static void onRegisterNotify(String uid, String name, int cookie, String dataString) {
        MtcNotify.removeCallback(cookie);
        if ("MtcImSendInfoOkNotification".equals(name)) {
            ImTracker.reportRegisteredSendSuccess();
        } else {
            ImTracker.reportRegisteredSendFailure(ImTracker.parseImReasonDetail(dataString), uid);
        }
    }

}
