package com.zenrimex.cyvabex.facebook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.login.LoginResult;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

/**
 * Facebook sign-in as a LoginResult ("facebook" and the token of the signed-in user). A failed or
 * cancelled sign-in fails with an MtcException of the same code (-138: cancelled).
 */
public class FacebookLogin {

    private final FacebookLoginRequester requester;

    public FacebookLogin(FragmentActivity activity) {
        requester = new FacebookLoginRequester(activity);
    }

    public FacebookLogin(Fragment fragment) {
        requester = new FacebookLoginRequester(fragment);
    }

    public Observable<LoginResult> login() {
        return requester.login().map(FacebookLogin::toLoginResult);
    }

    private static LoginResult toLoginResult(FacebookLoginRequester.LoginResult result) {
        CodedException error = result.getError();
        if (error != null) {
            throw Exceptions.propagate(new MtcException(error.getCode(), error.getMessage()));
        }
        return new LoginResult("facebook", result.getUser().getToken());
    }
}
