/*
 * Runs the app from its launcher the way RunApp does and checks what a user meets at the start:
 * the main screen's five pages, the agreement dialog and where agreeing or refusing leads, links
 * and files handed in as VIEW intents, tab switching and the back key, and what follows a crash.
 * The agreement flags in AppConfig are static and outlive a single test, so each test sets them
 * first through accept. Screens are driven through the Screen helpers. Server replies come from
 * BackendServer and reach the main looper, so tests wait with await or Screen.waitFor instead of
 * asserting straight away.
 */
package com.jalronia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.browser.webpage.TaskListFragment;
import com.jalronia.download.browser.webpage.TaskListFragment2;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.ui.activity.DebugActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.MainActivity;
import com.jalronia.download.ui.v1.activity.TorrentInfoActivity;
import com.norvetra.download.util.FileSizeFormatter;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.security.Permission;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The program's start: splash into the five tabs, the agreement gate, links handed in, tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the condition holds (at most about 5 s, real and looper time). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 100 ms of real time so the backend's reply can arrive, then advances
        // the looper 100 ms so posted callbacks and delayed messages run; 100 rounds allow up to
        // 10 s of each.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition first met in the last round still
        // counts; it returns false rather than failing, leaving the assertion to the caller.
        return condition.getAsBoolean();
    }

    /**
     * Sets both flags together, so the dialog is shown when false and skipped when true; every
     * test calls this because earlier tests leave the flags behind.
     */
    private static void accept(boolean accepted) {
        AppConfig.setLawAccepted(accepted);
        AppConfig.setPrivacyAccepted(accepted);
    }

    @Test
    public void launcherOpensMainActivityWithFiveTabs() throws Exception {
        accept(true);
        Activity main = RunApp.launch("");
        assertTrue(main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.NoSwipeViewPager);
        // Page order matters: index 2 is DownloadListFragment, the page a handed-in link switches
        // to in linksHandedInReachTheAddTaskFlow.
        String[] expected = {"NoteFragment", "AddTaskFragment", "DownloadListFragment", "SearchFragment", "MineFragment"};
        assertEquals(expected.length, pager.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
        }
        // One bottom bar button per page, so index i of the bar can drive page i.
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildCount());
    }

    @Test
    public void agreeingRunsInitAgainstTheServer() throws Exception {
        accept(false);
        // Placeholder values that the server's config must overwrite; an empty testMagnet cannot
        // pass the prefix check below, so it only passes once init has run.
        AppConfig.domain = "config-host.example";
        AppConfig.testMagnet = "";
        Activity main = RunApp.launch("");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        TextView agree = agreement.findViewById(R.id.tr_agree);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        assertTrue(AppConfig.isLawAccepted() && AppConfig.isPrivacyAccepted());
        // The magnet and the engine toast arrive asynchronously after the click, so both are
        // awaited together; the following equalities hold the server's config values.
        assertTrue(await(() -> AppConfig.testMagnet.startsWith("magnet:?xt=urn:btih:")
                && ShadowToast.showedToast("下载引擎初始化成功")));
        assertEquals("alpha.example", AppConfig.domain);
        assertEquals(5, AppConfig.normalUserAddTaskCount);
        assertEquals(3, AppConfig.offlineNormalCount);
    }

    @Test
    public void firstStartAsksForStorageAndOnAllowOffersATestDownloadThatDownloads() throws Exception {
        accept(false);
        Activity main = RunApp.launch("");
        ShadowDialog.getLatestDialog().findViewById(R.id.tr_agree).performClick();
        // AndPermission's bridge service opens its activity, which asks the system; the user allows.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The storage request is started from the application context, so it shows on the
        // application's shadow and not on main's.
        assertTrue(await(() -> app.peekNextStartedActivity() != null));
        Intent bridge = app.getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Plays the system's part: the permissions are granted in the shadow first, then the
        // result is handed back as two PERMISSION_GRANTED codes, one for each name asked.
        app.grantPermissions(asked.requestedPermissions);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // BridgeActivity itself started the system's permission dialog; consuming that intent also
        // leaves the queue empty for what follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction()); // the system's dialog, answered
        // The test download button appears only once the home fragment has finished initializing
        // after permission is given.
        assertTrue(await(() -> MainActivity.getHomeFragment().isInitialized()
                && Screen.find(main.getWindow().getDecorView(), "尝试下载") != null));
        // 尝试下载 takes the server's test magnet, whose torrent the backend seeds
        assertTrue(AppConfig.testMagnet.startsWith("magnet:?"));
        Screen.click(main, "尝试下载");
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity info = Screen.next(main, TorrentInfoActivity.class);
        // The torrent's file list is fetched, and the seeded torrent holds two files, so the count
        // reaching 2 means parsing is done.
        Screen.waitFor(() -> ((RecyclerView) info.findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        info.findViewById(R.id.clear_list).performClick();
        info.findViewById(R.id.download).performClick();
        // Display status 2 marks a finished row; the wait lasts until both files' rows reach it.
        Screen.waitFor(() -> SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(AppConfig.testMagnet))
                .queryList().stream().filter(row -> row.getDisplayStatus() == 2).count() == 2);
        // A finished row reads "downloaded/total", and both equal the file's length on disk;
        // sample.bin must be 256 × 1024 = 262144 bytes and the other file must hold the backend's
        // text exactly.
        for (TorrentDownloadTask row : SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(AppConfig.testMagnet)).queryList()) {
            File file = new File(row.getSavePath(), row.getName());
            String size = FileSizeFormatter.format(file.length());
            assertEquals(size + "/" + size, row.getSizeText());
            assertTrue(row.getName().equals("sample.bin") ? file.length() == 256 * 1024
                    : new String(Files.readAllBytes(file.toPath())).equals("Sample files served by the backend stand-in.\n"));
        }
    }

    @Test
    public void refusingAndConfirmingExits() throws Exception {
        accept(false);
        Activity main = RunApp.launch("");
        // Refusing does not quit at once; it opens a second dialog that asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tr_reject).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The negative button confirms leaving, which finishes main and leaves the agreement
        // unaccepted.
        confirm.findViewById(R.id.tr_negative).performClick();
        assertTrue(main.isFinishing());
        assertTrue(!AppConfig.isLawAccepted());
    }

    @Test
    public void linksHandedInReachTheAddTaskFlow() throws Exception {
        accept(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // nanoTime makes the name, and so the hash and url, new on every run, so the count of one
        // below is not raised by rows left from earlier runs.
        String name = "start-" + System.nanoTime() + ".bin";
        String hash = BackendServer.start().publish(name, Collections.singletonMap(name, new byte[]{1, 2, 3}));
        // The path is the published hash, file index 0 and the name.
        String url = "http://parse.example/files/" + hash + "/0/" + name;
        Activity main = RunApp.launch(url);
        ViewPager pager = main.findViewById(R.id.NoSwipeViewPager);
        // Page 2 is the download list, where the added task shows.
        assertTrue(await(() -> pager.getCurrentItem() == 2));
        assertEquals(1, SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(url)).queryList().size());
        assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());

        // A magnet goes to the offline parse, which first asks a guest to log in.
        Activity second = RunApp.launch("magnet:?xt=urn:btih:" + hash);
        // The LoginActivity intent is peeked, not taken, so the toast can be checked while the
        // intent stays queued.
        assertTrue(await(() -> {
            Intent next = shadowOf(second).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }));
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenTorrentHandedInIsRefused() throws Exception {
        accept(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file that is not bencoded, under a unique name in the cache directory, handed in as a
        // file: URI.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken-" + System.nanoTime() + ".torrent");
        Files.write(broken.toPath(), "not bencoded".getBytes());
        Activity main = RunApp.launch(Uri.fromFile(broken).toString());
        assertTrue(ShadowToast.showedToast("打开种子失败，错误：无效的种子文件"));
        // Refused input starts nothing, so no screen follows the toast.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bottomBarSwitchesTabsAndBackExitsOnSecondPress() throws Exception {
        accept(true);
        Activity main = RunApp.launch("");
        ViewPager pager = main.findViewById(R.id.NoSwipeViewPager);
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        // The order jumps around so that each click has to move the pager itself, and it ends on
        // page 2.
        for (int tab : new int[]{3, 0, 1, 4, 2}) {
            bar.getChildAt(tab).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the home fragment in edit mode, the first back press only leaves edit mode; the
        // reset makes the zero count reflect this press alone.
        MainActivity.getHomeFragment().setEditMode(true);
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertTrue(!MainActivity.getHomeFragment().editMode && ShadowToast.shownToastCount() == 0);

        // The first press outside the tab's own handling warns; a second within 2 s exits.
        main.dispatchKeyEvent(back);
        // The warning toast shows and the activity stays open.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // The second press, with no looper time passed since the first, finishes the activity.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMoreMenuOfTheNormalPageOffersStartAllAndPauseAll() throws Exception {
        accept(true);
        Activity main = RunApp.launch("");
        // Switches to the normal download page first, because the menu checked here belongs to
        // that page.
        Screen.click(main, "普通下载");
        MainActivity.getHomeFragment().getView().findViewById(R.id.more).performClick();
        // The menu opens asynchronously; its title is awaited, and then both of its entries are
        // looked for.
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "下载设置") != null);
        assertTrue(Screen.find(main.getWindow().getDecorView(), "全部开始") != null
                && Screen.find(main.getWindow().getDecorView(), "全部暂停") != null);
    }

    @Test
    public void aRecreatedMainScreenLeavesNoTaskListListeningToTheTaskManager() throws Exception {
        accept(true);
        ActivityController<? extends Activity> controller = RunApp.start("");
        // Collects the list fragments of the first instance; recreate replaces them with new ones.
        List<Fragment> lists = ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaskListFragment || f instanceof TaskListFragment2).collect(Collectors.toList());
        assertEquals(2, lists.size());
        controller.recreate();
        // Reads TaskManager's private listeners field to see whether the old fragments are still
        // registered after recreate has destroyed them.
        List<?> listeners = ReflectionHelpers.getField(TaskManager.getInstance(), "listeners");
        for (Fragment list : lists) {
            assertFalse(listeners.contains(list));
        }
        // Destroys the new instance too, so its fragments do not stay registered for later tests.
        controller.destroy();
    }

    @Test
    public void anUncaughtExceptionOnTheMainThreadShowsItsTraceInDebugActivity() throws Exception {
        accept(true);
        RunApp.launch("");
        // nanoTime keeps the message unique, so the trace checked later is this crash's and not an
        // older one.
        IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
        // The host's part: the VM hands the main thread's exception to the default handler, and
        // the process ends where the handler exits.
        System.setSecurityManager(new SecurityManager() {
            // Any permission is allowed, so only exiting is stopped; the handler's System.exit
            // turns into this exception.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can check it is 2.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Calls the default handler directly with the main thread, as the VM would on a crash
            // there.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        } catch (SecurityException exited) {
            assertEquals("exit 2", exited.getMessage());
        } finally {
            // Removed in finally so later tests can exit and run normally.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The alarm the handler set starts the activity it names.
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The handler schedules an alarm whose PendingIntent holds the intent for DebugActivity;
        // the shadow returns that saved intent.
        Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        String shown = ((TextView) debug.findViewById(R.id.debug_content)).getText().toString();
        // The trace starts with the exception's toString; since the exception was created in this
        // method, its stack includes the method name, of which the checked text is a prefix.
        assertTrue(shown, shown.startsWith(crash.toString()) && shown.contains("anUncaughtExceptionOnTheMainThread"));
    }
}
