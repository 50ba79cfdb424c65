/*
 * Reports free bytes on the filesystem that holds the app's files directory and compares them with
 * a 50 MB floor.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Check storage space on device
 */
public class StorageSpaceUtils {
    // 50M bytes
    private static long MIN_FREE_BYTES = 50 * 1024 * 1024;
    private static String TAG = "StorageSpaceUtils";

    private static long availableBytesAt(String path) {
        StatFs stat = new StatFs(path);
        stat.restat(path);
        // Casting to long before multiplying keeps the product from overflowing int; for example,
        // 100,000 blocks × 4,096 gives 409,600,000 bytes.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static long availableBytes(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        // A missing files directory is logged and counted as 0 free bytes, which hasEnoughSpace
        // treats as too little.
        if (!new File(path).exists()) {
            Logger.error(TAG, path + " not exist. Check fail.");
            return 0;
        }
        return availableBytesAt(path);
    }

    public static boolean hasEnoughSpace(Context context) {
        long freeSpeed =  availableBytes(context);
        // The test is strict, so exactly 52,428,800 bytes free is not enough.
        return freeSpeed > MIN_FREE_BYTES;
    }
}
