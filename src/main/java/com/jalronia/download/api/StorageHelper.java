/*
 * Lets member users choose the download directory and saves it through AppConfig. On API 30 and
 * above it shows SelectStoragePopup, seeded with the current path. Below that it sets up a storage
 * chooser with two callbacks. The storage-select callback records the opened volume in a static
 * field. The path-select callback checks that the path is writable before saving it. If the path
 * is not writable, showPathError is given the root of the recorded volume.
 */
package com.jalronia.download.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.SDCardUtils;
import com.codekidlabs.storagechooser.models.Storages;
import com.e4a.runtime.上下文操作;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.popup.SelectStoragePopup;
import com.jalronia.download.util.ToastUtils;

import java.io.File;

public class StorageHelper {

    private static String TAG = "l0";
    /**
     * Holds the last volume opened in the picker. The storage-select listener writes it, and it is
     * read when a chosen path cannot be written. Because it is static, it keeps its value across
     * picker sessions.
     */
    private static Storages chooser;

    /**
     * 显示路径不可写的提示弹窗
     */
    public static void showPathError(Context context, String notWritePath, String realWritePath) {
        // The message directs the user to realWritePath/Android/data/<this app's package>/. The
        // button has no listener, so it only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        String format = String.format("文件路径：%s 不可写，请重新选择。" +
                "若您是选择外置存储卡，请选择%s/Android/data/%s/ 目录下", notWritePath, realWritePath, 上下文操作.取全局上下文().getPackageName());
        builder.setTitle("温馨提示");
        builder.setMessage(format);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * 显示路径选择器
     */
    public static void showStoragePicker(final Activity activity) {
        // Non-members get a toast and no picker.
        if (!UserSession.hasVipInfo()) {
            ToastUtils.showMessage("只允许会员用户设置自定义储存路径！");
            return;
        }
        // API 30 and above use the app's own popup and return before any of the chooser setup
        // below.
        if (Build.VERSION.SDK_INT >= 30) {
            XPopup.Builder builder = new XPopup.Builder(activity);
            builder.isDestroyOnDismiss(true);
            builder.enableDrag(true);
            builder.moveUpToKeyboard(Boolean.FALSE);
            BasePopupView view = new SelectStoragePopup(activity, AppConfig.getDownloadPath());
            builder.asCustom(view);
            view.show();
            return;
        }
        final com.codekidlabs.storagechooser.Content options = new com.codekidlabs.storagechooser.Content();
        //设置窗口标题
        options.setOverviewHeading("选择下载目录");
        //设置确认和取消的字符串
        options.setSelectLabel("选择"); //确认
        options.setCancelLabel("取消");  //取消
        //设置窗口主目录名字
        options.setInternalStorageText("内部存储卡");
        //设置窗口目录统计图的格式
        options.setFreeSpaceText("剩余 %s");

        //设置启动时显示内部和存储卡的方式
        com.codekidlabs.storagechooser.StorageChooser.Builder eBuilder = new com.codekidlabs.storagechooser.StorageChooser.Builder();
        eBuilder.withActivity(activity);
        eBuilder.withFragmentManager(activity.getFragmentManager());
        eBuilder.withMemoryBar(true);
        eBuilder.withContent(options);
        eBuilder.allowCustomPath(true);
        eBuilder.setType("dir");
        eBuilder.setMemoryBarHeight(1);
        com.codekidlabs.storagechooser.StorageChooser storageChooser = eBuilder.build();
        storageChooser.setOnSelectListener(new com.codekidlabs.storagechooser.StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                try {
                    // 是否是内置存储
                    boolean internal = path.contains(SDCardUtils.getSDCardPathByEnvironment());
                    // 是否可写（校验选择的路径是否有效）
                    if (TextUtils.isEmpty(path) || !new File(path).canWrite()) {
                        showPathError(activity, path, chooser.getStoragePath());
                        return;
                    }
                    // 保存目录到配置
                    if (AppConfig.setDownloadPath(path)) {
                        ToastUtils.showMessage("下载路径更改成功");
                    } else {
                        ToastUtils.showMessage("下载路径更改失败");
                    }
                } catch (Exception e) {
                    // An exception from any step above ends with a generic toast rather than the
                    // path dialog.
                    e.printStackTrace();
                    ToastUtils.showMessage("文件不可写，请重新选择。");
                }
            }
        });
        storageChooser.setOnStorageSelectListener(new com.codekidlabs.storagechooser.StorageChooser.OnStorageSelectListener() {
            @Override
            public void onStorageSelect(Storages chooser) {
                // The class name is needed because the parameter shadows the static field of the
                // same name.
                StorageHelper.chooser = chooser;
                String tag = TAG;
                String message = "OnStorageSelectListener " + chooser.getStoragePath();
            }
        });
        storageChooser.show();
    }

}
