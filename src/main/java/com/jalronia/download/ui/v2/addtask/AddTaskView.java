/*
 * Screen contract used by AddTaskController: it supplies the context, typed URL and auto-sync
 * choice, and receives loading, error, file list, count and pasted-URL updates.
 */
package com.jalronia.download.ui.v2.addtask;

import android.content.Context;

import com.jalronia.download.ui.v2.addtask.model.SearchItemBase;

public interface AddTaskView {
    Context getContext();

    void showLoading();

    void hideLoading();

    void showError(String msg);

    boolean isAutoDownload();

    String getUrl();

    void fillUrl(String url);

    void showFileList(SearchItemBase item);

    void setDownCount(int downCount);

    void setRemainingCount(int remaining);

    void showRemainingError(String message);

}
