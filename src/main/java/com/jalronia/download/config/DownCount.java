package com.jalronia.download.config;

/**
 * How many tasks a normal user may still add today. Until the server's config has loaded the
 * count is taken anew on each read; after that it is kept until ConfigManager.refresh.
 */
public class DownCount {
    static int remainingCount;
    static boolean counted = false;

    public static int getRemainingCount() {
        if (!counted) {
            ConfigManager.refresh();
        }
        return remainingCount;
    }
}
