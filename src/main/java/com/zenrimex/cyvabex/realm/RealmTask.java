package com.zenrimex.cyvabex.realm;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;

import java.util.Objects;

import io.realm.Realm;

/**
 * Opens a Realm for one run and always closes it, even when the task fails.
 */
public abstract class RealmTask<T> implements Runnable {

    protected Realm realm;
    protected Context context;
    protected String taskName;
    protected T data;

    /**
     * Creates a task that opens a realm instance to perform a database operation.
     *
     * @param taskName describes the task; it appears in the failure log.
     * @param data     data as parameter when you execute your operation.
     */
    protected RealmTask(String taskName, T data) {
        // Uses the application instance as the context.
        this(taskName, App.getInstance(), data);
    }

    protected RealmTask(String taskName, Context context, T data) {
        this.taskName = Objects.requireNonNull(taskName);
        this.context = context;
        this.data = data;
    }


    @Override
    public void run() {
        // Opening the Realm is inside the try, so a failure to open is logged like a task failure.
        try {
            realm = RealmHelper.getRealm();
            execute(data);
        } catch (Throwable e) {
            Logger.errorWithException("RealmRunnable", "Task(" + taskName + ") execute fail", e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * this.realm is open only while this runs; objects read from it must not be used after it
     * returns.
     */
    protected abstract void execute(T data);
}
