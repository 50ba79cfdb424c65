package com.zenrimex.cyvabex.social;

import android.content.Context;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.login.LoginResult;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.UeRequests;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

/**
 * Binds a signed-in social account ("facebook" or "google") to the current account. Unless force
 * is set, the social account must not belong to another account yet: otherwise the bind fails
 * with MtcException code 0, so that the caller can ask and bind again with force. Emits true once
 * the account is bound and stored in the profile.
 */
public class FacebookAuthHelper {

    public static Observable<Boolean> bind(Context context, LoginResult result, boolean force) {
        final int idType = idTypeOf(result.getAccountType());
        final String account = result.getAccessToken();
        Observable<String> checked = force ? Observable.just(account)
                : UeRequests.queryAccount(account, idType).map(code -> {
                    // 1: no account uses the social account yet
                    if (code != 1) {
                        throw Exceptions.propagate(new MtcException(code));
                    }
                    return account;
                });
        return checked
                .flatMap(a -> UeRequests.requestClientAuthCode(3, idType, a))
                .flatMap(authCode -> UeRequests.bindRelationship(authCode, idType, account))
                .doOnNext(bound -> {
                    if (idType == 5) {
                        ProfileManager.getInstance(context).setFacebook(account);
                    } else {
                        ProfileManager.getInstance(context).setGoogle(account);
                    }
                })
                .onErrorResumeNext((Throwable t) -> Observable.error(asMtcException(t)));
    }

    /**
     * Callers read the code of an MtcException; a coded error of the requests keeps its code.
     */
    private static Throwable asMtcException(Throwable t) {
        if (t instanceof MtcException) {
            return t;
        }
        if (t instanceof CodedException) {
            return new MtcException(((CodedException) t).getCode(), t.getMessage());
        }
        return new MtcException(t);
    }

    private static int idTypeOf(String accountType) {
        if ("facebook".equals(accountType)) {
            return 5;
        } else if ("google".equals(accountType)) {
            return 13;
        }
        throw Exceptions.propagate(new MtcException("unsupported account type: " + accountType));
    }
}
