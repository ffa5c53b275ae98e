/*
 * Shows the files of one folder handed over by launch() and turns a tapped file into a download
 * link through two paths that race each other. parseItem resets the shared flags, starts a
 * countdown whose expiry begins the backup search by hash, shows a loading popup and starts
 * PrimaryParseRunnable, whose PrimaryParseCallback writes MagnetApi results back into this
 * activity's fields. Backup results arrive as TaskInfo events on a background thread. matchFiles
 * pairs their entries with list rows, and applyParseResult asks one of the CloudApi helpers for
 * the link. Both paths read and write parseSucceeded, parseCancelled, matchDone, parseFailed and
 * failCount, which decide which result is shown and when a failure is reported. A separate button
 * hands the whole folder to a download flow chosen by AppConfig.downloadType.
 */
package com.jalronia.download.offline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.bean.TaskDetail;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.MembershipType;
import com.jalronia.download.constant.PlatformType;
import com.jalronia.download.event.LevelHolder;
import com.jalronia.download.event.TaskInfo;
import com.jalronia.download.offline.ui.adapter.FileAdapter;
import com.jalronia.download.offline.ui.popup.ParseDownUrlPopup;
import com.jalronia.download.offline.ui.popup.ParseSucceedPopup;
import com.jalronia.download.magnet.MagnetApi;
import com.jalronia.download.magnet.RemoteConfig;
import com.jalronia.download.magnet.model.FileData;
import com.jalronia.download.magnet.model.FolderData;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.addtask.AddTaskCallback;
import com.jalronia.download.ui.v2.addtask.AddTaskHelper;
import com.jalronia.download.ui.v2.addtask.AddTaskType;
import com.jalronia.download.ui.v2.addtask.model.SearchItem;
import com.jalronia.download.ui.v2.addtask.model.SearchItemBase;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件列表页面
 * <p>
 * 提供主用解析和备用解析功能
 */
public class FileListActivity extends AppCompatActivity {

    private View noticeView;
    private TextView titleView;
    /**
     * Stays hidden until the title has been tapped five times, and appendLog writes to it only
     * while it is visible.
     */
    private EditText debugLogView;
    private RecyclerView recyclerView;
    /**
     * Kept as fields because the beforeShow callbacks recolor their text through them. tipPopup is
     * reassigned by showVipDialog and by the code-error dialog in applyParseResult.
     */
    private ConfirmPopupView noticePopup, tipPopup;
    private TextView downloadButton;

    // 开始解析时间，用于计算解析耗时
    long parseStartTime;

    /**
     * Row positions in this adapter's list are what selectedIndex, matchFiles and applyParseResult
     * refer to.
     */
    private FileAdapter fileAdapter;
    private String logTag = FileListActivity.class.getSimpleName() + "TAG";

    /* 要展示的数据源 */
    static FolderData pendingData;
    /* 解析弹窗 */
    BasePopupView loadingPopup;
    /* 解析结果地址 */
    String resultUrl = "";
    /* 解析是否成功 */
    boolean parseSucceeded;
    /* 是否已经匹配文件 */
    boolean matchDone = false;
    /* 解析是否失败 */
    boolean parseFailed;
    /* 解析是否取消，用于用户关闭弹窗 */
    boolean parseCancelled;
    /* 需要解析的文件 */
    int selectedIndex;
    /* 标题被点击次数，用于开启调试模式 */
    private int debugClickCount = 0;
    /* 解析失败的次数 */
    int failCount = 0;

