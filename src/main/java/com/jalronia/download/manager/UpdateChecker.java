/*
 * Fetches a JSON document from the URL built by AppConfigManager and copies its config,
 * offline-quota and official-account fields into the static AppConfig and GlobalState holders. It
 * then saves AppConfig and posts a sticky ConfigLoadedEvent. On the UI thread it may then show a
 * notice dialog, a share dialog, and either an update dialog or a QR-code page when the server's
 * version is newer. Any missing or mistyped key throws and is caught, so fields assigned before
 * that key keep their new values, while later fields and the event are skipped.
 */
package com.jalronia.download.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.jalronia.download.api.DownloadServiceConnector;
import com.jalronia.download.bean.UpdateInfo;
import com.jalronia.download.common.GlobalState;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.ConfigLoadedEvent;
import com.jalronia.download.magnet.RemoteConfig;
import com.jalronia.download.ui.v1.activity.WechatQRCodeActivity;
import com.jalronia.download.dialog.UpdateDialog;
import com.jalronia.download.util.ActivityUtil;
import com.jalronia.download.util.ShareUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import lib.network.http.HttpManager;
import lib.network.http.core.callback.HttpCallback;
import lib.network.http.core.response.HttpResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动检测升级类
 */
public class UpdateChecker {
    // android获取当前apk的版本号
    public static int getVersionCode(Context ctx) {

        // A null context yields 0, which sits below any positive server version or minimum.
        if (ctx == null) {
            return 0;
        }

        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获取当前apk的版本名
    public static String getVersionName(Context ctx) {
        if (ctx == null) {
            return "";
        }

        try {
            // 获取软件版本名，对应AndroidManifest.xml下android:versionName
            return ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * showTooLateIfNewest only controls the "already latest" toast; it has no effect when the
     * server version is newer.
     */
    private static void parseUpdateJson(final Context context, String response, boolean showTooLateIfNewest) {
        String versionCode;
        String versionName;
        String downUrl;
        String downUrl2;
        String downUrl3;
        String msg;
        int minVersionCode;
        try {
            JSONObject jo = new JSONObject(response);
            JSONObject updateJo = jo.getJSONObject("update");

            // Read as a string here and turned into a number only later, inside the UI task.
            versionCode = updateJo.getString("versionCode");
            versionName = updateJo.getString("versionName");
            minVersionCode = updateJo.getInt("minUpdateVersionCode");
            downUrl = updateJo.getString("downUrl");
            downUrl2 = updateJo.getString("downUrl2");
            downUrl3 = updateJo.getString("downUrl3");
            msg = updateJo.getString("updateMsg");

            // Assigned first, so it keeps the new value even if a later key is missing.
            AppConfig.downUrl = downUrl;

            // Example: installed 10 with minimum 12 gives forceUpdate true; installed 12 or higher
            // gives false.
            if (UpdateChecker.getVersionCode(context) >= minVersionCode) {
                GlobalState.forceUpdate = false;
            } else {
                GlobalState.forceUpdate = true;
            }

            // Any mode other than 1 or 2 means a newer version shows neither the dialog nor the QR
            // page.
            final int mode = updateJo.getInt("mode"); // 1:弹窗更新 2:公众号二维码页

            // Kept as a final local because the UI task reads "msg", "shareTips", "shareContent"
            // and "shareImage" from it later, so a missing one fails only there.
            final JSONObject configJo = jo.getJSONObject("config");
            final boolean showMsg = configJo.getBoolean("isShowMsg");
            final boolean share = configJo.getBoolean("isShare");
            AppConfig.downloadType = configJo.getInt("downloadType");
            AppConfig.parseFileListType = configJo.getInt("parseFileListType");
            String downloadTypeMsg = "DOWNLOAD_TYPE " + AppConfig.downloadType;
            String parseTypeMsg = "PARSE_FILE_LIST_TYPE " + AppConfig.downloadType;
            AppConfig.testMagnet = configJo.getString("testMagnet");
            AppConfig.qqGroup = configJo.getString("qqgroup");
            AppConfig.openInterAd = configJo.getBoolean("openInterAd");
            AppConfig.openRewardVideoAd = configJo.getBoolean("openRewardVideoAd");
            AppConfig.adTips = configJo.getString("adTips");

            AppConfig.shareTips = configJo.getString("shareTips");
            AppConfig.shareContent = configJo.getString("shareContent");

            AppConfig.offlineNormalTips = configJo.getString("offlineNormalTips");
            AppConfig.offlineVipTips = configJo.getString("offlineVipTips");
            AppConfig.offlineSvipTips = configJo.getString("offlineSvipTips");
            AppConfig.noteNormalTips = configJo.getString("noteNormalTips");
            AppConfig.noteVipTips = configJo.getString("noteVipTips");

            AppConfig.userVipTips = configJo.getString("userVipTips");
            AppConfig.addTaskBuyVipTips = configJo.getString("addTaskBuyVipTips");
            AppConfig.addTaskPlayerBuyVipTips = configJo.getString("addTaskPlayerBuyVipTips");
            AppConfig.normalUserAddTaskCount = configJo.getInt("normalUserAddTaskCount");
            AppConfig.addFileBuyVipTips =  configJo.getString("addFileBuyVipTips");
            AppConfig.uploadCloudBuyVipTips =   configJo.getString("uploadCloudBuyVipTips");
            AppConfig.paySucceedCopyText =   configJo.getString("paySucceedCopyText");
            AppConfig.paySucceedTipsText =   configJo.getString("paySucceedTipsText");

            //离线次数
            JSONObject configOffline = jo.getJSONObject("offline");
            AppConfig.offlineStart = configOffline.getBoolean("start");
            AppConfig.offlineNormalCount = configOffline.getInt("normalCount");
            AppConfig.offlineVipCount = configOffline.getInt("vipCount");
            AppConfig.offlineSvipCount = configOffline.getInt("svipCount");
            // Saves the AppConfig values set above. The official-account and online-parse values
            // below are assigned after this call.
            AppConfig.save(false);

            // 同步公众号数据
            JSONObject gzhJo = jo.getJSONObject("gzh");
            GlobalState.gzhName = gzhJo.getString("gzh_name");
            GlobalState.gzhQrCode = gzhJo.getString("gzh_erweima");
            GlobalState.gzhAddress = gzhJo.getString("gzh_address");
            GlobalState.gzhOpenUrl = gzhJo.getBoolean("gzh_isOpenUrl"); // 是否弹出浏览器
            GlobalState.gzhMsg = gzhJo.getString("gzh_msg");

            // 在线解析配置
            RemoteConfig.loadConfig(jo.getJSONObject("onlineParse"));

            // Sticky, so subscribers that register later still receive the last event. It is
            // posted before the UI task runs, so subscribers can react before any dialog appears.
            EventBus.getDefault().postSticky(new ConfigLoadedEvent());

            final String versionCode1 = versionCode;
            final String versionName1 = versionName;
            final String downUrl1 = downUrl;
            final String downUrl2_1 = downUrl2;
            final String downUrl3_1 = downUrl3;
            final String msg1 = msg;

            ThreadUtils.runOnUi(() -> {
                // An activity closed while the request ran can no longer show the dialogs.
                Activity host = ActivityUtil.getActivity(context);
                // A null result, for a context that is not an activity, skips this check and the
                // dialogs are still attempted.
                if (host != null && (host.isFinishing() || host.isDestroyed())) {
                    return;
                }
                try {
                    // Notice, share and update are checked in turn, so up to three dialogs can
                    // stack in one pass.
                    if (showMsg) {
                        showNoticeDialog(context, configJo.getString("msg"));
                    }
                    if (share) {
                        showShareDialog(context,
                                configJo.getString("shareTips"),
                                configJo.getString("shareContent"),
                                configJo.getString("shareImage"));
                    }
                    // Example: server "105" against installed 100 starts an update. Server "100"
                    // falls to the toast branch, which shows only when showTooLateIfNewest is
                    // true.
                    if (Integer.valueOf(versionCode1) > UpdateChecker.getVersionCode(context)) {
                        // do update
                        if (mode == 1) {
                            new UpdateDialog()
                                    .show(context, new UpdateInfo(
                                    versionName1,
                                    downUrl1,
                                    downUrl2_1,
                                    downUrl3_1,
                                    msg1,
                                    GlobalState.forceUpdate)
                            );
                        } else if (mode == 2) {
                            // For a forced update in mode 2, the current activity is finished and
                            // the download service is stopped before the QR page is opened with
                            // the same context.
                            if (GlobalState.forceUpdate) {
                                Activity activity = ActivityUtil.getActivity(context);
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                DownloadServiceConnector.stopAndUnbindService();
                            }
                            WechatQRCodeActivity.start(context);
                        }
                    } else if (showTooLateIfNewest) {
                        ToastUtils.showMessage("已是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检测当前手机网络
    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as connected, and so does any exception below, while a missing
        // ConnectivityManager counts as offline.
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // The active network must report both isConnected and the CONNECTED state.
            return info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static void showNoticeDialog(Context context, String message) {
        try {
            Dialog dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("公告");
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            dialog = builder.create();
            // Not cancelable by back or outside touch, so only the OK button, whose null listener
            // still dismisses, closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShareDialog(final Context context, String tips, final String text, final String image) {
        try {
            Dialog dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage(tips);
            // The only button: it dismisses the dialog and passes the text and image to
            // ShareUtils.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareUtils.share(context, text, image);
                }
            });
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showToast becomes showTooLateIfNewest, so it only affects the "already latest" toast.
     */
    public static void checkUpdate(final Context context, final boolean showToast) {
        String url = AppConfigManager.getInstance().getUpdateUrl();

        HttpManager.getInstance().getClient().get(url, new HttpCallback() {
            @Override
            public void onResult(boolean isSuccess, HttpResponse response) {
                // A failed request is dropped without any message, even when showToast is true.
                if (isSuccess) {
                    String result = response.getBody();
                    parseUpdateJson(context, result, showToast);
                }
            }
        });
    }
}
