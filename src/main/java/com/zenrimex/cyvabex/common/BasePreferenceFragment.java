package com.zenrimex.cyvabex.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.preference.PreferenceFragmentCompat;

import com.zenrimex.cyvabex.analytics.EventCallback;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.disposables.Disposable;

/**
 * Preference fragment base. Rx work bound here is disposed in onDestroyView, so subscriptions end
 * with the view rather than with the fragment.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements EventCallback {
    /**
     * The host activity must implement EventCallback; getActivity() is cast with no check.
     */
    @Override
    public void onEvent(String eventId, Bundle attributes) {
        ((EventCallback) getActivity()).onEvent(eventId, attributes);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        UiUtils.tintMenuIcons(getContext(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxDisposables.disposeAll(this);
    }

    public void bindLifecycle(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }
}
