/*
 * Mutable holder for one entry of a file list: name, path, file flag, selection flag and the File
 * itself, with plain getters and setters that check nothing.
 */
package com.jalronia.download.entity;

import java.io.File;

/**
 * A row of the folder browsers: a folder, a file, or "../" for the parent.
 */
public class FileEntity {
    private String name;
    private String path;
    /**
     * Set through setIsFile, since setFile takes the File object; path and file are stored apart
     * and nothing here keeps them in step.
     */
    private boolean isFile;
    private boolean selected;
    private File file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
