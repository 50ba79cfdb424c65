/* Stand-in for the jndcrash native crash reporter: the service the crash daemon runs in. Started by
   NDCrash, it reports the daemon as started; no native crash is ever caught on this JVM. */
package ru.ivanarh.jndcrash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NDCrashService extends Service {

    static final String EXTRA_REPORT_PATH = "report_path";
    static final String EXTRA_UNWINDER = "unwinder";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            NDCrashUnwinder unwinder = NDCrashUnwinder.values()[intent.getIntExtra(EXTRA_UNWINDER, 0)];
            onDaemonStart(unwinder, intent.getStringExtra(EXTRA_REPORT_PATH), NDCrashError.ok);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onDaemonStart(NDCrashUnwinder unwinder, String reportPath, NDCrashError result) {
    }

    public void onCrash(String reportPath) {
    }
}
