/*
 * Receives media-button broadcasts and forwards each button release to the one callback set
 * through setCallback, passing how long the button was held. Only key releases are handled, so one
 * press yields one call, and the broadcast is then aborted.
 */
package com.zenrimex.cyvabex.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenrimex.cyvabex.utils.Logger;

import java.lang.ref.WeakReference;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Static and weak: setting a callback does not keep it alive, and setCallback(null) leaves a
     * reference whose get() is null, so events are then dropped.
     */
    private static WeakReference<MediaButtonCallback> callbackRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no live callback the intent is not examined at all.
        MediaButtonCallback callback = callbackRef != null ? callbackRef.get():null;
        if (callback == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            int keyCode = event.getKeyCode();
            // Hold time in milliseconds: a press down at 1000 and up at 1250 gives 250.
            long eventTime = event.getEventTime() - event.getDownTime();
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    Logger.info("MediaButtonReceiver", "KEYCODE_HEADSETHOOK");
                    callback.onHook(eventTime);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.info("MediaButtonReceiver", "KEYCODE_MEDIA_PLAY_PAUSE");
                    callback.onPlayPause(eventTime);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Logger.info("MediaButtonReceiver", "KEYCODE_MEDIA_PAUSE");
                    callback.onPause(eventTime);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Logger.info("MediaButtonReceiver", "KEYCODE_MEDIA_PLAY");
                    callback.onPlay(eventTime);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Logger.info("MediaButtonReceiver", "KEYCODE_MEDIA_PREVIOUS");
                    callback.onPrevious(eventTime);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Logger.info("MediaButtonReceiver", "KEYCODE_MEDIA_NEXT");
                    callback.onNext(eventTime);
                    break;
                default:
                    Logger.info("MediaButtonReceiver", "unknown keycode " + keyCode);
                    break;
            }
            // Runs for every key release, including unknown codes, so receivers of lower priority
            // do not get the ordered broadcast.
            abortBroadcast();
        }
    }

    public static void setCallback(MediaButtonCallback callback) {
        MediaButtonReceiver.callbackRef = new WeakReference<>(callback);
    }

    public interface MediaButtonCallback {
        void onHook(long eventTime);
        void onPlayPause(long eventTime);
        void onPause(long eventTime);
        void onPlay(long eventTime);
        void onPrevious(long eventTime);
        void onNext(long eventTime);
    }
}
