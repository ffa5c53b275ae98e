/*
 * Shows a list of offline-download tasks built from a parsed file group and animates a progress
 * value for each one on a background thread. When a task is clicked, it fetches a download link
 * from one of three node helpers and offers an online preview or a system download. A
 * StringPairHolder event replaces the list and calls appendTasks, which starts a hash search and
 * resets progress. A later asynchronous TaskInfo event carries the search results, which
 * matchNodes pairs to tasks by title or by size, marking matched tasks and attaching node file
 * records. The progress thread and UI-thread edits share the task list under dataLock, and the
 * progressThread reference lets a newly started loop make any older loop exit.
 */
package com.jalronia.download.page.offline.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norvetra.download.FlashDownloader;
import com.norvetra.download.model.FileGroup;
import com.norvetra.download.model.FileInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.SystemDownloader;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.TaskDetail;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.MembershipType;
import com.jalronia.download.event.IntValueHolder;
import com.jalronia.download.event.ConfigLoadedEvent;
import com.jalronia.download.event.StringPairHolder;
import com.jalronia.download.event.TaskInfo;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.FullScreenPlayerActivity;
import com.jalronia.download.ui.v1.adapter.OfflineDownloadAdapter;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.RandomUtil;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineTaskFragment extends BaseFragment {
    /**
     * Text view inside the adapter's empty view; updateInfoText does nothing while it is null.
     */
    private TextView infoView;

    private OfflineDownloadAdapter adapter;
    /**
     * Written on the UI thread by the cancel button and read by the progress thread on each pass,
     * hence volatile; resetTasks clears it.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by the loop once no task needs more progress; ends the loop after that pass.
     */
    private volatile boolean finished = false;
    /**
     * Identity of the loop that may keep running; startUpdating overwrites it, so any earlier loop
     * fails its identity check and exits.
     */
    private volatile Thread progressThread;
    /**
     * Held by the progress loop, matchNodes, appendTasks, resetTasks and the list clearing in the
     * StringPairHolder handler while they read or change the adapter's list.
     */
    private final Object dataLock = new Object();
    private RecyclerView recyclerView;
    /**
     * Assigned in showVipHint before show() so the beforeShow callback can restyle this popup.
     */
    private ConfirmPopupView confirmPopup;

    /**
     * Inflates the empty layout with recyclerView as parent but unattached, keeps its info text
     * view and fills in the text at once.
     */
    private View createEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.banner_offline_info_layout, recyclerView, false);
        infoView = emptyView.findViewById(R.id.info);
        updateInfoText();
        return emptyView;
    }

    private String TAG = OfflineTaskFragment.class.getSimpleName();


    /**
     * The position is written straight into the field and later posted by appendTasks as an
     * IntValueHolder.
     */
    public static OfflineTaskFragment newInstance(int p) {
        OfflineTaskFragment fragment = new OfflineTaskFragment();
        fragment.position = p;
        return fragment;
    }

    private void initViews(View view) {

        // The confirm button only stops the progress loop; nothing here restarts it.
        view.findViewById(R.id.confirm).setOnClickListener(this::onCancelButtonClick);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        adapter = new OfflineDownloadAdapter(R.layout.offline_manager_list_item);
        // Shown by the adapter while its list is empty, for example right after the list is
        // cleared by a new StringPairHolder event.
        adapter.setEmptyView(createEmptyView());

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Only running and waiting tasks react to a click; tasks in the paused or done
                // state do nothing.
                if (OfflineTaskFragment.this.adapter.getData().get(position).getStatus() == TaskDetail.statusRunning) {
                    ToastUtils.showMessage("离线失败");
                } else if (OfflineTaskFragment.this.adapter.getData().get(position).getStatus() == TaskDetail.statusWaiting) {
                    // A waiting task with no files means bindMatchedNode never attached a node
                    // record to it.
                    if (OfflineTaskFragment.this.adapter.getData().get(position).getFileCount() == 0) {
                        ToastUtils.showMessage("离线失败，请重试");
                        return;
                    }

                    // 已有状态，走缓存
                    if (OfflineTaskFragment.this.adapter.getData().get(position).getState() != null && System.currentTimeMillis() - OfflineTaskFragment.this.adapter.getData().get(position).getDownloadedSize() < TaskDetail.timeoutMillis) {
                        showDownloadOptions(OfflineTaskFragment.this.adapter.getData().get(position).getTitle(), OfflineTaskFragment.this.adapter.getData().get(position).getState());
                        return;
                    }


                    // Each of the three callbacks below dismisses this loading popup before it
                    // acts.
                    BasePopupView loadingPopup = new XPopup.Builder(getContext()).asLoading("正在获取节点信息...");
                    loadingPopup.show();

                    // Only the first attached file is used; the file count check above ensures
                    // there is one.
                    TaskDetail.TaskFile taskFile = OfflineTaskFragment.this.adapter.getData().get(position).getFiles().get(0); // 获取第一个文件

                    CloudApi.DownloadCallback callback = new CloudApi.DownloadCallback() {
                        @Override
                        public void onFailure(String err) {
                            if (loadingPopup.isShow()) {
                                loadingPopup.dismiss();
                            }
                            // The failure reason is shown only when CloudApi reports it is ready.
                            if (CloudApi.isReady()) {
                                ToastUtils.showMessage("获取节点信息失败,失败原因：" + err);
                            } else {
                                ToastUtils.showMessage("获取节点信息失败");
                            }

                        }

                        @Override
                        public void onCodeError(String err, int code) {
                            if (loadingPopup.isShow()) {
                                loadingPopup.dismiss();
                            }
                            // The error code picks which membership tip text the confirm dialog
                            // shows.
                            showVipHint(err, code);
                        }

                        @Override
                        public void onSuccess(CloudApi.DownloadLink link) {
                            if (loadingPopup.isShow()) {
                                loadingPopup.dismiss();
                            }
                            // Caches the link and the fetch time on the task, then offers the
                            // preview and download options.
                            bindNodeAndShow(position, link);
                        }
                    };

                    // Each helper takes different TaskFile fields; the QianPeng and ShuangXi url
                    // field is the one bindMatchedNode fills from the result's sizes list.
                    switch (taskFile.getNode()) {
                        case YouYou:
                            CloudApi.YouYouHelper.getDownUrl(taskFile.getName(), taskFile.getHash(), taskFile.getPath(), callback);
                            break;
                        case QianPeng:

                            CloudApi.QianPengHelper.getDownUrl(taskFile.getName(), OfflineTaskFragment.this.adapter.getData().get(position).getTitle(), taskFile.getUrl(), taskFile.getPath(), callback);
                            break;

                        case ShuangXi:
                            CloudApi.ShuangXiHelper.getDownUrl(taskFile.getHash(), taskFile.getUrl(), callback);

                            break;
                    }

                }
            }
        });

        recyclerView.setAdapter(adapter);


    }

    // 刷新 Adapter
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    // 刷新 Adapter UI
    private void refreshAdapterUi() {
        adapter.notifyDataSetChanged();
    }

    // 进度更新循环
    private void updateProgressLoop() {
        // Runs about once per second until cancelled, finished, or replaced by a newer thread from
        // startUpdating.
        while (!cancelled && !finished && Thread.currentThread() == progressThread) {
            // Stays true only if every task is waiting, running or already at 100; an empty list
            // therefore sets finished on the first pass.
            boolean allCompleted = true;
            synchronized (dataLock) {
            // Checked again after acquiring the lock, because startUpdating may have replaced this
            // thread while it was waiting.
            if (Thread.currentThread() != progressThread) {
                break;
            }

            for (int i = 0; i < adapter.getData().size(); i++) {
                // Waiting and running tasks keep their progress; a refresh is queued for each of
                // them.
                if (adapter.getData().get(i).getStatus() == TaskDetail.statusWaiting ||
                        adapter.getData().get(i).getStatus() == TaskDetail.statusRunning) {
                    ThreadUtils.runOnUi(this::refreshAdapter);
                    continue;
                }
                // At 100 a paused task (never matched) turns running, and a done task (matched)
                // turns waiting, which makes it clickable for node lookup.
                if (adapter.getData().get(i).getPriority() == 100) {
                    if (adapter.getData().get(i).getStatus() == TaskDetail.statusPaused) {
                        adapter.getData().get(i).setStatus(TaskDetail.statusRunning);
                        adapter.getData().get(i).setStatusTime(System.currentTimeMillis()); // 记录当前时间
                    }
                    else if (adapter.getData().get(i).getStatus() == TaskDetail.statusDone) {
                        adapter.getData().get(i).setStatus(TaskDetail.statusWaiting);
                        adapter.getData().get(i).setStatusTime(System.currentTimeMillis()); // 记录当前时间
                    }
                    continue;
                }
                int progressStep = 0; // 初始为0，表示不增加进度
                allCompleted = false;

                // Paused tasks grow by 5 to 10 per tick and done tasks by 50 to 90; any other
                // status gets a step of 0 here.
                if (adapter.getData().get(i).getStatus() == TaskDetail.statusPaused) {
                    progressStep = RandomUtil.randomInt(5, 10); // 每次随机增加5到10
                } else if (adapter.getData().get(i).getStatus() == TaskDetail.statusDone) {
                    progressStep = RandomUtil.randomInt(50, 90); // 每次随机增加50到90
                }

                // Clamps at 100, for example priority 95 with a step of 8 becomes a step of 5. A
                // done task at 0 with steps of 70 then 60 reaches 70, then 100.
                if (adapter.getData().get(i).getPriority() + progressStep > 100) {
                    progressStep = 100 - adapter.getData().get(i).getPriority();
                }
                adapter.getData().get(i).setPriority(adapter.getData().get(i).getPriority() + progressStep);
            }

            if (allCompleted) {
                finished = true;
            }
            }
            // Posted outside the lock so the UI refresh does not wait on this thread.
            ThreadUtils.runOnUi(this::refreshAdapterUi);
            try {
                // An interrupt is only logged and the loop continues; the flags and thread
                // identity are what stop it.
                Thread.sleep(1000); // 模拟每秒更新一次进度
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 取消按钮点击事件
    private void onCancelButtonClick(View view) {
        stopUpdating();
    }

    // 匹配成功后刷新UI
    private void refreshAfterMatching() {
        adapter.notifyDataSetChanged();
    }

    // 进行匹配逻辑
    private void matchNodes(CloudApi.SearchResultBase result, TaskInfo info) {
        synchronized (dataLock) {
        for (int i = 0; i < result.getTitles().size(); i++) {
            for (int j = 0; j < adapter.getData().size(); j++) {
                if (result.getTitles().get(i).equals(adapter.getData().get(j).getTitle())) {
                    String string = "matching Succeed Title " + adapter.getData().get(j).getTitle();
                    bindMatchedNode(i, j, info);
                    continue;

                }
                if (adapter.getData().get(j).getStatus() == TaskDetail.statusDone) {
                    continue;
                }
                // The casts rely on info's source matching the concrete result type in
                // info.getTarget().
                if (info.getSource() == CloudApi.SourceType.QianPeng) {

                    CloudApi.QianPengResult qianPengResult = (CloudApi.QianPengResult) result;
                    long totalSize = 0;
                    try {
                        // A size string that is not numeric leaves totalSize at 0, which then
                        // matches tasks whose total size is 0.
                        totalSize = Long.valueOf(qianPengResult.getSizes().get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String string = "matching FileSize " + qianPengResult.getSizes().get(i) + "|" + adapter.getData().get(j).getTotalSize();
                    if (totalSize == adapter.getData().get(j).getTotalSize()) {
                        string = "matching Succeed FileSize " + adapter.getData().get(j).getTitle();
                        bindMatchedNode(i, j, info);
                        continue;
                    }
                } else if (info.getSource() == CloudApi.SourceType.ShuangXi) {
                    CloudApi.ShuangXiResult qianPengResult = (CloudApi.ShuangXiResult) result;
                    long totalSize = 0;
                    try {
                        totalSize = Long.valueOf(qianPengResult.getSizes().get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String string = "matching FileSize " + qianPengResult.getSizes().get(i) + "|" + adapter.getData().get(j).getTotalSize();
                    if (totalSize == adapter.getData().get(j).getTotalSize()) {
                        string = "matching Succeed FileSize " + adapter.getData().get(j).getTitle();
                        bindMatchedNode(i, j, info);
                        continue;
                    }

                }
            }
        }
        }
        // One refresh for the whole pass, posted after the lock is released.
        ThreadUtils.runOnUi(this::refreshAfterMatching);

    }

    /**
     * Runs on the UI thread from the StringPairHolder handler. It adds the new tasks, starts the
     * search whose results come back later as a TaskInfo event, and restarts the progress loop.
     */
    private void appendTasks(List list, StringPairHolder stringPairHolder) {
        // Announces this fragment's position before the list is filled.
        EventBus.getDefault().post(new IntValueHolder(getPosition()));
        synchronized (dataLock) {
            adapter.addData(list);
        }
        // The hash comes from the first string of the pair, while the handler parsed the file list
        // from the second.
        String hash = HashUtils.extractHash(stringPairHolder.getFirst());
        CloudApi.searchByHash(hash);

        resetTasks();
    }

    /**
     * Offers the options as a bottom list; the switch below compares the selected text, so the
     * labels here and the case strings must stay identical.
     */
    public void showDownloadOptions(String title, CloudApi.DownloadLink link) {
        List<String> drama = new ArrayList<>();
        drama.add("在线预览");
        drama.add("云端下载");
        drama.add("取消");

        // 转换为数组
        String[] stringArray = drama.toArray(new String[drama.size()]);
        XPopup.Builder switchVersionPop = new XPopup.Builder(getContext());
        switchVersionPop.isDarkTheme(false);

        switchVersionPop.asBottomList("请选择操作", stringArray, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                HashMap<String, String> headers = new HashMap<>();
                // The cookie goes to the player as a request header, while the system download
                // receives it as a separate argument.
                headers.put("Cookie", link.getCookie());
                switch (text) {
                    case "取消":
                        break;
                    case "云端下载":
                        long downloadId = SystemDownloader.enqueueDownload(getContext(), link.getUrl(), "/Download/", title, link.getCookie());
                        // enqueueDownload returns -1 to signal that the download could not be
                        // queued.
                        if (downloadId == -1) {
                            ToastUtils.showMessage("下载失败");
                        } else {
                            ToastUtils.showMessage("已调用系统下载，请留意通知栏。");
                        }
                        break;
                    case "在线预览":

                        FullScreenPlayerActivity.startWithHeaders(getContext(), title, link.getUrl(), headers);
                        break;

                }
            }
        }).show();
    }

    /**
     * Puts every task back at priority 0 in the paused state, clears both flags and starts a new
     * loop thread. That thread is started while this lock is held, so it blocks until resetTasks
     * returns.
     */
    public void resetTasks() {
        synchronized (dataLock) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setPriority(0);
            adapter.getData().get(i).setStatus(TaskDetail.statusPaused);
        }
        cancelled = false;
        finished = false;
        // 开始更新循环
        startUpdating();
        }

    }

    /**
     * The loop notices this at its next check, so it stops within about one sleep interval.
     */
    public void stopUpdating() {
        cancelled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate means the sticky ConfigLoadedEvent can arrive before
        // onCreateView builds the views; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Maps an error code to tip text. For 999 with no VIP info it uses the normal tips; VIP or
     * VIP_PLUS get the VIP tips, SVIP gets the SVIP tips, and any other type gets an empty text.
     * Codes 888, 889 and 890 have fixed texts, and any other code shows err itself.
     */
    public void showVipHint(String err, int code) {

        String content = err;
        switch (code) {
            case 999:
                if (!UserSession.hasVipInfo()) {
                    content = AppConfig.offlineNormalTips;
                    break;
                } else {
                    int type = UserSession.getUserInfo().getVipInfo().getVipType();
                    content = "";
                    if (type == MembershipType.VIP || type == MembershipType.VIP_PLUS) {
                        content = AppConfig.offlineVipTips;
                    }

                    if (type == MembershipType.SVIP) {
                        content = AppConfig.offlineSvipTips;
                    }
                }
                break;
            case 888:
                content = AppConfig.offlineNormalTips;
                break;
            case 889:
                content = AppConfig.offlineVipTips;
                break;
            case 890:
                content = AppConfig.offlineSvipTips;
                break;

        }
        XPopup.Builder builder = new XPopup.Builder(getContext());

        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // Reads confirmPopup, which asConfirm below assigns before show() is called.
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                // From API 23 the colour comes from the colorPrimary resource; older versions
                // parse AppConfig.themeColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirmPopup.getConfirmTextView().setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                } else {
                    confirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Returning false leaves the popup's default back handling in place.
                return false;
            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }
        });

        // No cancel listener is passed, and the trailing false keeps the cancel button visible in
        // XPopup's confirm dialog.
        confirmPopup = builder.asConfirm("温馨提示", content, "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming opens the purchase screen unless the code was 890 or the user is
                // already SVIP.
                if (code != 890 && UserSession.getUserInfo().getVipInfo().getVipType() != MembershipType.SVIP) {
                    BuyVipActivity.launch(getContext());
                }

            }
        }, null, false);
        confirmPopup.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.region_offline_tast_manager_layout, container, false);
        initViews(view);
        return view;
    }

    public void startUpdating() {
        // 开始模拟进度更新
        Thread thread = new Thread(this::updateProgressLoop);
        progressThread = thread;
        thread.start();
    }

    /**
     * Stores the current time in the downloaded-size field and the link as state; onItemClick
     * reads both to decide whether to reuse the link.
     */
    public void bindNodeAndShow(int position, CloudApi.DownloadLink link) {
        adapter.getData().get(position).setDownloadedSize(System.currentTimeMillis());
        adapter.getData().get(position).setState(link);
        showDownloadOptions(adapter.getData().get(position).getTitle(), link);

    }


    //region Position 每个Frgament的属性
    private int position = 0;

    public int getPosition() {
        return position;
    }
    //endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddOfflineDownloadTaskToListEvent(StringPairHolder stringPairHolder) {
        String log = "onAddOfflineDownloadTaskToListEvent " + stringPairHolder.getSecond();
        // The second string of the pair is parsed into the file group whose files become tasks.
        FileGroup fileGroup = FlashDownloader.parseFiles(stringPairHolder.getSecond());
        log = "onAddOfflineDownloadTaskToListEvent " + fileGroup.groupId;
        synchronized (dataLock) {
            // Clears the current list under the lock so the progress loop never iterates over a
            // list that is being replaced.
            adapter.setList(null);
        }
        List<TaskDetail> tempList = new ArrayList<>();
        // Each file becomes one task with its name, file kind and size; status and progress are
        // set later by resetTasks.
        for (FileInfo info : fileGroup.files) {
            TaskDetail task = new TaskDetail();
            task.setTitle(info.name);
            task.setKind(FileUtils.getFileType(info.name));
            task.setTotalSize(info.size);
            tempList.add(task);
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> appendTasks(tempList, stringPairHolder));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOfflineDownloadConfigGetOver(ConfigLoadedEvent configEvent) {
        if (infoView == null) {
            // Before the views exist, this inflates an empty view only to obtain a text view;
            // initViews later replaces infoView with the one in the adapter's empty view.
            infoView = createEmptyView().findViewById(R.id.info);
        }
        updateInfoText();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onWeiYunParseResultEvent(TaskInfo stringValueHolder) {
        String log = "onWeiYunParseResultEvent " + stringValueHolder.getSource() + " " + stringValueHolder.isReady() + " " + stringValueHolder.getMessage();
        if (stringValueHolder.isReady()) {
            startParse(stringValueHolder);
        }
    }

    public void updateInfoText() {
        if (infoView == null) {
            return;

        }
        // Reads the counts from AppConfig at call time, which is why the config event calls this
        // method again.
        String newText = "离线下载将会动用软件服务器的宽带进行离线，成功后你可在线观看或缓存到到本地(当然，这个过程是很快的)，取回速度取决于你的带宽\n\n" +
                "\n" +
                "次数说明：\n" +
                "免费用户仅可离线" + AppConfig.offlineNormalCount + "次\n" +
                "年费和永久会员可离线" + AppConfig.offlineVipCount + "次\n" +
                "\n" +
                "注释：不成功不计次数,本功能仅作为测试上线，随时下架，请勿依赖。";
        infoView.setText(newText);
    }

    public void startParse(TaskInfo info) {
        CloudApi.SearchResultBase result = info.getTarget();
        // Moves matching onto the UI thread, since the event arrives on a background thread.
        ThreadUtils.runOnUi(() -> matchNodes(result, info));
    }

    /**
     * Marks task j as done and appends a TaskFile built from result entry i. YouYou sets path and
     * hash, QianPeng sets path and url, and ShuangXi sets hash and url; in both of the last two
     * the url comes from the sizes list.
     */
    public void bindMatchedNode(int i, int j, TaskInfo info) {
        adapter.getData().get(j).setStatus(TaskDetail.statusDone);
        if (info.getSource() == CloudApi.SourceType.YouYou) {
            CloudApi.YouYouResult youYouResult = (CloudApi.YouYouResult) info.getTarget();
            TaskDetail.TaskFile file = new TaskDetail.TaskFile(info.getUrl(), info.getSource());
            file.setPath(youYouResult.getIndexes().get(i));
            file.setHash(youYouResult.getShas().get(i));
            adapter.getData().get(j).addFile(file);

        }
        if (info.getSource() == CloudApi.SourceType.QianPeng) {
            CloudApi.QianPengResult qianPengResult = (CloudApi.QianPengResult) info.getTarget();
            TaskDetail.TaskFile file = new TaskDetail.TaskFile(info.getUrl(), info.getSource());
            file.setPath(qianPengResult.getIndexes().get(i));
            file.setUrl(qianPengResult.getSizes().get(i));
            adapter.getData().get(j).addFile(file);

        }

        if (info.getSource() == CloudApi.SourceType.ShuangXi) {
            CloudApi.ShuangXiResult qianPengResult = (CloudApi.ShuangXiResult) info.getTarget();
            TaskDetail.TaskFile file = new TaskDetail.TaskFile(info.getUrl(), info.getSource());
            file.setHash(qianPengResult.getShas().get(i));
            file.setUrl(qianPengResult.getSizes().get(i));
            adapter.getData().get(j).addFile(file);

        }

    }
}
