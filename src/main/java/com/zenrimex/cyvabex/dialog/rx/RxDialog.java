/*
 * Wraps ShareDialog.showShareSheet in an Observable, built through Builder from an activity or
 * from a fragment's activity. Each subscription shows its own sheet and forwards each target code
 * the sheet reports. The stream completes when the sheet is dismissed, or at once when no sheet
 * comes back. bindTo ties such a stream to a FragmentActivity: destroyed() turns the ON_DESTROY
 * lifecycle event into a completing CompletableSubject, and takeUntil ends the stream on it.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareParams;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.CompletableSubject;

/**
 * The share sheet (ShareDialog) as a stream: show() emits the code of each share target the
 * user picks, once its share has started, and completes when the sheet closes.
 */
public class RxDialog {
    private final Activity activity;
    private final String title;
    private final ShareParams params;

    private RxDialog(Activity activity, String title, ShareParams params) {
        this.activity = activity;
        this.title = title;
        this.params = params;
    }

    public Observable<Integer> show() {
        return Observable.create(emitter -> {
            BottomSheetDialog dialog = ShareDialog.showShareSheet(activity, title, params, null, emitter::onNext);
            if (dialog == null) {
                // Sent straight to the system chooser; there is no sheet to wait for.
                emitter.onComplete();
                return;
            }
            dialog.setOnDismissListener(d -> emitter.onComplete());
        });
    }

    /**
     * Ends the stream when the activity is destroyed, and drops its errors.
     */
    public static <T> ObservableTransformer<T, T> bindTo(FragmentActivity activity) {
        // The completable never emits an item, so takeUntil reacts to its completion. An error
        // from upstream becomes a plain completion.
        return upstream -> upstream
                .takeUntil(destroyed(activity).toObservable())
                .onErrorResumeNext(Observable.empty());
    }

    private static CompletableSubject destroyed(LifecycleOwner owner) {
        CompletableSubject destroyed = CompletableSubject.create();
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself once it fires, so afterwards the lifecycle holds
                    // no reference to the subject.
                    source.getLifecycle().removeObserver(this);
                    destroyed.onComplete();
                }
            }
        });
        return destroyed;
    }

    public static class Builder {
        private final Activity activity;
        private final String title;
        private final ShareParams params;

        public Builder(Activity activity, String title, ShareParams params) {
            this.activity = activity;
            this.title = title;
            this.params = params;
        }

        public Builder(Fragment fragment, String title, ShareParams params) {
            // requireActivity throws when the fragment is not attached, so this constructor needs
            // an attached fragment.
            this(fragment.requireActivity(), title, params);
        }

        public RxDialog build() {
            return new RxDialog(activity, title, params);
        }
    }
}
