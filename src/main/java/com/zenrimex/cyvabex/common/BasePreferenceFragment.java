/*
 * Preference screen base that forwards events to the host activity, tints options-menu icons and
 * gives callers two lifecycle hooks. Disposables registered through bindLifecycle are disposed in
 * onDestroyView. Bindings from bindUntilEvent follow a subject that emits DESTROY_VIEW at the
 * start of that same method.
 */
package com.zenrimex.cyvabex.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.preference.PreferenceFragmentCompat;

import com.zenrimex.cyvabex.analytics.EventCallback;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleBinder;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleBinding;
import com.cyvabex.ui.UiUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements EventCallback {
    /**
     * A PublishSubject does not replay, so only bindings subscribed before onDestroyView ever see
     * DESTROY_VIEW.
     */
    private final PublishSubject<FragmentEvent> lifecycleSubject = PublishSubject.create();

    /**
     * Requires an attached host activity that implements EventCallback, because getActivity() is
     * cast without a null or type check.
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
        // DESTROY_VIEW is emitted before super.onDestroyView, so bound streams end while the view
        // still exists; the registered disposables are disposed only after the view is torn down.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
        RxDisposables.disposeAll(this);
    }

    public void bindLifecycle(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }

    /**
     * The binding completes when the fragment emits the given lifecycle event; only DESTROY_VIEW
     * is emitted here.
     */
    public final <T> LifecycleBinding<T> bindUntilEvent(FragmentEvent event) {
        return LifecycleBinder.bindUntil(lifecycleSubject, event);
    }
}
