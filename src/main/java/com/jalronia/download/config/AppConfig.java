/*
 * Every member is static, so the values are shared process-wide. On first use, the static block
 * derives the five download folders from the stored path and reads seven server-config values back
 * from SpUtils. save writes those seven back and marks the config as loaded. Each setting getter
 * asks SpUtils again on every call rather than caching, and each setter writes straight through,
 * so the next read anywhere sees a change.
 */
package com.jalronia.download.config;

import android.os.Environment;

import com.jalronia.download.util.SpUtils;

import java.io.File;

/**
 * The app's configuration. Constants are fixed here; the public fields without a setter are the
 * values the server's config sets (filled by manager.UpdateChecker, kept by save); the settings the
 * user changes persist through SpUtils, which E4Aapplication opens before this class is first used.
 */
public class AppConfig {

    // Fixed values
    public static final String ENGINE_VERSION = "1.0.0";
    public static final String LELINK_APP_ID = "YOUR_LELINK_APP_ID";
    public static final String LELINK_APP_SECRET = "YOUR_LELINK_APP_SECRET";
    /** Colour of the confirm buttons where the theme colour resource cannot be read (#RRGGBB). */
    public static String themeColor = "#2196F3";
    public static String helpFeedbackUrl = "http://help.example/";
    public static String contactUrl = "http://contact.example/";
    public static String wifiOnlyTip = "已开启仅WiFi下载，当前不是WiFi网络";
    public static String lowBatteryTip = "电量过低，已暂停下载";
    public static String downloadLimitMessage = "下载已受限";
    public static String countLimitMessage = "同时下载的任务数已达上限";
    /** Task names are stored Base64-encoded when set. */
    public static boolean encodeBase64 = false;
    public static boolean canDownloadWhenLimited = false;
    public static int maxRetries = 3;
    /**
     * Default of getTaskLimit while no limit is stored, read at each call.
     */
    public static int freeTaskLimit = 3;
    public static int maxTaskLimit = 10;
    /** Version whose settings migrateVersionConfig stores. */
    public static int upgradeVersion = 20;

    /** The server's domain; the host check replaces the default with the host that answers. */
    public static String domain = "config-host.example";

    // Folders, each ending in "/"
    public static String dataDir = Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Built from dataDir once, at class load, so it does not follow setDownloadPath.
     */
    public static String databaseDir = dataDir + "JalroniaDownload/database/";
    /**
     * These five are set by setFolders, first in the static block and again by setDownloadPath.
     */
    public static String downloadDir;
    public static String torrentDir;
    public static String playerDir;
    public static String magnetSaveDir;
    public static String offlineSaveDir;

    // State of the device, as far as it is known
    public static boolean isWifi = false;
    /**
     * Starts at 100 until a reading is set.
     */
    public static int batteryLevel = 100;

    // Set by the server's config (UpdateChecker)
    public static String downUrl = "";
    /**
     * downloadType and parseFileListType start from their stored values, read in the static block,
     * until the server's config replaces them.
     */
    public static int downloadType;
    public static int parseFileListType;
    public static String testMagnet = "";
    public static String qqGroup = "";
    public static boolean openInterAd;
    public static boolean openRewardVideoAd;
    public static String adTips = "";
    public static String shareTips = "";
    public static String shareContent = "";
    public static String offlineNormalTips = "";
    public static String offlineVipTips = "";
    public static String offlineSvipTips = "";
    public static String noteNormalTips = "";
    public static String noteVipTips = "";
    public static String userVipTips = "";
    public static String addTaskBuyVipTips = "";
    public static String addTaskPlayerBuyVipTips = "";
    public static int normalUserAddTaskCount;
    public static String addFileBuyVipTips = "";
    public static String uploadCloudBuyVipTips = "";
    public static String paySucceedCopyText = "";
    public static String paySucceedTipsText = "";
    public static boolean offlineStart;
    public static int offlineNormalCount;
    public static int offlineVipCount;
    public static int offlineSvipCount;

    /**
     * False at every process start; only save sets it, and isReady reports it.
     */
    private static boolean loaded = false;

