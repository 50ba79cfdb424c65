/*
 * A route dialog builds two index-aligned lists once, in the constructor: the route values and the
 * labels shown for them. show() then wraps an AlertDialog in an Observable, so nothing is shown
 * until something subscribes, and each subscription builds and shows its own dialog. The row the
 * user taps is an index into both lists, which is how the label picked maps back to a route value.
 */
package com.zenrimex.cyvabex.outcall;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.cyvabex.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick where the call's audio plays: the given routes (0 receiver, 1 headset,
 * 2 speaker; receiver and speaker when none are given), then each connected Bluetooth device
 * (route 3). show() emits the picked route, or completes without one when the dialog is cancelled.
 */
public class OutCallRouteDialog {

    private static final int ROUTE_RECEIVER = 0;
    private static final int ROUTE_HEADSET = 1;
    private static final int ROUTE_SPEAKER = 2;
    private static final int ROUTE_BLUETOOTH = 3;

    private final Activity activity;
    /**
     * Always the same length as labels, with row i of the dialog meaning routes.get(i); several
     * Bluetooth rows all hold 3, so values can repeat.
     */
    private final List<Integer> routes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final int currentRoute;

    public OutCallRouteDialog(Activity activity, ArrayList<Integer> routes, ArrayList<String> deviceNames, int currentRoute) {
        this.activity = activity;
        this.currentRoute = currentRoute;
        // The fallback case: a null or empty list gives the routes [0, 2], labelled Receiver and
        // Speaker.
        List<Integer> offered = routes;
        if (offered == null || offered.isEmpty()) {
            offered = new ArrayList<>();
            offered.add(ROUTE_RECEIVER);
            offered.add(ROUTE_SPEAKER);
        }
        // An unknown value such as 7 is still offered and emitted as 7, but labelOf labels it
        // Receiver.
        for (Integer route : offered) {
            this.routes.add(route);
            labels.add(activity.getString(labelOf(route)));
        }
        // Each name adds one row with route 3; for example, the names ["A", ""] add two rows
        // labelled "A" and "Bluetooth".
        if (deviceNames != null) {
            for (String name : deviceNames) {
                this.routes.add(ROUTE_BLUETOOTH);
                labels.add(name == null || name.isEmpty() ? activity.getString(R.string.Bluetooth) : name);
            }
        }
    }

    /**
     * The default case covers receiver (0) and any value outside 1 to 3.
     */
    private static int labelOf(int route) {
        switch (route) {
            case ROUTE_HEADSET:
                return R.string.Headset;
            case ROUTE_SPEAKER:
                return R.string.Speaker;
            case ROUTE_BLUETOOTH:
                return R.string.Bluetooth;
            default:
                return R.string.Receiver;
        }
    }

    public Observable<Integer> show() {
        return Observable.create(emitter -> {
            // indexOf checks the first row holding currentRoute, so with several devices and
            // currentRoute 3 the first Bluetooth row is checked; a route not offered gives -1 and
            // no row checked.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(labels.toArray(new CharSequence[0]), routes.indexOf(currentRoute),
                            (d, which) -> {
                                // For routes [0, 2, 3], tapping row 2 emits 3 and then completes.
                                emitter.onNext(routes.get(which));
                                emitter.onComplete();
                                d.dismiss();
                            })
                    .setOnCancelListener(d -> emitter.onComplete())
                    .show();
            // Disposing the subscription dismisses a dialog that is still open.
            emitter.setCancellable(dialog::dismiss);
        });
    }
}
