package com.jalronia.download.manager;

import android.text.TextUtils;

import com.e4a.runtime.android.E4AHelper;
import com.google.gson.Gson;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.event.FlaggedTask;
import com.jalronia.download.event.TaskHolder;
import com.norvetra.download.model.DownloadStatus;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The task list of the Flash engine, the native download engine behind E4AHelper, over the
 * DownloadTask rows. An added or started task waits (666) until the engine thread hands it to the
 * engine (777, preparing). Once a second the thread reads each running task's info from the engine
 * (a DownloadStatus as JSON: status 0 connecting, 1 downloading, 2 success, 3 failed; fileSize,
 * downloadedSize, speed), fills the task's status, sizes, progress and speed, writes them to the
 * task's row, posts a TaskHolder (and a FlaggedTask when the file is complete) and tells the
 * listeners. Changing a task to 888 stops it in the engine and leaves it paused (0). The listeners
 * get the rows' ids and are called on the engine thread.
 */
public class DownloadCenter {
    private static final Gson GSON = new Gson();
    private static DownloadCenter instance;

    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public interface TaskListener {
        void onTaskAdded(int id);

        void onTaskStarted(int id);

        void onTaskProgress(int id, int progress);

        void onTaskPaused(int id);

        void onTaskCompleted(int id);

        void onTaskFailed(int id);

        void onTaskRemoved(int id);
    }

    public static synchronized DownloadCenter getInstance() {
        if (instance == null) {
            instance = new DownloadCenter();
            Thread thread = new Thread(instance::poll, "DownloadCenter");
            thread.setDaemon(true);
            thread.start();
        }
        return instance;
    }

    public void addTaskListener(TaskListener listener) {
        listeners.add(listener);
    }

    /** A new task: queued for the engine. */
    public synchronized void addTask(DownloadTask task) {
        queue(task);
        for (TaskListener listener : listeners) {
            listener.onTaskAdded((int) task.getId());
        }
    }

    /** A paused or failed task: queued for the engine again. */
    public synchronized void startTask(DownloadTask task) {
        queue(task);
    }

    /** Sets and saves the status; 888 stops the task in the engine and pauses it. */
    public synchronized void changeTaskStatus(DownloadTask task, int status) {
        DownloadTask listed = find(task);
        if (listed == null) {
            listed = task;
        }
        boolean running = isRunning(listed);
        listed.setStatus(status);
        task.setStatus(status);
        if (status == 888) {
            if (running) {
                E4AHelper.stopTask((int) listed.getTaskId());
            }
            listed.setStatus(0);
            listed.setSpeed(0);
            task.setStatus(0);
        }
        save(listed);
        if (status == 888) {
            for (TaskListener listener : listeners) {
                listener.onTaskPaused((int) listed.getId());
            }
        }
    }

    /** Every task handed to the center since the start, in any status. */
    public List<DownloadTask> getTaskList() {
        return tasks;
    }

