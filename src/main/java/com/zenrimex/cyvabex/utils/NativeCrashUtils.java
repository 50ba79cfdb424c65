/*
 * Sets up out-of-process native crash capture and, on a later call, reports any crash that was
 * captured. initNativeCrash gives NDCrash a temporary ".nctmp" path inside a nativeCrash log
 * folder. reportNativeCrash later renames such files to ".nclog". Only when at least one was found
 * does it delete the fixed-name report files, prune the folder to five entries and send a feedback
 * upload. Both entry points first resolve the shared static crashDir through ensureCrashDir, which
 * every path helper depends on.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;

import com.zenrimex.cyvabex.NativeCrashService;
import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import ru.ivanarh.jndcrash.NDCrash;
import ru.ivanarh.jndcrash.NDCrashError;
import ru.ivanarh.jndcrash.NDCrashUnwinder;

public class NativeCrashUtils {

    /**
     * Set once by ensureCrashDir and never reset. It stays null until then, so the path helpers
     * must run after that call.
     */
    private static String crashDir;

    public static void initNativeCrash(Context context) {
        // Must come first, because getCrashTmpFilePath concatenates crashDir, which is still null
        // on the first call.
        ensureCrashDir(context);

        final String unwindLogPath = getCrashTmpFilePath(context);

        NDCrashUnwinder backend = NDCrashUnwinder.libunwind;

        // Catching Throwable rather than Exception also covers Errors raised from the native side.
        // A failure here is only reported, and start-up continues.
        try {
            NDCrashError error = NDCrash.initializeOutOfProcess(
                    context, unwindLogPath, backend, NativeCrashService.class);
            if (error != NDCrashError.ok) {
                Logger.error("NativeCrashUtils", "NDCrash OutOfProcess initialization failed:" + error);
            }
        } catch (Throwable e) {
            Logger.reportNonFatal("NDCrash.initializeOutOfProcess failed:" + e.getMessage());
        }
    }

    public static void reportNativeCrash(Context context) {
        // Directory setup and renaming run on an io thread. From the filter onward, every step
        // runs on the main thread, including the feedback upload. The filter ends the chain when
        // no ".nctmp" file was found. A feedback code other than ZOK becomes an error, which is
        // logged and then swallowed by onErrorResumeNext, so subscribe() without an error handler
        // never receives it.
        Observable.just(context)
                .observeOn(Schedulers.io())
                .doOnNext(NativeCrashUtils::ensureCrashDir)
                .map(NativeCrashUtils::checkNativeCrashFiles)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(NativeCrashUtils::isCrashPending)
                .doOnNext(NativeCrashUtils::clearCrashFiles)
                .doOnNext(NativeCrashUtils::trimCrashLogFiles)
                .map(NativeCrashUtils::sendNativeCrashFeedback)
                .doOnNext(NativeCrashUtils::checkFeedbackResult)
                .doOnError(NativeCrashUtils::logFeedbackFailure)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static Boolean checkNativeCrashFiles(Context context) throws Exception {
        return renamePendingCrashFiles();
    }

    private static boolean isCrashPending(Boolean crashed) throws Exception {
        return crashed;
    }

    private static void clearCrashFiles(Boolean crashed) throws Exception {
        deleteCrashReports();
    }

    private static void trimCrashLogFiles(Boolean crashed) throws Exception {
        trimOldCrashLogs();
    }

    private static Integer sendNativeCrashFeedback(Boolean value) throws Exception {
        return MtcDiagnostics.sendFeedback(0, false, "nativeCrashOccurred", "nativeCrash");
    }

    private static void checkFeedbackResult(Integer code) throws Exception {
        if (code != Mtc.ZOK) {
            throw Exceptions.propagate(new CodedException());
        }
        Logger.info("NativeCrashUtils", "feedbackNativeCrash success");
    }

    private static void logFeedbackFailure(Throwable t) throws Exception {
        Logger.error("NativeCrashUtils", "feedbackNativeCrash failed:" + t.getMessage());
    }

    private static String getCrashTmpFilePath(Context context) {
        return crashDir + File.separatorChar
                + MtcDiagnostics.buildArchiveName(context, false, "nativeCrash", ".nctmp");
    }

    /**
     * Returns true if at least one ".nctmp" file was listed. The boolean result of renameTo does
     * not affect that answer.
     */
    private static boolean renamePendingCrashFiles() {
        boolean exists = false;
        File dir = new File(crashDir);
        String[] files = dir.list();
        if (files != null) {
            for (String filepath : files) {
                if (filepath.endsWith(".nctmp")) {
                    final File file = new File(dir.getPath(), filepath);
                    // replace swaps every occurrence of ".nctmp" in the name, so "a.nctmp" becomes
                    // "a.nclog".
                    String filename = filepath.replace(".nctmp", ".nclog");
                    File newFile = new File(dir.getPath(), filename);
                    file.renameTo(newFile);
                    exists = true;
                }
            }
        }
        return exists;
    }

    private static void trimOldCrashLogs() {
        String[] files = new File(crashDir).list();
        // Every name in the folder becomes a record here, so each one goes through
        // parseCrashTimestamp.
        if (files != null && files.length > 5) {
            List<NativeCrashRecord> nativeCrashRecords = com.google.common.collect.Lists.newArrayList();
            for (String file : files) {
                nativeCrashRecords.add(new NativeCrashRecord(parseCrashTimestamp(file), file));
            }
            trimCrashLogs(nativeCrashRecords);
        }
    }

    // Deletes the oldest records until at most 5 remain.
    private static void trimCrashLogs(List<NativeCrashRecord> records) {
        // Each pass finds the smallest timestamp, with ties going to the earliest index, deletes
        // that file and recurses. With 7 records it deletes two files over two passes and stops at
        // 5.
        if (records.size() > 5) {
            long min = Long.MAX_VALUE;
            int index = 0;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).timestamp < min) {
                    min = records.get(i).timestamp;
                    index = i;
                }
            }
            new File(crashDir, records.get(index).fileName).delete();
            records.remove(index);
            trimCrashLogs(records);
        }
    }

    /**
     * The name is split on "_" and the third and fourth pieces are joined before parsing, so
     * "p_q_12_34_r" gives 1234. A name with fewer than four pieces throws
     * ArrayIndexOutOfBoundsException.
     */
    private static long parseCrashTimestamp(String filename) {
        final String[] temp = filename.split("_");
        return Long.valueOf(temp[2] + temp[3]);
    }

    /**
     * Only the first call computes crashDir, and later calls keep that path even with another
     * context. mkdirs failures are printed and otherwise ignored.
     */
    private static void ensureCrashDir(Context context) {
        if (crashDir == null) {
            crashDir = MtcDelegate.getLogDir(context) + File.separatorChar + "nativeCrash";
            try {
                File crashDirFile = new File(crashDir);
                if (!crashDirFile.exists()) {
                    crashDirFile.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a crash file name with the timestamp parsed from it, so that trimCrashLogs can pick
     * the oldest.
     */
    private static class NativeCrashRecord {

        private long timestamp;
        private String fileName;

        NativeCrashRecord(long timestamp, String fileName) {
            this.timestamp = timestamp;
            this.fileName = fileName;
        }
    }


    /**
     * Removes the two fixed-name report files from the crash folder when present. This runs only
     * after a pending crash was found.
     */
    private static void deleteCrashReports() {
        File crashFile = new File(getLegacyCrashPath());
        if (crashFile.exists()) {
            crashFile.delete();
        }
        File feedbackFile = new File(getLegacyFeedbackPath());
        if (feedbackFile.exists()) {
            feedbackFile.delete();
        }
    }

    @Deprecated
    private static String getLegacyCrashPath() {
        return crashDir + File.separatorChar + "nativeCrash.txt";
    }

    @Deprecated
    private static String getLegacyFeedbackPath() {
        return crashDir + File.separatorChar + "nativeCrashFeedback.txt";
    }
}
