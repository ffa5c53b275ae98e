/*
 * Runs the jobs reached from the mine tab against a local backend, starting each test logged out
 * from the app's start. The jobs are buying VIP (orders read back from the backend), the shop's
 * polling threads, settings persistence and the VIP-only limits, the player core choice, playing
 * and casting a finished video, QR sharing and the app update download. Robolectric records every
 * started activity instead of launching it, so open takes the next recorded intent, checks its
 * target and builds that screen by hand. idleUntil, clickText and find drive the screens by
 * waiting on conditions and clicking visible texts. idleUntil sleeps as well as advancing the
 * looper, because network work runs in real time.
 */
package com.jalronia.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONArray;

import xyz.doikki.videoplayer.player.VideoView;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalronia.download.api.DownloadActions;
import com.jalronia.download.api.EntityCache;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.event.PlayerClosedEvent;
import com.jalronia.download.pay.wechat.WechatLoginHelper;
import com.jalronia.download.payment.alipay.AlipaySdk;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.CastScreenActivity;
import com.jalronia.download.ui.v1.activity.FullScreenPlayerActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.QRCodeShareActivity;
import com.jalronia.download.ui.v2.ui.activity.SettingsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the mine tab, run from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The main screen, with the mine tab selected in setup; the helpers and most clicks act on it.
     */
    private Activity main;

    @Before
    public void startLoggedOut() throws Exception {
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        // Every test begins logged out; the tests that need an account log in themselves.
        UserSession.logout();
        // The user grants storage; the device plays any media handed to its player (ten minutes).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any source handed to the media player reports 600 000 ms, ten minutes, which the casting
        // test reads back as 10:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        main = RunApp.launch("");
        main.findViewById(R.id.tab_mine).performClick();
        // The user name view appears once the mine tab's page is built.
        idleUntil(() -> main.findViewById(R.id.t_user_name) != null);
    }

    @Test
    public void buyVipCreatesAnOrderThatStaysUnpaid() throws Exception {
        login();
        main.findViewById(R.id.t_user_name).performClick();
        BuyVipActivity shop = open(BuyVipActivity.class);
        ViewGroup pager = shop.findViewById(R.id.view_pager);
        RecyclerView payModes = shop.findViewById(R.id.recycler_view_pay_mode);
        // Waits for more than one pay mode, since the second mode is clicked below.
        idleUntil(() -> payModes.getAdapter().getItemCount() > 1);
        RecyclerView goods = (RecyclerView) pager.getChildAt(0);
        // The second goods row, which the button then prices at 98.00.
        goods.getChildAt(1).performClick();
        assertEquals("立即支付98.00元", ((TextView) shop.findViewById(R.id.pay_button)).getText().toString());
        assertEquals("支付宝", ((TextView) payModes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        // A RecyclerView holder exists only for a laid-out row, so the position is scrolled into
        // view and waited for before clicking.
        payModes.scrollToPosition(1);
        idleUntil(() -> payModes.findViewHolderForAdapterPosition(1) != null);
        payModes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shop.findViewById(R.id.pay_container).performClick();
        // Peek leaves the intent in place so the next line can take it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payPage.getAction());
        // The pay page URL is fetched directly; its HTML must name the yearly goods at 98.00 as
        // unpaid.
        try (InputStream in = new URL(payPage.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("年度会员 ￥98.00</p><p>未支付"));
        }
        // An unpaid order must not grant VIP.
        assertFalse(UserSession.hasVipInfo());
        assertFalse(UserSession.isVip());
        shop.finish(); // its polling of the user ends
    }

    @Test
    public void blindBoxGoodsGiveAnUnpaidOrder() throws Exception {
        Screen.login("blind-" + System.nanoTime(), "");
        main.findViewById(R.id.t_user_name).performClick();
        BuyVipActivity shop = open(BuyVipActivity.class);
        RecyclerView payModes = shop.findViewById(R.id.recycler_view_pay_mode);
        idleUntil(() -> payModes.getAdapter().getItemCount() > 1);
        // The blind-box tab changes the chosen goods, and with them the price on the button.
        shop.findViewById(R.id.tab_blind_box).performClick();
        assertEquals("立即支付9.90元", ((TextView) shop.findViewById(R.id.pay_button)).getText().toString());
        shop.findViewById(R.id.pay_container).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (InputStream in = new URL(payPage.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("会员盲盒 ￥9.90</p><p>未支付"));
        }
        shop.finish(); // its polling of the user ends
    }

    @Test
    public void sdkPayModesReachAlipayAndWechatPayWhichAnswerUnpaid() throws Exception {
        String uid = Screen.login("sdk-" + System.nanoTime(), "").getUid();
        main.findViewById(R.id.t_user_name).performClick();
        BuyVipActivity shop = open(BuyVipActivity.class);
        RecyclerView payModes = shop.findViewById(R.id.recycler_view_pay_mode);
        // The pay configuration arrives RSA-encrypted; the SDKs are ready once it is decrypted.
        idleUntil(() -> payModes.getAdapter().getItemCount() > 3 && AlipaySdk.isInitialized() && WechatLoginHelper.isInitialized());
        String[] failed = {"支付宝支付失败", "微信支付失败"};
        // Positions 2 and 3 are the two SDK modes. failed[position - 2] maps position 2 to index 0
        // and position 3 to index 1, the failure toast each mode should show.
        for (int mode = 2; mode <= 3; mode++) {
            // A copy that stays fixed, because the lambdas below cannot capture the changing loop
            // variable.
            int position = mode;
            payModes.scrollToPosition(position);
            idleUntil(() -> payModes.findViewHolderForAdapterPosition(position) != null);
            payModes.findViewHolderForAdapterPosition(position).itemView.performClick();
            shop.findViewById(R.id.pay_container).performClick();
            idleUntil(() -> ShadowToast.showedToast(failed[position - 2]));
            // The toast text doubles as the assertion message, so a failure names the mode.
            assertTrue(failed[position - 2], ShadowToast.showedToast(failed[position - 2]));
        }
        // One order per SDK click, in click order, and neither may be paid.
        JSONArray orders = BackendServer.start().orders(uid);
        assertEquals(2, orders.size());
        assertEquals("alipay", orders.getJSONObject(0).getString("channel"));
        assertEquals("wechat", orders.getJSONObject(1).getString("channel"));
        assertFalse(orders.getJSONObject(0).getBooleanValue("paid") || orders.getJSONObject(1).getBooleanValue("paid"));
        assertFalse(UserSession.isVip());
        shop.finish(); // its polling of the user ends
    }

    @Test
    public void anEmptyGoodsListIsShownWithoutAFailure() throws Exception {
        // Reaches the backend's private goods list by reflection and empties it. The clone lets
        // the finally block restore it even when an assertion fails.
        JSONArray goods = ReflectionHelpers.getField(ReflectionHelpers.getField(BackendServer.start(), "shop"), "goods");
        JSONArray kept = (JSONArray) goods.clone();
        goods.clear();
        // Clears the app's cached goods so the shop fetches the now empty list instead of reusing
        // an earlier one.
        EntityCache.setEntities(null);
        try {
            Screen.login("empty-" + System.nanoTime(), "");
            main.findViewById(R.id.t_user_name).performClick();
            BuyVipActivity shop = open(BuyVipActivity.class);
            // The cache being set again shows the fetch came back.
            idleUntil(() -> EntityCache.getEntities() != null);
            // A little more looper time so that any failure toast from the response is already
            // posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // String.valueOf turns a missing toast into "null", which passes the check.
            assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取商品失败"));
            shop.finish(); // its polling of the user ends
        } finally {
            goods.addAll(kept);
            // Cleared again so later tests fetch the restored goods.
            EntityCache.setEntities(null);
        }
    }

    @Test
    public void recreatedSettingsAndShopScreensEndTheirPollingThreads() throws Exception {
        Screen.login("recreate-" + System.nanoTime(), "");
        // A snapshot of live threads, so that only threads started by these screens are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // recreate destroys the first instance and creates a second, so at most one polling thread
        // should remain per screen.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate();
        ActivityController<BuyVipActivity> shop = Robolectric.buildActivity(BuyVipActivity.class).setup().recreate();
        for (int i = 0; i < 35; i++) { // the shop polls every 3 s, the settings every second
            Thread.sleep(100);
            // 35 rounds give 3.5 s of real and looper time, enough for the shop's 3 s poll to run
            // at least once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Exactly one new thread per screen: the recreated instance's. A count of 2 means the
        // destroyed instance's loop still runs.
        assertEquals(1, loops(SettingsActivity.class, before));
        assertEquals(1, loops(BuyVipActivity.class, before));
        // Destroying both ends the remaining loops.
        settings.destroy();
        shop.destroy();
    }

    /** The threads started since before that run in a nested class of the screen. */
    private static long loops(Class<?> screen, Set<Thread> before) {
        // A thread counts when it was not in before and any frame of its stack is in a class
        // nested in the screen, such as an anonymous Runnable named with a "$" suffix.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))).count();
    }

    @Test
    public void vipSetByTheServerShowsInTheMineTab() throws Exception {
        login();
        // No badge while the account is not VIP.
        assertEquals(View.GONE, main.findViewById(R.id.image_badge).getVisibility());
        // The grant is made on the server only; the app learns of it by fetching the user again.
        BackendServer.start().setVip(UserSession.getUserInfo().getUid(), 1, 31);
        main.findViewById(R.id.t_user_name).performClick();
        // Opens the shop and backs out, returning to the mine tab, which then must show the
        // server's VIP state.
        open(BuyVipActivity.class).findViewById(R.id.back_button).performClick();
        idleUntil(() -> UserSession.hasVipInfo() && main.findViewById(R.id.image_badge).getVisibility() == View.VISIBLE);
        assertTrue(UserSession.hasVipInfo());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_badge).getVisibility());
        assertEquals("VIP会员", ((TextView) main.findViewById(R.id.t_user_level)).getText().toString());
    }

    @Test
    public void settingsPersistAndTheDownloadPathNeedsVip() throws Exception {
        // Starting from a limit of 2, two clicks would reach 4. A non-VIP user is capped at 3, so
        // the second click shows the cap toast.
        AppConfig.setTaskLimit(2);
        AppConfig.setPipEnabled(false);
        AppConfig.setAutoRetry(true);
        // Kept to check that the refused path change left the path as it was.
        String path = AppConfig.getDownloadPath();
        main.findViewById(R.id.v_setting).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.iv_add).performClick();
        settings.findViewById(R.id.iv_add).performClick();
        assertTrue(ShadowToast.showedToast("非会员用户仅可设置同时下载任务最多3个!"));
        settings.findViewById(R.id.sc_player_pip_opne).performClick();
        settings.findViewById(R.id.sc_auto_retry).performClick();
        settings.findViewById(R.id.rl_download_dir).performClick();
        assertTrue(ShadowToast.showedToast("只允许会员用户设置自定义储存路径！"));
        settings.finish();
        // A fresh instance reads its values from storage, so the count of 3 and the checked
        // switches shown here prove they were saved.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(((Checkable) again.findViewById(R.id.sc_player_pip_opne)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.sc_auto_retry)).isChecked());
        assertFalse(AppConfig.isAutoRetry());
        assertEquals(path, AppConfig.getDownloadPath());
        again.finish();
    }

    @Test
    public void aChosenPlayerCoreIsStillChosenAfterReopeningSettings() throws Exception {
        // The account is made on the server without signing in (so the app's own re-login at start
        // cannot race the VIP grant), then the VIP user signs in: only VIP users may switch the core.
        String openId = "core-" + System.nanoTime();
        UserInfo2[] account = new UserInfo2[1];
        HttpHelper.login(UserSession.loginModeQq, openId, "tester", new HttpHelper.LoginCallback() {
            @Override
            public void onSuccess(UserInfo2 data) {
                account[0] = data;
            }

            @Override
            public void onError(String error) {
            }
        });
        // Waits for the server to create the account so its uid exists before VIP is granted.
        idleUntil(() -> account[0] != null);
        BackendServer.start().setVip(account[0].getUid(), 1, 31);
        // The sign-in after the grant brings the VIP state with it.
        Screen.login(openId, "tester");
        main.findViewById(R.id.v_setting).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.switchDecode).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // MediaPlayer
        // The settings screen shows the chosen core at once; a fresh instance below must show it
        // again.
        assertEquals("MediaPlayer", ((TextView) settings.findViewById(R.id.playerCore)).getText().toString());
        settings.finish();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("MediaPlayer", ((TextView) again.findViewById(R.id.playerCore)).getText().toString());
        again.finish();
    }

    @Test
    public void aFinishedVideoPlaysFromItsFileAndClosingIsAnnounced() throws Exception {
        ActivityController<FullScreenPlayerActivity> player = openFinishedVideo();
        // The VideoView's private URL is read by reflection and opened as a stream. Getting the
        // written bytes back shows the player was given the local file.
        String url = ReflectionHelpers.getField(ReflectionHelpers.<VideoView>getField(player.get(), "videoView"), "mUrl");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The listener is registered only around teardown, so it counts the events that pause,
        // stop and destroy post.
        PlayerClosedListener closed = new PlayerClosedListener();
        EventBus.getDefault().register(closed);
        player.pause().stop().destroy();
        EventBus.getDefault().unregister(closed);
        // Closing must be announced exactly once, not once per lifecycle step.
        assertEquals(1, closed.count);
    }

    public static class PlayerClosedListener {
        int count;

        @Subscribe
        public void onClosed(PlayerClosedEvent event) {
            count++;
        }
    }

    @Test
    public void castingFromThePlayerReportsPlayAndProgress() throws Exception {
        FullScreenPlayerActivity player = openFinishedVideo().get();
        player.findViewById(R.id.cast_btn).performClick();
        // Confirms the dialog that the cast button shows before the cast screen opens.
        clickText(player, "确定");
        CastScreenActivity cast = open(CastScreenActivity.class);
        RecyclerView devices = cast.findViewById(R.id.device_list);
        // Waits for at least one discovered device row.
        idleUntil(() -> devices.getChildCount() > 0);
        assertEquals("Stand-in TV 1", ((TextView) devices.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        devices.getChildAt(0).findViewById(R.id.device_connect).performClick();
        // A condition that is never true, so it spends the full 5 s letting the connection finish.
        idleUntil(() -> false);
        assertEquals("Stand-in TV 1", ((TextView) cast.findViewById(R.id.device_name_text)).getText().toString());
        cast.findViewById(R.id.cast_button).performClick();
        // Three seconds of looper time while casting plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 600 000 ms from the media info set in setup formats as 10:00.
        assertEquals("10:00", ((TextView) cast.findViewById(R.id.duration)).getText().toString());
        // After 3 s of play the seek bar reads 3.
        assertEquals(3, ((SeekBar) cast.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void qrShareShowsTheLinkAsQrCode() throws Exception {
        DownloadTask task = new DownloadTask();
        task.setUrl("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567");
        task.setName("clip.mp4");
        // Opens the task's item menu without a save path, since only the sharing entry is used.
        DownloadActions.showItemMenu(main, task, null);
        clickText(main, "二维码分享");
        QRCodeShareActivity share = open(QRCodeShareActivity.class);
        // The bitmap is read pixel by pixel and decoded with ZXing; the decoded text must equal
        // the magnet URL exactly.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(task.getUrl(), new QRCodeReader().decode(image).getText());
        assertEquals("clip.mp4", ((TextView) share.findViewById(R.id.title)).getText().toString());

        // 其他: the card, saved as a picture, goes to the system's chooser through utilcode's provider.
        share.findViewById(R.id.other).performClick();
        // The chooser intent carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalronia.download.utilcode.fileprovider", card.getAuthority());
        try (Cursor file = share.getContentResolver().query(card, null, null, null, null)) {
            // The shared file is queried through the content resolver: a PNG name and a nonzero
            // size show the card was written.
            assertTrue(file.moveToFirst() && file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".png"));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // The backend advertises a newer version for this test only; the finally block puts back
        // version 1.
        BackendServer.start().setLatestVersion(2, "2.0");
        try {
            // The menu is a RecyclerView whose lower rows may not be laid out. Climbing from a
            // known visible label finds it so it can be scrolled to position 7, where the update
            // entry becomes visible.
            View actions = find(main, "购买会员");
            while (!(actions instanceof RecyclerView)) {
                actions = (View) actions.getParent();
            }
            ((RecyclerView) actions).scrollToPosition(7);
            clickText(main, "检测更新");
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("V2.0", ((TextView) update.findViewById(R.id.uv_version)).getText().toString());
            // Starting the update downloads the APK; the installer intent is started only once the
            // download ends.
            update.findViewById(R.id.uv_update).performClick();
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // The dialog's progress must read 100 by the time the installer is started.
            assertEquals(100, ((ProgressBar) update.findViewById(R.id.uv_progress)).getProgress());
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.jalronia.download.file.path.share", install.getData().getAuthority());
            // The APK is reached through the share provider's URI; its size must be 256 × 1024 =
            // 262 144 bytes, the whole file.
            try (Cursor apk = main.getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(apk.moveToFirst());
                assertEquals(256 * 1024, apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)));
            }
        } finally {
            BackendServer.start().setLatestVersion(1, "1.0");
        }
    }

    /** A finished download of a video, opened from its task in the first play mode. */
    private ActivityController<FullScreenPlayerActivity> openFinishedVideo() throws Exception {
        // Writes a small file to app storage and builds a finished task (status 2) pointing at it.
        // Choosing local-file mode in the play menu starts the full-screen player, whose
        // controller is returned after setup.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("finished");
        Files.write(new File(dir, "clip.mp4").toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        DownloadTask task = new DownloadTask();
        task.setUrl("http://files.example/clip.mp4");
        task.setName("clip.mp4");
        task.setSavePath(dir.getPath() + "/");
        task.setStatus(2);
        // For a finished task, opening shows the choice of play modes rather than starting
        // playback.
        DownloadActions.openTask(main, task);
        clickText(main, "模式一（本地文件）");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup();
    }

    /**
     * Looks for the visible label and clicks its nearest clickable ancestor, because in rows the
     * label itself is often not clickable. Each idleUntil(() -> false) runs its full 5 s, once so
     * the label can appear and once so the click's work can finish.
     */
    private static void clickText(Activity activity, String text) throws InterruptedException {
        idleUntil(() -> false);
        View view = find(activity, text);
        // The text is the failure message, so a missing label names itself.
        assertTrue(text, view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleUntil(() -> false);
    }

    /**
     * Breadth-first walk from the decor view, appending children to the list as it goes. It
     * returns the first shown TextView whose whole text equals text, or null when none does.
     */
    private static TextView find(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return null;
    }

    /**
     * Logs in through the login screen opened by the user name, then waits for the session.
     */
    private void login() throws Exception {
        main.findViewById(R.id.t_user_name).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_qq).performClick();
        idleUntil(UserSession::isLoggedIn);
        assertTrue(UserSession.isLoggedIn());
    }

    /**
     * Takes the next intent the application recorded, which removes it, asserts it targets type,
     * and builds and sets up that screen.
     */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Up to 250 rounds of 20 ms sleep plus 20 ms of looper time, so about 5 s of each at most. It
     * returns quietly when done never becomes true, so callers assert afterwards where it matters.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
