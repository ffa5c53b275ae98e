package com.jalronia.download.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the rows of the folder browsers.
 */
public class FileComparator implements Comparator<File> {
    /** Folders first, then by name. */
    public static final int FOLDERS_FIRST = 5;

    private final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File a, File b) {
        if (mode == FOLDERS_FIRST && a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
