/*
 * Holds one file or folder entry that Gson builds from JSON. Each field takes the value of the key
 * named in its annotation, and getters and setters expose it. Every field is a String, including
 * the folder flag, length and times, so callers parse numbers and flags themselves. A key missing
 * from the JSON leaves its field null.
 */
package com.jalronia.download.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, and since every field is
 * a String no extra handling is needed for that.
 */
public class CloudFileItem implements Serializable {

    @SerializedName("app")
    private String app;
    @SerializedName("content")
    private String content;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("create_time_format")
    private String createTimeFormat;
    @SerializedName("folder_id")
    private String folderId;
    @SerializedName("id")
    private String id;
    /**
     * This key is camelCase while most neighbours are snake_case; the annotation must match the
     * JSON key exactly or Gson leaves the field null.
     */
    @SerializedName("isFolder")
    private String isFolder;
    @SerializedName("length")
    private String length;
    @SerializedName("name")
    private String name;
    @SerializedName("uid")
    private String uid;

    public String getApp() {
        return app;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getId() {
        return id;
    }

    public String getIsFolder() {
        return isFolder;
    }

    public String getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Setter parameters keep the JSON key spelling but write to the camelCase fields.
     */
    public void setCreateTime(String create_time) {
        this.createTime = create_time;
    }

    public void setCreateTimeFormat(String create_time_format) {
        this.createTimeFormat = create_time_format;
    }

    public void setFolderId(String folder_id) {
        this.folderId = folder_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFolder(String isFolder) {
        this.isFolder = isFolder;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
