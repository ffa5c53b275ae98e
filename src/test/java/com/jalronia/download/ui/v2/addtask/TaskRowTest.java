/*
 * Robolectric test of a download row's controls. A local server streams the payload slowly, so the
 * task can be caught mid-transfer, paused, resumed through a Range request, and then deleted
 * through the row's menu and its confirmation. Login, submission and polling reuse
 * AddTaskFragmentTest's static helpers, and row() finds the RecyclerView child that shows the file
 * name.
 */
package com.jalronia.download.ui.v2.addtask;

import static com.jalronia.download.ui.v2.addtask.AddTaskFragmentTest.idle;
import static com.jalronia.download.ui.v2.addtask.AddTaskFragmentTest.listShows;
import static com.jalronia.download.ui.v2.addtask.AddTaskFragmentTest.login;
import static com.jalronia.download.ui.v2.addtask.AddTaskFragmentTest.storedStatus;
import static com.jalronia.download.ui.v2.addtask.AddTaskFragmentTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

/** A task's row in the download tab (one app per JVM, so one list holds the task): pause, resume, delete. */
@RunWith(RobolectricTestRunner.class)
public class TaskRowTest {
    /**
     * Seeded with 12 in setup and compared byte for byte with the saved file.
     */
    private final byte[] content = new byte[150_000];
    private HttpServer server;
    private Activity main;

    @Before
    public void startServerAndApp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        new Random(12).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only paths under /slow/ are served; the test URL uses that prefix.
        server.createContext("/slow/", exchange -> {
            // streams in small chunks with pauses, resuming from a Range request, so a test can catch it running
            String range = exchange.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped, e.g. "bytes=40000-" gives 40000; with no header the
            // body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 200 for a full body, 206 for a resumed one, with only the remaining length, e.g.
            // 110000 bytes from 40000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, content.length - from);
            try {
                // 2000 bytes every 100 ms: the whole 150,000 bytes take 75 chunks, about 7.5 s,
                // which is long enough to pause in.
                for (int off = from; off < content.length; off += 2000) {
                    // Math.min trims the last chunk, e.g. a start at 40500 ends with 1500 bytes
                    // from 148500.
                    exchange.getResponseBody().write(content, off, Math.min(2000, content.length - off));
                    // Flushing sends each chunk now rather than when a buffer fills.
                    exchange.getResponseBody().flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the client stopped reading
            }
            exchange.close();
        });
        server.start();
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = RunApp.launch("");
        login("taskrow-" + System.nanoTime());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void rowButtonPausesAndResumesAndTheMenuDeletesTheTask() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow/row-" + System.nanoTime() + ".bin";
        AddTaskFragmentTest.submit(main, url);
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(AppConfig.offlineSaveDir, name);
        View root = MainActivity.getHomeFragment().getView();
        // Waits until bytes are on disk and the row shows 下载中, so the pause lands mid-transfer.
        waitFor(() -> file.length() > 0 && listShows(row(root, name), "下载中"));
        row(root, name).findViewById(R.id.task_action).performClick();
        idle();
        Thread.sleep(300); // a read under way ends with its chunk
        // Two samples 500 ms apart must match, showing that writing has stopped.
        long paused = file.length();
        Thread.sleep(500);
        assertEquals(paused, file.length());
        assertTrue(listShows(row(root, name), "下载暂停"));
        // Holds while the click comes before the roughly 7.5 s the full stream takes.
        assertTrue(paused < content.length);

        // The same button resumes; the server honours the Range the client sends.
        row(root, name).findViewById(R.id.task_action).performClick();
        waitFor(() -> storedStatus(url) == 2 && listShows(row(root, name), "下载完成"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        row(root, name).performClick();
        idle();
        // the bottom menu, then the confirmation, each laid over the window as its top view
        Screen.click(main, "删除");
        Screen.click(main, "确定");
        // Waits until both the list row and the file are gone.
        waitFor(() -> row(root, name) == null && !file.exists());
        // -9 means no database row remains.
        assertEquals(-9, storedStatus(url));
        assertTrue(!file.exists());
        assertEquals(null, row(root, name));
    }


    /** The list row (a child of a RecyclerView, scrolled to its newest row) that shows the text, or null. */
    private static View row(View view, String text) {
        // RecyclerView keeps children only for rows in view, so it scrolls to the last position,
        // and the idle lets layout bind that row. The direct child is returned so the caller can
        // find R.id.task_action within it.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
            idle();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listShows(((ViewGroup) view).getChildAt(i), text)) {
                    return ((ViewGroup) view).getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
