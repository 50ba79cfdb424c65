/*
 * Small file helpers that write a string to a path, split or swap a file name's extension, rename
 * a file while keeping its extension, and queue files for the media scanner.
 */
package com.cyvabex.ui;

import android.media.MediaScannerConnection;

import com.zenrimex.cyvabex.App;

import java.io.File;
import java.io.PrintStream;

public class FileUtil {

    public static void writeStringToFile(String path, String text) {
        try {
            try (PrintStream ps = new PrintStream(path)) {
                ps.append(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the extension returned by getExtension, dot included. Returns the target File whether
     * or not renameTo succeeded, so callers must check it themselves.
     */
    public static File renameBaseName(File file, String baseName) {
        String path = file.getParent();
        String extension = getExtension(file);
        File out = new File(path + File.separator + baseName + extension);
        file.renameTo(out);
        return out;
    }

    /**
     * Returns the text from the last dot onward, dot included: "a.tar.gz" gives ".gz", and a name
     * without a dot gives an empty string.
     */
    public static String getExtension(File file) {
        String path = file.getName();
        String extension = "";
        if (path.contains(".")){
            extension = path.substring(path.lastIndexOf("."), path.length());
        }
        return extension;
    }

    public static String replaceExtension(String src, String newExtension) {
        int lastDotIndex = src.lastIndexOf(".");
        if (lastDotIndex >= 0) {
            int lastSlashIndex = src.lastIndexOf(File.separator);
            // A dot before the last separator belongs to a directory. So "/d.x/a" with "png" gives
            // "/d.x/a.png", while "/d/a.jpg" gives "/d/a.png".
            if (lastSlashIndex < lastDotIndex) {
                src = src.substring(0, lastDotIndex);
            }
        }
        return src + "." + newExtension;
    }

    public static void scanMediaFiles(File... files) {
        if (files == null) return;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(App.getInstance(), paths, null, null);
    }

}
