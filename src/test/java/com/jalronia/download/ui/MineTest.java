package com.jalronia.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.ui.activity.SettingsActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the mine tab, run from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private Activity main;

    @Before
    public void startLoggedOut() throws Exception {
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        UserSession.logout();
        main = RunApp.launch("");
        main.findViewById(R.id.tab_mine).performClick();
        idleUntil(() -> main.findViewById(R.id.t_user_name) != null);
    }

    @Test
    public void buyVipCreatesAnOrderThatStaysUnpaid() throws Exception {
        login();
        main.findViewById(R.id.t_user_name).performClick();
        BuyVipActivity shop = open(BuyVipActivity.class);
        ViewGroup pager = shop.findViewById(R.id.view_pager);
        RecyclerView payModes = shop.findViewById(R.id.recycler_view_pay_mode);
        idleUntil(() -> payModes.getAdapter().getItemCount() > 1);
        RecyclerView goods = (RecyclerView) pager.getChildAt(0);
        goods.getChildAt(1).performClick();
        assertEquals("立即支付98.00元", ((TextView) shop.findViewById(R.id.pay_button)).getText().toString());
        assertEquals("支付宝", ((TextView) payModes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        payModes.scrollToPosition(1);
        idleUntil(() -> payModes.findViewHolderForAdapterPosition(1) != null);
        payModes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shop.findViewById(R.id.pay_container).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payPage.getAction());
        try (InputStream in = new URL(payPage.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("年度会员 ￥98.00</p><p>未支付"));
        }
        assertFalse(UserSession.hasVipInfo());
        assertFalse(UserSession.isVip());
    }

    @Test
    public void vipSetByTheServerShowsInTheMineTab() throws Exception {
        login();
        assertEquals(View.GONE, main.findViewById(R.id.image_badge).getVisibility());
        BackendServer.start().setVip(UserSession.getUserInfo().getUid(), 1, 31);
        main.findViewById(R.id.t_user_name).performClick();
        open(BuyVipActivity.class).findViewById(R.id.back_button).performClick();
        idleUntil(() -> main.findViewById(R.id.image_badge).getVisibility() == View.VISIBLE);
        assertTrue(UserSession.hasVipInfo());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_badge).getVisibility());
        assertEquals("VIP会员", ((TextView) main.findViewById(R.id.t_user_level)).getText().toString());
    }

    @Test
    public void settingsPersistAndTheDownloadPathNeedsVip() throws Exception {
        AppConfig.setTaskLimit(2);
        AppConfig.setPipEnabled(false);
        AppConfig.setAutoRetry(true);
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
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(((Checkable) again.findViewById(R.id.sc_player_pip_opne)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.sc_auto_retry)).isChecked());
        assertFalse(AppConfig.isAutoRetry());
        assertEquals(path, AppConfig.getDownloadPath());
        again.finish();
    }

    private void login() throws Exception {
        main.findViewById(R.id.t_user_name).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_qq).performClick();
        idleUntil(UserSession::isLoggedIn);
        assertTrue(UserSession.isLoggedIn());
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
