/*
 * Receives callbacks from the jndcrash out-of-process crash daemon and logs them as errors: a
 * failed daemon start with its unwinder and error code, and the path of each saved crash report.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.utils.Logger;

import ru.ivanarh.jndcrash.NDCrashError;
import ru.ivanarh.jndcrash.NDCrashService;
import ru.ivanarh.jndcrash.NDCrashUnwinder;

public class NativeCrashService extends NDCrashService {

    private static final String TAG = "NativeCrashService";

    @Override
    protected void onDaemonStart(NDCrashUnwinder unwinder, String path, NDCrashError error) {
        // Only failures are logged; a start that returns ok stays silent.
        if (error != NDCrashError.ok) {
            Logger.error(TAG, "Couldn't start NDCrash out-of-process daemon with unwinder: "
                    + unwinder + ", error: " + error);
        }
    }

    @Override
    public void onCrash(String path) {
        Logger.error(TAG, "Crash report has been successfully saved: " + path);
    }

}
