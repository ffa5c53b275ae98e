package com.norvetra.download.util;

import java.util.Locale;

/**
 * Byte counts as text: B, KB, MB, GB or TB, two decimals above bytes (1536 gives "1.50 KB").
 */
public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }
}
