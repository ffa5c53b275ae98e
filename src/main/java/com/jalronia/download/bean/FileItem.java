/*
 * Holds one entry of a torrent's file list together with the picker's row state. The pickers fill
 * the fields through the setters. checked and selectable carry the row's pick state; blocked and
 * exists record facts about the entry.
 */
package com.jalronia.download.bean;

/**
 * One file of a torrent, as the file pickers (TorrentInfoActivity, SelectFlieIndexPopup) list it.
 */
public class FileItem {
    private String name;
    private long size;
    /**
     * Set on its own; nothing here keeps it in step with size.
     */
    private String sizeText;
    /**
     * Unlike DownloadTask's fileIndex, this one is 0 when never set.
     */
    private int fileIndex;
    private int fileCount;
    private String path;
    private int icon;
    private int mediaType;
    /**
     * No setter in this class: it is only read, and starts false.
     */
    private boolean folder;
    /** Its name matches the lexicon's blocked words. */
    private boolean blocked;
    /** A task for it exists already. */
    private boolean exists;
    private boolean checked;
    /**
     * Starts true, unlike every other flag here, so an entry is selectable until
     * setSelectable(false).
     */
    private boolean selectable = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
