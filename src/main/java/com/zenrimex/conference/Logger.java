/*
 * Formats log lines and hands them to the core engine as LogEntry objects. Info lines get level 0
 * and the JCLogInfo prefix; error lines get level 1 and the JCLogError prefix.
 */
package com.zenrimex.conference;

import java.util.Locale;

public class Logger {
    /**
     * Fixed at 3 here, so both info and error are emitted; at 2 only error would be.
     */
    private static int logLevel = 3;

    public static void info(String tag, String format, Object... args) {
        if (logLevel == 3) {
            ConfMessages.LogEntry logEntry = new ConfMessages.LogEntry();
            logEntry.level = 0;
            logEntry.message = String.format(Locale.getDefault(), "JCLogInfo:%s %s", tag, String.format(Locale.getDefault(), format, args));
            SdkCoreEngine.getInstance().logMessage(logEntry);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (logLevel == 3 || logLevel == 2) {
            ConfMessages.LogEntry logEntry = new ConfMessages.LogEntry();
            logEntry.level = 1;
            logEntry.message = String.format(Locale.getDefault(), "JCLogError:%s %s", tag, String.format(Locale.getDefault(), format, args));
            SdkCoreEngine.getInstance().logMessage(logEntry);
        }
    }
}
