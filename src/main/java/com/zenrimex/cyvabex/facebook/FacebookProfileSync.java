/*
 * Links a Facebook user to the current profile on the server, then copies missing profile fields
 * from that user. sync passes a pair of context and user down a chain of checks. Unless force is
 * set, the account query must answer 1. The user must also differ from the Facebook id already
 * stored. An auth code from requestClientAuthCode is then passed to bindRelationship. Only after
 * binding succeeds are the stored Facebook id and the local profile updated and true emitted; a
 * failed check ends the stream with a CodedException instead.
 */
package com.zenrimex.cyvabex.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import java.util.Calendar;

public class FacebookProfileSync {

    public static Observable<Boolean> sync(Context context, ContactMatchResult user, boolean force) {
        return Observable.just(new Pair<>(new Pair<>(context, user), force))
                .flatMap(p -> {
                    boolean f = p.getSecond();
                    if (f) {
                        return Observable.just(p.getFirst());
                    }

                    return UeRequests.queryAccount(p.getFirst().getSecond().getId(), 5)
                            .doOnNext(it -> {
                                if (it.intValue() != 1) {
                                    // Any answer other than 1 becomes the error code, e.g. an
                                    // answer of 7 ends the chain with CodedException(7).
                                    throw Exceptions.propagate(new CodedException(it.intValue()));
                                }
                            })
                            .zipWith(Observable.just(p.getFirst()), FacebookProfileSync::passPair);
                })
                .doOnNext(p -> {
                    // Linking the id that is already stored counts as an error, so a repeated sync
                    // does not bind again.
                    if (TextUtils.equals(ProfileManager.getInstance().getFacebook(),
                            p.getSecond().getId())) {
                        throw Exceptions.propagate(new CodedException());
                    }
                })
                .zipWith(UeRequests.requestClientAuthCode(3,
                        5, user.getId()), (first, authCode) ->
                        new Pair<>(authCode, first))
                .flatMap(p -> UeRequests.bindRelationship(p.getFirst(),
                        5, p.getSecond().getSecond().getId()).zipWith(
                        Observable.just(p.getSecond()), FacebookProfileSync::passPair))
                .doOnNext(p -> ProfileManager.getInstance().setFacebook(p.getSecond().getId()))
                .doOnNext(p -> applyLocalProfile(p.getFirst(), p.getSecond()))
                .map(p -> true);
    }

    /**
     * The two overloads let one method reference fit zips whose request emits Integer or Boolean,
     * dropping that value and keeping the context-user pair.
     */
    private static <P> P passPair(Integer id, P p) {
        return p;
    }

    private static <P> P passPair(Boolean id, P p) {
        return p;
    }

    public static void applyLocalProfile(Context context, ContactMatchResult user) {
        ProfileManager pm = ProfileManager.getInstance(context);

        // Nickname
        if (TextUtils.isEmpty(pm.getNickName()) && !TextUtils.isEmpty(user.getName())) {
            // Each field below is filled only while the profile's own value is empty, so existing
            // user data is never overwritten.
            pm.setNickName(user.getName());
        }

        // Avatar
        if (TextUtils.isEmpty(pm.getThumbnailUrl())
                && !TextUtils.isEmpty(buildAvatarUrl(context, user))) {
            // The same Facebook picture URL fills both the thumbnail and the HD avatar, each
            // independently.
            pm.setThumbnailUrl(buildAvatarUrl(context, user));
        }
        if (TextUtils.isEmpty(pm.getHdAvatarUrl())
                && !TextUtils.isEmpty(buildAvatarUrl(context, user))) {
            pm.setHdAvatarUrl(buildAvatarUrl(context, user));
        }

        // Birthday
        if (pm.getBirthday() == 0) {
            Calendar calendar = Calendar.getInstance();
            // Only the year is derived: an age of 30 gives January 1 thirty years before the
            // current year, and the current time of day is kept.
            calendar.set(calendar.get(Calendar.YEAR) - user.getAge(), Calendar.JANUARY, 1);
            pm.setBirthday(calendar.getTimeInMillis());
        }

        // Gender
        if (TextUtils.isEmpty(pm.getGender()) && !TextUtils.isEmpty(user.getGender())) {
            // Only "male" and "female" are acted on; any other value leaves the gender unchanged.
            if ("male".equals(user.getGender())) {
                pm.setGender("");
            } else if ("female".equals(user.getGender())) {
                pm.setGender("");
            }
        }
    }

    private static String buildAvatarUrl(Context context, ContactMatchResult user) {
        // Stays null when the user has no id, so the isEmpty checks in applyLocalProfile skip both
        // avatar fields.
        String avatarUrl = null;
        if (!TextUtils.isEmpty(user.getId())) {
            avatarUrl = context.getString(R.string.facebook_picture_url_format, user.getId());
        }
        return avatarUrl;
    }

}
