/*
 * Attaches a headless ScreenCapturePermissionFragment to a host fragment's child FragmentManager
 * and exposes consent as an Observable<Boolean>. The fragment is found by tag or added on first
 * use, then cached by a synchronized supplier. Each requestPermissions installs a fresh subject
 * before launching the request.
 */
package com.zenrimex.cyvabex.jtcamera.screen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class ScreenCapturePermissions {

    private Supplier<ScreenCapturePermissionFragment> permissionFragment;

    public ScreenCapturePermissions(Fragment fragment) {
        permissionFragment = createFragmentHolder(fragment.getChildFragmentManager());
    }

    private Supplier<ScreenCapturePermissionFragment> createFragmentHolder(FragmentManager fm) {
        return new Supplier<ScreenCapturePermissionFragment>() {
            private ScreenCapturePermissionFragment pf;

            @Override
            public synchronized ScreenCapturePermissionFragment get() {
                if (pf == null) {
                    pf = getOrCreateFragment(fm);
                }
                return pf;
            }
        };
    }

    private ScreenCapturePermissionFragment getOrCreateFragment(FragmentManager fm) {
        ScreenCapturePermissionFragment pf = findFragment(fm);
        boolean init = pf == null;
        if (init) {
            pf = new ScreenCapturePermissionFragment();
            // commitNow attaches the fragment synchronously, so it has a context before
            // requestPermission calls requireContext; a retained instance is found again by tag.
            fm.beginTransaction().add(pf, "RxScreenCapturePermissions").commitNow();
        }
        return pf;
    }

    private ScreenCapturePermissionFragment findFragment(FragmentManager fm) {
        return (ScreenCapturePermissionFragment) fm.findFragmentByTag("RxScreenCapturePermissions");
    }

    public Observable<Boolean> requestPermissions() {
        // A new subject per request, set first because failures inside requestPermission call
        // notifyResult before it returns.
        permissionFragment.get().setResultSubject(io.reactivex.subjects.PublishSubject.create());
        permissionFragment.get().requestPermission();
        return permissionFragment.get().getResultSubject();
    }

    @FunctionalInterface
    public interface Supplier<T> {
        T get();
    }
}
