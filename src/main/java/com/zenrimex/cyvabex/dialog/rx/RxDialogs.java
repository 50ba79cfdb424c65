/*
 * Builder gathers the confirm dialog's texts, its cancelable flag and two Parcelable functions
 * into one arguments Bundle. It takes the activity's fragment manager or a fragment's child
 * manager. show() defers all work to subscription time. Each subscriber gets a new
 * BasicConfirmDialogFragment with those arguments and a new PublishSubject. The subject is handed
 * to the fragment before the fragment is shown, so the fragment's answer reaches the returned
 * stream.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A confirm dialog (BasicConfirmDialogFragment) as a stream: show() emits true for the
 * positive button, false for the negative one or a cancel, then completes.
 */
public class RxDialogs {
    private static final String TAG = "RxDialogs";

    private final FragmentManager fragmentManager;
    private final Bundle args;

    private RxDialogs(FragmentManager fragmentManager, Bundle args) {
        this.fragmentManager = fragmentManager;
        this.args = args;
    }

    public Observable<Boolean> show() {
        return Observable.defer(() -> {
            PublishSubject<Boolean> result = PublishSubject.create();
            BasicConfirmDialogFragment fragment = new BasicConfirmDialogFragment();
            fragment.setArguments(args);
            fragment.setResultSubject(result);
            // Showing after state is saved commits a transaction that throws, so the stream then
            // completes empty and no dialog appears.
            if (fragmentManager.isStateSaved()) {
                return Observable.empty();
            }
            fragment.show(fragmentManager, TAG);
            return result;
        });
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();

        public Builder(FragmentActivity activity) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        public Builder(Fragment fragment) {
            // The child manager hosts the dialog inside this fragment, so the dialog is removed
            // together with the fragment.
            fragmentManager = fragment.getChildFragmentManager();
        }

        public Builder setTitle(String title) {
            // Each setter writes one fixed key, and a setter that is never called leaves its key
            // absent from the arguments.
            args.putString("extra_title", title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString("extra_summary", message);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString("extra_confirm", text);
            return this;
        }

        public Builder setNegativeText(String text) {
            args.putString("extra_cancel", text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean("extra_cancelable", cancelable);
            return this;
        }

        /**
         * Decides what the positive button does before the dialog closes.
         */
        public Builder setPositiveClickFunction(ConfirmDialogButtonClickFunction function) {
            // The function is stored as a Parcelable, so it stays in the fragment's arguments when
            // the fragment is recreated.
            args.putParcelable("button_click_function", function);
            return this;
        }

        /**
         * Supplies the list shown under the message.
         */
        public Builder setAdapterFunction(ConfirmDialogGetAdapterFunction function) {
            args.putParcelable("extra_get_adapter", function);
            return this;
        }

        public RxDialogs build() {
            return new RxDialogs(fragmentManager, args);
        }
    }
}
