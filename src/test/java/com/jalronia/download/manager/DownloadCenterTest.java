/*
 * Runs a direct download through DownloadCenter to a port that refuses connections, and checks
 * both the listener callbacks and the task's DBFlow row. The row is inserted first, so the center
 * has a stored status to update; a DownloadTask carrying the same id is then passed to addTask.
 * Two latches catch the failed and paused callbacks, and storedStatus reads the row back after
 * each step.
 */
package com.jalronia.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.util.DatabaseContext;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Test
    public void failedTaskIsStoredFailedAndPausedOnStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FlowManager.init(new DatabaseContext(context, new File(context.getFilesDir(), "database"), false));
        int port;
        // Binding port 0 on loopback yields a free port. Closing the socket at once leaves nothing
        // listening there, so the download's connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // a direct link as api.TaskCreator adds it, to a port where nothing listens any more
        String url = "http://127.0.0.1:" + port + "/file.bin";
        String dir = context.getFilesDir() + "/download/";
        // The row starts with status 666, so the values asserted later come from the center and
        // not from the insert.
        long id = SQLite.insert(DownloadTask.class)
                .columns(DownloadTaskAdapter.url, DownloadTaskAdapter.name, DownloadTaskAdapter.savePath, DownloadTaskAdapter.status)
                .values(url, "file.bin", dir, 666)
                .executeInsert();
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl(url);
        task.setName("file.bin");
        task.setSavePath(dir);

        CountDownLatch failed = new CountDownLatch(1);
        CountDownLatch paused = new CountDownLatch(1);
        DownloadCenter center = DownloadCenter.getInstance();
        center.addTaskListener(new DownloadCenter.TaskListener() {
            @Override
            public void onTaskAdded(int taskId) {
            }

            @Override
            public void onTaskStarted(int taskId) {
            }

            @Override
            public void onTaskProgress(int taskId, int progress) {
            }

            @Override
            public void onTaskPaused(int taskId) {
                paused.countDown();
            }

            @Override
            public void onTaskCompleted(int taskId) {
            }

            @Override
            public void onTaskFailed(int taskId) {
                failed.countDown();
            }

            @Override
            public void onTaskRemoved(int taskId) {
            }
        });
        center.addTask(task);
        assertTrue(center.getTaskList().contains(task));
        // Waits up to 20 seconds for onTaskFailed. After that the row must hold 3, and the failed
        // task must count neither as active nor toward the speed.
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        assertEquals(3, storedStatus(id));
        assertEquals(0, center.getActiveCount());
        assertEquals(0, center.getTotalSpeed());

        center.startTask(task);
        // The paused latch is checked without awaiting, so changing the status to 888 must fire
        // onTaskPaused before it returns, and it must store 0.
        center.changeTaskStatus(task, 888);
        assertEquals(0, paused.getCount());
        assertEquals(0, storedStatus(id));
        assertTrue(center.getUnpausedTasks().isEmpty());
    }

    /**
     * Reads the status of the first row matching the id; get(0) throws if that row no longer
     * exists.
     */
    private static int storedStatus(long id) {
        return SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.id.is(id)).queryList().get(0).getStatus();
    }
}
