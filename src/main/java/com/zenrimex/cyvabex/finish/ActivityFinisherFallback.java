/*
 * Only token messages are handled; the other three callbacks are empty. The activity token is read
 * from msg.obj in up to three ways, each tried only when the previous one threw, with each failure
 * printed. The token then goes to finishActivity on the object returned by
 * ActivityManager.getService, called by reflection. A failure of all three ways is printed and
 * otherwise ignored.
 */
package com.zenrimex.cyvabex.finish;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * finish == invoke "finishActivity" in IActivityManager
 */
public class ActivityFinisherFallback implements ActivityFinisher {

    /**
     * Passed as the last finishActivity argument. 0 asks the system to finish only this activity,
     * not its task.
     */
    private static final int DONT_FINISH_TASK_WITH_ACTIVITY = 0;

    @Override
    public void onFinishTokenMessage(Message msg) {
        try {
            // First the direct ClientTransaction cast. Next comes a reflective getActivityToken
            // call, then a read of the mActivityToken field.
            tryFinishByRecord(msg);
        } catch (Throwable e1) {
            e1.printStackTrace();
            try {
                tryFinishByMethod(msg);
            } catch (Throwable e2) {
                e2.printStackTrace();
                try {
                    tryFinishByField(msg);
                } catch (Throwable e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFinishBinderMessage(Message msg) {
    }

    @Override
    public void onFinishActivityMessage(Message msg) {
    }

    @Override
    public void onFinishRecordMessage(Message msg) {
    }

    private void tryFinishByRecord(Message msg) throws Throwable {
        // Throws ClassCastException when obj is not a ClientTransaction, which sends control to
        // the next way.
        android.app.servertransaction.ClientTransaction targetRecord = (android.app.servertransaction.ClientTransaction) msg.obj;
        IBinder targetActivity = targetRecord.getActivityToken();

        finishActivityViaService(targetActivity);
    }

    private void tryFinishByField(Message msg) throws Throwable {
        final Object obj = msg.obj;
        Field fieldToken = obj.getClass().getDeclaredField("mActivityToken");
        finishActivityViaService((IBinder) fieldToken.get(obj));
    }

    private void tryFinishByMethod(Message msg) throws Throwable {
        final Object obj = msg.obj;
        // getDeclaredMethod only finds a method declared on obj's own class, not one it inherits.
        Method methodGetToken = obj.getClass().getDeclaredMethod("getActivityToken");
        finishActivityViaService((IBinder) methodGetToken.invoke(obj));
    }

    private void finishActivityViaService(final IBinder token) throws Exception {
        // getService is not public API, so it is found by reflection.
        Method mGetService = ActivityManager.class.getDeclaredMethod("getService");
        Object iActivityManager = mGetService.invoke(null);

        // Looked up on the runtime class of the returned object, with the four-parameter signature
        // (token, result code, data, flag).
        Method methodFinishActivity = iActivityManager.getClass().getDeclaredMethod("finishActivity",
                IBinder.class, int.class, Intent.class, int.class);
        methodFinishActivity.setAccessible(true);
        // Result code 0 and null data are passed, so no result Intent is sent back.
        methodFinishActivity.invoke(iActivityManager, token, 0, null, DONT_FINISH_TASK_WITH_ACTIVITY);
    }

}
