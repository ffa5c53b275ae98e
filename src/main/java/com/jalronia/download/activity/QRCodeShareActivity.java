/*
 * Shows a QR code for a link passed in the launching intent, under a title from the same intent,
 * and lets the user share or save a snapshot of part of the screen. onCreate sets the layout,
 * calls initViews to build the QR image and wire the buttons, and then derives a PNG path from a
 * hash of the link. Four buttons all route into shareOrSave with an action code from 0 to 3.
 * shareOrSave captures a view into a bitmap and, for every code except 2, first writes that bitmap
 * to the derived path before handing the path on.
 */
package com.jalronia.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.qq.e.R;
import com.jalronia.download.base.BaseActivity;

import app.download.core.config.StorageConfig;
import app.download.core.util.FileNameUtils;
import app.download.core.util.HashUtils;
import app.download.core.util.QRCodeUtils;
import app.download.core.util.ShareUtils;
import app.download.core.util.StatusBarUtils;
import d.c.a.a.k;

public class QRCodeShareActivity extends BaseActivity {
   public String fileName;
   public String filePath;

   /**
    * Renders the view at its current width and height, so it must run after layout, because
    * Bitmap.createBitmap throws for a zero width or height. The view draws itself onto a canvas
    * backed by the new bitmap.
    */
   public static Bitmap captureView(View view) {
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
   }

   /**
    * The first listener finishes the activity. Each of the next four passes its own action code,
    * 0, 1, 2 or 3, to shareOrSave. After that the text and the QR image are filled in from the
    * intent.
    */
   public final void initViews() {
      this.findViewById(2131296362).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QRCodeShareActivity.this.finish();
         }
      });
      this.findViewById(2131296808).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QRCodeShareActivity.this.shareOrSave(0);
         }
      });
      this.findViewById(2131296809).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QRCodeShareActivity.this.shareOrSave(1);
         }
      });
      this.findViewById(2131296769).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QRCodeShareActivity.this.shareOrSave(2);
         }
      });
      this.findViewById(2131296806).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QRCodeShareActivity.this.shareOrSave(3);
         }
      });
      TextView infoText = (TextView)this.findViewById(androidx.loader.R.id.info);
      infoText.setText(String.format("扫一扫下载%sApp解析资源", this.getString(R.string.app_name)));
      TextView titleText = (TextView)this.findViewById(androidx.loader.R.id.title);
      ImageView qrCodeImage = (ImageView)this.findViewById(2131296745);
      titleText.setText(this.getIntent().getStringExtra("title"));
      // The link extra is encoded into a 400 by 400 bitmap. If that returns null, the user is
      // asked to retry and the rest of the setup is skipped, leaving the image view empty.
      Bitmap qrCode = QRCodeUtils.createQRCode(this, this.getIntent().getStringExtra("link"), 400, 400, 2131231065);
      if (qrCode == null) {
         this.showToast("生成二维码失败，请重试");
         return;
      }
      qrCodeImage.setImageBitmap(qrCode);
      CardView cardView = (CardView)this.findViewById(2131296399);
   }

   /**
    * onCreate and initViews read the two values back under the keys "title" and "link", and the
    * link also decides the name of the cached image file.
    */
   public static void startQRCodeShare(Context context, String title, String link) {
      Intent intent = new Intent(context, QRCodeShareActivity.class);
      intent.putExtra("title", title);
      intent.putExtra("link", link);
      context.startActivity(intent);
   }

   /**
    * 0 and 1 share the saved image, 2 saves it to the gallery, 3 opens the system share sheet.
    */
   public final void shareOrSave(int action) {
      // The snapshot is taken again on every call, so the image reflects the view as it looks when
      // the button is pressed.
      Bitmap bitmap = captureView(this.findViewById(2131296807));
      if (bitmap == null) {
         this.showToast("二维码保存失败，请重试");
      }

      // Action 2 writes through k.e and ignores the cached file. For the other actions, the freshly
      // captured view is written to filePath first. The name comes from the link's hash, so the
      // same link overwrites the earlier image, keeping the current title.
      if (action == 2 || k.c(bitmap, this.filePath, Bitmap.CompressFormat.PNG)) {
         // Action 0 shares the file through shareToFriends, 1 through shareToTimeline, and 3
         // starts the activity built from the file path. A code outside 0 to 3 still writes the
         // file but then does nothing further with it.
         if (action != 0) {
            if (action != 1) {
               if (action != 2) {
                  if (action == 3) {
                     try {
                        this.startActivity(d.c.a.a.l.e("", this.filePath));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               } else {
                  try {
                     k.e(bitmap, Bitmap.CompressFormat.PNG);
                     this.showToast("保存成功");
                  } catch (Exception e) {
                     e.printStackTrace();
                     this.showToast("保存失败，请重试");
                  }
               }
            } else {
               ShareUtils.shareToTimeline(this, this.filePath);
            }
         } else {
            ShareUtils.shareToFriends(this, this.filePath);
         }

      } else {
         this.showToast("二维码保存失败，请重试");
      }
   }

   @Override
   public void onCreate(@Nullable Bundle bundle) {
      super.onCreate(bundle);
      // initViews runs before filePath is set. This works because filePath is read only later,
      // inside the click handlers.
      this.setContentView(2131492918);
      StatusBarUtils.setColor(this, -1, 0);
      StatusBarUtils.setLightMode(this);
      this.initViews();
      StringBuilder builder = new StringBuilder();
      // The path is built by plain concatenation, so qrCodeDir must end in a separator. For a hash
      // "abc", the path is qrCodeDir followed by "abc.png".
      builder.append(HashUtils.hash(this.getIntent().getStringExtra("link")));
      builder.append(".png");
      this.fileName = builder.toString();
      builder = new StringBuilder();
      builder.append(StorageConfig.qrCodeDir);
      builder.append(this.fileName);
      this.filePath = builder.toString();
   }
}
