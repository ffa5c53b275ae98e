/*
 * Drives the app from its add-task tab with magnets that a local backend publishes, and checks the
 * cloud-parse path end to end. The paths covered are the file list, the parse dialog, the saved
 * bytes, the empty-list failure, the direct platform, the daily limit for a normal user and
 * "download all" on the THUNDER and FLASH platforms. Each test starts the app fresh, logs in a new
 * account and publishes its own folder. The helpers find views by text and pump the main looper
 * between checks. Downloads run in real time, so the waits sleep as well as advance simulated
 * time.
 */
package com.jalronia.download.offline.ui.activity;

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
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.bean.DownloadTaskAdapter2;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.PlatformType;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.magnet.RemoteConfig;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.ui.v1.activity.BtSubTaskActivity;
import com.jalronia.download.ui.v1.activity.TorrentInfoActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Offline (cloud) parsing of a magnet from the add-task tab: file list, link, download, daily limit. */
@RunWith(RobolectricTestRunner.class)
public class OfflineParseTest {
    /**
     * Filled with fixed pseudo-random bytes in setup so a byte-for-byte compare of the saved file
     * catches any corruption. At 120 000 bytes it is larger than the other seeded files, so its
     * length alone picks it out.
     */
    private final byte[] movie = new byte[120_000];
    /**
     * Info-hash of the folder the current test submits; tests that publish their own folder
     * overwrite it before submitHash reads it.
     */
    private String hash;
    /**
     * The app's main screen from RunApp.launch, on which every tab click and started-intent lookup
     * is made.
     */
    private Activity main;

