/*
 * Drives the account features of the mine tab through the real screens against BackendServer:
 * signing in with each login button and signing out, binding one account's invitation code from
 * another, an activation code that is refused, the advert broadcast, and the invitation page.
 * Screen.login switches the signed-in user directly, without LoginActivity, so one test can act as
 * two users. Account ids are built from nanoTime so each run creates new accounts on the server.
 * The user session is kept across tests, so tests that need a guest call logout first.
 */
package com.jalronia.download.browser.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalronia.download.ui.v2.ui.activity.InvitationActivity;
import com.jalronia.download.ui.v2.ui.activity.InviteAwardActivity;
import com.jalronia.download.ui.v2.ui.activity.MyInvitationActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the mine tab: QQ and WeChat login and logout, invitations, activation codes. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void qqLoginShowsTheUserOnTheMineTabAndLogoutClearsIt() throws Exception {
        // Starts as a guest, so the "点击登录" entry is shown.
        UserSession.logout();
        Activity main = RunApp.launch("");
        Screen.click(main, "我的");
        Screen.click(main, "点击登录");
        LoginActivity login = Screen.next(main, LoginActivity.class);
        login.findViewById(R.id.login_qq).performClick();
        // LoginActivity finishes once the server login succeeds.
        Screen.waitFor(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        // Back on the main screen, the config fetch logs in again and the header shows the user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The header name is "QQ" followed by the first six characters of the open id.
        String name = "QQ" + UserSession.getQqOpenId().substring(0, 6);
        TextView userName = main.findViewById(R.id.t_user_name);
        Screen.waitFor(() -> userName.getText().toString().equals(name));
        assertEquals("普通用户", ((TextView) main.findViewById(R.id.t_user_level)).getText().toString());

        // The logout entry opens a confirmation; clicking "退出" signs out, clears the open id and
        // resets the header.
        main.findViewById(R.id.v_logout).performClick();
        Screen.click(main, "退出");
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", UserSession.getQqOpenId());
        assertEquals("点击登录", userName.getText().toString());
    }

    @Test
    public void weChatSignInTwiceGivesTheSameAccount() throws Exception {
        UserSession.logout();
        Activity main = RunApp.launch("");
        Screen.click(main, "我的");
        String[] uids = new String[2];
        // Signs in and out twice with the same button; the same uid both times shows the server
        // finds the existing account rather than creating a new one.
        for (int i = 0; i < 2; i++) {
            Screen.click(main, "点击登录");
            LoginActivity login = Screen.next(main, LoginActivity.class);
            login.findViewById(R.id.login_wechat).performClick();
            Screen.waitFor(login::isFinishing);
            uids[i] = UserSession.getUserInfo().getUid();
            main.findViewById(R.id.v_logout).performClick();
            Screen.click(main, "退出");
        }
        assertEquals(uids[0], uids[1]);
    }

    @Test
    public void aUserBindsAnotherUsersInvitationCodeAndIsListedAmongTheInvited() throws Exception {
        // nanoTime in base 36 keeps these accounts new on every run.
        String id = Long.toString(System.nanoTime(), 36);
        Screen.login("inviter-" + id, "");
        Activity main = RunApp.launch("");
        Screen.click(main, "我的");
        Screen.click(main, "邀请好友");
        InviteAwardActivity award = Screen.next(main, InviteAwardActivity.class);
        award.findViewById(R.id.share).performClick();
        Screen.waitFor(() -> award.findViewById(R.id.content) != null);
        // The share text carries the inviter's code; group 1 captures its word characters.
        Matcher code = Pattern.compile("我的邀请码：(\\w+)。").matcher(((TextView) award.findViewById(R.id.content)).getText());
        assertTrue(code.find());

        // The session switches to the invitee while the same main screen stays open.
        Screen.login("invitee-" + id, "Invitee " + id);
        Screen.click(main, "填写邀请码");
        ((EditText) main.findViewById(R.id.invitation_code_input)).setText(code.group(1));
        main.findViewById(R.id.invitation_confirm).performClick();
        Screen.waitFor(() -> "填写邀请码成功".equals(ShadowToast.getTextOfLatestToast()));

        // Back as the inviter, the invited list must show the invitee by the nickname given at
        // login.
        Screen.login("inviter-" + id, "");
        award.findViewById(R.id.invite_my).performClick();
        MyInvitationActivity invited = Screen.next(award, MyInvitationActivity.class);
        Screen.waitFor(() -> Screen.find(invited.getWindow().getDecorView(), "Invitee " + id) != null);
    }

    @Test
    public void anActivationCodeIsRefusedAndTheUserStaysWithoutVip() throws Exception {
        String id = Long.toString(System.nanoTime(), 36);
        Screen.login("activate-" + id, "");
        Activity main = RunApp.launch("");
        Screen.click(main, "我的");
        Screen.click(main, "购买会员");
        BuyVipActivity buyVip = Screen.next(main, BuyVipActivity.class);
        buyVip.findViewById(R.id.activate).performClick();
        // The last EditText in drawing order is the one in the activation dialog that just opened.
        Screen.last(buyVip.getWindow().getDecorView(), EditText.class).setText("VIP-" + id);
        Screen.click(buyVip, "确定");
        Screen.waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.hasVipInfo());
        // A fresh login fetches the user from the server, so this checks the stored account and
        // not only the session.
        assertFalse(Screen.login("activate-" + id, "").getVipInfo().isVip());
        buyVip.finish(); // its polling of the user ends
    }

    @Test
    public void theBlindBoxAdvertSendsAGuestToLoginAndAUserToTheBlindBoxTab() throws Exception {
        accept(true);
        UserSession.logout();
        Activity main = RunApp.launch("");
        // The system's part: it delivers the advert's broadcast to the receiver MainActivity registered.
        Intent advert = new Intent("action.adverts.broadcast.send").putExtra("content", "购买盲盒会员");
        // MainActivity registers the receiver asynchronously, so this waits until one matches the
        // advert intent.
        Screen.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(advert).isEmpty());
        BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(advert).get(0);
        receiver.onReceive(main, advert);
        // As a guest, the advert opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Screen.login("advert-" + Long.toString(System.nanoTime(), 36), "");
        receiver.onReceive(main, advert);
        BuyVipActivity shop = Screen.next(main, BuyVipActivity.class);
        ViewPager pager = shop.findViewById(R.id.view_pager);
        // Once signed in, the shop opens and moves to page 1.
        Screen.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        shop.finish(); // its polling of the user ends
        accept(false); // the other tests start before the agreement, which stays for the process
    }

    @Test
    public void invitationShowsTheUsersCodeLinkAndQrCodeAndCopiesTheLink() throws Exception {
        Screen.login("invitation-" + Long.toString(System.nanoTime(), 36), "");
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        TextView code = invitation.findViewById(R.id.invitationCode);
        // The code is loaded from the server, so its text stays empty until the reply arrives.
        Screen.waitFor(() -> code.length() > 0);
        String link = ((TextView) invitation.findViewById(R.id.link)).getText().toString();
        assertTrue(link, link.endsWith("invite=" + code.getText()));
        // The QR image is read back as pixels and decoded with ZXing; it holds the bare code, not
        // the link.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invitation.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(code.getText().toString(), new QRCodeReader().decode(image).getText());

        // Copying puts exactly the shown link on the clipboard.
        Screen.click(invitation, "复制链接");
        ClipboardManager clipboard = invitation.getSystemService(ClipboardManager.class);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Sets both agreement flags together, which the blind box test sets and then clears.
     */
    private static void accept(boolean accepted) {
        AppConfig.setLawAccepted(accepted);
        AppConfig.setPrivacyAccepted(accepted);
    }
}
