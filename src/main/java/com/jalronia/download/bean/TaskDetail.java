/*
 * Holds the live state of one download task and the list of files it covers. Files are appended
 * through addFile; each TaskFile gets its name and CloudApi.SourceType at construction, while
 * path, hash and url are set later. The status codes and timeout are public static non-final ints,
 * so assigning to them affects all code that reads them. Each new instance copies defaultStatus
 * into its status when constructed.
 */
package com.jalronia.download.bean;

import com.jalronia.download.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class TaskDetail {

    public static int statusWaiting = 1;
    public static int statusRunning = 2;
    public static int statusPaused = 4;
    public static int statusDone = 5;
    /**
     * Not assigned in this class, so it is 0 unless code sets it first, and 0 matches none of the
     * four named codes.
     */
    public static int defaultStatus;

    /**
     * 30 * 3600 evaluates to 108000.
     */
    public static long timeoutMillis = 30 * 3600;

    private CloudApi.DownloadLink state;
    private long speed;
    private long totalSize;
    private int kind;
    private String title;
    private int priority;
    private List<TaskFile> files = new ArrayList<>();
    /**
     * Copied when each instance is created, so later changes to defaultStatus leave existing
     * objects as they were.
     */
    private int status = defaultStatus;
    private long downloadedSize;
    private long statusTime;

    public void addFile(TaskFile file) {
        files.add(file);
    }

    public CloudApi.DownloadLink getState() {
        return state;
    }

    public long getSpeed() {
        return speed;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this task's files.
     */
    public List<TaskFile> getFiles() {
        return files;
    }

    public int getFileCount() {
        // Returns 0 if files is null; files starts as an empty list and has no setter here, so in
        // practice this is the list size.
        return null == files ? 0 : files.size();
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setState(CloudApi.DownloadLink state) {
        this.state = state;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }


    public static class TaskFile {
        private String name;
        private String path;
        private String hash;
        private String url;
        private CloudApi.SourceType node;

        /**
         * name and node have no setters, so they stay fixed for the object's life; path, hash and
         * url start null until set.
         */
        public TaskFile(String name, CloudApi.SourceType node) {
            this.name = name;
            this.node = node;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getHash() {
            return hash;
        }

        public String getUrl() {
            return url;
        }

        public CloudApi.SourceType getNode() {
            return node;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
