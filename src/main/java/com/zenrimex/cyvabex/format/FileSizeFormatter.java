/*
 * Turns a byte count into display text; 1536 bytes reads "1.5 KB".
 */
package com.zenrimex.cyvabex.format;

import java.util.Locale;

/**
 * File sizes for display, in 1024 steps: "512 B", "1.5 KB", "12.0 MB".
 */
public class FileSizeFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        // Starting at -1 makes the first division land on KB; sizes past TB stay in TB.
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