    static {
        // The folders are set first; an empty or missing stored path falls back to dataDir plus
        // "JalroniaDownload/".
        String path = (String) SpUtils.get("downloadPath", "");
        setFolders(path == null || path.isEmpty() ? dataDir + "JalroniaDownload/" : path);
        Boolean start = (Boolean) SpUtils.get("offlineStart", false);
        // A null answer counts as false.
        offlineStart = start != null && start;
        // The six counts and types go through getInt, so each is 0 when nothing is stored.
        normalUserAddTaskCount = getInt("normalUserAddTaskCount", 0);
        offlineNormalCount = getInt("offlineNormalCount", 0);
        offlineVipCount = getInt("offlineVipCount", 0);
        offlineSvipCount = getInt("offlineSvipCount", 0);
        downloadType = getInt("downloadType", 0);
        parseFileListType = getInt("parseFileListType", 0);
    }

    private static void setFolders(String path) {
        // Adds the trailing slash if it is missing, so "/sdcard/Dl" gives downloadDir
        // "/sdcard/Dl/" and torrentDir "/sdcard/Dl/torrent/"; every folder ends in "/".
        downloadDir = path.endsWith("/") ? path : path + "/";
        torrentDir = downloadDir + "torrent/";
        playerDir = downloadDir + "player/";
        magnetSaveDir = downloadDir + "bt/";
        offlineSaveDir = downloadDir + "files/";
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        Object value = SpUtils.get(key, defaultValue);
        // A null answer gives the default; a value of another type stored under the key makes the
        // cast throw.
        return value == null ? defaultValue : (Boolean) value;
    }

    private static int getInt(String key, int defaultValue) {
        Object value = SpUtils.get(key, defaultValue);
        // The same rule for integers: null gives the default, and a non-Integer value throws.
        return value == null ? defaultValue : (Integer) value;
    }

    /**
     * Keeps the counts and switches of the server's config for the next start; the server's config
     * counts as loaded from now on. With notify, the config-loaded event is posted too.
     */
    public static void save(boolean notify) {
        // These are the same seven keys the static block reads, so the next start begins with
        // these values.
        SpUtils.put("offlineStart", offlineStart);
        SpUtils.put("normalUserAddTaskCount", normalUserAddTaskCount);
        SpUtils.put("offlineNormalCount", offlineNormalCount);
        SpUtils.put("offlineVipCount", offlineVipCount);
        SpUtils.put("offlineSvipCount", offlineSvipCount);
        SpUtils.put("downloadType", downloadType);
        SpUtils.put("parseFileListType", parseFileListType);
        // Set whether or not notify is given.
        loaded = true;
        if (notify) {
            // Sticky, so a subscriber that registers later still receives the last
            // ConfigLoadedEvent.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new com.jalronia.download.event.ConfigLoadedEvent());
        }
    }

    /** Both agreements are accepted. */
    public static boolean isInitialized() {
        // Reads both flags from SpUtils on every call; false until both setters have stored true.
        return isLawAccepted() && isPrivacyAccepted();
    }

    /** The server's config has been loaded in this run. */
    public static boolean isReady() {
        return loaded;
    }

    public static boolean isLawAccepted() {
        return getBoolean("law", false);
    }

    /**
     * Writes only the law flag; isInitialized needs the privacy flag too.
     */
    public static void setLawAccepted(boolean accepted) {
        SpUtils.put("law", accepted);
    }

    public static boolean isPrivacyAccepted() {
        return getBoolean("privacy", false);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        SpUtils.put("privacy", accepted);
    }

    /** The new-user trial download has not been offered yet. */
    public static boolean isTestPending() {
        // Defaults to true, so the offer stays pending until setTestPending(false) is stored.
        return getBoolean("testPending", true);
    }

    public static void setTestPending(boolean pending) {
        SpUtils.put("testPending", pending);
    }

    public static int getStoredVersion() {
        // 0 when no version has been stored.
        return getInt("storedVersion", 0);
    }

