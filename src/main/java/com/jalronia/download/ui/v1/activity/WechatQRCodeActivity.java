/*
 * Shows an account QR code, name and message taken from GlobalState, and helps the user reach that
 * account in WeChat. When gzhOpenUrl is set, the jump button opens a configured URL, and if that
 * start throws it falls back to copying the name and launching WeChat. Tapping either name label
 * copies the name. A static opened flag keeps start from opening a second copy until onDestroy
 * clears it. The back key and the back icon both go through handleBackExit.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalronia.download.base.BaseActivity;

import com.jalronia.download.common.GlobalState;
import com.jalronia.download.R;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

public class WechatQRCodeActivity extends BaseActivity {
   /**
    * Shared across the process. It is set in start before launching and cleared only in onDestroy.
    */
   public static boolean opened;
   public long lastBackPressTime;

   /**
    * Copies the WeChat id and opens WeChat, if it is installed.
    */
   public final void copyWechatId() {
      // If WeChat is not installed, nothing is copied and no message is shown.
      if (AppUtils.isAppInstalled("com.tencent.mm")) {
         ((ClipboardManager)this.getSystemService("clipboard")).setText(GlobalState.gzhName);
         ToastUtils.showShort("已复制：" + GlobalState.gzhName);
         AppUtils.launchApp("com.tencent.mm");
      }

   }

   public static void start(Context context) {
      if (!opened) {
         opened = true;
         // FLAG_ACTIVITY_NEW_TASK lets start be called from a context that is not an activity.
         context.startActivity(new Intent(context, WechatQRCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }

   }

   public final void initViews() {
      ((TextView)this.findViewById(R.id.wechat_tip)).setText(GlobalState.gzhMsg);
      this.findViewById(R.id.wechat_jump).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (GlobalState.gzhOpenUrl) {
               try {
                  WechatQRCodeActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(GlobalState.gzhAddress)));
               } catch (Exception e) {
                  e.printStackTrace();
                  WechatQRCodeActivity.this.copyWechatId();
                  return;
               }
            } else {
               WechatQRCodeActivity.this.copyWechatId();
            }

         }
      });
      ImageView qrCodeImage = (ImageView)this.findViewById(R.id.wechat_qr);
      qrCodeImage.setOnClickListener(clicked -> {});
      Glide.with(this).load(GlobalState.gzhQrCode).into(qrCodeImage);
      TextView wechatIdText = (TextView)this.findViewById(R.id.wechat_id);
      // Flag 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces every paint flag, so anti-aliasing
      // is switched back on right after.
      wechatIdText.getPaint().setFlags(8);
      wechatIdText.getPaint().setAntiAlias(true);
      wechatIdText.setText(GlobalState.gzhName);
      wechatIdText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ((ClipboardManager)WechatQRCodeActivity.this.getSystemService("clipboard")).setText(GlobalState.gzhName);
            ToastUtils.showShort("已复制：" + GlobalState.gzhName);
         }
      });
      // A second label shows and copies the same name.
      wechatIdText = (TextView)this.findViewById(R.id.wechat_id2);
      wechatIdText.getPaint().setFlags(8);
      wechatIdText.getPaint().setAntiAlias(true);
      wechatIdText.setText(GlobalState.gzhName);
      wechatIdText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ((ClipboardManager)WechatQRCodeActivity.this.getSystemService("clipboard")).setText(GlobalState.gzhName);
            ToastUtils.showShort("已复制：" + GlobalState.gzhName);
         }
      });
      ((ImageView)this.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            WechatQRCodeActivity.this.handleBackExit();
         }
      });
   }

   @Override
   public void onBackPressed() {
      this.handleBackExit();
   }

   @Override
   public void onCreate(@Nullable Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_wechat_qr_code);
      this.initViews();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      opened = false;
   }

   /**
    * Finishes only on a second press within two seconds.
    */
   public void handleBackExit() {
      // For example, if the last press was at 10000 ms, a press at 11500 ms finishes the activity.
      // A press at 12500 ms instead shows the toast again and starts a new two-second window.
      // lastBackPressTime starts at 0, so the first press always only warns.
      if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
         this.lastBackPressTime = System.currentTimeMillis();
         // forceUpdate changes only the wording, and the second press finishes the activity either
         // way.
         if (GlobalState.forceUpdate) {
            this.showToast("再按一次退出应用");
         } else {
            this.showToast("再按一次退出更新");
         }
         return;
      }
      this.finish();
   }
}
