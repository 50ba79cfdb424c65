package com.zenrimex.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * File and app helpers of the SDK.
 */
class JCUtils {

    /** The SDK's own folder under the app's files, ending in a separator. */
    static String getSdkInfoDir(Context context) {
        String dir = context.getFilesDir().getAbsolutePath() + File.separator + "jcsdk" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The bytes of the file, or null when it cannot be read. */
    static byte[] getBytes(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** A new file path in dir with the given name prefix. */
    static String genFilePath(String dir, String prefix) {
        return new File(dir, prefix + "_" + UUID.randomUUID()).getAbsolutePath();
    }

    static boolean writeToFile(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
