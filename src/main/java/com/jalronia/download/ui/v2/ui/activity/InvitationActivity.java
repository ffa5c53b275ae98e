/*
 * Shows the user's invitation details: a QR code, the invitation code, an inviter code and a
 * shareable link. onCreate wires the views, then loadInvitationCode shows a loading popup and asks
 * InvitationApi for the three values. On success a QR bitmap is built from the invitation code and
 * the views are filled; on failure a toast shows the error. The copy button copies whatever text
 * the link view holds at that moment.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.InvitationApi;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.QrCodeUtils;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

public class InvitationActivity extends BaseActivity {

    private ImageView qrImageView;
    private TextView linkView;
    private TextView codeView;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        StatusBarUtil.setColor(this, Color.parseColor("#CD4050"), 0);
        StatusBarUtil.setTransparent(this);
        initViews();
        loadInvitationCode();
    }

    private void loadInvitationCode() {
        // The popup sits in a one-element array so both anonymous callbacks reach it through a
        // final local.
        final BasePopupView[] loadingPopup = {new XPopup.Builder(this).asLoading("正在获取代理码...")};
        loadingPopup[0].show();
        InvitationApi.getInvitationCode(new InvitationApi.InvitationCodeCallback() {
            @Override
            public void onSuccess(String invitationCode, String inviterCode, String inviterLink) {
                // Dismisses only while the popup is still showing.
                if (loadingPopup[0].isShow()) {
                    loadingPopup[0].dismiss();
                }
                // Builds a 400 by 400 pixel image with the ic_icon_round drawable; a null result
                // returns before any view is filled, so the screen keeps its initial content.
                Bitmap bitmap = QrCodeUtils.createQrCode(InvitationActivity.this, invitationCode, 400, 400, R.drawable.ic_icon_round);
                if (bitmap == null) {
                    showToast( "生成二维码失败，请重试");
                    return;
                }
                codeView.setText(invitationCode);
                nameView.setText(inviterCode);
                linkView.setText(inviterLink);
                qrImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String errMsg) {
                if (loadingPopup[0].isShow()) {
                    loadingPopup[0].dismiss();
                }
                ToastUtils.showMessage("获取推广码失败，" + errMsg);
            }
        });
    }

    private void initViews() {
        findViewById(R.id.copyLink).setOnClickListener(v -> copyLink(v));
        linkView = findViewById(R.id.link);
        codeView = findViewById(R.id.invitationCode);
        nameView = findViewById(R.id.inviteName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView infoView = findViewById(R.id.info);
        infoView.setText(String.format("扫描上面二维码，下载%s", getString(R.string.app_name)));
        qrImageView = findViewById(R.id.qrImage);
    }

    private void copyLink(View v) {
        // Before a successful load the link view holds no fetched link, so that text is what gets
        // copied.
        ClipboardUtils.copyText(this, linkView.getText().toString());
        ToastUtils.showMessage("复制成功");
    }
}
