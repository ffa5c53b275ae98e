/*
 * Tracks download-engine tasks and polls their state. A lazily created singleton holds two maps
 * keyed by URL and file index: pending for temporary parse tasks used by online playback, and
 * running for regular downloads. Adding a task puts it in its map, creates the engine task and
 * stores the returned id on the bean. A background thread started from the constructor repeatedly
 * polls each running task, copies status, sizes, speed and progress onto the bean, saves it and
 * notifies listeners on the UI thread. stopTask and removeTempTask stop the engine task and drop
 * the bean from its map.
 */
package com.jalronia.download.task;

import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.util.ThreadUtils;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskManager {

    /**
     * Callbacks invoked through ThreadUtils.runOnUi after the monitor loop has saved the bean.
     */
    public interface TaskListener {
        void onTaskCompleted(DownloadTask2 task);

        void onTaskFailed(DownloadTask2 task);

        void onTaskPaused(DownloadTask2 task);

        void onTaskProgress(DownloadTask2 task);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TaskManager instance;
    private List<TaskListener> listeners;
    /**
     * Keys come from buildTaskKey, so there is one entry per URL and file index, and adding the
     * same pair again replaces the earlier bean.
     */
    private ConcurrentHashMap<String, DownloadTask2> pendingTasks;
    private ConcurrentHashMap<String, DownloadTask2> runningTasks;
    /**
     * Sum of the speeds of status-1 tasks from the latest monitor pass. It is replaced with the
     * new sum at the end of each pass.
     */
    private volatile long totalSpeed = 0;

    private TaskManager() {
        this.runningTasks = new ConcurrentHashMap<>();
        this.pendingTasks = new ConcurrentHashMap<>();
        this.listeners = new ArrayList<>();
        // Starting the thread here means the first getInstance call also starts polling; the loop
        // never exits.
        startMonitorThread();
    }

    /**
     * Double-checked locking: the unsynchronised read serves every call after the first, and the
     * second check stops two threads from both building an instance.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private void notifyTaskCompleted(DownloadTask2 task) {
        for (TaskListener listener : listeners) {
            listener.onTaskCompleted(task);
        }
    }

    private void notifyTaskProgress(DownloadTask2 task) {
        for (TaskListener listener : listeners) {
            listener.onTaskProgress(task);
        }
    }

    private void notifyTaskFailed(DownloadTask2 task) {
        for (TaskListener listener : listeners) {
            listener.onTaskFailed(task);
        }
    }

    private void notifyTaskPaused(DownloadTask2 task) {
        for (TaskListener listener : listeners) {
            listener.onTaskPaused(task);
        }
    }

    /**
     * With no running tasks each iteration only sleeps; otherwise it walks the pending map, then
     * the running map, publishes the speed sum and sleeps.
     */
    private void monitorLoop() {
        while (true) {
            try {
                if (runningTasks == null || runningTasks.size() == 0) {
                    ThreadUtils.sleep(1000);
                } else {
                    // monitor临时解析任务
                    for (Map.Entry<String, DownloadTask2> entry : pendingTasks.entrySet()) {
                        // Pending tasks are only queried here, and only while at least one running
                        // task exists; their beans are not changed.
                        try {
                            DownloadTask2 task = entry.getValue();
                            if (task == null) {
                                continue;
                            }
                            XLTaskInfo taskInfo = XLTaskHelper.instance().getTaskInfo(task.getTaskId());
                            String logMessage = "monitor tempTask " + task.getDecodedName() + "," + taskInfo.mTaskId + "," + taskInfo.mTaskStatus;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 重置速度计数
                    long passSpeed = 0;
                    for (Map.Entry<String, DownloadTask2> entry : runningTasks.entrySet()) {
                        try {
                            DownloadTask2 task = entry.getValue();
                            if (task == null) {
                                continue;
                            }

                            XLTaskInfo taskInfo = XLTaskHelper.instance().getTaskInfo(task.getTaskId());
                            // This status drives the branch below and is also copied onto the
                            // bean.
                            int status = taskInfo.mTaskStatus;
                            String logMessage = "monitor task " + task.getDecodedName() + "," + taskInfo.mTaskId + "," + taskInfo.mTaskStatus;

                            // 更新task成员
                            task.setStatus(status);

                            // 根据status更新task
                            if (status == 0) {
                                // Status 0 saves and reports completion without touching sizes or
                                // progress.
                                task.save();
                                ThreadUtils.runOnUi(() -> {
                                    notifyTaskCompleted(task);
                                });
                            } else if (status == 1) {
                                task.setFileSize(taskInfo.mFileSize);
                                task.setDownSize(taskInfo.mDownloadSize);
                                task.setSpeed(taskInfo.mDownloadSpeed);
                                passSpeed += taskInfo.mDownloadSpeed;

                                task.setHealth(100);
                                // Progress is a whole percentage from integer division: 150 of 600
                                // bytes gives 15000 / 600 = 25. A zero file size with bytes
                                // downloaded leaves the previous progress and avoids dividing by
                                // zero.
                                if (taskInfo.mDownloadSize == 0) {
                                    task.setProgress(0);
                                } else if (taskInfo.mFileSize != 0) {
                                    task.setProgress((taskInfo.mDownloadSize * 100) / taskInfo.mFileSize);
                                }
                                task.save();
                                ThreadUtils.runOnUi(() -> {
                                    notifyTaskProgress(task);
                                });
                            } else if (status == 2) {
                                // Status 2 records the final size and lets onComplete update the
                                // bean before it is saved and reported.
                                task.setFileSize(taskInfo.mFileSize);
                                task.onComplete();
                                task.save();
                                ThreadUtils.runOnUi(() -> {
                                    notifyTaskCompleted(task);
                                });
                            } else if (status == 3) {
                                task.onFailed();
                                task.save();
                                ThreadUtils.runOnUi(() -> {
                                    notifyTaskFailed(task);
                                });
                            }

                            // 检测重试
                            if (task.getRetryCount() >= 10) {
                                task.pause();
                                task.startDownload();
                                continue;
                            }
                            // Ids 0 and -1 mean there is no engine task, so the counter is left
                            // unchanged.
                            if (task.getTaskId() != 0 && task.getTaskId() != -1) {
                                XLTaskInfo latestInfo = XLTaskHelper.instance().getTaskInfo(task.getTaskId());
                                if (latestInfo.mDownloadSize != 0 && latestInfo.mDownloadSpeed != 0) {
                                    task.setRetryCount(0);
                                } else {
                                    task.incrementRetryCount();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Summed locally and written once after the pass, so getTotalSpeed never sees
                    // a partial total.
                    this.totalSpeed = passSpeed;

                    ThreadUtils.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startMonitorThread() {
        // MonitorRunnable calls runMonitor, which runs monitorLoop on this new thread.
        Thread monitorThread = new Thread(new MonitorRunnable(this));
        monitorThread.start();
    }

    // 供MonitorRunnable使用
    public void runMonitor() {
        monitorLoop();
        throw null;
    }

    /**
     * 添加监听器
     * @param listener 监听器
     */
    public void addListener(TaskListener listener) {
        this.listeners.add(listener);
    }

    /**
     * 移除监听器
     * @param listener 监听器
     */
    public void removeListener(TaskListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 添加任务
     *
     * @param task 要添加的任务
     * @return 任务ID，失败时为-1
     */
    public long addTask(DownloadTask2 task) {
        return addTaskInternal(task, false);
    }

    /**
     * The bean is put in its map before the engine call, so isTempTask is already true while the
     * task is being created. The engine path is chosen by the bean's kind flags in this order:
     * selectable, magnet, normal file. A bean that matches none keeps -1.
     */
    public long addTaskInternal(DownloadTask2 task, boolean isPendingTask) {
        String logMessage = "addTask task " + task.toString();
        if (isPendingTask) {
            pendingTasks.put(buildTaskKey(task), task);
        } else {
            runningTasks.put(buildTaskKey(task), task);
        }


        // 添加数据，下载
        long taskId = -1L;
        if (task.isSelectable()) {
            // The bean's extra value is passed as the cookie and its decoded name as the file
            // name.
            taskId = TaskLauncher.addDownloadTask(task.getUrl(), task.getExtra(), task.getSavePath(), task.getDecodedName());
        } else if (task.isMagnet()) {
            try {
                // Creates a torrent task for only this bean's file index; an exception leaves
                // taskId at -1.
                taskId = XLTaskHelper.instance().addTorrentTask(task.getTorrentPath(), task.getSavePath(), new int[]{task.getFileIndex()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (task.isNormalFile()) {
            taskId = XLTaskHelper.instance().addThunderTask(task.getUrl(), task.getSavePath(), null);
        }
        String logTaskId = "task taskId " + taskId;
        // The id is stored even when it is -1, and the speed is cleared before the first monitor
        // pass.
        task.setTaskId(taskId);
        task.setSpeed(0L);

        // On failure a pending bean is dropped from its map, while a running one goes through
        // stopTask, which removes it and sets task id 0 and status 3; the caller still receives
        // -1.
        if (taskId != -1) {
            task.setStatus(1);
        } else {
            if (isPendingTask) {
                pendingTasks.remove(buildTaskKey(task));
            } else {
                stopTask(task, 3);
            }
        }
        return taskId;
    }

    public void addTasks(List<DownloadTask2> tasks) {
        for (DownloadTask2 task : tasks) {
            addTaskInternal(task, false);
        }
    }

    public void addLegacyTasks(List<TorrentDownloadTask> items) {
        // Compiles because TorrentDownloadTask is a DownloadTask2, so legacy rows go through the
        // same running-task path.
        for (DownloadTask2 task : items) {
            // 添加数据，下载
            addTaskInternal(task, false);
        }
    }

    public long addTempTask(DownloadTask2 task) {
        return addTaskInternal(task, true);
    }


    /**
     * Sum from the last monitor pass over running tasks; it is 0 before the first such pass and
     * keeps its last value once the running map empties, because an empty pass only sleeps.
     */
    public long getTotalSpeed() {
        return totalSpeed;
    }

    public String buildTaskKey(DownloadTask2 task) {
        // A URL ending in a.mp4 with file index -1 gives that URL followed by "|-1"; the same URL
        // with file index 3 is a separate entry.
        String key = task.getUrl() + "|" + task.getFileIndex();
        String logMessage = "key " + key;
        return key;
    }

    /**
     * Returns the live map, so callers see the monitor's updates, and any change they make affects
     * polling.
     */
    public ConcurrentHashMap<String, DownloadTask2> getRunningTasks() {
        return runningTasks;
    }

    public boolean isTempTask(DownloadTask2 downloadTask2) {
        if (pendingTasks.containsKey(buildTaskKey(downloadTask2))) {
            return true;
        }
        return false;
    }

    public void removeTempTasks() {
        // ConcurrentHashMap iteration tolerates the removals removeTempTask makes during the loop.
        for (Map.Entry<String, DownloadTask2> entry : pendingTasks.entrySet()) {
            DownloadTask2 task = entry.getValue();
            removeTempTask(task);
        }
    }

    /**
     * The engine stop uses the old task id before it is reset to 0; the new status is set on the
     * bean but not saved here.
     */
    public void stopTask(DownloadTask2 downloadTask2, int status) {
        XLTaskHelper.instance().stopTask(downloadTask2.getTaskId());
        runningTasks.remove(buildTaskKey(downloadTask2));
        downloadTask2.setTaskId(0);
        downloadTask2.setStatus(status);
    }

    /**
     * Same as stopTask but for the pending map, with the status always reset to 0.
     */
    public void removeTempTask(DownloadTask2 downloadTask2) {
        XLTaskHelper.instance().stopTask(downloadTask2.getTaskId());
        pendingTasks.remove(buildTaskKey(downloadTask2));
        downloadTask2.setTaskId(0);
        downloadTask2.setStatus(0);
    }
}
