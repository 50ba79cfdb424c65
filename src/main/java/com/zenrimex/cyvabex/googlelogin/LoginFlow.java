/*
 * Binds a Google account to the current user as one RxJava chain. Unless told to skip, it asks the
 * server whether the account may be bound, and it rejects the account already stored in the
 * profile. It then fetches an auth code, binds the account with it, stores the Google id, and
 * fills empty profile fields from the account. On success the chain emits a single true; a failed
 * check ends it with onError carrying a CodedException.
 */
package com.zenrimex.cyvabex.googlelogin;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.UeRequests;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class LoginFlow {

    public static Observable<Boolean> login(
            Context context, GoogleAccount account, boolean skipCheckBindStatus) {
        // zipWith subscribes to requestClientAuthCode as soon as the chain is subscribed, so the
        // auth-code request runs alongside the account checks rather than after them. If either
        // side emits nothing, nothing reaches bindAccount.
        return Observable.just(new Pair<>(new Pair<>(context, account), skipCheckBindStatus))
                .flatMap(LoginFlow::checkLoggedIn)
                .doOnNext(LoginFlow::checkNotSameAccount)
                .zipWith(UeRequests.requestClientAuthCode(3, 13, account.getGoogleId()),
                        LoginFlow::pairWithAccount)
                .flatMap(LoginFlow::bindAccount)
                .doOnNext(LoginFlow::saveUserId)
                .doOnNext(LoginFlow::applyProfile)
                .map(LoginFlow::alwaysTrue);
    }

    private static ObservableSource<Pair<Context, GoogleAccount>> checkLoggedIn(
            Pair<Pair<Context, GoogleAccount>, Boolean> pair) throws Exception {
        // With skipCheckBindStatus true, the server query is skipped and the context-account pair
        // passes straight through.
        if (pair.getSecond()) {
            return Observable.just(pair.getFirst());
        }
        return UeRequests.queryAccount(pair.getFirst().getSecond().getGoogleId(), 13)
                .doOnNext(LoginFlow::verifyResultCode)
                .zipWith(Observable.just(pair.getFirst()), LoginFlow::passThroughInteger);
    }

    private static void verifyResultCode(Integer resultCode) throws Exception {
        // Any code other than 1 fails the chain with that code; for example, a query returning 5
        // ends in CodedException(5).
        if (resultCode != 1) {
            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(resultCode));
        }
    }

    private static void checkNotSameAccount(Pair<Context, GoogleAccount> pair) throws Exception {
        // Fails when the profile's stored Google id equals the incoming one; TextUtils.equals also
        // treats two nulls as equal.
        if (TextUtils.equals(ProfileManager.getInstance().getGoogle(), pair.getSecond().getGoogleId())) {
            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
        }
    }

    private static Pair<String, Pair<Context, GoogleAccount>> pairWithAccount(
            Pair<Context, GoogleAccount> pair, String sign) throws Exception {
        // Puts the auth code first so bindAccount can pass it to bindRelationship as the first
        // argument.
        return new Pair<>(sign, pair);
    }

    private static ObservableSource<Pair<Context, GoogleAccount>> bindAccount(
            Pair<String, Pair<Context, GoogleAccount>> pair) throws Exception {
        // The Boolean from bindRelationship is discarded, so its value does not decide success;
        // only an error or an empty result stops the chain.
        return UeRequests.bindRelationship(pair.getFirst(), 13, pair.getSecond().getSecond().getGoogleId())
                .zipWith(Observable.just(pair.getSecond()), LoginFlow::passThroughBoolean);
    }

    private static void saveUserId(Pair<Context, GoogleAccount> pair) throws Exception {
        ProfileManager.getInstance().setGoogle(pair.getSecond().getGoogleId());
    }

    private static void applyProfile(Pair<Context, GoogleAccount> pair) throws Exception {
        fillProfile(pair.getFirst(), pair.getSecond());
    }

    /**
     * Only fills blanks: a nickname or avatar the user already has is never overwritten, and the
     * same photo URI goes to both the thumbnail and the HD avatar.
     */
    public static void fillProfile(Context context, GoogleAccount account) {
        final ProfileManager pm = ProfileManager.getInstance(context);
        if (TextUtils.isEmpty(pm.getNickName()) && !TextUtils.isEmpty(account.getName())) {
            pm.setNickName(account.getName());
        }
        if (TextUtils.isEmpty(pm.getThumbnailUrl()) && account.getPhotoUri() != null) {
            pm.setThumbnailUrl(account.getPhotoUri().toString());
        }

        if (TextUtils.isEmpty(pm.getHdAvatarUrl()) && account.getPhotoUri() != null) {
            pm.setHdAvatarUrl(account.getPhotoUri().toString());
        }
    }

    private static Pair<Context, GoogleAccount> passThroughBoolean(
            Boolean aBoolean, Pair<Context, GoogleAccount> pair) throws Exception {
        return pair;
    }

    private static Pair<Context, GoogleAccount> passThroughInteger(
            Integer integer, Pair<Context, GoogleAccount> pair) throws Exception {
        return pair;
    }

    private static Boolean alwaysTrue(Pair<Context, GoogleAccount> pair) throws Exception {
        return true;
    }
}
