package com.jalronia.download.constant;

/**
 * Values of the server's config: THUNDER, DIRECT and FLASH are the download platform of the offline
 * file list (AppConfig.downloadType); TORRENT and MAGNET say how a magnet's file list is read
 * (AppConfig.parseFileListType): from its fetched torrent, or from the server's magnet parser.
 */
public class PlatformType {
    public static final int THUNDER = 0;
    public static final int FLASH = 1;
    public static final int DIRECT = 2;

    public static final int TORRENT = 0;
    public static final int MAGNET = 1;
}
