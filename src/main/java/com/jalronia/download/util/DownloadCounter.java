/*
 * Keeps a per-day download count in SpUtils, under "downloadCount" plus the local date, so each
 * new day starts from 0.
 */
package com.jalronia.download.util;

public class DownloadCounter {
    public static boolean increment() {
        return SpUtils.put("downloadCount" + TimeUtils.getCurrentDate(), getCount() + 1);
    }

    public static int getCount() {
        return (Integer) SpUtils.get("downloadCount" + TimeUtils.getCurrentDate(), 0);
    }
}
