/*
 * Robolectric tests that drive the app's add-task tab end to end. A loopback HTTP server returns
 * the same seeded 150,000-byte payload for every path, and BackendServer provides the torrent and
 * account side. Setup accepts the app's flags, grants storage, launches the app and logs in a new
 * QQ user. Each test then types a link into the tab, presses one of its buttons, and polls the
 * database and the view tree until the task settles. The static helpers are also imported by
 * TaskRowTest, and all waiting goes through waitFor.
 */
package com.jalronia.download.ui.v2.addtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.bean.DownloadTaskAdapter2;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.ui.v1.activity.AddTaskActivity;
import com.jalronia.download.page.offline.fragment.OfflineTaskFragment;
import com.jalronia.download.ui.v1.activity.MainActivity;
import com.jalronia.download.ui.v1.activity.TorrentInfoActivity;
import backend.BackendServer;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddTaskFragmentTest {
    /**
     * The payload every download must reproduce byte for byte; it is filled in setup.
     */
    private final byte[] content = new byte[150_000];
    private HttpServer server;
    private Activity main;
    /**
     * nanoTime makes the open id new for each test instance, so the backend's login finds no
     * account for it and creates a fresh user.
     */
    private final String openId = "addtask-" + System.nanoTime();

    @Before
    public void startServerAndApp() throws Exception {
        // Baidu statistics' device-id thread dies on the host's missing UriGrantsManager, and
        // Bugly's crash handler would then end the test JVM: only print such deaths
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // A fixed seed gives the same bytes on every run.
        new Random(11).nextBytes(content);
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort(); backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches every path, so any file name in the URL gets the same body, with
        // its full length in Content-Length.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        // the user grants storage, as the system dialog would
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.setOfflineTabAdded(false); // a new run of the app
        main = RunApp.launch("");
        // the add-task tab asks for a signed-in user, as LoginActivity leaves it
        login(openId);
    }

    @After
    public void stopServers() {
        server.stop(0);
    }

    @Test
    public void httpLinkFromTheAddTaskTabIsListedAndDownloaded() throws Exception {
        // nanoTime in the file name keeps an earlier run's file or database row from satisfying
        // the waits.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/http-" + System.nanoTime() + ".bin";
        submit(main, url);

        // The expected saved name is the last path segment, e.g. ".../http-123.bin" gives
        // "http-123.bin", found under offlineSaveDir.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(AppConfig.offlineSaveDir, name);
        // Both conditions are needed: the full length alone could be reached before the stored
        // status becomes 2; storedStatus gives -9 until the row exists.
        waitFor(() -> file.length() == content.length && storedStatus(url) == 2);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // the add-task event switched the pager to the download tab, whose list shows the task
        assertEquals(2, ((ViewPager) main.findViewById(R.id.NoSwipeViewPager)).getCurrentItem());
        assertTrue(listShows(MainActivity.getHomeFragment().getView(), name));
    }

    @Test
    public void thunderLinkConvertsAndDownloadsWhileEd2kFails() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thunder-" + System.nanoTime() + ".bin";
        submit(main, "thunder://" + Base64.getEncoder().encodeToString(("AA" + url + "ZZ").getBytes()));
        File file = new File(AppConfig.offlineSaveDir, url.substring(url.lastIndexOf('/') + 1));
        waitFor(() -> storedStatus(url) == 2);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // the engine has no ed2k network: the task is stored as failed
        String ed2k = "ed2k://|file|e" + System.nanoTime() + ".bin|1000|0123456789abcdef0123456789abcdef|/";
        submit(main, ed2k);
        // storedStatusText gives "" while no row exists, so the loop keeps polling until the task
        // is stored.
        waitFor(() -> "下载失败".equals(storedStatusText(ed2k)));
        // waitFor returns quietly when it runs out, so every test asserts the condition again
        // afterwards.
        assertEquals("下载失败", storedStatusText(ed2k));
    }

    @Test
    public void magnetListsTheTorrentsFilesAndDownloadsTheSelection() throws Exception {
        // the backend seeds what it publishes; the magnet names no peer
        String hash = BackendServer.start().publish("movie-" + System.nanoTime(), java.util.Map.of("movie.mp4", content));
        String magnet = "magnet:?xt=urn:btih:" + hash + "&dn=movie";

        // the thunder engine asks for VIP (or a free count from the server's config)
        BackendServer.start().setVip(UserSession.getUserInfo().getUid(), 1, 30);
        // Logging in again fetches the user info anew; the backend's login reply now carries vip
        // type 1 with an end 30 days away, while the earlier session still holds type 0.
        login(openId);
        enter(main, magnet);
        main.findViewById(R.id.addTaskLayoutThunder).performClick();
        // A one-slot array lets the lambda store the intent, since lambdas capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll takes the next
        // started activity until the TorrentInfoActivity one appears.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TorrentInfoActivity.class.getName()));
        // Robolectric does not start activities on its own; the test builds the screen from the
        // captured intent.
        Activity infoScreen = Robolectric.buildActivity(TorrentInfoActivity.class, next[0]).setup().get();
        waitFor(() -> listShows(infoScreen.findViewById(R.id.list), "movie.mp4"));
        assertTrue(listShows(infoScreen.findViewById(R.id.list), "movie.mp4"));
        infoScreen.findViewById(R.id.download).performClick();

        // A raw one-slot array holds the query result for the lambda, as with next above.
        List<DownloadTask2>[] rows = new List[1];
        // The magnet task is looked up as a DownloadTask2 row keyed by the magnet link itself.
        waitFor(() -> !(rows[0] = SQLite.select().from(DownloadTask2.class).where(DownloadTaskAdapter2.url.is(magnet)).queryList()).isEmpty()
                && rows[0].get(0).getDisplayStatus() == 2);
        assertEquals(2, rows[0].get(0).getDisplayStatus());
        // The file is stored under the task's save path by its name inside the torrent.
        assertArrayEquals(content, Files.readAllBytes(new File(rows[0].get(0).getSavePath(), "movie.mp4").toPath()));
    }

    @Test
    public void addTaskActivityAddsTheLinkItIsGivenAndRefusesAnEmptyField() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/intent-" + System.nanoTime() + ".bin";
        Activity screen = Robolectric.buildActivity(AddTaskActivity.class, new Intent(main, AddTaskActivity.class).putExtra("link", url)).setup().get();
        EditText input = screen.findViewById(R.id.download_link);
        // The link passed as the "link" extra must appear in the input field.
        assertEquals(url, input.getText().toString());
        screen.findViewById(R.id.download_mode).performClick();
        // Clicking R.id.clipboard is what stores the DownloadTask row waited for below.
        screen.findViewById(R.id.clipboard).performClick();
        waitFor(() -> !SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.url.is(url)).queryList().isEmpty());
        // Exactly one row, so the single click stored the task once.
        assertEquals(1, SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.url.is(url)).queryList().size());

        // With the field emptied, the same click must show a toast and add nothing.
        input.setText("");
        screen.findViewById(R.id.clipboard).performClick();
        assertEquals("请输入下载链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstOfflineSubmissionListsItsFiles() throws Exception {
        String name = "offline-" + System.nanoTime() + ".mp4";
        String magnet = "magnet:?xt=urn:btih:" + BackendServer.start().publish(name, java.util.Map.of(name, content));
        ViewPager pages = main.findViewById(R.id.view_mypager);
        waitFor(() -> pages.getAdapter().getCount() == 5); // the server's config adds the 离线下载 tab
        enter(main, magnet);
        main.findViewById(R.id.addTaskLayoutOffline).performClick();
        // Every fragment in the activity is searched, because the offline page is found by type
        // rather than by position.
        BooleanSupplier listed = () -> ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OfflineTaskFragment && listShows(f.getView(), name));
        waitFor(listed);
        assertTrue(listed.getAsBoolean());
        // Index 4 is the last of the five pages counted above.
        assertEquals(4, pages.getCurrentItem());
    }

    /**
     * The session is cleared and then set again only in onSuccess; onError does nothing, so a
     * failed login shows up only as waitFor running out.
     */
    static void login(String openId) throws InterruptedException {
        UserSession.setUserInfo(null);
        HttpHelper.login(UserSession.loginModeQq, openId, "tester", new HttpHelper.LoginCallback() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                UserSession.setUserInfo(userInfo);
            }

            @Override
            public void onError(String error) {
            }
        });
        waitFor(() -> UserSession.isLoggedIn());
    }

    /**
     * Enters the link, clicks submit, then lets the main looper run for 100 ms.
     */
    static void submit(Activity main, String link) {
        enter(main, link);
        main.findViewById(R.id.submitButton).performClick();
        idle();
    }

    /**
     * Opens the add-task tab and fills the field, but leaves the choice of button to the caller.
     */
    static void enter(Activity main, String link) {
        ViewGroup bottomBar = main.findViewById(R.id.bottom_bar);
        // Child index 1 is the bar's second entry; the idle lets the tab's view appear before
        // urlInput is looked up.
        bottomBar.getChildAt(1).performClick();
        idle();
        EditText input = main.findViewById(R.id.urlInput);
        input.setText(link);
    }

    /**
     * Gives "" when no TorrentDownloadTask row has this url.
     */
    private static String storedStatusText(String url) {
        List<TorrentDownloadTask> rows = SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(url)).queryList();
        return rows.isEmpty() ? "" : rows.get(0).getStatusText();
    }

    /**
     * -9 stands for "no row", apart from any stored status; TaskRowTest expects it after a delete.
     */
    static int storedStatus(String url) {
        List<TorrentDownloadTask> rows = SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(url)).queryList();
        return rows.isEmpty() ? -9 : rows.get(0).getDisplayStatus();
    }

    /**
     * A depth-first search of the view tree for any TextView, or subclass such as a Button, whose
     * text contains the given substring; a null view gives false.
     */
    static boolean listShows(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listShows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls up to 200 rounds of 100 ms real sleep plus 100 ms of looper time, about 20 s. It
     * returns at once when the condition already holds, and returns without failing when it never
     * does.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // the engines' pollers run on the main looper: its clock keeps pace with the real one
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
