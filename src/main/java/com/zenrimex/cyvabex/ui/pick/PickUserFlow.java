/*
 * Collects the pick screen's options in one Bundle and, on subscription, adds the pick fragment
 * over the activity's content and waits on RxBus for its result or back event. The first such
 * event removes the fragment. A result with persons is emitted, while a back event or an empty
 * pick ends the stream with no value. Constructors chain, each later one adding one more option
 * key to the same Bundle.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.RxBus;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pick screen (JTPickUserFragment) over the activity's content and emits the picked
 * persons. Closing the screen without a pick completes without a value. The button function
 * decides what the pick button does before the result is posted.
 */
public class PickUserFlow {
    private static final String TAG = "PickUserFlow";

    private final FragmentActivity activity;
    /**
     * Filled by the constructors and passed whole to JTPickUserFragment.newInstance; its keys are
     * the fragment's options.
     */
    private final Bundle args = new Bundle();

    /**
     * The given uids show as already picked and can't be changed.
     */
    public PickUserFlow(FragmentActivity activity, int type, ArrayList<String> disabledUids,
                        PickUserButtonClickFunction buttonClickFunction) {
        this.activity = activity;
        args.putInt("type", type);
        args.putStringArrayList("disabled_uids", disabledUids);
        args.putParcelable("button_click_function", buttonClickFunction);
    }

    public PickUserFlow(FragmentActivity activity, int type, String groupId,
                        PickUserButtonClickFunction buttonClickFunction) {
        this.activity = activity;
        args.putInt("type", type);
        args.putString("group_id", groupId);
        args.putParcelable("button_click_function", buttonClickFunction);
    }

    public PickUserFlow(FragmentActivity activity, int type, String groupId, boolean multipleMode,
                        PickUserButtonClickFunction buttonClickFunction) {
        this(activity, type, groupId, buttonClickFunction);
        args.putBoolean("multiple_mode", multipleMode);
    }

    public PickUserFlow(FragmentActivity activity, int type, String groupId, boolean multipleMode,
                        PickUserButtonClickFunction buttonClickFunction,
                        PickUserItemCheckFunction itemCheckFunction) {
        this(activity, type, groupId, multipleMode, buttonClickFunction);
        args.putParcelable("item_check_function", itemCheckFunction);
    }

    public Observable<List<Person>> show() {
        // Deferred so that the fragment is added only when the stream is subscribed, and again for
        // each new subscription.
        return Observable.defer(() -> {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // A transaction after the state is saved would throw IllegalStateException, so the
            // flow then completes at once without showing anything.
            if (fragmentManager.isStateSaved()) {
                return Observable.<List<Person>>empty();
            }
            JTPickUserFragment fragment = JTPickUserFragment.newInstance(args);
            // commitNow attaches the fragment before the bus subscription below is made.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment, TAG)
                    .commitNow();
            Observable<Object> closed = Observable.merge(
                    RxBus.getInstance().observeType(PickUserResultEvent.class),
                    RxBus.getInstance().observeType(PickUserBackEvent.class));
            return closed
                    .take(1)
                    .doOnNext(event -> remove(fragmentManager, fragment))
                    .filter(event -> event instanceof PickUserResultEvent
                            && !((PickUserResultEvent) event).persons.isEmpty())
                    .map(event -> ((PickUserResultEvent) event).persons);
        });
    }

    private static void remove(FragmentManager fragmentManager, JTPickUserFragment fragment) {
        // Skipped when the fragment is already gone or the state is saved, where commit would
        // throw.
        if (fragment.isAdded() && !fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }
}
