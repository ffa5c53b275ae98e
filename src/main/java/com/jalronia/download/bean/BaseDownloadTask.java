package com.jalronia.download.bean;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Common parent of the stored download tasks (DownloadTask of the Flash engine, DownloadTask2 of
 * the Xunlei engine); save() writes the row through the table's DBFlow adapter.
 */
public abstract class BaseDownloadTask extends BaseModel {
}
