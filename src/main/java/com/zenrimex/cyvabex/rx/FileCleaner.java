package com.zenrimex.cyvabex.rx;

import java.io.File;

/**
 * Deletes the local copies of files once they are no longer needed.
 */
public class FileCleaner {

    /**
     * False when path is null or the file is missing or could not be removed.
     */
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
