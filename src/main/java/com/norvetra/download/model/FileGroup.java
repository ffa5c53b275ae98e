/*
 * Named group of FileInfo entries with an identifier.
 */
package com.norvetra.download.model;

import java.util.List;

public class FileGroup {

    public String groupId;
    public String title; // 分组名称
    public List<FileInfo> files; // 分组中的文件
}
