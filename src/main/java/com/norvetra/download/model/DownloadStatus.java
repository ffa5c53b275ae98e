/*
 * Mutable progress record for one download task; toString formats speed and both sizes through
 * FileSizeFormatter, prints taskId and status as raw numbers, and leaves out priority.
 */
package com.norvetra.download.model;

import com.norvetra.download.util.FileSizeFormatter;

public class DownloadStatus {

    public long taskId;
    public long speed; //速率
    public long downloadedSize; //下载的字节数
    public long fileSize; //大小
    public int status;
    public int priority;

    @Override
    public String toString() {
        return "id:" + taskId + " speed:" + FileSizeFormatter.format(speed) + " downSize:"
                + FileSizeFormatter.format(downloadedSize) + "  fileSize:"
                + FileSizeFormatter.format(fileSize) + " status:" + status;
    }
}
