package com.jalronia.download.config;

import com.jalronia.download.util.DownloadCounter;

/**
 * Derives the day's counts from the server's config and the local counters.
 */
public class ConfigManager {

    /** Counts again: the server's daily count for normal users less today's adds. */
    public static void refresh() {
        DownCount.remainingCount = Math.max(0, AppConfig.normalUserAddTaskCount - DownloadCounter.getCount());
        DownCount.counted = AppConfig.isReady();
    }
}
