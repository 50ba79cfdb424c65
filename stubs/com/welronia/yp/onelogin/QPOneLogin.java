/* Stand-in for the Yunpian one-login SDK (carrier sign-in with SMS fallback). Set-up succeeds.
   Without a SIM card on mobile data no token is fetched in advance, and the one-login page is
   left by a user who cancels (errorCode -20301), unless a test sets a signed-in account; an SMS
   code is always sent, but checking one only succeeds for a test's signed-in account.
   Answers come on the main thread. This class must declare no anonymous classes: QPOneLogin$4 and
   QPOneLogin$5 are the SMS tasks the app's SMS page runs through execute().
   Test hook: setTestSignedIn(resultJson), e.g. {"status":200,"cid":"...","token":"..."}; null
   signs out. */
package com.welronia.yp.onelogin;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QPOneLogin {

    private static final QPOneLogin INSTANCE = new QPOneLogin();
    private static volatile String testSignedIn;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "QPOneLogin");
        thread.setDaemon(true);
        return thread;
    });

    /** Where the SMS page reports its outcome: the callback of the last requestToken. */
    QPResultCallback resultCallback;
    /** Lifecycle callbacks the SMS page forwards its own lifecycle to; none by default. */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public static QPOneLogin getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result JSON of a signed-in account, or null for none. */
    public static void setTestSignedIn(String resultJson) {
        testSignedIn = resultJson;
    }

    public void init(Context context, String appKey, QPResultCallback callback) {
        answer(callback, true, "{\"status\":200}");
    }

    public void preGetToken(QPResultCallback callback) {
        String account = testSignedIn;
        if (account != null) {
            answer(callback, true, "{\"status\":200}");
        } else {
            answer(callback, false, "{\"errorCode\":-20200,\"msg\":\"no SIM card on mobile data\"}");
        }
    }

    public void requestToken(OneLoginThemeConfig config, AbsQPResultCallback callback) {
        resultCallback = callback;
        String account = testSignedIn;
        if (account != null) {
            answer(callback, true, account);
        } else {
            answer(callback, false, "{\"errorCode\":-20301,\"msg\":\"the user left the one-login page\"}");
        }
    }

    public void dismissAuthActivity() {
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    void answer(final QPResultCallback callback, final boolean success, final String result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callback.onSuccess(result);
            } else {
                callback.onFail(result);
            }
        });
    }

    static String signedInAccount() {
        return testSignedIn;
    }
}