    /**
     * 初始化界面
     */
    private void initViews() {
        debugLogView = findViewById(R.id.debug_content);
        debugLogView.setVisibility(View.GONE);

        downloadButton = findViewById(R.id.tv_download_all);
        // The button is shown only for the three platform types that onDownloadClick handles,
        // since a click under any other type does nothing.
        if (AppConfig.downloadType == PlatformType.THUNDER ||
                AppConfig.downloadType == PlatformType.DIRECT ||
                AppConfig.downloadType == PlatformType.FLASH) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        titleView = findViewById(R.id.title);
        noticeView = findViewById(R.id.fl_popup_notice);
        // The banner stays hidden once the user has confirmed showNoticeDialog, which stores the
        // choice through AppConfig.setNoticeEnabled(false).
        if (!AppConfig.isNoticeEnabled()) noticeView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        fileAdapter = new FileAdapter(R.layout.item_file_list);
        fileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // 点击列表解析
                if (AppConfig.downloadType == PlatformType.FLASH) {
                    showActionMenu(position);
                } else {
                    parseItem(position);
                }
            }
        });
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * 显示确认以后不再提示的弹窗
     */
    private void showNoticeDialog() {
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // noticePopup is assigned by the builder chain below before show() is called, so
                // the field is already set when this callback runs.
                noticePopup.getContentTextView().setTextColor(Color.BLACK);
                noticePopup.getConfirmTextView().setTextColor(getResources().getColor(R.color.theme));
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {
            }

            @Override
            public void onShow(BasePopupView popupView) {
            }
        });
        noticePopup = builder
                .asConfirm("温馨提示", "确定以后不再提示？",
                        "取消", "确定", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The banner is hidden right away, and the stored flag keeps
                                // initViews from showing it when the screen is opened again.
                                noticeView.setVisibility(View.GONE);
                                AppConfig.setNoticeEnabled(false);
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false);
        noticePopup.show();
    }

    /**
     * 加载之前设置好的数据
     */
    private void loadPendingData() {
        // pendingData is set only by launch(). If the activity starts any other way it is null,
        // and the list stays empty.
        if (null == pendingData) {
            return;
        }
        // addData appends to an empty adapter, so each row's position equals its index in
        // getFiles().
        fileAdapter.addData(pendingData.getFiles());
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 展示文件标题
     */
    private void showTitle() {
        if (null == pendingData) {
            return;
        }
        titleView.setText(pendingData.getFolderName());
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 根据类型分发匹配文件
     *
     * @param resultBase 匹配结果
     * @param taskInfo   匹配bean
     */
    private void matchFiles(CloudApi.SearchResultBase resultBase, TaskInfo taskInfo) {
        // Compares every result entry i with every list row j. An equal name applies the result.
        // Otherwise, for rows not yet selected, QianPeng and ShuangXi results compare sizes as
        // longs. Example: title "a.mkv" with size "734003200" against row "b.mkv" with size
        // "734003200" calls applyParseResult(i, j), which still drops it unless j equals
        // selectedIndex.
        for (int i = 0; i < resultBase.getTitles().size(); i++) {
            for (int j = 0; j < fileAdapter.getData().size(); j++) {
                // Each pair has its own try, so a row whose size is not a number is skipped and
                // the loops go on to the next pair.
                try {
                    if (resultBase.getTitles().get(i).equals(fileAdapter.getData().get(j).getFileName())) {
                        applyParseResult(i, j, taskInfo);
                    } else if (!fileAdapter.getData().get(j).isSelected()) {
                        if (taskInfo.getSource() == CloudApi.SourceType.QianPeng) {
                            long length = 0;
                            try {
                                // A size that fails to parse leaves length at 0, so it can only
                                // match a row whose size parses to 0.
                                length = Long.parseLong(((CloudApi.QianPengResult) resultBase).getSizes().get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (length == Long.parseLong(fileAdapter.getData().get(j).getFileSize())) {
                                applyParseResult(i, j, taskInfo);
                            }
                        } else if (taskInfo.getSource() == CloudApi.SourceType.ShuangXi) {
                            long length = 0;
                            try {
                                length = Long.parseLong(((CloudApi.ShuangXiResult) resultBase).getSizes().get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (length == Long.parseLong(fileAdapter.getData().get(j).getFileSize())) {
                                applyParseResult(i, j, taskInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs on the worker thread started by handleParseResult, so the refresh that shows
        // setSelected changes is posted to the UI thread.
        ThreadUtils.runOnUi(() -> {
            refreshList();
        });
    }

    /**
     * 点击标题
     *
     * @param view view
     */
    private void onTitleClick(View view) {
        debugClickCount++;
        // The check uses ==, so the debug view appears only on exactly the fifth tap, and later
        // taps change nothing.
        if (debugClickCount == 5) {
            ToastUtils.showMessage("开始调试模式");
            debugLogView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击下载全部
     *
     * @param view view
     */
    private void onDownloadClick(View view) {
        // THUNDER and FLASH build a magnet URI from the folder hash and pass it to AddTaskHelper
        // with the matching AddTaskType. DIRECT passes the whole FolderData to DownloadActivity.
        // Every branch reads pendingData.
        if (AppConfig.downloadType == PlatformType.THUNDER) {
            AddTaskHelper helper = new AddTaskHelper();
            LoadingDialog loadingDialog = new LoadingDialog(this);
            helper.addTask(this, "magnet:?xt=urn:btih:" + pendingData.getHash(), false, AddTaskType.THUNDER, new AddTaskCallback() {
                @Override
                public void onError(String message) {
                    appendLog("addTask failed " + message);
                    loadingDialog.dismiss();
                    ToastUtils.showMessage(message);
                }

                @Override
                public void onSuccess(SearchItemBase entity) {
                    appendLog("addTask succeed");
                    loadingDialog.dismiss();
                    // Only a SearchItem carries the name, URL and type used below. Any other
                    // SearchItemBase result just closes the dialog.
                    if (entity instanceof SearchItem) {
                        SearchItem searchItem = (SearchItem) entity;
                        TorrentFileHelper.openTorrentInfo(FileListActivity.this, searchItem.getName(), searchItem.getUrl(), true);
                        // The event is posted sticky, so a subscriber that registers after this
                        // call still receives the latest LevelHolder.
                        EventBus.getDefault().postSticky(new LevelHolder(searchItem.getType()));
                    }
                }

                @Override
                public void onLoading() {
                    appendLog("addTask loading");
                    // onLoading opens the dialog, and both onError and onSuccess close it.
                    loadingDialog.show("正在解析磁力链接...");
                }
            });
        } else if (AppConfig.downloadType == PlatformType.DIRECT) {
            DownloadActivity.start(this, pendingData);
        } else if (AppConfig.downloadType == PlatformType.FLASH) {
            AddTaskHelper helper = new AddTaskHelper();
            LoadingDialog loadingDialog = new LoadingDialog(this);
            helper.addTask(this, "magnet:?xt=urn:btih:" + pendingData.getHash(), false, AddTaskType.FLASH, new AddTaskCallback() {
                @Override
                public void onError(String message) {
                    appendLog("addTask failed " + message);
                    loadingDialog.dismiss();
                    ToastUtils.showMessage(message);
                }

                @Override
                public void onSuccess(SearchItemBase entity) {
                    appendLog("addTask succeed");
                    loadingDialog.dismiss();
                    if (entity instanceof SearchItem) {
                        SearchItem searchItem = (SearchItem) entity;
                        TorrentFileHelper.openTorrentInfo(FileListActivity.this, searchItem.getName(), searchItem.getUrl(), true);
                        EventBus.getDefault().postSticky(new LevelHolder(searchItem.getType()));
                    }
                }

                @Override
                public void onLoading() {
                    appendLog("addTask loading");
                    loadingDialog.show("正在解析磁力链接...");
                }
            });
        }
    }

    /**
     * 点击返回
     *
     * @param view view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 点击提示
     *
     * @param view view
     */
    private void onNoticeClick(View view) {
        showNoticeDialog();
    }

    /**
     * 解析 普通解析入口
     * 根据文件索引对文件进行解析
     *
     * @param position 文件索引
     */
    private void parseItem(final int position) {
        // Clears the log of the previous attempt, but only while the log is visible.
        if (debugLogView.getVisibility() == View.VISIBLE) {
            debugLogView.setText("");
        }
        final FileData fileData = fileAdapter.getData().get(position);
        // applyParseResult compares matched rows against selectedIndex, so it is set before either
        // path can report.
        selectedIndex = position;
        // Per-attempt state is reset here. matchDone is not reset here; the timer's onFinish
        // resets it just before the backup search starts.
        resultUrl = "";
        parseSucceeded = false;
        parseFailed = false;
        parseCancelled = false;
        failCount = 0;
        // Waits reserveParseTime seconds before starting the backup path. For example, 8 gives
        // 8000 ms. The one-second ticks are ignored.
        final CountDownTimer timer = new CountDownTimer(1000L * RemoteConfig.reserveParseTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cancelling first means that a direct onFinish() call, as made by
                // PrimaryParseCallback.onFail, also stops the countdown, so the backup search is
                // not started again when the timer expires.
                cancel();
                appendLog("开始启用备用解析");
                matchDone = false;
                // Results of this search come back as TaskInfo events, handled by
                // onWeiYunParseResultEvent.
                CloudApi.searchByHash(pendingData.getHash());
            }
        };
        timer.start();
        // Runs when the waiting popup closes. It marks the attempt cancelled so late results from
        // either path are only logged, then stops the timer and cancels both requests.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // 弹窗关闭后取消解析
                appendLog("对话框被关闭，取消解析");
                parseCancelled = true;
                timer.cancel();
                MagnetApi.getInstance().cancel(pendingData.getHash());
                CloudApi.cancelPending();
            }
        };
        // Back and outside taps are disabled, so only the delayed dismissal below or a result
        // handler closes this popup.
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false);
        loadingPopup = builder.asLoading("正在P2P加速获取地址中...");
        // After 2.5 s the loading popup closes and this runs. If either path has already succeeded
        // or failed, nothing more happens. If a URL is stored, it is shown now. Otherwise a
        // ParseDownUrlPopup takes over, closes itself after 20 s and then runs callback to cancel
        // the attempt.
        loadingPopup.delayDismissWith(2500L, new Runnable() {
            @Override
            public void run() {
                if (parseSucceeded) return;
                if (parseFailed) return;
                if (!TextUtils.isEmpty(resultUrl)) {
                    timer.cancel();
                    handleParseUrl(resultUrl);
                } else {
                    com.lxj.xpopup.XPopup.Builder popupBuilder = new com.lxj.xpopup.XPopup.Builder(FileListActivity.this)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDestroyOnDismiss(true)
                            .enableDrag(true)
                            .moveUpToKeyboard(false);
                    ParseDownUrlPopup parseDownUrlPopup = new ParseDownUrlPopup(FileListActivity.this);
                    popupBuilder.asCustom(parseDownUrlPopup);
                    // Reassigning loadingPopup makes the result handlers check and dismiss the new
                    // popup.
                    loadingPopup = parseDownUrlPopup;
                    loadingPopup.delayDismissWith(20000L, callback);
                    loadingPopup.show();
                }
            }
        });
        loadingPopup.show();

        // The start time is read by showParseSucceedPopup to log how long the attempt took.
        parseStartTime = System.currentTimeMillis();
        // PrimaryParseRunnable reads pendingData's hash and this file's index and starts the
        // MagnetApi request.
        ThreadUtils.runOnUiDelayed(0L, new PrimaryParseRunnable(this, fileData, timer));
    }

    /**
     * 失败两次及以上时关闭弹窗并提示解析失败
     */
    final void showParseFailure() {
        // failCount collects failures from both paths within one attempt. A primary onFail makes
        // it 1, and the popup stays open while the backup runs. A backup failure then makes it 2,
        // which closes the popup and shows the toast.
        if (failCount >= 2) {
            if (null != loadingPopup && loadingPopup.isShow()) {
                loadingPopup.dismiss();
            }
            ToastUtils.showMessage("获取视频链接失败，请重试或者更换资源");
        }
    }

    /**
     * 解析成功的处理
     *
     * @param fileUrl 解析出来的地址
     */
    final void handleParseUrl(String fileUrl) {
        // The primary path delivers no cookie, so an empty one is passed.
        showParseSucceedPopup(fileUrl, "");
    }

    /**
     * 展示解析成功的Popup
     *
     * @param url 解析出来的地址
     */
    private void showParseSucceedPopup(String url, String cookie) {
        // Whole seconds come from integer division. For example, 3700 ms logs 3.
        appendLog("解析用时：" + (System.currentTimeMillis() - parseStartTime) / 1000L + "秒");
        appendLog("parseSucceed fileUrl：" + url);
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
        builder.isDestroyOnDismiss(true);
        builder.enableDrag(true);
        builder.moveUpToKeyboard(false);
        // The file name comes from the row at selectedIndex, so the result is labelled with the
        // file tapped last.
        BasePopupView parseSucceedPopup = new ParseSucceedPopup(this, fileAdapter.getData().get(selectedIndex).getFileName(), url, cookie);
        builder.asCustom(parseSucceedPopup);
        parseSucceedPopup.show();
    }

    /**
     * 点击列表出现菜单
     *
     * @param position 文件索引
     */
    private void showActionMenu(final int position) {
        List<String> list = new ArrayList<>();
        list.add("急速下载");
        list.add("在线解析");
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
        builder.asBottomList("请选择操作", list.toArray(new String[list.size()]),
                new OnSelectListener() {
                    @Override
                    public void onSelect(int which, String text) {
                        // Index 0 is the first entry. It simulates a tap on the download button,
                        // which reaches the FLASH branch of onDownloadClick. Any other index
                        // parses this row.
                        if (which == 0) {
                            downloadButton.performClick();
                        } else {
                            parseItem(position);
                        }
                    }
                }).show();
    }

    /**
     * Uses the views found in initViews, so onCreate calls it only after initViews.
     */
    private void bindListeners() {
        titleView.setOnClickListener(this::onTitleClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_notice).setOnClickListener(this::onNoticeClick);
    }

    /**
     * 启动方法，会提前设置数据源
     *
     * @param context    context
     * @param folderData 数据源
     */
    public static void launch(Context context, FolderData folderData) {
        // Login is required first. The folder is passed through the static pendingData rather than
        // the Intent, so it is set before the activity's onCreate reads it. A null folder is
        // rejected with a toast, and nothing is started.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showMessage("请登录");
            LoginActivity.start(context);
            return;
        }
        if (null == folderData) {
            ToastUtils.showMessage("解析失败，数据为空");
            return;
        }
        pendingData = folderData;
        Intent intent = new Intent(context, FileListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示弹窗提示用户购买会员
     */
    public void showVipDialog(String message) {
        // Called from PrimaryParseCallback.onLimitReached. Confirm opens BuyVipActivity, and
        // cancel has no listener.
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                tipPopup.getContentTextView().setTextColor(Color.BLACK);
                // Context.getColor exists from API level 23 (M), so older devices parse the hex
                // string in AppConfig.themeColor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tipPopup.getConfirmTextView().setTextColor(getColor(R.color.theme));
                } else {
                    tipPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }
        });
        tipPopup = builder
                .asConfirm("温馨提示", message,
                        "取消", "确定", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                BuyVipActivity.launch(FileListActivity.this);
                            }
                        }, null, false);
        tipPopup.show();
    }

    /**
     * 输出日志
     *
     * @param logStr 日志msg
     */
    public void appendLog(String logStr) {
        // Callers include EventBus threads and worker threads, so the view update is posted to the
        // UI thread. Messages logged while the view is hidden are dropped.
        ThreadUtils.runOnUi(() -> {
            if (debugLogView.getVisibility() == View.VISIBLE) {
                debugLogView.setText(debugLogView.getText() + "\n\n" + logStr);
                // Moves the cursor to the end so the newest entry stays in view.
                debugLogView.setSelection(debugLogView.getText().length());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews creates the views and the adapter that bindListeners, showTitle and
        // loadPendingData then use, so it runs first.
        setContentView(R.layout.activity_file_list);
        initViews();
        bindListeners();
        showTitle();
        loadPendingData();
        // Registering lets onWeiYunParseResultEvent receive TaskInfo events, and onDestroy
        // unregisters so nothing is delivered after the activity is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接收备用解析结果事件，对文件列表进行匹配
     *
     * @param taskInfo 匹配bean
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onWeiYunParseResultEvent(TaskInfo taskInfo) {
        // ASYNC mode delivers on a background thread. Only ready events go on, and then only while
        // the attempt is not cancelled, not yet successful and not yet matched.
        appendLog("onWeiYunParseResultEvent " + taskInfo.getSource() + " " + taskInfo.isReady() + " " + taskInfo.getMessage());
        if (taskInfo.isReady()) {
            if (parseCancelled) {
                appendLog("接收到微云解析结果事件，取消解析，停止执行");
                return;
            }
            if (parseSucceeded) {
                appendLog("接收到微云解析结果事件，主用解析已经解析成功，停止执行");
                return;
            }
            if (matchDone) {
                return;
            }
            handleParseResult(taskInfo);
        }
    }

    /**
     * 分发匹配结果
     *
     * @param taskInfo 匹配bean
     */
    public void handleParseResult(TaskInfo taskInfo) {
        // Each event gets its own matching thread, and these can overlap. That is why
        // applyParseResult is synchronized.
        CloudApi.SearchResultBase resultBase = taskInfo.getTarget();
        new Thread(() -> {
            matchFiles(resultBase, taskInfo);
        }).start();
    }

    /**
     * 备用解析匹配到文件后获取文件链接
     *
     * @param index    要应用的 第几项
     * @param position 文件列表的 索引
     * @param taskInfo 文件的相关信息bean
     */
    public synchronized void applyParseResult(int index, final int position, TaskInfo taskInfo) {
        // Being synchronized, together with matchDone, lets only the first accepted match through,
        // whatever thread it comes from. A match for any row other than selectedIndex is dropped.
        // An accepted match stores a TaskFile built from the result arrays at index on the row,
        // then requests the link.
        if (matchDone) {
            appendLog("开始匹配文件，已经匹配成功，停止执行");
            return;
        }
        if (parseCancelled) {
            appendLog("开始匹配文件，备用解析已经解析成功，取消解析，停止执行");
            return;
        }
        if (parseSucceeded) {
            appendLog("开始匹配文件，备用解析已经解析成功，停止执行");
            return;
        }
        if (selectedIndex != position) {
            appendLog("备用解析：匹配文件失败,当前索引：" + selectedIndex + ",匹配索引：" + position + ",type：" + taskInfo.getSource().name());
            return;
        }
        // matchDone is set before the request, so further matches from this or any other result
        // set stop at the first check.
        matchDone = true;
        appendLog("备用解析：匹配文件成功,开始获取文件链接,type：" + taskInfo.getSource().name());
        // Marking the row selected makes the size comparison in matchFiles skip it for later
        // results.
        fileAdapter.getData().get(position).setSelected(true);
        if (taskInfo.getSource() == CloudApi.SourceType.YouYou) {
            CloudApi.YouYouResult result = (CloudApi.YouYouResult) taskInfo.getTarget();
            TaskDetail.TaskFile status = new TaskDetail.TaskFile(taskInfo.getUrl(), taskInfo.getSource());
            status.setPath(result.getIndexes().get(index));
            status.setHash(result.getShas().get(index));
            fileAdapter.getData().get(position).setStatus(status);
        }
        if (taskInfo.getSource() == CloudApi.SourceType.QianPeng) {
            CloudApi.QianPengResult result = (CloudApi.QianPengResult) taskInfo.getTarget();
            TaskDetail.TaskFile status = new TaskDetail.TaskFile(taskInfo.getUrl(), taskInfo.getSource());
            status.setPath(result.getIndexes().get(index));
            status.setUrl(result.getSizes().get(index));
            fileAdapter.getData().get(position).setStatus(status);
        }
        if (taskInfo.getSource() == CloudApi.SourceType.ShuangXi) {
            CloudApi.ShuangXiResult result = (CloudApi.ShuangXiResult) taskInfo.getTarget();
            TaskDetail.TaskFile status = new TaskDetail.TaskFile(taskInfo.getUrl(), taskInfo.getSource());
            status.setHash(result.getShas().get(index));
            status.setUrl(result.getSizes().get(index));
            fileAdapter.getData().get(position).setStatus(status);
        }
        // Reads back the status just stored, and the switch below picks the helper by its node.
        TaskDetail.TaskFile taskFile = fileAdapter.getData().get(position).getStatus();

        CloudApi.DownloadCallback callback = new CloudApi.DownloadCallback() {

            @Override
            public void onFailure(String error) {//解析失败
                appendLog("备用解析解析失败：" + error);
                // parseFailed makes the 2.5 s dismiss runnable in parseItem return without showing
                // a result or the waiting popup.
                parseFailed = true;
                if (parseCancelled) {
                    appendLog("备用解析解析失败：" + error + "，取消解析，停止执行");
                    return;
                }
                failCount++;
                showParseFailure();
            }

            @Override
            public void onCodeError(String error, int code) {
                appendLog("备用解析解析失败：" + error + "," + code);
                parseFailed = true;
                // These four codes close the loading popup and show a membership prompt instead of
                // counting a failure. The text is chosen as follows: 888 gives the normal text,
                // 889 the VIP text and 890 the SVIP text. For 999 it follows the current
                // membership: no VIP info gives normal, VIP or VIP_PLUS gives VIP, SVIP gives
                // SVIP, and any other type keeps normal.
                if (code == 888 || code == 889 || code == 999 || code == 890) {
                    if (null != loadingPopup && loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                    String tips = RemoteConfig.normalUnusableTips;
                    switch (code) {
                        case 888: {
                            tips = RemoteConfig.normalUnusableTips;
                        }
                        break;
                        case 889: {
                            tips = RemoteConfig.vipUnusableTips;
                        }
                        break;
                        case 890: {
                            tips = RemoteConfig.svipUnusableTips;
                        }
                        break;
                        case 999: {
                            if (!UserSession.hasVipInfo()) {
                                tips = RemoteConfig.normalUnusableTips;
                            } else {
                                int login = UserSession.getUserInfo().getVipInfo().getVipType();
                                if (login == MembershipType.VIP || login == MembershipType.VIP_PLUS) {
                                    tips = RemoteConfig.vipUnusableTips;
                                }
                                if (login == MembershipType.SVIP) {
                                    tips = RemoteConfig.svipUnusableTips;
                                }
                            }
                        }
                        break;
                        default: {
                            tips = error;
                        }
                    }
                    com.lxj.xpopup.XPopup.Builder parseFail = new com.lxj.xpopup.XPopup.Builder(FileListActivity.this);
                    parseFail.setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
                        @Override
                        public void beforeShow(BasePopupView popupView) {
                            // tipPopup is assigned by the chain below before show() is called, so
                            // it is set when this runs.
                            tipPopup.getContentTextView().setTextColor(Color.BLACK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                tipPopup.getConfirmTextView().setTextColor(getColor(R.color.theme));
                            } else {
                                tipPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                            }
                        }

                        @Override
                        public boolean onBackPressed(BasePopupView popupView) {
                            return false;
                        }
                    });
                    tipPopup = parseFail
                            .asConfirm("温馨提示", tips,
                                    "取消", "确定", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirm opens the purchase page unless the code is
                                            // 890 or the user is already SVIP.
                                            if (code != 890) {
                                                int login = UserSession.getUserInfo().getVipInfo().getVipType();
                                                if (login != MembershipType.SVIP) {
                                                    BuyVipActivity.launch(FileListActivity.this);
                                                }
                                            }
                                        }
                                    }, null, false);
                    tipPopup.show();
                    return;
                }
                if (parseCancelled) {
                    appendLog("备用解析解析失败：" + error + "," + code + "，取消解析，停止执行");
                    return;
                }
                // Any other code counts as an ordinary failure, the same as onFailure.
                failCount++;
                showParseFailure();
            }

            @Override
            public void onSuccess(CloudApi.DownloadLink downloadLink) {//解析成功
                appendLog("备用解析解析成功：" + downloadLink.getUrl());
                if (parseCancelled) {
                    appendLog("备用解析解析成功，取消解析，停止执行");
                    return;
                }
                if (parseSucceeded) {
                    appendLog("备用解析解析成功，主用解析已经解析成功，停止执行");
                    return;
                }
                parseSucceeded = true;
                // The result popup appears only while the loading popup is still showing.
                // Otherwise the success is only recorded.
                if (null != loadingPopup && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                    showParseSucceedPopup(downloadLink.getUrl(), downloadLink.getCookie());
                }
            }
        };
        // Each helper receives the fields that its branch above stored on the TaskFile. QianPeng
        // also gets the row's file name.
        switch (taskFile.getNode()) {
            case YouYou:
                CloudApi.YouYouHelper.getDownUrl(taskFile.getName(), taskFile.getHash(), taskFile.getPath(), callback);
                break;
            case QianPeng:
                CloudApi.QianPengHelper.getDownUrl(taskFile.getName(), fileAdapter.getData().get(position).getFileName(), taskFile.getUrl(), taskFile.getPath(), callback);
                break;
            case ShuangXi:
                CloudApi.ShuangXiHelper.getDownUrl(taskFile.getHash(), taskFile.getUrl(), callback);
                break;
        }
    }
}
