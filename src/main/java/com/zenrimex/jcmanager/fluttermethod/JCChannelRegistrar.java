package com.zenrimex.jcmanager.fluttermethod;

import android.content.Context;

import com.zenrimex.jcmanager.jcinit.JCManager;
import com.zenrimex.jcmanager.utils.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens the two channels of the Flutter module on the host's messenger: Dart's method calls go to
 * JCMethodChannel, and while Dart listens, every JCManager event goes to JCEventChannel. The host
 * (the Flutter embedding) calls register once its engine is attached.
 */
public class JCChannelRegistrar {

    private static final String TAG = "JCChannelRegistrar";

    public static final String METHOD_CHANNEL = "jcmanager/method";
    public static final String EVENT_CHANNEL = "jcmanager/event";

    public static void register(BinaryMessenger messenger, final Context context) {
        LogUtil.i(TAG, "register");
        new MethodChannel(messenger, METHOD_CHANNEL).setMethodCallHandler(
                (call, result) -> JCMethodChannel.onMethodCall(call, result, context));
        new EventChannel(messenger, EVENT_CHANNEL).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                JCManager.getInstance().setEventChangeListener(event -> JCEventChannel.onSendEvent(events, event));
            }

            @Override
            public void onCancel(Object arguments) {
                // JCManager reads its listener without a null check, so the events are dropped
                // rather than the listener cleared.
                JCManager.getInstance().setEventChangeListener(event -> {
                });
            }
        });
    }
}
