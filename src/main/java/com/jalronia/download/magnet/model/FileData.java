/*
 * Gson model for one file in a magnet listing. The size, index and name are bound from JSON. A
 * lazily resolved icon type, a selection flag and an attached TaskDetail.TaskFile status are set
 * locally. Gson fills the fields directly and does not go through these setters.
 */
package com.jalronia.download.magnet.model;

import com.norvetra.download.util.FileSizeFormatter;
import com.google.gson.annotations.SerializedName;
import com.jalronia.download.bean.TaskDetail;
import com.jalronia.download.util.FileUtils;

public class FileData {

    @SerializedName("file_size")
    private String fileSize;
    @SerializedName("file_index")
    private String fileIndex;
    @SerializedName("file_name")
    private String fileName;

    private int iconType;
    private boolean selected;
    TaskDetail.TaskFile status;

    public String getFileSize() {
        return fileSize;
    }

    /**
     * fileSize holds a byte count as text. A null or non-numeric value makes parseLong throw, and
     * the method returns a fixed fallback label.
     */
    public String getFormattedSize() {
        try {
            return FileSizeFormatter.format(Long.parseLong(fileSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未知";
    }

    public int getIconType() {
        // 0 marks the icon as not yet resolved, so it is looked up from the file name once and
        // cached. If FileUtils returns 0, the lookup repeats on each call.
        if (iconType == 0) {
            iconType = FileUtils.getFileIcon(fileName);
        }
        return iconType;
    }

    public String getIndex() {
        return fileIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public TaskDetail.TaskFile getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(TaskDetail.TaskFile status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FileData{" +
                "icon=" + iconType +
                ", name='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", index='" + fileIndex + '\'' +
                '}';
    }

}
