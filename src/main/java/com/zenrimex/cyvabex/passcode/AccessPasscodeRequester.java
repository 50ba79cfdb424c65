/*
 * Gets the answer to a passcode check as an Observable by attaching a
 * VerifyPasscodeDialogFragment, under a fixed tag, to an activity's support FragmentManager or to
 * a fragment's child FragmentManager. The provider finds that fragment by tag, or adds it with
 * commitNow, and caches it for the life of this requester. requestAccess installs a fresh
 * PublishSubject on the fragment and returns it, so the caller receives the next true or false
 * that the dialog emits.
 */
package com.zenrimex.cyvabex.passcode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class AccessPasscodeRequester {

    private ValueSupplier<VerifyPasscodeDialogFragment> provider;

    public AccessPasscodeRequester(FragmentActivity activity) {
        provider = createProvider(activity.getSupportFragmentManager());
    }

    public AccessPasscodeRequester(Fragment fragment) {
        provider = createProvider(fragment.getChildFragmentManager());
    }

    /**
     * Resolves the fragment lazily, once per requester; the synchronized getOrCreate makes
     * concurrent first calls share a single lookup or add.
     */
    private ValueSupplier<VerifyPasscodeDialogFragment> createProvider(final FragmentManager fragmentManager) {
        return new ValueSupplier<VerifyPasscodeDialogFragment>() {
            private VerifyPasscodeDialogFragment cached;

            @Override
            public VerifyPasscodeDialogFragment get() {
                return getOrCreate();
            }

            synchronized VerifyPasscodeDialogFragment getOrCreate() {
                if (cached == null) {
                    cached = findOrAddFragment(fragmentManager);
                }
                return cached;
            }
        };
    }

    /**
     * Reusing a fragment already under the tag keeps one verify dialog per FragmentManager.
     * commitNow adds it synchronously, so the fragment exists before requestAccess sets its
     * subject.
     */
    private VerifyPasscodeDialogFragment findOrAddFragment(FragmentManager fragmentManager) {
        VerifyPasscodeDialogFragment dialogFragment = findFragment(fragmentManager);
        boolean shouldAdd = dialogFragment == null;
        if (shouldAdd) {
            dialogFragment = new VerifyPasscodeDialogFragment();
            fragmentManager.beginTransaction()
                    .add(dialogFragment, "RxPCAccessPasscodePermissions")
                    .commitNow();
        }
        return dialogFragment;
    }

    private VerifyPasscodeDialogFragment findFragment(FragmentManager fragmentManager) {
        return (VerifyPasscodeDialogFragment) fragmentManager.findFragmentByTag("RxPCAccessPasscodePermissions");
    }

    /**
     * A new subject replaces any earlier one, so an earlier subscriber gets no further result.
     * Both get() calls return the same cached fragment. A PublishSubject does not replay, so the
     * returned Observable must be subscribed before the user answers.
     */
    public Observable<Boolean> requestAccess() {
        provider.get().setResultSubject(io.reactivex.subjects.PublishSubject.create());
        return provider.get().getResultSubject();
    }

    /**
     * Minimal version of the Supplier interface.
     *
     * @param <V> value type
     */
    @FunctionalInterface
    public interface ValueSupplier<V> {
        /**
         * Returns the value.
         *
         * @return the value
         */
        V get();
    }
}
