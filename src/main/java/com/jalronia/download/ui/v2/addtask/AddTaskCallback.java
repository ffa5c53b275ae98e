/*
 * Callback for one add-task request: loading started, a parsed item, or an error message.
 */
package com.jalronia.download.ui.v2.addtask;

import com.jalronia.download.ui.v2.addtask.model.SearchItemBase;

public interface AddTaskCallback {
    void onLoading();
    void onSuccess(SearchItemBase item);
    void onError(String message);
}
