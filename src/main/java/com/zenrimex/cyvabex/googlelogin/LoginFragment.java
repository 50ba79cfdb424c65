/*
 * Headless fragment that launches Google sign-in with request code 100 and turns the activity
 * result into one GoogleSignIn.SignInResult. It pushes that result to the subject that
 * GoogleSignIn installs and then completes the subject. setRetainInstance keeps the same instance,
 * and so its subject, across configuration changes while the sign-in screen is showing.
 */
package com.zenrimex.cyvabex.googlelogin;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.error.CodedException;

public class LoginFragment extends Fragment {

    private io.reactivex.subjects.PublishSubject<GoogleSignIn.SignInResult> resultSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, so nothing is published for them.
        if (requestCode == 100) {
            final GoogleSignIn.SignInResult result = new GoogleSignIn.SignInResult();
            // A result code of 100 maps to CodedException(-138) without parsing the intent. Any
            // other code is parsed, and a null account becomes the no-argument CodedException.
            if (resultCode == 100) {
                result.setError(new CodedException(-138));
            } else {
                final GoogleAccount account = App.getInstanceFrom(requireContext())
                        .getGoogleLoginHelper().parseResult(data);
                if (account == null) {
                    result.setError(new CodedException());
                } else {
                    result.setAccount(account);
                }
            }
            publishResult(result);
        }
    }

    public void startLogin() {
        App.getInstanceFrom(requireContext())
                .getGoogleLoginHelper().startLoginForResult(this, 100);
    }

    public io.reactivex.subjects.PublishSubject<GoogleSignIn.SignInResult> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<GoogleSignIn.SignInResult> resultSubject) {
        this.resultSubject = resultSubject;
    }

    private void publishResult(GoogleSignIn.SignInResult result) {
        // Nothing is published when no subject was set, so a result that arrives before signIn has
        // set one is dropped.
        if (resultSubject != null) {
            resultSubject.onNext(result);
            // Completing right after the single onNext means each subject delivers at most one
            // result.
            resultSubject.onComplete();
        }
    }
}
