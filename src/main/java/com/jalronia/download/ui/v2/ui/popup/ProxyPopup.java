/*
 * Centred dialog that shows a proxy code, with a button to copy it and a button to save the
 * displayed QR-code image as a PNG in AppConfig.downloadDir. The image is made by drawing the
 * ImageView onto an off-screen bitmap, so the saved file matches what is on screen at the view's
 * current size.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ImageUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.ToastUtils;

public class ProxyPopup extends CenterPopupView {

    private String proxyCode;

    public ProxyPopup(Context context, String code) {
        super(context);
        proxyCode = code;
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493119;
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws
     * IllegalArgumentException when the width or height is 0. Each call allocates width × height ×
     * 4 bytes; a 600×600 view takes about 1.4 MB.
     */
    public static Bitmap captureViewBitmap(View view) {
        // 创建一个Bitmap对象，配置为ARGB_8888以获得高质量的图像
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // 创建一个Canvas对象并绘制View内容到Bitmap上
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    private void onCopyClick(View v) {
        ClipboardUtils.copyText(getContext(), proxyCode);
        ToastUtils.showMessage("复制成功");
    }

    private void saveQrCode(ImageView qrCodeImage, View v) {
        // The file name is fixed and appended to downloadDir with no separator added, so every
        // save targets the same path.
        String path = AppConfig.downloadDir + "代理操作微信公众号二维码.png";

        Bitmap bitmap = captureViewBitmap(qrCodeImage);

        if(bitmap == null) {
            ToastUtils.showMessage("二维码生成失败，请重试");
            return;
        }

        // An existing file is not overwritten. The user gets the same success message and gallery
        // scan as for a new save, even though nothing new is written.
        if(FileUtils.exists(path)) {
            ToastUtils.showMessage("二维码保存成功");
            // notify gallery
            getContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        } else {
            if(ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG)) {
                ToastUtils.showMessage("二维码保存成功");
                // notify gallery
                getContext().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            } else {
                ToastUtils.showMessage("二维码保存失败，请重试");
            }
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // White background, using the popup's corner radius.
        findViewById(2131296901).setBackground(XPopupUtils.createDrawable(0xFFFFFFFF, popupInfo.borderRadius));

        final ImageView qrCodeImageView = findViewById(2131296870);
        TextView proxyCodeText = findViewById(2131296864);

        proxyCodeText.setText("代理码：" + proxyCode);

        findViewById(2131296468).setOnClickListener((v) -> onCopyClick(v));

        // The ImageView is captured here but only drawn when the button is tapped, by which time
        // it has been laid out.
        findViewById(2131296907).setOnClickListener(v -> saveQrCode(qrCodeImageView, v));
    }
}
