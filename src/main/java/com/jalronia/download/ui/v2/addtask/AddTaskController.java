/*
 * Presenter that connects an AddTaskView to an AddTaskHelper. Each public method reads its inputs
 * from the view, hands the work to the helper, and turns the helper's callback results back into
 * view updates. startAddTask hides loading on both success and error before it shows the result.
 * The count refreshes pass their numbers or messages straight through to the view.
 */
package com.jalronia.download.ui.v2.addtask;

import com.jalronia.download.ui.v2.addtask.model.SearchItemBase;

public class AddTaskController {

    private AddTaskView view;
    private AddTaskHelper helper;

    public AddTaskController(AddTaskView view) {
        this.view = view;
        // Each controller creates its own helper, so the confirm popup kept by the helper is not
        // shared with other controllers.
        this.helper = new AddTaskHelper();
    }

    /**
     * 添加任务
     */
    public void startAddTask(AddTaskType type) {
        // The URL and auto-sync flag are read once, when the call is made, so later edits in the
        // view do not change this request.
        helper.addTask(view.getContext(), view.getUrl(), view.isAutoDownload(), type, new AddTaskCallback() {
            @Override
            public void onError(String message) {
                view.hideLoading();
                view.showError(message);
            }
            @Override
            public void onSuccess(SearchItemBase item) {
                view.hideLoading();
                view.showFileList(item);
            }
            @Override
            public void onLoading() {
                view.showLoading();
            }
        });
    }

    public void pasteFromClipboard() {
        helper.checkClipboard(view.getContext(), new ClipboardCallback() {
            @Override
            public void onUrlPasted(String url) {
                view.fillUrl(url);
            }
        });
    }

    /**
     * 获取当前剩余的下载次数
     */
    public void refreshDownCount() {
        // The helper answers synchronously from the stored local count, so the view is updated
        // before this call returns.
        helper.enableDownCount(new DownCountCallback() {
            @Override
            public void onDownCount(int downCount) {
                view.setDownCount(downCount);
            }
        });
    }

    /**
     * 获取当前剩余的离线下载任务数量
     */
    public void refreshRemainingCount() {
        // A logged-out user gets an error at once, and a failed server query gives one later; in
        // both cases only showRemainingError is called.
        helper.queryRemainingCount(view.getContext(), new RemainingCountCallback() {
            @Override
            public void onRemainingError(String message) {
                view.showRemainingError(message);
            }
            @Override
            public void onRemainingCount(int remaining) {
                view.setRemainingCount(remaining);
            }
        });
    }

}