    @Before
    public void publishAndLogIn() throws Exception {
        // Seed 5 makes the bytes the same on every run.
        new Random(5).nextBytes(movie);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("notes.txt", "offline".getBytes());
        // The nanoTime suffix gives each run a new file name, so a file saved under that name by
        // an earlier test cannot already pass the length wait.
        files.put("movie-" + System.nanoTime() + ".mp4", movie);
        hash = BackendServer.start().publish("folder-" + System.nanoTime(), files);
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        // Storage is granted up front so the saving code finds no missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new start has its own event bus, as a new process would: the screens of an earlier
        // test's start would otherwise also take this test's download and write the same file.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        main = RunApp.launch("");
        // Logs in with a fresh open id each run; the callback stores the user, and an error is
        // ignored, which leaves the wait below to run out and the tests to fail later.
        HttpHelper.login(UserSession.loginModeQq, "offline-" + System.nanoTime(), "tester", new HttpHelper.LoginCallback() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                UserSession.setUserInfo(userInfo);
            }

            @Override
            public void onError(String error) {
            }
        });
        // waitFor only gives up and never throws, so these two lines only let the session and the
        // config settle before a test starts.
        waitFor(UserSession::isLoggedIn);
        waitFor(AppConfig::isReady);
    }

    /**
     * onPlatform changes the backend's download type for the DIRECT and FLASH tests; this puts it
     * back to THUNDER after each test so the next one starts on the default.
     */
    @After
    public void backToTheDefaultPlatform() throws Exception {
        BackendServer.start().setDownloadType(PlatformType.THUNDER);
    }

    @Test
    public void magnetIsListedParsedAndDownloaded() throws Exception {
        FileListActivity list = openFileList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Two rows, one per file published in setup.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The second row is taken, because the wait below expects its saved file to have the
        // movie's length and bytes.
        String name = ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString();

        // The parse dialog opens in the list's window and may appear after background work, so it
        // is searched for from the decor view and waited for.
        rows.getChildAt(1).performClick();
        View decor = list.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(R.id.btn_parse) != null);
        decor.findViewById(R.id.btn_parse).performClick();

        // The download is saved under offlineSaveDir with the name the row showed.
        File file = new File(AppConfig.offlineSaveDir, name);
        // Ends once the full 120 000 bytes are on disk; a partly written file fails the length
        // check and keeps the loop going.
        waitFor(() -> file.length() == movie.length);
        assertArrayEquals(movie, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMagnetWithAnEmptyFileListEndsItsLoadingDialog() throws Exception {
        // a folder that the parser names "null"
        hash = BackendServer.start().publish("null", Map.of("notes.txt", movie));
        // No file list opens for this folder, so the magnet is only submitted.
        submitHash();
        waitFor(() -> ShadowToast.showedToast("解析失败，失败原因：文件列表为空"));
        // Asserted again because waitFor returns quietly when time runs out.
        assertTrue(ShadowToast.showedToast("解析失败，失败原因：文件列表为空"));
        // Passes only if no shown dialog still holds the loading message view, that is, the
        // loading dialog was closed after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.loading_msg) != null));
    }

    @Test
    public void onTheDirectPlatformTheChosenFileIsParsedAndDownloaded() throws Exception {
        // Switched before the list opens, so the list screen acts on the DIRECT platform.
        onPlatform(PlatformType.DIRECT);
        FileListActivity list = openFileList();
        list.findViewById(R.id.tv_download_all).performClick();
        // Robolectric records started intents without launching them, so the next screen is built
        // by hand from the recorded intent.
        Intent next = shadowOf(list).getNextStartedActivity();
        DownloadActivity direct = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        RecyclerView rows = direct.findViewById(R.id.list);
        String name = ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString();
        // Picks the second row as in the first test, then parses straight from this screen without
        // a dialog.
        rows.getChildAt(1).performClick();
        direct.findViewById(R.id.btn_parse).performClick();

        File file = new File(AppConfig.offlineSaveDir, name);
        waitFor(() -> file.length() == movie.length);
        assertArrayEquals(movie, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void normalUserIsRefusedAfterTheDailyCount() throws Exception {
        FileListActivity list = openFileList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        View decor = list.getWindow().getDecorView();
        // Each pass opens the parse dialog for the first file and closes it unparsed; the limit
        // counts these openings, so with a daily count of 3 the fourth click is the one refused.
        for (int i = 0; i < AppConfig.offlineNormalCount; i++) {
            rows.getChildAt(0).performClick();
            waitFor(() -> decor.findViewById(R.id.btn_parse) != null);
            // The idle lets the dialog close before the next click reopens it.
            decor.findViewById(R.id.iv_parse_close).performClick();
            idle();
        }
        // One opening more than the daily count, which should show the tips text instead of the
        // parse button.
        rows.getChildAt(0).performClick();
        waitFor(() -> shows(decor, RemoteConfig.normalUnusableTips));
        assertTrue(shows(decor, RemoteConfig.normalUnusableTips));
    }

    @Test
    public void downloadAllOnThunderDownloadsTheChosenFiles() throws Exception {
        // the backend seeds the folder; two of its three files are of kinds chosen by default
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("a.mp4", movie);
        files.put("skipped.bin", new byte[40_000]);
        files.put("b.txt", Arrays.copyOf(movie, 30_000));
        hash = BackendServer.start().publish("all-" + System.nanoTime(), files);
        FileListActivity list = openFileList();
        // On THUNDER, download-all leads to the torrent info screen.
        list.findViewById(R.id.tv_download_all).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent it found back out of the wait.
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(TorrentInfoActivity.class.getName(), next[0].getComponent().getClassName());
        Activity info = Robolectric.buildActivity(TorrentInfoActivity.class, next[0]).setup().get();
        // All three files are listed, but only two are chosen by default.
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        // The header counts the two chosen items.
        assertEquals("已选择2个项目", ((TextView) info.findViewById(R.id.title)).getText().toString());
        info.findViewById(R.id.download).performClick();

        String magnet = "magnet:?xt=urn:btih:" + hash;
        // Waits until two DownloadTask2 rows for this magnet reach display status 2, the value the
        // loop below treats as finished.
        waitFor(() -> SQLite.select().from(DownloadTask2.class).where(DownloadTaskAdapter2.url.is(magnet)).queryList()
                .stream().filter(row -> row.getDisplayStatus() == 2).count() == 2);
        List<DownloadTask2> rows = SQLite.select().from(DownloadTask2.class).where(DownloadTaskAdapter2.url.is(magnet)).queryList();
        assertEquals(2, rows.stream().filter(row -> row.getDisplayStatus() == 2).count());
        for (DownloadTask2 row : rows) {
            // Each row's file, read from its save path and name, must hold the bytes seeded under
            // that name.
            assertArrayEquals(files.get(row.getName()), Files.readAllBytes(new File(row.getSavePath(), row.getName()).toPath()));
        }
    }

    @Test
    public void downloadAllOnFlashListsTheFolderOnRapidDownloadUntilComplete() throws Exception {
        onPlatform(PlatformType.FLASH);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("a.mp4", movie);
        files.put("b.txt", Arrays.copyOf(movie, 30_000));
        String folder = "flash-" + System.nanoTime();
        hash = BackendServer.start().publish(folder, files);
        FileListActivity list = openFileList();
        list.findViewById(R.id.tv_download_all).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        Activity info = Robolectric.buildActivity(TorrentInfoActivity.class, next[0]).setup().get();
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        info.findViewById(R.id.download).performClick();

        // the download tab turns to 急速下载, whose folder row opens the list of its files
        ViewPager pages = main.findViewById(R.id.view_mypager);
        Function<Integer, View> folderRow = page -> {
            ViewGroup rows = ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.downloaded_file_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (shows(rows.getChildAt(i), folder)) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        };
        // (on 下载完成 already, if its files came in first)
        waitFor(() -> ((ViewPager) main.findViewById(R.id.NoSwipeViewPager)).getCurrentItem() == 2
                && pages.getCurrentItem() == 2 && (folderRow.apply(2) != null || folderRow.apply(3) != null));
        (folderRow.apply(2) != null ? folderRow.apply(2) : folderRow.apply(3)).performClick();
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(BtSubTaskActivity.class.getName()));
        View subTasks = Robolectric.buildActivity(BtSubTaskActivity.class, next[0]).setup().get().getWindow().getDecorView();
        idle();
        assertTrue(shows(subTasks, "a.mp4") && shows(subTasks, "b.txt"));

        // the Flash engine's rows complete with the seeded bytes and the folder moves to 下载完成;
        // each file's own row reads complete, on the open screen and on a screen opened again
        waitFor(() -> folderRow.apply(3) != null && rowShows(subTasks, "a.mp4", "已下载完成可播放")
                && rowShows(subTasks, "b.txt", "已下载完成可播放"));
        assertTrue(folderRow.apply(3) != null);
        View reopened = Robolectric.buildActivity(BtSubTaskActivity.class, next[0]).setup().get().getWindow().getDecorView();
        idle();
        for (View screen : new View[]{subTasks, reopened}) {
            assertTrue(rowShows(screen, "a.mp4", "已下载完成可播放") && rowShows(screen, "b.txt", "已下载完成可播放"));
        }
        List<DownloadTask> rows = SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.url.is("magnet:?xt=urn:btih:" + hash)).queryList();
        assertEquals(2, rows.size());
        for (DownloadTask row : rows) {
            assertEquals(1, row.getDownloadEngine());
            assertEquals(2, row.getStatus());
            assertArrayEquals(files.get(row.getName()), Files.readAllBytes(new File(row.getUuid()).toPath()));
        }
    }

    /** The server's config names the download platform, and the app fetches it, as at its start. */
    private void onPlatform(int type) throws Exception {
        BackendServer.start().setDownloadType(type);
        // Runs the update check as the app's start does, which fetches the server's config.
        UpdateChecker.checkUpdate(main, false);
        // Returns once the fetched config has set the platform.
        waitFor(() -> AppConfig.downloadType == type);
    }

    /** Submits the magnet of hash from the add-task tab. */
    private void submitHash() {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Lets the tab switch run so the URL input is on screen before it is filled.
        idle();
        ((EditText) main.findViewById(R.id.urlInput)).setText("magnet:?xt=urn:btih:" + hash);
        // Submitting this magnet on THUNDER or DIRECT opens the file list; for an empty folder it
        // ends in a failure toast.
        main.findViewById(R.id.submitButton).performClick();
    }

    /**
     * Submits the magnet and builds the FileListActivity from the intent this starts, asserting
     * that the intent names that screen. The idle lets its list load and lay out rows before the
     * caller reads them.
     */
    private FileListActivity openFileList() throws Exception {
        submitHash();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(FileListActivity.class.getName(), next[0].getComponent().getClassName());
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, next[0]).setup().get();
        idle();
        return list;
    }

    /**
     * Depth-first search for a view whose whole text equals text. A match only counts while the
     * view is shown; a hidden match returns false, and the search goes on in its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the list row that shows the name also shows the text. */
    private static boolean rowShows(View view, String name, String text) {
        // A row is a direct child of a RecyclerView. Only when the row holding the name also holds
        // the text does this return true, so a matching text in another row does not count.
        if (view.getParent() instanceof RecyclerView && shows(view, name)) {
            return shows(view, text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rowShows(((ViewGroup) view).getChildAt(i), name, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Advances the main looper by 200 ms of simulated time, running every task due in that span.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Polls up to 100 times, each round sleeping 100 ms of real time and advancing the looper 200
     * ms, so it gives up after about 10 s real and 20 s simulated. It returns without failing, so
     * callers assert the condition afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
