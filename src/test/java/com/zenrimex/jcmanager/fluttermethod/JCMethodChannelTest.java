/*
 * Robolectric tests that send Dart-style method calls to the Flutter engine cached under
 * "jcmanager", on the JCChannelRegistrar.METHOD_CHANNEL channel. Each reply is appended to
 * answers: the result on success, "error " plus the code on error, and "notImplemented" otherwise.
 * Assertions read answers.get(0) as soon as call returns, so the reply is expected to be delivered
 * within invokeMethod.
 */
package com.zenrimex.jcmanager.fluttermethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenrimex.cyvabex.RoomyDeviceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

/** Dart's calls on the method channel that the app opens on its Flutter engine at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class JCMethodChannelTest {
    /**
     * JUnit makes a new test object for each test, so this list starts empty in every test.
     */
    private final List<Object> answers = new ArrayList<>();

    private void call(String method, Object arguments) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("jcmanager");
        // The app is expected to have cached the engine when it started; without it the test fails
        // here.
        assertNotNull(engine);
        new MethodChannel(engine.getDartExecutor(), JCChannelRegistrar.METHOD_CHANNEL).invokeMethod(method, arguments,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answers.add(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answers.add("error " + errorCode);
                    }

                    @Override
                    public void notImplemented() {
                        answers.add("notImplemented");
                    }
                });
    }

    @Test
    public void initOkAnswersFalseBeforeInitialize() {
        // No initialize call precedes this one, so initOk is expected to answer false.
        call("initOk", null);
        assertEquals(Boolean.FALSE, answers.get(0));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        call("noSuchMethod", null);
        assertEquals("notImplemented", answers.get(0));
    }
}
