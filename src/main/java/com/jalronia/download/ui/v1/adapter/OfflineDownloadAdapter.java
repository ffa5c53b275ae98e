/*
 * Renders offline cloud tasks as rows holding a title, a progress bar and a status label chosen
 * from the task's status code.
 */
package com.jalronia.download.ui.v1.adapter;

import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.bean.TaskDetail;

/**
 * Offline (cloud) tasks with their progress and status.
 */
public class OfflineDownloadAdapter extends BaseQuickAdapter<TaskDetail, BaseViewHolder> {

    public OfflineDownloadAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskDetail item) {
        helper.setText(R.id.title, item.getTitle());
        // The fragment steps the priority from 0 to 100 as the task's progress.
        helper.<ProgressBar>getView(R.id.progressBar).setProgress(item.getPriority());
        // Every bind sets all three views, so a recycled row shows nothing left from its previous
        // task.
        helper.setText(R.id.status, statusText(item.getStatus()));
    }

    /**
     * Matches the code against the four TaskDetail constants in turn. Any other code falls through
     * to the last label.
     */
    private static String statusText(int status) {
        if (status == TaskDetail.statusWaiting) {
            return "离线成功";
        } else if (status == TaskDetail.statusRunning) {
            return "离线失败";
        } else if (status == TaskDetail.statusDone) {
            return "已完成";
        } else if (status == TaskDetail.statusPaused) {
            return "已暂停";
        }
        return "离线中";
    }
}
