package com.zenrimex.cyvabex.view.progressbtn;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Ties a LoadingButton to a screen's lifecycle, so its spinner stops when the screen is
 * destroyed.
 */
public class ProgressButtonManager {

    public static void bind(LifecycleOwner owner, LoadingButton button) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    button.hideLoading();
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}
