/*
 * Builder puts the conference, title and confirm text into one Bundle and picks the fragment
 * manager, and build hands both to Rx. Rx.show waits for a subscription, then creates a new
 * ConfPickParticipantDialogFragment, gives it the Bundle and a new PublishSubject, and shows it
 * under TAG. That subject is the only way the fragment's result reaches the subscriber.
 */
package com.zenrimex.cyvabex.conf.dialog.select;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.ConfPickParticipantDialogFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Picks one participant of a conference (ConfPickParticipantDialogFragment) as a stream: show()
 * emits the participant confirmed, then completes; closing without a choice just completes.
 */
public class SelectParticipantDialog {

    /**
     * Fragment tag of the shown dialog; show never looks for one already showing, so two
     * subscriptions show two dialogs.
     */
    private static final String TAG = "SelectParticipantDialog";

    public static class Rx {

        private final FragmentManager fragmentManager;
        private final Bundle args;

        private Rx(FragmentManager fragmentManager, Bundle args) {
            this.fragmentManager = fragmentManager;
            this.args = args;
        }

        public Observable<ConfParticipant> show() {
            return Observable.defer(() -> {
                // A dialog can't be shown once the state is saved, so the subscriber just
                // completes and no dialog appears.
                if (fragmentManager.isStateSaved()) {
                    return Observable.empty();
                }
                PublishSubject<ConfParticipant> result = PublishSubject.create();
                ConfPickParticipantDialogFragment fragment = new ConfPickParticipantDialogFragment();
                // Every dialog shown by one Rx gets this same Bundle instance.
                fragment.setArguments(args);
                fragment.setResultSubject(result);
                fragment.show(fragmentManager, TAG);
                return result;
            });
        }

        public static class Builder {
            private final FragmentManager fragmentManager;
            private final Bundle args = new Bundle();

            /**
             * The dialog goes on the fragment's own manager, or on the activity's when no
             * fragment is given.
             */
            public Builder(Fragment fragment, FragmentActivity activity, ConfInfo confInfo, String title,
                           String confirm) {
                // activity is read only when fragment is null, so it may be null otherwise.
                fragmentManager = fragment != null ? fragment.getChildFragmentManager()
                        : activity.getSupportFragmentManager();
                args.putParcelable("conf_info", confInfo);
                args.putString("extra_title", title);
                args.putString("extra_confirm", confirm);
            }

            public Rx build() {
                return new Rx(fragmentManager, args);
            }
        }
    }
}
