/*
 * Gson model for a parsed magnet: folder name, total size, file count and hash as strings, plus
 * the FileData list. MagnetApi.parseMagnet builds it from the reply's data object. parentPath is
 * absent from the JSON and set afterwards.
 */
package com.jalronia.download.magnet.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderData {

    @SerializedName("folder")
    private String folderName;
    @SerializedName("size")
    private String size;
    @SerializedName("count")
    private String count;
    @SerializedName("hash")
    private String hash;
    @SerializedName("files")
    private List<FileData> files;

    /**
     * Stays null until setParentPath is called.
     */
    private String parentPath;

    /**
     * Gson does not run this constructor when deserializing, because the class has no no-argument
     * one. It sets the fields directly instead.
     */
    public FolderData(String folderName, String size, String count, String hash, List<FileData> files) {
        this.folderName = folderName;
        this.size = size;
        this.count = count;
        this.hash = hash;
        this.files = files;
    }

    /**
     * Returns the list itself, so a caller's changes affect this folder. It is null when the reply
     * had no files key.
     */
    public List<FileData> getFiles() {
        return files;
    }

    public String getHash() {
        return hash;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getSize() {
        return size;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    @Override
    public String toString() {
        return "FolderData{" +
                "name='" + folderName + '\'' +
                ", size='" + size + '\'' +
                ", count='" + count + '\'' +
                ", hash='" + hash + '\'' +
                ", files=" + files +
                '}';
    }

}
