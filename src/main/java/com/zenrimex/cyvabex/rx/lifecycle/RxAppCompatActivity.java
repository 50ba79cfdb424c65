/*
 * Publishes each lifecycle callback of an AppCompatActivity as a LifecycleEvent on a
 * PublishSubject. bindUntilEvent hands that subject to LifecycleBinder, so that work stops when
 * the given event is emitted. A PublishSubject replays nothing, so a subscriber sees only the
 * events emitted after it subscribes.
 */
package com.zenrimex.cyvabex.rx.lifecycle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.subjects.PublishSubject;

public class RxAppCompatActivity extends AppCompatActivity {

    private final PublishSubject<LifecycleEvent> lifecycleSubject = PublishSubject.create();

    public final <T> LifecycleBinding<T> bindUntilEvent(LifecycleEvent event) {
        return LifecycleBinder.bindUntil(lifecycleSubject, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE, START and RESUME are emitted after the super call, once the activity has reached
        // that state.
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // PAUSE, STOP and DESTROY are emitted before the super call, so bound work ends while the
        // activity is still intact.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
