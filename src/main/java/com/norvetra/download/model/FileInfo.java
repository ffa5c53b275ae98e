/*
 * Plain record of one file: its index, path, name and size.
 */
package com.norvetra.download.model;

public class FileInfo {
    public int index;
    public String path;
    public String name; // 名称
    public long size;
}
