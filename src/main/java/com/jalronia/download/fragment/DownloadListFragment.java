/*
 * Hosts the download screen: a tab bar kept in step with a pager of download-list pages, a storage
 * and speed header, and a multi-select bar. initViews builds the views, the two static task lists
 * with their adapters, and the pages, in that order. startRefreshThread then uses them to
 * recompute folder rows and the header each second. EventBus events move finished tasks from the
 * downloading list to the finished list, add new tasks, switch pages and add an offline page.
 * setEditMode and the FlagHolder path each swap the header for a selection layout. All list
 * changes that the adapters see are made on the main thread.
 */
package com.jalronia.download.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ThreadUtils;
import com.jalronia.download.R;
import com.e4a.runtime.android.E4Aapplication;
import com.norvetra.download.util.FileSizeFormatter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.api.DownloadActions;
import com.jalronia.download.api.DownloadDatabase;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.TaskStatus;
import com.jalronia.download.manager.DownloadCenter;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.entity.TabEntity;
import com.jalronia.download.event.CountHolder;
import com.jalronia.download.event.DownloadListHolder;
import com.jalronia.download.event.FlaggedTask;
import com.jalronia.download.event.FlagHolder;
import com.jalronia.download.event.IntValueHolder;
import com.jalronia.download.event.ConfigLoadedEvent;
import com.jalronia.download.event.PositionHolder;
import com.jalronia.download.event.IndexHolder;
import com.jalronia.download.page.offline.fragment.OfflineTaskFragment;
import com.jalronia.download.browser.webpage.TaskListFragment;
import com.jalronia.download.browser.webpage.TaskListFragment2;
import com.jalronia.download.ui.v1.activity.BtSubTaskActivity;
import com.jalronia.download.ui.v1.adapter.DownloadAdapter2;
import com.jalronia.download.ui.v1.adapter.TabPagerAdapter;
import com.jalronia.download.ui.v1.widget.NoSwipeViewPager;
import com.jalronia.download.ui.v2.ui.activity.SettingsActivity;
import com.jalronia.download.util.IntentUtil;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The task lists, their adapters and the two DownloadListFragment2 pages are static, so every
 * instance of this fragment shares them, and each call to initViews replaces the adapters and
 * pages.
 */
public class DownloadListFragment extends BaseFragment {
    private static final String TAG = DownloadListFragment.class.getSimpleName();


    private ImageView bgImage;
    private View contentView;
    private View bottomBar;
    private View topBar;
    private TextView speedText;

    //文件用量
    private TextView downloadedSizeText;
    private TextView storageText;
    private ProgressBar storageProgress;

    //多选操作
    public View multiSelectBar;
    private View deleteBar;
    private TextView selectAllText;
    private TextView selectedCountText;


    //tab滑动列表
    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private String[] tabTitles = new String[]{"高速下载", "普通下载", "急速下载", "下载完成"};
    private int[] tabCounts = {0, 0, 0, 0};
    private int[] tabNewCounts = {0, 0, 0, 0};
    private View rootView;
    private TabPagerAdapter pagerAdapter;
    private NoSwipeViewPager viewPager;
    private TaskListFragment2 flashFragment;
    private TaskListFragment normalFragment;
    private OfflineTaskFragment offlineFragment;
    //当前页码
    private int currentPage;
    /**
     * Doubles as the stop signal: the polling loop runs only while it is the thread stored here,
     * so clearing the field in onDestroyView ends it.
     */
    private volatile Thread refreshThread;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Backs downloadingAdapter. Item callbacks index it by adapter position, so it must change
     * only on the main thread and in step with adapter notifications.
     */
    private static List<DownloadTask> downloadingTasks = new ArrayList<>();
    private static DownloadAdapter2 downloadingAdapter;
    private static DownloadListFragment2 downloadingFragment;
    private static DownloadListFragment2 finishedFragment;

    private static List<DownloadTask> finishedTasks=new ArrayList<>();
    private static DownloadAdapter2 finishedAdapter;


    //是否为多选状态
    public boolean editMode=false;

    /**
     * Gives DownloadActions the adapters it works on. getTaskAdapter follows the visible page, so
     * it is null on any page that has no DownloadAdapter2.
     */
    private DownloadActions.ListHost selectionCallback = new DownloadActions.ListHost() {
        @Override
        public DownloadAdapter2 getTaskAdapter() {
            return getCurrentAdapter();
        }

        @Override
        public DownloadAdapter2 getCompletedAdapter() {
            return finishedAdapter;
        }

        @Override
        public DownloadAdapter2 getDownloadingAdapter() {
            return downloadingAdapter;
        }

        @Override
        public void enterMultiSelect() {
            setEditMode(true);
        }
    };

    //判断是否全选
    private boolean isAllSelected() {
        return DownloadActions.isAllSelected(selectionCallback);
    }


    private void onMoreClick(View view) {
        showMoreMenu(view);
    }

