/*
 * Exposes Google sign-in as an RxJava Observable by routing it through a headless LoginFragment
 * that sits in the host's fragment manager under the tag RxGoogleLogin. The provider finds or
 * creates that fragment on first use and then caches it. signIn gives the fragment a fresh
 * PublishSubject, has it launch the sign-in screen, and returns the subject. The fragment later
 * fills the subject from onActivityResult with one SignInResult and then completes it.
 */
package com.zenrimex.cyvabex.googlelogin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Observable;

public class GoogleSignIn {

    /**
     * Holds the activity's or the parent fragment's manager, depending on the constructor, so the
     * fragment's results reach this host.
     */
    private Provider<LoginFragment> loginFragmentProvider;

    public GoogleSignIn(final FragmentActivity activity) {
        loginFragmentProvider = createFragmentProvider(activity.getSupportFragmentManager());
    }

    public GoogleSignIn(final Fragment fragment) {
        loginFragmentProvider = createFragmentProvider(fragment.getChildFragmentManager());
    }

    private Provider<LoginFragment> createFragmentProvider(final FragmentManager manager) {
        return new Provider<LoginFragment>() {
            private LoginFragment fragment;

            @Override
            public LoginFragment get() {
                return getFragment();
            }

            // Synchronized so two first calls cannot both create and add a fragment; after that
            // the cached instance is returned without consulting the manager again.
            public synchronized LoginFragment getFragment() {
                if (fragment == null) {
                    fragment = getOrCreateFragment(manager);
                }
                return fragment;
            }
        };
    }

    private LoginFragment getOrCreateFragment(FragmentManager manager) {
        // Reuses a fragment left by an earlier GoogleSignIn on the same manager instead of adding
        // a second one under the tag.
        LoginFragment rxGoogleSignInFragment = findFragment(manager);
        if (rxGoogleSignInFragment == null) {
            rxGoogleSignInFragment = new LoginFragment();
            // commitNow attaches the fragment before returning, which startLogin relies on because
            // it calls requireContext.
            manager.beginTransaction()
                    .add(rxGoogleSignInFragment, "RxGoogleLogin")
                    .commitNow();
        }
        return rxGoogleSignInFragment;
    }

    private LoginFragment findFragment(FragmentManager manager) {
        return (LoginFragment) manager.findFragmentByTag("RxGoogleLogin");
    }

    /**
     * Each call replaces the subject, so an earlier caller's subject stops receiving results. A
     * PublishSubject replays nothing: a subscriber that attaches after the result was published
     * sees only the completion.
     */
    public Observable<SignInResult> signIn() {
        loginFragmentProvider.get().setResultSubject(io.reactivex.subjects.PublishSubject.create());
        loginFragmentProvider.get().startLogin();
        return loginFragmentProvider.get().getResultSubject();
    }


    @FunctionalInterface
    public interface Provider<V> {
        V get();
    }

    /**
     * Carries one outcome: LoginFragment sets either the account or the error, never both.
     */
    public static class SignInResult {
        private GoogleAccount account;
        private CodedException error;

        public GoogleAccount getAccount() {
            return account;
        }

        public void setAccount(GoogleAccount account) {
            this.account = account;
        }

        public CodedException getError() {
            return error;
        }

        public void setError(CodedException error) {
            this.error = error;
        }
    }


}
