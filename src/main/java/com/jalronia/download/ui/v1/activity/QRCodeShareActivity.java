/*
 * Shows a QR code for a link passed through start, under a title, and shares or saves a screenshot
 * of the surrounding panel. start puts the "title" and "link" extras. initViews reads them to fill
 * the title and draw the code, and onCreate derives savePath from the link. Each button calls
 * handleShareOption, which captures the panel view as a bitmap. WeChat, QQ and the generic share
 * first write that bitmap as a PNG to savePath and then share the file, while the save button
 * writes it straight to the photo album.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.QrCodeUtils;
import com.jalronia.download.util.ShareUtils;
import com.jalronia.download.util.StatusBarUtil;

import com.jalronia.download.R;

public class QRCodeShareActivity extends BaseActivity {
    /**
     * File the panel screenshot is written to before sharing. It is set at the end of onCreate, so
     * only click handlers, which run after creation, read it.
     */
    private String savePath;
    private String fileName;

    /**
     * 用于将view转换为bitmap并返回。
     */
    public static Bitmap captureView(View v)
    {
        // Uses the view's current laid-out size, so the view must already be measured; a zero
        // width or height makes Bitmap.createBitmap throw IllegalArgumentException. ARGB_8888
        // takes four bytes per pixel, so a 400×600 panel gives a 960,000-byte bitmap.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);
        return bmp;
    }

    private void initViews() {
        // 返回
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The integer picks the branch in handleShareOption: 0 WeChat, 1 QQ, 2 album, 3 system
        // share sheet.
        findViewById(R.id.wx_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareOption(0);
            }
        });

        // qq
        findViewById(R.id.qq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareOption(1);
            }
        });

        // save
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareOption(2);
            }
        });

        // other
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareOption(3);
            }
        });

        ((TextView) findViewById(com.jalronia.download.R.id.info)).setText(String.format("扫一扫下载%sApp解析资源", getString(R.string.app_name)));

        TextView title = findViewById(com.jalronia.download.R.id.title);
        ImageView qrCode = findViewById(R.id.qr_code);
        CardView qrPanel = findViewById(R.id.qr_panel);

        title.setText(getIntent().getStringExtra("title"));

        // Encodes the "link" extra into a 400 by 400 pixel bitmap and passes a mipmap resource
        // along to QrCodeUtils. On null the image view stays empty and a toast asks the user to
        // retry.
        Bitmap bmp = QrCodeUtils.createQrCode(this,
                getIntent().getStringExtra("link")
                , 400, 400,
                R.mipmap.icon_transparent
        );
        if (bmp == null) {
            showToast("生成二维码失败，请重试");
        }else {
            qrCode.setImageBitmap(bmp);
        }
    }

    private void handleShareOption(int option) {
        Bitmap screenshot = captureView(findViewById(R.id.panel));
        if (screenshot == null) {
            showToast("二维码保存失败，请重试");
        }
        // Option 2 skips this step because the album save below works from the bitmap itself.
        // Every other option shares the file at savePath, so a failed PNG write returns here
        // before any share starts. With a blank savePath no file is written and the share still
        // goes ahead with that path.
        if (option != 2) {
            if (!FileUtils.isBlank(savePath)) {
                if (!ImageUtils.save(screenshot, savePath, Bitmap.CompressFormat.PNG)) {
                    showToast("二维码保存失败，请重试");
                    return;
                }
            }
        }

        switch (option) {
            case 0:
                // 微信
                ShareUtils.shareToWechat(QRCodeShareActivity.this, savePath);
                break;
            case 1:
                // qq
                ShareUtils.shareToQq(QRCodeShareActivity.this, savePath);
                break;
            case 2:
                // 保存到本地
                try {
                    ImageUtils.save2Album(screenshot, Bitmap.CompressFormat.PNG);
                    showToast("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("保存失败，请重试");
                }
                break;
            case 3:
                // 其他方式
                try {
                    // Builds a share intent for the PNG at savePath. An exception from building or
                    // starting it, such as no app to receive it, is printed and the screen stays
                    // as it is.
                    Intent shareIntent = IntentUtils.getShareImageIntent(savePath);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public static void start(Context context, String title, String link) {
        Intent intent = new Intent(context, QRCodeShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);

        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        initViews();

        // 获取savePath
        fileName = HashUtils.extractHashDecoded(getIntent().getStringExtra("link")) + ".png";
        // The link's hash plus ".png" is joined directly onto AppConfig.downloadDir, so any
        // separator must come from downloadDir itself, and repeated shares from this screen write
        // over the same file.
        savePath = AppConfig.downloadDir + fileName;
    }
}
