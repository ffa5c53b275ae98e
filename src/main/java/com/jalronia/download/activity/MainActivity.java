/*
 * Runs the app's main screen: it hosts a download page and a user page in one container, switches
 * between them from the bottom bar, and sends every incoming link to the add-task screen. Each
 * onResume posts a privacy-consent check, and once consent exists initApp runs a single time. That
 * run fetches remote config, requests storage permission, loads a native ad and starts the SDKs.
 * Links reach startAddTask from the launch intent, new intents, the clipboard and QR scans, and
 * startAddTask opens AddTaskActivity only after storage permission is granted. Static fields hold
 * the current instance, both fragments, the fragment manager and the tab index, and onCreate
 * overwrites them for each new instance.
 */
package com.jalronia.download.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.e4a.runtime.android.E4Aapplication;
import com.e4a.runtime.上下文操作;
import com.imuxuan.floatingview.FloatingMagnetView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.one.zxinglibrary.android.CaptureActivity;
import com.roughike.bottombar.BottomBar;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.UpdateInfo;
import com.jalronia.download.popup.FileBrowserPopup;
import com.jalronia.download.popup.SelectStoragePopup;

import app.download.core.config.StorageConfig;
import app.download.core.dialog.ExitConfirmDialog;
import app.download.core.dialog.PrivacyDialog;
import app.download.core.dialog.UpdateDialogUtils;
import app.download.core.fragment.DownloadFragment;
import app.download.core.fragment.UserFragment;
import app.download.core.global.GlobalConfig;
import app.download.core.manager.AdManager;
import app.download.core.manager.AdPlatform;
import app.download.core.manager.FileOpenUtils;
import app.download.core.model.NativeAdData;
import app.download.core.plugin.SecondarySdk;
import app.download.core.sdk.PrimarySdk;
import app.download.core.system.AppUtils;
import app.download.core.util.AdSwitch;
import app.download.core.util.Decryptor;
import app.download.core.util.FileNameUtils;
import app.download.core.util.LinkUtils;
import app.download.core.util.SpUtils;
import app.download.core.util.StatusBarUtils;
import app.download.core.util.ToastUtils;

import d.c.a.a.r;
import d.n.a.a;
import d.q.b.e.c_2;
import d.t.a.h_2;

import f.c0;
import f.e0;
import f.g0;
import f.g_2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers at the end give outside callers access to private-style state such as retry
 * counters, dialog flags and the tab index through an explicit instance argument.
 */
public class MainActivity extends BaseActivity {

  /**
   * Assigned in setupViews; onNewIntent reads it, so a tab switch from a new intent needs
   * setupViews to have run.
   */
  public BottomBar bottomBar;

  /**
   * Set in onCreate before the fragments and views are built, so code reached from there can
   * already call getInstance().
   */
  public static MainActivity instance;

  // 跳转后切换到默认的页面
  // 0 : 首页
  public static boolean pendingTabSwitch;
  /**
   * 0 maps to the download page and 1 to the user page in getCurrentTag; tabIdToIndex can also
   * store -1, which getCurrentTag turns into an empty tag.
   */
  public static int currentTabIndex = 0;

  /**
   * Replaced by every setupFragments call, so static readers always see the fragments of the most
   * recently created instance.
   */
  public static DownloadFragment downloadFragment;
  public static String downloadTag = "download";
  public static UserFragment userFragment;
  public static String userTag = "user";
  /**
   * switchFragment runs its transactions on this, so it must be set by setupFragments before any
   * tab switch.
   */
  public static FragmentManager fragmentManager;
  /**
   * Bound to the main looper, so every delayed runnable posted here runs on the UI thread,
   * whichever thread posts it.
   */
  public static Handler mainHandler = new Handler(Looper.getMainLooper());
  public ConfirmPopupView confirmPopup ;
  /**
   * Request code passed to startActivityForResult when the scanner screen is launched.
   */
  public int scanRequestCode = 111;
  /**
   * Cleared while the magnet prompt is open and set again by either of its buttons, which stops a
   * second prompt from stacking on the first.
   */
  public boolean canShowMagnetPrompt = true;
  /**
   * Stays null until the picker reports a storage selection; the not-writable dialog reads its
   * name.
   */
  public d.f.a.h.b storageInfo;

