package com.zenrimex.cyvabex.google.login;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.googlelogin.GoogleSignIn;
import com.zenrimex.cyvabex.login.LoginResult;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

/**
 * Google sign-in as a LoginResult ("google" and the token of the signed-in account). A failed or
 * cancelled sign-in fails with an MtcException of the same code (-138: cancelled).
 */
public class GoogleLogin {

    private final GoogleSignIn signIn;

    public GoogleLogin(FragmentActivity activity) {
        signIn = new GoogleSignIn(activity);
    }

    public GoogleLogin(Fragment fragment) {
        signIn = new GoogleSignIn(fragment);
    }

    public Observable<LoginResult> login() {
        return signIn.signIn().map(GoogleLogin::toLoginResult);
    }

    private static LoginResult toLoginResult(GoogleSignIn.SignInResult result) {
        CodedException error = result.getError();
        if (error != null) {
            throw Exceptions.propagate(new MtcException(error.getCode(), error.getMessage()));
        }
        return new LoginResult("google", result.getAccount().getToken());
    }
}
