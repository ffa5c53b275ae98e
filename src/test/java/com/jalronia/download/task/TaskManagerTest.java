package com.jalronia.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalronia.download.api.DownloadDatabase;
import com.jalronia.download.bean.DownloadTask2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void httpTaskDownloadsTheFileFromALocalServer() throws Exception {
        byte[] content = new byte[200_000];
        new Random(3).nextBytes(content);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/video.mp4", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        try {
            DownloadDatabase.initDatabase(RuntimeEnvironment.getApplication());
            String dir = folder.getRoot().getPath() + "/";
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
            DownloadTask2 task = TaskLauncher.createTaskBean(url, "video.mp4", "", dir, -1);

            assertTrue(TaskManager.getInstance().addTask(task) > 0);
            // the monitor thread polls the engine each second and marks the task done
            for (int i = 0; i < 100 && task.getDisplayStatus() != 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(2, task.getDisplayStatus());
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "video.mp4").toPath()));
        } finally {
            server.stop(0);
        }
    }
}
