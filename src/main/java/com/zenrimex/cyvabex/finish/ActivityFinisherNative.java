/*
 * Finishes activities through ActivityManagerNative.getDefault(), using the three-parameter
 * finishActivity(token, result code, data). Token messages hold an object whose token field is the
 * IBinder; the other three kinds carry the IBinder itself in obj. Every exception, including a
 * wrong cast or a missing class or method, is printed and dropped.
 */
package com.zenrimex.cyvabex.finish;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityFinisherNative implements ActivityFinisher {

    @Override
    public void onFinishTokenMessage(Message msg) {
        try {
            // The token lives in a field named token on obj's class, so setAccessible is needed to
            // read it.
            Field fieldToken = msg.obj.getClass().getDeclaredField("token");
            fieldToken.setAccessible(true);
            Object obj = fieldToken.get(msg.obj);
            finishActivityByBinder((IBinder) obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishBinderMessage(Message msg) {
        try {
            finishActivityByBinder((IBinder) msg.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishActivityMessage(Message msg) {
        try {
            // Binder, activity and record messages are all treated alike: obj must already be the
            // IBinder.
            IBinder token = (IBinder) msg.obj;
            finishActivityByBinder(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishRecordMessage(Message msg) {
        try {
            IBinder token = (IBinder) msg.obj;
            finishActivityByBinder(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.forName or getDeclaredMethod throws when the runtime lacks this class or signature,
     * and the callers print that error.
     */
    private void finishActivityByBinder(IBinder token) throws Exception {
        // 使用反射获取系统的 ActivityManagerNative 对象
        Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
        Method methodDefault = clazz.getDeclaredMethod("getDefault");
        Object iActivityManager = methodDefault.invoke(null);

        // 调用 ActivityManagerNative 对象的 finishActivity 方法
        Method methodFinishActivity = iActivityManager.getClass().
                getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class);
        // Result code 0 and null data mean no result is delivered back.
        methodFinishActivity.invoke(iActivityManager, token, 0, null);
    }
}