    public static void saveStoredVersion(int version) {
        SpUtils.put("storedVersion", version);
    }

    public static String getDownloadPath() {
        return downloadDir;
    }

    /** Takes a folder that exists or can be made and is writable; the folders follow it. */
    public static boolean setDownloadPath(String path) {
        if (path == null || path.isEmpty()) {
            // Null or empty is rejected, and nothing changes.
            return false;
        }
        File dir = new File(path);
        // && binds tighter than ||, so the path fails if it is not a folder and mkdirs cannot make
        // it, or if it is not writable. An existing plain file fails the first part.
        if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
            // On rejection, the folders and the stored path stay as they were.
            return false;
        }
        // Only the root folder is made here; the subfolders are just paths.
        setFolders(path);
        // Stores downloadDir, the form with the trailing slash, not the raw argument.
        SpUtils.put("downloadPath", downloadDir);
        return true;
    }

    public static int getTaskLimit() {
        return getInt("taskLimit", freeTaskLimit);
    }

    public static void setTaskLimit(int limit) {
        SpUtils.put("taskLimit", limit);
    }

    public static boolean isShowTip() {
        return getBoolean("showTip", true);
    }

    public static void setShowTip(boolean show) {
        SpUtils.put("showTip", show);
    }

    public static boolean isNoticeEnabled() {
        // Defaults to true when nothing is stored, as showTip, reminderEnabled, notifyEnabled and
        // autoRetry do.
        return getBoolean("noticeEnabled", true);
    }

    public static void setNoticeEnabled(boolean enabled) {
        SpUtils.put("noticeEnabled", enabled);
    }

    public static boolean isReminderEnabled() {
        return getBoolean("reminderEnabled", true);
    }

    public static void setReminderEnabled(boolean enabled) {
        SpUtils.put("reminderEnabled", enabled);
    }

    public static boolean isSortDescending() {
        // Defaults to false, as pipEnabled and autoPlayNext do.
        return getBoolean("sortDescending", false);
    }

    public static void setSortDescending(boolean descending) {
        SpUtils.put("sortDescending", descending);
    }

    public static String getSearchEngineName() {
        Object name = SpUtils.get("searchEngineName", "百度");
        // A null answer falls back to the same default name.
        return name == null ? "百度" : (String) name;
    }

    public static void setSearchEngineName(String name) {
        SpUtils.put("searchEngineName", name);
    }

    /** Whether DownloadListFragment has added the 离线下载 tab in this run (not kept). */
    private static boolean offlineTabAdded;

    public static boolean isOfflineTabAdded() {
        return offlineTabAdded;
    }

    public static void setOfflineTabAdded(boolean added) {
        offlineTabAdded = added;
    }

    public static boolean isNotifyEnabled() {
        return getBoolean("notifyEnabled", true);
    }

    public static void setNotifyEnabled(boolean enabled) {
        SpUtils.put("notifyEnabled", enabled);
    }

    public static boolean isAutoRetry() {
        return getBoolean("autoRetry", true);
    }

    public static void setAutoRetry(boolean autoRetry) {
        SpUtils.put("autoRetry", autoRetry);
    }

    public static boolean isPipEnabled() {
        return getBoolean("pipEnabled", false);
    }

    public static void setPipEnabled(boolean enabled) {
        SpUtils.put("pipEnabled", enabled);
    }

    public static boolean isAutoPlayNext() {
        return getBoolean("autoPlayNext", false);
    }

    public static void setAutoPlayNext(boolean autoPlayNext) {
        SpUtils.put("autoPlayNext", autoPlayNext);
    }

    /**
     * This class has no setter for wifiOnly or the three keys below; each reads false until
     * something is stored under it.
     */
    public static boolean isWifiOnly() {
        return getBoolean("wifiOnly", false);
    }

    public static boolean isLowBatteryPause() {
        return getBoolean("lowBatteryPause", false);
    }

    public static boolean isDownloadLimited() {
        return getBoolean("downloadLimited", false);
    }

    public static boolean isCountLimited() {
        return getBoolean("countLimited", false);
    }
}
