/*
 * Builder collects a title, a hint, button texts, a length limit, the starting text and a
 * Parcelable confirm function into one arguments Bundle for an activity's fragment manager. show()
 * does its work per subscription. Each subscriber gets a new EditTextDialogFragment with those
 * arguments and a new PublishSubject. The subject is set on the fragment before the fragment is
 * shown, and that subject is the stream returned.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.dialog.EditTextDialogFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A text input dialog (EditTextDialogFragment) as a stream: show() emits the entered text when
 * the dialog is confirmed, "" when it is cancelled, then completes when it is dismissed.
 */
public class RxEditTextDialogs {
    private static final String TAG = "RxEditTextDialogs";

    private final FragmentManager fragmentManager;
    private final Bundle args;

    private RxEditTextDialogs(FragmentManager fragmentManager, Bundle args) {
        this.fragmentManager = fragmentManager;
        this.args = args;
    }

    public Observable<String> show() {
        return Observable.defer(() -> {
            // A new subject for each subscription keeps the answers of separate dialogs apart.
            PublishSubject<String> result = PublishSubject.create();
            EditTextDialogFragment fragment = new EditTextDialogFragment();
            fragment.setArguments(args);
            fragment.setResultSubject(result);
            // Showing after state is saved would throw, so the stream completes empty and no
            // dialog appears.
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

        public Builder setTitle(String title) {
            args.putString("extra_title", title);
            return this;
        }

        public Builder setHint(String hint) {
            args.putString("extra_hint", hint);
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

        public Builder setMaxLength(int maxLength) {
            // The limit is stored as an int under its own key, and without this call the key is
            // absent from the arguments.
            args.putInt("extra_max_length", maxLength);
            return this;
        }

        /**
         * The text the input starts with.
         */
        public Builder setText(String text) {
            args.putString("extra_text_default", text);
            return this;
        }

        /**
         * Decides what the positive button does with the text before the dialog closes.
         */
        public Builder setPositiveClickFunction(EditTextDialogConfirmClickFunction function) {
            // The function is kept as a Parcelable in the arguments, so it is restored with the
            // rest of them when the fragment is recreated.
            args.putParcelable("button_confirm_click_function", function);
            return this;
        }

        public RxEditTextDialogs build() {
            return new RxEditTextDialogs(fragmentManager, args);
        }
    }
}
