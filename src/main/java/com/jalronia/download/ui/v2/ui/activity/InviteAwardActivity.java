/*
 * Promotes inviting friends with a scrolling ticker of generated entries, a share button and a
 * link to MyInvitationActivity. onCreate fills the ticker and wires the buttons, then fetches the
 * invitation code in the background and caches it in inviteLink. showSharePopup opens
 * InvitationSharePopup with the cached code. If no fetch has succeeded yet, it fetches the code
 * again behind a loading popup first.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.InvitationApi;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.util.NicknameUtil;
import com.jalronia.download.util.RandomUtil;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.ui.v2.ui.popup.InvitationSharePopup;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class InviteAwardActivity extends BaseActivity {

    /**
     * Holds the invitation code, not the inviter link, from the startup fetch; it stays empty
     * until that fetch succeeds.
     */
    private String inviteLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_award);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        initViews();
        loadInviteInfo();
    }

    private void loadInviteInfo() {
        InvitationApi.getInvitationCode(new InvitationApi.InvitationCodeCallback() {
            @Override
            public void onSuccess(String invitationCode, String inviterCode, String inviterLink) {
                // Only the first callback value is kept; a failure leaves the field empty, so
                // sharing fetches again on tap.
                inviteLink = invitationCode;
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    private void initViews() {
        showMarquee();
        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.share).setOnClickListener(v -> onShareClick(v));
        findViewById(R.id.invite_my).setOnClickListener(v -> onMyInvitationClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onShareClick(View v) {
        showSharePopup();
    }

    private void onMyInvitationClick(View v) {
        MyInvitationActivity.start(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteAwardActivity.class);
        context.startActivity(intent);
    }

    public void showMarquee() {
        MarqueeView marqueeView = findViewById(R.id.marqueeView);
        List<String> info = new ArrayList<>();
        // The loop below assumes generateNicknames returns at least 100 names, one per ticker
        // entry.
        List<String> names = NicknameUtil.generateNicknames(100);
        for (int index = 0; index < 100; index++) {
            // Each entry pairs a minute count from RandomUtil.randomInt(5, 59) with a generated
            // nickname; all the text is built locally.
            info.add(RandomUtil.randomInt(5, 59) + "分钟前 " + names.get(index) + "  邀请了1个好友,成功获得卖励5金币...");
        }
        marqueeView.startWithList(info, R.anim.anim_marquee_bottom_in, R.anim.anim_marquee_top_out);
    }

    public void showSharePopup() {
        // An empty cache means the startup fetch failed or has not finished yet, so the code is
        // fetched now.
        if (TextUtils.isEmpty(inviteLink)) {
            BasePopupView loadingPopup = new XPopup.Builder(this).asLoading("正在获取推广码...");
            loadingPopup.show();
            InvitationApi.getInvitationCode(new InvitationApi.InvitationCodeCallback() {
                @Override
                public void onSuccess(String invitationCode, String inviterCode, String inviterLink) {
                    if (loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                    XPopup.Builder builder = new XPopup.Builder(InviteAwardActivity.this);
                    builder.enableDrag(true);
                    builder.autoOpenSoftInput(true);
                    // The code fetched here goes straight to the popup and is not stored in
                    // inviteLink, so while the cache is empty every tap fetches again.
                    BasePopupView popupView = new InvitationSharePopup(InviteAwardActivity.this, invitationCode);
                    builder.asCustom(popupView);
                    popupView.show();
                }

                @Override
                public void onFailure(String errMsg) {
                    if (loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                    ToastUtils.showMessage("获取推广码失败，" + errMsg);
                }
            });
        } else {
            XPopup.Builder builder = new XPopup.Builder(this);
            builder.enableDrag(true);
            builder.autoOpenSoftInput(true);
            // Uses the cached code with no network call.
            BasePopupView popupView = new InvitationSharePopup(this, inviteLink);
            builder.asCustom(popupView);
            popupView.show();
        }
    }
}
