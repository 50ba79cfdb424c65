/*
 * Same flow as ActivityFinisherNative, but calls the four-parameter finishActivity, whose extra
 * argument is a boolean. Token messages read the IBinder from a token field on obj; the other
 * three kinds carry the IBinder itself in obj. Every exception is printed and dropped, so a
 * runtime without this signature finishes nothing.
 */
package com.zenrimex.cyvabex.finish;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityFinisherNativeWithFlag implements ActivityFinisher {

    @Override
    public void onFinishTokenMessage(Message msg) {
        try {
            // Reads the IBinder from obj's token field; setAccessible allows reading it even
            // though it is not public.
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
            // Binder, activity and record messages are all handled alike, with obj cast straight
            // to IBinder.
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

    private void finishActivityByBinder(IBinder token) throws Exception {
        // 使用反射获取系统的 ActivityManagerNative 对象
        Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
        Method methodDefault = clazz.getDeclaredMethod("getDefault");
        Object iActivityManager = methodDefault.invoke(null);

        // 调用 ActivityManagerNative 对象的 finishActivity 方法
        Method methodFinishActivity = iActivityManager.getClass().
                getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, boolean.class);
        // Passes result code 0, null data and false for the extra flag.
        methodFinishActivity.invoke(iActivityManager, token, 0, null, false);
    }
}
