package com.zenrimex.cyvabex;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.cyvabex.ui.CallLauncher;

import io.reactivex.Observable;

/**
 * What the out-call screen asks about its notification and about the end of the call.
 */
final class CallHelper {

    private CallHelper() {
    }

    /**
     * The ongoing-call notification is posted when the user leaves the call screen and the app
     * may show notifications; not while the call screen itself is in view.
     */
    static boolean shouldPostNotification(Context context, boolean inCallScreen) {
        return !inCallScreen && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Emits when the call has to end from outside the screen: a regular phone call became active
     * (false: not ended by the user). The telephony listener is held until the subscription ends.
     */
    static Observable<Boolean> observeEndCall(Context context) {
        return Observable.create(emitter -> {
            CallLauncher.CallStateCallback callback = new CallLauncher.CallStateCallback() {
                @Override
                public void onCallActive() {
                    emitter.onNext(false);
                }

                @Override
                public void onCallInactive() {
                }
            };
            CallLauncher.addListener(callback);
            emitter.setCancellable(() -> CallLauncher.removeListener(callback));
        });
    }
}
