package com.jalronia.download.constant;

/**
 * How a link is added: downloaded directly, or through the offline (cloud) parse.
 */
public enum DownloadMode {
    DOWNLOAD_MODE,
    OFFLINE_DOWNLOAD_MODE
}