  /**
   * 启动本界面
   *
   * @param packageContext 包上下文
   * @param tabIndex       要切换到的tab索引，值可以是：0（首页），1（我的）
   * @param switchTab      收到新Intent时是否切换到指定tab
   */
  public void launch(Context packageContext, int tabIndex, boolean switchTab) {
    // These statics are written before the activity starts so that onNewIntent can read them when
    // the new intent arrives.
    currentTabIndex = tabIndex;
    pendingTabSwitch = switchTab;
    packageContext.startActivity(new Intent(packageContext, MainActivity.class));
    // 延迟0.5s显示广告
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showInterstitialAd();
      }
    }, 500);
  }

  public void startAddTask(final String link) {
    // Both storage permissions must be granted before the task screen opens; a denial only shows a
    // toast and the link is dropped.
    performTaskWithStoragePermission(new PermissionCallback() {
      @Override
      public void onPermissionAllow() {
        dismissLoadingDialog();
        // Loading tasks first makes sure the download list is filled before AddTaskActivity adds
        // to it; the isTasksLoaded guard stops a second load.
        if (!getDownloadFragment().isTasksLoaded()) {
          getDownloadFragment().loadTasks();
        }
        Intent intent = new Intent(MainActivity.this, AddTaskActivity.class);
        intent.putExtra("link", link);
        startActivity(intent);
      }

      @Override
      public void onPermissionDeny() {
        showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
      }
    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public final void showInterstitialAd() {
    // Nothing is requested when AdSwitch turns interstitials off; the callbacks below perform no
    // work.
    if (AdSwitch.isInterstitialEnabled()) {
      j.a.a.a.y(this, new j.a.a.e_2() {
        @Override
        public void onAdShow() {
		  //在此加入广告呈现成功的处理代码
        }

        @Override
        public void b(String msg) {
		  //在此加入广告出错的处理代码，参数msg是错误描述
		  String 临时_返回内容 = "onError:" + msg;
        }

        @Override
        public void onAdClose() {
		  //在此加入广告被关闭的处理代码
        }

        @Override
        public void a() {
        }
      });
    }
  }

  // 延迟加载广告
  public void delayLoadAd(long showDelay) {
    // The ad is loaded on the main thread after showDelay milliseconds.
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadAd(false);
      }
    }, showDelay);

  }

  public void loadAd(final boolean showAfterLoad) {
    // AdPlatform.current() picks the ad network; if it matches neither known type, no ad is
    // requested at all.
    if (AdPlatform.current() == AdPlatform.secondaryType) {
      AdManager.loadNativeAd(AdPlatform.secondaryType, AdPlatform.getSecondaryNativeId(),
          "", new AdManager.NativeAdListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onLoaded(NativeAdData nativeUnifiedADData) {
              // The loaded ad is stored on the application first, so the user page can read it in
              // showNativeAd even if it isn't created yet.
              E4Aapplication.setNativeAdData(nativeUnifiedADData);
              // The null check covers a callback that arrives before setupFragments has created
              // the user page.
              if (getUserFragment() != null) {
                getUserFragment().showNativeAd();
              }
            }
          });
    } else if (AdPlatform.current() == AdPlatform.primaryType) {
      AdManager.loadNativeAd(AdPlatform.primaryType, AdPlatform.getPrimaryNativeId(),
          "", new AdManager.NativeAdListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onLoaded(NativeAdData ad) {
              E4Aapplication.setNativeAdData(ad);
              if (getUserFragment() != null) {
                getUserFragment().showNativeAd();
              }
            }
          });

    }
  }

  public void showStorageNotWritableDialog(String path, String storageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The %s is filled with storageName, so the hint names the chosen storage followed by this
    // app's Android/data folder.
    String msg = String.format("文件路径：" + path + " 不可写，请重新选择。若您是选择外置存储卡，请选择%s/Android/data/"
        + 上下文操作.取全局上下文().getPackageName() + "/ 目录下", storageName);
    builder.setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
  }

  public static DownloadFragment getDownloadFragment() {
    return downloadFragment;
  }

  public long lastBackPressTime;

  /**
   * 处理返回键按下事件
   */
  public void handleBackPress() {
    // Two presses count as one exit gesture only within 2000 ms. For example, a press at 10000 ms
    // stores the time; a press at 11500 ms (a 1500 ms gap) finishes the activity, while one at
    // 12500 ms (a 2500 ms gap) shows the toast again and restarts the window.
    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
      lastBackPressTime = System.currentTimeMillis();
      showToast("再按一次退出应用");
    } else {
      finish();
    }
  }

  public static MainActivity getInstance() {
    return instance;
  }

  public static UserFragment getUserFragment() {
    return userFragment;
  }

  public static String getUserTag() {
    return userTag;
  }

  /**
   * 请求存储空间权限
   */
  public void requestStoragePermission() {
    // On grant, the task list is loaded and the first-launch magnet prompt may follow; this is the
    // path initApp takes.
    performTaskWithStoragePermission(new PermissionCallback() {
      @Override
      public void onPermissionAllow() {
        dismissLoadingDialog();
        // 加载任务列表
        if (!getDownloadFragment().isTasksLoaded()) {
          getDownloadFragment().loadTasks();
        }
        checkMagnetDemo();
      }

      @Override
      public void onPermissionDeny() {
        showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
      }
    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public void checkMagnetDemo() {
    // The prompt is shown only on a first launch after both consents; the 1000 ms delay lets the
    // screen settle before the popup appears.
    if (StorageConfig.isFirstLaunch() && StorageConfig.isPrivacyAgreed() && StorageConfig.isSdkAgreed()) {
      // 延迟1秒显示
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showMagnetPrompt();
        }
      }, 1000);

    }
  }

  /**
   * 判断 PackageManager 内部的 mPM 是否为系统原生的 IPackageManager 代理
   *
   * @param context MainActivity
   * @return ：true 为原生代理，false：已被替换或读取失败
   */
  @SuppressLint("PrivateApi")
  public final boolean isProxiedPackageManager(Context context) {
    // Starting from the empty string means any reflection failure falls through to a false result.
    String proxiedOrNot = "";
    try {
      PackageManager PM = context.getPackageManager();
      // Reads the private mPM field by reflection and keeps the class name of the object it holds.
      Field mPM = PM.getClass().getDeclaredField("mPM");
      mPM.setAccessible(true);
      proxiedOrNot = mPM.get(PM).getClass().getName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Only the stock binder proxy class name gives true; any substituted object or read failure
    // gives false.
    return "android.content.pm.IPackageManager$Stub$Proxy".equals(proxiedOrNot);
  }

  public void checkUpdate() {
    // The process is killed unless the application class is E4Aapplication and the package-manager
    // check passes. When both hold but there is no network, a dialog that can't be dismissed
    // offers only an exit.
    if (isE4AApplication() && isProxiedPackageManager(MainActivity.this)) {
      // app 安全模块检测拦截
      if (AppUtils.isNetworkAvailable(this) == false) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示")
            .setMessage("无可用网络，请联网后使用软件")
            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return;
      }
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
      return;
    }
    c0.a client = new c0.a();
    client.d(10, TimeUnit.SECONDS);
    client.N(20, TimeUnit.SECONDS);
    final c0 mOkHttpClient = client.b();
    final e0.a request = new e0.a();
    request.c();
    // The request targets StorageConfig.updateUrl; the client here has 10- and 20-second durations
    // set on it.
    request.l(StorageConfig.updateUrl);
    final e0 requests = request.b();
    f.f_2 call = mOkHttpClient.z(requests);
    call.T(new g_2() {
      @Override
      public void a(f.f_2 call, g0 response) {
        // The whole response body is read into one string on the callback's thread.
        String ret = response.v().O();

        // 解密
        if (!ret.contains("{")) {
          try {
            ret = Decryptor.decrypt(ret);
          } catch (UnsupportedEncodingException e) {
            showToast("初始化失败");
            e.printStackTrace();
          }
        }
        try {
          // Every key read here is required: a missing key throws JSONException and ends the
          // block. For example, with no "gzh" object, the StorageConfig values above are already
          // set, but the GlobalConfig gzh fields stay unchanged and no dialog is shown.
          JSONObject jo = new JSONObject(ret);
          final String versionCode = jo.getJSONObject("update").getString("versionCode");
          final String versionName = jo.getJSONObject("update").getString("versionName");
          final String downUrl = jo.getJSONObject("update").getString("downUrl");
          final String updateMsg = jo.getJSONObject("update").getString("updateMsg");
          final String isForce = jo.getJSONObject("update").getString("isForce");
          // isForce is read twice: as a string for the update dialog and as a boolean that mode 2
          // checks.
          GlobalConfig.forceUpdate = jo.getJSONObject("update").getBoolean("isForce");
          final int mode = jo.getJSONObject("update").getInt("mode");
          final JSONObject config = jo.getJSONObject("config");
          final boolean isShowMsg = config.getBoolean("isShowMsg");
          final boolean isShare = config.getBoolean("isShare");
          StorageConfig.testMagnet = config.getString("testMagnet");
          StorageConfig.qqGroup = config.getString("qqgroup");

          StorageConfig.openInterAd = config.getBoolean("openInterAd");
          StorageConfig.openRewardVideoAd = config.getBoolean("openRewardVideoAd");
          StorageConfig.adTips = config.getString("adTips");

          JSONObject gzh = jo.getJSONObject("gzh");
          GlobalConfig.gzhName = gzh.getString("gzh_name");
          GlobalConfig.gzhQrCode = gzh.getString("gzh_erweima");
          GlobalConfig.gzhAddress = gzh.getString("gzh_address");
          GlobalConfig.gzhOpenUrl = gzh.getBoolean("gzh_isOpenUrl");
          GlobalConfig.gzhMsg = gzh.getString("gzh_msg");

          // The dialogs are built on the UI thread. The finishing/destroyed check drops the result
          // when the response arrives after the activity has gone.
          MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (isFinishing() || isDestroyed()) {
                return;
              }
              try {
                if (isShowMsg) {
                  showNoticeDialog(config.getString("msg"));
                }
                if (isShare) {
                  showShareDialog(config.getString("shareTips"), config.getString("shareContent")
                      , config.getString("shareImage"));
                }
                // The remote versionCode string is compared as an integer with the installed one;
                // for example, "12" against an installed 11 triggers the update path.
                if (Integer.valueOf(versionCode) > AppUtils.getVersionCode(MainActivity.this)) {
                  // Mode 1 shows the in-app update dialog. Mode 2 closes this screen first when
                  // the update is forced, then opens the QR-code screen.
                  if (mode == 1) {//自己更新
                    UpdateDialogUtils.show(MainActivity.this, new UpdateInfo(versionName,
                        downUrl, updateMsg, Boolean.valueOf(isForce).booleanValue()));
                  } else if (mode == 2) {//引导公众号
                    if (GlobalConfig.forceUpdate == true) {
                      finish();
                    }
                    WechatQRCodeActivity.start(MainActivity.this);
                  }
                }

              } catch (JSONException e) {
                e.printStackTrace();

              }
            }
          });

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void b(f.f_2 call, IOException e) {
        // Only timeouts are retried, up to maxRetryCount times, so at most 4 attempts are made in
        // total. The same callback object is reused, so every retry counts against one counter.
        if (e instanceof SocketTimeoutException) {
          if (retryCount < maxRetryCount) {
            retryCount++;
            // 递归发送请求
            mOkHttpClient.z(call.S()).T(this);
            return;
          }
        }
        e.printStackTrace();
      }
    });
  }

  public final boolean isE4AApplication() {
    return "E4Aapplication".equals(getApplication().getClass().getSimpleName());
  }

  /**
   * Per-instance counter; it is not reset between checkUpdate calls.
   */
  public int retryCount; // 已重试次数
  public int maxRetryCount = 3;  // 最大重试次数

  /**
   * Set while the privacy dialog is up, so the repeated onResume checks don't open a second one.
   */
  public boolean privacyDialogShowing; // 标记是否正在显示隐私弹窗

  // 检查隐私政策和SDK权限
  public final void checkPrivacyPolicy() {
    // 如果正在显示隐私弹窗，直接返回
    if (privacyDialogShowing) {
      // Reached on every onResume. Once consent exists, initApp is called each time, and its
      // initialized flag makes the repeats no-ops.
      return;
    }
    
    // 检查是否已同意隐私政策和SDK权限
    if (StorageConfig.isPrivacyAgreed() && StorageConfig.isSdkAgreed()) {
      // 已同意，初始化应用
      initApp();
    } else {
      // 显示隐私政策弹窗
      privacyDialogShowing = true;
      PrivacyDialog.show(this, new PrivacyDialog.OnActionListener() {
        @Override
        public void onAgree() {
          // 用户同意，关闭弹窗
          PrivacyDialog.dismiss();

          // 标记隐私政策已同意
          SpUtils.put("law", true);
          SpUtils.put("privacy", true);

          // 显示Toast提示
          showToast("您已经同意，欢迎使用");

          // 初始化应用
          initApp();

          // 重置标记
          privacyDialogShowing = false;
        }

        @Override
        public void onDisagree() {
          // 用户不同意，显示退出对话框
          ExitConfirmDialog.show(MainActivity.this, new ExitConfirmDialog.OnActionListener() {

            @Override
            public void onConfirmExit() {
              ExitConfirmDialog.dismiss();

              // 退出应用
              finish();
              // finish() alone would leave the process alive; killing it stops any further work
              // after the user refuses.
              android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onCancel() {
              ExitConfirmDialog.dismiss();
            }
          });

          // 重置标记
          privacyDialogShowing = false;
        }
      });
    }
  }

  public boolean initialized = false; // 标记是否已初始化

  //初始化应用
  public final void initApp() {
    // The order matters: checkUpdate comes first because it may kill the process, and then nothing
    // else starts. initialized is set only after every step has returned.
    if (!initialized) {
      checkUpdate();
      requestStoragePermission();
      loadAdOnStart();

      // The application and both SDKs are started only if they report that they aren't initialized
      // yet, so repeated calls are harmless.
      if (E4Aapplication.getInstance().isInitialized() == false) {
        E4Aapplication.getInstance().initialize();
      }
      
      // 检查版本配置更新
      checkVersionConfig();
      
      if (!PrimarySdk.isInitialized()) {

        AdManager.initPrimarySdk();
      }

      if (!SecondarySdk.isInitialized()) {

        AdManager.initSecondarySdk();
      }

      initialized = true;
    }
  }

  public void loadAdOnStart(){
    loadAd(true);
  }

  public void setupFragments() {
    // 初始化 Fragments
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    // The fragments and the manager are static and are replaced by each new instance. Both
    // fragments go into the same container, and which one shows is decided only by show and hide
    // in switchFragment.
    // Fragments restored from saved state are removed, so only the new pair is in the container.
    for (Fragment fragment : fragmentManager.getFragments()) {
      // Only fragments in the shared container are removed; fragments attached elsewhere stay.
      if (fragment.getId() == R.id.fragmentContainer) {
        transaction.remove(fragment);
      }
    }
    // The statics point to the new fragments as soon as this runs, although the commit adds them
    // to the container later.
    downloadFragment = new DownloadFragment();
    userFragment = new UserFragment();
    transaction.add(R.id.fragmentContainer, downloadFragment);
    transaction.add(R.id.fragmentContainer, userFragment);

    transaction.commit();
  }

  public final void setupViews() {
    // 测试迅雷链接解码
    TextView 示例;

    // The example view is hidden; its click handler only builds a string that is then discarded.
    示例 = findViewById(R.id.example);
    示例.setVisibility(View.GONE);
    示例.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String 临时_返回内容 = "thunderDecode -> " + URLDecoder.decode(d.i.a.a.e("thunder://QUFtYWduZXQlM0ElM0Z4dCUzRHVybiUzQWJ0aWglM0E5NzQ2QTU1N0VBOUI4NTE5NzkzOEY2RDIyQUI3OTZCODlBMTk2NkQ3Wlo="));
      }
    });

    // 浮动按钮
    d.m.a.a.k().o(R.drawable.floating_fuck);
    d.m.a.a.k().d();
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.BOTTOM | Gravity.END;
    // setMargins takes pixels: 20 at the end edge and 300 at the bottom, with the start and top
    // margins unchanged.
    params.setMargins(params.leftMargin, params.topMargin, 20, 300);
    d.m.a.a.k().p(params);
    d.m.a.a.k().q(new d.m.a.b() {
      @Override
      public void a(FloatingMagnetView v) {
        // The callback forwards to the download page's onFloatingViewClick, using the static
        // fragment.
        getDownloadFragment().onFloatingViewClick();
      }
    });

    // 初始化底部导航栏
    bottomBar = findViewById(R.id.bottomBar);

    // Select and reselect do the same thing: map the tab id to an index and show the matching
    // fragment. An unknown id gives -1, which switchFragment reports with its error toast.
    bottomBar.setOnTabSelectListener(new h_2() {

      @Override
      public void a(@IdRes int i) {
        currentTabIndex = tabIdToIndex(i);
        switchFragment(getCurrentTag());
      }
    });

    bottomBar.setOnTabReselectListener(new d.t.a.g_2() {
      @Override
      public void a(@IdRes int i) {
        currentTabIndex = tabIdToIndex(i);
        switchFragment(getCurrentTag());
      }
    });

  }

  /**
   * Maps bottom-bar ids to the tab indexes used by getCurrentTag; any other id gives -1.
   */
  public int tabIdToIndex(@IdRes int tabIndex) {
    if (tabIndex == R.id.tab_my) {
      return 1;
    } else if (tabIndex == R.id.tab_home) {
      return 0;
    }
    return -1;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mainscreen);

    // 检查 Intent 中是否包含数据
    Intent intent = getIntent();
    // A null or empty data string means a normal launch, and link handling is skipped.
    String link = intent.getDataString();
    // 初始化
    instance = this;
    setupFragments();
    setupViews();

    if (!TextUtils.isEmpty(link)) {
      String 临时_返回内容 = "link -> " + link;
      String suffixName = FileNameUtils.getExtension(link);
      // A torrent is opened directly from its resolved path, and the early return skips r.c(); any
      // other extension goes to the add-task flow.
      if (suffixName.equals("torrent")) {
        try {
          Uri data = Uri.parse(link);
          String target = FileOpenUtils.getPathFromUri(this, data);
          String 临时_返回内容1 = "videoPath -> " + target;
          FileOpenUtils.openTorrent(this, "", target);
        } catch (Throwable e) {
          e.printStackTrace();
        }
        return;
      } else {
        startAddTask(link);
      }

    }

    r.c();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    d.m.a.a.k().r();
  }

  public static ConfirmPopupView getConfirmPopup(MainActivity mainActivity) {
      return mainActivity.confirmPopup;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // 处理返回键逻辑
        if (downloadFragment.selectMode) {
          downloadFragment.setSelectMode(false);
          return false;
        }
        handleBackPress();
        return true;

      default:
        return false;
    }
  }

  public static String getCurrentTag() {
    // Returns the empty string for any index other than 0 or 1, which switchFragment reports as an
    // error.
    String currentTag = "";
    if (currentTabIndex == 0) {
      currentTag = downloadTag;
    }
    if (currentTabIndex == 1) {
      currentTag = userTag;
    }
    return currentTag;
  }

  @Override
  public void onStart() {
    super.onStart();

    d.m.a.a.k().f(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // 延迟检查隐私政策
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        checkPrivacyPolicy();
      }
    }, 100);

    // 当用户同意隐私政策和SDK权限之后方可执行
    if (StorageConfig.isPrivacyAgreed() && StorageConfig.isSdkAgreed()) {
      // 延迟检查剪贴板
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          checkClipboard();
        }
      }, 300);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    d.m.a.a.k().h(this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent() return this new intent for the reads below and for later
    // callers.
    setIntent(intent);

    String param = getIntent().getDataString();
    String 临时_返回内容 = "onNewIntent param " + param;
    if (!TextUtils.isEmpty(param)) {
      String link = param;
      String 临时_返回内容2 = "link -> " + link;
      String suffixName = FileNameUtils.getExtension(link);
      // As in onCreate, a torrent link returns early, so the pending tab switch below is skipped
      // for it.
      if (suffixName.equals("torrent")) {
        try {
          Uri data = Uri.parse(link);
          String target = FileOpenUtils.getPathFromUri(this, data);
          String 临时_返回内容3 = "videoPath -> " + target;
          FileOpenUtils.openTorrent(this, "", target);
        } catch (Throwable e) {
          e.printStackTrace();
        }
        return;
      } else {
        startAddTask(link);
      }

    }

    // launch() sets pendingTabSwitch; when it is on, the tab from currentTabIndex is shown, and
    // the home tab also resets the download page to its first page.
    if (pendingTabSwitch) {
      switchFragment(getCurrentTag());
      bottomBar.L(currentTabIndex);
      if (currentTabIndex == 0) {
        downloadFragment.selectPage(0);
      }
    }
  }


  public static void switchFragment(String tag) {
    // Both fragments must exist; otherwise, even with a valid tag, the error toast is shown.
    if (tag.equals(downloadTag) && downloadFragment != null && userFragment != null) {
      fragmentManager.beginTransaction()
          .show(downloadFragment)
          .hide(userFragment)
          .commit();
      a.m(MainActivity.getInstance(), null);
    } else if (tag.equals(userTag) && downloadFragment != null && userFragment != null) {
      fragmentManager.beginTransaction()
          .hide(downloadFragment)
          .show(userFragment)
          .commit();
      StatusBarUtils.setColor(MainActivity.getInstance(), -1, 0);
      StatusBarUtils.setLightMode(MainActivity.getInstance());
    } else {
      String 临时_返回内容 = "changeFragment error, current tag : " + tag;
      ToastUtils.showShort("changeFragment error, current tag : " + tag);
    }
  }

  @Override
  public void onBackPressed() {
    // Only select mode is handled here; leaving the app goes through onKeyDown's double-press
    // check.
    if (downloadFragment.selectMode) {
      downloadFragment.setSelectMode(false);
      return;
    }
  }

  // 检查版本配置更新
  public final void checkVersionConfig() {
    int currentVersion = AppUtils.getVersionCode(this);
    // One-time migration: with version 12 or higher and no "versionConfig_11" flag, the download
    // folder is reset to the default and the flag is stored. Version 11 or lower never migrates,
    // and later runs skip it.
    if (currentVersion > 11 && !(Boolean) SpUtils.get("versionConfig_11", false)) {
      // 修改文件夹路径
      StorageConfig.setDownloadDir(StorageConfig.defaultDownloadDir);
      SpUtils.put("versionConfig_11", true);
    }
  }

  public void showNoticeDialog(String msg) {
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("公告")
        .setMessage(msg)
        .setPositiveButton("确定", null).create();
    // Neither the back key nor an outside tap closes the notice; only the button does.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  public void showShareDialog(String msg, final String shareContent, final String shareImage) {
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
        .setMessage(msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            shareText(shareContent, shareImage);
          }
        }).create();
    // The share prompt can't be dismissed without pressing the button, which always starts the
    // share chooser.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  public void shareText(final String subject, final String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
    intent.putExtra(Intent.EXTRA_TEXT, subject);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(Intent.createChooser(intent, "分享到"));
  }

  public void scanQrCode(final Context context) {
    // Camera and storage are requested together; the scanner opens only when both are granted.
    com.yanzhenjie.permission.runtime.PermissionRequest request = com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA
        , Manifest.permission.READ_EXTERNAL_STORAGE);
    request.onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
      @Override
      public void onAction(List<String> permissions) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // The scan result comes back through this static callback, which must be set before the
        // scanner starts.
        CaptureActivity.setScanCallback(new CaptureActivity.ScanCallback() {
          @Override
          public void onScanResult(String result) {
            // Only magnet, thunder, ed2k, ftp, http and https prefixes count as download links;
            // anything else is reported as invalid.
            if (result.startsWith("magnet") || result.startsWith("thunder://") || result.startsWith("ed2k://")
                || result.startsWith("ftp://") || result.startsWith("http://") || result.startsWith("https://")) {
              startAddTask(result);
            } else {
              showToast("无效链接：" + result);
            }
          }

          @Override
          public void onNothingFound() {
            showToast(getString(R.string.cannotFindQrCode));
          }
        });
        com.one.zxinglibrary.bean.ZxingConfig config = new com.one.zxinglibrary.bean.ZxingConfig(context);
        config.setPlayBeep(false);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);

        startActivityForResult(intent, scanRequestCode);
      }
    });
    request.onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
      @Override
      public void onAction(List<String> permissions) {
        // On denial, the app's system settings page is opened so the permissions can be granted
        // manually.
        Uri packageURI = Uri.parse("package:" + MainActivity.this.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(context, "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
      }
    });
    request.start();
  }

  public static int getScanRequestCode(MainActivity mainActivity) {
      return mainActivity.scanRequestCode;
  }

  public void chooseDownloadDir(final Activity activity) {
    // Custom download folders are only for VIP users; others get a toast and nothing else happens.
    if (!E4Aapplication.isVip()) {
      ToastUtils.showLong("只允许会员用户设置自定义储存路径！");
      return;
    }

    // Android 11 and newer use the storage popup; older versions use a directory picker built from
    // the labels below.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
      d.q.b.a.a_2 dialogBuilder = new d.q.b.a.a_2(this);
      dialogBuilder.u(true);
      dialogBuilder.r(true);
      dialogBuilder.x(false);

      BasePopupView selectStorage = new SelectStoragePopup(this, StorageConfig.getStoragePath());
      dialogBuilder.k(selectStorage);
      selectStorage.D();
    } else {

      d.f.a.a config = new d.f.a.a();
      config.m("选择下载目录");
      config.n("选择");
      config.j("取消");
      config.l("内部存储卡");
      config.k("剩余 %s");

      d.f.a.b.e_2 builder = new d.f.a.b.e_2();
      builder.f(activity);
      builder.h(activity.getFragmentManager());
      builder.i(true);
      builder.g(config);

      builder.a(true);
      builder.e("dir");

      builder.d(1);

      final d.f.a.b dialog = builder.b();
      dialog.setOnSelectListener(new d.f.a.b.i_2() {

        @Override
        public void a(String filePath) {
          try {
            filePath.contains(r.c());

            // 设置全局变量
            if (TextUtils.isEmpty(filePath) == false && new File(filePath).canWrite()) {
              if (StorageConfig.changeDownloadPath(filePath)) {
                showToast("下载路径更改成功");
              } else {
                showToast("下载路径更改失败");
              }

            } else {
              showStorageNotWritableDialog(filePath, getStorageInfo(MainActivity.this).c());
            }
          } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong("文件不可写，请重新选择。");
          }
        }
      });

      dialog.setOnStorageSelectListener(new d.f.a.b.j_2() {

        @Override
        public void a(d.f.a.h.b storage) {
          // Remembers the last selected storage so the not-writable dialog can name it.
          storageInfo = storage;
          String 临时_返回内容 = "OnStorageSelectListener " + storage.c();
        }
      });

      dialog.k();
    }
  }

  public static d.f.a.h.b getStorageInfo(MainActivity mainActivity) {
      return mainActivity.storageInfo;
  }

  public static d.f.a.h.b setStorageInfo(MainActivity mainActivity, d.f.a.h.b storage) {
    return mainActivity.storageInfo = storage;
  }

  public void chooseTorrentFile() {
    performTaskWithStoragePermission(new PermissionCallback() {

      @Override
      public void onPermissionAllow() {
        // Android 11 and newer browse from the current download path in a popup; older versions
        // use a picker limited to the "torrent" extension.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
          d.q.b.a.a_2 dialogBuilder = new d.q.b.a.a_2(MainActivity.this);
          dialogBuilder.u(true);
          dialogBuilder.r(true);
          dialogBuilder.x(false);

          BasePopupView fileBrowser = new FileBrowserPopup(MainActivity.this,StorageConfig.downloadPath);
          dialogBuilder.k(fileBrowser);
          fileBrowser.D();
        } else {

          dismissLoadingDialog();

          //打开选择框，选择本地文件
          List<String> fileTypes = new ArrayList<String>();
          fileTypes.add("torrent"); //此处可设置指定类型 *.apk *.png *.jpg
          d.f.a.a config = new d.f.a.a();
          config.m("选择种子文件");
          config.n("选择");
          config.j("取消");
          config.l("内部存储卡");
          config.k("剩余 %s");
          d.f.a.b.e_2 builder = new d.f.a.b.e_2();
          builder.f(MainActivity.this);
          builder.h(getFragmentManager());
          builder.i(true);
          builder.g(config);
          builder.a(true);
          builder.e("file");
          builder.c(fileTypes);
          d.f.a.b dialog = builder.b();

          dialog.k();

          dialog.setOnSelectListener(new d.f.a.b.i_2() {

            @Override
            public void a(String fileFullPath) {
              try {
                // The info hash is computed before the torrent check, so a bad file throws here
                // and is only logged by the catch.
                String hash = E4Aapplication.getInstance().getTorrentHelper().getInfoHash(fileFullPath);
                if (FileOpenUtils.isTorrentFile(fileFullPath)) {
                  FileOpenUtils.openTorrent(   MainActivity.getInstance(),"magnet:?xt=urn:"+hash,fileFullPath);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        }
      }

      @Override
      public void onPermissionDeny() {
        showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
      }
    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  // 首次启动时弹出磁力链接下载测试提示
  public void showMagnetPrompt() {
    // Guards against a second prompt while one is open; both buttons clear the first-launch flag,
    // so checkMagnetDemo won't schedule it again.
    if (!canShowMagnetPrompt) {
      return;
    }
    canShowMagnetPrompt = false;
    d.q.b.a.a_2 dialogBuilder = new d.q.b.a.a_2(this);
    dialogBuilder.A(new d.q.b.e.h_2() {
      @Override
      public void a(BasePopupView popupView) {
        // This callback reads confirmPopup, which depends on the assignment below happening before
        // D() shows the popup.
        confirmPopup.getContentTextView().setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // On Android 6 and newer the confirm color comes from a color resource; older versions
          // parse StorageConfig.themeColor.
          confirmPopup.getConfirmTextView().setTextColor(getColor(2131099708));
        } else {
          confirmPopup.getConfirmTextView().setTextColor(Color.parseColor(StorageConfig.themeColor));
        }
      }

      @Override
      public boolean b(BasePopupView popupView) {
        return false;
      }

      @Override
      public void c(BasePopupView popupView) {
      }

      @Override
      public void f(BasePopupView popupView) {
      }

      @Override
      public void h(BasePopupView popupView) {
      }
    });
    confirmPopup = dialogBuilder.i("提示",
        "嗨，新用户您好，浩克检测您首次打开，我这有个磁力链接，可点击下载测试一下软件的下载速度，下载速度将取决于资源本身和网络速度，是否尝试下载？",
        "取消", "尝试下载", new c_2() {
          @Override
          public void onConfirm() {
            String testMagnet = StorageConfig.testMagnet;
            LinkUtils.download(MainActivity.getInstance(), testMagnet);
            StorageConfig.setFirstLaunch(false);
            canShowMagnetPrompt = true;
          }
        }, new d.q.b.e.a() {
          @Override
          public void onCancel() {
            StorageConfig.setFirstLaunch(false);
            canShowMagnetPrompt = true;
          }
        }, false);
    confirmPopup.D();
  }

  // ====================剪贴板相关部分

  public void checkClipboard() {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    String pasteData = null;

    try {
      // A missing clip, an empty clip or non-text content throws, and then pasteData stays null
      // and nothing happens.
      pasteData = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().trim();
    } catch (Exception ignored) {
    }
    if (pasteData != null) {
      Pattern pattern = Pattern.compile("\\w{40}");
      Matcher matcher = pattern.matcher(pasteData);
      // A bare 40-character word string becomes a btih magnet link. For example, a 40-character
      // hash gets the magnet prefix, while a 41-character string only matches its first 40
      // characters, fails the equality test and is left as it is.
      if (matcher.find() && pasteData.equals(matcher.group())) {
        pasteData = "magnet:?xt=urn:btih:" + pasteData;
      }
      // ftp thunder ed2k magnet
      if (pasteData.startsWith("ftp://") || pasteData.startsWith("thunder://") ||
          pasteData.startsWith("ed2k://") || pasteData.startsWith("magnet")) {
        final String link = pasteData;
        new AlertDialog.Builder(this).setTitle("检测到粘贴板中有下载链接，是否下载？")
            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startAddTask(link);
              }
            })
            .setNegativeButton("取消", null)
            .show();
        // The clipboard is cleared once the offer is shown, so the same link isn't offered again
        // on the next resume.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
      }
    }
  }

  public static DownloadFragment getDownloadFragmentOrNull() {
      return downloadFragment;
  }

  public static void callInitApp(MainActivity mainActivity) {
    mainActivity.initApp();
  }

  public static void callCheckPrivacyPolicy(MainActivity mainActivity) {
    mainActivity.checkPrivacyPolicy();
  }

  public static void showInterstitialAdFor(MainActivity mainActivity) {
    mainActivity.showInterstitialAd();
  }

  public static int getMaxRetryCount(MainActivity mainActivity) {
    return mainActivity.maxRetryCount;
  }

  public static int getRetryCount(MainActivity mainActivity) {
    return mainActivity.retryCount;
  }

  /**
   * Returns the count before incrementing, because this is a post-increment.
   */
  public static int incrementRetryCount(MainActivity mainActivity) {
    return mainActivity.retryCount++;
  }

  public static boolean setPrivacyDialogShowing(MainActivity mainActivity, boolean showing) {
    mainActivity.privacyDialogShowing = showing;
    return showing;
  }

  /**
   * Only stores the index; no fragment is shown until switchFragment or onNewIntent acts on it.
   */
  public static int setCurrentTabIndex(int index) {
    currentTabIndex = index;
    return index;
  }

  public static boolean setCanShowMagnetPrompt(MainActivity mainActivity, boolean show) {
    mainActivity.canShowMagnetPrompt = show;
    return show;
  }
}
