package com.zenrimex.cyvabex.rx.lifecycle;

import androidx.fragment.app.Fragment;

import io.reactivex.subjects.PublishSubject;

/**
 * A fragment that sends its teardown as FragmentEvents, the fragment counterpart of
 * RxAppCompatActivity.
 */
public class RxFragment extends Fragment {

    private final PublishSubject<FragmentEvent> lifecycleSubject = PublishSubject.create();

    /**
     * The binding completes when the fragment emits the given lifecycle event.
     */
    public final <T> LifecycleBinding<T> bindUntilEvent(FragmentEvent event) {
        return LifecycleBinder.bindUntil(lifecycleSubject, event);
    }

    /**
     * As in RxAppCompatActivity, teardown events are sent before calling super.
     */
    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }
}