    // 部分页面额外提供"全部开始/全部暂停/多选操作"，所有页面都有"帮助反馈/下载设置"
    private void showMoreMenu(View view) {
        // Builds two parallel lists, labels and icon resource ids, that must stay index-aligned
        // because the popup pairs them by position.
        List<String> menuItems = new ArrayList<>();
        List<Integer> menuIcons = new ArrayList<>();

        // Start and pause all appear on the high-speed and normal pages, multi-select on these
        // three pages. Help and settings are always added last.
        if (currentPage == TaskStatus.TAB_HIGH_SPEED || currentPage == TaskStatus.TAB_NORMAL) {
            menuItems.add("全部开始");
            menuIcons.add(2131231238);
            menuItems.add("全部暂停");
            menuIcons.add(2131231237);
        }
        if (currentPage == TaskStatus.TAB_RAPID || currentPage == TaskStatus.TAB_HIGH_SPEED || currentPage == TaskStatus.TAB_COMPLETED) {
            menuItems.add("多选操作");
            menuIcons.add(2131231239);
        }
        menuItems.add("帮助反馈");
        menuIcons.add(2131231076);
        menuItems.add("下载设置");
        menuIcons.add(2131231263);
        // The popup takes arrays, so the boxed icon list is unboxed by hand into an int array of
        // the same length.
        String[] items = menuItems.toArray(new String[menuItems.size()]);
        int[] icons = new int[menuIcons.size()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = menuIcons.get(i);
        }

        // Creates an attach-style list popup anchored under the tapped view, with no dimmed
        // background and shifted 30 px down.
        com.lxj.xpopup.XPopup.Builder pop = new com.lxj.xpopup.XPopup.Builder(getContext());
        pop.hasShadowBg(false);
        pop.offsetY(30);
        pop.atView(view);
                pop.asAttachList(items, icons, new com.lxj.xpopup.interfaces.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                // Dispatches on the label text rather than on position, because the position of
                // each item shifts with the page that is showing.
                switch (text) {
                    case "全部开始":
                        if (currentPage == TaskStatus.TAB_HIGH_SPEED) {
                            // Start and pause are broadcast as events. The high-speed page
                            // (TaskListFragment2) takes IndexHolder and the normal page
                            // (TaskListFragment) takes PositionHolder, each with its own codes.
                            EventBus.getDefault().post(new IndexHolder(IndexHolder.defaultValue));
                        } else if (currentPage == TaskStatus.TAB_NORMAL) {
                            EventBus.getDefault().post(new PositionHolder(PositionHolder.maxCount));
                        }
                        break;
                    case "全部暂停":
                        if (currentPage == TaskStatus.TAB_HIGH_SPEED) {
                            EventBus.getDefault().post(new IndexHolder(IndexHolder.initialValue));
                        } else if (currentPage == TaskStatus.TAB_NORMAL) {
                            EventBus.getDefault().post(new PositionHolder(PositionHolder.defaultCount));
                        }
                        break;
                    case "多选操作":
                        setEditMode(true);
                        break;
                    case "帮助反馈":
                        IntentUtil.openUrl(getActivity(), AppConfig.helpFeedbackUrl);
                        break;
                    case "下载设置":
                        SettingsActivity.start3(getContext());
                        break;
                    default:
                        break;
                }
            }
        },2131493155,2131493153).show();
    }

    /**
     * Reads the count from the selection flags through DownloadActions. The delete bar shows only
     * when at least one item is selected, and the select-all label flips to its cancel form once
     * every item is selected.
     */
    private void updateSelectionUi() {
        int selectedCount = getSelectedCount();
        selectedCountText.setText(String.format("已选中%s个文件", selectedCount));
        deleteBar.setVisibility(selectedCount == 0 ? View.GONE : View.VISIBLE);
        selectAllText.setText(isAllSelected() ? "取消全选" : "全选");
    }

    /**
     * Only a confirmed delete leaves edit mode. A dismissed dialog keeps the current selection.
     */
    private void showDeleteDialog() {
        DownloadActions.showBatchDeleteConfirm(getContext(), selectionCallback, new DownloadActions.ConfirmCallback() {
            @Override
            public void onConfirm() {
                setEditMode(false);
            }
        });
    }

    /**
     * Toggles all flags through DownloadActions and refreshes the counter and labels only from the
     * completion callback, after the flags have changed.
     */
    private void selectAll() {
        DownloadActions.toggleSelectAll(selectionCallback, new DownloadActions.CompleteCallback() {
            @Override
            public void onComplete() {
                updateSelectionUi();
            }
        });
    }

    private int getSelectedCount() {
        return DownloadActions.countSelected(selectionCallback);
    }

    /**
     * Maps the pager position to an adapter: the rapid page gives downloadingAdapter and the
     * completed page gives finishedAdapter. Every other page, including the two task-list pages,
     * gives null, so callers must handle null.
     */
    public DownloadAdapter2 getCurrentAdapter() {
        DownloadAdapter2 adapter;
        String str = "getCurrentDownloadAdapter mViewPager.getCurrentItem() " + viewPager.getCurrentItem();
        // 下载中
        if (viewPager.getCurrentItem() == TaskStatus.TAB_RAPID) {
            adapter=downloadingAdapter;
            // 已完成
        } else if (viewPager.getCurrentItem() == TaskStatus.TAB_COMPLETED) {
            adapter=finishedAdapter;
        }else{
            adapter=null;
        }
        return adapter;
    }

    private void registerDownloadListener() {
        DownloadCenter.getInstance().addTaskListener(new DownloadCenter.TaskListener() {
            @Override
            public void onTaskAdded(int i) {


            }

            @Override
            public void onTaskStarted(int i) {

            }

            @Override
            public synchronized void onTaskProgress(int i, int i2) {

            }

            @Override
            public void onTaskPaused(int i) {
            }

            @Override
            public void onTaskCompleted(int i) {
            }

            @Override
            public void onTaskFailed(int i) {

            }

            @Override
            public void onTaskRemoved(int i) {
            }
        });
    }

    public boolean isInitialized() {
        // Reads the bind flag on the application singleton, which onCreateView uses to decide
        // whether to hand the adapters to DownloadDatabase.
        return E4Aapplication.getInstance().getBindSuccess();
    }

    public void initialize() {
        // The anonymous provider returns the static fields when it is called, not when it is
        // created, so DownloadDatabase sees whichever adapters initViews created last.
        DownloadDatabase.initDownloadLists(getContext(), new DownloadDatabase.DownloadAdapters() {
            @Override
            public DownloadAdapter2 getCompleteAdapter() {
                return finishedAdapter;
            }

            @Override
            public DownloadAdapter2 getDownloadingAdapter() {
                return downloadingAdapter;
            }
        });
    }

    /**
     * Polls once a second, on its own thread, until the view is destroyed. Each pass is wrapped in a catch so a
     * failure skips that second instead of ending the loop. getActivity() returning null also ends the
     * thread.
     */
    public void startRefreshThread() {
        // 每秒刷新下载列表与存储信息
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked before each pass. After onDestroyView nulls the field, the pass in
                // progress finishes and the loop exits at this check.
                while (Thread.currentThread() == refreshThread) {
                    try {
                        if (DownloadDatabase.isDatabaseReady()) {
                            // Sums getDownloadedSize over every row in the DownloadTask table to
                            // give the downloaded total shown in the header. An empty table gives
                            // 0.
                            List<DownloadTask> tasks = SQLite.select().from(DownloadTask.class).queryList();
                            long progress = 0;
                            long totalSize = 0;

                            for (int i = 0; i < tasks.size(); i++) {
                                long avaliableLen = tasks.get(i).getDownloadedSize();
                                totalSize = totalSize + avaliableLen;
                            }

                            DownloadCenter.getInstance().getUnpausedTasks();
                            for (int i = 0; i < DownloadCenter.getInstance().getUnpausedTasks().size(); i++) {
                                if (DownloadCenter.getInstance().getUnpausedTasks().get(i).getStatus() == 1 || DownloadCenter.getInstance().getUnpausedTasks().get(i).getStatus() == 777) {
                                    if (DownloadCenter.getInstance().getUnpausedTasks().get(i).getStatus() == 1) {
                                        DownloadCenter.getInstance().getUnpausedTasks().get(i).getSpeed();
                                    }
                                }
                            }
                            // 更新下载中列表
                            List<DownloadTask> rows = new ArrayList<>(downloadingAdapter.getData());
                            // Walks a snapshot of the adapter list, so rows added meanwhile are
                            // not seen this pass. The copy holds the same task objects, so the
                            // setters below change what the adapter displays.
                            for (int i = 0; i < rows.size(); i++) {
                                List<DownloadTask> subTasks = null;
                                if (rows.get(i).isFolder()) {
                                    // Sub-files of a folder are the table rows that share its url.
                                    // Their sizes are summed to give the folder's total size and
                                    // downloaded size.
                                    subTasks = SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.url.is(rows.get(i).getUrl())).queryList();
                                    long folderSize = 0;
                                    long availableSize = 0;
                                    for (int j = 0; j < subTasks.size(); j++) {
                                        folderSize = folderSize + subTasks.get(j).getTotalSize();
                                        availableSize = availableSize + subTasks.get(j).getDownloadedSize();
                                    }
                                    // Guards the division for a folder whose sub-files report no
                                    // size. Example: 30 downloaded of 120 total gives 30 * 100 /
                                    // 120 = 25. With a total of 0, progress keeps its reset value
                                    // of 0.
                                    if (folderSize != 0) {
                                        progress = (int) (availableSize * 100 / folderSize);
                                    }
                                    rows.get(i).setTotalSize(folderSize);
                                    rows.get(i).setDownloadedSize(availableSize);
                                    rows.get(i).setProgress(progress);

                                    List<DownloadTask> unPauseTasks = DownloadCenter.getInstance().getUnpausedTasks();
                                    long downloadSpeed = 0;
                                    int taskCount = 0;

                                    // The folder's speed and task count add up only the unpaused
                                    // tasks with the folder's url whose status is 1. Tasks with
                                    // any other status add nothing.
                                    for (int k = 0; k < unPauseTasks.size(); k++) {
                                        if (unPauseTasks.get(k).getUrl().equals(rows.get(i).getUrl())) {
                                            String logStr = "folderName " + unPauseTasks.get(k).getName() + ",status " + unPauseTasks.get(k).getStatus();
                                            if (unPauseTasks.get(k).getStatus() == 1) {
                                                downloadSpeed = downloadSpeed + unPauseTasks.get(k).getSpeed();
                                                taskCount = taskCount + unPauseTasks.get(k).getTaskCount();
                                            }
                                        }
                                    }
                                    rows.get(i).setSpeed(downloadSpeed);

                                    rows.get(i).setTaskCount(taskCount);
                                    // 获得状态

                                    rows.get(i).setStatus(computeFolderStatus(rows.get(i).getUrl()));
                                }
                                // Runs after every row, folder or not, so a folder whose sub-file
                                // total is zero gets 0 and never the progress of the previous
                                // folder.
                                progress = 0;
                            }

                            if (getActivity() == null) {
                                return;
                            }

                            // Copied into a local because the anonymous Runnable can only capture
                            // a variable that is never reassigned.
                            long finalTotalSize = totalSize;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The empty-state checks run for all four pages each second,
                                    // whether or not their lists changed.
                                    downloadingFragment.updateEmptyState();
                                    finishedFragment.updateEmptyState();
                                    flashFragment.updateEmptyState();
                                    normalFragment.updateEmptyState();
                                    // The refresh is skipped while the list is absent or
                                    // getRecyclerView().isScrolling() reports true.
                                    if (downloadingFragment.getRecyclerView() != null && !downloadingFragment.getRecyclerView().isScrolling()) {
                                        downloadingAdapter.notifyDataSetChanged();
                                    }
                                    if (finishedFragment.getRecyclerView() != null && !finishedFragment.getRecyclerView().isScrolling()) {
                                        finishedAdapter.notifyDataSetChanged();
                                    }
                                    try {
                                        downloadedSizeText.setText("已下载文件" + FileSizeFormatter.format(finalTotalSize) + "，机身剩余可用" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize()));
                                        storageText.setText("可用：" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize()) + " 总共" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalTotalSize()));
                                        // The bar shows 100 minus the share labelled available.
                                        // With 16 available of 64 total, that is 100 - 25 = 75.
                                        // A zero total throws ArithmeticException here, which
                                        // the catch absorbs.
                                        storageProgress.setProgress(100 - (int) (com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize() * 100 / com.blankj.utilcode.util.SDCardUtils.getInternalTotalSize()));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    // The header counts running tasks from both DownloadCenter and
                                    // TaskManager. The speed text is hidden when neither has any,
                                    // and otherwise shows the sum of their speeds.
                                    long activeCount = DownloadCenter.getInstance().getActiveCount() + 0 + TaskManager.getInstance().getRunningTasks().size();
                                    if (activeCount == 0) {
                                        speedText.setVisibility(View.GONE);
                                    } else {
                                        speedText.setVisibility(View.VISIBLE);
                                        long normalSpeed = DownloadCenter.getInstance().getTotalSpeed();
                                        long thunderSpeed = TaskManager.getInstance().getTotalSpeed();
                                        speedText.setText(StringUtils.formatSpeed(normalSpeed + thunderSpeed));
                                    }
                                }
                            });

                        } else {
                            // While the database is not ready, only the downloaded-size line is
                            // refreshed, with a downloaded size of 0 and the current free space.
                            // The storage bar keeps the values that initViews set.
                            downloadedSizeText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        downloadedSizeText.setText("已下载文件" + FileSizeFormatter.format(0L) + "，机身剩余可用" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize()));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An interrupt from onDestroyView lands here. It is printed, and the loop
                    // condition then fails because the field is already null.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        refreshThread.start();

    }

    /**
     * Folds the sub-file statuses of a folder into one status, with a fixed precedence: any 1 wins
     * at once, all 2 gives 2, otherwise 777 beats 666, and anything else gives 0. Example: {2,
     * 777, 666} gives 777, and {2, 2} gives 2. An empty array leaves allSuccess true and gives 2.
     */
    public int getFolderStatus(int[] statuses) {
        String logStr = "getFolderStatus " + Arrays.toString(statuses);
        boolean allSuccess = true;
        // Returns at the first 1 it meets, so statuses after it are not examined.
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i] == 1) {
                return 1;
            }
            if (statuses[i] != 2) {
                allSuccess = false;
            }
        }
        // 正常完成
        if (allSuccess) {
            return 2;
        } else {
            // 混合完成
            for (int i = 0; i < statuses.length; i++) {
                if (statuses[i] == 777) {
                    return 777;
                }
            }


            // Reached only when no element is 1, not every element is 2, and none is 777.
            for (int i = 0; i < statuses.length; i++) {
                if (statuses[i] == 666) {
                    return 666;
                }
            }
        }
        // Covers mixes such as {0, 2} that contain none of the statuses checked above.
        return 0;
    }

    /**
     * Takes a folder url, loads its sub-files from the database, and builds a status array that
     * getFolderStatus folds into one value. A sub-file with no live match keeps 0.
     */
    public int computeFolderStatus(String folderUrl) {
        // 查出子文件
        List<DownloadTask> subTasks = SQLite.select()
                .from(DownloadTask.class).where(DownloadTaskAdapter.url.is(folderUrl))
                .queryList();
        // A folder with no sub-file rows gives 0 without consulting DownloadCenter.
        if (subTasks.size() != 0) {
            int subStatuses[] = new int[subTasks.size()];
            for (int x = 0; x < subTasks.size(); x++) {
                subStatuses[x] = 0;
            }
            List<DownloadTask> unPauseTasks = null;
            // With no unpaused tasks at all, every sub-file is treated as 0, and the result is 0
            // without calling getFolderStatus.
            if (DownloadCenter.getInstance().getUnpausedTasks().size() != 0) {
                unPauseTasks = DownloadCenter.getInstance().getUnpausedTasks();
                for (int x = 0; x < unPauseTasks.size(); x++) {
                    for (int y = 0; y < subTasks.size(); y++) {
                        // 找到文件
                        if (subTasks.get(y).getUrl().equals(unPauseTasks.get(x).getUrl()) && subTasks.get(y).getFileIndex() == unPauseTasks.get(x).getFileIndex()) {
                            int taskStatus = unPauseTasks.get(x).getStatus();
                            // 记录文件状态
                            subStatuses[y] = taskStatus;
                        }
                    }
                }
                // Example: three sub-files, where only the second matches an unpaused task with
                // status 1, give {0, 1, 0}, and the folder's status is 1.
                return getFolderStatus(subStatuses);
            } else {
                // 全部为0
                return 0;
            }

        } else {
            return 0;
        }
    }


    /**
     * Must run before startRefreshThread and before any event arrives, since those paths
     * dereference the views, adapters and pages created here. The storage bar is filled once here
     * and then each second by the refresh thread.
     */
    private void initViews(View view) {

        view.findViewById(R.id.more).setOnClickListener(clickedView -> onMoreClick(clickedView));
        bgImage = (ImageView) view.findViewById(R.id.bg);
        bottomBar = (View) view.findViewById(R.id.sliding_barhidden);
        storageText = (TextView) view.findViewById(R.id.textView);
        storageProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        try {
            storageText.setText("可用：" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize()) + " 总共" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalTotalSize()));
            storageProgress.setProgress(100 - (int) (com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize() * 100 / com.blankj.utilcode.util.SDCardUtils.getInternalTotalSize()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
         //继续全部
        ((TextView) view.findViewById(R.id.tv_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the selected tasks through DownloadActions, and then leaves multi-select,
                // which also clears the selection flags.
                DownloadActions.startTasks(true, selectionCallback);
                // 退出多选模式
                setEditMode(false);
            }
        });
        // 全部暂停
        ((TextView) view.findViewById(R.id.tv_pause)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadActions.stopTasks(true, selectionCallback);
                // 退出多选模式
                setEditMode(false);
            }
        });
         //删除
        ((TextView) view.findViewById(R.id.tv_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        // The select-all label is kept in a field because updateSelectionUi and setEditMode
        // rewrite its text.
        selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
            }
        });
        // 取消多选按钮
        ((TextView) view.findViewById(R.id.tv_cancel_selected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });
        // Both selection bars start hidden. setEditMode and updateSelectionUi decide when each one
        // appears.
        deleteBar = view.findViewById(R.id.sliding_bar);
        multiSelectBar = view.findViewById(R.id.sliding_barhidden_multi);
        multiSelectBar.setVisibility(View.GONE);
        deleteBar.setVisibility(View.GONE);

        selectedCountText = ((TextView) view.findViewById(R.id.firstselect));
        topBar = view.findViewById(R.id.top);
        speedText = (TextView) view.findViewById(R.id.tv_downloadspeedtext);
        speedText.setText("0.0 M/s");
        downloadedSizeText = (TextView) view.findViewById(R.id.usedstoragetext);

        contentView = view.findViewById(R.id.contentView);
        contentView.setVisibility(View.VISIBLE);

        tabLayout = (CommonTabLayout) view.findViewById(R.id.tab_layout);

        // Builds one tab per title, with zero badge counts taken from the two count arrays, so all
        // three arrays must keep the same length.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabNewCounts[i], tabCounts[i]));
        }

        tabLayout.setTabData(tabEntities);
        // 标签页点击监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int i) {

            }

            @Override
            public void onTabSelect(int i) {
                // Tab taps move the pager, and the pager's onPageSelected callback sets the tab back and
                // records currentPage, keeping the two in step.
                viewPager.setCurrentItem(i);
            }
        });


        viewPager = (NoSwipeViewPager) view.findViewById(R.id.view_mypager);
        // Keeps four pages on each side alive, so all five pages (with 离线下载) stay created while
        // switching.
        int pagerLimit=4;
        // Four is the number of pages kept alive on each side of the current one, so pages are not
        // rebuilt while the user switches between them.
        viewPager.setOffscreenPageLimit(pagerLimit);
        // TabPagerAdapter is built with the activity's fragment manager and the flag value 1, and
        // receives its page list later through setFragments.
        pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // The only writer of currentPage, which showMoreMenu reads to choose its menu
                // items.
                currentPage = i;
                tabLayout.setCurrentTab(i);
            }
        });
        // Creates a new adapter over the shared static list. Taps toggle selection when the row is
        // in select mode, and otherwise open a menu, a player or the folder's sub-task screen.
        downloadingAdapter = new DownloadAdapter2(downloadingTasks, true, new DownloadAdapter2.OnItemActionListener() {

            @Override
            public void onItemClick(int position) {

                // Position indexes the backing list directly, which is correct only while list and
                // adapter are changed together on the main thread.
                DownloadTask downloadTask = downloadingTasks.get(position);
                if (downloadTask.isSelectMode()) {
                    downloadTask.setSelected(! downloadTask.isSelected());
                    downloadingAdapter.notifyItemChanged(position);
                    updateSelectionUi();
                } else {
                    DownloadActions.showItemMenu(getContext(), downloadTask, selectionCallback);
                }

            }

            @Override
            public void onItemLongClick(int position) {
                //多选
                String str = "onLongClick " + position;
                setEditMode(true);
            }

            @Override
            public void onPlayClick(int position) {
                DownloadActions.showPlayerDialog(getContext(), downloadingTasks.get(position));
            }

            @Override
            public void onActionClick(int position) {
                DownloadActions.onItemClick(getContext(), downloadingAdapter, position);
            }

            @Override
            public void onCompactItemLongClickAt(int position) {
                DownloadTask folderTask = downloadingTasks.get(position);
                DownloadActions.showMultiMenu(getContext(), folderTask, selectionCallback);
            }

            @Override
            public void onCompactItemClickAt(int position) {
                // Folder rows open the sub-task screen on tap unless select mode is on, in which
                // case the tap only toggles the folder's selection.
                DownloadTask folderTask = downloadingTasks.get(position);
                if (folderTask.isSelectMode()) {
                    folderTask.setSelected(! folderTask.isSelected());
                    downloadingAdapter.notifyItemChanged(position);
                    updateSelectionUi();
                } else {
                    BtSubTaskActivity.start2(getContext(), folderTask);
                }
            }

        });
        // The downloading page is registered with pager index 0 and the first tab title.
        downloadingFragment = DownloadListFragment2.newInstanceWithIndex(tabTitles[0], downloadingAdapter, 0);

        // Same tap rules as the downloading adapter, except that the action button opens the
        // finished task through DownloadActions.openTask.
        finishedAdapter = new DownloadAdapter2(finishedTasks, true, new DownloadAdapter2.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                DownloadTask downloadTask = finishedTasks.get(position);
                if (downloadTask.isSelectMode()) {
                    downloadTask.setSelected(! downloadTask.isSelected());
                    finishedAdapter.notifyItemChanged(position);
                    updateSelectionUi();
                } else {
                    DownloadActions.showItemMenu(getContext(), downloadTask, selectionCallback);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                //多选
                String str = "onLongClick " + position;
                DownloadTask downloadTask = finishedTasks.get(position);
                String taskLog = "DownloadTask -> " + downloadTask.toString();
                setEditMode(true);
            }

            @Override
            public void onPlayClick(int position) {
                DownloadActions.showPlayerDialog(getContext(), finishedTasks.get(position));
            }

            @Override
            public void onActionClick(int position) {
                DownloadTask downloadTask = finishedTasks.get(position);
                DownloadActions.openTask(getContext(), downloadTask);
            }

            @Override
            public void onCompactItemLongClickAt(int position) {
                String str = "onFolderLongClick " + position;
                DownloadTask folderTask = finishedTasks.get(position);
                DownloadActions.showMultiMenu(getContext(), folderTask, selectionCallback);
            }

            @Override
            public void onCompactItemClickAt(int position) {
                DownloadTask folderTask = finishedTasks.get(position);
                if (folderTask.isSelectMode()) {
                    folderTask.setSelected(! folderTask.isSelected());
                    finishedAdapter.notifyItemChanged(position);
                    updateSelectionUi();
                } else {
                    BtSubTaskActivity.start2(getContext(), folderTask);
                }
            }

        });

        // The finished page is registered with index 1 and the second tab title.
        finishedFragment = DownloadListFragment2.newInstanceWithIndex(tabTitles[1], finishedAdapter, 1);


        // Pager order is set by the adds below: flash, normal, downloading, finished, with the
        // offline page appended last when it is enabled.
        normalFragment = new TaskListFragment();
        flashFragment = new TaskListFragment2();
        // 高速下载
        fragments.add(flashFragment);
        // 普通任务
        fragments.add(normalFragment);
        fragments.add(downloadingFragment);
        fragments.add(finishedFragment);
        pagerAdapter.setFragments(fragments);
        pagerAdapter.notifyDataSetChanged();

        // Sets the empty-list messages on the main looper one second later, not during initViews.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            downloadingFragment.setEmptyMessage("暂时没有急速下载的任务，赶快来试一试吧");
            finishedFragment.setEmptyMessage("暂时没有下载完成的任务，赶快来试一试吧");
        }, 1000);

    }

    /**
     * Posts the check and the add to the UI thread, so the list changes only where the adapters
     * read it. Only a folder entry with the same url blocks the add, so plain file tasks are not
     * de-duplicated.
     */
    private void addDownloadingTask(DownloadTask downloadTask) {
        // The check, the add and the notify run together inside the z.e callback.
        ThreadUtils.runOnUiThread(() -> {
            if(!containsFolderTask(downloadTask)) {
                downloadingTasks.add(downloadTask);
                downloadingAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Called from a worker thread. Each task posts its own UI-thread add, so tasks reach the list
     * in event order.
     */
    void dispatchAddFlashTask(DownloadListHolder event) {
        List<DownloadTask> downloadTasks = event.getItems();
        for (DownloadTask task : downloadTasks) {
            addDownloadingTask(task);
        }
    }

    /**
     * Both lists change at once on the calling thread, the main one, with the adapter notifications
     * through runOnUiThread. fromIndex must index downloadingTasks, and toIndex must lie within
     * 0..finishedTasks.size().
     */
    public void moveTaskToFinished(int fromIndex, int toIndex, DownloadTask task) {
        downloadingTasks.remove(fromIndex);
        finishedTasks.add(toIndex, task);
        ThreadUtils.runOnUiThread(() -> notifyTaskMoved(fromIndex, toIndex));
    }

    /**
     * Notifies removal and insertion separately, which lets the two lists animate. A moved torrent
     * task then has its torrent info opened.
     */
    private void notifyTaskMoved(int fromIndex, int toIndex) {
        downloadingAdapter.notifyItemRemoved(fromIndex);
        finishedAdapter.notifyItemInserted(toIndex);
        DownloadTask newTask = finishedTasks.get(toIndex);
        // Reads the task back by index, which holds only if no other change to finishedTasks was
        // made between the move and this runnable.
        if (newTask.isTorrent()) {
            TorrentFileHelper.openTorrentInfo(getContext(),newTask.getUrl(),newTask.getSavePath(),false);
        }
    }

    /**
     * Returns true only for a folder row in the downloading list with an equal url. A null task or
     * a non-folder match returns false.
     */
    public boolean containsFolderTask(DownloadTask itemTask) {
        if (itemTask == null) {
            return false;
        }
        for (DownloadTask downloadTask : downloadingTasks) {
            if (downloadTask.isFolder() && downloadTask.getUrl().equals(itemTask.getUrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so events are delivered until the
        // fragment itself is destroyed, not just its view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reads the field once and then clears it, which stops the loop before the interrupt wakes
        // it from its sleep.
        Thread thread = refreshThread;
        refreshThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After onCreateView, so the sticky config event finds the tab layout and pager.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber is registered twice, so the check makes a
            // re-created view safe.
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout by its raw resource id and builds everything before any polling or
        // listener can touch the views.
        rootView = inflater.inflate(2131492994, container, false);
        initViews(rootView);
        // Starts a new polling thread each time the view is created. The previous one was stopped
        // in onDestroyView.
        startRefreshThread();
        registerDownloadListener();

        // Adapters are handed to DownloadDatabase only when isInitialized() is false.
        if (!isInitialized()) {
            initialize();
        }

        return rootView;
    }

    /**
     * Swaps the normal header for the selection layout and back. While it is active, paging by
     * swipe is turned off and other pages learn the new visibility through a CountHolder event.
     */
    public void setEditMode(boolean isMulti) {
        editMode = isMulti;
        if (isMulti) {
            bgImage.setImageDrawable(new ColorDrawable(getResources().getColor(2131099708)));
            topBar.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            // Broadcasts the hidden state so that other subscribers can hide their own views to
            // match.
            EventBus.getDefault().post(new CountHolder(View.GONE));
            multiSelectBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            bgImage.setImageResource(2131231102);
            topBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new CountHolder(View.VISIBLE));
            if (deleteBar.getVisibility() != View.GONE) {
                deleteBar.setVisibility(View.GONE);
            }
            multiSelectBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Swiping is turned off while selecting, so the page, and with it the adapter that
        // getCurrentAdapter returns, cannot change mid-selection.
        viewPager.setCanSwipe(! isMulti);
        // Resets the counter and the label on both entry and exit, since applyFlagToAll below
        // clears every selection.
        selectedCountText.setText(String.format("已选中%s个文件", 0));
        selectAllText.setText("全选");
        // 退选所有选中文件
        DownloadActions.applyFlagToAll(isMulti, selectionCallback);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddFlashTaskEvent(DownloadListHolder event) {
        // The subscriber runs on the posting thread and hands the work to a new thread, which
        // returns at once because each add is posted to the UI thread.
        new Thread(() -> dispatchAddFlashTask(event)).start();
    }

    /**
     * Runs on the main thread, where the adapters read both lists. Completed tasks are always
     * appended, so the target index is the current size of the finished list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadComplete(FlaggedTask event) {
        // 获得新列表索引
        int newIndex = finishedTasks.size();


        int index = -1;
        // A folder row matches on url alone, and a file row must also match the file index, so
        // several files from one url can sit in the list as separate rows.
        for (int i = 0; i < downloadingTasks.size(); i++) {
            if (downloadingTasks.get(i).isFolder()) {
                if (downloadingTasks.get(i).getUrl().equals(event.getTask().getUrl())) {
                    index = i;
                    break;
                }
            } else {
                if (downloadingTasks.get(i).getUrl().equals(event.getTask().getUrl()) && downloadingTasks.get(i).getFileIndex() == event.getTask().getFileIndex()) {
                    index = i;
                    break;
                }
            }

        }
        String str = "onDownloadComplete index " + index;
        // A completion for a task not in the downloading list is ignored.
        if (index != -1) {
            String nameStr = "onDownloadComplete name: " + downloadingTasks.get(index).getName() + ",index:" + index + ",newIndex:" + newIndex;
            String str2 = "onDownloadComplete isFolder " + downloadingTasks.get(index).isFolder() + "|" + event.getTask().isFolder();
            if (downloadingTasks.get(index).isFolder()) {
                String folderCompleteStr = "onDownloadComplete isFolderComplete " + event.isFlagged();
                boolean isFolderComplete = event.isFlagged();

                // An unflagged folder completion is ignored, so the folder stays in the
                // downloading list.
                if (isFolderComplete) {
                    // 文件夹完成
                    DownloadTask folderComplete = event.getTask();
                    // Marks the event's task, not the row object already in the list, with
                    // progress 100 and status 2. It is that event task that is inserted into the
                    // finished list.
                    long progress100 = 100L;
                    folderComplete.setProgress(progress100);
                    int statusFolderComplete = 2;
                    folderComplete.setStatus(statusFolderComplete);
                    // The row at index leaves the downloading list and the task is appended at the
                    // old size of the finished list.
                    moveTaskToFinished(index, newIndex, folderComplete);
                }
            } else {
                // 是普通文件，直接移动
                moveTaskToFinished(index, newIndex, event.getTask());
            }
        }
    }

    /**
     * Sets multipleSelectMode, which is kept apart from editMode. This path changes only the
     * layout and the two task-list fragments, not the per-task selection flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMultipleSelectEvent(FlagHolder multiple) {
        multipleSelectMode = multiple.isEnabled();
        if (multiple.isEnabled()) {
            showMultipleSelectMode();
        } else {
            closeInnerPage();
        }
    }

    /**
     * Sticky, so the last config event is delivered again on registration even if it was posted
     * before this fragment existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOfflineDownloadConfigGetOver(ConfigLoadedEvent config) {
        // 功能未开启，不展示分页
        if (!AppConfig.offlineStart) {
        } else {
            // The tab is added only when this instance has no offline page and AppConfig says none
            // was added. Once the flag is set, later instances skip the add too.
            if (offlineFragment == null) {
                if (!AppConfig.isOfflineTabAdded()) {
                    tabEntities.add(new TabEntity("离线下载", 0, 0));
                    tabLayout.setTabData(tabEntities);
                    offlineFragment = OfflineTaskFragment.newInstance(2);
                    fragments.add(offlineFragment);
                    pagerAdapter.notifyDataSetChanged();
                    AppConfig.setOfflineTabAdded(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCurrentItem(IntValueHolder key) {
        // Switching through an event moves the pager, and onPageSelected then updates the tab bar
        // and currentPage.
        viewPager.setCurrentItem(key.getValue());
    }

    public void addTaskItem(DownloadTask downloadTask) {
        // Like the event path: the worker thread only posts the add to the UI thread.
        new Thread(() -> addDownloadingTask(downloadTask)).start();
    }
    /**
     * Tracks the selection mode entered through FlagHolder events, separately from editMode. It is
     * read by hasInnerPage.
     */
    private boolean multipleSelectMode = false;

    public boolean hasInnerPage() {
        String str = "isThunderMultipleSelect " + multipleSelectMode;
        // Reports whether the FlagHolder selection layout is showing, so a caller can close it
        // with closeInnerPage.
        return multipleSelectMode;
    }

    public void closeInnerPage() {
        multipleSelectMode = false;
        bgImage.setImageResource(2131231102);
        // Restores the translucent status bar over the background image, which
        // showMultipleSelectMode had set to white.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
        topBar.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new CountHolder(View.VISIBLE));
        contentView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        // Clears select mode in both task-list pages by passing false for both flags.
        flashFragment.setMultiSelectMode(false, false);
        normalFragment.setMultiSelectMode(false, false);

    }

    /**
     * Unlike setEditMode(true), this shows no multiSelectBar and leaves swiping enabled.
     */
    public void showMultipleSelectMode() {
        // Uses a white background and a white status bar in light mode, which closeInnerPage later
        // undoes.
        bgImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 0);

        StatusBarUtil.setLightMode(getActivity());
        topBar.setVisibility(View.GONE);
        EventBus.getDefault().post(new CountHolder(View.GONE));
        contentView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);


    }

}
