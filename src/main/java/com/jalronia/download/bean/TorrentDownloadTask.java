/*
 * Empty subclass, used as the table class in removeTaskAndFiles.
 */
package com.jalronia.download.bean;

public class TorrentDownloadTask extends DownloadTask2 {
}