    public List<DownloadTask> getUnpausedTasks() {
        List<DownloadTask> unpaused = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getStatus() != 0) {
                unpaused.add(task);
            }
        }
        return unpaused;
    }

    /** The tasks waiting (666), preparing (777) or downloading (1). */
    public List<DownloadTask> getDownloadingTasks() {
        List<DownloadTask> downloading = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getStatus() == 666 || isRunning(task)) {
                downloading.add(task);
            }
        }
        return downloading;
    }

    public int getActiveCount() {
        return getDownloadingTasks().size();
    }

    public long getTotalSpeed() {
        long speed = 0;
        for (DownloadTask task : tasks) {
            if (task.getStatus() == 1) {
                speed += task.getSpeed();
            }
        }
        return speed;
    }

    /** Lists the task in place of any listed task of the same row, stopping that one if it runs. */
    private void queue(DownloadTask task) {
        DownloadTask listed = find(task);
        if (listed != null && tasks.remove(listed) && isRunning(listed)) {
            E4AHelper.stopTask((int) listed.getTaskId());
        }
        task.setStatus(666);
        task.setSpeed(0);
        tasks.add(task);
        save(task);
    }

    private DownloadTask find(DownloadTask task) {
        for (DownloadTask listed : tasks) {
            if (listed.getId() == task.getId()) {
                return listed;
            }
        }
        return null;
    }

    private static boolean isRunning(DownloadTask task) {
        return task.getStatus() == 777 || task.getStatus() == 1;
    }

    private void poll() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            for (DownloadTask task : tasks) {
                synchronized (this) {
                    if (!tasks.contains(task)) {
                        continue;
                    }
                    try {
                        if (task.getStatus() == 666) {
                            start(task);
                        } else if (isRunning(task)) {
                            update(task);
                        }
                    } catch (Throwable e) {
                        // the engine library is missing, or its answer unreadable
                        e.printStackTrace();
                        fail(task);
                    }
                }
            }
        }
    }

    /** Hands a waiting task to the engine: a file of a torrent, an ed2k link, or an HTTP/FTP link. */
    private void start(DownloadTask task) {
        int engineId;
        if (!TextUtils.isEmpty(task.getTorrentPath())) {
            engineId = E4AHelper.addTorrentTask(task.getTorrentPath(), "", new int[]{task.getFileIndex()}, task.getSavePath());
        } else if (task.getUrl().startsWith("ed2k://")) {
            engineId = E4AHelper.addEd2kTask(task.getUrl(), "", task.getSavePath(), task.getName());
        } else {
            String cookies = TextUtils.isEmpty(task.getHeader()) ? "" : (String) GSON.fromJson(task.getHeader(), Map.class).get("Cookie");
            engineId = E4AHelper.addHttpTask(task.getUrl(), "", task.getSavePath(), task.getName(), false, 1, cookies);
        }
        if (engineId <= 0) {
            fail(task);
            return;
        }
        task.setTaskId(engineId);
        task.setStatus(777);
        save(task);
        for (TaskListener listener : listeners) {
            listener.onTaskStarted((int) task.getId());
        }
    }

    private void update(DownloadTask task) {
        DownloadStatus info = GSON.fromJson(E4AHelper.getTaskInfo((int) task.getTaskId()), DownloadStatus.class);
        if (info.fileSize > 0) {
            task.setFileSize(info.fileSize);
        }
        task.setDownSize(info.downloadedSize);
        task.setSpeed(info.speed);
        if (task.getFileSize() > 0) {
            task.setProgress(task.getDownSize() * 100 / task.getFileSize());
        }
        int status = info.status;
        if (status == 2 || status == 3) {
            E4AHelper.stopTask((int) task.getTaskId());
            if (status == 2) {
                complete(task);
            } else {
                fail(task);
            }
            return;
        }
        task.setStatus(status == 1 ? 1 : 777);
        save(task);
        EventBus.getDefault().post(new TaskHolder(task));
        for (TaskListener listener : listeners) {
            listener.onTaskProgress((int) task.getId(), (int) task.getProgress());
        }
    }

    /** Marks the file complete; the flag of the FlaggedTask tells whether every file of its link is. */
    private void complete(DownloadTask task) {
        task.setStatus(2);
        task.setCoerceComplete(true);
        task.setProgress(100);
        task.setSpeed(0);
        task.setCompletedTime(String.valueOf(System.currentTimeMillis()));
        save(task);
        boolean folderComplete = SQLite.select().from(DownloadTask.class)
                .where(DownloadTaskAdapter.url.is(task.getUrl()), DownloadTaskAdapter.status.isNot(2))
                .queryList().isEmpty();
        if (folderComplete) {
            SQLite.update(DownloadTask.class)
                    .set(DownloadTaskAdapter.folderComplete.is(true))
                    .where(DownloadTaskAdapter.url.is(task.getUrl()))
                    .execute();
        }
        task.setFolderComplete(folderComplete);
        for (TaskListener listener : listeners) {
            listener.onTaskCompleted((int) task.getId());
        }
        EventBus.getDefault().post(new FlaggedTask(task, folderComplete));
    }

    private void fail(DownloadTask task) {
        task.setStatus(3);
        task.setSpeed(0);
        save(task);
        for (TaskListener listener : listeners) {
            listener.onTaskFailed((int) task.getId());
        }
    }

    /** Updates the task's row; a row deleted meanwhile stays deleted. */
    private static void save(DownloadTask task) {
        SQLite.update(DownloadTask.class)
                .set(DownloadTaskAdapter.taskId.is(task.getTaskId()),
                        DownloadTaskAdapter.status.is(task.getStatus()),
                        DownloadTaskAdapter.fileSize.is(task.getFileSize()),
                        DownloadTaskAdapter.downSize.is(task.getDownSize()),
                        DownloadTaskAdapter.progress.is(task.getProgress()),
                        DownloadTaskAdapter.coerceComplete.is(task.isCoerceComplete()),
                        DownloadTaskAdapter.completedTime.is(task.getCompletedTime()))
                .where(DownloadTaskAdapter.id.is(task.getId()))
                .execute();
    }
}
