/*
 * Gives an activity or a fragment an Observable login by attaching a headless
 * FacebookLoginFragment under the tag "RxFacebookLogin" to its fragment manager. The fragment is
 * found or added lazily on first use, so building a requester runs no transaction. Each login call
 * installs a fresh subject on the fragment and subscribes to it, then starts the fragment's login.
 * The returned Observable therefore emits one LoginResult and completes when the fragment posts
 * it.
 */
package com.zenrimex.cyvabex.facebook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class FacebookLoginRequester {

    private Lazy<FacebookLoginFragment> lazyHelper;

    public FacebookLoginRequester(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        lazyHelper = createLazy(fragmentManager);
    }

    public FacebookLoginRequester(Fragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        lazyHelper = createLazy(fragmentManager);
    }

    private Lazy<FacebookLoginFragment> createLazy(final FragmentManager fragmentManager) {
        return new Lazy<FacebookLoginFragment>() {
            // Cached per requester; resolve is synchronized, so concurrent first calls through
            // this requester add at most one fragment.
            private FacebookLoginFragment fragment;

            @Override
            public FacebookLoginFragment get() {
                return resolve();
            }

            public synchronized FacebookLoginFragment resolve() {
                if (fragment == null) {
                    fragment = getOrAddFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    private FacebookLoginFragment getOrAddFragment(FragmentManager fragmentManager) {
        // Reusing a fragment found by tag keeps the retained instance after recreation instead of
        // adding a second one.
        FacebookLoginFragment fragment = findFragment(fragmentManager);
        boolean isNewInstance = fragment == null;

        if (isNewInstance) {
            fragment = new FacebookLoginFragment();
            // commitNow attaches the fragment synchronously, so its login can call requireContext
            // straight away.
            fragmentManager.beginTransaction().add(fragment, "RxFacebookLogin").commitNow();
        }

        return fragment;
    }

    private FacebookLoginFragment findFragment(FragmentManager fragmentManager) {
        return (FacebookLoginFragment) fragmentManager.findFragmentByTag("RxFacebookLogin");
    }

    public Observable<LoginResult> login() {
        // Replacing the subject means a subscriber from an earlier login call no longer receives
        // results.
        lazyHelper.get().setResultSubject(PublishSubject.create());
        // The subscriber is on the subject before login runs, which may answer at once.
        return lazyHelper.get().getResultSubject()
                .mergeWith(Completable.fromAction(() -> lazyHelper.get().login()));
    }

    public static class LoginResult {
        private ContactMatchResult user;
        private CodedException error;

        public ContactMatchResult getUser() {
            return user;
        }

        public void setUser(ContactMatchResult user) {
            this.user = user;
        }

        public CodedException getError() {
            return error;
        }

        public void setError(CodedException error) {
            this.error = error;
        }
    }

    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }
}
