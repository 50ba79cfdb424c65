/*
 * Runs a Facebook login from a headless fragment and reports the outcome as one LoginResult on a
 * subject that its caller supplies. login subscribes to the app's FacebookLoginHelper, wraps
 * either the matched user or the error in a LoginResult, and posts it. Activity results are
 * offered to the same helper first. setResultSubject must be called before login, or postResult
 * drops the outcome.
 */
package com.zenrimex.cyvabex.facebook;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester.LoginResult;
import com.zenrimex.cyvabex.rx.RxDisposables;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class FacebookLoginFragment extends Fragment {
    private PublishSubject<LoginResult> resultSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the subject and the running subscription across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (App.getInstanceFrom(requireContext()).getFacebookLoginHelper().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        RxDisposables.disposeAll(this);
        App.getInstanceFrom(requireContext()).getFacebookLoginHelper().release();
        super.onDestroy();
    }

    public void login() {
        // onErrorResumeNext swallows the error after doOnError has posted it, so the handler-less
        // subscribe() never receives an error.
        RxDisposables.addDisposable(this, App.getInstanceFrom(requireContext()).getFacebookLoginHelper().login(this)
                .doOnNext(this::onLoginResult)
                .doOnError(this::onLoginError)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private void onLoginResult(ContactMatchResult result) throws Exception {
        LoginResult loginResult = new LoginResult();
        loginResult.setUser(result);
        postResult(loginResult);
    }

    private void onLoginError(Throwable t) throws Exception {
        LoginResult loginResult = new LoginResult();
        // The cast requires every login error to be a CodedException.
        loginResult.setError((CodedException) t);
        postResult(loginResult);
    }

    public PublishSubject<LoginResult> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(PublishSubject<LoginResult> resultSubject) {
        this.resultSubject = resultSubject;
    }

    private void postResult(LoginResult result) {
        if (resultSubject != null) {
            resultSubject.onNext(result);
            // Completing right after the value makes each subject carry one result; later posts to
            // a completed PublishSubject are ignored.
            resultSubject.onComplete();
        }
    }
}
