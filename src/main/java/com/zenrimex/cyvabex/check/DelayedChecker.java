/*
 * Debounces a check of an account string. Each call to check drops any pending request and posts a
 * new delayed message. When the delay ends, the handler cancels any running task and starts a
 * background AsyncTask, whose result goes to the latest listener on the main thread. The listener
 * field is shared by all tasks, so a later check or cancel redirects or drops the results of
 * earlier tasks.
 */
package com.zenrimex.cyvabex.check;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Message;

import com.zenrimex.cyvabex.common.WeakHandler;
import com.cyvabex.ui.UiUtils;

import java.util.concurrent.Executors;

public class DelayedChecker {

    public interface ResultListener {
        void onResult(String account, boolean valid);
    }

    private ResultListener listener;

    private AsyncTask<String, Void, Boolean> task;
    private CheckHandler handler = new CheckHandler(this);

    /**
     * The listener is cleared first, so a task that finishes later reports nothing. A message that
     * is already queued is not removed here, so it still starts a task, and that task's result is
     * discarded while the listener stays null.
     */
    public void cancel() {
        listener = null;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = null;
    }

    public void check(String account, long delayMs, ResultListener listener) {
        this.listener = listener;
        // Removing every queued message is what merges rapid calls into one. With a 500 ms delay,
        // calls at 0 ms and 300 ms leave only the second, which fires at 800 ms.
        handler.removeCallbacksAndMessages(null);
        // The handler only acts on what code 1, and obj carries the account to check.
        Message msg = Message.obtain(handler, 1, account);
        handler.sendMessageDelayed(msg, delayMs);
    }

    @SuppressLint("StaticFieldLeak")
    private void runCheck(final String account) {
        task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return checkValue(params);
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                onCheckResult(valid);
            }

            protected Boolean checkValue(String... params) {
                String email = params[0];
                return UiUtils.isValidInput(email);
            }

            protected void onCheckResult(Boolean valid) {
                super.onPostExecute(valid);
                if (listener != null) {
                    listener.onResult(account, valid);
                }
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool(), account);
    }

    private static class CheckHandler extends WeakHandler<DelayedChecker> {

        public CheckHandler(DelayedChecker ref) {
            super(ref);
        }

        @Override
        public void onHandleMessage(Message msg, DelayedChecker ref) {
            switch (msg.what) {
                case 1: {
                    // The previous task is cancelled so that only the newest one reports. With
                    // AsyncTask, a task cancelled before it finishes gets onCancelled instead of
                    // onPostExecute.
                    if (ref.task != null && !ref.task.isCancelled()) {
                        ref.task.cancel(true);
                    }
                    ref.runCheck((String) msg.obj);
                    break;
                }
            }
        }
    }

}
