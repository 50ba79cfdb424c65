/*
 * Gets the result of setting a passcode as an Observable by attaching a SetPasscodeDialogFragment,
 * under its own fixed tag, to an activity's support FragmentManager or to a fragment's child
 * FragmentManager. The provider looks up or adds that fragment once and caches it. requestAccess
 * gives the fragment a fresh PublishSubject and returns it, so the caller receives true once a new
 * passcode is saved and false on cancel.
 */
package com.zenrimex.cyvabex.passcode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class SetPasscodeRequester {

    private ValueSupplier<SetPasscodeDialogFragment> provider;

    public SetPasscodeRequester(FragmentActivity activity) {
        provider = createProvider(activity.getSupportFragmentManager());
    }

    public SetPasscodeRequester(Fragment fragment) {
        provider = createProvider(fragment.getChildFragmentManager());
    }

    /**
     * The lookup is lazy and cached per requester; the synchronized getOrCreate stops two
     * concurrent first calls from adding two fragments through one provider.
     */
    private ValueSupplier<SetPasscodeDialogFragment> createProvider(final FragmentManager fragmentManager) {
        return new ValueSupplier<SetPasscodeDialogFragment>() {
            private SetPasscodeDialogFragment cached;

            @Override
            public SetPasscodeDialogFragment get() {
                return getOrCreate();
            }

            synchronized SetPasscodeDialogFragment getOrCreate() {
                if (cached == null) {
                    cached = findOrAddFragment(fragmentManager);
                }
                return cached;
            }
        };
    }

    /**
     * An existing fragment under the tag is reused, which keeps a single set dialog per
     * FragmentManager. commitNow makes the add synchronous, so the fragment is attached before its
     * subject is assigned.
     */
    private SetPasscodeDialogFragment findOrAddFragment(FragmentManager fragmentManager) {
        SetPasscodeDialogFragment dialogFragment = findFragment(fragmentManager);
        boolean shouldAdd = dialogFragment == null;
        if (shouldAdd) {
            dialogFragment = new SetPasscodeDialogFragment();
            fragmentManager.beginTransaction()
                    .add(dialogFragment, "RxPCSetPasscodePermissions")
                    .commitNow();
        }
        return dialogFragment;
    }

    private SetPasscodeDialogFragment findFragment(FragmentManager fragmentManager) {
        return (SetPasscodeDialogFragment) fragmentManager.findFragmentByTag("RxPCSetPasscodePermissions");
    }

    /**
     * Installing a new subject drops any earlier subscriber's link to this fragment. The result is
     * not replayed, so the returned Observable must be subscribed before the user finishes either
     * dialog.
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
